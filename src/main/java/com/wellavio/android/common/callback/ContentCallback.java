package com.wellavio.android.common.callback;

import android.graphics.Rect;

/**
 * A content page hosted by a container screen: tells the host which area of the screen its
 * content takes.
 */
public interface ContentCallback {
    Rect provideRootView();
}
