/*
 * Feeds a RecyclerView with favour cards built from extended-goods items. setItems keeps only the
 * items whose visible flag is true, reports every dropped item to EventTracker, then redraws the
 * list. Each row inflates favour_card_item into a FavourCardViewHolder that shares this adapter's
 * fragment, presenter and feed wrapper. Binding hands the item at that position to the holder, and
 * window attach and detach events are forwarded to it so it can send its impression.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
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

class FavourCardAdapter(
        private val fragment: BaseFeedFragment,
        private val presenter: FeedItemOperations.FeedActionHandler,
        private val feedViewItem: FeedWrapper,
        private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the items accepted by the last setItems call and is rebuilt from scratch on each
     * call; nothing else in the adapter changes it.
     */
    private val items = LinkedList<ExtensiveGoodsItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.favour_card_item, parent, false)
        return FavourCardViewHolder(fragment, presenter, feedViewItem, view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FavourCardViewHolder ?: return).apply {
            if (items.size > position) {
                bind(items[position])
            }
        }
    }

    fun setItems(items: List<ExtensiveGoodsItem>) {
        this.items.clear()
        items.forEach {
            // Because visible is nullable, only an explicit true keeps the item. For example,
            // inputs with visible true, null and false give one row and two status reports.
            if (it.visible == true) {
                this.items.add(it)
            } else {
                val logData = JSONObject()
                logData.put("item_id", it.item_id)
                logData.put("log_pb", it.log_pb)

                EventTracker.reportStatus("ext_goods_data_exception", 1, logData)
            }
        }
        // A full refresh is used because the list is replaced, not diffed.
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? FavourCardViewHolder)?.onDetach()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? FavourCardViewHolder)?.onAttach()
    }
}
