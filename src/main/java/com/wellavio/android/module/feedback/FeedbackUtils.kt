/*
 * Persists a feedback max id in a private shared-preferences file, writing it asynchronously with
 * apply and logging it; a null id is ignored and leaves any stored value unchanged.
 */
package com.wellavio.android.module.feedback

import android.content.Context
import com.bytedance.common.utility.Logger

class FeedbackUtils {

    companion object FeedbackUtilsCompanion {

        val TAG = "FeedbackUtils"

        fun setFeedbackMaxId(context: Context, feedbackMaxId: Int?) {
            feedbackMaxId?.let {
                context.getSharedPreferences("feed_back_sp", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("feed_back_max_id", it)
                        .apply()
                Logger.d(TAG, "setFeedbackMaxId $it")
            }
        }
    }
}
