/*
 * Mutable pair of optional description text and an optional schema string; either may be null.
 */
package com.wellavio.android.model.thrift.message

data class DescModel(
        var text: String?,
        var schema: String?
)
