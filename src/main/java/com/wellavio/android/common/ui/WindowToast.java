/*
 * Shows a toast as its own window through WindowManager. Type 1 is a centered toast_simple view;
 * type 2 is a full-width toast_sticky view placed under the status and title bars that slides in
 * and out by 26dp. An instance moves through state 1, 2, 3 and 4; show works only from state 1 and
 * hide only from state 2, so an instance is shown at most once. hide either removes the window at
 * once or starts the hide animation and posts a runnable that removes the window and calls reset
 * afterwards.
 */
package com.wellavio.android.common.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.DeviceUtils;
import com.bytedance.ies.uikit.util.StatusBarUtils;
import com.wellavio.android.common.R;

/**
 * toast显示在window上，有顶部黏性的效果
 */
public class WindowToast {

    private Context context;
    /**
     * 1 is the simple centered toast and 2 the sticky top toast; any other value inflates no view.
     */
    private int type;

    /**
     * 状态：1 已创建，2 显示中，3 已移除，4 已释放
     */
    private int state;

    /**
     * 窗口容器
     */
    private FrameLayout container;
    /**
     * window
     */
    private WindowManager windowManager;

    /**
     * toast view
     */
    private View toastView;
    private LottieAnimationView lottieView;

    /**
     * 消失和显示时，toast自身的动画
     */
    private Animator showAnimator;
    private Animator hideAnimator;

    /**
     * toast 显示时间
     */
    private long duration;

    /**
     * Created lazily and reused, so hide can remove that same pending instance from mainHandler.
     */
    private Runnable hideRunnable;
    /**
     * Shared by all instances and bound to the main looper, where the delayed removal runs.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public WindowToast(Context context, int type) {
        this(context, type, 2000L);
    }

    public WindowToast(Context context, int type, long duration) {
        this.type = type;
        this.context = context;
        // Negative durations fall back to 2000 ms; 0 is kept.
        this.duration = duration < 0 ? 2000L : duration;
        initViews();
        state = 1;
    }

    public WindowToast setText(String message, int bgType) {
        // Only sticky toasts of type 2 take this text; empty text keeps the layout's default.
        if (type != 2 || TextUtils.isEmpty(message) || toastView == null) {
            return this;
        }
        TextView textView = (TextView) toastView.findViewById(R.id.content);
        if (textView != null) {
            textView.setText(message);
            textView.setBackgroundResource(getBackgroundRes(bgType));
        }
        return this;
    }

    public WindowToast setTextAndIcon(String text, int resId) {
        // Only simple toasts of type 1 take this; empty text or a non-positive icon id hides the
        // matching view.
        if (type != 1 || toastView == null) {
            return this;
        }
        TextView tv = (TextView) toastView.findViewById(R.id.text);
        ImageView iv = (ImageView) toastView.findViewById(R.id.icon);
        if (!TextUtils.isEmpty(text) && tv != null) {
            tv.setText(text);
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
        if (resId > 0 && iv != null) {
            iv.setImageResource(resId);
        } else {
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public WindowToast setView(View view) {
        container.removeAllViews();
        // A view that already has a parent is not added, which leaves the container empty.
        if (view.getParent() == null) {
            container.addView(view);
        }

        return this;
    }

    public long getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    public boolean isSameContext(Context context) {
        // Reference comparison, so a different activity instance or the application context never
        // matches.
        return context == this.context;
    }

    private void initViews() {

        container = new FrameLayout(context);
        toastView = inflateView();
    }

    /**
     * 根据type，选择不同背景
     */
    private int getBackgroundRes(int bgType) {
        // bgType 1 and unknown values use the sticky drawable; 2 and 3 use color resources.
        if (bgType == 1) {
            return R.drawable.bg_sticky_toast;
        } else if (bgType == 2) {
            return R.color.toast_bg_negative;
        } else if (bgType == 3) {
            return R.color.toast_bg_error;
        } else {
            return R.drawable.bg_sticky_toast;
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.LAST_SUB_WINDOW);

        if (type == 2) {
            int sbHeight = StatusBarUtils.getStatusBarHeight(context);
            int titleHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.title_bar_height);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.x = 0;
            // Example: a 24px status bar and a 48px title bar place the toast 72px from the top.
            layoutParams.y = sbHeight + titleHeight;
            layoutParams.gravity = Gravity.TOP;

        } else {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.gravity = Gravity.CENTER;
        }
        /*
            PixelFormat.TRANSPARENT：透明。
         */
        layoutParams.format = PixelFormat.TRANSPARENT;
        /*
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE：窗口不获取输入焦点。
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL：窗口区域外的触摸事件传递给后面的窗口。
        */
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                .LayoutParams.FLAG_NOT_TOUCH_MODAL;

        return layoutParams;
    }

    private View inflateView() {
        if (type == 1) {
            // With attachToRoot true, inflate adds the layout to container and returns container
            // itself, so toastView, and the animations that target it, refer to the whole
            // FrameLayout.
            return LayoutInflater.from(context).inflate(
                    R.layout.toast_simple,
                    container,
                    true);
        } else if (type == 2) {
            return LayoutInflater.from(context).inflate(
                    R.layout.toast_sticky,
                    container,
                    true);
        } else {
            return null;
        }
    }

    private Animator getShowAnimator() {
        if (showAnimator == null) {
            // The target is left null here and set to toastView before each start, so one animator
            // serves every run; it moves from 26dp above up to the resting position.
            showAnimator = ObjectAnimator.ofFloat(null, "translationY",
                    -(int) DeviceUtils.dipToPx(context, 26F), 0);
            showAnimator.setDuration(300L);
        }
        return showAnimator;
    }

    private Animator getHideAnimator() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat
                    (null, "translationY", 0, -(int) DeviceUtils.dipToPx
                            (context, 26F));
            hideAnimator.setDuration(300L);
        }
        return hideAnimator;
    }

    private Runnable getHideRunnable() {

        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures, such as when the window is already gone, are only printed; the
                        // state still moves to 3 and reset follows.
                        windowManager.removeView(container);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    state = 3;
                    reset();
                }
            };
        }
        return hideRunnable;
    }

    public void show() {
        if (state != 1) {
            return;
        }
        // Looked up from the toast's context on each show; the container is then added as a new
        // window with parameters chosen by type.
        windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        windowManager.addView(container, createLayoutParams());
        // A Lottie view plays only when one is present and visible.
        if (lottieView != null && lottieView.getVisibility() == View.VISIBLE) {
            lottieView.playAnimation();
        }

        if (type == 2) {
            Animator showAnimator = getShowAnimator();
            showAnimator.setTarget(toastView);
            showAnimator.start();
        }
        state = 2;
    }

    public void hide(boolean now) {
        if (state != 2) {
            return;
        }
        if (lottieView != null && lottieView.getVisibility() == View.VISIBLE && lottieView.isAnimating()) {
            lottieView.cancelAnimation();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        // Simple toasts and forced hides remove the window at once. If a hide animation is
        // running, it and its pending removal are cancelled first, so the window is not removed
        // twice.
        if (type != 2 || now) {
            if (hideAnimator != null && hideAnimator.isRunning()) {
                hideAnimator.cancel();
                mainHandler.removeCallbacks(getHideRunnable());
            }
            windowManager.removeView(container);
            state = 3;
        } else {
            // Sticky toasts slide out first; removal and reset are posted to run after the 300 ms
            // animation.
            Animator hideAnimator = getHideAnimator();
            hideAnimator.setTarget(toastView);
            hideAnimator.start();

            long animTime = hideAnimator.getDuration();
            mainHandler.postDelayed(getHideRunnable(), animTime);
        }
    }

    // 释放引用，进入状态4；消失动画进行中时不释放
    public void reset() {
        // Returning here keeps windowManager and container for the pending hide runnable, which
        // calls reset again once it has removed the window.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        context = null;
        windowManager = null;
        container = null;
        toastView = null;
        lottieView = null;
        showAnimator = null;
        hideAnimator = null;
        state = 4;
    }
}
