/*
 * Shows the radio's sponsor list. onCreate sets up the toolbar with an up button, then requests
 * the sponsors for this build's radio id through http(). When the reply is not null, its
 * "sponsors" array goes to SponsorsListAdapter. Up navigation simply finishes the activity.
 */
package com.app.yoursingleradio.sponsors

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.WindowManager
import android.widget.ListView
import com.app.yoursingleradio.BuildConfig
import com.app.yoursingleradio.R
import com.app.yoursingleradio.utilities.http

class SponsorsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsors)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // An empty title keeps the toolbar free of the default activity label.
        setTitle("")

        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The !! holds only because setSupportActionBar ran above; before that call the support
        // action bar is null.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        http().get(this, "/v2/sponsors/${BuildConfig.RADIO_ID}") { data ->
            if (data == null)
                // With no data, no adapter is ever set, so the list stays empty.
                return@get
            Log.e("tag", data.toString())
            // getJSONArray throws a JSONException if the reply has no "sponsors" key.
            findViewById<ListView>(R.id.list).adapter = SponsorsListAdapter(this, data.getJSONArray("sponsors"))
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
