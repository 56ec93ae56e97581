/*
 * Drives the crop-size step of an image editor: four options (free, 3:4, square, rotate) set the
 * ratio of a CropView or rotate the current page, and cropImage cuts the background bitmap through
 * a BitmapCropTask. Per-image state lives in cropBitmapCache, keyed by file path, holding a scaled
 * bitmap plus the base and crop matrices returned by the pager adapter's applyRotation.
 * loadCropBitmapInfo fills that cache lazily and putCropBitmap replaces entries. After a crop,
 * finishCrop stores the result, sets the image's process paths and queues the image. A background
 * thread started in onActivityCreated writes queued bitmaps as PNG files and releases loadLatch
 * once loaded is set and the queue is empty.
 */
package com.wellavio.android.module.publish.activity.publishimageedit

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.FileUtils2
import com.wellavio.android.common.widget.Bounds
import com.wellavio.android.common.widget.CropView
import com.wellavio.android.model.data.publish.PublishImage
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditPager.ImageAdapter
import com.wellavio.android.module.publish.draft.ImageHelper
import b.a.a_2
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs

class PublishEditSizeFragment : com.bytedance.ies.uikit.base.a_2(), View.OnTouchListener {

    /**
     * One selectable size option; type 0 to 2 are ratios passed to the crop view, type 3 means
     * rotate instead of setting a ratio.
     */
    inner class EditSizeType(private val type: Int, private val width: Float, private val height: Float) {
        private var aspectRatio: Float
        init {
            // The ratio is height over width, so EditSizeType(1, 3f, 4f) gives 4 / 3 ≈ 1.33 and
            // the free option's -1 sizes give -1. The rotate option's 0 / 0 yields NaN, but
            // doSelect never passes a type-3 ratio to setRatio.
            aspectRatio = if (width != -1f && height != -1f) {
                height / width
            } else {
                -1f
            }
            a_2.a(logTag).b("mAspectRatio： $aspectRatio")
        }

        fun getType(): Int {
            return type
        }

        fun getAspectRatio(): Float {
            return aspectRatio
        }
    }

    /**
     * Bundles a scaled bitmap with the two matrices produced by applyRotation (base, then crop)
     * and a rotation; entries made on a cache miss carry only the bitmap.
     */
    class CropBitmapInfo(
        private val bitmap: Bitmap? = null,
        private val baseMatrix: Matrix? = null,
        private val cropMatrix: Matrix? =  null,
        private val rotation: Int = 0
    ) {
        fun getBitmap(): Bitmap? {
            return bitmap
        }

        fun getBaseMatrix(): Matrix? {
            return baseMatrix
        }

        fun getCropMatrix(): Matrix? {
            return cropMatrix
        }

        fun getRotation(): Int {
            return rotation
        }

    }

    val logTag: String = "PublishEditSizeFragment"

    private val freeSizeType: EditSizeType = EditSizeType(0, -1f, -1f)
    private val rectangleSizeType: EditSizeType = EditSizeType(1, 3f, 4f)
    private val squareSizeType: EditSizeType = EditSizeType(2, 1f, 1f)
    private val rotateSizeType: EditSizeType = EditSizeType(3, 0f, 0f)

    /**
     * Counted down once by the save thread, after loaded is true and the pending queue is drained,
     * so a waiter knows every queued crop has been written.
     */
    val loadLatch: CountDownLatch = CountDownLatch(1)

    /**
     * Set from outside the save thread and read in its loop, hence volatile.
     */
    @Volatile
    var loaded : Boolean = false

    /**
     * Lazily created in getCachedView; cleared in onDestroyView because the views belong to the
     * destroyed hierarchy.
     */
    private var viewCache: HashMap<Int, View>? = null

    private var cropView: CropView? = null

    private var cropInitialized = true

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) :View? {
        return inflater?.inflate(R.layout.fragment_publish_edit_size, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The crop view is looked up in the activity's layout, not in this fragment's own view.
        cropView = activity!!.findViewById(R.id.crop_view)

        (getCachedView(R.id.rl_publish_edit_size_free) as RelativeLayout).tag = freeSizeType
        (getCachedView(R.id.rl_publish_edit_size_free) as RelativeLayout).setOnClickListener(sizeClickListener)

        (getCachedView(R.id.rl_publish_edit_size_rectangle) as RelativeLayout).tag = rectangleSizeType
        (getCachedView(R.id.rl_publish_edit_size_rectangle) as RelativeLayout).setOnClickListener(sizeClickListener)

        (getCachedView(R.id.rl_publish_edit_size_square) as RelativeLayout).tag = squareSizeType
        (getCachedView(R.id.rl_publish_edit_size_square) as RelativeLayout).setOnClickListener(sizeClickListener)

        (getCachedView(R.id.rl_publish_edit_size_rotate) as RelativeLayout).tag = rotateSizeType
        (getCachedView(R.id.rl_publish_edit_size_rotate) as RelativeLayout).setOnClickListener(sizeClickListener)

        // Preselects the free option without counting it as a user click, so the activity's
        // edit-size mode is not switched on here.
        doSelect(getCachedView(R.id.rl_publish_edit_size_free)!!, false)
        // Each call starts a new saver thread that runs until loaded is set.
        startSaveThread()
    }

    /**
     * All four rows lead to the same user-click selection; clicks on any other id are ignored.
     */
    private val sizeClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.rl_publish_edit_size_free -> doSelect(v, true)
            R.id.rl_publish_edit_size_rectangle -> doSelect(v, true)
            R.id.rl_publish_edit_size_square -> doSelect(v, true)
            R.id.rl_publish_edit_size_rotate -> doSelect(v, true)
        }
    }

    /**
     * Holds whether the last saveNextBitmapFile call took an image off the queue; while true the
     * saver loops again without sleeping.
     */
    private var userClick = false

    /**
     * Marks the tapped row selected, then either applies a ratio or rotates the current page by
     * -90 degrees. Only a user click also turns on clipping in the pager and the activity's
     * edit-size mode.
     */
    private fun doSelect(view: View, isUserClick: Boolean) {
        a_2.a(logTag).b("doSelect isUserClick: $isUserClick")
        clearSelection()
        // Each option row is expected to have at least two children (such as icon and label) that
        // show the selected state together.
        for (i in 0..1) {
            (view as RelativeLayout).getChildAt(i).isSelected = true
        }
        val sizeType: EditSizeType = view.tag as EditSizeType
        val act = activity as PublishImageEditActivity
        // A fixed size from the activity overrides the chosen ratio. For example, width 1080 and
        // height 1920 gives a ratio of 1920 / 1080 ≈ 1.78.
        if (act.width != -1 && act.height != -1) {
            cropView?.setRatio(act.height.toFloat() / act.width)
            if (sizeType.getType() == 3) postRotate(-90f)
        } else if (sizeType.getType() < 3) {
            cropView?.setRatio(sizeType.getAspectRatio())
        } else if (sizeType.getType() == 3) {
            postRotate(-90f)
        }
        if (isUserClick) {
            act.imageVp?.setClipToPadding(true)
            act.enableEditSize()
        }
    }

    private fun clearSelection() {
        // Assumes the option container holds four RelativeLayout rows, each with at least two
        // children; fewer would make getChildAt return null and the cast fail.
        for (i in 0..3) {
            val child = (getCachedView(R.id.ll_publish_edit_size) as LinearLayout).getChildAt(i) as RelativeLayout
            for (j in 0..1) {
                child.getChildAt(j).isSelected = false
            }
        }
    }

    /**
     * Rotates the page shown at the filter fragment's current index via the adapter, which returns
     * the new base and crop matrices. These replace the cached entry for that image, keeping its
     * bitmap. The image's stored rotation accumulates, so two taps of -90 give -180.
     */
    fun postRotate(deltaAngle: Float) {
        a_2.a(logTag).b("postRotate deltaAngle: $deltaAngle")
        val activity = activity as PublishImageEditActivity
        var matrixs : Array<Matrix>? = null
        val imgAdapter = activity.imageVp?.viewPager2?.adapter as ImageAdapter
        val currentItem = activity.editFilterfragment?.viewPager?.currentItem
        // Without a current index no rotation is applied and nothing below runs.
        if (currentItem != null) {
            matrixs = imgAdapter
                .applyRotation(currentItem, deltaAngle, (activity.imageVp?.viewPager2?.adapter as ImageAdapter).currentImage)
        }

        if (matrixs != null) {
            val index = activity.editFilterfragment?.viewPager?.currentItem
            if (index != null) {
                val imageData = activity.imageDatas[index]
                imageData.rotation = imageData.rotation + deltaAngle.toInt()
                val cropBitmapInfo = loadCropBitmapInfo(imageData.filePath)
                if (cropBitmapInfo != null) {
                    val bitmap = cropBitmapInfo.getBitmap()
                    if (bitmap != null) {
                        putCropBitmap(imageData.filePath, bitmap, matrixs[0], matrixs[1], (cropBitmapInfo.getRotation() + deltaAngle).toInt())
                    }
                }
            }
        }
    }

    /**
     * Same matrix update as postRotate, but for an explicit page and angle, and it leaves the
     * image's stored rotation unchanged.
     */
    fun applyRenderedCrop(imageView: com.wellavio.android.module.publish.image.ImageRenderView?,
                          position: Int,
                          angle: Int,
                          activity: PublishImageEditActivity) {
        val matrixs = (activity.imageVp?.viewPager2?.adapter as ImageAdapter)
            .applyRotation(position,
            angle.toFloat(),
            imageView)
        if (matrixs != null) {
            val imageData = activity.imageDatas[position]
            val cropBitmapInfo = loadCropBitmapInfo(imageData.filePath)
            if (cropBitmapInfo != null) {
                val bitmap = cropBitmapInfo.getBitmap()
                if (bitmap != null) {
                    putCropBitmap(imageData.filePath, bitmap, matrixs[0], matrixs[1], angle)
                }
            }
        }
    }

    /**
     * Fits the crop frame to the view's on-screen size: a view 1000 px wide with scaleX 0.5 is
     * anchored as 500 px. The free option is then reselected without a user click.
     */
    fun resetCropView(view: View?) {
        a_2.a(logTag).b("resetCropView")
        if (view != null) {
            cropInitialized = false
            a_2.a(logTag).b("resetCropView" + view.left + " | " + view.top + " | " + view.right + " | " + view.bottom)
            val position = ImageHelper.getAnchorPosition(activity!!,
                view,
                (view.width * view.scaleX).toInt(),
                (view.height * view.scaleY).toInt())
            cropView?.updatePosition(position[0], position[1], position[2], position[3])
            doSelect(getCachedView(R.id.rl_publish_edit_size_free)!!, false)
        }
    }

    /**
     * Called when a page's image is ready. It posts an update of the background crop image from
     * the cache to the main thread, which cropImage later reads as its source. It then places the
     * crop frame, but only when the reporting view is the adapter's current image.
     */
    fun setImageCallback(position: Int, view: View?, width: Int, height: Int, isRotation: Boolean) {
        a_2.a(logTag).b("setImageCallback width: $width | height: $height | isRotation: $isRotation")
        val activity = activity as PublishImageEditActivity
        val currentItem = activity.editFilterfragment?.viewPager?.currentItem

        if (currentItem != null) {
            activity.findViewById<View>(R.id.image_render_view)
            MainThreadHelper.runOnMainThread ( Runnable {
                val cropBitmapInfo = loadCropBitmapInfo(activity.imageDatas[currentItem].filePath)
                if (cropBitmapInfo != null) {
                    val bitmap = cropBitmapInfo.getBitmap()
                    if (bitmap != null) {
                        activity.bgCropImage?.setImageBitmap(bitmap)
                    }
                }
            })
        }

        val imgAdapter = activity.imageVp?.viewPager2?.adapter as ImageAdapter
        val it = imgAdapter.currentImage
        if (it != null) {
            if (view == it) {
                if (view != null) {
                    // A view rotated by -270 degrees gives 270 / 90 = 3 quarter turns; the value
                    // is only logged.
                    val rotation = abs(view.rotation).toInt() / 90
                    a_2.a(logTag).b("setImageCallback rotation: $rotation")
                    // For a rotation the given width and height are used as they are; otherwise
                    // they are scaled by the view's scale, so 800 at scaleX 0.5 becomes 400.
                    val position = if (isRotation) {
                        ImageHelper.getAnchorPosition(activity,
                            view,
                            width,
                            height)
                    } else {
                        ImageHelper.getAnchorPosition(activity,
                            view,
                            (width * view.scaleX).toInt(),
                            (height * view.scaleY).toInt())
                    }
                    cropView?.updatePosition(position[0], position[1], position[2],
                            position[3])
                    // Reselects the free option, keeping the position computed above.
                    cropInitialized = false
                    doSelect(getCachedView(R.id.rl_publish_edit_size_free)!!, false)
                }
            } else {
                a_2.a(logTag).b("setImageCallback view != it")
            }
        }
    }

    /**
     * Runs from the crop task's success callback. It redraws the cropped bitmap through the cached
     * crop matrix and stores it as the image's new cached bitmap with its old matrices. It then
     * hands the bitmap to the filter step and queues the image for saving.
     */
    private fun finishCrop(cropBitmap: Bitmap) {
        val activity = activity as PublishImageEditActivity
        val currentItem = activity.editFilterfragment?.viewPager?.currentItem
        if (currentItem != null) {
            val cropBitmapInfo = loadCropBitmapInfo(activity.imageDatas[currentItem].filePath)

            val bw = cropBitmap.width
            val bh = cropBitmap.height
            val resizeCropBitmap = Bitmap.createBitmap(cropBitmap, 0, 0, bw, bh, cropBitmapInfo?.getCropMatrix(), true)

            a_2.a(logTag).b("finishCrop cropBitmap.width: ${cropBitmap.width} | cropBitmap.height: ${cropBitmap.height}")
            putCropBitmap(activity.imageDatas[currentItem].filePath, resizeCropBitmap,
                cropBitmapInfo?.getBaseMatrix(), cropBitmapInfo?.getCropMatrix(), cropBitmapInfo?.getRotation()!!)
            activity.editFilterfragment?.applyBitmap(resizeCropBitmap)
            // The process paths must be set before the image is queued, because the saver writes
            // to processOriginPath.
            activity.imageDatas[currentItem].processPath = FileUtils2.generateProcessPath(File(activity.imageDatas[currentItem].filePath))
            activity.imageDatas[currentItem].processOriginPath = FileUtils2.generateProcessOriginPath(File(activity.imageDatas[currentItem].filePath))
            addPendingImage(activity.imageDatas[currentItem])
        }

        // Selection is cleared and the filter mode re-enabled even when there is no current index.
        clearSelection()
        activity.enableEditFilter()
    }

    /**
     * Drains the pending queue: while items remain it saves back to back. When the queue is empty
     * it sleeps one second and polls again. It only exits once loaded is true and the last poll
     * found nothing, then releases loadLatch.
     */
    private fun startSaveThread() {
        Thread {
            Log.d("Morgan", "thread start")
            userClick = saveNextBitmapFile()
            while (!loaded || userClick) {
                if (!userClick) Thread.sleep(1000)
                userClick = saveNextBitmapFile()
            }
            loadLatch.countDown()
            Log.d("Morgan", "thread end")
        }.start()
    }

    /**
     * Images waiting to be written, in order, guarded by pendingLock since the UI thread adds and
     * the saver thread polls.
     */
    private val pendingImages = LinkedList<PublishImage>()
    private val pendingLock = ReentrantLock()

    /**
     * A duplicate (by equals) is moved to the tail rather than queued twice, so each image is
     * written once per pass with its latest state.
     */
    private fun addPendingImage(image: PublishImage) {
        pendingLock.lock()
        try {
            if (pendingImages.contains(image)) {
                pendingImages.remove(image)
            }
            pendingImages.add(image)
        } finally {
            pendingLock.unlock()
        }
    }

    /**
     * Returns false when the queue is empty, true when an image was taken, even if it had no cache
     * entry and nothing was written. The lock is released in finally, including on the early
     * return.
     */
    private fun saveNextBitmapFile(): Boolean {
        pendingLock.lock()
        val image: PublishImage? = try {
            if (pendingImages.isEmpty()) {
                return false
            }
            pendingImages.poll()
        } finally {
            pendingLock.unlock()
        }
        if (image == null) {
            return false
        }
        // The cache monitor is held during the PNG compress, so UI-thread cache calls wait until
        // the file is written.
        synchronized(cropBitmapCache) {
            val cropBitmapInfo = cropBitmapCache[image.filePath]
            if (cropBitmapInfo != null) {
                val destPath = image.processOriginPath
                if (!File(destPath).exists()) {
                    File(destPath).createNewFile()
                }
                FileOutputStream(destPath).use { os ->
                    cropBitmapInfo.getBitmap()?.compress(Bitmap.CompressFormat.PNG, 0, os)
                }
            }
        }
        return true
    }

    private fun viewCropRect(view: View): Bounds {
        return Bounds(view.left, view.top, view.right, view.bottom)
    }

    /**
     * Keyed by image file path; guarded by its own monitor because both the UI thread and the
     * saver thread use it.
     */
    private val cropBitmapCache = HashMap<String, CropBitmapInfo>()

    /**
     * On a miss, loads a scaled bitmap with no matrices and rotation 0 and keeps it. The returned
     * info is never null, though its bitmap may be.
     */
    private fun loadCropBitmapInfo(path: String): CropBitmapInfo? {
        return synchronized(cropBitmapCache) {
            cropBitmapCache.getOrPut(path) {
                a_2.a(logTag).b("loadCropBitmapInfo from file: $path")
                CropBitmapInfo(ImageHelper.loadScaledBitmap(activity!!, path))
            }
        }
    }

    /**
     * Replaces the whole entry for the path; the bitmap previously cached there is not recycled
     * here.
     */
    fun putCropBitmap(path: String, bitmap: Bitmap, baseMatrix: Matrix?, cropMatrix: Matrix?, rotation: Int) {
        synchronized(cropBitmapCache) {
            cropBitmapCache[path] = CropBitmapInfo(bitmap, baseMatrix, cropMatrix)
        }
    }

    /**
     * Recycles every cached bitmap not already recycled, then empties the map. Later lookups
     * reload from file.
     */
    fun clearCropCache() {
        synchronized(cropBitmapCache) {
            cropBitmapCache.values.forEach{
                val bitmap = it.getBitmap()
                if (bitmap != null && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            cropBitmapCache.clear()
        }
    }

    /**
     * Prefers the drawable bounds tracked by the crop view and falls back to the view's layout
     * bounds when no crop view was found.
     */
    fun getCropRect(view: View): Bounds {
        val cropView = cropView
        return if (cropView != null)
            Bounds(cropView.drawableLeft, cropView.drawableTop, cropView.drawableRight, cropView.drawableBottom)
        else
            viewCropRect(view)
    }

    /**
     * Crops the bitmap shown in the background crop image. When the cache holds a base matrix, the
     * bitmap is first redrawn through it using the current image view's width and height as the
     * source size. The crop runs asynchronously and its result goes to finishCrop.
     */
    fun cropImage() {
        val cropView = cropView
        if (cropView != null) {
            val activity = activity as PublishImageEditActivity
            val currentItem = activity.editFilterfragment?.viewPager?.currentItem
            if (currentItem != null) {
                val imgAdapter = activity.imageVp?.viewPager2?.adapter as ImageAdapter
                val imageView = imgAdapter.currentImage ?: return
                // Assumes the background image holds a BitmapDrawable, as set by setImageCallback;
                // any other drawable fails the cast.
                var bitmap = ((activity.bgCropImage?.drawable) as BitmapDrawable).bitmap
                var matrixApplied = false
                val cropBitmapInfo = loadCropBitmapInfo(activity.imageDatas[currentItem].filePath)
                val baseMatrix = cropBitmapInfo?.getBaseMatrix()
                if (baseMatrix != null) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageView.width, imageView.height, baseMatrix, true)
                    matrixApplied = true
                }
                val cropTask = BitmapCropTask(
                    cropView.getCropInfo(),
                    bitmap, getCropRect(imageView), object : CropCallback {
                        override fun onCropped(
                            cropBitmap: Bitmap,
                            bitmapX: Int,
                            bitmapY: Int,
                            cropMode: Int,
                            rotateCount: Int
                        ) {
                            // Only the intermediate bitmap made from the base matrix is recycled,
                            // and only when the task returned a different bitmap, so the
                            // background image's own bitmap stays usable.
                            if (matrixApplied && cropBitmap != bitmap) {
                                if (!bitmap.isRecycled) {
                                    bitmap.recycle()
                                }
                            }
                            finishCrop(cropBitmap)
                        }

                        override fun onCropFailed(e: Throwable?) {
                            // On failure a toast is shown, and the selection and edit mode stay as
                            // they were.
                            ToastManager.showResId(AppContext.getContext(), R.string.image_edit_size_fail)
                            return
                        }

                    })
                cropTask.execute()
            }
        }
    }

    /**
     * Returns null while the fragment has no view. Only successful lookups are cached, so a
     * missing id is searched again on the next call.
     */
    open fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result : View? = viewCache?.get(id)
        if (result == null) {
            val v = view ?: return null
            result = v.findViewById(id)
            if (result != null) viewCache!![id] = result
        }
        return result
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returning false leaves every touch to the view's other handlers.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }
}
