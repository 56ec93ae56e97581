/*
 * Shows short messages in two ways: WindowToast windows that this singleton tracks, and plain
 * system Toast objects built from the toast_simple layout. showWindowToast shows a toast only when
 * its context is the activity returned by BaseActivity.getCurrentActivity(). It first hides any
 * toast still showing, then posts a ToastRunnable on the main-thread handler that hides the toast
 * after its duration. currentToast, currentTask and isShowing describe the one toast on screen,
 * and queue holds tasks that showNext posts once nothing is showing.
 */
package com.wellavio.android.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavio.android.common.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Toast 显示管理类, WindowToast 仅在其 Context 为当前 Activity 时显示
 */
public class ToastManager {
    private static ToastManager instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private WindowToast currentToast;
    private ToastRunnable currentTask;
    private Queue<ToastRunnable> queue = new LinkedList<>();
    private boolean isShowing;

    private ToastManager() {

    }

    /**
     * Double-checked lazy creation; the first caller creates the instance while holding the class
     * lock.
     */
    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public static void show(Context context, final String message) {
        showSimple(context, message, 0);
    }

    public static void showSimple(Context context, final String message, final int iconId) {
        if (context == null) {
            return;
        }
        // Type 1 is the centered toast_simple layout with the default 2000 ms duration.
        WindowToast toast = new WindowToast(context, 1).setTextAndIcon(message, iconId);
        getInstance().showWindowToast(toast);
    }

    public static void showCentered(Context context, final String message) {
        showCenteredWithIcon(context, message, Gravity.CENTER);
    }

    public static void showCenteredWithIcon(Context context, final String message, int locate) {
        showCustomToast(context, message, 0, 0, locate);
    }

    /**
     * locate is a Gravity value. A duration of 0 uses Toast.LENGTH_SHORT; any other value posts a
     * cancel after that many milliseconds on a Handler for the calling thread, so the caller needs
     * a Looper. An empty message or a non-positive icon id hides the matching view.
     */
    public static void showCustomToast(Context context, final String message, final int iconId, long duration, int locate) {
        if (context == null) {
            return;
        }
        final Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(locate, 0, 0);
        if (duration == 0) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            Handler offHandler = new Handler();
            offHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, duration);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_simple,null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        if (!TextUtils.isEmpty(message) && tv != null) {
            tv.setText(message);
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
        if (iconId > 0 && iv != null) {
            iv.setImageResource(iconId);
        } else {
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
        toast.setView(view);
        toast.show();
    }

    public static void showResId(Context context, int message) {
        showResIdWithDuration(context, message,0,0L);
    }

    /**
     * message is a string resource id; 0 or less gives null text, which showCustomToast hides.
     * These toasts are always centered.
     */
    public static void showResIdWithDuration(Context context, int message, int iconId, long duration) {
        String tip = null;
        if (message > 0) {
            tip = context.getString(message);
        }
        showCustomToast(context, tip, iconId, duration, Gravity.CENTER);
    }

    private synchronized void showWindowToast(WindowToast windowToast) {
        if (windowToast == null) {
            return;
        }
        // Contexts are compared by reference. A toast whose context is not the current activity is
        // released without being shown.
        if (windowToast.isSameContext(BaseActivity.getCurrentActivity())) {
            // Keeps one window toast on screen: the toast already showing is hidden first, with a
            // slide-out for type 2 and at once for type 1.
            dismissCurrent(false);
            currentToast = windowToast;

            try {
                windowToast.show();
                // Mode 2 is the hide task; it runs getDuration() milliseconds later on the main
                // looper.
                currentTask = new ToastRunnable(2, windowToast);
                handler.postDelayed(currentTask, windowToast.getDuration());
                isShowing = true;
            } catch (Exception e) {
                // If show throws, the toast is released and no longer tracked, and isShowing stays
                // false as dismissCurrent left it.
                currentToast.reset();
                currentToast = null;
                e.printStackTrace();
            }

        } else {
            windowToast.reset();
        }
    }

    private void showNext() {
        // Nothing starts while a toast is showing; each hide task calls this again once it has
        // cleared isShowing.
        if (isShowing || queue.isEmpty()) {
            return;
        }
        ToastRunnable task = queue.poll();
        handler.post(task);
    }

    private void dismissCurrent(boolean now) {
        try {
            // State 2 means the toast is on screen. Removing currentTask cancels its pending hide
            // task so that task does not run later.
            if (currentToast != null && currentToast.getState() == 2) {
                currentToast.hide(now);
                currentToast.reset();
                handler.removeCallbacks(currentTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentToast.reset();
        }
        // Cleared even when nothing was showing, so showNext can proceed.
        isShowing = false;
    }

    private static WindowToast createToast(int mode, int messageType, int mainTextRes, int subTextRes, final View customView) {
        switch (mode) {
            default:
                return null;
        }
    }

    /**
     * Deferred task run on the main handler. Mode 1 builds a toast from param1 to param4 and
     * anchorView and shows it; showWindowToast ignores a null toast. Mode 2 hides the toast and
     * then moves on to the queue.
     */
    private class ToastRunnable implements Runnable {
        private int param1;
        private int param2;
        private int param3;
        private int param4;
        private View anchorView;
        private int mode;
        private WindowToast toast;

        ToastRunnable(int mode, WindowToast toast) {
            this.mode = mode;
            this.toast = toast;
        }

        @Override
        public void run() {

            switch (mode) {
                case 1:
                    WindowToast windowToast = createToast(param1, param2, param3, param4, anchorView);
                    showWindowToast(windowToast);
                    break;

                case 2:
                    if (toast != null) {
                        dismissToast();
                    }
                    isShowing = false;
                    showNext();
                    break;
                default:
                    break;
            }
            // Clears references after running so a finished task holds neither the toast nor
            // views.
            resetFields();


        }

        private void dismissToast() {
            // hide(false) slides a type 2 toast out. reset then returns early while that animation
            // runs, and the toast's own removal runnable releases it afterwards.
            if (toast.getState() == 2) {
                try {
                    toast.hide(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            toast.reset();
            isShowing = false;
        }

        private void resetFields() {
            this.anchorView = null;
            this.toast = null;
            this.param2 = 0;
            this.param1 = 0;
            this.param3 = 0;
            this.mode = 0;
        }
    }
}
