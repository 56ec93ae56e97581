/*
 * Binds the list header that holds the comment-only filter toggle, and forwards taps to the
 * hosting activity when it implements CommentOnlyListener. bind stores the current selection and
 * picks the circle background. The click handler reads that stored value to choose between
 * cancelling and selecting.
 */
package com.mitanex.android.message.widget

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import logging.core.Logger2 as Logger
import com.mitanex.android.message.R

class HeaderFilterViewHolder constructor(val activity: Activity, view: View) : RecyclerView.ViewHolder(view) {
    private val tag = "HeaderFilterViewHolder"

    private val lyCommentOnly: ViewGroup by lazy {
        itemView.findViewById<LinearLayout>(R.id.ly_comment_only)!!
    }

    private val ivCommentOnly: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_comment_only)!!
    }

    private var selected = false

    init {
        // A tap disables the layout until the next bind enables it again, so further taps are
        // ignored while the activity applies the change.
        lyCommentOnly.setOnClickListener {
            lyCommentOnly.isClickable = false
            (activity as? CommentOnlyListener)?.let {
                if (selected) {
                    it.onCancelCommentOnly()
                } else {
                    it.onCommentOnlySelect()
                }
            }
        }
    }

    fun bind(select: Boolean) {
        Logger.withTag(tag).log("bind() called with: select = [$select]")
        lyCommentOnly.isClickable = true
        selected = select
        if (selected) {
            ivCommentOnly.setBackgroundResource(R.drawable.circle_selected_green)
        } else {
            ivCommentOnly.setBackgroundResource(R.drawable.circle_unselect)
        }
    }
}
