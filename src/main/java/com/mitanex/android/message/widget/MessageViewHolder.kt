/*
 * Binds one Message into a recycled message-list row: avatars, unread red dot, relative time, an
 * action description, clickable names, an optional picture, text and a linked item preview. bind
 * stores the message in a field that the click listeners and name spans read only when tapped, so
 * they always act on the message bound last. Each click that resolves a schema passes it to
 * MessageDepend.depend.handleSchema, then hides the red dot and sets red_dot to false on the
 * stored message. The init block reads the lazy view properties to attach listeners, so those
 * lookups run during construction.
 */
package com.mitanex.android.message.widget

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.mitanex.android.message.R
import com.mitanex.android.message.MessageDepend
import com.wellavio.android.auto.GalleryService_Proxy
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.common.utils.view.ViewRects
import com.wellavio.android.model.IGalleryAnimListener
import com.wellavio.android.model.thrift.message.Message
import com.wellavio.android.model.thrift.message.NameModel

class MessageViewHolder(val activity: Activity, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Density-independent width reserved on the row beside the name and description. In bind it is
     * converted to pixels: at density 3 it becomes 228 px.
     */
    private val descMarginDp = 76

    /**
     * Each lookup uses !!, so a layout without the id throws on first access instead of returning
     * null.
     */
    private val avatar by lazy { itemView.findViewById<MultiAvatarView>(R.id.multi_avatar_view)!! }
    private val redDot by lazy { itemView.findViewById<View>(R.id.red_dot_badge)!! }
    /**
     * LinkMovementMethod is what delivers taps to the NameSpan click spans that buildNames
     * attaches; without it the names cannot be clicked.
     */
    private val userName by lazy { itemView.findViewById<TextView>(R.id.user_name)!!.apply { movementMethod = LinkMovementMethod.getInstance() } }
    private val timeStamp by lazy { itemView.findViewById<TextView>(R.id.time_stamp)!! }
    private val actionDesc by lazy { itemView.findViewById<TextView>(R.id.action_desc)!! }
    private val content by lazy { itemView.findViewById<TextView>(R.id.content)!! }
    private val pic by lazy { itemView.findViewById<SimpleDraweeView>(R.id.sdv_msg)!! }
    private val itemContainer by lazy { itemView.findViewById<LinearLayout>(R.id.target_container)!! }
    private val itemImageHolder by lazy { itemView.findViewById<FrameLayout>(R.id.target_image_holder)!! }
    private val itemImage by lazy { itemView.findViewById<SimpleDraweeView>(R.id.target_image)!! }
    private val itemTypeIndicator by lazy { itemView.findViewById<ImageView>(R.id.media_type_indicator)!! }
    private val itemContent by lazy { itemView.findViewById<TextView>(R.id.target_content)!! }

    /**
     * Null until the first bind. Listeners read it when tapped, not when they are created.
     */
    private var message: Message? = null

    /**
     * One shared ItemClickListener chooses its schema by the clicked view's id. A click on
     * itemView itself resolves only if that view's id is R.id.root_view; otherwise it falls to the
     * else branch and does nothing.
     */
    init {
        avatar.setOnClickListener(AvatarClickListener())
        val itemClickListener = ItemClickListener()
        itemView.setOnClickListener(itemClickListener)
        timeStamp.setOnClickListener(itemClickListener)
        actionDesc.setOnClickListener(itemClickListener)
        content.setOnClickListener(itemClickListener)
        itemContainer.setOnClickListener(itemClickListener)
    }

    /**
     * Because the holder is recycled, most branches set both the shown and the hidden state so
     * nothing carries over from the previous message.
     */
    fun bind(message: Message) {
        this.message = message
        // At most 2 avatars are passed to the view. A null or empty list hides the avatars.
        message.avatars?.takeIf { !it.isEmpty() }?.let { avatars ->
            avatar.setAvatars(avatars, 2)
            avatar.visibility = View.VISIBLE
        }?: run {
            avatar.visibility = View.INVISIBLE
        }

        // red_dot is nullable, so null and false both take the INVISIBLE branch, which keeps the
        // dot's space in the layout.
        message.red_dot?.takeIf { it }?.let {
            redDot.visibility = View.VISIBLE
        }?: run {
            redDot.visibility = View.INVISIBLE
        }

        message.create_time?.let {
            timeStamp.text = TimeFormatter.formatRelativeTime(it)
        }

        if (message.desc != null) {
            actionDesc.visibility = View.VISIBLE
            actionDesc.text = message.desc?.text
            // The description view is sized to exactly its text's pixel width, and the name gets
            // whatever screen width remains.
            val binDescWidth = actionDesc.paint.measureText(message.desc?.text).toInt()
            actionDesc.layoutParams.width = binDescWidth
            // For example, on a 1080 px screen at density 3 with a 200 px description, the name is
            // capped at 1080 - 228 - 200 = 652 px.
            userName.maxWidth = Resources.getSystem().displayMetrics.widthPixels - (descMarginDp * Resources.getSystem().displayMetrics.density).toInt() - binDescWidth
        } else {
            actionDesc.visibility = View.GONE
            // The parent's measuredWidth is 0 until the parent has been laid out once, so the
            // width is left uncapped until then.
            userName.maxWidth = (userName.parent as ViewGroup).measuredWidth.takeIf { it > 0 } ?: Int.MAX_VALUE
        }

        message.names?.let {
            userName.text = buildNames(it)
        }?: run {
            userName.text = ""
        }

        // A picture switches the text to a smaller grey style, tighter line spacing and a 10
        // margin. Without one, the text uses 14sp black, spacing 8 and a 40 margin.
        message.pic?.let { picModel ->
            pic.visibility = View.VISIBLE
            content.setTextColor(Color.parseColor("#666666"))
            content.setTextSize(13f)
            content.setLineSpacing(k.a(pic.context, 5f), 1f)
            ImageLoader.load(pic, picModel.smallPic)

            (content.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.leftMargin = k.b(itemView.context, 10f).toInt()
            }

            // A new listener is set on every bind. It captures this bind's message and reads pic
            // again when tapped.
            pic.setOnClickListener {
                // Opens the gallery with this single picture at position 0. The tap does nothing
                // unless both originPic and smallPic are non-null.
                val originPic = message.pic?.originPic ?: return@setOnClickListener
                val smallPic = message.pic?.smallPic ?: return@setOnClickListener
                GalleryService_Proxy.INSTANCE.goToGalleryActivity(
                        activity,
                        null,
                        arrayListOf(originPic),
                        arrayListOf(smallPic),
                        null,
                        0, object : IGalleryAnimListener.Stub() {
                    override fun getVisibleRect(pos: Int): Rect? {
                        return ViewRects.INSTANCE.getVisibleRect(pic)
                    }

                    override fun getViewRect(pos: Int): Rect? {
                        return ViewRects.INSTANCE.getViewRect(pic)
                    }

                    // -1 shows the thumbnail again. Any other page position hides it while the
                    // gallery displays that picture.
                    override fun onPageSelectedChanged(pos: Int) {
                        if (pos == -1) {
                            pic.visibility = View.VISIBLE
                        } else {
                            pic.visibility = View.INVISIBLE
                        }
                    }

                    override fun onOriginPictureDownloaded(pos: Int) {

                    }

                })

                // Opening the gallery counts as reading the message, just like the schema clicks.
                redDot.visibility = View.GONE
                this@MessageViewHolder.message?.red_dot = false
            }
        }?: run {
            pic.visibility = View.GONE
            content.setTextColor(Color.BLACK)
            content.setTextSize(14f)
            content.setLineSpacing(k.a(pic.context, 8f), 1f)

            (content.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.leftMargin = k.b(itemView.context, 40f).toInt()
            }
        }

        // A missing msg hides the text view entirely, whatever styling the picture branch applied.
        if (message.msg != null) {
            content.visibility = View.VISIBLE
            content.text = message.msg?.text
        } else {
            content.visibility = View.GONE
        }

        if (message.item != null) {
            itemContainer.visibility = View.VISIBLE
            if (message.item?.cover == null) {
                itemImageHolder.visibility = View.GONE
            } else {
                itemImageHolder.visibility = View.VISIBLE
                // The cover URL is resized to the image view's current width and height in pixels.
                ImageLoader.load(itemImage, ImageUrlUtils.resizeImageUrls(message.item!!.cover!!, itemImage.width, itemImage.height))
            }

            // The title is preferred, and item_content is the fallback when the title is null or
            // empty. Both branches show the text view.
            if (message.item?.item_title.isNullOrEmpty()) {
                itemContent.visibility = View.VISIBLE
                itemContent.text = message.item?.item_content
            } else {
                itemContent.visibility = View.VISIBLE
                itemContent.text = message.item?.item_title
            }
        } else itemContainer.visibility = View.GONE
    }

    /**
     * Only the first two names are used, joined by "、", and each gets a NameSpan holding its list
     * index. For example, "Ann" and "Bo" give "Ann、Bo": span 0 covers 0..3 and span 1 covers 4..6,
     * skipping the separator. With two or more names, a null first text throws.
     */
    private fun buildNames(names: List<NameModel>): Spannable {
        if (names.isEmpty()) {
            return SpannableString("")
        }

        if (names.size == 1) {
            return SpannableString(names[0].text).apply {
                setSpan(NameSpan(0), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return SpannableString("${names[0].text}、${names[1].text}").apply {
            setSpan(NameSpan(0), 0, names[0].text!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            setSpan(NameSpan(1), names[0].text!!.length + 1, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * index points into message.names and is resolved when tapped, so it follows the currently
     * bound message.
     */
    inner class NameSpan(private val index: Int) : ClickableSpan() {

        override fun onClick(widget: View) {
            message?.names?.get(index)?.schema?.let {
                MessageDepend.depend.handleSchema(activity, it, false)
                redDot.visibility = View.GONE
                message?.red_dot = false
            }
        }

        /**
         * Overrides the default link look: black text with no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = 0xff000000.toInt()
            ds.isUnderlineText = false
        }
    }

    /**
     * The clicked view's tag is read as an index into message.avatars. A tag that is not an Int
     * does nothing.
     */
    inner class AvatarClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            (v.tag as? Int)?.let {
                // The inner it is the avatar schema, which shadows the index. The true flag
                // differs from the other handleSchema calls.
                message?.avatars?.get(it)?.schema?.let {
                    MessageDepend.depend.handleSchema(activity, it, true)
                    redDot.visibility = View.GONE
                    message?.red_dot = false
                }
            }
        }
    }

    inner class ItemClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val schema = when {
                v.id == R.id.time_stamp -> message?.default_schema
                v.id == R.id.action_desc -> message?.desc?.schema
                v.id == R.id.content -> message?.msg?.schema
                v.id == R.id.target_container -> message?.item?.schema
                // A root click prefers the item's schema, falling back to default_schema when that
                // schema is null or empty. The time stamp always uses default_schema.
                v.id == R.id.root_view -> message?.item?.schema.takeIf { !it.isNullOrEmpty() }
                        ?: message?.default_schema
                else -> null
            }

            schema?.let {
                MessageDepend.depend.handleSchema(activity, it, false)
                redDot.visibility = View.GONE
                message?.red_dot = false
            }
        }
    }
}
