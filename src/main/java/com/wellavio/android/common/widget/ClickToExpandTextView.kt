/*
 * Shows text collapsed to a set number of lines, followed by a hint and an expand marker, and
 * grows to full height with an animation when expand is called. setText lays the text out with a
 * StaticLayout at viewWidth, so setViewWidth has to be called before setText. Text within
 * defaultLines plus one line is shown unchanged; longer text goes through applyFoldLayout. That
 * method normalizes line breaks, trims the last visible line with computeCutLength so that
 * tailText and ellipsisText fit, and colors the ellipsis. The folded flag is also read by
 * ClickToExpandInterceptViewGroup to decide whether touches are dispatched.
 */
package com.wellavio.android.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView
import com.bytedance.common.utility.k
import com.wellavio.android.common.R
import logging.core.Logger2
import kotlin.math.min

/**
 * 超过默认行数的文本折叠显示, 末尾加展开提示, 展开时以动画撑开高度
 */
class ClickToExpandTextView : TextView {
    /**
     * The resource ids live in the companion, so every instance shares them; the constructor reads
     * them through the getters.
     */
    companion object {

        private var tailTextRes: Int = R.string.click_expand_tail
        private var defaultEllipsisTextRes: Int = R.string.click_expand_text
        fun getTailTextRes(): Int {
            return tailTextRes
        }

        fun getDefaultEllipsisTextRes(): Int {
            return defaultEllipsisTextRes
        }
    }

    /**
     * Full, unmodified text from the last non-empty setText, which expand shows again. Inside this
     * class, text refers to this field and not to TextView's getText.
     */
    private var text: CharSequence? = null

    private var bufferType: BufferType? = null

    /**
     * Becomes true once applyFoldLayout has appended the arrow span to ellipsisText, so the span
     * is not appended again on later folds. setEllipsisText resets it so that the new text gets
     * its own arrow.
     */
    private var ellipsisSet: Boolean = false

    /**
     * True only while the cut version is shown. setText clears it first, and expand clears it
     * before animating.
     */
    private var folded: Boolean = false

    fun isFolded(): Boolean {
        return folded
    }

    /**
     * Width in pixels for every StaticLayout built here. It starts at 0 and is never taken from
     * the view's measured width.
     */
    private var viewWidth: Int = 0

    fun setViewWidth(viewWidth: Int) {
        this.viewWidth = viewWidth
    }

    /**
     * Height of the full text's layout from the last setText; expand uses it as the target height.
     */
    private var layoutHeight: Int = 0

    /**
     * Latest StaticLayout. After applyFoldLayout it may hold the layout of the newline-filtered
     * text; within this class it refers to this field and not to TextView's getLayout.
     */
    private var layout: StaticLayout? = null

    /**
     * When true, prependEssenceTag puts an image span in front of non-empty text.
     */
    private var essense: Boolean = false

    fun setEssense(essense: Boolean) {
        this.essense = essense
    }

    private var showArrow = true

    fun setShowArrow(showArrow: Boolean) {
        this.showArrow = showArrow
    }

    /**
     * Number of lines kept when folded; it comes from the defaultLines attribute, which defaults
     * to 4.
     */
    private var defaultLines: Int = 0

    private var tailText: CharSequence = ""

    private var ellipsisText: CharSequence = ""

    fun setEllipsisText(ellipsisisText: String) {
        ellipsisText = ellipsisisText
        ellipsisSet = false
    }

    private var ellipsisTextColor: Int = 0

    /**
     * Reads defaultLines, ellipsisText (falling back to the default string resource) and
     * ellipsisTextColor (falling back to R.color.expand_color). LinkMovementMethod lets clickable
     * spans in the text receive taps.
     */
    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ClickToExpandTextView)
        defaultLines =
            typedArray.getInteger(R.styleable.ClickToExpandTextView_defaultLines, 4)
        tailText = context.getString(getTailTextRes())
        ellipsisText =
            if (typedArray.hasValue(R.styleable.ClickToExpandTextView_ellipsisText)) {
                typedArray.getString(R.styleable.ClickToExpandTextView_ellipsisText)!!
            } else {
                context.getString(getDefaultEllipsisTextRes())
            }

        ellipsisTextColor = typedArray.getColor(
            R.styleable.ClickToExpandTextView_ellipsisTextColor,
            context.resources.getColor(R.color.expand_color)
        )
        typedArray.recycle()
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Builds "E " + text and covers index 0 to 1 with a centered image span, so the space stays as
     * a gap after the image. Empty text, or essense false, passes through unchanged.
     */
    private fun prependEssenceTag(text: CharSequence?): CharSequence? {
        if (!TextUtils.isEmpty(text) && essense) {
            val sb = SpannableStringBuilder("E ")
            sb.append(text)
            val drawable: Drawable? = context?.getDrawable(R.drawable.ic_text_header_essence)
            drawable?.setBounds(
                0, 0, drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            val span = CenteredImageSpan(drawable!!)
            sb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return sb
        }
        return text
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        folded = false
        // Null or empty text skips the layout work and is shown directly.
        if (text == null || text.length <= 0) {
            Logger2.tag("ClickToExpandTextView").info("text size: ${text?.length}")
            super.setText(prependEssenceTag(text), type)
        } else {
            this.text = text
            bufferType = type
            // The layout is measured on the raw text, without the essence tag.
            this.layout = StaticLayout(text, this.paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                    this.lineSpacingMultiplier, this.lineSpacingExtra, true)
            layout?.let { layout ->
                Logger2.tag("ClickToExpandTextView").info("text size: ${text.length}, linecount: ${layout.lineCount}, mDefaultLines: $defaultLines Width: $viewWidth")

                layoutHeight = layout.height
                // There is one line of slack. With defaultLines 4, a 5-line text is shown whole,
                // and only texts of 6 or more lines are folded.
                if (layout.lineCount <= defaultLines + 1) {
                    Logger2.tag("ClickToExpandTextView").info("text size: ${text.length}")
                    super.setText(prependEssenceTag(text), type)
                } else {
                    folded = true
                    applyFoldLayout(layout, type, text)
                }
            } ?: run {
                Logger2.tag("ClickToExpandTextView").info("text size: ${text?.length}")
                super.setText(prependEssenceTag(text), type)
            }
        }
    }

    /**
     * Bypasses the overridden setText, so the full text is shown without being folded again, and
     * folded keeps the value expand gave it.
     */
    private fun setTextInternal(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
    }

    private fun applyFoldLayout(layout: StaticLayout, type: BufferType?, contentText: CharSequence?) {
        var sb: SpannableStringBuilder
        // The arrow is built only once. The appended word just gives the image span characters to
        // cover, and ellipsisText is replaced by the span-carrying builder.
        if (!ellipsisSet && showArrow) {
            val drawable = resources.getDrawable(R.drawable.ic_expand, context.getTheme())
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val buttonSpan = CenteredImageSpan(drawable)
            sb = SpannableStringBuilder(ellipsisText)
            sb.append("placeholder")
            sb.setSpan(buttonSpan, ellipsisText.length, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            ellipsisText = sb
            ellipsisSet = true
        }

        Logger2.tag("ClickToExpandTextView").debug("start filter empty line with origin text: $contentText")
        //对\n进行一次过滤
        var newText = contentText
        // Turns \r\n and lone \r into \n, and only runs when the text contains a \r.
        newText?.apply {
            if (contains("\r")) {
                newText = Regex("(\\r\\n|\\r|\\n|\\n\\r)").replace(this, "\n")
            }
        }
        newText?.apply {
            if (contains("\n")) {
                // Collapses runs of blank or whitespace-only lines into one \n; for example "a\n
                // \n\nb" becomes "a\nb".
                newText = Regex("(\\n(\\s*\\n)+)").replace(this, "\n")
            }
        }

        var staticLayout = layout
        // A new layout is built only when filtering changed the text, so the line offsets below
        // index into newText.
        if (newText != contentText) {
            staticLayout = StaticLayout(newText, this.paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                this.lineSpacingMultiplier, this.lineSpacingExtra, true)
            this.layout = staticLayout
        }

        Logger2.tag("ClickToExpandTextView").debug("after filter empty line with new text: $newText")

        // Index of the last line that stays visible; with defaultLines 4 and a 10-line layout this
        // is 3.
        val lastLine = min(staticLayout.lineCount, defaultLines) - 1
        val lastLineStart = staticLayout.getLineStart(lastLine)
        Logger2.tag("ClickToExpandTextView").debug("lastLineStart: $lastLineStart")
        val lastLineEnd = staticLayout.getLineEnd(lastLine)
        Logger2.tag("ClickToExpandTextView").debug("lastLineEnd: $lastLineEnd")
        var lastLineText = ""
        // The line text is taken only if both offsets lie inside newText. When the line runs to
        // the very end, lastLineText stays empty and computeCutLength returns 0.
        if (lastLineStart < lastLineEnd && lastLineStart < newText?.length ?: 0 && lastLineEnd < newText?.length ?: 0) {
            lastLineText = newText?.subSequence(lastLineStart, lastLineEnd)?.toString() ?: ""
        }
        Logger2.tag("ClickToExpandTextView").debug("lastLineText: $lastLineText")
        val cutLength = computeCutLength(lastLineText, viewWidth)
        Logger2.tag("ClickToExpandTextView").debug("cutLength: $cutLength")

        // Keeps the text up to the end of the last visible line minus cutLength characters; for
        // example, lastLineEnd 120 and cutLength 7 keep the first 113 characters. Everything after
        // the visible lines is dropped.
        if (lastLineEnd > cutLength) {
            val targetText = lastLineEnd - cutLength
            if (targetText < newText?.length?: 0) {
                newText = newText?.subSequence(0, targetText)?.toString()
            }
        }
        //去结尾的换行符
        newText?.apply {
            // Drops a trailing newline so the tail stays on the same line.
            if (endsWith("\n")) {
                newText = newText?.subSequence(0, length - "\n".length).toString()
            }
        }

        sb = SpannableStringBuilder(newText)

        sb.append(tailText)

        //处理展开的VERB
        sb.append(ellipsisText)
        // Only the ellipsisText part gets ellipsisTextColor; tailText keeps the view's own color.
        val ellipsisSpan = ForegroundColorSpan(ellipsisTextColor)
        sb.setSpan(
            ellipsisSpan, sb.length - ellipsisText.length, sb.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The essence tag is added after cutting, so its width is not part of the fit computation.
        super.setText(prependEssenceTag(sb), type)
    }

    /**
     * When folded, the full text is set as the animation starts. The height then animates from the
     * current height to layoutHeight plus k.b(context, 4f), or to the layout's height when
     * layoutHeight is 0, and onAnimEnd runs at the end. When not folded, the full text is set
     * again and onAnimEnd is not called.
     */
    fun expand(onAnimEnd: () -> Unit) {
        if (folded) {
            folded = false
            layout?.let {
                val initViewHeight = height
                val expendViewHeight =
                    if (layoutHeight <= 0)
                        it.height
                    else (layoutHeight + k.b(context, 4f)).toInt()
                val valueAnimator = ExpandAnimation(this, initViewHeight, expendViewHeight)
                // The duration is a quarter millisecond per pixel of growth, so growing from 200
                // to 600 px takes 100 ms. Shrinking, or equal heights, also take 100 ms.
                valueAnimator.duration =
                    if (initViewHeight < expendViewHeight) (expendViewHeight - initViewHeight).toLong() / 4 else 100
                valueAnimator.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        onAnimEnd()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        setTextInternal(prependEssenceTag(this@ClickToExpandTextView.text), bufferType)
                    }

                })
                // fillAfter keeps the final transformation, which has written the end height into
                // maxHeight and layoutParams.
                valueAnimator.fillAfter = true
                startAnimation(valueAnimator)
            }
        } else {
            super.setText(prependEssenceTag(this.text), bufferType)
        }
    }

    /**
     * 文本后面加[tailtext][fold]
     * 计算最后一行需要截掉的字符数
     */
    private fun computeCutLength(lastLineText: CharSequence?, width: Int): Int {
        var transWidth = Layout.getDesiredWidth(lastLineText, paint)

        val sb = SpannableStringBuilder(tailText)
        sb.append(ellipsisText)
        val tailWidth = Layout.getDesiredWidth(sb, paint)
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics
        )
        var cutLength = 0
        val lastLineLength = lastLineText?.length?: 0
        while (true) {
            if (width >= transWidth + (tailWidth + spacing)) {
                break
            }
            if (cutLength >= lastLineLength) {
                break
            }
            val i = lastLineLength - cutLength - 1
            val charAt = lastLineText?.get(i)
            transWidth -= paint.measureText(charAt.toString())
            cutLength++
        }

        return cutLength;
    }

    /**
     * Interpolates height linearly, so going from 200 to 600 at interpolatedTime 0.5 gives 400.
     * Each frame writes the value to both maxHeight and layoutParams.height and requests a layout.
     */
    inner class ExpandAnimation(
        private val textView: TextView,
        private val startHeight: Int,
        private val endHeight: Int
    ) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            val newHeight = startHeight + (endHeight - startHeight) * interpolatedTime
            textView.maxHeight = newHeight.toInt()
            textView.layoutParams.height = newHeight.toInt()// use this to make layout's height not be wrap_content
            textView.requestLayout()
        }
    }
}
