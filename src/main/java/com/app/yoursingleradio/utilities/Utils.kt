/*
 * Helpers for the Volley layer. http() builds a new APIController over a new ServiceVolley on
 * every call. customHeaders builds a map describing the device, with its type, device, model,
 * product and SDK level, to send with requests.
 */
package com.app.yoursingleradio.utilities

import android.os.Build
import com.app.yoursingleradio.volley.APIController
import com.app.yoursingleradio.volley.BackendVolley
import com.app.yoursingleradio.volley.ServiceVolley

fun http(): APIController {
    return APIController(ServiceVolley())
}

fun BackendVolley.customHeaders(): HashMap<String, String> {
    val result = HashMap<String, String>()
    result["device-type"] = "Android"
    result["device-device"] = Build.DEVICE
    result["device-model"] = Build.MODEL
    result["device-product"] = Build.PRODUCT
    result["device-sdk"] = (Build.VERSION.SDK_INT).toString()

    return result
}
