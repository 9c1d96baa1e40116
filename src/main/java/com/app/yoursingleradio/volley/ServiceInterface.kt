/*
 * Contract for JSON HTTP calls: each method sends a request to a path and later passes the
 * response object, or null, to completionHandler.
 */
package com.app.yoursingleradio.volley

import android.content.Context
import org.json.JSONObject

interface ServiceInterface {
    fun get(context: Context, path: String, completionHandler: (response: JSONObject?) -> Unit)
    fun post(context: Context, path: String, params:JSONObject,  completionHandler: (response: JSONObject?) -> Unit)
    fun put(context: Context, path: String, params:JSONObject, completionHandler: (response: JSONObject?) -> Unit)
}
