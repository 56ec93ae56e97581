/*
 * The Gson target for the interest fetch reply; fetchInterest treats status_code 0 as success.
 */
package com.wellavio.android.module.splash.model

data class InterestResponse(
    val status_code: Int,
    val status_message: String,
    val logId: String,
    val data: InterestData?
)
