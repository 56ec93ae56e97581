/*
 * Envelope for config reads; data is nullable and needs checking before use.
 */
package com.wellavio.android.module.settings.model

data class UserConfigResponseWrapper(
    val status_code: Int,
    val status_message: String,
    val time: Long,
    val data: UserConfigResponse?
)
