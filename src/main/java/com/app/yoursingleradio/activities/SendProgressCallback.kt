/*
 * Mirrors Ion transfer progress into a ProgressDialog, setting its maximum to the total byte count
 * and its progress to the bytes sent so far on each callback.
 */
package com.app.yoursingleradio.activities

import android.app.ProgressDialog

import com.koushikdutta.ion.ProgressCallback

class SendProgressCallback(private val dialog: ProgressDialog) : ProgressCallback {
    override fun onProgress(uploaded: Long, total: Long) {
        dialog.max = total.toInt()
        dialog.progress = uploaded.toInt()
        println("uploaded " + uploaded + " Total: " + total)
    }


}
