/*
 * Handles taps on a POI card's collect button, in the same way as the goods listener. It reads
 * is_collection from the captured POI struct at tap time and calls the presenter's uncollectGoods
 * when it is true, or collectGoods when it is false. It then logs item_collect_cancel or
 * item_collect through holder.sendEvent. A null struct or null flag does nothing. item_str_id
 * falls back to "0" when absent.
 */
package com.wellavio.android.life.basefeed.view

import android.view.View
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.PoiStruct

class PoiFavourClickListener(val struct: PoiStruct?, val holder: FavourCardHolder, val item: ExtensiveGoodsItem)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        struct?.is_collection?.let {
            if (it) {
                holder.presenter.uncollectGoods(holder.fragment, holder.itemView.context,
                    item, holder.feedItem?.feedData?.community_cell?.community_item?.author?.id.toString(),
                    holder.feedItem?.feedData?.community_cell?.community_item?.item_str_id ?: "0")
                holder.sendEvent("item_collect_cancel")
            } else {
                holder.presenter.collectGoods(holder.fragment, holder.itemView.context,
                    item, holder.feedItem?.feedData?.community_cell?.community_item?.author?.id.toString(),
                    holder.feedItem?.feedData?.community_cell?.community_item?.item_str_id ?: "0")
                holder.sendEvent("item_collect")
            }
        }
    }
}
