/*
 * Shows the images being edited in a pager. It builds one page for each entry in the activity's
 * imageDatas, decodes each image on a single background thread, then attaches the page on the main
 * thread and reapplies the page's stored rotation and filter. A loading dialog appears at
 * construction and closes once the attached-page count reaches the number of images; cancelling it
 * finishes the activity. The adapter keeps currentImage pointing at the render view of the page on
 * screen and reports its size to the size fragment through setImageCallback. applyRotation turns a
 * page together with the background image and returns both the forward and the inverse matrix.
 */
package com.wellavio.android.module.publish.activity.publishimageedit

import android.graphics.Matrix
import android.graphics.RectF
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.draft.ImageHelper
import com.wellavio.android.module.publish.image.ImageRenderView
import com.wellavio.android.module.publish.image.ImageRenderer
import com.ss.android.ttve.utils.a_2
import java.util.concurrent.Executors

/**
 * position is the page shown first, and it is the only page that claims currentImage as soon as
 * its bitmap loads.
 */
class PublishImageEditPager(val activity: PublishImageEditActivity, val position: Int) {
    val viewPager2: ViewPager = activity.findViewById(R.id.vp_publish_image)!!
    val bgCropImage: ImageView = activity.findViewById(R.id.bg_crop_image)!!
    /**
     * Set to true by createPage when any loaded bitmap is more than three times as tall as it is
     * wide; nothing here sets it back to false.
     */
    var longImage = false

    /** While the size (crop) tool is open the pages do not scroll. */
    fun setSizeEditing(editing: Boolean) {
        (viewPager2 as? ControlScrollViewPage)?.setCanScroll(!editing)
    }
    /**
     * Counts pages attached on the main thread; the dialog closes when this equals
     * imageDatas.size.
     */
    private var processedCount = 0
    private val screenWidth = a_2.a(activity)
    /**
     * Built from a_2 values minus the title bar and bottom edit bar dimensions, then truncated to
     * Int.
     */
    private val contentHeight =  (a_2.b(activity) - a_2.c(activity) - activity.resources.getDimension(R.dimen.title_bar_height)
        - activity.resources.getDimension(R.dimen.edit_image_bottom_height)).toInt()
    /**
     * One worker thread, so pages decode one at a time in the order instantiateItem submits them.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private var progressDialog :LoadingDialog? = null

    inner class ImageAdapter : PagerAdapter() {
        /**
         * Render view of the page on screen; null until the starting page loads or scrolling
         * settles on a page.
         */
        var currentImage: ImageRenderView? = null
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return createPage(container, position)
        }

        override fun getCount(): Int {
            return activity.imageDatas.size
        }

        /**
         * createPage returns the page view itself as the key object, so a plain equality check
         * matches them.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Returns the inflated page at once but adds it to container only later, after decoding;
         * the position tag lets findViewWithTag locate the page afterwards.
         */
        fun createPage(container: ViewGroup, position: Int): View {
            val view = LayoutInflater.from(activity).inflate(
                R.layout.vp_image_item, null, false
            ) as FrameLayout
            view.tag = position

            val renderView = view.findViewById<ImageRenderView>(R.id.image_render_view)
            renderView!!.setDrawFrameCallback(RenderCallback(renderView, position))
            executor.submit {
                val targetRect = RectF(0f, 0f, a_2.a(activity).toFloat(), (a_2.b(activity) - a_2.c(activity)).toFloat())
                // Uses processOriginPath when it is non-null and non-empty, otherwise filePath.
                val imagePath = activity.imageDatas[position].processOriginPath?.takeIf { it.isNotEmpty() }
                    ?: activity.imageDatas[position].filePath
                val bitmap = ImageHelper.loadScaledBitmap(activity, imagePath)
                if (bitmap != null) {
                    // Example: a 1080 x 4000 bitmap gives about 3.7, so longImage becomes true;
                    // 1080 x 3240 gives exactly 3, so it does not.
                    if (bitmap.height.toFloat() / bitmap.width > 3) {
                        this@PublishImageEditPager.longImage = true
                    }
                    // The render view takes the bitmap's own pixel size.
                    renderView!!.layoutParams.width = bitmap.width
                    renderView!!.layoutParams.height = bitmap.height
                    renderView!!.setImage(bitmap)
                    // Other pages get currentImage later, from the scroll listener.
                    if (position == this@PublishImageEditPager.position) {
                        currentImage = renderView
                    }
                    // Hands the decoded bitmap and the stored rotation to the size fragment for
                    // cropping.
                    activity.editSizefragment?.putCropBitmap(
                        activity.imageDatas[position].filePath, bitmap,
                        null, null, activity.imageDatas[position].rotation
                    )
                }
                // These path maps are keyed by filePath and are filled for each page, even when
                // decoding returned null.
                activity.mProcessSavedFilePath[activity.imageDatas[position].filePath] =
                    activity.imageDatas[position].processPath
                activity.mOriSavedFilePath[activity.imageDatas[position].filePath] =
                    activity.imageDatas[position].processOriginPath
                // Update UI on main thread
                MainThreadHelper.runOnMainThread(Runnable {
                    // A page whose bitmap was null is still attached and still counted toward
                    // dismissing the dialog.
                    container.addView(view)
                    processedCount++

                    if (activity.imageDatas[position].rotation != 0) {
                        activity.editSizefragment?.applyRenderedCrop(
                            renderView, position,
                            activity.imageDatas[position].rotation,activity
                        )
                    }
                    // A null or empty filterType leaves the page unfiltered.
                    activity.imageDatas[position].filterType?.takeIf { it.isNotEmpty() }?.let {
                        activity.editFilterfragment?.setFilter(position,renderView,
                            it
                        )

                    }
                    if(processedCount == activity.imageDatas.size){
                        if(progressDialog!=null&&progressDialog!!.isShowing) progressDialog!!.dismiss()
                    }
                })
            }
            return view
        }

        // Rotates the page and the background, shrinks them to fit when turned sideways,
        // and returns the applied transform together with its inverse.
        fun applyRotation(position: Int, degrees: Float, view: ImageRenderView?): Array<Matrix>? {

            // With no view, nothing is rotated and null is returned.
            if(view ==null) return null
            val newW: Float
            val newH: Float
            val scaleXInit: Float
            val scaleYInit: Float
            // Rotation accumulates on both the page and the background, so the two stay turned by
            // the same total.
            view.rotation = view.rotation + degrees
            bgCropImage.rotation = bgCropImage.rotation + degrees
            val rotation = view.rotation
            val cx = (view.width / 2).toFloat()
            val cy = (view.height / 2).toFloat()
            // time counts whole quarter turns, and an odd count means the image lies sideways.
            // Example: rotation -270 gives 270 / 90 = 3, which is odd.
            val time = Math.abs(rotation).toInt() / 90
            if (time % 2 != 0) {
                // maxWidth is a_2.a minus twice edit_vp_padding.
                val maxWidth = a_2.a(activity) - (activity.resources.getDimension(R.dimen.edit_vp_padding) * 2).toInt()
                // A sideways image taller than maxWidth is shrunk so its height equals maxWidth.
                // Example: a 1000 x 2000 view with maxWidth 1000 gives newW 500, newH 1000 and
                // both scales 0.5.
                if (view.height > maxWidth) {
                    newW = (view.width * maxWidth).toFloat() / view.height
                    newH = (maxWidth).toFloat()
                    // This reduces to maxWidth / height, the same as scaleYInit, so the image
                    // shrinks evenly.
                    scaleXInit = (view.width * maxWidth).toFloat() / view.height / view.width
                    scaleYInit = newH / view.height
                } else {
                    newW = view.width.toFloat()
                    newH = view.height.toFloat()
                    scaleXInit = 1f
                    scaleYInit = 1f
                }
            } else {
                newW = view.width.toFloat()
                newH = view.height.toFloat()
                scaleXInit = 1f
                scaleYInit = 1f
            }
            // Scales and then rotates around the view centre, the same transform the view
            // properties get below.
            val matrix = Matrix()
            matrix.postScale(scaleXInit, scaleYInit, cx, cy)
            matrix.postRotate(rotation, cx, cy)

            view.scaleX = scaleXInit
            view.scaleY = scaleYInit
            view.invalidate()
            bgCropImage.scaleX = scaleXInit
            bgCropImage.scaleY = scaleYInit
            bgCropImage.invalidate()
            // Only the page on screen reports its fitted size, and it passes true as the last
            // flag, where the other setImageCallback calls pass false.
            if (currentImage == view) {
                activity.editSizefragment?.setImageCallback(
                    position, view,
                    newW.toInt(), newH.toInt(), true
                )
            }
            // Undoes the scale and the rotation around the same centre, so points can be mapped
            // back.
            val reverseMatrix = Matrix()
            reverseMatrix.postScale(1f / scaleXInit, 1f / scaleYInit, cx, cy)
            reverseMatrix.postRotate(-rotation, cx, cy)
            return arrayOf(matrix, reverseMatrix)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
        }

        /**
         * Leaves the page in the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}


        inner class RenderCallback(
            private val renderView: ImageRenderView,
            private val position: Int
        ) :
            ImageRenderer.DrawFrameCallback {
            /**
             * Runs after each drawn frame. Only the current page sends its size, but every page
             * schedules a bitmap snapshot 300 ms later.
             */
            override fun onFrameDrawn() {
                if (currentImage == renderView) {
                    currentImage?.let { imageView ->
                        MainThreadHelper.runOnMainThread(
                            UpdateSizeTask(imageView.width,imageView.height)
                        )
                    }
                }
                MainThreadHelper.runOnMainThreadDelayed(FilterBitmapTask(),300L)
            }

            /**
             * Width and height are captured when the frame is drawn, but currentImage is read only
             * when the task runs.
             */
            inner class UpdateSizeTask(private val width:Int,private val height:Int):Runnable{
                override fun run() {
                    activity.editSizefragment?.setImageCallback(position,currentImage,width,height
                       ,false
                   )
                }

            }
            inner class FilterBitmapTask:Runnable{
                override fun run() {
                    // Looks up the page by its position tag in the filter fragment's pager and
                    // stores its render view's bitmap in mProcessBitmap under filePath; if any
                    // step finds nothing, nothing is stored.
                    activity.editFilterfragment?.viewPager?.findViewWithTag<View>(position)?. let { pageView ->
                        pageView.findViewById<ImageRenderView>(R.id.image_render_view)?.let { renderView ->
                            renderView.bitmap?.let { bitmap ->
                                activity.mProcessBitmap.put(activity.imageDatas[position].filePath, bitmap)
                            }}}
                }

            }
        }

    }

    init {
        // The adapter must be set before setCurrentItem, which is posted to the main thread below.
        viewPager2.adapter = ImageAdapter()
        // Keeps up to eight pages on each side of the current one instantiated.
        viewPager2.offscreenPageLimit = 8
        progressDialog = LoadingDialog(activity)
        // Cancelling the dialog finishes the activity; touching outside it does not cancel it.
        progressDialog!!.setOnCancelListener {
            activity.finish()
        }
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()

        // Titles count from 1.
        activity.changeTitle(position + 1)
        MainThreadHelper.runOnMainThread { viewPager2.setCurrentItem(position, false) }
        viewPager2.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    // This work runs only once scrolling settles, not on every scroll event.
                    ViewPager.SCROLL_STATE_IDLE -> {
                        val currentIndex = viewPager2.currentItem
                        activity.changeTitle(currentIndex + 1)
                        activity.editFilterfragment?.selectFilter(currentIndex)

                        val viewPager = viewPager2

                        viewPager?.let {  viewPager ->
                            val adapter = viewPager.adapter as? ImageAdapter

                            adapter?.let {
                                // The page is looked up by the position tag set when it was
                                // created, so the order of the pager's children does not matter.
                                it.currentImage =
                                    viewPager.findViewWithTag<View>(currentIndex)?.findViewById<ImageRenderView>(R.id.image_render_view)
                                it.currentImage?.let {  view ->
                                    val imageWidth = view.width
                                    val imageHeight = view.height
                                    // Reports the new page's current view size, passing false as
                                    // the last flag.
                                    activity.editSizefragment?.setImageCallback(currentIndex,view,imageWidth,imageHeight
                                    ,false)
                                }

                                println("updatePosition PublishImageEditPager 111: " + it.currentImage + " | " + it.currentImage?.left+" | " + it.currentImage?.top+" | " + it.currentImage?.right+" | " + it.currentImage?.bottom)
                            }
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    /**
     * When clip is false, neighbouring pages can draw into the pager's padding.
     */
    fun setClipToPadding(clip: Boolean) {
        viewPager2.clipToPadding = clip
    }


}
