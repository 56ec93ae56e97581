/*
 * Header row holder that looks up the comment label and count views when it is built, failing at
 * once if the layout lacks either. bind adds nothing to the base's empty hook, so callers fill
 * both views.
 */
package com.wellavio.android.module.detail.comment3

import android.view.View
import android.widget.TextView
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R

class CommentHeaderViewHolder(itemView: View, listener: DetailPresenter?)
    : BaseViewHolder<String>(itemView, listener) {

    val commentView: TextView = itemView.findViewById(R.id.sp_comment)!!
    val commentCountView: TextView = itemView.findViewById(R.id.sp_comment_count)!!

    override fun bind(data: String, position: Int) {
        super.bind(data, position)
    }
}
