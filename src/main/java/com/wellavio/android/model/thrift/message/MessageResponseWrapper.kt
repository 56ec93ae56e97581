/*
 * Pairs a MessageResponse payload with an integer status code, a status message and a Long time.
 */
package com.wellavio.android.model.thrift.message

data class MessageResponseWrapper(
    val status_code : Int,
    val status_message : String,
    val time : Long,
    val data : MessageResponse
)
