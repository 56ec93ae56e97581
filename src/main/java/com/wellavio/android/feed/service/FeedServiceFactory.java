/*
 * Creates the feed fragment for a given mode by asking the base feed factory for a FeedFragment
 * instance.
 */
package com.wellavio.android.feed.service;

import com.wellavio.android.common.ui.BaseCallbackFragment;
import com.wellavio.android.feed.view.FeedFragment;
import com.wellavio.android.life.basefeed.BaseFeedFragment;

public class FeedServiceFactory {

    public static BaseCallbackFragment createFeed(int mode) {
        return BaseFeedFragment.FACTORY.create(FeedFragment.class, mode);
    }
}
