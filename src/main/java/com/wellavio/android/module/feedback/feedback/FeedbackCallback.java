package com.wellavio.android.module.feedback.feedback;

import com.wellavio.android.common.utils.AsyncExecutor;

/**
 * Callback when feedback is committed.
 */
public interface FeedbackCallback extends AsyncExecutor.Taggable {
    /**
     * Called after the feedback has been committed.
     */
    void onSuccess();

    /**
     * Called when the commit does not succeed.
     */
    void onFail();
}
