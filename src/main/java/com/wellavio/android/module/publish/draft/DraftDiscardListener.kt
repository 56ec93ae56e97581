/*
 * Dialog click handler that removes the given draft from PublishDraftStore and deletes its files,
 * whichever button triggers it.
 */
package com.wellavio.android.module.publish.draft

import android.content.DialogInterface
import com.wellavio.android.model.data.publish.PublishDraft

/**
 * 草稿废弃监听
 *
 */
class DraftDiscardListener(
        private val draft: PublishDraft
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        PublishDraftStore.removeDraft(draft, true)
    }

}
