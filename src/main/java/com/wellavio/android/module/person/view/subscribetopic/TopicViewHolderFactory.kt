/*
 * Adapter for the subscribed-topic list: inflateViewHolder inflates item_subscribe_topic and wraps
 * it in a TopicViewHolder for each row.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.model.thrift.pack_topic.Topic
import com.wellavio.android.module.person.R

class TopicViewHolderFactory(override val activity: Activity) : BaseListAdapter<BaseViewHolder<Topic>, Topic>(activity) {

     fun createTopicHolder(activity: Activity, viewGroup: ViewGroup?): TopicViewHolder {
        // attachToRoot is false, so the list attaches the row itself, while passing the parent
        // still lets its layout params apply.
        val inflate = LayoutInflater.from(activity as Context).inflate(R.layout.item_subscribe_topic, viewGroup, false)
        return TopicViewHolder(activity, inflate)
    }

    override fun inflateViewHolder(activity: Activity, viewGroup: ViewGroup?): BaseViewHolder<Topic> {
        return createTopicHolder(activity, viewGroup)
    }
}
