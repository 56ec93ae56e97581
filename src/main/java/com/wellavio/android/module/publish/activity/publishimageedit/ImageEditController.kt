/*
 * Drives the image-edit screen's toolbar. Back asks whether to discard edits. The right text
 * either applies a pending crop or saves every changed image, then publishes or closes. An image
 * counts as changed when its processPath differs from the path stored for its filePath in the
 * activity's mProcessSavedFilePath map, and the exit check and the save loop both use that test.
 * Saving runs as a tracked background task whose id the loading dialog shares, so cancelling the
 * dialog cancels the task. The main thread then dismisses the dialog and navigates.
 */
package com.wellavio.android.module.publish.activity.publishimageedit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.PublishActivity
import com.wellavio.android.module.publish.draft.PublishDraftStore
import com.wellavio.android.module.publish.image.ImageRenderView
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.data.publish.PublishImage
import java.io.File
import java.io.FileOutputStream

class ImageEditController(
        val activity: PublishImageEditActivity,
        private val needToPublish: Boolean,
        private val isFromDraft: Boolean,
        private var isFromSplash: Boolean) : View.OnClickListener {

    // 生成发布草稿，进入发布页或回传给调用方
    private fun launchPublish() {
        if (activity.editFilterfragment != null) {
            activity.editFilterfragment!!.reportEditEvent()
        }
        // The draft id is the current time in milliseconds as a string. The draft carries the
        // activity's image list, topic id and title, the parcelable from the "intent_mob_constant"
        // extra, the LogDataCache source and isFromDraft.
        val publishDraft = PublishDraft(
                System.currentTimeMillis().toString(),
                0,
                0,
                activity.imageDatas,
                null,
                activity.topicId,
                activity.topicTitle,
                null,
                null,
                0,
                activity.intent.getParcelableExtra("intent_mob_constant"),
                false,
                0,
                0,
                LogDataCache.getSource(),
                isFromDraft,
                null)
        // Without need_finish=true, PublishActivity opens with the draft and the result is
        // RESULT_OK with no data. Otherwise the draft goes back inside the result intent. In both
        // cases this screen finishes.
        if (!activity.intent.getBooleanExtra("need_finish", false)) {
            val intent = Intent(activity, PublishActivity::class.java)
            intent.putExtra("publish_draft", publishDraft)
            intent.putExtra("is_from_splash", isFromSplash)
            activity.startActivity(intent)
            activity.setResult(Activity.RESULT_OK)
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("publish_draft", publishDraft))
        }
        activity.finish()
    }

    /**
     * Time of the last accepted save click, used to drop repeats within 500 ms.
     */
    private var lastClickTime: Long = 0
    /**
     * One task id, shared by the save task and the dialog's cancel listener.
     */
    private val executor = TaskManager.getInstance().createTaskId()
    /**
     * Touches outside the dialog do not cancel it. Any other cancel stops the tracked save task.
     */
    val loadingDialog : LoadingDialog=LoadingDialog(activity).apply {
        setOnCancelListener{
            TaskManager.getInstance().cancel(executor)
        }
        setCanceledOnTouchOutside(false)
    }

    /**
     * When this view is absent, handleBack sees no changes and the save step writes and reports
     * nothing.
     */
    val imagePager: ViewPager? = activity.findViewById(R.id.vp_publish_image)
    private val sizeRightText = activity.getString(R.string.image_edit_size_right_text)

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                handleBack()
            }
            R.id.tv_right_text -> {
                onRightTextClick(v as TextView)
            }
        }
    }

    fun handleBack() {
        var modified = false
        imagePager?.let {
            for (i in 0 until activity.imageDatas.size) {
                val imageData = activity.imageDatas.get(i)
                // The first non-null image whose processPath differs from its saved path marks the
                // set as modified and ends the scan.
                if (imageData != null && imageData.processPath != activity.mProcessSavedFilePath.get(imageData.filePath)) {
                    modified = true
                    break
                }
            }
        }
        val onCancel = {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
        // confirmExit gets the modified flag and onCancel, which returns RESULT_CANCELED and
        // finishes.
        PublishDraftStore.confirmExit(null, modified, activity as BaseActivity, onCancel)
    }

    private fun onRightTextClick(v: TextView) {
        // When the text differs from the size-mode label, this acts as save. When it matches, the
        // tap crops and leaves size editing. Example: taps at 1000, 1300 and 1600 ms give the
        // first save, drop the second (300 < 500), and accept the third (600 ≥ 500), because only
        // accepted taps update lastClickTime.
        if (sizeRightText != v.text) {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return
            }
            lastClickTime = System.currentTimeMillis()
            saveEditedImages()
        } else {
            activity.editSizefragment?.cropImage()
            activity.imageVp?.setSizeEditing(false)
        }
    }

    private fun saveEditedImages() {
        loadingDialog.show()
        TaskManager.getInstance().executeTracked(executor, Runnable {
            if (imagePager != null) {
                val editedImageList = ArrayList<PublishImage>()
                val callback = PublishService_Proxy.INSTANCE.getImageEditCallbackCallback()
                for (i in 0 until activity.imageDatas.size) {
                    val imageData = activity.imageDatas.get(i)
                    if (imageData != null && imageData.processPath != activity.mProcessSavedFilePath.get(imageData.filePath)) {
                        // Pages are found by a tag equal to their index. A changed image whose
                        // page isn't found is neither written nor reported.
                        val item = imagePager.findViewWithTag<View>(i)
                        if (item != null) {
                            val filterType = activity.editFilterfragment?.filterArray?.get(i)
                            imageData.filterType = filterType
                            val imageRenderView = item.findViewById<ImageRenderView>(R.id.image_render_view)
                            val matrix = Matrix()
                            // The rotation pivots on the view centre with integer halving, e.g. a
                            // 1081×1440 view pivots at (540, 720).
                            val px = (imageRenderView!!.getWidth() / 2).toFloat()
                            val py = (imageRenderView!!.getHeight() / 2).toFloat()
                            matrix.postRotate(imageRenderView!!.getRotation(), px, py)
                            // The source bitmap for filePath is cut from (0,0) at the view's size
                            // and rotated by the view's rotation. createBitmap throws if that size
                            // exceeds the bitmap.
                            val result = Bitmap.createBitmap(activity.mProcessBitmap.get(imageData.filePath)!!, 0, 0, imageRenderView!!.getWidth(), imageRenderView!!.getHeight(), matrix, true)
                            val processPath = imageData.processPath
                            // The old file is deleted and recreated so the PNG replaces its
                            // content.
                            if (File(processPath).exists()) {
                                File(processPath).delete()
                            }
                            File(processPath).createNewFile()
                            FileOutputStream(processPath).use { fos ->
                                result.compress(Bitmap.CompressFormat.PNG, 0, fos)
                            }
                            editedImageList.add(imageData)
                        }
                    }
                }
                // The edited list goes to the callback only when not publishing.
                if (!activity.needToPublish) {
                    callback.onImagesEdited(editedImageList)
                }
            }
            // Marks the size fragment loaded, then blocks this background thread on its latch.
            activity.editSizefragment?.loaded = true
            activity.editSizefragment?.loadLatch?.await() // 等待图片处理完毕

            // The dialog and navigation must run on the main thread.
            MainThreadHelper.runOnMainThread(Runnable {
                loadingDialog.dismiss()
                if (activity.needToPublish) {
                    launchPublish()
                } else {
                    activity.finish()
                }
            })
        })
    }



}
