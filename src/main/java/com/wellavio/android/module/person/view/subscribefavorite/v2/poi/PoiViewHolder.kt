/*
 * Shows one favorited POI in the list and handles its two taps. bind fills the cover image, name,
 * address and city from the item's poi_items and pre-caches the item by id. Tapping the card opens
 * the extended goods screen, and tapping delete asks PersonService to remove the favorite. When
 * that call succeeds, the row is found in the fragment's shared adapter list, then closed, removed
 * and announced to the adapter on the UI thread. An item_collect_cancel event is logged, and the
 * empty state is shown once the list is empty.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.poi

import android.app.Activity
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.wellavio.android.auto.ExtenGoodService_Proxy
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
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

class PoiViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View): BaseFeedViewHolder(fragment, presenter, view) {
    val fragment: BaseFeedFragment = fragment
    /**
     * Edge length in pixels for the requested cover. It is set once in init from 100 dp and used
     * for both width and height.
     */
    private var imageSize: Int = 0

    /**
     * Each view is looked up on first use, and the !! throws if the inflated layout lacks the id.
     */
    private val mItemCard by lazy { itemView.findViewById<CardView>(R.id.card_content)!! }

    private val mItemImage by lazy { itemView.findViewById<SimpleDraweeView>(R.id.favorite_image)!! }

    private val mItemName by lazy { itemView.findViewById<TextView>(R.id.favorite_name)!! }

    private val mItemAddress by lazy { itemView.findViewById<TextView>(R.id.favorite_location)!! }

    private val mItemCity by lazy { itemView.findViewById<TextView>(R.id.favorite_city)!! }

    private val mItemDelete by lazy { itemView.findViewById<ImageView>(R.id.delete)!! }

    init {
        mItemCard.setOnClickListener(ClickListener())
        mItemDelete.setOnClickListener(ClickListener())
        imageSize = FeedUtils.dpToPx(100F)
    }
    /**
     * Listeners are attached again here, each time with a new ClickListener, on top of the ones
     * set in init.
     */
    override fun bindItem(item: FeedWrapper) {
        mItemCard.setOnClickListener(ClickListener())
        mItemDelete.setOnClickListener(ClickListener())
    }

    private var gson = Gson()

    override fun bind(item: FeedWrapper, position: Int, feedLine: Int) {
        mItem = item
        val count = this.item?.feedData?.goods?.poi_items?.cover?.pic_list?.size
        // Only the first cover picture is shown. With no pictures, the image view is cleared.
        if ( count != null && count > 0) {
            val url = this.item?.feedData?.goods?.poi_items?.cover?.pic_list?.get(0)
            ImageLoader.load(mItemImage, ImageUrlUtils.resizeImageUrls(url!!, imageSize, imageSize))
        } else {
            mItemImage.setImageURI(null as String?)
        }
        mItemName.text = this.item?.feedData?.goods?.poi_items?.name
        // Address and city text are written when the values are present, otherwise they are
        // cleared.
        this.item?.feedData?.goods?.poi_items?.address?.let { mItemAddress.text = it } ?: run { mItemAddress.text = "" }
        this.item?.feedData?.goods?.poi_items?.cityname?.let {
            // The city line joins cityname and business_area with one space, so cityname A and
            // business area B show as "A B".
            mItemCity.text = it + " " +this.item?.feedData?.goods?.poi_items?.business_area
        } ?: run { mItemCity.text = "" }
        // Pre-caching runs on every bind that has an item_id, including each rebind of a recycled
        // holder.
        this.item?.feedData?.goods?.item_id?.let { ItemCacheService_Proxy.INSTANCE.preCachePOIItem(it) }
    }

    inner class ClickListener : View.OnClickListener {

        /**
         * Taps are routed by view id, and ids other than delete and card_content do nothing.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.delete -> {
                    removeFavorite()
                }
                R.id.card_content -> {
                    openExtendGoods()
                }
            }
        }
    }

    private fun removeFavorite() {
        // The item id is sent with two fixed "0" arguments. logEntry handles the success path and
        // log handles failure.
        PersonService.INSTANCHE.removeFavoritePoi(
                item?.feedData?.goods?.item_id,
                "0",
                "0",
        object : DataCallback<Boolean> {

            // The Boolean result is not checked. The loop scans the whole list and keeps the last
            // index whose cell_type and cell_id both match this holder's item. If the row is
            // already gone, cardIndex stays -1 and nothing changes.
            override fun logEntry(b: Boolean?, vararg params: Any?) {
                var cardIndex: Int = -1
                for (item in fragment.getFeedAdapter().getItemList().withIndex()) {
                    val cellType = item.value.feedData?.cell_type
                    val cellId = item.value.feedData?.cell_id
                    if ( cellType != null && cellType == this@PoiViewHolder.item?.feedData?.cell_type && cellId != null && cellId == this@PoiViewHolder.item?.feedData?.cell_id) {
                        cardIndex = item.index
                    }
                }
                if (cardIndex >= 0 ) {
                    // Closing the menu, updating the activity, removing the row, logging the event
                    // and checking for the empty state run in one Runnable in this order. As a
                    // result, the size check sees the list after removal.
                    DebugFlags.runOnUiThread(java.lang.Runnable {
                        (itemView as SlideMenuView).close()
                        (fragment.activity as? SubscribeFavoritesActivity)?.deletePoi()
                        // The list removal must come before notifyItemRemoved, so the adapter's
                        // count already matches when it is notified. Removal uses cardIndex,
                        // not adapterPosition.
                        fragment.getFeedAdapter().getItemList().removeAt(cardIndex)
                        fragment.getFeedAdapter().notifyItemRemoved(cardIndex)
                        reportCancel()
                        if ( fragment.getFeedAdapter().getItemList().size == 0 ) {
                            fragment.updateEmptyState("", true, null)
                        }
                    })
                }
            }

            // A failure shows up only as a toast, and only in debug builds with a non-blank
            // message. Otherwise it passes silently.
            override fun log(p: Int, e: String?, vararg params: Any?) {
                if (AppContext.getInstance().isDebug()
                        && e != null
                        && !e.isBlank()) {
                    ToastManager.showCentered(fragment.context, "删除失败")
                }
            }
        })
    }

    private fun openExtendGoods() {
        // The goods and the fragment's log data are passed along with the activity. A fragment
        // with no activity passes null, since the cast is nullable.
        ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivity(fragment.activity as Activity?, item?.feedData?.goods, LogDataCache.getLogData(fragment), null)
    }

    private fun reportCancel() {
        try {
            // No event is sent when the fragment has no cached log data. The page, page_type and
            // card_type values are fixed, and exceptions while building the JSON are caught and
            // printed.
            val logData = LogDataCache.getLogData(fragment) ?: return
            val jsonObject = JSONObject()
            jsonObject.put("scene_name", LogDataCache.getSource())
            if (logData.from_page != null) {
                jsonObject.put("from_page", logData.from_page)
            }
            if (logData.from_page_type != null) {
                jsonObject.put("from_page_type", logData.from_page_type)
            }
            jsonObject.put("page", "collect_list")
            jsonObject.put("page_type", "collect_poi")
            jsonObject.put("card_type", "poi")
            jsonObject.put("card_id", item?.feedData?.goods?.item_id)
            jsonObject.put("log_pb", LogDataCache.getChannel())
            EventTracker.getInstance().onEvent("item_collect_cancel", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
