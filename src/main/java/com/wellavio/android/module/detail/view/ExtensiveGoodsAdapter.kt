/*
 * Feeds a RecyclerView with extensive goods cards, each shown by a GoodsCardViewHolder inflated
 * from one layout. setItems keeps only items whose visible flag is true, reports the rest to
 * EventTracker, then refreshes the whole list. Binds with Int payloads only restyle the favour
 * button, and attach and detach events are passed on to the holder for impression logging.
 */
package com.wellavio.android.module.detail.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.wellavio.android.common.monitor.EventTracker
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.module.detail.DetailPresenter
import org.json.JSONObject
import java.util.LinkedList

class ExtensiveGoodsAdapter(private val context: Context, private val presenter: DetailPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val itemList = LinkedList<ExtensiveGoodsItem>()

    /**
     * Returns the backing list itself, so later setItems calls change what the caller holds.
     */
    fun getItems(): List<ExtensiveGoodsItem> {
        return itemList
    }

    fun setItems(list: List<ExtensiveGoodsItem>) {
        itemList.clear()
        for (item in list) {
            // A null visible flag counts as hidden, like false, and is reported as a data
            // exception with the item id and log_pb.
            if (item.visible == true) {
                itemList.add(item)
            } else {
                // report items that will not be shown
                val json = JSONObject()
                json.put("item_id", item.item_id)
                json.put("log_pb", item.log_pb)
                EventTracker.track("ext_goods_data_exception", 1, json)
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.favour_card_item_with_action, viewGroup, false)
        return GoodsCardViewHolder(presenter, itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position check skips the bind instead of throwing if the list is shorter than the
        // requested position.
        if (holder is GoodsCardViewHolder && position < itemList.size) {
            holder.bindItem(itemList[position])
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list goes to super, which falls back to the full two-argument bind;
        // payloads that are not 10 or 11 are ignored and leave the card unchanged.
        if (holder is GoodsCardViewHolder && payloads != null && payloads.isNotEmpty()) {
            // payload 10 marks the card as favoured, 11 as not favoured
            for (obj in payloads) {
                when (obj as? Int) {
                    10 -> {
                        holder.showFavoured()
                    }
                    11 -> {
                        holder.showUnfavoured()
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is GoodsCardViewHolder) {
            holder.onDetached()
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is GoodsCardViewHolder) {
            holder.onAttached()
        }
    }
}
