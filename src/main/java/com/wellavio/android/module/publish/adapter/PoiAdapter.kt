/*
 * Keeps the POI cards shown in PublishActivity, along with a set of their ids that addItem uses to
 * reject duplicates and getSelectedPoiIds copies out. addItem and removeItem notify the
 * RecyclerView and then call activity.updateDraft(); replaceItems and updateItem do not.
 * updateItem sends the new PoiStruct as a change payload, which the payload overload of
 * onBindViewHolder passes to updateCover instead of doing a full bind.
 */
package com.wellavio.android.module.publish.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.PublishActivity
import com.wellavio.android.module.publish.view.PoiCardViewHolder

class PoiAdapter(private val activity: PublishActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
   private val pois: MutableList<PoiStruct> = mutableListOf()
   /**
    * Only non-null poi_id values are tracked, so items without an id are never treated as
    * duplicates.
    */
   private val selectedPoiIds = hashSetOf<String>()

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(activity).inflate(R.layout.item_publish_poi, parent, false)
      return PoiCardViewHolder(view, this)
   }

   override fun getItemCount(): Int {
      return pois.size
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // Positions beyond the list are left unbound.
      if (holder is PoiCardViewHolder && pois.size > position) {
            holder.bind(position, pois[position])
      }
   }

   fun replaceItems(items: List<PoiStruct>) {
      pois.clear()
      pois.addAll(items)
      selectedPoiIds.clear()
      // The set is rebuilt from the new list. Two items sharing an id both stay in pois but count
      // once here.
      pois.mapNotNullTo(selectedPoiIds) { it.poi_id }
      notifyDataSetChanged()
   }

   fun removeItem(position: Int) {
      val poiId = pois[position].poi_id
      // The id is dropped from the set before the item is removed, so the same POI can be added
      // again later.
      if (poiId != null && selectedPoiIds.contains(poiId)) {
         selectedPoiIds.remove(poiId)
      }
      pois.removeAt(position)
      notifyItemRemoved(position)
      activity.updateDraft()
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
      if (payloads != null && payloads.isNotEmpty()) {
         for (payload in payloads) {
            if (payload is PoiStruct) {
               if (holder is PoiCardViewHolder) {
                  holder.updateCover(payload)
               }
            }
         }
      } else {
         // With no payload, the super call falls back to the two-argument onBindViewHolder for a
         // full bind.
         super.onBindViewHolder(holder, position, payloads)
      }
   }

   fun addItem(item: PoiStruct) {
      item.poi_id?.let {
         if (selectedPoiIds.contains(it)) {
            return
         }
      }
      pois.add(item)
      // The new item's index is the last one; for example, a size of 3 after the add notifies an
      // insertion at 2.
      notifyItemInserted(pois.size - 1)
      item.poi_id?.let {
         selectedPoiIds.add(it)
      }
      activity.updateDraft()
   }

   fun getItems(): List<PoiStruct> {
      return pois
   }

   fun updateItem(poiStruct: PoiStruct, position: Int) {
      pois[position] = poiStruct
      notifyItemChanged(position, poiStruct)
   }

   fun getSelectedPoiIds(): ArrayList<String> {
      // Returns a copy in HashSet iteration order, not list order.
      return ArrayList<String>().apply {
         for (id in selectedPoiIds) {
            this.add(id)
         }
      }
   }
}
