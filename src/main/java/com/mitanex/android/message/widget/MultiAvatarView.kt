/*
 * Draws up to maxDisplayCount circular avatars that overlap from left to right, and sends taps on
 * any of them to one listener. When the visible count is unchanged, setAvatars only reloads images
 * into the existing children; otherwise it rebuilds them. createAvatarView builds each circle with
 * a white padded backing. The overridden setOnClickListener stores the caller's listener, which
 * internalClickListener calls.
 */
package com.mitanex.android.message.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.model.thrift.message.AvatarModel

/**
 * 圆形头像列表，头像个数大于 1 时依次叠加展示
 */
class MultiAvatarView : FrameLayout {
    /**
     * Sizes are given in dp and converted to pixels with the system display density.
     */
    private val avatarSize: Float = 1f * 32 * Resources.getSystem().displayMetrics.density
    private val smallAvatarSize: Float = 1f * 26 * Resources.getSystem().displayMetrics.density
    private val stepOffset: Float = 1f * 10 * Resources.getSystem().displayMetrics.density
    private val borderWidth: Int = (1f * 1 * Resources.getSystem().displayMetrics.density).toInt()
    private var userClickListener: OnClickListener? = null
    val mContext: Context
        get() = context

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setAvatars(avatars: List<AvatarModel>, maxDisplayCount: Int) {
        // 实际最多显示个数
        val size = Math.min(avatars.size, maxDisplayCount)
        // 显示的头像个数不变时，只更新图片
        if (size == childCount) {
            updateAvatars(avatars)
        } else {// 移除之前所有的头像
            removeAllViews()
            // 头像个数大于 1 时，均显示为 smallAvatarSize
            val avatarSize = if (avatars.size > 1) smallAvatarSize.toInt() else avatarSize.toInt()
            // 头像叠加偏移量
            val offset = if (avatars.size > 1) (stepOffset / (maxDisplayCount - 1)).toInt() else 0
            // 依次往前面添加头像，以达到后面精致的叠加效果
            for (i in size - 1 downTo 0) {
                val simpleDraweeView = createAvatarView(avatarSize, offset * i)
                // The tag is the step index i, which pairs with avatars[size - 1 - i]; a click
                // passes this view to the user listener.
                simpleDraweeView.tag = i
                addView(simpleDraweeView)
                val input = avatars[size - 1 - i].avatar

                val builder = ImageUrlUtils.resizeImageUrls(
                    input!!,
                    simpleDraweeView.width,
                    simpleDraweeView.height
                )
                ImageLoader.loadImage(simpleDraweeView, builder)
            }
        }
    }

    /**
     * Does not make the layout itself clickable; the stored listener runs only when an avatar
     * child is tapped.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        this.userClickListener = listener
    }

    private val internalClickListener = OnClickListener { v ->
        userClickListener?.onClick(v)
    }

    private fun updateAvatars(avatars: List<AvatarModel>) {
        // 当传递进入的头像个数和显示的头像个数相同时，那么做如下个更新即可
        for (i in 0 until childCount) {
            val simpleDraweeView = getChildAt(i) as SimpleDraweeView
            val input = avatars[i].avatar!!
            val builder = ImageUrlUtils.resizeImageUrls(
                input,
                simpleDraweeView.width,
                simpleDraweeView.height
            )
            ImageLoader.loadImage(simpleDraweeView, builder)
        }
    }

    private fun createAvatarView(size: Int, leftMargin: Int): SimpleDraweeView {
        val simpleDraweeView = SimpleDraweeView(mContext)
        val roundingParams = simpleDraweeView.hierarchy
        roundingParams.setRoundingParams(RoundingParams.asCircle())
        val layoutParams = FrameLayout.LayoutParams(size, size)
        layoutParams.leftMargin = leftMargin
        simpleDraweeView.layoutParams = layoutParams
        simpleDraweeView.setOnClickListener(internalClickListener)
        // Padding of one border width leaves the white background showing as a ring around the
        // rounded image.
        simpleDraweeView.setPadding(borderWidth, borderWidth, borderWidth, borderWidth)
        val shape = GradientDrawable()
        shape.setColor(mContext.resources.getColor(android.R.color.white))
        shape.cornerRadius = (size + borderWidth).toFloat()
        simpleDraweeView.background = shape

        return simpleDraweeView
    }
}
