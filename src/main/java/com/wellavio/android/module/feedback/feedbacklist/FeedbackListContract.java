package com.wellavio.android.module.feedback.feedbacklist;

public interface FeedbackListContract {
    /**
     * Callbacks the feedback list view implements to show loading state and fetched results.
     */
    interface View2 {
        /**
         * Show loading progressbar.
         */
        void showLoading();

        /**
         * Dismiss progressbar.
         */
        void dismissLoading();

        /**
         * Notify the fetched data.
         */
        void notifyResult(FeedbackListObject feedbackListObject);
    }
}
