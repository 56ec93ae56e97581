/*
 * Dialog click handler that runs the supplied confirm callback, then removes the given draft, if
 * any, from PublishDraftStore along with its files.
 */
package com.wellavio.android.module.publish.draft

import android.content.DialogInterface
import com.wellavio.android.model.data.publish.PublishDraft

/**
 * 返回确定监听
 *
 */
class BackConfirmListener(
        private val onConfirm: () -> Unit,
        private val draft: PublishDraft?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        onConfirm.invoke()
        draft?.run {
            PublishDraftStore.removeDraft(this, true)
        }
    }

}
