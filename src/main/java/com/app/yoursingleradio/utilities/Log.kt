package com.app.yoursingleradio.utilities

object Log {
    @JvmStatic
    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }
}
