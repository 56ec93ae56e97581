/*
 * Shows one favorited goods entry in a feed list and handles two taps on it: opening the goods
 * page or removing the favorite. bind fills in the cover, name and first price from the wrapped
 * goods data and pre-caches the item id. Removing starts with a PersonService call. In its
 * callback the code finds the matching list entry by cell type and id, drops it from the
 * fragment's adapter on the UI thread and sends a cancel event. Both tap handlers act on the
 * holder's current item.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.good

import android.app.Activity
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.wellavio.android.auto.ExtenGoodService_Proxy
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.core.util.DebugFlags
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribefavorite.v2.SlideMenuView
import com.wellavio.android.module.person.view.subscribefavorite.v2.SubscribeFavoritesActivity
import com.wellavio.android.tcache.callback.DataCallback
import org.json.JSONObject

class FavoriteItemViewHolder(val fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {

    private val itemCard: CardView by lazy { itemView.findViewById<CardView>(R.id.card_content)!! }
    private val itemImage: SimpleDraweeView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.favorite_image)!! }
    private val itemName: TextView by lazy { itemView.findViewById<TextView>(R.id.favorite_name)!! }
    private val itemPrice: TextView by lazy { itemView.findViewById<TextView>(R.id.favorite_price)!! }
    private val itemDelete: ImageView by lazy { itemView.findViewById<ImageView>(R.id.delete)!! }
    private var gson: Gson = Gson()


    /**
     * Dispatches on the clicked view's id, so one listener type serves both the card and the
     * delete icon; clicks from any other id do nothing.
     */
    inner class ItemClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.delete -> removeFavorite()
                R.id.card_content -> openExtenGood()
            }
        }

    }

    /**
     * Listeners are attached at construction, and bindItem attaches fresh ones again.
     */
    init {
        itemCard.setOnClickListener(ItemClickListener())
        itemDelete.setOnClickListener(ItemClickListener())
    }

    private var sizePx: Int = FeedUtils.dpToPx(100f)

    override fun bindItem(item: FeedWrapper) {
        itemCard.setOnClickListener(ItemClickListener())
        itemDelete.setOnClickListener(ItemClickListener())
    }

    private fun removeFavorite() {
        // The item id is sent with two fixed "0" arguments; a null goods or item id is passed
        // through as null.
        PersonService.INSTANCHE.removeFavorite(item?.feedData?.goods?.item_id, "0", "0", object:DataCallback<Boolean> {
            override fun logEntry(result: Boolean?, vararg params: Any?) {
                // -1 means no matching entry. The loop has no break, so with duplicates the last
                // match wins: matches at 2 and 5 give 5.
                var index = -1
                // find the position of the entry that matches this holder's cell
                fragment.getFeedAdapter().getItemList().forEachIndexed { i, wrapper ->
                    val data = wrapper.feedData
                    if (data != null && data.cell_type == item.feedData?.cell_type && data.cell_id == item.feedData?.cell_id) {
                        index = i
                    }
                }
                if(index >= 0) {
                    // Adapter changes run on the UI thread, using the index found above. The entry
                    // is removed from the list before notifyItemRemoved(index), so the adapter's
                    // positions match the list when it is notified.
                    DebugFlags.runOnUiThread(Runnable {
                        (itemView as SlideMenuView).close()
                        if (fragment.activity is SubscribeFavoritesActivity) {
                            (fragment.activity as SubscribeFavoritesActivity).deleteSku()
                        }
                        fragment.getFeedAdapter().getItemList().removeAt(index)
                        fragment.getFeedAdapter().notifyItemRemoved(index)
                        // 更新列表
                        if (fragment.getFeedAdapter().getItemList().size == 0) {
                            fragment.updateEmptyState("", true, null)
                        }
                        logCollectCancel(item.feedData?.goods?.item_id)
                    })
                }
            }

            // A failure message is shown as a toast only in debug builds and only when it is
            // non-blank.
            override fun log(code: Int, message: String?, vararg params: Any?) {
                if (com.wellavio.android.common.AppContext.getInstance().isDebug() && !message.isNullOrBlank() == true) {
                    com.wellavio.android.common.ui.ToastManager.showCentered(fragment.context, message)
                }
            }
        })
    }

    private fun openExtenGood() {
        val activity: Activity? = fragment.activity
        val material = item?.feedData?.goods
        ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivity(activity, material, LogDataCache.getLogData(fragment), null)
    }

    /**
     * mItem is set first because the reads that follow go through item.
     */
    override fun bind(item: FeedWrapper, position: Int, feedPosition: Int) {
        mItem = item
        val serverCover = this.item.feedData?.goods?.goods_items?.cover
        if (serverCover != null) {
            ImageLoader.load(itemImage, serverCover)
        }
        itemName?.text = this.item?.feedData?.goods?.goods_items?.alias_name
        // Only the first goods info prices the card, prefixed with the yuan sign; a null or empty
        // list leaves itemPrice untouched.
        this.item?.feedData?.goods?.goods_items?.goods_infos.takeIf { !it.isNullOrEmpty() }?.get(0)?.apply {
            itemPrice.text = "￥" + CountFormatter.padDecimals(this.price)
        }
        // The item id is pre-cached on every bind where it is non-null.
        var sku = this.item?.feedData?.goods?.item_id
        if (sku != null) {
            ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(sku)
        }
    }

    /**
     * The event is built from the fragment's log data, and nothing is sent when there is none.
     * goods_id carries the passed id and card_id the current item's id; from_page fields are added
     * only when present.
     */
    private fun logCollectCancel(skuId: String?) {
        try {
            val wrapper = LogDataCache.getLogData(fragment) ?: return
            val extra = JSONObject()
            extra.put("scene_name", LogDataCache.getSource())
            if (wrapper.from_page != null) {
                extra.put("from_page", wrapper.from_page)
            }
            if (wrapper.from_page_type != null) {
                extra.put("from_page_type", wrapper.from_page_type)
            }
            extra.put("page", "collect_list")
            extra.put("page_type", "collect_sku")
            extra.put("card_type", "sku")
            extra.put("goods_id", skuId)
            extra.put("card_id", item?.feedData?.goods?.item_id)
            extra.put("log_pb", LogDataCache.getChannel())
            EventTracker.getInstance().onEvent("item_collect_cancel", extra)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
