/*
 * Callbacks for a configuration sync: one before the request starts, and one at the end with a
 * success flag and a message for the user.
 */
package com.app.yoursingleradio.utilities

interface OnConfigurationListener {
    fun onSyncConfigStart ()
    fun onSyncConfigFinish (state: Boolean, msg: String)
}
