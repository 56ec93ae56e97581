package com.wellavio.android.life.basefeed;

import android.graphics.Rect;
import android.support.v4.app.Fragment;

/**
 * A host (activity or fragment) of feed fragments: gives the fragment it shows and its visible
 * root area, and is told when a feed video goes full screen and back.
 */
public interface IProvideFragment {
    Fragment getFragment();

    void onEnterFullScreen();

    void onExitFullScreen();

    Rect provideRootView();
}
