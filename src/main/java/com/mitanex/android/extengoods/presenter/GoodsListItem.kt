/*
 * Sets up a fixed-list request for one goods item. The constructor adds goods_id and goods_type as
 * body parameters, the cache key is derived from the item id, and shouldUseCache always returns
 * false.
 */
package com.mitanex.android.extengoods.presenter

import android.util.Pair
import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.module.fixedlist_common.AbsFixedListPresenter
import java.util.ArrayList

class GoodsListItem(goodsType: Int, private val itemId: String, feedType: Int) : AbsFixedListPresenter(feedType) {

    init {
        val pairs = ArrayList<Pair<String, String>>()
        pairs.add(Pair("goods_id", itemId))
        pairs.add(Pair("goods_type", goodsType.toString()))
        addCustomBodyParams(pairs)
    }

    override fun getBizType(): String {
        return ListCacheKeys.instance.goodsListKey(itemId)
    }

    override fun shouldUseCache(): Boolean {
        return false
    }
}
