/*
 * Runs the feedback screen, where the user types a message and an optional contact, may attach one
 * image, and submits through FeedbackPresenter, which reports back through the FeedbackCallback
 * methods onSuccess and onFail. Text watchers on both fields keep the character counter and the
 * submit button's enabled state in step with the input. The attached image path in mImageUrl
 * decides whether tapping the upload frame opens the chooser or a full-size preview, whether back
 * asks for confirmation, and what gets uploaded. A loading dialog shows on submit and is closed by
 * either callback; launch starts the screen with a source page recorded for tracking.
 */
package com.wellavio.android.module.feedback.feedback

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.util.Pair
import android.view.View
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.wellavio.android.auto.ChooserService_Proxy
import com.wellavio.android.auto.autochooser.ChooserCallback
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.common.ui.SimpleTextWatcher
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.GiantImagePostprocessor
import com.wellavio.android.common.utils.ActivityUtils
import com.wellavio.android.common.utils.image.LargeImageDialog
import com.wellavio.android.model.Image
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.module.feedback.R
import com.ss.android.image.ImageInfo
import com.ss.android.socialbase.mediamanager.MediaModel
import kotlinx.android.synthetic.main.activity_feedback.*
import org.json.JSONObject

class FeedbackActivity : BaseActivity(), View.OnClickListener, FeedbackCallback {

    /**
     * Created lazily in openChoose and reused for every later chooser request.
     */
    private var chooserCallback: ChooserCallback? = null
    /**
     * Local file path of the attached image, or null when none is attached; the chooser callback
     * sets it and the delete button clears it.
     */
    private var mImageUrl: String? = null
    /**
     * Bound to this activity as its listener in onCreate and released in onDestroy.
     */
    private val presenter = FeedbackPresenter(this)
    private var loadingDialog: LoadingDialog? = null
    /**
     * Permissions requested in onCreate, kept in request order because onRequestPermissionsResult
     * matches results by index against this list.
     */
    private val permissionList = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Handles a result only when its permission array matches permissionList exactly, with the
     * same length and order; anything else returns early. A denied permission for which the system
     * no longer offers a rationale means the user has chosen not to be asked again. For storage,
     * that case produces a centered toast asking the user to allow access.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.size != permissionList.size) {
            return
        }

        for (i in permissions.indices) {
            if (permissionList[i] != permissions[i]) {
                return
            }
        }

        for (i in grantResults.indices) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionList[i])) {
                    if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE == permissionList[i]) {
                        ToastManager.showCentered(this, "请允许相册权限")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //检查所需权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Requests only what is missing, so when storage access is already granted no permission
        // dialog appears at all.
        if (permissionList.size > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), 0)
        }

        et_content.addTextChangedListener(object : SimpleTextWatcher() {
            // Each character below code point 128 weighs 1 and every other weighs 2, and the
            // counter shows the total halved and rounded up. Example: "abc" plus two Chinese
            // characters weighs 3 + 4 = 7, and (7 + 1) / 2 = 4, shown as 4/500.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val content = s.toString()
                    //计算文字占的字节数
                    var count = 0
                    for (i in 0 until content.length) {
                        if (content.codePointAt(i) < 128) {
                            count += 1
                        } else {
                            count += 2
                        }
                    }
                    tv_count.text = "${((count + 1).div(2.0)).toInt()}/500"
                }
                updateSubmitButton()
            }
        })
        et_contact.addTextChangedListener(object : SimpleTextWatcher() {
            // Strips every newline so the contact stays on one line. setText fires this watcher
            // again, but the second pass finds no newline and stops there. The cursor is put back
            // where the edit started.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                sequence?.let {
                    val old = sequence.toString()
                    val new = old.replace(Regex("\\n"), "")
                    if (new.length != sequence.length) {
                        et_contact.setText(new)
                        et_contact.setSelection(start)
                    }
                }
                updateSubmitButton()
            }
        })

        fl_upload_image.setOnClickListener(this)
        iv_feedback_image_delete.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        btn_feedback.setOnClickListener(this)

        presenter.setListener(this)
        // The entry event carries the source page passed by launch; any tracking error is
        // swallowed so it cannot stop the screen from opening.
        try {
            val jsonObject = JSONObject()
            jsonObject.put(sourcePageKey, intent.getStringExtra(sourcePageKey))
            EventTracker.getInstance().onEvent("enter_feedback", jsonObject)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Uses the same 1-or-2 weighting as the counter but without halving, so 10..1000 equals 5 to
     * 500 counter units. Example: nine ASCII characters weigh 9 and keep the button disabled,
     * while five non-ASCII characters weigh 10 and enable it. The contact limit of 100 counts
     * plain characters.
     */
    private fun updateSubmitButton() {
        val contentLength = let {
            val content = et_content.text.toString()
            //计算文字占的字节数
            var count = 0
            for (i in 0 until content.length) {
                if (content.codePointAt(i) < 128) {
                    count += 1
                } else {
                    count += 2
                }
            }
            count
        }
        btn_feedback.isEnabled = contentLength in 10..1000 && et_contact.text.length <= 100
    }

    /**
     * Only the first selected item is used; the lifecycle callbacks here do nothing.
     */
    private inner class ImageChooserListener : ChooserCallback {

        override fun onMediaSelected(activity: BaseActivity?, images: List<MediaModel>?) {
            if (images != null && images.size >= 1) {
                mImageUrl = images[0].filePath
                iv_feedback.visibility = View.VISIBLE
                iv_feedback_image_delete.visibility = View.VISIBLE
                iv_feedback_hint.visibility = View.INVISIBLE
                // The file is decoded at the upload frame's measured size and post-processed
                // against the screen width. Passing the old controller lets Fresco swap the
                // picture in the same view.
                val width = Resources.getSystem().displayMetrics.widthPixels
                val request = let {
                    val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + images[0].filePath))
                    val requestBuilder = builder.setResizeOptions(ResizeOptions(fl_upload_image.measuredWidth, fl_upload_image.measuredHeight))
                            .setPostprocessor(GiantImagePostprocessor(width, width, images[0].filePath))
                            .build()
                    return@let requestBuilder
                }
                val controller = let {
                    val draweeController = Fresco.newDraweeControllerBuilder()
                            .setOldController(iv_feedback.controller)
                            .setImageRequest(request)
                            .build()
                    draweeController
                }
                iv_feedback.controller = controller
            }
        }

        override fun onStop() {

        }

        override fun onActivityAttached(activity: BaseActivity?) {

        }

        override fun onStart() {

        }

        override fun checkMedia(model: MediaModel?): Pair<String, Boolean>? {
            return null
        }

        override fun onChooserCreate() {

        }

        override fun shouldFinishOnSelect(): Boolean {
            return true
        }

        override fun shouldFinishAfterCapture(): Boolean {
            return true
        }
    }

    /**
     * With no image attached, this opens the chooser for a single image. With one attached, it
     * shows that image full size instead, so replacing an image means deleting it first.
     */
    fun openChoose() {
        if (mImageUrl == null) {
            val currentChooseListener = if (chooserCallback == null) ImageChooserListener().also {
                chooserCallback = it
            } else chooserCallback!!
            ChooserService_Proxy.INSTANCE.selectImagesNoGifWithCamera(this, 1, getString(R.string.app_name), currentChooseListener, null, false)
        } else {
            ImageInfo(mImageUrl, mImageUrl)
            val listUrl = mutableListOf<ImageUrl>()
            listUrl.add(ImageUrl(mImageUrl!!))
            LargeImageDialog(this).show(Image(0, 0, mImageUrl!!, listUrl, false, false)).show()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            fl_upload_image -> {
                openChoose()
            }
            iv_feedback_image_delete -> {
                // Resetting the path makes the next tap on the frame open the chooser again, and
                // the hint shows in place of the preview.
                mImageUrl = null
                iv_feedback.setImageURI("")
                iv_feedback.visibility = View.INVISIBLE
                iv_feedback_image_delete.visibility = View.INVISIBLE
                iv_feedback_hint.visibility = View.VISIBLE
            }
            iv_back -> {
                onBackPressed()
            }
            btn_feedback -> {
                // Content is trimmed, and an empty contact becomes null so the presenter leaves it
                // out of the request. The loading dialog cannot be closed by touching outside and
                // stays up until onSuccess or onFail dismisses it.
                val feedback = et_content.text.toString().trim()
                val contact = et_contact.text.takeUnless { it.isEmpty() }?.let { it.toString().trim() }
                presenter.submitFeedback(feedback, contact, mImageUrl)
                loadingDialog = LoadingDialog(this).apply {
                    setMessage(getString(R.string.feedback_ing))
                    setCanceledOnTouchOutside(false)
                    show()
                }
            }
        }
    }

    /**
     * Leaves at once only when both fields are empty and no image is attached. Because the text is
     * not trimmed here, whitespace alone counts as input. Otherwise a dialog asks whether to
     * abandon the draft, and only its positive button leaves the screen.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(et_content.text.toString())
                && TextUtils.isEmpty(et_contact.text.toString())
                && mImageUrl == null) {
            super.onBackPressed()
        } else {
            AlertDialogBuilder(this, R.style.CustomAlertDialog)
                    .setMessage(R.string.feedback_abandon_or_not)
                    .setPositiveButton(R.string.feedback_abandon) { _, _ ->
                        super.onBackPressed()
                    }
                    .setNegativeButton(R.string.feedback_stay, null)
                    .show()
        }
    }

    /**
     * Every finish path, including a successful submit, goes through
     * ActivityUtils.onActivityFinish first.
     */
    override fun finish() {
        ActivityUtils.onActivityFinish(this)
        super.finish()
    }

    override fun onDestroy() {
        presenter.release()
        super.onDestroy()
    }

    /**
     * Called from the presenter's UI handler after a successful message post. The dialog is
     * dismissed only if it is still showing, and tracking errors are ignored.
     */
    override fun onSuccess() {
        finish()
        ToastManager.showCentered(this, getString(R.string.feedback_success))
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("status", "success")
            EventTracker.getInstance().onEvent("feedback_post_status", jsonObject)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Reached on every presenter failure path: a missing file, a failed upload, a failed post or
     * any exception. The screen stays open with the draft intact, so the user can retry.
     */
    override fun onFail() {
        ToastManager.showCentered(this, getString(R.string.feedback_fail))
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("status", "failed")
            EventTracker.getInstance().onEvent("feedback_post_status", jsonObject)
        } catch (ignored: Exception) {
        }
    }

    companion object {

        private val sourcePageKey = "source_page"

        /**
         * Stores the source page under the same key that onCreate reads for the entry event.
         */
        fun launch(activity: Activity, sourcePage: String) {
            activity.startActivity(Intent(activity, FeedbackActivity::class.java).also {
                it.putExtra(sourcePageKey, sourcePage)
            })
        }
    }
}
