/*
 * Value type for one entry of FeedbackListObject.data; only uuid, pub_date and app_key are
 * non-null.
 */
package com.wellavio.android.module.feedback.feedbacklist

import java.util.Date

data class Data(
    val uuid: String,
    val pub_date: Date,
    val image_width: Int?,
    val app_key: String,
    val image_height: Int?,
    val content: String?,
    val avatar_url: String?,
    val image_url: String?,
    val type: Int?,
    val id: Long?
)
