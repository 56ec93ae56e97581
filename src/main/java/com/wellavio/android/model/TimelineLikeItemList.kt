/*
 * Pairs an optional list of ClientItem entries with a required LiteUser record.
 */
package com.wellavio.android.model

data class TimelineLikeItemList(
    var items: List<ClientItem>?,
    var user: LiteUser
)
