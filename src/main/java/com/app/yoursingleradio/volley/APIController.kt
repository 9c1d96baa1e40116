/*
 * Forwards each GET, POST and PUT call, with the same arguments, to the ServiceInterface passed to
 * the constructor, such as a ServiceVolley. It adds no logic of its own, and results reach the
 * caller only through the completion handler, when the delegate calls it.
 */
package com.app.yoursingleradio.volley

import android.content.Context
import org.json.JSONObject

class APIController(serviceInjection: ServiceInterface) : ServiceInterface {
    private val service = serviceInjection
    override fun get(context: Context, path: String, completionHandler: (response: JSONObject?) -> Unit) {
        service.get(context, path, completionHandler)
    }

    override fun post(context: Context, path: String, params: JSONObject, completionHandler: (response: JSONObject?) -> Unit) {
        service.post(context, path, params, completionHandler)
    }

    override fun put(context: Context, path: String, params: JSONObject, completionHandler: (response: JSONObject?) -> Unit) {
        service.put(context, path, params, completionHandler)
    }
}
