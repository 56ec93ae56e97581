/*
 * Feed helpers: dp-to-pixel conversion with app-wide display metrics, and lookup of a feed entry's
 * client item.
 */
package com.wellavio.android.life.basefeed.util

import android.util.TypedValue
import com.wellavio.android.common.AppContext
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.FeedData

object FeedUtils {
    fun dpToPx(dp: Float): Int {
        val currentDisplayMetrics = AppContext.getAppContext().resources.displayMetrics
        // The result is truncated, not rounded: 2dp at density 2.625 is 5.25, which becomes 5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, currentDisplayMetrics)
                .toInt()
    }

    fun getClientItem(data: FeedData?): ClientItem? {
        // Type 1 holds the item directly and type 13 nests it in community_cell; null data or any
        // other type gives null.
        return when (data?.cell_type) {
            1L -> data?.item
            13L -> data?.community_cell?.community_item
            else -> null
        }
    }

    fun getItemId(data: FeedData?): Long? {
        return getClientItem(data)?.item_id
    }
}
