/*
 * Mutable holder that pairs an optional avatar Image with an optional schema string.
 */
package com.wellavio.android.model.thrift.message

import com.wellavio.android.model.Image

data class AvatarModel(
        var avatar: Image?,
        var schema: String?
)
