/*
 * Renders a feedback conversation as a RecyclerView list: the first row is a fixed default
 * message, and the other rows come from a FeedbackListObject passed to setResult. getItemCount and
 * getItemViewType both shift positions by one, so row n shows data entry n−1. bindItemView uses
 * the view type to draw each row either right-aligned with the current user's avatar or
 * left-aligned with a bundled avatar. Holders are recycled, so each bind resets visibility,
 * colours, gravity, margins and image size instead of keeping earlier state.
 */
package com.wellavio.android.module.feedback.feedbacklist

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.common.util.UriUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.feedback.R
import java.util.Date

class FeedbackListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only by setResult; until then getItemCount reports 0, so no row is bound while this is
     * uninitialized.
     */
    private lateinit var resultObject: FeedbackListObject
    private var user: User?

    init {
        // The user is read once, when the adapter is built, so every right-side avatar shows this
        // snapshot, not the sender stored in each entry.
        user = PersonService_Proxy.INSTANCHE.mySelf()
    }

    private var avatarSize = com.scwang.smartrefresh.layout.d.b_2.a(32.0f)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemView(holder as ItemViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * Every row uses the same layout whatever the viewType; the type only changes how bindItemView
     * styles the row.
     */
    fun createItemViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.feedback_list_item, parent, false)
        return ItemViewHolder(view as ViewGroup)
    }

    override fun getItemCount(): Int {
        // Before setResult the list is empty. With data of 3 entries the count is 4, and a null
        // data list still gives 1 for the default row.
        return if (!this::resultObject.isInitialized) {
            0
        } else {
            val data = resultObject.data
            data?.size?.plus(1) ?: 1
        }
        // 第一个是默认文本，所以总Item个数比返回的多1
    }

    fun bindItemView(holder: ItemViewHolder?, position: Int) {
        val dataList = resultObject.data
        // Only the last row shows the bottom padding; the else branch hides it again on recycled
        // holders.
        if (position == itemCount - 1) {
            holder?.bottomPaddingView?.visibility = View.VISIBLE
        } else {
            holder?.bottomPaddingView?.visibility = View.GONE
        }
        if (getItemViewType(position) == 0) {
            val default = context.getText(R.string.feedback_default_content)
            holder?.contentText?.text = default
            // The default row always shows the same fixed timestamp, formatted relative to now.
            holder?.timeText?.text = RelativeTimeFormatter.formatRelativeTime(Date(1514773080000L))
        } else {
            // Row positions start one past the data, so row 1 reads entry 0.
            val data = dataList?.get(position - 1)
            data?.run {
                holder?.contentText?.text = data.content
                holder?.timeText?.text = RelativeTimeFormatter.formatRelativeTime(data.pub_date)
            }
        }
        when {
            // Type 1 means the entry's type field is 0; these rows are drawn on the right with the
            // user's avatar.
            getItemViewType(position) == 1 -> {
                holder?.itemArea?.setBackgroundResource(R.drawable.feedbackbg)
                holder?.itemArea?.gravity = Gravity.RIGHT
                holder?.avatarRight?.visibility = View.VISIBLE
                holder?.avatarLeft?.visibility = View.INVISIBLE
                holder?.contentText?.setTextColor(
                    context.resources.getColor(R.color.feedback_user_content_text)
                )
                holder?.timeText?.setTextColor(
                    context.resources.getColor(R.color.feedback_user_content_text_time)
                )
                // The avatar loads only when the entry at this row is non-null and a current user
                // exists.
                dataList?.run {
                    this[position - 1]?.run {
                        user?.apply {
                            holder?.avatarRight?.let { avatarView -> ImageLoader.load(avatarView, this.avatar) }
                        }
                    }
                }
                holder?.rightMarginView?.visibility = View.GONE
                holder?.leftMarginView?.visibility = View.VISIBLE
                (holder?.timeText?.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
                (holder?.itemArea?.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
            }
            else -> {
                // Type 0 (the default row) and type 2 both take this left-hand style.
                holder?.itemArea?.setBackgroundResource(R.drawable.feedbackbg1)
                holder?.itemArea?.gravity = Gravity.LEFT
                holder?.avatarRight?.visibility = View.INVISIBLE
                holder?.avatarLeft?.visibility = View.VISIBLE
                holder?.contentText?.setTextColor(
                    context.resources.getColor(R.color.feedback_user_content_text)
                )
                holder?.timeText?.setTextColor(
                    context.resources.getColor(R.color.feedback_user_content_text_time)
                )
                // Builds a URI with Fresco's local-resource scheme whose path is the drawable's
                // resource id, so the bundled server avatar loads through the same image view as
                // remote ones.
                val uri = Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(R.drawable.feedback_server_avatar.toString())
                    .build()
                holder?.avatarLeft?.setImageURI(uri)
                holder?.leftMarginView?.visibility = View.GONE
                holder?.rightMarginView?.visibility = View.VISIBLE
                (holder?.timeText?.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.LEFT
                (holder?.itemArea?.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.LEFT
            }
        }
        // Margins are set on every bind because recycled holders may carry values from an earlier
        // row.
        val leftMargin = context.resources.getDimensionPixelSize(R.dimen.feedback_item_margin_left)
        val rightMargin = context.resources.getDimensionPixelSize(R.dimen.feedback_item_margin_right)

        val textLp = holder?.contentText?.layoutParams as LinearLayout.LayoutParams
        textLp.leftMargin = leftMargin
        textLp.rightMargin = rightMargin

        val imageLp = holder?.feedbackImage?.layoutParams as LinearLayout.LayoutParams
        imageLp.leftMargin = leftMargin
        imageLp.rightMargin = rightMargin
        holder?.itemArea?.requestLayout()

        // The image is hidden first and shown only when the entry passes the checks below, so a
        // recycled holder never keeps an old picture.
        holder?.feedbackImage?.visibility = View.GONE
        if (getItemViewType(position) != 0 && dataList != null) {
            val data = dataList[position - 1]
            if (data != null) {
                val width = data.image_width
                val height = data.image_height
                // A zero or missing dimension would make the height calculation below meaningless
                // or divide by zero, so such entries get no image.
                if (!TextUtils.isEmpty(data.image_url) && width != null && width != 0 && height != null && height != 0) {
                    holder!!.feedbackImage.visibility = View.VISIBLE
                    val phoneWidth = context.resources.displayMetrics.widthPixels
                    val imageWidth = phoneWidth - context.resources.getDimensionPixelSize(R.dimen.feedback_image_padding)
                    // Keeps the source aspect ratio with integer division. For example, a 1080 px
                    // screen minus 120 px padding gives 960, and an 800×600 image then gets
                    // 960*600/800 = 720 px height.
                    val imageHeight = imageWidth * height / width
                    holder.feedbackImage.layoutParams.width = imageWidth
                    holder.feedbackImage.layoutParams.height = imageHeight
                    ImageLoader.displayUrl(holder.feedbackImage, data.image_url)
                } else {
                    holder!!.feedbackImage.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Replaces the whole data set and redraws every row. There is no per-item diffing.
     */
    fun setResult(resultObject: FeedbackListObject) {
        this.resultObject = resultObject
        notifyDataSetChanged()
    }

    /**
     * Returns 0 for the default row, 1 when the entry's type is 0, and 2 otherwise, including a
     * null entry or a null type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) { // 第一个是默认文本，不区分颜色
            return 0
        }
        val dataList = resultObject.data
        if (dataList != null) {
            val data = dataList[position - 1]
            if (data != null) {
                val type = data.type
                if (type != null && type == 0) {
                    return 1
                }
            }
        }
        return 2
    }

    /**
     * Each lookup uses !!, so the layout must contain every listed id or building a holder throws.
     */
    class ItemViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val avatarRight = view.findViewById<SimpleDraweeView>(R.id.avatar_right)!!
        val avatarLeft = view.findViewById<SimpleDraweeView>(R.id.avatar_left)!!
        val feedbackImage = view.findViewById<SimpleDraweeView>(R.id.feedback_image)!!
        val contentText = view.findViewById<TextView>(R.id.feedback_item_text)!!
        val timeText = view.findViewById<TextView>(R.id.feedback_item_time)!!
        val itemArea = view.findViewById<LinearLayout>(R.id.feedback_item_area)!!
        val leftMarginView = view.findViewById<View>(R.id.left_margin)!!
        val rightMarginView = view.findViewById<View>(R.id.right_margin)!!
        private val topMarginView = view.findViewById<View>(R.id.top_margin_layout)!!
        val bottomPaddingView = view.findViewById<View>(R.id.bottom_padding)!!
    }
}
