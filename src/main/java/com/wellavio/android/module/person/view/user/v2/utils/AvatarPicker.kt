/*
 * Lets a fragment pick one image, crop it to a fixed frame and upload it, and reports the outcome
 * as a Bitmap, File or String depending on the class given. pickAvatar opens the chooser service.
 * ChooserListener passes the first selected item to cropMedia, which starts the crop activity with
 * avatarDirPath and avatarFileName as its output. openAvatar later reads that same file and hands
 * it to uploadAvatar. uploadAvatar shows mProgressDialog on the UI thread and runs ImageUploader
 * on a TaskManager task, and the result returns through dispatchResult.
 */
package com.wellavio.android.module.person.view.user.v2.utils

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.support.v4.app.Fragment
import android.util.Pair
import com.bytedance.common.utility.collection.b_2
import com.wellavio.android.auto.ChooserService_Proxy
import com.wellavio.android.auto.GalleryService_Proxy
import com.wellavio.android.auto.autochooser.ChooserCallback
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.life.core.util.DebugFlags
import com.wellavio.android.module.person.R
import com.ss.android.socialbase.mediamanager.MediaModel
import java.io.File

/**
 * T selects the result type, and dispatchResult casts the matching argument to it.
 */
class AvatarPicker<T> constructor(
    private val fragment: Fragment,
    val activity: Activity,
    private val width: Int,
    private val height: Int,
    private val clazz: Class<T>,
    val mProgressDialog: LoadingDialog,
    private val callback: AvatarPickerCallback<T>
) {
    /**
     * Receives one outcome per upload. value is null on failure, and code is -1 for local
     * rejections or the uploader's own code otherwise.
     */
    interface AvatarPickerCallback<in T> {
        fun onResult(success: Boolean, value: T?, code: Int, message: String?)
    }

    private var uploading: Boolean = false

    /**
     * Identifies the crop activity's result when it comes back to the fragment.
     */
    private val requestCode: Int = 21

    private var chooserService: ChooserService_Proxy? = null

    private var chooserListener: ChooserListener? = null

    private var selectedMedia: MediaModel? = null

    private val cacheDirName: String = "groupcropper"

    private var cropDirName: String = "groupcropper"

    /**
     * The crop output goes to avatarDirPath/avatarFileName, the same pair openAvatar reads back,
     * so the two must stay in step.
     */
    private var avatarDirPath: String = "${Environment.getExternalStorageDirectory().path}/Android/data/" +
            "${activity.packageName}/cache/avatar"

    private var avatarFileName: String = "avatar.data"

    fun pickAvatar() {
        // Refuses a new pick while uploading is set, reporting -1 with a string resource message.
        if (uploading) {
            callback.onResult(false, null, -1, activity.getString(R.string.is_uploading_error))
            return
        }
        // dispatchResult can produce only these three types, so any other T is refused here with
        // -1.
        if (clazz != Bitmap::class.java &&
            clazz != File::class.java &&
            clazz != String::class.java) {

            callback.onResult(false, null, -1, activity.getString(R.string.is_unsupport_error))
            return
        }
        // The service and the listener are created on the first pick and reused by later picks.
        if (chooserService == null) {
            chooserService = ChooserService_Proxy.INSTANCE
        }
        if (chooserListener == null) {
            chooserListener = ChooserListener()
        }
        chooserService?.selectSingleForCrop(
            activity, 1, activity.getString(R.string.app_name),
            chooserListener, null, false
        )
    }

    private inner class ChooserListener :  ChooserCallback {

        override fun onStop() {

        }

        override fun onStart() {

        }

        override fun onMediaSelected(activity: BaseActivity, modelList: List<MediaModel>) {
            // When b_2.a reports true for the list, the selection is dropped and the callback is
            // not called; otherwise only the first item is used.
            if (b_2.a(modelList)) {
                return
            }
            this@AvatarPicker.onMediaSelected(modelList[0])
        }

        override fun onActivityAttached(activity: BaseActivity) {

        }

        override fun onChooserCreate() {

        }

        /**
         * Returning true here and in shouldFinishOnSelect lets the chooser close after a capture
         * or a selection.
         */
        override fun shouldFinishAfterCapture(): Boolean {
            return true
        }

        override fun checkMedia(media: MediaModel?): Pair<String, Boolean>? {
            return null
        }

        override fun shouldFinishOnSelect(): Boolean {
            return true
        }
    }

    private fun onMediaSelected(media: MediaModel?) {
        // The selection is stored before cropping; a null media clears it and starts nothing.
        selectedMedia = media
        selectedMedia?.let {
            cropMedia(it)
        }
    }

    // Hands the callback the value that matches the requested result type.
    private fun dispatchResult(success: Boolean, bitmap: Bitmap?, file: File?, uri: String?, code: Int, message: String?) {
        // Only the argument that matches clazz reaches the callback, so a String picker receives
        // the uploader's uris value.
        if (clazz == Bitmap::class.java) {
            callback.onResult(success, bitmap as T?, code, message)
        } else if (clazz == File::class.java) {
            callback.onResult(success, file as T?, code, message)
        } else if (clazz == String::class.java) {
            callback.onResult(success, uri as T?, code, message)
        }
    }

    private fun cropMedia(media: MediaModel?) {
        val tmpFile: File
        if(media == null) return
        tmpFile = File(media.filePath)
        val uri: Uri = Uri.fromFile(tmpFile)
        // The crop frame is 335 by 210 dp converted to pixels, regardless of the constructor's
        // width and height.
        val cropViewWidth: Int = FeedUtils.dpToPx(335F)
        val cropViewHeight: Int = FeedUtils.dpToPx(210F)
        // The output location is given as avatarDirPath and avatarFileName, the same pair
        // openAvatar reads.
        GalleryService_Proxy.INSTANCE.goToCropImageActivityForResult(
            fragment,
            requestCode,
            cropViewWidth,
            cropViewHeight,
            uri.toString(),
            avatarDirPath,
            avatarFileName,
            true
        )
    }

    /**
     * Uploads whatever file sits at the crop output path; if none exists, a toast is shown and the
     * callback is not called.
     */
    fun openAvatar() {
        var file: File = File("${avatarDirPath}/${avatarFileName}")
        if (!file.exists()) {
            ToastManager.showResId(activity, R.string.image_not_exist)
            return
        }
        // No bitmap is supplied here, so a Bitmap-typed picker receives null as its value.
        uploadAvatar(file, null)
    }

    private fun uploadAvatar(file: File, bitmap: Bitmap?) {
        // The dialog is shown on the UI thread, and the upload is handed to TaskManager; this
        // class never dismisses the dialog, so the callback's handler must do that.
        DebugFlags.runOnUiThread(Runnable {
            mProgressDialog.setMessage("正在上传")
            mProgressDialog.show()
        })
        val task = Runnable {
            ImageUploader.UploadHelper.uploadImage(activity,
                file.path, object : ImageUploader.UploadCallback {
                    override fun onUploadResult(success: Boolean, uris: String?, code: Int, message: String?) {
                        // Both the original file and the returned uris are forwarded, and
                        // dispatchResult keeps the one that matches the type.
                        dispatchResult(success, bitmap, file, uris, code, message)
                    }
                })
        }
        TaskManager.getInstance().execute(task)
    }
}
