/*
 * Lets a listener send a name and a message to the station's messages endpoint. onCreate tints the
 * send button with the stored primary colour and wires it to send. send checks both fields, shows
 * a non-cancelable progress dialog and posts the fields as multipart parameters through Ion. Its
 * callback dismisses the dialog, toasts the outcome and closes the screen only on success.
 */
package com.app.yoursingleradio.activities

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.app.yoursingleradio.BuildConfig
import com.app.yoursingleradio.R
import com.koushikdutta.ion.Ion

/**
 * Sends the listener's name and message to the station, showing the upload in a ProgressDialog.
 */
class MessageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val send = findViewById<Button>(R.id.send)
        // The colour is read from default preferences each time the screen opens; with nothing
        // stored the button is tinted white.
        send.background.setColorFilter(Color.parseColor(sharedPref.getString("primary_color", "#FFFFFF")), PorterDuff.Mode.SRC_ATOP)
        send.setOnClickListener { send() }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun send() {
        val name = findViewById<EditText>(R.id.name).text.toString().trim()
        val message = findViewById<EditText>(R.id.message).text.toString().trim()
        // Both fields are trimmed first, so whitespace-only input counts as empty: a message of "
        // " gets the toast and neither a dialog nor a request.
        if (name == "" || message == "") {
            Toast.makeText(this, R.string.fill_fields, Toast.LENGTH_SHORT).show()
            return
        }

        val dialog = ProgressDialog(this)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setMessage(getString(R.string.sending))
        // Not cancelable, so the dialog stays until the request's callback dismisses it.
        dialog.setCancelable(false)
        dialog.show()

        // An answer that isn't the backend's JSON counts as not sent.
        Ion.with(this)
            .load("POST", BuildConfig.HOST + "/api/messages/" + BuildConfig.RADIO_ID)
            .uploadProgress(SendProgressCallback(dialog))
            .setMultipartParameter("name", name)
            .setMultipartParameter("message", message)
            .asJsonObject()
            .setCallback { e, _ ->
                dialog.dismiss()
                Toast.makeText(this, if (e == null) R.string.message_sent else R.string.message_failed, Toast.LENGTH_SHORT).show()
                // Only success closes the screen; on failure the typed name and message stay for
                // another try.
                if (e == null) {
                    finish()
                }
            }
    }
}
