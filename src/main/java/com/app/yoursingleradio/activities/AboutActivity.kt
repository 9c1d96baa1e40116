/*
 * Shows an about screen whose body text and contact-button tint come from the default shared
 * preferences. onCreate sets up the toolbar, then reads the preferences once, and the contact
 * button opens MessageActivity.
 */
package com.app.yoursingleradio.activities

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.app.yoursingleradio.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = ""
        // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen decorations such as the
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // supportActionBar is non-null here only because setSupportActionBar ran just above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        configureColors(sharedPref)

        // An unset "about" key leaves the text empty.
        findViewById<TextView>(R.id.text).text = sharedPref.getString("about", "")

        findViewById<Button>(R.id.contact).setOnClickListener { startActivity(Intent(this, MessageActivity::class.java)) }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning true marks up navigation as handled once the screen is finished.
        finish()
        return true
    }

    private fun configureColors(sharedPref: SharedPreferences) {
        // Falls back to white when no colour is stored; a stored value Color.parseColor cannot
        // read makes it throw IllegalArgumentException.
        val colorPrimary = sharedPref.getString("primary_color", "#FFFFFF")
        val contact = findViewById<Button>(R.id.contact)
        // SRC_ATOP keeps the background's shape and transparency but paints it in the given
        // colour.
        contact.background.setColorFilter(Color.parseColor(colorPrimary), PorterDuff.Mode.SRC_ATOP)
    }
}
