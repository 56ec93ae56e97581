/*
 * Declares a listener nested in FeedCallbacks with save-finished and close callbacks.
 */
package com.wellavio.android.feed.callbacks;

public interface FeedCallbacks {

    public interface CloseListener {
        void onSaveFinished();

        void onClose();
    }
}
