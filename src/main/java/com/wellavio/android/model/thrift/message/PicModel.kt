/*
 * Holds two nullable Image references, smallPic and originPic, both reassignable after
 * construction.
 */
package com.wellavio.android.model.thrift.message

import com.wellavio.android.model.Image

data class PicModel(
    var smallPic : Image?,
    var originPic : Image?,
)
