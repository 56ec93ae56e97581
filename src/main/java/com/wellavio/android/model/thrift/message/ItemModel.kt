/*
 * Mutable item record with type, cover Image, title, content and schema, each of which may be
 * null.
 */
package com.wellavio.android.model.thrift.message

import com.wellavio.android.model.Image

data class ItemModel(var item_type: Int?,
                     var cover: Image?,
                     var item_title: String?,
                     var item_content: String?,
                     var schema: String?)
