/*
 * Backs a message list whose rows are an optional filter header, one row per loaded message and
 * one footer that is always last. getItemViewType maps positions using headerCount,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder feeds it a message, the
 * footer state or the comment-only flag. setMessages and addMessages change the data and notify
 * the list. setFooterState and setCommentOnlySelected only store values that take effect the next
 * time that row is bound.
 */
package com.mitanex.android.message.widget

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mitanex.android.message.R
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.widget.ActionMenuDialog
import com.wellavio.android.model.thrift.message.Message
import java.lang.ref.WeakReference

class MessageAdapter constructor(
    private val activity: Activity,
    withHeader: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    MessageListView {
    private var footerViewType: Int = 0
    private var commentOnlySelected: Boolean = false
    private val messageViewType: Int = 1 // 消息数据类型
    private val headerViewType: Int = 2 // 添加 headerType
    fun getActivity(): Activity {
        return activity
    }

    fun setCommentOnlySelected(selected: Boolean) {
        this.commentOnlySelected = selected
    }

    /**
     * 0 - Text 为空
     * 1 - Text 为 没有更多消息
     * 2 - Text 为 服务器错误
     * 3 - 空列表
     * 4 - 网络错误
     */
    private var footerState: Int = 0

    fun setFooterState(s: Int) {
        this.footerState = s
    }

    private val footerCount: Int = 1
    private val headerCount: Int = if (withHeader) 1 else 0
    /**
     * Appends after the existing messages and before the footer: with a header and 3 messages,
     * adding 2 notifies positions 4 and 5, and the footer moves from 4 to 6.
     */
    override fun addMessages(dataList: List<Message>) {
        val total = messages.size
        messages.addAll(dataList)
        notifyItemRangeInserted(total + headerCount, dataList.size)
    }

    override fun setMessages(dataList: List<Message>) {
        messages.clear()
        this.messages.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun hasNoMessages(): Boolean {
        return messages.size == 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            messageViewType -> MessageViewHolder(
                activity,
                LayoutInflater.from(activity)
                    .inflate(R.layout.item_ugc_message, viewGroup, false)
            )
            footerViewType -> FooterViewHolder(
                LayoutInflater.from(activity)
                    .inflate(R.layout.item_footer, viewGroup, false)
            )
            headerViewType -> HeaderFilterViewHolder(
                activity,
                LayoutInflater.from(activity)
                    .inflate(R.layout.item_header_filter, viewGroup, false)
            )
            else -> throw IllegalArgumentException("unknown view type $type")
        }
    }

    override fun getItemCount(): Int {
        // Header and footer rows count on top of the messages, so an empty list still has one
        // footer row.
        return messages.size + footerCount + headerCount
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        when (getItemViewType(i)) {
            // Message positions are shifted by headerCount; with a header, position 1 shows
            // messages[0].
            messageViewType -> {
                (viewHolder as MessageViewHolder).bind(messages[i - headerCount])
                // A new long-press listener tied to this row's message replaces the one set by the
                // holder's previous bind.
                viewHolder.itemView.findViewById<TextView>(R.id.content)!!.setOnLongClickListener(
                    LongPressCopyListener(
                        messages[i - headerCount]
                    )
                )
            }
            footerViewType -> {
                (viewHolder as FooterViewHolder).setState(footerState)
            }
            headerViewType -> (viewHolder as HeaderFilterViewHolder).bind(commentOnlySelected)
        }
    }

    /**
     * Shows a one-action menu that copies a message's text; the dialog and the copy handler are
     * built once per listener.
     */
    private inner class LongPressCopyListener(message: Message?) : View.OnLongClickListener {
        private val activityRef: WeakReference<Activity?>
        private val dialog: ActionMenuDialog
        private val copyClickListener: View.OnClickListener

        init {
            activityRef = WeakReference(getActivity())
            dialog = ActionMenuDialog(activityRef.get()!!)
            // Closes the menu, puts the message text on the clipboard as plain text with no label,
            // and shows a centered toast.
            copyClickListener = View.OnClickListener {
                dialog.dismiss()
                val cmd = getActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmd.setPrimaryClip(ClipData.newPlainText(null, message?.msg?.text))
                ToastManager.showCentered(getActivity(), "已将内容复制到剪贴板")
            }
        }

        override fun onLongClick(v: View): Boolean {
            val offsets = IntArray(2)
            v.getLocationInWindow(offsets)
            val width = v.getMeasuredWidth()
            dialog.addAction("复制", copyClickListener)
            // Anchors the menu at the horizontal center of the pressed view's top edge, in window
            // coordinates; returning true consumes the long press.
            dialog.showAtPosition(offsets[0] + width / 2, offsets[1])
            return true
        }
    }

    /**
     * With a header and 3 messages, position 0 is the header, 1 to 3 are messages and 4 is the
     * footer; without a header, 0 to 2 are messages and 3 is the footer.
     */
    override fun getItemViewType(i: Int): Int {
        return when {
            i < headerCount -> headerViewType
            i == messages.size + headerCount -> footerViewType
            else -> messageViewType
        }
    }

    private val messages: MutableList<Message> = ArrayList()
}
