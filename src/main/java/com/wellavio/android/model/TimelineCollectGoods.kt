/*
 * Pairs a possibly missing goods entry with a required LiteUser for timeline display.
 */
package com.wellavio.android.model

data class TimelineCollectGoods(
    var goods: ExtensiveGoodsItem?,
    var user: LiteUser
)
