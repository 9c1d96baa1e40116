/*
 * Application subclass that starts the Sugar ORM context at launch and publishes itself through
 * the synchronized static instance. It also owns one Volley request queue, built lazily and shared
 * by the whole app. Requests are queued with a tag, so a group can later be cancelled together
 * through cancelPendingRequests.
 */
package com.app.yoursingleradio.volley

import android.content.Context
import android.text.TextUtils
import androidx.multidex.MultiDexApplication
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.orm.SugarContext

class BackendVolley:MultiDexApplication() {
    private var requestQueue: RequestQueue? = null
    lateinit var context: Context


    override fun onCreate() {
        super.onCreate()
        SugarContext.init(this);
        instance = this
    }


    /**
     * Created from the application context on the first call; every later call returns the same
     * queue.
     */
    fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        // An empty tag falls back to TAG, which is the simple class name "BackendVolley".
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        getRequestQueue()?.add(request)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        getRequestQueue()?.add(request)
    }

    fun cancelPendingRequests(tag: Any) {
        if (getRequestQueue() != null) {
            getRequestQueue()!!.cancelAll(tag)
        }
    }


    companion object {

        private val TAG = BackendVolley::class.java.simpleName

        @get:Synchronized
        var instance: BackendVolley? = null
            private set
    }

}
