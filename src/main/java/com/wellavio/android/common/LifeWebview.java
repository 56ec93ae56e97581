package com.wellavio.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's web view (X5, or the system web view when X5 is not loaded). Work that needs the
 * page's script (rendering an item, pushing data) waits until the page has said it is ready
 * (the bridge's "ready" call); it then runs in order on the main thread.
 */
public class LifeWebview extends WebView {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean ready = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LifeWebview(Context context) {
        super(context);
    }

    public LifeWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isReady() {
        return ready;
    }

    /** Marks the page ready (or not, while a new page loads); becoming ready runs the queued work. */
    public void setReady(boolean ready) {
        // The flag changes under the queue's lock, so a task queued meanwhile is either drained
        // here or posted after the queued ones.
        synchronized (pending) {
            this.ready = ready;
            if (ready) {
                for (Runnable task : pending) {
                    mainHandler.post(task);
                }
                pending.clear();
            }
        }
    }

    /** Runs the task once the page is ready (at once, on the main thread, if it is already). */
    public void queueTask(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (pending) {
            if (ready) {
                mainHandler.post(task);
            } else {
                pending.add(task);
            }
        }
    }

    public void runWhenReady(Runnable task) {
        queueTask(task);
    }

    @Override
    public void destroy() {
        synchronized (pending) {
            pending.clear();
        }
        super.destroy();
    }
}
