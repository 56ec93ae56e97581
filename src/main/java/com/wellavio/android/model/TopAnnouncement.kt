/*
 * Holds an announcement's id, icon, title, description and schema, all of them nullable.
 */
package com.wellavio.android.model

data class TopAnnouncement (
    var id: String?,
    var icon: Image?,
    var title:String?,
    var desc:String?,
    var schema:String?
)
