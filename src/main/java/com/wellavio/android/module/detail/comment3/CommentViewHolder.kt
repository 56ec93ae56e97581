/*
 * Renders one comment row in the detail screen's comment list: avatar, name, an author badge, a
 * like button with an animated counter, the comment body, and a nested list of replies. bind()
 * stores the comment and fills every view from it. The click handlers set up in attachListeners()
 * read that stored comment and hand likes, replies and deletes to the inherited listener, sending
 * users who are not logged in to the login screen. setCommentText() is shared static logic that
 * turns the raw text into clickable spans for the replied-to user and for each entry in
 * url_struct.
 */
package com.wellavio.android.module.detail.comment3

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.WebService_Proxy
import com.wellavio.android.common.ui.LottieLoader
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.ticker.TickerView
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.common.widget.ActionMenuDialog
import com.wellavio.android.common.widget.CenteredImageSpan
import com.wellavio.android.common.widget.CommentDialog
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.model.Comment
import com.wellavio.android.model.URL
import com.wellavio.android.model.event.CommentActionEvent
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.adapter.ReplyListAdapter
import com.wellavio.android.module.detail.view.DetailActivity
import logging.core.Logger2 as Logger

import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Each view reference is looked up once here, so later binds only update content; the reply
 * RecyclerView is the exception and is fetched again by id in each reply method.
 */
class CommentViewHolder(itemView: View, presenter: DetailPresenter?) : BaseViewHolder<Comment>(itemView, presenter) {

    private val avatarView: SimpleDraweeView
    private val usernameView: TextView
    private val authorView: ImageView
    private val likeHolder: ViewGroup
    private val likeCountView: TickerView
    private val likeIcon: ImageView
    private val contentView: TextView

    private val likeAnimation: LottieAnimationView

    /**
     * Holds the model from the latest bind(); it is null until the first bind, so every click
     * handler bails out or does nothing while it is unset.
     */
    private var comment: Comment? = null

    init {
        avatarView = itemView.findViewById<View>(R.id.comment_avatar) as SimpleDraweeView
        usernameView = itemView.findViewById<View>(R.id.tv_comment_username) as TextView
        authorView = itemView.findViewById<View>(R.id.image_author) as ImageView
        likeHolder = itemView.findViewById(R.id.comment_like_holder)!!
        likeCountView = itemView.findViewById<View>(R.id.tv_comment_like_num) as TickerView
        likeIcon = itemView.findViewById(R.id.iv_comment_like)!!
        contentView = itemView.findViewById<View>(R.id.tv_comment) as TextView
        likeAnimation = itemView.findViewById<View>(R.id.animation_like) as LottieAnimationView

        val replies = itemView.findViewById<RecyclerView>(R.id.rv_reply)!!

        // The layout manager and adapter are installed only when missing, so a RecyclerView that
        // already has its own is left untouched.
        if (replies.layoutManager == null) {
            replies.layoutManager = LinearLayoutManager(replies.context)
        }

        if (replies.adapter == null) {
            // The reply adapter shares the holder's listener, so actions taken on replies reach
            // the same presenter callbacks as actions on the parent comment.
            replies.adapter = ReplyListAdapter(listener)
        }

    }

    override fun attachListeners() {
        super.attachListeners()

        avatarView.setOnClickListener {
            comment?.let {
                // The id goes through a string template, so a comment without user_info passes the
                // literal text "null" as the profile id.
                PersonService_Proxy.INSTANCHE.openProfile((itemView.context as DetailActivity).mOwnLogWrapper, itemView.context, "${it.user_info?.id}", -1)
            }
        }
        usernameView.setOnClickListener {
            comment?.let {
                PersonService_Proxy.INSTANCHE.openProfile((itemView.context as DetailActivity).mOwnLogWrapper, itemView.context, "${it.user_info?.id}", -1)
            }
        }
        likeHolder.setOnClickListener(LikeClickListener())
        contentView.setOnLongClickListener(CommentLongPressListener())
        // Tapping the body and tapping the timestamp both open the reply dialog aimed at this
        // comment.
        contentView.setOnClickListener(ReplyClickListener())
        itemView.findViewById<TextView>(R.id.tv_comment_time)!!.setOnClickListener(ReplyClickListener())
    }

    /**
     * Picks the liked or unliked icon from user_digg, treating null as not liked; when animate is
     * true the matching Lottie clip plays before the static icon is set.
     */
    fun updateLikeState(animate: Boolean) {
        if (comment?.user_digg == true) {
            if (animate) {
                LottieLoader.playAnimation(likeIcon, likeAnimation, "lottie/like.json")
            }
            likeIcon.setImageResource(R.drawable.comment_liked)
        } else {
            if (animate) {
                LottieLoader.playAnimation(likeIcon, likeAnimation, "lottie/unlike.json")
            }
            likeIcon.setImageResource(R.drawable.comment_unlike)
        }

        val count = comment?.digg_count
        // A zero, negative or null count shows an empty counter rather than "0"; a positive count
        // is formatted by CountFormatter.
        if (count != null && count > 0) {
            likeCountView.setText(CountFormatter.format(count, true), animate)
        } else {
            likeCountView.setText("", animate)
        }
    }

    /**
     * Forces the reply list visible because it may have been hidden when the comment had no
     * replies.
     */
    fun addReply(reply: Comment) {

        val rv = itemView.findViewById<RecyclerView>(R.id.rv_reply)!!
        rv.visibility = View.VISIBLE
        (rv.adapter as? ReplyListAdapter)?.addReply(reply)
    }

    /**
     * Appends to whatever the adapter already holds and does not change visibility; the caller
     * must make sure the list is shown.
     */
    fun setReplies(replies: List<Comment>, animate: Boolean) {
        val rv = itemView.findViewById<RecyclerView>(R.id.rv_reply)!!
        (rv.adapter as? ReplyListAdapter)?.appendReplies(replies, animate)
    }

    fun removeReply(reply: Comment) {
        val rv = itemView.findViewById<RecyclerView>(R.id.rv_reply)!!
        val adapter = rv.adapter as? ReplyListAdapter
        adapter?.apply {
            removeReply(reply)
            // Hides the reply list once the last reply is removed, mirroring what refreshReplies
            // does for an empty reply_list.
            if (itemCount <= 0)
            itemView.findViewById<RecyclerView>(R.id.rv_reply)?.visibility = View.GONE
        }
    }

    /**
     * Rebinds the reply adapter from the current item and comment, then shows the list only when
     * reply_list is non-empty; a null list counts as empty.
     */
    fun refreshReplies() {
        val rv = itemView.findViewById<RecyclerView>(R.id.rv_reply)!!
        val adapter = rv.adapter as? ReplyListAdapter
        adapter?.apply {
            setClientItem(item)
            bindComment(comment)
        }

        if(comment?.reply_list?.isNotEmpty()==true){
            itemView.findViewById<RecyclerView>(R.id.rv_reply)!!.visibility = View.VISIBLE
        }else{
            itemView.findViewById<RecyclerView>(R.id.rv_reply)!!.visibility = View.GONE
        }
    }

    /**
     * The order matters: comment must be assigned before updateLikeState and refreshReplies, since
     * both read it rather than the model argument.
     */
    override fun bind(model: Comment, p: Int) {
        super.bind(model, p)

        comment = model

        model.user_info?.avatar?.let {
            // The avatar URL is resized to the view's current width and height; when user_info or
            // avatar is null the previous image stays.
            ImageLoader.load(avatarView, ImageUrlUtils.resizeImageUrls(it, avatarView.width, avatarView.height), null, null)
        }
        usernameView.setText(model.user_info?.screen_name)
        item?.author?.let {
            val authorId = it.id
            // The author badge shows only when the commenter's id equals the item's author id;
            // with no author on the item it is always hidden.
            val visible = model.user_info?.id?.equals(authorId) == true
            authorView.visibility = if (visible) View.VISIBLE else View.GONE
        } ?: kotlin.run {
            authorView.visibility = View.GONE
        }

        updateLikeState(false)
        refreshReplies()

        // A missing create_time is treated as 0 before relative formatting.
        val timeStamp = model.create_time ?: 0L
        val timeText = TimeFormatter.formatRelativeTime(timeStamp)

        // Status 5 shows the essence tag and appends " · " to the time text so the tag follows a
        // separator.
        if (model.status == 5) {//精选标识

            itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_essence)!!.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_comment_time)!!.text = timeText + " · "
        } else {
            itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_essence)!!.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_comment_time)!!.text = timeText
        }

        setCommentText(contentView, model)

        Logger.withTag("DetailItemViewHolder").debug("on bind view:commnet id" + model.id)
    }

    /**
     * Replies need a logged-in user and a bound item; otherwise it returns after possibly opening
     * login. reply is the comment being answered, and a null value is passed through to the dialog
     * as is.
     */
    protected fun showReplyDialog(reply: Comment?) {
        if (!ensureLoggedIn("click_comment_textfield")) {
            return
        }

        val model = item ?: return
        val activity = itemView.context as Activity
        val dialog = CommentDialog(activity, object : CommentDialog.OnPostListener {
            override fun onPost(s: String, comment: Comment?) {
                (itemView.context as DetailActivity).mLastCommentText = s
                // The posted text is also stored on the activity. The call reads item at post
                // time, not the model captured when the dialog opened.
                listener?.postComment(item, s, reply, false)
            }
        }, model)
        dialog.setReply(true)
        dialog.setReplyTo(reply)
        dialog.show()
    }

    /**
     * Returns true only when already logged in; otherwise it starts the login flow tagged with
     * action, when the context is an Activity, and returns false, so callers must stop on false.
     */
    private fun ensureLoggedIn(action: String): Boolean {
        //判断是否登录
        if (PersonService_Proxy.INSTANCHE.isLogin()) {
            return true
        }
        (itemView.context as? Activity)?.let { activity ->
            LoginService_Proxy.INSTANCE.goToLoginActivity(activity, action, "detail", "detail")
        }
        return false
    }

    companion object {
        /**
         * Null text hides the view. Otherwise the text may get a "回复@name：" prefix, and each
         * url_struct key is swapped for a cart icon plus its title, both as clickable spans.
         */
        fun setCommentText(textView: TextView, comment: Comment) {
            if (comment.text != null) {
                var spannable: SpannableStringBuilder? = null
                //处理自定义的“回复@xx：内容”
                if ((comment.refer?.refer_reply_id ?: 0L) > 0) {
                    //回复
                    val replayUser = comment.refer?.user_info?.screen_name
                    if (replayUser != null) {
                        val replyText = "回复@" + replayUser + "：" + comment.text
                        spannable = SpannableStringBuilder(replyText)
                        // The span covers "@" plus the name. For name "Ann" the text starts
                        // "回复@Ann：", so the span is [2, 6): index 2 is "@" and 3..5 are the name.
                        spannable.setSpan(ProfileClickSpan(comment, textView), 2, 3 + replayUser.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                // Starts from the prefixed builder when one was made, otherwise from the plain
                // text.
                var spannableString = SpannableStringBuilder(spannable ?: comment.text)
                //处理链接替换
                try {
                    if (comment.url_struct != null) {
                        comment.url_struct?.forEach { entry ->
                            // Create the desired pattern
                            val pattern = Pattern.quote(entry.key)
                            // Apply the pattern
                            val matches = pattern.toRegex().findAll(spannableString)
                            // Find all matches
                            for (match in matches) {
                                // Match startIndex and endIndex
                                val start = match.range.first
                                // Range is inclusive, so one is added to get the exclusive end
                                // used by replace().
                                val end = match.range.last + 1
                                // Match being highlighted
                                val text = entry.value.title ?: match.value
                                val placeHolder = "[cart]"
                                val replaceText = "[cart]${text}"
                                // The matched key is swapped for "[cart]" plus the title, or the
                                // matched text when the title is null. For a match at 5 with title
                                // "Shop", the new text "[cart]Shop" fills [5, 15).
                                spannableString = spannableString.replace(start, end, replaceText)
                                Logger.withTag("DetailItemViewHolder").debug("setText() called with: match = [${match.range}] title = [${text}] value = [${match.value}] entry = [${entry}]")
                                val shoppingCardDrawable = textView.context.getDrawable(R.drawable.detail_icon_shopping_cart)!!.apply {
                                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                                }
                                val imageSpan = CenteredImageSpan(shoppingCardDrawable)
                                // The image span covers the six "[cart]" characters, [5, 11) in
                                // the example, so the icon draws in their place.
                                spannableString.setSpan(imageSpan, start, start + placeHolder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                // The link span covers only the title, [11, 15) in the example, so
                                // tapping the text after the icon opens the link.
                                spannableString.setSpan(LinkClickSpan(entry, textView), start + placeHolder.length, start + replaceText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                                spannableString = SpannableStringBuilder.valueOf(spannableString)
                            }
                        }
                    }
                } catch (e: Exception) {
                }

                // Any exception during replacement is ignored, so the text built up to that point
                // is still shown. LinkMovementMethod is what makes the clickable spans respond to
                // taps.
                textView.setText(spannableString)
                textView.movementMethod = LinkMovementMethod.getInstance()
                textView.visibility = View.VISIBLE
            } else {
                textView.text = ""
                textView.visibility = View.GONE
            }
        }

        class ProfileClickSpan(private val comment: Comment, private val view: TextView) : ClickableSpan() {
            override fun onClick(widget: View) {
                PersonService_Proxy.INSTANCHE.openProfile((view.context as DetailActivity).mOwnLogWrapper, view.context, "${comment.refer?.user_info?.id}", -1)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = view.context.resources.getColor(R.color.detail_warm_grey)
            }

        }

        /**
         * Tries the entry's schema as an Intent URI first, then falls back to a web page for url,
         * and shows a failure toast when neither path succeeds.
         */
        class LinkClickSpan(private val entry: Map.Entry<String, URL>, private val view: TextView) : ClickableSpan() {
            override fun onClick(widget: View) {
                var isJumpSuccess = false
                try {
                    //点击跳转
                    entry.value.schema?.let {
                        (view.context as? Activity)?.let { activity ->
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.parse(it)
                            activity.startActivity(intent)
                        }
                        // When schema is present and nothing throws, the URL fallback is skipped;
                        // an exception from startActivity leaves the flag false so the web page is
                        // tried next.
                        isJumpSuccess = true
                    }
                } catch (exception: Exception) {
                }
                if (!isJumpSuccess) {
                    //schema页面跳转失败时跳转到url
                    try {
                        entry.value.url?.let {
                            (view.context as? Activity)?.let { activity ->
                                WebService_Proxy.INSTANCE.goWebPage(activity, Uri.parse(it), entry.value.title)
                            }
                            // Same rule for url: a non-null url with no exception counts as
                            // success and suppresses the failure toast.
                            isJumpSuccess = true
                        }
                    } catch (exception: Exception) {
                    }

                }
                if (!isJumpSuccess) {
                    ToastManager.showCentered(view.context, "打开失败")
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Links are drawn in a fixed blue; no underline is set here.
                ds.color = Color.parseColor("#0aa7f0")
            }

        }
    }

    protected inner class ReplyClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            showReplyDialog(comment)
        }

    }

    /**
     * Toggles the like on the current comment through the listener. It does not change the view
     * itself; updateLikeState must be called afterwards to show the new state.
     */
    protected inner class LikeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val c = this@CommentViewHolder.comment ?: return
            if (!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(itemView.context as Activity, "click_comment_like", "detail", "detail")
                return
            }
            val userDigged = c.user_digg ?: false
            // A null id is sent as 0 in the action call, while the JSON payload carries c.id as
            // is.
            val commentId = c.id ?: 0
            val commentPool = JSONObject()
            try {
                commentPool.put("on_comment_id", c.id)
                commentPool.put("on_comment_user_id", c.user_id)
                // Type precedence: status 5 gives essence, otherwise a non-empty refer text gives
                // reply, otherwise normal.
                if (c.status == 5) {
                    commentPool.put("on_comment_type", "comment_essence")
                } else if (!c.refer?.text.isNullOrEmpty()) {
                    commentPool.put("on_comment_type", "comment_reply")
                } else {
                    commentPool.put("on_comment_type", "comment_normal")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            this@CommentViewHolder.item?.apply {
                val itemId = item_id
                // Action code 1 is sent when the user has not yet liked the comment and 3 when
                // they have, so the same button both adds and removes a like.
                if (!userDigged) {
                    listener?.postCommentAction(itemId, commentId.toLong(), 1, c, commentPool)
                } else {
                    listener?.postCommentAction(itemId, commentId.toLong(), 3, c, commentPool)
                }
                // The event is posted only when an item is bound, together with the action call.
                EventBus.getDefault().post(CommentActionEvent(c, true))
            }
        }
    }

    /**
     * Builds a fresh ActionMenuDialog on each long press; each action dismisses it before doing
     * its own work.
     */
    protected inner class CommentLongPressListener : View.OnLongClickListener {
        private var popup: ActionMenuDialog? = null

        private val replyListener = View.OnClickListener {
            popup?.dismiss()
            showReplyDialog(comment)
        }
        private val copyListener = View.OnClickListener {
            popup?.dismiss()
            val clipboard = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (clipboard != null) {
                // Copies the comment text as plain text with no label; a null comment gives a null
                // clip text.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, comment?.text))
                ToastManager.showCentered(itemView.context, "已将内容复制到剪贴板")
            }
        }
        private val deleteListener = DeleteClickListener()
        private val reportListener = View.OnClickListener {
            popup?.dismiss()
            // Reporting asks for confirmation before showing the report toast.
            AlertDialogBuilder(itemView.context, R.style.CustomAlertDialogBlackWhite)
                    .setMessage("举报该评论？")
                    .setPositiveButton("举报", { _: DialogInterface, _: Int ->
                        ToastManager.showCentered(itemView.context, "举报成功")
                    })
                    .setNegativeButton("取消", null)
                    .show()
        }

        protected inner class DeleteClickListener : View.OnClickListener {
            override fun onClick(it: View?) {
                popup?.dismiss()
                val m = item?.item_id
                val id = comment?.id
                // Deletion needs both the item id and the comment id; without either, the tap only
                // dismisses the menu.
                if (m != null && id != null) {
                    AlertDialogBuilder(itemView.context, R.style.CustomAlertDialogBlackWhite)
                            .setMessage("是否确认删除？")
                            .setPositiveButton("删除", { _: DialogInterface, _: Int ->
                                listener?.deleteComment(m, id, comment)
                            })
                            .setNegativeButton("取消", null)
                            .show()
                }
            }
        }

        override fun onLongClick(v: View): Boolean {
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            // Anchors the menu at the horizontal center and top edge of the pressed view, in
            // screen coordinates.
            val x = loc[0] + v.measuredWidth / 2
            val y = loc[1]
            popup = ActionMenuDialog(itemView.context as Activity)
            popup?.addAction("回复", replyListener)
            popup?.addAction("复制", copyListener)
            // Only the comment's own author may delete it; everyone else can report it
            if (item?.author?.id?.takeIf { comment?.user_info?.id.toString() == PersonService_Proxy.INSTANCHE.getMyUserId().toString() } != null) {
                // The delete option also requires the item to have an author id; the user ids are
                // compared as strings.
                popup?.addAction("删除", deleteListener)
            } else {
                popup?.addAction("举报", reportListener)
            }
            popup?.showAtPosition(x, y)
            // Returning true consumes the long press, so the body's click listener does not also
            // open the reply dialog.
            return true
        }
    }
}
