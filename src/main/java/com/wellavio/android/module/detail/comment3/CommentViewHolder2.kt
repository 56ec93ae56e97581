/*
 * Binds one comment row. bind stores the Comment and fills the avatar, name, author badge, text
 * and relative time, while attachListeners wires clicks that read that stored comment when they
 * fire. Taps on the avatar or name open the commenter's profile. Taps on the text or time open a
 * reply dialog after a login check. A long press builds a menu to reply, copy, and either delete
 * or report. Posting and deleting go through the DetailPresenter given at construction, together
 * with the ClientItem from bindItem, so bindItem must have run for a delete to proceed and for a
 * post to carry an item.
 */
package com.wellavio.android.module.detail.comment3

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.common.widget.ActionMenuDialog
import com.wellavio.android.common.widget.CommentDialog
import com.wellavio.android.model.Comment
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.view.DetailActivity
import logging.core.Logger2

class CommentViewHolder2(itemView: View, listener: DetailPresenter?)
    : BaseViewHolder<Comment>(itemView, listener) {

    /**
     * Listeners read this at click time instead of capturing it, so they act on whatever comment
     * was bound last.
     */
    private var comment: Comment? = null
    private val avatarView: SimpleDraweeView = itemView.findViewById<View>(R.id.comment_avatar) as SimpleDraweeView
    private val usernameView: TextView = itemView.findViewById<View>(R.id.tv_comment_username) as TextView
    private val authorBadge: ImageView = itemView.findViewById<View>(R.id.image_author) as ImageView
    private val contentView: TextView = itemView.findViewById<View>(R.id.tv_comment) as TextView
    private val timeView: TextView = itemView.findViewById<View>(R.id.tv_comment_time) as TextView

    override fun attachListeners() {
        super.attachListeners()
        avatarView.setOnClickListener {
            comment?.let {
                // A missing user_info turns the id into the string "null", which is still passed
                // on; the context must be a DetailActivity or the cast throws.
                PersonService_Proxy.INSTANCHE.openProfile((itemView.context as DetailActivity).mOwnLogWrapper, itemView.context, it.user_info?.id.toString(), -1)
            }
        }
        usernameView.setOnClickListener {
            comment?.let {
                PersonService_Proxy.INSTANCHE.openProfile((itemView.context as DetailActivity).mOwnLogWrapper, itemView.context, it.user_info?.id.toString(), -1)
            }
        }
        // The text gets both a long-press menu and tap-to-reply; the long-press handler returns
        // true, which keeps the tap from also firing.
        contentView.setOnLongClickListener(CommentLongClickListener())
        contentView.setOnClickListener(ReplyClickListener())
        timeView.setOnClickListener(ReplyClickListener())
    }

    override fun bind(comment: Comment, position: Int) {
        super.bind(comment, position)
        this.comment = comment
        // Avatar loading is skipped when user_info or avatar is null; the URL is resized to the
        // view's current width and height.
        comment.user_info?.avatar?.let { avatar ->
            ImageLoader.loadImage(avatarView, ImageUrlUtils.resizeImageUrls(avatar, avatarView.width, avatarView.height), null, null)
        }
        usernameView.text = comment.user_info?.screen_name
        // The non-null check on the author id matters: without it, a null author id and a comment
        // with no user_info would compare null == null and show the badge. Example: author id 7
        // and commenter id 7 show it; author id null hides it.
        if (this.item?.author?.id != null && comment.user_info?.id == this.item?.author?.id) {
            authorBadge.visibility = View.VISIBLE
        } else {
            authorBadge.visibility = View.GONE
        }
        CommentViewHolder.setCommentText(contentView, comment)
        // A missing create_time is formatted as 0L.
        timeView.text = TimeFormatter.formatRelativeTime(comment.create_time ?: 0L)
        Logger2.tag("DetailItemViewHolder").log("on bind view:commnet id" + comment.id)
    }

    /**
     * Returns without a dialog when checkLogin fails. Otherwise the dialog opens in reply mode
     * aimed at comment, and a post saves the text on the activity before asking the presenter to
     * post it against item as a reply to that same comment.
     */
    protected fun showCommentInput(comment: Comment?) {
        if (checkLogin("click_comment_textfield")) {
            CommentDialog(itemView.context as Activity, object : CommentDialog.OnPostListener {
                override fun onPost(text: String?, replyComment: Comment?) {
                    (itemView.context as DetailActivity).mLastCommentText = text
                    this@CommentViewHolder2.listener?.postComment(this@CommentViewHolder2.item, text, comment, true)
                }
            }
                    , this@CommentViewHolder2.item).apply {
                setReply(true)
                setReplyTo(comment)
                show()
            }
        }
    }

    /**
     * When not logged in, sends the user to login tagged with source, but only if the context is
     * an Activity; either way it returns false so the caller stops.
     */
    private fun checkLogin(source: String): Boolean {
        if (!PersonService_Proxy.INSTANCHE.isLogin()) {
            val activity = itemView.context
            if (activity is Activity) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, source, "detail", "detail")
            }
            return false
        }
        return true
    }

    protected inner class ReplyClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            this@CommentViewHolder2.showCommentInput(this@CommentViewHolder2.comment)
        }
    }

    /**
     * Builds a fresh ActionMenuDialog on each long press; popupMenu keeps the latest one so every
     * action can dismiss it before running.
     */
    protected inner class CommentLongClickListener : View.OnLongClickListener {
        private var popupMenu: ActionMenuDialog? = null

        private val replyAction = View.OnClickListener {
            popupMenu?.dismiss()
            this@CommentViewHolder2.showCommentInput(this@CommentViewHolder2.comment)
        }

        private val copyAction = View.OnClickListener {
            popupMenu?.dismiss()
            val cm = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip has no label, and a null comment or text gives a null clip text.
            val clipData = ClipData.newPlainText(null, comment?.text)
            cm.setPrimaryClip(clipData)
            ToastManager.showCentered(itemView.context, "已将内容复制到剪贴板")
        }

        private inner class DeleteClickListener : View.OnClickListener {
            /**
             * The ids are fixed when the dialog opens, while comment is read again when the user
             * confirms.
             */
            private inner class ConfirmDeleteListener(private val commentId: Long, private val itemId: Long) : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    this@CommentViewHolder2.listener?.deleteComment(itemId, commentId, comment)
                }
            }

            override fun onClick(view: View) {
                popupMenu?.dismiss()

                // A missing item, comment or comment id ends the click without a dialog, after the
                // menu has already been dismissed.
                val cItem = this@CommentViewHolder2.item ?: return
                val c = comment ?: return
                val commentId = c.id ?: return
                val itemId = cItem.item_id
                AlertDialogBuilder(itemView.context, R.style.CustomAlertDialogBlackWhite)
                        .setMessage("是否确认删除？")
                        .setPositiveButton("删除", ConfirmDeleteListener(commentId, itemId))
                        .setNegativeButton("取消", null)
                        .show()
            }
        }

        private val deleteAction = DeleteClickListener()

        private val reportAction = View.OnClickListener {
            popupMenu?.dismiss()
            AlertDialogBuilder(itemView.context, R.style.CustomAlertDialogBlackWhite)
                    .setMessage("举报该评论？")
                    .setPositiveButton("举报") { _, _ -> ToastManager.showCentered(itemView.context, "举报成功") }
                    .setNegativeButton("取消", null)
                    .show()
        }

        /**
         * The menu anchors at the view's horizontal centre and top edge on screen; for example, a
         * view at (100, 500) with width 300 gives x = 250, y = 500.
         */
        override fun onLongClick(v: View): Boolean {
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            val x = loc[0] + v.measuredWidth / 2
            val y = loc[1]
            popupMenu = ActionMenuDialog(itemView.context as Activity)
            popupMenu?.addAction("回复", replyAction)
            popupMenu?.addAction("复制", copyAction)
            // Own comments can be deleted, all others only reported
            this@CommentViewHolder2.item?.author?.id?.takeIf {
                // Only the commenter's id is compared with the signed-in user's id, both as
                // strings; the author id only has to be non-null. Example: commenter 42 and user
                // 42 add delete, while different ids or no author id add report.
                comment?.user_info?.id.toString() == PersonService_Proxy.INSTANCHE.getMyUserId().toString()
            }?.let {
                popupMenu?.addAction("删除", deleteAction)
            } ?: popupMenu?.addAction("举报", reportAction)
            popupMenu?.showAtPosition(x, y)
            return true
        }
    }
}
