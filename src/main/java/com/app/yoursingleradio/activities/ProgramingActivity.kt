/*
 * Shows the stored Programing records in a list over a background image. onCreate sets a
 * full-bleed toolbar with an up button and reads the "background" preference, which names an image
 * that Glide fetches from a remote storage path, with a default drawable shown in the meantime.
 * onStart rebuilds the list from the SugarRecord table each time the screen becomes visible, so
 * records saved while it was stopped appear on return.
 */
package com.app.yoursingleradio.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView

import com.app.yoursingleradio.R
import com.app.yoursingleradio.models.Programing
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gartaza.radio.adapters.ProgramingAdapter
import com.orm.SugarRecord

class ProgramingActivity : AppCompatActivity() {
    private var sharedPref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programing)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = ""

        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars, so the background
        // image can fill the whole window.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val backgroundImage = sharedPref!!.getString("background", "")
        configureBackground(backgroundImage)

    }

    override fun onStart() {
        super.onStart()
        this.loadPrograming()
    }

    private fun loadPrograming() {
        val list = findViewById<ListView>(R.id.list)

        // listAll reads every row on each call, and an empty table gives an empty list with no
        // rows shown.
        list.adapter = ProgramingAdapter(this, SugarRecord.listAll(Programing::class.java))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this activity rather than navigating to a declared parent.
        finish()
        return true
    }

    private fun configureBackground(back: String) {
        // centerCrop scales the image to fill the view and crops the overflow, and the placeholder
        // stays visible until a loaded image replaces it.
        Glide.with(applicationContext).load("http://media-server.example:3000/api/storage/images/$back").apply(RequestOptions().centerCrop()).apply(RequestOptions().placeholder(R.drawable.back_default)).into(findViewById<ImageView>(R.id.backgroundImage))
    }

}
