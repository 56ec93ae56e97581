/*
 * Mutable pair of optional message text and an optional schema string.
 */
package com.wellavio.android.model.thrift.message

data class MessageModel(
        var text: String?,
        var schema: String?
)
