package com.wellavio.android.common.widget.touchtileimageview;

/**
 * Events of a touch image view: animation or pull progress, taps, and the pull-down-to-dismiss
 * outcome.
 */
public interface TransitionCallback {

    /**
     * Progress of the enter/exit transition, or the background alpha while pulling down (0 to 1,
     * the pull may report up to 1.3).
     */
    void onProgress(float progress);

    void onClick();

    void onLongPress();

    /**
     * A pull down or scale down went far enough: the host should close.
     */
    void onDismiss();

    void onSettled();

    /**
     * A pull down was released without dismissing and the image has sprung back.
     */
    void onCancel();

    /**
     * A vertical pull-down-to-dismiss drag has started.
     */
    default void onPullDownStart() {
    }
}
