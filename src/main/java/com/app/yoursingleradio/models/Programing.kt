package com.app.yoursingleradio.models

import com.orm.SugarRecord
import org.json.JSONObject

/**
 * One programme of the schedule, stored by Sugar from an object of the configuration's
 * "programing" array. start and end are epoch milliseconds.
 */
class Programing() : SugarRecord() {
    var name = ""
    var locutor = ""
    var image = ""
    var start = 0L
    var end = 0L
    var isMon = false
    var isTue = false
    var isWed = false
    var isThu = false
    var isFri = false
    var isSat = false
    var isSun = false

    constructor(obj: JSONObject) : this() {
        name = obj.getString("name")
        locutor = obj.getString("locutor")
        image = obj.getString("image")
        start = obj.getLong("start")
        end = obj.getLong("end")
        isMon = obj.getBoolean("mon")
        isTue = obj.getBoolean("tue")
        isWed = obj.getBoolean("wed")
        isThu = obj.getBoolean("thu")
        isFri = obj.getBoolean("fri")
        isSat = obj.getBoolean("sat")
        isSun = obj.getBoolean("sun")
    }
}
