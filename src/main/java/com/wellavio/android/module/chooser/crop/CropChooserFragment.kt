package com.wellavio.android.module.chooser.crop

import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.module.chooser.ChooserService
import com.wellavio.android.module.chooser.MediaChooserFragment
import com.ss.android.socialbase.mediamanager.MediaModel

/**
 * 选中媒体后直接回调选择结果，不进入预览页。
 */
class CropChooserFragment : MediaChooserFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A tap reports that one item as the whole chosen list instead of opening a preview. The
     * activity stays open only when a callback exists and shouldFinishAfterCapture is false. With no
     * callback, or when it asks to finish, it finishes.
     */
    override fun previewMedia(position: Int, model: MediaModel) {
        val callback =
            ChooserService.INSTANCE.chooserCallback
        callback?.onMediaSelected(activity as? BaseActivity, listOf(model))
        if (callback != null && !callback.shouldFinishAfterCapture()) {
            return
        }
        activity?.finish()
    }

    override fun checkMediaValid(media: MediaModel): Boolean {

        return false
    }
}
