/*
 * Dialog click handler that acts on a draft by status. A status-1 draft is handed straight to
 * PublishManager with the application context. Any other status opens PublishActivity with the
 * draft under the "publish_draft" extra.
 */
package com.wellavio.android.module.publish.draft

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.module.publish.activity.PublishActivity
import com.wellavio.android.module.publish.upload.PublishManager

/**
 * 草稿恢复监听
 *
 */
class DraftRestoreListener(
        private val draft: PublishDraft,
        private val context: Context
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (draft.status == 1) {
            PublishManager.publish(context.applicationContext, draft)
        } else {
            val intent = Intent(context, PublishActivity::class.java)
            intent.putExtra("publish_draft", draft)
            context.startActivity(intent)
        }
    }

}
