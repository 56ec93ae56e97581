/*
 * Bundles a context, status code, draft and float progress into one value.
 */
package com.wellavio.android.model.event

import android.content.Context
import com.wellavio.android.model.data.publish.PublishDraft

data class ConcatStatusEvent(val appContext: Context, val statusCode: Int, val draft: PublishDraft,
                             val progress: Float) {
    /**
     * Constants for statusCode; the constructor does not enforce them.
     */
    companion object {
        const val STATUS_SUCCESS = 0
        const val STATUS_PROGRESS = 1
        const val STATUS_FAILURE = 3
    }
}
