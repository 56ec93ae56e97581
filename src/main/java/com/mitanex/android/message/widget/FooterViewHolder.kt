/*
 * Renders the last row of the message list in one of five numbered states: 0 to 2 show a single
 * text line, while 3 and 4 hide it and show a larger empty-list view with an icon on top. The
 * adapter passes its stored footer state to setState on every bind. Each branch sets the
 * visibility of both views, so a recycled holder never keeps the other state's view showing.
 */
package com.mitanex.android.message.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.mitanex.android.message.R

class FooterViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up on first use; the non-null assertion throws if the inflated layout has no
     * tv_footer.
     */
    private val tvFooter: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_footer)!!
    }
    private val tvEmpty: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_empty)!!
    }

    /**
     * 更新 Footer 状态
     * 0 - Text 为空
     * 1 - Text 为 没有更多消息
     * 2 - Text 为 服务器错误
     * 3 - 空列表图标和 没有消息
     * 4 - 网络错误图标和 服务器错误
     */
    fun setState(state: Int) {
        // A value outside 0 to 4 matches no branch and leaves both views as the previous bind set
        // them.
        when {
            state == 0 -> {
                tvFooter.visibility = View.VISIBLE
                tvFooter.text = ""
                tvEmpty.visibility = View.GONE
            }
            state == 1 -> {
                tvFooter.visibility = View.VISIBLE
                tvFooter.text = itemView.context.getText(R.string.no_more_message)
                tvEmpty.visibility = View.GONE
            }
            state == 2 -> {
                tvFooter.visibility = View.VISIBLE
                tvFooter.text = itemView.context.getText(R.string.server_error)
                tvEmpty.visibility = View.GONE
            }
            state == 3 -> {
                tvFooter.visibility = View.GONE
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, itemView.context.getDrawable(R.drawable.icon_empty_feed),null,null
                )
                tvEmpty.text = itemView.context.getText(R.string.no_message)
            }
            state == 4 -> {
                tvFooter.visibility = View.GONE
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, itemView.context.getDrawable(R.drawable.network_error),null,null
                )
                tvEmpty.text = itemView.context.getText(R.string.server_error)
            }
        }
    }
}
