/*
 * Bundles a status code, draft and Int progress; publishResult is mutable and defaults to null.
 */
package com.wellavio.android.model.event

import com.wellavio.android.model.PublishResult
import com.wellavio.android.model.data.publish.PublishDraft

data class PublishStatusEvent(
    val statusCode: Int, val draft: PublishDraft,
    val progress: Int, var publishResult : PublishResult? = null
) {
    /**
     * Shares 0, 1 and 3 with ConcatStatusEvent and adds cancel, create, remove.
     */
    companion object {
        const val STATUS_SUCCESS = 0
        const val STATUS_PROGRESS = 1
        const val STATUS_FAILURE = 3
        const val STATUS_CANCEL = 4
        const val STATUS_CREATE = 5
        const val STATUS_REMOVE = 6
    }
}
