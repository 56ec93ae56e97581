/*
 * A reply wrapper pairing a status code, message and logId with an optional SplashDataBean
 * payload.
 */
package com.wellavio.android.module.splash.model

data class SplashPageBean(
    val status_code: Int,
    val status_message: String,
    val data: SplashDataBean?,
    val logId: String
)
