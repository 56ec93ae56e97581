package com.wellavio.android.module.feedback.feedback;

import com.wellavio.android.common.utils.task.Taggable;

/**
 * Callback when feedback is committed.
 */
public interface FeedbackCallback extends Taggable {
    /**
     * Called after the feedback has been committed.
     */
    void onSuccess();

    /**
     * Called when the commit does not succeed.
     */
    void onFail();
}
