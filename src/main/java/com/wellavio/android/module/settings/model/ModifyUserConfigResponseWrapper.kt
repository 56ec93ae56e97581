/*
 * Response envelope carrying status code, message and time, with no payload.
 */
package com.wellavio.android.module.settings.model

data class ModifyUserConfigResponseWrapper(
    val status_code: Int,
    val status_message: String,
    val time: Long
)
