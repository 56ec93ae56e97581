/*
 * Holds a tag's id and name plus parent and second-level ids and names.
 */
package com.wellavio.android.model

data class TagModel (
    var id: Int?,
    var name: String?,
    var father_id: Int?,
    var father_name: String?,
    var second_level_id: Int?,
    var second_level_name: String?
)
