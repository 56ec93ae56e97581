/*
 * Lottie drawable whose playback is driven by the drawable level instead of explicit play and stop
 * calls.
 */
package com.wellavio.android.common.widget;

import com.airbnb.lottie.LottieDrawable;

import b.a.a_2;

/**
 * @Description Lottie的Level版本AnimationDrawable
 */

public class LevelAnimationDrawable extends LottieDrawable {
    @Override
    protected boolean onLevelChange(int level) {
        a_2.b("onLevelChange() called with: level = [" + level + "]");

        // Any level below 10000 starts playback unless it is already running, exactly 10000 ends
        // it, and higher levels are ignored. The method always reports a change.
        if (level < 10000) {
            if (!isAnimating()){
                playAnimation();
            }
        } else if (level == 10000) {
            endAnimation();
        }

        return true;
    }

}
