/*
 * Base RecyclerView holder for feed cells that keeps the bound item and reports a
 * "stay_impression" event when a cell is hidden. bind stores the wrapper in mItem before handing
 * off to the subclass's bindItem, so the hide path can read it later. onShow stamps the wall-clock
 * time, and onHide measures the stay from that stamp. Reporting stops early for stays under 500
 * ms, for cells whose top lies below the screen height, when no log data is cached for the
 * fragment, before any bind, or for cell type 7. Otherwise the payload fields are chosen by cell
 * type, and any exception is dropped.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bytedance.common.utility.DeviceUtils
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.model.Topic
import org.json.JSONObject

/**
 * Subclasses supply bindItem, and callers are expected to pair onShow with a later onHide so that
 * stay_time covers one display.
 */
abstract class BaseFeedViewHolder(val mFragment: BaseFeedFragment,
                                  val mPresenter: FeedActionHandler,
                                  view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Assigned only by bind. Reading it earlier throws, which is why the report checks
     * isInitialized and why the getters below must not be used before binding.
     */
    protected lateinit var mItem: FeedWrapper
    /** The bound item and the action handler under the names the cells use. */
    val item: FeedWrapper get() = mItem
    val feedItem: FeedWrapper get() = mItem
    val presenter: FeedActionHandler get() = mPresenter
    val feedActionHandler: FeedActionHandler get() = mPresenter
    /**
     * Milliseconds from the last onShow. It stays 0 until then, so an onHide with no prior onShow
     * measures from the epoch and easily passes the 500 ms cutoff.
     */
    private var lastShowTime: Long = 0
    /**
     * Reused two-slot buffer that getLocationOnScreen fills with x then y, so no array is
     * allocated on each hide.
     */
    private val screenLocation = intArrayOf(0, 0)

    /**
     * mItem is set before bindItem so the subclass and the later hide report see the same wrapper.
     * An override that skips super leaves mItem unset, and hide reporting then does nothing.
     */
    open fun bind(item: FeedWrapper, source: Int, index: Int) {
        mItem = item
        bindItem(item)
    }

    /**
     * Overrides should call super, or the next stay is measured from an older show or from zero.
     */
    open fun onShow() {
        recordShowTime()
    }

    /**
     * Overrides should call super, or no stay event is sent for this cell.
     */
    open fun onHide() {
        reportStayImpression()
    }

    private fun recordShowTime() {
        lastShowTime = System.currentTimeMillis()
    }

    abstract fun bindItem(item: FeedWrapper)

    private fun reportStayImpression() {
        // Any exception while reporting is caught and discarded, so it does not reach the caller
        // of onHide.
        try {
            // For example, shown at 10000 ms and hidden at 10300 ms gives 300, which returns at
            // the next check.
            val time = System.currentTimeMillis() - lastShowTime
            // 如果小于0.5s，不再进行埋点
            if (time < 500) {
                return
            }
            // 屏幕之外 不上报
            itemView.getLocationOnScreen(screenLocation)
            // Only the top edge is compared with the screen height. A cell scrolled above the
            // screen has a negative y and still reports.
            if (screenLocation[1] > DeviceUtils.getScreenHeight(mFragment.context)) {
                return
            }
            // Without cached page data for this fragment, no event is built at all.
            val logDataWrapper = LogDataCache.getLogData(mFragment) ?: return
            // Guards against a hide that arrives before the first bind.
            if (::mItem.isInitialized) {
                val logData = logDataWrapper
                val feed = mItem
                // cells of type 7 are not reported
                if (feed.feedData?.cell_type?.toInt() == 7) {
                    return
                }
                val logger = EventTracker.getLogger()
                val logJson = JSONObject()
                // When feedData is null the whole when is skipped, yet the event below is still
                // sent with an empty payload.
                val logInfo = feed.feedData
                logInfo?.let {
                    logJson.put("scene_name", LogDataCache.getSource())
                    // Each branch copies page, page_type, from_page and from_page_type only when
                    // non-null, and adds stay_time. A branch whose nested card is null adds
                    // nothing beyond scene_name, and an unmatched type sends only scene_name.
                    when (logInfo.cell_type.toInt()) {
                        // user card
                        8 -> {
                            val userItemCard = logInfo.user_item_card
                            userItemCard?.let {
                                val logPb = logInfo.log_pb
                                if (logPb != null) {
                                    logJson.put("log_pb", logPb)
                                }
                                if (logData.page != null) {
                                    logJson.put("page", logData.page)
                                }
                                if (logData.page_type != null) {
                                    logJson.put("page_type", logData.page_type)
                                }
                                if (logData.from_page != null) {
                                    logJson.put("from_page", logData.from_page)
                                }
                                if (logData.from_page_type != null) {
                                    logJson.put("from_page_type", logData.from_page_type)
                                }
                                logJson.put("stay_time", time)
                                // The cell id is sent as a string here, while other branches put
                                // raw ids.
                                logJson.put("item_id", logInfo.cell_id.toString())
                                if (userItemCard.user?.id != null) {
                                    logJson.put("author_id", userItemCard.user!!.id!!.toString())
                                }
                                logJson.put("impression_type", "user")
                            }
                        }
                        // channel topic card
                        20 -> {
                            val logPb = logInfo.log_pb
                            logPb?.run {
                                logJson.put("log_pb", this)
                            }
                            logJson.put("impression_type", "channel_topic")
                            if (logInfo.channel_topic_list_card != null) {
                                // Both keys take the cell id, and only when the list card exists.
                                // impression_type and stay_time are written either way.
                                logJson.put("item_id", logInfo.cell_id)
                                logJson.put("channel_topic_id", logInfo.cell_id)
                            }
                            if (logData.page != null) {
                                logJson.put("page", logData.page)
                            }
                            if (logData.page_type != null) {
                                logJson.put("page_type", logData.page_type)
                            }
                            if (logData.from_page != null) {
                                logJson.put("from_page", logData.from_page)
                            }
                            if (logData.from_page_type != null) {
                                logJson.put("from_page_type", logData.from_page_type)
                            }
                            logJson.put("stay_time", time)
                        }
                        // community post
                        13 -> {
                            val communityCell = logInfo.community_cell
                            communityCell?.let {
                                // log_pb is put even when null, and org.json's put with a null
                                // value removes the key rather than storing null.
                                logJson.put("log_pb", logInfo.log_pb)
                                logJson.put("impression_type", "item")
                                val itemInfo = communityCell.community_item
                                itemInfo?.let {
                                    itemInfo.author?.id?.apply { logJson.put("author_id", this) }
                                    logJson.put("item_id", itemInfo.item_id)
                                    // Item types 1, 2 and 6 map to note, video and article. Any
                                    // other type leaves item_type out.
                                    when (itemInfo.item_type.toInt()) {
                                        1 -> {
                                            logJson.put("item_type", "note")
                                        }
                                        2 -> {
                                            logJson.put("item_type", "video")
                                        }
                                        6 -> {
                                            logJson.put("item_type", "article")
                                        }
                                    }
                                    logJson.put("item_level", itemInfo.level)
                                    // Only the first topic is reported. An empty list is turned
                                    // into null so that get(0) is never called on it.
                                    var topicList: List<Topic>? = itemInfo.topic_list
                                    if (topicList != null) {
                                        if (topicList!!.isEmpty()) {
                                            topicList = null
                                        }
                                        val topic = topicList?.get(0)
                                        topic?.let {
                                            logJson.put("topic_id", topic.id.toString())
                                            topic.title?.let { logJson.put("topic_name", topic.title) }
                                        }
                                    }
                                }
                                if (logData.page != null) {
                                    logJson.put("page", logData.page)
                                }
                                if (logData.page_type != null) {
                                    logJson.put("page_type", logData.page_type)
                                }
                                if (logData.from_page != null) {
                                    logJson.put("from_page", logData.from_page)
                                }
                                if (logData.from_page_type != null) {
                                    logJson.put("from_page_type", logData.from_page_type)
                                }
                                logJson.put("stay_time", time)
                            }
                        }
                        // goods / poi card
                        6 -> {
                            val items = logInfo.goods
                            items?.let {
                                val logPb = items.log_pb
                                if (logPb != null) {
                                    logJson.put("log_pb", logPb)
                                }
                                if (logData.page != null) {
                                    logJson.put("page", logData.page)
                                }
                                if (logData.page_type != null) {
                                    logJson.put("page_type", logData.page_type)
                                }
                                if (logData.from_page != null) {
                                    logJson.put("from_page", logData.from_page)
                                }
                                if (logData.from_page_type != null) {
                                    logJson.put("from_page_type", logData.from_page_type)
                                }
                                logJson.put("impression_type", "card")
                                if (items.poi_items != null) {
                                    // If both poi_items and goods_items are present, the goods
                                    // block runs second and overwrites card_type with "sku".
                                    val poi = items.poi_items
                                    if (poi != null) {
                                        if (items.item_id != null) {
                                            logJson.put("card_id", items.item_id)
                                        }
                                        logJson.put("card_type", "poi")
                                        //poi卡片盖棉被埋点
                                    }
                                }
                                if ((items.goods_items) != null) {
                                    if (items.goods_items != null) {
                                        if (items.item_id != null) {
                                            logJson.put("card_id", items.item_id)
                                        }
                                        logJson.put("card_type", "sku")
                                        // goods_id is sent only for goods cards, next to the same
                                        // card_id taken from item_id.
                                        logJson.put("goods_id", items.goods_items!!.goods_id)
                                    }
                                }
                                logJson.put("stay_time", time)
                            }
                        }
                        // topic card
                        5 -> {
                            val topicCard = logInfo.topic_card
                            topicCard?.let {
                                val logPb = topicCard.log_pb
                                if (logPb != null) {
                                    logJson.put("log_pb", logPb)
                                }
                                if (logData.page != null) {
                                    logJson.put("page", logData.page)
                                }
                                if (logData.page_type != null) {
                                    logJson.put("page_type", logData.page_type)
                                }
                                if (logData.from_page != null) {
                                    logJson.put("from_page", logData.from_page)
                                }
                                if (logData.from_page_type != null) {
                                    logJson.put("from_page_type", logData.from_page_type)
                                }
                                logJson.put("stay_time", time)
                                // The topic id fills both item_id and topic_id, and both keys are
                                // skipped when it is null.
                                val topicId = topicCard.topic_id
                                if (topicId != null) {
                                    logJson.put("item_id", topicId)
                                    logJson.put("topic_id", topicId)
                                }
                                if (topicCard.name != null) {
                                    logJson.put("topic_name", topicCard.name)
                                }
                                // topic_mark is always sent, converted to a string.
                                logJson.put("topic_mark", topicCard.topic_mark.toString())
                                logJson.put("impression_type", "topic")
                            }
                        }
                        // single item
                        1 -> {
                            val itemInfo = logInfo.item
                            itemInfo?.let {
                                if (logInfo.item?.log_pb != null) {
                                    logJson.put("log_pb", logInfo.item!!.log_pb)
                                }
                                if (logData.page != null) {
                                    logJson.put("page", logData.page)
                                }
                                if (logData.page_type != null) {
                                    logJson.put("page_type", logData.page_type)
                                }
                                if (logData.from_page != null) {
                                    logJson.put("from_page", logData.from_page)
                                }
                                if (logData.from_page_type != null) {
                                    logJson.put("from_page_type", logData.from_page_type)
                                }
                                // Uses the same item-type mapping as community posts.
                                when (logInfo.item!!.item_type.toInt()) {
                                    1 -> {
                                        logJson.put("item_type", "note")
                                    }
                                    2 -> {
                                        logJson.put("item_type", "video")
                                    }
                                    6 -> {
                                        logJson.put("item_type", "article")
                                    }
                                }
                                logJson.put("stay_time", time)
                                logJson.put("item_id", logInfo.item!!.item_id.toString())
                                logJson.put("item_level", logInfo.item!!.level)
                                if (logInfo.item!!.author?.id != null) {
                                    // author_id is sent as a string only when the author and its
                                    // id are both present.
                                    logJson.put("author_id", itemInfo.author!!.id.toString())
                                }
                                var topicList: List<Topic>? = logInfo.item!!.topic_list

                                if (topicList != null) {
                                    if (topicList!!.isEmpty()) {
                                        topicList = null
                                    }
                                    val topic = topicList?.get(0)
                                    topic?.let {
                                        logJson.put("topic_id", topic.id.toString())
                                        topic.title?.let { logJson.put("topic_name", topic.title) }
                                    }
                                }
                                logJson.put("impression_type", "item")
                            }
                        }
                        else -> {
                        }
                    }
                }
                // Reached for every bound item that passed the early checks, whichever branch
                // matched or none.
                logger.logEvent("stay_impression", logJson)
            }
        } catch (e: Exception) {
        }

    }
}
