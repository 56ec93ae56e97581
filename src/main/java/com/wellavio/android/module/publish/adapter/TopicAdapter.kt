/*
 * Shows recommended topics for PublishActivity. replaceTopics swaps the whole list and redraws it,
 * and tapping a row hands its Topic back through activity.updateTopic.
 */
package com.wellavio.android.module.publish.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wellavio.android.model.Topic
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.PublishActivity

class TopicAdapter(val activity: PublishActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
   private val topics: MutableList<Topic> = mutableListOf()

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(activity).inflate(R.layout.item_recommend_topic, parent, false)
      return TopicViewHolder(view)
   }

   override fun getItemCount(): Int {
      return topics.size
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // Positions beyond the list are left unbound.
      if (holder is TopicViewHolder && topics.size > position) {
         holder.bindTopic(position, topics[position])
      }
   }

   fun replaceTopics(items: List<Topic>) {
      topics.clear()
      topics.addAll(items)
      notifyDataSetChanged()
   }

   fun clearTopics() {
      topics.clear()
   }

   inner class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      /**
       * With a null topic or title the TextView is left untouched. The click listener is still set
       * and passes the topic as given, null included.
       */
      fun bindTopic(position: Int, topic: Topic?) {
         topic?.also {
            val title = topic.title
            title?.also {
               itemView.findViewById<TextView>(R.id.topic)!!.apply {
                  text = title
               }
            }
         }
         // The listener is replaced on each bind, so a recycled holder reports the topic of its
         // latest position.
         itemView.setOnClickListener {
            activity.updateTopic(topic)
         }
      }
   }

}
