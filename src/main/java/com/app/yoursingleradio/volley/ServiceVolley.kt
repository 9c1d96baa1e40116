/*
 * Sends GET, POST and PUT requests as Volley JsonObjectRequests to basePath plus the given path,
 * with headers taken from customHeaders on the application instance. Each request is tagged
 * "ServiceVolley" and queued on the shared BackendVolley queue. A JSON response goes to
 * completionHandler, and every error becomes completionHandler(null), so callers cannot tell kinds
 * of failure apart. Only GET adds a toast on a 401.
 */
package com.app.yoursingleradio.volley

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.app.yoursingleradio.utilities.customHeaders
import org.json.JSONObject

class ServiceVolley : ServiceInterface {

    /**
     * The path is appended as is, so it should start with "/"; for example, "/users" lands
     * directly after "/api".
     */
    val basePath = "http://backend.example:3000/api"
    val TAG = ServiceVolley::class.java.simpleName

    override fun post(context: Context, path: String, params:JSONObject, completionHandler: (response: JSONObject?) -> Unit) {
        Log.d("ServiceVolley", "POST -> "+ basePath + path)

        val postRequest = object : JsonObjectRequest(
            Request.Method.POST,
            basePath + path,
            params,
            Response.Listener { response ->
                completionHandler(response)

            },
            Response.ErrorListener {
                completionHandler(null)

            }
        ) {
            // Volley asks for these headers when it sends the request; the !! throws if
            // BackendVolley.instance has not been set by onCreate.
            override fun getHeaders(): Map<String, String> {
                return BackendVolley.instance!!.customHeaders()
            }
        }

        // The initial timeout is 0 ms, with at most one retry and a backoff multiplier of 1.0; PUT
        // and GET use the same policy.
        postRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The TAG lets cancelPendingRequests("ServiceVolley") cancel all three kinds of request.
        // If instance is null, nothing is queued and completionHandler never runs.
        BackendVolley.instance?.addToRequestQueue(postRequest, TAG)
    }

    override fun put(context: Context, path: String, params:JSONObject, completionHandler: (response: JSONObject?) -> Unit) {
        Log.d("ServiceVolley", "PUT -> "+ basePath + path)

        val jsonRequest = object : JsonObjectRequest(
            Request.Method.PUT,
            basePath + path,
            params,
            Response.Listener { response ->
                completionHandler(response)
            },
            Response.ErrorListener {
                completionHandler(null)

            }
        ) {
            override fun getHeaders(): Map<String, String> {
                return BackendVolley.instance!!.customHeaders()
            }
        }

        jsonRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        BackendVolley.instance?.addToRequestQueue(jsonRequest, TAG)
    }

    override fun get(context: Context, path: String, completionHandler: (response: JSONObject?) -> Unit) {
        Log.d("ServiceVolley", "GET -> "+ basePath + path)

        val jsonRequest = object : JsonObjectRequest(
            Request.Method.GET,
            basePath + path,
            null,
            Response.Listener { response ->
                completionHandler(response)

            },
            Response.ErrorListener {
                // networkResponse is null when no HTTP response arrived, as with no connection.
                // Every branch ends in completionHandler(null), and only a 401 also shows a short
                // "session expired" toast on the given context.
                if (it.networkResponse == null) {
                    completionHandler(null)
                } else if (it.networkResponse.statusCode == 401) {
                    Toast.makeText(context,"Su sesión expiró",Toast.LENGTH_SHORT).show()
                    completionHandler(null)
                } else {
                    completionHandler(null)
                }

            }
        ) {
            override fun getHeaders(): Map<String, String> {
                return BackendVolley.instance!!.customHeaders()
            }
        }

        jsonRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        BackendVolley.instance?.addToRequestQueue(jsonRequest, TAG)
    }
}
