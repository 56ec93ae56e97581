/*
 * Callback made when a SlideActivity draws an activity's content beneath its panel.
 */
package com.wellavio.android.common.ui.slide;

public interface SlideableViewDrawListener {

    void onSlideableViewDraw();
}
