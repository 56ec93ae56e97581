package com.wellavio.android.module.publish.upload

import android.content.Context
import com.wellavio.android.model.data.publish.PublishDraft

/**
 * What a publisher tells PublishManager about the upload of one draft: progress in percent, the
 * upload service's answer on success (JSON), or its error code and log on failure.
 */
interface UploadListener {
    fun onProgressChanged(context: Context, draft: PublishDraft, progress: Int)

    fun onUploadSuccess(context: Context, draft: PublishDraft, response: String)

    fun onUploadFail(context: Context, draft: PublishDraft, errorCode: Int, errorLog: String?)
}
