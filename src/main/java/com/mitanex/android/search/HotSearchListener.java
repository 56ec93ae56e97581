/*
 * Taggable callback for a hot search load: success delivers the trending response, failure a
 * message.
 */
package com.mitanex.android.search;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.model.thrift.search.SearchTrendingResponse;

public interface HotSearchListener extends Taggable {
    void onLoadHotSearchSuccess(SearchTrendingResponse searchTrendingResponse);

    void onLoadHotSearchFail(String message);
}
