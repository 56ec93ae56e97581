/*
 * Stores a FeedData as a row: cell type, id and display time are copied into their own fields, and
 * the whole object is serialized to JSON with Gson under a list key.
 */
package com.wellavio.android.model.database

import com.google.gson.Gson
import com.wellavio.android.model.FeedData

class DBFeedData(val listKey: String,
                 val cellType : Long,
                 val cellId: Long,
                 val displayTime: Double,
                 val json:String){

    companion object {
        @JvmStatic
        fun fromFeedData(listKey:String, feedData: FeedData):DBFeedData{
            return DBFeedData(listKey, feedData.cell_type, feedData.cell_id, feedData.display_time, Gson().toJson(feedData))
        }
    }

    fun toFeedData():FeedData{
       // Only the JSON is read back here; the separate fields are not used to rebuild the object.
       return Gson().fromJson(json, FeedData::class.java!!)
    }
}
