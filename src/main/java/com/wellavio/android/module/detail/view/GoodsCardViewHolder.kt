/*
 * Binds one extensive goods card, either an SKU or a POI item, into the favour card layout and
 * reports clicks and impressions. bindItem looks up the views, fills them through bindSkuItem or
 * bindPoiItem, sets the favour button's look and click listener, and asks ItemCacheService_Proxy
 * to pre-cache the item by id. The adapter calls showFavoured or showUnfavoured for payload
 * updates and onAttached when the card enters the window, which sends a stay impression once per
 * bind. Events go through sendEvent to a hosting DetailActivity, while item and favour clicks go
 * to the presenter.
 */
package com.wellavio.android.module.detail.view

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.GoodsStruct
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.module.detail.DetailPresenter
import org.json.JSONObject

class GoodsCardViewHolder(val presenter: DetailPresenter, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The click listeners read this property when clicked, not at bind time, so they act on
     * whatever item is bound at that moment.
     */
    var item: ExtensiveGoodsItem? = null
        private set
    private var coverView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var actionButton: TextView? = null

    /**
     * Reset on every bind, so a recycled holder sends one stay impression for each item it shows.
     */
    private var isStayImpressionSent = false

    fun bindItem(item: ExtensiveGoodsItem) {
        isStayImpressionSent = false
        this.item = item
        isStayImpressionSent = false
        // Views are looked up again on each bind; every later use is null-safe, so a layout
        // without one of these ids just leaves that part untouched.
        coverView = itemView.findViewById(R.id.favour_card_cover)
        titleView = itemView.findViewById(R.id.favour_card_title)
        descView = itemView.findViewById(R.id.favour_card_desc)
        actionButton = itemView.findViewById(R.id.favour_card_button)
        // An item of any other type keeps the text, image and button state from the previous bind
        // and is not pre-cached.
        if (item.type == ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU) {
            bindSkuItem(item)
        } else if (item.type == ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI) {
            bindPoiItem(item)
        }
        itemView.setOnClickListener {
            presenter.openExtenGoods(itemView.context as Activity, this.item)
        }
    }

    private fun bindSkuItem(item: ExtensiveGoodsItem) {
        val goods = item.goods_items
        if (goods != null) {
            val coverUrl = goods.cover
            // Local copies of the mutable properties let Kotlin smart-cast them to non-null.
            val coverView = coverView
            if (coverUrl != null && coverView != null) {
                // Uses the cover view's current pixel size, which is 0 if it has not been laid out
                // yet.
                val requestUrl = ImageUrlUtils.resizeImageUrls(coverUrl, coverView.width, coverView.height)
                ImageLoader.display(coverView, requestUrl)
            }
            val titleView = titleView
            val aliasName = goods.alias_name
            val goodsName = goods.name
            // The title prefers alias_name, then name, and is hidden when both are null.
            if (aliasName != null && titleView != null) {
                titleView.visibility = View.VISIBLE
                titleView.text = aliasName
            } else if (goodsName != null && titleView != null) {
                titleView.visibility = View.VISIBLE
                titleView.text = goodsName
            } else {
                titleView?.visibility = View.GONE
            }
            val descView = descView
            val price = goods.price
            if (price != null && descView != null) {
                descView.visibility = View.VISIBLE
                descView.text = "¥" + price
            } else {
                descView?.visibility = View.GONE
            }
            val collection = goods.is_collection
            // A null is_collection or a missing button gives the unfavoured look.
            if (collection != null && actionButton != null) {
                if (collection) {
                    showFavoured()
                } else {
                    showUnfavoured()
                }
            } else {
                showUnfavoured()
            }
            // The listener keeps this goods struct and checks its is_collection at click time, not
            // the button's current look.
            actionButton?.setOnClickListener(GoodsFavourClickListener(goods, this))
        }
        // Pre-caching happens whenever item_id is set, even when goods_items is null.
        val itemId = item.item_id
        if (itemId != null) {
            ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(itemId)
        }
    }

    private fun bindPoiItem(item: ExtensiveGoodsItem) {
        val poi = item.poi_items
        if (poi != null) {
            // Only the first picture of the cover's pic_list is used.
            val coverUrl = poi.cover?.pic_list?.firstOrNull()
            val coverView = coverView
            if (coverUrl != null && coverView != null) {
                val requestUrl = ImageUrlUtils.resizeImageUrls(coverUrl, coverView.width, coverView.height)
                ImageLoader.display(coverView, requestUrl)
            }
            val titleView = titleView
            val poiName = poi.name
            if (poiName != null && titleView != null) {
                titleView.visibility = View.VISIBLE
                titleView.text = poiName
            } else {
                titleView?.visibility = View.GONE
            }
            val descView = descView
            val cityName = poi.cityname
            if (cityName != null && descView != null) {
                descView.visibility = View.VISIBLE
                // The description is the city followed by the business area, or by adname when the
                // area is null or empty, e.g. cityname "Springfield", business_area "" and adname
                // "North" give "Springfield North".
                val sb = StringBuilder(cityName)
                val businessArea = poi.business_area?.takeIf { it.isNotEmpty() }
                if (businessArea != null) {
                    sb.append(" ")
                    sb.append(businessArea)
                } else {
                    val adName = poi.adname
                    if (adName != null) {
                        sb.append(" ")
                        sb.append(adName)
                    }
                }
                descView.text = sb.toString()
            } else {
                descView?.visibility = View.GONE
            }
            val collection = poi.is_collection
            if (collection != null && actionButton != null) {
                if (collection) {
                    showFavoured()
                } else {
                    showUnfavoured()
                }
            } else {
                showUnfavoured()
            }
            actionButton?.setOnClickListener(PoiFavourClickListener(poi, this))
        }
        val itemId = item.item_id
        if (itemId != null) {
            ItemCacheService_Proxy.INSTANCE.preCachePOIItem(itemId)
        }
    }

    /**
     * Also called by the adapter for payload 10; it does nothing when the button was not found.
     */
    fun showFavoured() {
        actionButton?.let {
            it.text = itemView.context.getString(R.string.favour_card_favoured_text)
            it.setTextColor(Color.parseColor("#929292"))
            it.background = itemView.context.getDrawable(R.drawable.bg_favour_card_btn_favour_selector)
        }
    }

    /**
     * Also called by the adapter for payload 11 and as the default look; it does nothing when the
     * button was not found.
     */
    fun showUnfavoured() {
        actionButton?.let {
            it.text = itemView.context.getString(R.string.favour_card_favour_text)
            it.setTextColor(Color.parseColor("#ffffff"))
            it.background = itemView.context.getDrawable(R.drawable.bg_favour_card_btn_unfavour_selector)
        }
    }

    /**
     * Called by the adapter each time the card is attached; the flag keeps this to one impression
     * per bind.
     */
    fun onAttached() {
        sendStayImpression()
    }

    fun onDetached() {

    }


    private fun sendStayImpression() {
        if (isStayImpressionSent) return
        sendEvent("stay_impression")
        isStayImpressionSent = true
    }

    /**
     * Logs only when the host is a DetailActivity; the item id goes out as both goods_id and
     * card_id, and impression_type is added just for stay impressions.
     */
    private fun sendEvent(eventName: String) {
        (itemView.context as? DetailActivity)?.let {
            val eventJson = JSONObject()
            eventJson.put("eventName", eventName)

            val paramsJson = JSONObject()
            if (item?.type == ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU) {
                paramsJson.put("card_type", "sku")
            } else if (item?.type == ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI) {
                paramsJson.put("card_type", "poi")
            }
            item?.item_id?.let {
                paramsJson.put("goods_id", it)
                paramsJson.put("card_id", it)
            }
            if (eventName == "stay_impression") {
                paramsJson.put("impression_type", "card")
            }
            eventJson.put("params", paramsJson)
            it.logDataFromJsCallBack(eventJson)
        }
    }

    /**
     * A null struct or null is_collection makes the click do nothing; otherwise a collected item
     * is removed and reported as item_collect_cancel, and an uncollected one is added and reported
     * as item_collect.
     */
    private class GoodsFavourClickListener(private val goods: GoodsStruct?, private val holder: GoodsCardViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            val goods = goods ?: return
            val collected = goods.is_collection ?: return
            if (collected) {
                holder.presenter.removeFavorite(holder.itemView.context as Activity, holder.item)
                holder.sendEvent("item_collect_cancel")
            } else {
                holder.presenter.addFavorite(holder.itemView.context as Activity, holder.item)
                holder.sendEvent("item_collect")
            }
        }
    }

    /**
     * Same toggle as GoodsFavourClickListener, driven by the POI's is_collection flag.
     */
    private class PoiFavourClickListener(private val poi: PoiStruct?, private val holder: GoodsCardViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            val poi = poi ?: return
            val collected = poi.is_collection ?: return
            if (collected) {
                holder.presenter.removeFavorite(holder.itemView.context as Activity, holder.item)
                holder.sendEvent("item_collect_cancel")
            } else {
                holder.presenter.addFavorite(holder.itemView.context as Activity, holder.item)
                holder.sendEvent("item_collect")
            }
        }
    }
}
