/*
 * Binds one timeline row recording that a user collected a goods item or a POI. bind first sets
 * the connector views from the row's position, then the type icon and relative time. It then
 * switches on goods.type to bindGoods or bindPoi, which fill the shared card cover, title and
 * description and write the info line through Html.fromHtml. Both the card and the whole row open
 * the extended goods activity on click, and each branch pre-caches the item by its id. View
 * lookups are lazy and cached per holder, so they persist across recycling.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.ExtenGoodService_Proxy
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.GoodsStruct
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.module.person.R

class CollectGoodsViewHolder constructor(val fragment: BaseFeedFragment,
                                         presenter: FeedItemOperations.FeedActionHandler,
                                         view: View)
    : BaseFeedViewHolder(fragment, presenter, view) {

    /**
     * Each view is found once, on first use, and the !! throws at that point if the layout lacks
     * the id.
     */
    private val mItemFirstLine by lazy { itemView.findViewById<View>(R.id.first_line)!! }
    private val mItemTypeIcon by lazy { itemView.findViewById<ImageView>(R.id.type_icon)!! }
    private val mItemTime by lazy { itemView.findViewById<TextView>(R.id.time)!! }
    private val mItemInfo by lazy { itemView.findViewById<TextView>(R.id.info)!! }
    private val mItemLastBottom by lazy { itemView.findViewById<View>(R.id.last_bottom)!! }
    private val mFavourCard by lazy { itemView.findViewById<View>(R.id.favour_card)!! }

    override fun bind(item: FeedWrapper, idx: Int, total: Int) {
        super.bind(item, idx, total)
        // Both connectors are reset first because holders are recycled; otherwise a row reused
        // from the first or last position would keep a hidden line or a visible bottom.
        mItemLastBottom.visibility = View.GONE
        mItemFirstLine.visibility = View.VISIBLE
        // Example: with total 3, idx 0 hides the top line, idx 2 shows the bottom view, and idx 1
        // keeps the defaults. With total 1, idx 0 matches only the first branch, so the bottom
        // view stays hidden.
        when (idx) {
            0 -> {
                mItemFirstLine.visibility = View.INVISIBLE
            }
            total - 1 -> {
                mItemLastBottom.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        mItemTypeIcon.setImageResource(R.drawable.timeline_type_collection_goods)
        // If feedData or display_time is null, the time view keeps whatever text it already had.
        item.feedData?.display_time?.toLong()?.let {
            mItemTime.text = TimeFormatter.formatRelativeTime(it)
        }

        // The markup fragment is built once and reused by both branches; it is rendered only when
        // a title value is found.
        val userName = "<b><![CDATA[${item.feedData?.timeline_collect_goods?.user?.screen_name}]]></b>"
        item.feedData?.timeline_collect_goods?.goods?.let { goods ->

            when (goods.type) {
                ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> {
                    bindGoods(userName, goods.goods_items, goods)
                }
                ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> {
                    bindPoi(userName, goods.poi_items, goods)
                }
            }
        }
        // Both listeners read the goods from the captured item at click time and pass the
        // fragment's log data along.
        mFavourCard.setOnClickListener {
            item.feedData?.timeline_collect_goods?.goods?.let { goods ->
                ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivity(fragment.activity as Activity, goods, LogDataCache.getLogData(fragment), null)
            }
        }
        itemView.setOnClickListener {
            item.feedData?.timeline_collect_goods?.goods?.let { goods ->
                ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivity(fragment.activity as Activity, goods, LogDataCache.getLogData(fragment), null)
            }
        }
    }

    private fun bindGoods(userName: String, goods: GoodsStruct?, extensiveGoodsItem: ExtensiveGoodsItem?) {
        // The same three card views serve both goods and POI entries.
        val coverImage: SimpleDraweeView? = itemView.findViewById<View>(R.id.favour_card_cover) as SimpleDraweeView
        val title: TextView? = itemView.findViewById<View>(R.id.favour_card_title) as TextView
        val desc: TextView? = itemView.findViewById<View>(R.id.favour_card_desc) as TextView
        goods?.cover?.let {
            if (coverImage != null) {
                ImageLoader.loadImage(coverImage, ImageUrlUtils.resizeImageUrls(it, coverImage.width, coverImage.height))
            }
        }
        // alias_name wins over name for both the title and the info line; with neither, the title
        // is hidden and the info line is not rewritten.
        goods?.alias_name?.let {
            title?.visibility = View.VISIBLE
            title?.text = it
            mItemInfo.text = Html.fromHtml("$userName 种草了 <b><![CDATA[$it]]></b>")
        } ?: run {
            goods?.name?.let {
                title?.visibility = View.VISIBLE
                title?.text = it
                mItemInfo.text = Html.fromHtml("$userName 种草了 <b><![CDATA[$it]]></b>")
            } ?: run {
                title?.visibility = View.GONE
            }
        }
        goods?.price?.let {
            desc?.visibility = View.VISIBLE
            // Example: a price of 59 shows as "¥59"; a null price hides the field.
            desc?.text = "¥$it"
        } ?: run {
            desc?.visibility = View.GONE
        }
        extensiveGoodsItem?.item_id?.let {
            // This runs on every bind that has an item id, not only on click.
            ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(it)
        }
    }

    private fun bindPoi(userName: String, poi: PoiStruct?, extensiveGoodsItem: ExtensiveGoodsItem?) {
        val coverImage: SimpleDraweeView? = itemView.findViewById<View>(R.id.favour_card_cover) as SimpleDraweeView
        val title: TextView? = itemView.findViewById<View>(R.id.favour_card_title) as TextView
        val desc: TextView? = itemView.findViewById<View>(R.id.favour_card_desc) as TextView
        // Only the first picture in the POI's cover list is used; a null or empty list loads
        // nothing.
        poi?.cover?.pic_list?.getOrNull(0)?.let {
            if (coverImage != null) {
                ImageLoader.loadImage(coverImage, ImageUrlUtils.resizeImageUrls(it, coverImage.width, coverImage.height))
            }
        }
        poi?.name?.let {
            title?.visibility = View.VISIBLE
            title?.text = it
            mItemInfo.text = Html.fromHtml("$userName 种草了 <b><![CDATA[$it]]></b>")
        } ?: run {
            title?.visibility = View.GONE
        }

        // A null cityname hides the description even when business_area or adname are present.
        poi?.cityname?.let { cityname ->
            desc?.visibility = View.VISIBLE
            // Example: cityname "A" with business_area "B" gives "A B"; an empty business_area
            // with adname "C" gives "A C"; with neither, it gives just "A".
            desc?.text = StringBuilder(cityname).also { stringBuilder ->
                // The business area is preferred; the district name is only used without one
                poi.business_area?.takeIf { it.isNotEmpty() }?.let {
                    stringBuilder.append(" ").append(it)
                } ?: run {
                    poi.adname?.let {
                        stringBuilder.append(" ").append(it)
                    }
                }
            }.toString()
        } ?: run {
            desc?.visibility = View.GONE
        }
        extensiveGoodsItem?.item_id?.let {
            // The POI item is pre-cached by id on every bind that has one, just as SKU items are
            // in bindGoods.
            ItemCacheService_Proxy.INSTANCE.preCachePOIItem(it)
        }
    }

    override fun bindItem(item: FeedWrapper) {

    }

    override fun onHide() {

    }
}
