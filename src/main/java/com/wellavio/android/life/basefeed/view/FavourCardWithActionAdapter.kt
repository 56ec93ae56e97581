/*
 * Adapts favour cards that carry an action control. Like the plain favour-card adapter, it stores
 * only visible items and reports the dropped ones. Rows inflate favour_card_item_with_action into
 * a FavourCardHolder. A full bind passes the item and the current feed wrapper, while a partial
 * bind with integer payloads only switches the favoured display. setFeedViewItem swaps the
 * wrapper, and getItems returns the live backing list itself rather than a copy.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.common.monitor.EventTracker
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ExtensiveGoodsItem
import org.json.JSONObject
import java.util.LinkedList

class FavourCardWithActionAdapter(
        private val fragment: BaseFeedFragment,
        private val presenter: FeedItemOperations.FeedActionHandler,
        private var feedViewItem: FeedWrapper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = LinkedList<ExtensiveGoodsItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.favour_card_item_with_action, parent, false)
        return FavourCardHolder(fragment, presenter, view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FavourCardHolder ?: return).apply {
            if (items.size > position) {
                bind(items[position], feedViewItem)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val viewHolder = holder as? FavourCardHolder

        when {
            // With no payloads, or with another holder type, the call falls through to the base
            // implementation, which runs the two-argument full bind.
            viewHolder == null || payloads.isEmpty() -> {
                super.onBindViewHolder(holder, position, payloads)
            }
            else -> payloads.forEach { payload ->
                val what = payload as? Int ?: return@forEach
                when (what) {
                    10 -> viewHolder.showFavouredState()
                    11 -> viewHolder.showUnfavouredState()
                }
            }
        }
    }

    fun setItems(items: List<ExtensiveGoodsItem>) {
        this.items.clear()
        items.forEach {
            // Same filter as the plain adapter: only visible == true is kept, and null or false
            // entries are reported.
            if (it.visible == true) {
                this.items.add(it)
            } else {
                val logData = JSONObject()
                logData.put("item_id", it.item_id)
                logData.put("log_pb", it.log_pb)

                EventTracker.reportStatus("ext_goods_data_exception", 1, logData)
            }
        }
        notifyDataSetChanged()
    }

    fun setFeedViewItem(feedViewItem: FeedWrapper) {
        // No notify call follows, so rows already bound keep the old wrapper until they are bound
        // again.
        this.feedViewItem = feedViewItem
    }

    /**
     * This is the backing list itself, so a caller that changes it must also notify the adapter.
     */
    fun getItems(): LinkedList<ExtensiveGoodsItem> {
        return items
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? FavourCardHolder)?.onDetach()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? FavourCardHolder)?.onViewShown()
    }
}
