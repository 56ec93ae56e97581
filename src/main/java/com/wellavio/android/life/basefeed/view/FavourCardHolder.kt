/*
 * Shows one favourite card in a feed list for an ExtensiveGoodsItem, filling its cover, title,
 * description and collect button from either the SKU or the POI data, and pre-caching the item by
 * id. bind must run first, because it stores goodsItem and feedItem, which the click handlers and
 * buildLogParams read later. A tap on the card opens the item through the FeedActionHandler, but
 * only for community cells. A tap on the button goes to GoodsFavourClickListener or
 * PoiFavourClickListener, which call back into sendEvent. onViewShown logs at most one
 * stay_impression for each bind.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Color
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
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.model.ExtensiveGoodsItem
import org.json.JSONObject

/**
 * fragment is the key used to look up LogDataCache log data. presenter is what the card and button
 * clicks call into.
 */
class FavourCardHolder(val fragment: BaseFeedFragment,
                       val presenter: FeedActionHandler,
                       view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Kept so that buildLogParams can add card_type, goods_id and card_id for the item that is
     * bound now.
     */
    private var goodsItem:ExtensiveGoodsItem? = null
    /**
     * Readable by the favour click listeners, but only bind can replace it.
     */
    internal var feedItem:FeedWrapper? = null
        private set
    /**
     * Stops the same binding from sending stay_impression more than once.
     */
    private var impressionSent = false

    fun bind(item: ExtensiveGoodsItem, feedItem: FeedWrapper) {
        // Reset on each bind, because a recycled holder showing a new item must be able to send a
        // new impression.
        impressionSent = false
        goodsItem = item
        this.feedItem = feedItem
        // A type that is neither SKU nor POI fills no views and gets no button listener, but the
        // card click listener below is still set.
        when (item.type) {
            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> bindGoods(item)
            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> bindPoi(item)
        }
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the holder's feedItem at tap time. The card only responds when the feed
                // data is a community cell (cell_type 13).
                this@FavourCardHolder.feedItem?.let { fi ->
                    fi.feedData?.let { fd ->
                        // 13: community cell
                        if (fd.cell_type.toInt() == 13) {
                            // If the item has no log_pb of its own, the feed's log_pb is copied
                            // into it, so the opened item carries one.
                            if (item.log_pb.isNullOrEmpty()) {
                                this@FavourCardHolder.feedItem?.feedData?.let {
                                    item.log_pb = it.log_pb
                                }
                            }
                            val context = itemView.context
                            // Ids and topic come from the community item and its first topic. With
                            // org.json, putting a null value leaves that key out.
                            val obj = JSONObject()
                            obj.put("item_id", this@FavourCardHolder.feedItem?.feedData?.community_cell?.community_item?.item_str_id)
                            obj.put("author_id", this@FavourCardHolder.feedItem?.feedData?.community_cell?.community_item?.author?.id)
                            obj.put("topic_id", this@FavourCardHolder.feedItem?.feedData?.community_cell?.community_item?.topic_list?.firstOrNull()?.id)
                            obj.put("topic_name", this@FavourCardHolder.feedItem?.feedData?.community_cell?.community_item?.topic_list?.firstOrNull()?.title)
                            presenter.openExtenGood(this@FavourCardHolder.fragment, context, item, obj)
                        }
                    }
                }
            }
        })
    }

    /**
     * 卖货模式展示
     * 封面
     * 标题 item.goods_items.alias_name（为空时 item.goods_items.name）
     * 副标题 ¥ + item.goods_items.price
     * 按钮：是否收藏
     */
    private fun bindGoods(item: ExtensiveGoodsItem) {
        // Without goods_items, no view is touched and no button listener is set, but the pre-cache
        // call below still runs.
        item.goods_items?.let { goods ->
            goods.cover?.let { cover ->
                itemView.findViewById<SimpleDraweeView>(R.id.favour_card_cover)?.let {
                    ImageLoader.load(it
                        , ImageUrlUtils.resizeImageUrls(cover, it.width, it.height))
                }
            }
            //title
            itemView.findViewById<TextView>(R.id.favour_card_title)?.let {
                // alias_name wins over name. For example, alias_name null and name "Tea" shows
                // "Tea". If both are null, the title is hidden.
                val title = goods.alias_name ?: goods.name
                if (title != null) {
                    it.visibility = View.VISIBLE
                    it.text = title
                } else {
                    it.visibility = View.GONE
                }
            }
            //desc
            itemView.findViewById<TextView>(R.id.favour_card_desc)?.let {
                val price = goods.price
                if (price != null) {
                    it.visibility = View.VISIBLE
                    // For example, price 12 shows "¥12". A null price hides the line.
                    it.text = "¥" + price
                } else {
                    it.visibility = View.GONE
                }
            }
            //button
            goods.is_collection?.let { collected ->
                itemView.findViewById<TextView>(R.id.favour_card_button)?.let {
                    if (collected) {
                        this.showFavouredState()
                    } else {
                        this.showUnfavouredState()
                    }
                } ?: this.showUnfavouredState()
            } ?: this.showUnfavouredState()
            // The listener captures this goods struct, so a tap reads the is_collection value held
            // by that struct.
            itemView.findViewById<TextView>(R.id.favour_card_button)!!.setOnClickListener(
                GoodsFavourClickListener(goods, this, item)
            )
        }


        // Runs whenever item_id is set, even if goods_items was null.
        item.item_id?.let {ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(it)}

    }

    /**
     * 图文模式展示
     * 取poi_items中cover的pic_list中第一个展示
     * 标题 item.poi_items.name
     * 子标题 cityname + business_area (business_area是空时 cityname + ' ' + adname)
     * 按钮: 是否收藏
     */
    private fun bindPoi(item: ExtensiveGoodsItem) {
        // Only the first picture in the cover's pic_list is shown.
        item.poi_items?.let { poi ->
            poi.cover?.pic_list?.firstOrNull()?.let { image ->
                itemView.findViewById<SimpleDraweeView>(R.id.favour_card_cover)?.let {
                    ImageLoader.load(it
                        , ImageUrlUtils.resizeImageUrls(image, it.width, it.height))
                }
            }


            itemView.findViewById<TextView>(R.id.favour_card_title)?.let {
                val title = poi.name
                if (title != null) {
                    it.visibility = View.VISIBLE
                    it.text = title
                } else {
                    it.visibility = View.GONE
                }
            }

            itemView.findViewById<TextView>(R.id.favour_card_desc)?.let {
                // Examples: cityname "A" with business_area "B" gives "A B". Empty business_area
                // with adname "C" gives "A C". With neither, it gives "A". A null cityname hides
                // the line.
                val desc = poi.cityname
                if (desc != null) {
                    it.visibility = View.VISIBLE
                    val sb = StringBuilder(desc)
                    if (!poi.business_area.isNullOrEmpty()) {
                        sb.append(" ").append(poi.business_area)
                    } else {
                        poi.adname?.let {
                            sb.append(" ").append(it)
                        }
                    }
                    it.text = sb.toString()
                } else {
                    it.visibility = View.GONE
                }
            }

            // Same rule as the SKU button: only true shows the favoured state.
            poi.is_collection?.let { collected ->
                itemView.findViewById<TextView>(R.id.favour_card_button)?.let {
                    if (collected) {
                        this.showFavouredState()
                    } else {
                        this.showUnfavouredState()
                    }
                } ?: this.showUnfavouredState()
            } ?: this.showUnfavouredState()
            itemView.findViewById<TextView>(R.id.favour_card_button)!!.setOnClickListener(
                PoiFavourClickListener(poi, this, item)
            )
        }
        // Same as the SKU path, but uses the POI pre-cache call.
        item.item_id?.let {ItemCacheService_Proxy.INSTANCE.preCachePOIItem(it)}
    }

    /**
     * Sets the button's text, text colour and background selector for the collected look.
     * showUnfavouredState sets the same three for the other look.
     */
    fun showFavouredState() {
        itemView.findViewById<TextView>(R.id.favour_card_button).also {
            it!!.text = itemView.context.getString(R.string.favour_card_favoured_text)
            itemView.findViewById<TextView>(R.id.favour_card_button)!!.setTextColor(Color.parseColor("#929292"))
            itemView.findViewById<TextView>(R.id.favour_card_button)!!.background = itemView.context.getDrawable(R.drawable.bg_favour_card_btn_favour_selector)
        }
    }

    fun showUnfavouredState() {
        itemView.findViewById<TextView>(R.id.favour_card_button).also {
            it!!.text = itemView.context.getString(R.string.favour_card_favour_text)
            itemView.findViewById<TextView>(R.id.favour_card_button)!!.setTextColor(Color.parseColor("#ffffff"))
            itemView.findViewById<TextView>(R.id.favour_card_button)!!.background = itemView.context.getDrawable(R.drawable.bg_favour_card_btn_unfavour_selector)
        }
    }

    /**
     * The only thing done when the card is shown is the once-per-bind stay impression.
     */
    fun onViewShown() {
        sendStayImpression()
    }

    private fun sendStayImpression() {
        // The flag is set only after the event is sent. So a call made while the fragment has no
        // cached log data is skipped, and a later call can still send it.
        if (impressionSent) return
        if (LogDataCache.getLogData(fragment) == null) return
        val logger = EventTracker.getAppLogger()
        val obj = buildLogParams()
        // Same parameters as sendEvent, plus impression_type "card".
        obj.put("impression_type", "card")
        logger.onEvent("stay_impression", obj)
        impressionSent = true
    }

    fun onDetach() {
    }

    /**
     * Used by the favour listeners. It sends buildLogParams under the given event name, and any
     * exception is swallowed, so logging never breaks a click.
     */
    internal fun sendEvent(event: String) {
        try {
            if (LogDataCache.getLogData(fragment) == null) return
            val logger = EventTracker.getAppLogger()
            val obj = buildLogParams()
            logger.onEvent(event, obj)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds the analytics parameters from the fragment's cached log data. Without log data it
     * returns an empty object. If an exception occurs part way, the keys added so far are kept.
     */
    private fun buildLogParams(): JSONObject {
        val obj = JSONObject()
        try {
            LogDataCache.getLogData(fragment)?.let {
                it.page?.let { obj.put("page", it) }
                it.page_type?.let { obj.put("page_type", it) }
                it.from_page?.let { obj.put("from_page", it) }
                it.from_page_type?.let { obj.put("from_page_type", it) }
                LogDataCache.getSource()?.let { obj.put("scene_name", it) }
                feedItem?.feedData?.let { feed ->
                    feed.log_pb?.let { obj.put("log_pb", it) }
                    // 13: community cell
                    if (feed.cell_type.toInt() == 13) {
                        feed.community_cell?.community_item?.let {item ->
                            obj.put("item_id", item.item_id)
                            // Codes 1, 2 and 6 map to note, video and article. Any other code
                            // leaves item_type out.
                            when (item.item_type.toInt()) {
                                1 -> obj.put("item_type", "note")
                                2 -> obj.put("item_type", "video")
                                6 -> obj.put("item_type", "article")
                            }
                            item.level?.let { obj.put("item_level", it.toLong()) }
                            item.author?.let { obj.put("author_id",it.id)}
                            item.topic_list?.firstOrNull()?.let {
                                // The topic id is sent as a string. topic_name is added only when
                                // title is non-null.
                                obj.put("topic_id", it.id.toString())
                                it.title?.let { obj.put("topic_name", it) }
                            }
                        }
                    }
                }
                goodsItem?.let {
                    // card_type is "sku" or "poi". Any other type adds no card_type.
                    it.type?.let {
                        when (it) {
                            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> obj.put(
                                "card_type",
                                "sku"
                            )
                            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> obj.put("card_type", "poi")
                            else -> {
                            }
                        }
                    }
                }
                // goods_id and card_id both carry the same item_id.
                goodsItem?.item_id?.let {obj.put("goods_id", it)
                    obj.put("card_id", it)}
            }
        } catch (ignored: Exception) {
        }

        return obj
    }

}
