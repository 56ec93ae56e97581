/*
 * Immutable response holding a cursor, has_more, msg_type and a nullable list of Message notifies.
 */
package com.wellavio.android.model.thrift.message

data class MessageResponse(
        val cursor: Long,
        val has_more: Boolean,
        val msg_type: Int,
        val notifies: List<Message>?
)
