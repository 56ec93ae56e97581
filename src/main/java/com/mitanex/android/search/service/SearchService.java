/*
 * Enum singleton whose only entry opens the search screen from the caller's activity and passes
 * along log data read from that same activity.
 */
package com.mitanex.android.search.service;

import android.app.Activity;

import com.mitanex.android.search.ui.SearchActivity;
import com.wellavio.android.common.callback.LogDataCache;

public enum SearchService {
    INSTANCE;

    /**
     * Go to search activity
     */
    public void goToSearchActivity(Activity activity) {
        // A null activity is ignored, so no screen is started.
        if (activity != null) {
            SearchActivity.Companion.start(activity, LogDataCache.getLogData(activity));
        }
    }
}
