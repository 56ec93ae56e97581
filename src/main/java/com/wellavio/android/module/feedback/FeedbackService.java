/*
 * Single-instance entry point that opens the feedback list or the feedback form from a given
 * context. Both methods do nothing for a null context and start their activity without passing on
 * the source code.
 */
package com.wellavio.android.module.feedback;

import android.content.Context;
import android.content.Intent;

import com.wellavio.android.module.feedback.feedback.FeedbackActivity;
import com.wellavio.android.module.feedback.feedbacklist.FeedbackListActivity;

public enum FeedbackService {

    INSTANCE;

    public void openFeedBackList(Context context, int source) {
        if (context != null) {
            context.startActivity(new Intent(context, FeedbackListActivity.class));
        }
    }

    public void openFeedBack(Context context, int source) {
        if (context != null) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }

    /**
     * Codes for where feedback was opened from, given as the source argument.
     */
    public static final int SOURCE_SETTING = 1;

    public static final int SOURCE_LOGIN = 2;

    public static final int SOURCE_PUBLISH = 3;
}
