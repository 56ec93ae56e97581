/*
 * Generic response envelope holding a status code, a message, a time and a typed data payload.
 */
package com.wellavio.android.model

data class ResponseWrapper<T>(val status_code: Int, val status_message: String, val time: Long, val data: T, val type: Int?, val schema: String?,  val title: String?)
