/*
 * A plain data holder for nullable ids plus share and price share models. It is not Parcelable.
 */
package com.wellavio.android.model

data class PublishResult(var id: Long?, var id_str: String?, var share: ShareModel?,var price_share: PriceShare?)
