/*
 * Fills one list row per Programing entry. getView inflates row_programing and formats the entry's
 * start and end times as HH:mm. It uppercases the name and locutor and loads the image with Glide.
 * The days part of the date line comes from getDaysText, which uses a fixed label for Monday to
 * Friday, weekend-only or all-week schedules, and otherwise joins the abbreviations of the
 * selected days.
 */
package com.gartaza.radio.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.app.yoursingleradio.R
import com.app.yoursingleradio.models.Programing
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date

class ProgramingAdapter(
    private val context: Context,
    private val data: List<Programing>
) : BaseAdapter() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Programing = data[position]

    /**
     * The id is the position itself, so ids follow list order rather than item identity.
     */
    override fun getItemId(position: Int): Long = position.toLong()


    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is ignored and a new row is inflated on every call, and the ViewHolder lint
        // warning is suppressed for this method.
        val view = inflater.inflate(R.layout.row_programing, parent, false)

        val item = getItem(position)

        val format = SimpleDateFormat("HH:mm")
        // Date reads start and end as epoch milliseconds, and the pattern renders them in the
        // device's default time zone.
        val start = format.format(Date(item.start))
        val end = format.format(Date(item.end))

        view.findViewById<TextView>(R.id.name).text = item.name.trim().toUpperCase()
        // A Monday to Friday program airing from 9:00 to 11:00 shows "LUN - VIE | 09:00 A 11:00
        // HS."
        view.findViewById<TextView>(R.id.date).text = getDaysText(item) + " | " + start + " A " + end + " HS."
        view.findViewById<TextView>(R.id.locutor).text = item.locutor.trim().toUpperCase()

        Glide.with(context)
            .load("http://radio.example:3000/api/storage/images/" + item.image)
            .into(view.findViewById<ImageView>(R.id.img))

        return view
    }

    // Builds the label of the weekdays the program airs on
    private fun getDaysText(item: Programing): String {
        return if(item.isMon && item.isTue && item.isWed && item.isThu && item.isFri && !item.isSat && !item.isSun) {
            "LUN - VIE"
        } else if(!item.isMon && !item.isTue && !item.isWed && !item.isThu && !item.isFri && item.isSat && item.isSun) {
            "FINES DE SEMANA"
        } else if(item.isMon && item.isTue && item.isWed && item.isThu && item.isFri && item.isSat && item.isSun) {
            "TODOS LOS DÍAS"
        } else {
            // Each day after the first gets a "- " prefix, so Mon, Wed and Sun give "LUN - MIE -
            // DOM " with a trailing space, and no selected days give an empty string.
            var text = ""

            if(item.isMon) {
                text += "LUN "
            }
            if(item.isTue) {
                text += if(text != "") "- MAR " else "MAR "
            }
            if(item.isWed) {
                text += if(text != "") "- MIE " else "MIE "
            }
            if(item.isThu) {
                text += if(text != "") "- JUE " else "JUE "
            }
            if(item.isFri) {
                text += if(text != "") "- VIE " else "VIE "
            }
            if(item.isSat) {
                text += if(text != "") "- SAB " else "SAB "
            }
            if(item.isSun) {
                text += if(text != "") "- DOM " else "DOM "
            }
            text
        }
    }

}
