/*
 * Groups the ExtenGoodItem records in one mutable ArrayList, so callers can change the list after
 * construction.
 */
package com.mitanex.android.extengoods.model

import java.util.ArrayList

data class ExtenGoodsData(
    val extensive_goods_items:ArrayList<ExtenGoodItem>
)
