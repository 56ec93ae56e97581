/*
 * Lets the user position an image behind a fixed crop frame, then writes the framed region, scaled
 * to a requested output size, to a file and returns a result code to the caller. A caller starts
 * it through one of the companion helpers, which pack the output size, source URI, output location
 * and preview flag into extras. onCreate reads those extras into fields, wires the buttons and
 * loads the image through Fresco. A custom hierarchy lays out the overlay once the drawable
 * arrives. Confirm reads the visible focus point and crops on a background task, then dismisses
 * the dialog and finishes on the main thread.
 */
package com.wellavio.android.gallery.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import com.bytedance.common.utility.b_2
import com.bytedance.common.utility.k
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeHierarchy
import com.facebook.drawee.interfaces.SettableDraweeHierarchy
import com.facebook.drawee.view.DraweeHolder
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.widget.touchtileimageview.DefaultScaleType
import com.wellavio.android.gallery.R
import com.wellavio.android.life.task.TaskManager
import com.wellavio.android.model.FocusPoint
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.module.concurrent.MainThreadHelper
import kotlinx.android.synthetic.main.activity_crop.*

import java.util.Collections

class CropImageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Extra keys shared by the start helpers and readIntentExtras; a key changed on one side only
     * would make readIntentExtras fall back to its defaults.
     */
    companion object {
        const val KEY_OUTPUT_WIDTH = "key_output_width"
        const val KEY_OUTPUT_HEIGHT = "key_output_height"

        const val KEY_IMAGE_PATH = "key_uri"
        const val KEY_OUTPUT_FILE_PATH = "key_output_file_path"
        const val KEY_OUTPUT_NAME = "key_output_name"
        const val KEY_PREVIEW = "key_preview"


        /**
         * Results arrive in the caller's onActivityResult under requestCode, as RESULT_OK when the
         * file was written and RESULT_CANCELED otherwise.
         */
        fun startFromActivity(fromActivity: Activity, requestCode: Int, width: Int, height: Int, uri: String, outputFilePath: String, outputName: String, preview: Boolean) {
            val starter = Intent(fromActivity, CropImageActivity::class.java)
            starter.putExtra(KEY_OUTPUT_WIDTH, width)
            starter.putExtra(KEY_OUTPUT_HEIGHT, height)
            starter.putExtra(KEY_IMAGE_PATH, uri)
            starter.putExtra(KEY_OUTPUT_FILE_PATH, outputFilePath)
            starter.putExtra(KEY_OUTPUT_NAME, outputName)
            starter.putExtra(KEY_PREVIEW, preview)
            fromActivity.startActivityForResult(starter, requestCode)
        }

        /**
         * Same extras as startFromActivity, but the result is routed back to the fragment.
         */
        fun startFromFragment(fragment: Fragment, requestCode: Int, width: Int, height: Int, uri: String, outputFilePath: String, outputName: String, preview: Boolean) {
            val starter = Intent(fragment.activity, CropImageActivity::class.java)
            starter.putExtra(KEY_OUTPUT_WIDTH, width)
            starter.putExtra(KEY_OUTPUT_HEIGHT, height)
            starter.putExtra(KEY_IMAGE_PATH, uri)
            starter.putExtra(KEY_OUTPUT_FILE_PATH, outputFilePath)
            starter.putExtra(KEY_OUTPUT_NAME, outputName)
            starter.putExtra(KEY_PREVIEW, preview)
            fragment.startActivityForResult(starter, requestCode)
        }
    }

    /**
     * -1 marks a size that is missing; readIntentExtras finishes the activity when either size is
     * still -1 after reading.
     */
    private var mOutputWidth: Int? = -1
    private var mOutputHeight: Int? = -1

    private var mImageUri: String? = null
    private var mOutputFilePath: String? = null
    private var mOutputName: String? = null
    private var preview = false

    /**
     * Created in initViews, so it exists before any click can show it; both cropAndSave branches
     * dismiss it only if it is showing.
     */
    private var mProgressDialog: LoadingDialog? = null

    protected override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    /**
     * Extras must be read before the image loads, because the layout pass and the crop both use
     * the output size and URI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        readIntentExtras()
        initViews()
        loadPreviewImage()
    }

    private fun initViews() {
        //禁止拖动
        gallery_crop_view.setEnableDrag(false)
        //bindListener
        gallery_btn_crop_cancel.setOnClickListener(this)
        gallery_btn_crop_confirm.setOnClickListener(this)
        if (preview) {
            gallery_crop_btn_preview?.visibility = View.VISIBLE
            gallery_crop_btn_preview.setOnClickListener(this)
        }
        mProgressDialog = LoadingDialog(this)

    }

    /**
     * A null view or an unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gallery_btn_crop_cancel -> finish()
            R.id.gallery_btn_crop_confirm -> {
                // With no focus point, the dialog is not shown and no crop starts, so the activity
                // stays open.
                val focusPoint = gallery_preview?.getVisibleFocusPoint()
                focusPoint?.let {
                    val pd = mProgressDialog
                    // Showing a dialog while the activity is finishing would attach it to a dying
                    // window, so that case is skipped.
                    if (pd != null && !isFinishing) {
                        pd.show()
                    }
                    cropAndSave(focusPoint)
                }

            }

            R.id.gallery_crop_btn_preview -> {
                // The preview state is read from the button text. Preview fades the root overlay
                // in and the crop view out over 150 ms, and the else branch reverses it.
                if (gallery_crop_btn_preview.text == this.getString(R.string.gallery_preview)) {
                    gallery_crop_btn_preview.text = this.getString(R.string.gallery_cancel_preview)
                    fl_gallery_crop_root.animate()
                        .alpha(1f)
                        .setDuration(150)
                        .start()
                    gallery_crop_view.animate()
                        .alpha(0f)
                        .setDuration(150)
                        .start()
                } else {
                    gallery_crop_btn_preview.text = this.getString(R.string.gallery_preview)
                    fl_gallery_crop_root.animate()
                        .alpha(0f)
                        .setDuration(150)
                        .start()
                    gallery_crop_view.animate()
                        .alpha(1f)
                        .setDuration(150)
                        .start()
                }
            }

        }
    }

    /**
     * Runs on the TaskManager thread so that decoding and scaling stay off the UI thread; every UI
     * change is posted back through MainThreadHelper.
     */
    private fun cropAndSave(focusPoint: FocusPoint) {
        TaskManager.getInstance().execute {
            val uri = Uri.parse(mImageUri)
            // A file that cannot be decoded yields null, so croppedBitmap is null and the task
            // takes the RESULT_CANCELED path.
            val originalBitmap = BitmapFactory.decodeFile(uri.path)
            val croppedBitmap = originalBitmap?.let {
                // The focus point fields are used as fractions of the bitmap and rounded by adding
                // 0.5. For example, a 4000x3000 bitmap with left 0.25, top 0.1, width 0.5 and
                // height 0.5 gives x 1000, y 300 and a 2000x1500 region.
                val region = Bitmap.createBitmap(
                    originalBitmap,
                    (originalBitmap.width * focusPoint.left + 0.5).toInt(),
                    (originalBitmap.height * focusPoint.top + 0.5).toInt(),
                    (originalBitmap.width * focusPoint.width + 0.5).toInt(),
                    (originalBitmap.height * focusPoint.height + 0.5).toInt()
                )
                // The output file has the requested output size.
                Bitmap.createScaledBitmap(region, mOutputWidth!!, mOutputHeight!!, true)
            }
            // Success requires both a cropped bitmap and a true result from b_2.a for the given
            // path and name; anything else ends with RESULT_CANCELED.
            if (croppedBitmap != null && b_2.a(
                    croppedBitmap,
                    mOutputFilePath,
                    mOutputName
                )
            ) {
                MainThreadHelper.runOnMainThread {
                    val pd = mProgressDialog
                    if (pd != null && pd.isShowing) {
                        pd.dismiss()
                    }
                    setResult(RESULT_OK)
                    finish()
                }
            } else {
                MainThreadHelper.runOnMainThread {
                    val pd = mProgressDialog
                    if (pd != null && pd.isShowing) {
                        pd.dismiss()
                    }
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    /**
     * Each string falls back to null and each size to -1 when its extra is absent.
     */
    private fun readIntentExtras() {
        mOutputHeight = intent?.getIntExtra(KEY_OUTPUT_HEIGHT, -1)
        mOutputWidth = intent?.getIntExtra(KEY_OUTPUT_WIDTH, -1)
        mImageUri = intent?.getStringExtra(KEY_IMAGE_PATH)
        mOutputFilePath = intent?.getStringExtra(KEY_OUTPUT_FILE_PATH)
        mOutputName = intent?.getStringExtra(KEY_OUTPUT_NAME)
        preview = intent?.getBooleanExtra(KEY_PREVIEW, false)!!


        // Any missing size, or a null or empty URI, path or name, finishes the activity with no
        // result set.
        if (mOutputHeight == -1
            || mOutputWidth == -1
            || TextUtils.isEmpty(mImageUri)
            || TextUtils.isEmpty(mOutputFilePath)
            || TextUtils.isEmpty(mOutputName)
        ) {
            finish()
        }
    }

    /**
     * A standalone DraweeHolder feeds this hierarchy instead of a drawee view, so the activity can
     * run custom layout when the image is set.
     */
    private fun loadPreviewImage() {
        gallery_preview.defaultScaleType = DefaultScaleType.FIT_CENTER
        //图片设置完成后，按输出尺寸计算裁剪区域并调整遮罩位置
        val hierarchy = object : SettableDraweeHierarchy {
            // Only non-null drawables are handled; progress, failure and retry callbacks are
            // ignored.
            override fun setImage(drawable: Drawable?, progress: Float, immediate: Boolean) {
                if (drawable != null) {
                    // Width over height of the decoded image, for example 4000/3000 ≈ 1.33, given
                    // to the preview before the drawable is set.
                    val imageApsectRatio =
                        1.0f * drawable.intrinsicWidth / drawable.intrinsicHeight
                    gallery_preview?.setImageAspectRatio(imageApsectRatio)
                    gallery_preview?.setImageDrawable(drawable)
                    // Posting waits until the preview has been measured, since measuredWidth and
                    // measuredHeight are zero before layout.
                    gallery_preview?.post {
                        val previewRect = RectF()
                        // A rectangle of the output size centred in the preview. For example, a
                        // 1080x1920 preview with 800x600 output gives left 140, top 660, right 940
                        // and bottom 1260.
                        previewRect.left =
                            (gallery_preview.measuredWidth - mOutputWidth!! + 0.0f) / 2
                        previewRect.top =
                            (gallery_preview.measuredHeight - mOutputHeight!! + 0.0f) / 2
                        previewRect.right = previewRect.left + mOutputWidth!!
                        previewRect.bottom = previewRect.top + mOutputHeight!!

                        // Vertically centres a band of height k.b(context, 130f) inside
                        // previewRect; the top overlay's height and both bottom overlays' margins
                        // are measured from this value.
                        val cropAreaTop =
                            previewRect.top + (previewRect.height() - k.b(
                                gallery_preview.context,
                                130.0f
                            )) / 2

                        (v_gallery_crop_top.layoutParams as FrameLayout.LayoutParams).height =
                            (cropAreaTop + 0.5f).toInt()

                        (iv_gallery_crop_bottom.layoutParams as FrameLayout.LayoutParams).topMargin =
                            (k.b(
                                gallery_preview.context,
                                109.0f
                            ) + cropAreaTop + 0.5f).toInt()

                        (v_gallery_crop_bottom.layoutParams as FrameLayout.LayoutParams).topMargin =
                            (cropAreaTop + k.b(
                                gallery_preview.context,
                                130.0f
                            ) + 0.5f).toInt()

                        // The overlay layout params were changed directly, so a new layout pass is
                        // needed before they take effect.
                        fl_gallery_crop_root?.requestLayout()

                        // The crop frame and the image fit use the same rectangle, so the frame
                        // lines up with the area the image is fitted into.
                        gallery_crop_view.updatePosition(
                            previewRect.left.toInt(),
                            previewRect.top.toInt(),
                            previewRect.right.toInt(),
                            previewRect.bottom.toInt()
                        )
                        gallery_preview.fitToRect(
                            previewRect.left.toInt(),
                            previewRect.top.toInt(),
                            previewRect.right.toInt(),
                            previewRect.bottom.toInt()
                        )
                    }
                }
            }

            // Returning null means the hierarchy supplies no drawable of its own; the image
            // reaches the preview only through setImage.
            override fun getTopLevelDrawable(): Drawable? {
                return null
            }

            override fun setProgress(progress: Float, immediate: Boolean) {

            }

            override fun setControllerOverlay(drawable: Drawable?) {

            }

            override fun setFailure(throwable: Throwable?) {

            }

            override fun reset() {

            }

            override fun setRetry(throwable: Throwable?) {
            }

        }
        // The controller asks for the first available image from requests built for the single
        // source URI.
        val builder = Fresco.newDraweeControllerBuilder()
        val draweeHolder = DraweeHolder.create<DraweeHierarchy>(
            hierarchy, gallery_preview.context
        )
        builder.setFirstAvailableImageRequests(
            ImageLoader.buildRequests(
                Collections.singletonList(
                    ImageUrl(mImageUri)
                )
            )
        )
        draweeHolder.setController(builder.build())
        // Registering the holder with the preview ties its attach and detach to the view; without
        // it the controller would never start loading.
        gallery_preview.addHolderListener(draweeHolder)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
