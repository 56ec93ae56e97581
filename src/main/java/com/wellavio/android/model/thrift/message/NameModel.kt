/*
 * Holds a nullable text and a nullable schema string, both reassignable after construction.
 */
package com.wellavio.android.model.thrift.message

data class NameModel(
    var text : String?,
    var schema : String?,
)
