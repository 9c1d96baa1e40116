/*
 * Fetches this radio's configuration from the backend with Volley and caches it on the device. get
 * requires a listener that is also a Context. It calls onSyncConfigStart and queues a GET request.
 * On success, the first array element replaces the stored Programing records and its fields are
 * written to the default SharedPreferences. Every outcome ends with onSyncConfigFinish: an empty
 * array, a JSON error or a network error reports false, a full parse reports true. The callbacks
 * arrive after get has returned.
 */
package com.app.yoursingleradio.utilities

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.app.yoursingleradio.BuildConfig
import com.app.yoursingleradio.models.Programing
import com.app.yoursingleradio.volley.BackendVolley
import com.orm.SugarRecord
import org.json.JSONArray
import org.json.JSONException

class ConfigurationService {

    fun get(listener: OnConfigurationListener) {
        // Throws ClassCastException if the listener is not also a Context.
        val mContext = listener as Context
        listener.onSyncConfigStart()
        // Both !! assertions require BackendVolley to be set up with a request queue before get is
        // called.
        val queue = BackendVolley.instance!!.getRequestQueue()!!
        val url = "http://app.backend.example:3000/api/configuration/${BuildConfig.RADIO_ID}"
        Log.e("tag", url)
        queue.add(
            StringRequest(
                Request.Method.GET,
                url,
                Response.Listener { response ->
                    try {
                        val config = JSONArray(response)
                        // An empty array reports failure and leaves every stored value untouched.
                        if (config.length() == 0) {
                            listener.onSyncConfigFinish(false, "Sin configuración")
                            return@Listener
                        }
                        // Only the first configuration object is used; any further elements are
                        // ignored.
                        val obj = config.getJSONObject(0)
                        // Every getString or getInt below throws JSONException when its key is
                        // missing or has the wrong type. That is caught at the end of the handler
                        // and reported as a failed response.
                        val id = obj.getInt("id")
                        val stream = obj.getString("stream_url")
                        val name = obj.getString("name")
                        val twitter = obj.getString("twitter")
                        val facebook = obj.getString("facebook")
                        val instagram = obj.getString("instagram")
                        val color = obj.getString("color")
                        val colorAccent = obj.getString("color_accent")
                        val drawerIcon = obj.getString("drawer_icon")
                        val drawerText = obj.getString("drawer_text")
                        val findCoverBy = obj.getInt("find_cover_by")
                        val about = obj.getString("about")
                        val background = obj.getString("background")
                        val logo200 = obj.getString("logo_200")
                        val logo500 = obj.getString("logo_500")
                        val wsp = obj.getString("wsp")
                        val web = obj.getString("web")
                        val stream_video = obj.getString("stream_video")
                        val sponsors_module = obj.getInt("sponsors_module")
                        val meta_title = obj.getString("meta_title")
                        val meta_subtitle = obj.getString("meta_subtitle")
                        // Runs only after every field above has been read, so a missing key aborts
                        // before the stored programs are replaced.
                        this.storeProgramings(obj.getJSONArray("programing"))

                        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
                        val editor = prefs.edit()
                        editor.putInt("id", id)
                        editor.putString("name", name)
                        editor.putString("meta_title", meta_title)
                        editor.putString("meta_subtitle", meta_subtitle)
                        editor.putString("web", web)
                        editor.putString("stream_video", stream_video)
                        editor.putInt("sponsors_module", sponsors_module)
                        editor.putString("stream_url", stream)
                        editor.putString("twitter", twitter)
                        editor.putString("facebook", facebook)
                        editor.putString("instagram", instagram)
                        // The schedule is kept twice: as database records and as this raw JSON
                        // string.
                        editor.putString("programing", obj.getJSONArray("programing").toString())
                        // Empty color, icon and text values skip the put, so a previously stored
                        // value survives instead of being overwritten with an empty string.
                        if (color != "") {
                            editor.putString("primary_color", color)
                        }
                        if (colorAccent != "") {
                            editor.putString("accent_color", colorAccent)
                        }
                        if (drawerIcon != "") {
                            editor.putString("drawer_icon", drawerIcon)
                        }
                        if (drawerText != "") {
                            editor.putString("drawer_text", drawerText)
                        }
                        editor.putInt("find_cover_by", findCoverBy)
                        editor.putString("about", about)
                        editor.putString("background", background)
                        editor.putString("logo_200", logo200)
                        editor.putString("logo_500", logo500)
                        editor.putString("wsp", wsp)
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background.
                        editor.apply()

                        listener.onSyncConfigFinish(true, "Configuración completa!")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        listener.onSyncConfigFinish(false, "Error en la respuesta")
                    }
                },
                Response.ErrorListener { listener.onSyncConfigFinish(false, "Falló la conexión") }
            )
        )
    }

    @Throws(JSONException::class)
    private fun storeProgramings(config: JSONArray) {
        // All existing rows are deleted first, so after a successful run the table holds exactly
        // the received schedule.
        SugarRecord.deleteAll(Programing::class.java)
        // When the array is empty, the range 0..-1 has no values, so the loop does nothing and the
        // table stays empty.
        for (i in 0..(config.length()-1))
            Programing(config.getJSONObject(i)).save()
    }

}
