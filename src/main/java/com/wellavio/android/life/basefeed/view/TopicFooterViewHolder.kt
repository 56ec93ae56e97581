/*
 * Holds the footer row that TopicListAdapter adds after its topics.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View

class TopicFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
