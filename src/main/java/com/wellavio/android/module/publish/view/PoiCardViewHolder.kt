/*
 * Binds a PoiStruct into a card item view: the first cover picture, the name, and a line made of
 * the city followed by an area name. Each text view is hidden when its data is missing. The remove
 * button asks the PoiAdapter to drop this holder's row. updateCover reloads only the cover and
 * posts that work through MainThreadHelper, so callers need not be on the main thread.
 */
package com.wellavio.android.module.publish.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.adapter.PoiAdapter

class PoiCardViewHolder(view: View, val adapter: PoiAdapter) : RecyclerView.ViewHolder(view) {

    private var poi: PoiStruct? = null

    fun bind(position: Int, item: PoiStruct) {
        bindPoi(item)
        itemView.findViewById<ImageView>(R.id.favour_card_button)!!.setOnClickListener {
            // adapterPosition is read when the click happens, not taken from bind's position, so
            // earlier removals do not leave the listener pointing at an old index.
            adapter.removeItem(adapterPosition)
        }
    }

    private fun bindPoi(poi: PoiStruct?) {
        this.poi = poi

        // Null cover, null list or an empty list skips loading.
        val image = poi?.cover?.pic_list?.getOrNull(0)
        if (image != null) {
            val simpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.favour_card_cover)
            if (simpleDraweeView != null) {
                ImageLoader.loadImage(simpleDraweeView, image)
            }
        }

        var title = poi?.name
        val titleView = itemView.findViewById<TextView>(R.id.favour_card_title)
        if (title != null && titleView != null) {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        } else {
            titleView?.visibility = View.GONE
        }

        val desc = poi?.cityname
        val descView = itemView.findViewById<TextView>(R.id.favour_card_desc)
        if (desc != null && descView != null) {
            descView.visibility = View.VISIBLE
            // Example: cityname "Hangzhou" with business_area "Xihu" gives "Hangzhou Xihu". A null
            // or empty business_area falls back to adname, and if adname is also null the city
            // stands alone.
            val builder = StringBuilder(desc)
            val businessArea = poi?.business_area
            if (!businessArea.isNullOrEmpty()) {
                builder.append(" ").append(businessArea)
            } else {
                val adname = poi?.adname
                if (adname != null) {
                    builder.append(" ").append(adname)
                }
            }
            descView.text = builder.toString()
        } else {
            descView?.visibility = View.GONE
        }
    }

    fun updateCover(poi: PoiStruct?) {
        MainThreadHelper.runOnMainThread {
            val image = poi?.cover?.pic_list?.getOrNull(0)
            val simpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.favour_card_cover)
            if (simpleDraweeView != null) {
                // Unlike bindPoi, a missing first picture is still passed to loadImage here rather
                // than skipping the load.
                ImageLoader.loadImage(simpleDraweeView, image)
            }
        }
    }
}
