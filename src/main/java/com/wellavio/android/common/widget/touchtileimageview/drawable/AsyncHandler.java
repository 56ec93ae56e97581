/*
 * Posts Runnables to the given Looper's queue and marks each message asynchronous when the
 * platform supports it, so sync barriers do not hold it back. The constructor checks support once,
 * and postAsync reads that flag on every post.
 */
package com.wellavio.android.common.widget.touchtileimageview.drawable;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AsyncHandler extends Handler {

    private boolean asyncEnabled = true;

    @SuppressLint("NewApi")
    AsyncHandler(Looper looper) {
        super(looper);

         /* Async message only for API 16+ */
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            asyncEnabled = false;
            return;
        }

        // On API 16 through 21, a test message is marked async. A NoSuchMethodError turns the flag
        // off, and the message is recycled either way.
        if(asyncEnabled && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
            /* Below API 22, check once that setAsynchronous is available
             * before relying on it.
            */
            Message msg = Message.obtain();
            try {
                msg.setAsynchronous(true);
            } catch (NoSuchMethodError e) {
                asyncEnabled = false;
            }
            msg.recycle();
        }
    }

    @SuppressLint("NewApi")
    public void postAsync(Runnable runnable) {
        final Message msg = Message.obtain(
                this, runnable);

        // Without async support, the message is sent as an ordinary one.
        if (asyncEnabled) {
            msg.setAsynchronous(true);
        }

        sendMessage(msg);
    }
}
