/*
 * Binds a JSON array of sponsor objects to list rows. Each row shows the sponsor's image, loaded
 * by Glide from the backend storage path, and opens the sponsor's link when tapped. Positions
 * double as item ids, and getItem hands getView the raw JSONObject to read.
 */
package com.app.yoursingleradio.sponsors

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.app.yoursingleradio.R
import com.bumptech.glide.Glide
import org.json.JSONArray
import org.json.JSONObject

class SponsorsListAdapter(private val context: Context, val data: JSONArray) : BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return data.length()
    }
    override fun getItem(position: Int): Any {
        return data.getJSONObject(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call and convertView is not reused, which is why the
        // ViewHolder lint check is suppressed above.
        val rowView = inflater.inflate(R.layout.row_sponsor, parent, false)

        val obj = getItem(position) as JSONObject

        Glide.with(context)
            .load("http://app.backend.example:3000/api/storage/images/${obj.getString("image")}")
            .into(rowView.findViewById<ImageView>(R.id.img))

        rowView.setOnClickListener {
            var link = obj.getString("link")
            if (!link.startsWith("https://") && !link.startsWith("http://")) {
                link = "http://$link"
            }
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(link)
            // startActivity throws when no installed app handles the URI. The exception is caught
            // and printed, so the tap does nothing.
            try {
                context.startActivity(i)
            } catch (e: Exception){
                e.printStackTrace()
            }
        }

        return rowView
    }

}
