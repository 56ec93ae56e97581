/*
 * Shows one extended-goods item in a favour card and reports its impression. bind resets the
 * impression flag and fills the cover, title and description from either the goods or the POI
 * structure, depending on the item type. It also asks ItemCacheService_Proxy to pre-cache the item
 * by its id, and installs a click handler that passes the item and some community log fields to
 * the presenter. The adapter calls onAttach when the view enters the window. That sends at most
 * one stay_impression event per bind, built from the fragment's cached log data.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.GoodsStruct
import com.wellavio.android.model.PoiStruct
import org.json.JSONObject

class FavourCardViewHolder(val fragment: BaseFeedFragment,
                           val presenter: FeedItemOperations.FeedActionHandler,
                           val feedViewItem: FeedWrapper,
                           view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Set after a stay_impression event is sent and cleared by bind. A recycled holder therefore
     * reports again for its new item, while repeated attaches of the same binding report only
     * once.
     */
    private var impressionSent: Boolean = false

    fun bind(item: ExtensiveGoodsItem) {
        impressionSent = false
        // Types other than the SKU and POI constants bind no view content and trigger no
        // pre-cache, but the click handler below is still installed.
        when (item.type) {
            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> {
                bindGoodsStruct(item.goods_items)
                item.item_id?.apply {
                    ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(this)
                }
            }
            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> {
                bindPoiStruct(item.poi_items)
                item.item_id?.apply {
                    ItemCacheService_Proxy.INSTANCE.preCachePOIItem(this)
                }
            }
        }

        itemView.setOnClickListener {

            // On click, fills in a missing or empty log_pb from the surrounding feed. This writes
            // to the item itself, so later clicks and the presenter see the copied value.
            if (item.log_pb.isNullOrEmpty()) {
                feedViewItem.feedData?.let { data ->
                    item.log_pb = data.log_pb
                }
            }
            val context = itemView.context
            val logData = JSONObject()
            // Community fields are added only when the feed carries a community item. Otherwise
            // the presenter receives an empty JSON object. Only the first topic in the list is
            // logged.
            feedViewItem.feedData?.community_cell?.community_item?.apply {
                logData.put("item_id", item_str_id)
                logData.put("author_id", author?.id)
                topic_list?.apply {
                    if (isNotEmpty()) {
                        logData.put("topic_id", get(0)?.id)
                        logData.put("topic_name", get(0)?.title)
                    }
                }
            }
            presenter.openExtenGood(fragment, context, item, logData)
        }
    }

    private fun bindGoodsStruct(goods: GoodsStruct?) {
        goods?.cover?.let { cover ->
            itemView.findViewById<SimpleDraweeView>(R.id.favour_card_cover)?.apply {
                // The target size is the view's current width and height, which are 0 before the
                // view has been laid out. A missing cover leaves the image view untouched.
                ImageLoader.load(this, ImageUrlUtils.resizeImageUrls(cover, this.width, this.height))
            }
        }

        itemView.findViewById<TextView>(R.id.favour_card_title)?.apply {
            val aliasName = goods?.alias_name
            val name = goods?.name
            // alias_name takes priority over name. An empty alias string still counts as present
            // and shows an empty title.
            if (aliasName != null) {
                visibility = View.VISIBLE
                text = aliasName
            } else if (name != null) {
                visibility = View.VISIBLE
                text = name
            } else {
                visibility = View.GONE
            }
        }

        itemView.findViewById<TextView>(R.id.favour_card_desc)?.apply {
            val price = goods?.price
            if (price != null) {
                visibility = View.VISIBLE
                // The price is shown unformatted after a yuan sign. For example, a price of 99
                // shows as "¥99".
                text = "¥$price"
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun bindPoiStruct(poi: PoiStruct?) {
        // Only the first picture of the POI cover is used. An empty or missing list leaves the
        // image view untouched.
        poi?.cover?.pic_list?.getOrNull(0)?.let { image ->
            itemView.findViewById<SimpleDraweeView>(R.id.favour_card_cover)?.apply {
                ImageLoader.load(this, ImageUrlUtils.resizeImageUrls(image, this.width, this.height))
            }
        }

        itemView.findViewById<TextView>(R.id.favour_card_title)?.apply {
            val aliasName = poi?.name
            if (aliasName != null) {
                visibility = View.VISIBLE
                text = aliasName
            } else {
                visibility = View.GONE
            }
        }

        itemView.findViewById<TextView>(R.id.favour_card_desc)?.apply {
            val cityname = poi?.cityname
            // The description is shown only when a city name exists. Business area, or adname if
            // that is empty, is appended after a space. For example, cityname "A", business_area
            // "" and adname "B" give "A B"; if neither is present, only "A" is shown.
            if (cityname != null) {
                visibility = View.VISIBLE
                val sb = StringBuilder(cityname)
                // an empty business area falls back to the district name
                poi?.business_area?.takeIf { it.isNotEmpty() }?.apply {
                    sb.append(" ")
                    sb.append(this)
                } ?: poi?.adname?.apply {
                    sb.append(" ")
                    sb.append(this)
                }

                text = sb.toString()
            } else {
                visibility = View.GONE
            }
        }
    }

    fun onAttach() {
        reportStayImpression()
    }

    private fun reportStayImpression() {
        try {

            // Later attaches within the same binding stop here, which keeps it to one event per
            // bind.
            if (impressionSent) {
                return
            }

            // Nothing is sent when the fragment has no cached log data. impressionSent stays
            // false, so the next attach tries again.
            LogDataCache.getLogData(fragment)?.let { wrapper ->

                val appLogger = EventTracker.getAppLogger()

                JSONObject().apply {

                    wrapper.page?.apply {
                        put("page", this)
                    }
                    wrapper.page_type?.apply {
                        put("page_type", this)
                    }
                    wrapper.from_page?.apply {
                        put("from_page", this)
                    }
                    wrapper.from_page_type?.apply {
                        put("from_page_type", this)
                    }
                    put("scene_name", LogDataCache.getSource())

                    put("impression_type", "collect")

                    feedViewItem.feedData?.apply {
                        log_pb?.apply {
                            put("log_pb", this)
                        }
                        // cell type 14 carries collected goods
                        if (this.cell_type.toInt() == 14) {
                            this.community_collect_goods?.apply {
                                this.user?.apply {
                                    put("author_id", this.id)
                                }
                            }
                        }
                    }


                    appLogger.onEvent("stay_impression", this)
                    // The flag is set only after onEvent returns. An exception earlier in the
                    // block is caught below and leaves the flag false, so the next attach retries.
                    impressionSent = true
                }
            }
        } catch (e: Exception) {
        }
    }

    fun onDetach() {

    }

}
