/*
 * Shows a paged set of images with a page indicator and a loading animation on each page.
 * bindImages computes each page's height from the image's aspect ratio, clamped to a range of the
 * screen width. It creates one looping LevelAnimationDrawable per image, hands the lists to
 * SlideImageAdapter, then loads one Lottie composition into every drawable. The adapter builds a
 * SimpleDraweeView per page using the drawable at the same index as its progress bar, a cached
 * thumbnail reference as placeholder and the height from viewHeights. viewHeights,
 * mLottieDrawables and the adapter's lists must therefore stay index-aligned. Thumbnail references
 * stay open until releaseResources or the next data set closes them.
 */
package com.wellavio.android.module.detail.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.OnCompositionLoadedListener
import com.bytedance.common.utility.k
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.CloseableImage
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.binding.ImageRequestConfig
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.widget.LevelAnimationDrawable
import com.wellavio.android.model.Image
import com.wellavio.android.module.detail.R
import kotlinx.android.synthetic.main.layout_slide_multi_image.view.*
import logging.core.Logger2

import java.util.Collections

/**
 * 多图滑动展示的view
 */
class SlideMultiImageLayout : FrameLayout {

    /**
     * Height used before clamping for images without positive dimensions; derived in initView from
     * k.b with 450f.
     */
    private var defaultImageHeight: Int = 0

    /**
     * Page heights by index, refilled on every bindImages and read by instantiateItem.
     */
    val viewHeights: ArrayList<Int> = ArrayList()
    val mLottieDrawables: ArrayList<LevelAnimationDrawable> = ArrayList()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * Runs from each constructor body, after all property initializers, so imageAdapter's null
     * initializer below has already run and doesn't overwrite the adapter set here.
     */
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_slide_multi_image, this)
        defaultImageHeight = k.b(context, 450f).toInt()

        imageAdapter = SlideImageAdapter()
        vp_multi_image.adapter = imageAdapter

        vp_multi_image.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Fires when the pager comes to rest after a swipe or settle animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mOnPageScrollEndedListener?.onPageScrollEnded()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                setIndicator(position)
            }

        })
    }

    private var imageAdapter: SlideImageAdapter? = null

    private fun setIndicator(position: Int) {
        // Shows a one-based position, e.g. index 2 of 5 reads 3/5; relies on the adapter set in
        // initView.
        tv_indicator.text = "${position + 1}/${vp_multi_image.adapter!!.count}"
    }

    interface OnPageScrollEndedListener {
        fun onPageScrollEnded()
    }

    var mOnPageScrollEndedListener: OnPageScrollEndedListener? = null

    /**
     * Despite the name, stores the listener called when paging becomes idle.
     */
    fun setOnPageSelectedListener(listener: OnPageScrollEndedListener) {
        mOnPageScrollEndedListener = listener
    }

    fun bindImages(images: List<Image?>?, thumbnails: List<Image?>?) {
        // Null input leaves the current pages untouched.
        val images = images ?: return
        viewHeights.clear()
        mLottieDrawables.clear()
        images.forEach {
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            var realHeight: Int = defaultImageHeight
            if (it != null) {
                // Fits the image to screen width, e.g. width 1080 and a 2000x1000 image give
                // 0.54*1000 = 540.
                if (it.width > 0 && it.height > 0) {
                    val scale = screenWidth.toFloat() / it.width
                    val imageHeight = it.height
                    realHeight = (scale * imageHeight).toInt()
                }
            }
            // 高度限制在屏幕宽度的9/16到4/3之间
            val minHeight = screenWidth * 9 / 16
            val maxHeight = screenWidth * 4 / 3
            // Continuing the example, 540 is below 1080*9/16 = 607 and becomes 607, while a
            // 1000x3000 image gives 3240, capped at 1080*4/3 = 1440.
            val h = if (realHeight < minHeight) {
                minHeight
            } else if (realHeight <= maxHeight) {
                realHeight
            } else {
                maxHeight
            }
            viewHeights.add(h)
            val lottieDrawable = LevelAnimationDrawable()
            lottieDrawable.loop(true)
            mLottieDrawables.add(lottieDrawable)
        }
        vp_multi_image.setAllChildrenHeight(viewHeights)
        // The indicator is shown only for more than one image.
        tv_indicator.visibility = if (images.size > 1) View.VISIBLE else View.GONE
        imageAdapter?.setData(images, thumbnails)
        imageAdapter?.notifyDataSetChanged()
        Logger2.debug("start load")
        // Loads asynchronously; the callback walks mLottieDrawables as it is when loading
        // finishes, so after a later bindImages only the new drawables receive the composition.
        LottieComposition.Factory.fromAssetFileName(context, "loading.json", object : OnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                mLottieDrawables.forEachIndexed { index, drawable ->
                    Logger2.debug("loadCompleted position=${index} level=${drawable.level}")
                    drawable.setComposition(composition)
                    // Drawable levels top out at 10000 in Android, so a drawable already at that
                    // level gets the composition but is not started.
                    if (drawable.level < 10000) {
                        drawable.playAnimation()
                    }
                }
            }
        })
    }

    inner class SlideImageAdapter : PagerAdapter() {

        private var images: List<Image?>? = null
        private var thumbnails: List<Image?>? = null

        /**
         * One thumbnail reference slot per image, filled lazily by instantiateItem and closed by
         * releaseImages.
         */
        private var imageRefs: MutableList<CloseableReference<CloseableImage>?>? = null

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself as the page key.
            return view == obj
        }

        override fun getCount(): Int {
            return images?.size ?: 0
        }

        fun setData(images: List<Image?>?, thumbnails: List<Image?>?) {
            this.images = images
            this.thumbnails = thumbnails
            images?.let {
                // Old references are closed before the slots are replaced with nulls; with null
                // images the old slots are kept.
                releaseImages()
                imageRefs = Collections.nCopies<CloseableReference<CloseableImage>?>(it.size, null).toMutableList()

            }
            // getCount already reads the new list, so this shows 1/size.
            setIndicator(0)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = SimpleDraweeView(context)
            // 加载动画和灰色底色
            val hierarchy = view.hierarchy
            hierarchy.setProgressBarImage(mLottieDrawables[position], ScalingUtils.ScaleType.CENTER)
            hierarchy.setBackgroundImage(ColorDrawable(Color.parseColor("#eeeef1")))
            // 用ref引用缩略图，而不是直接用Drawable
            if (imageRefs?.get(position) == null) {
                // A non-null thumbnails list must be at least as long as images, or this index
                // throws.
                imageRefs?.set(position, ImageLoader.getCachedImageRef(thumbnails?.get(position)))
            }
            val postImage = ImageLoader.toDrawable(AppContext.getContext(), imageRefs?.get(position))
            // Without a cached thumbnail only the gray background shows under the progress bar.
            if (postImage != null) {
                hierarchy.setPlaceholderImage(postImage, ScalingUtils.ScaleType.CENTER_CROP)
            }
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            images?.get(position)?.let {
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                val targetHeight = viewHeights[position]
                // Known dimensions allow decode resizing to the page size, capped by the image's
                // larger side; otherwise the image loads without resize options.
                if (it.width > 0 && it.height > 0) {
                    val controller = ImageUrlUtils.resizeImageUrls(it, it.width, it.height)
                    val options = ImageRequestConfig.create()
                            .setResizeOptions(ResizeOptions(screenWidth, targetHeight, Math.max(it.width, it.height).toFloat()))
                    ImageLoader.loadImage(view, controller, options, null)
                } else {
                    val controller = ImageUrlUtils.resizeImageUrls(it, it.width, it.height)
                    ImageLoader.loadImage(view, controller, null, null)
                }


                // The page is attached only when an image exists at this position; a null image
                // returns a detached view.
                val layoutParams = ViewGroup.LayoutParams(screenWidth, targetHeight)
                container.addView(view, layoutParams)
            }
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view: View = obj as View
            // References are not closed here, so the thumbnail survives page recycling.
            container.removeView(view)
        }

        fun releaseImages() {
            imageRefs?.let {
                it.forEach {
                    it?.close()
                }
            }
        }

    }

    /**
     * Closes all thumbnail references held by the adapter.
     */
    fun releaseResources() {
        imageAdapter?.releaseImages()
    }
}
