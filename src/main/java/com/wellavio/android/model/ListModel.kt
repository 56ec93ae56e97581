/*
 * List record with a non-null id and name, optional labels, and value-based equality.
 */
package com.wellavio.android.model

data class ListModel(
        var list_id : Int,
        var list_name: String,
        var event_name:String?,
        var page:String?,
        var list_sub_name: String?,
        var tag:String?
)
