/*
 * Marker interface that extends SlideableViewDrawListener without adding any methods.
 */
package com.wellavio.android.common.ui.slide;

public interface ExtendedSlideDrawListener extends SlideableViewDrawListener {

}
