/*
 * Single-instance facade over FixedListService.INSTANCE. Each method forwards straight to it,
 * filling the service's extra parameters with fixed null or false values. The notify methods also
 * reorder arguments, since the service takes the action type first and the item second.
 */
package com.wellavio.android.module.fixedlist_common;

import android.content.Context;
import android.util.Pair;

import com.wellavio.android.model.Comment;
import com.wellavio.android.model.FeedData;
import com.wellavio.android.model.ModelResult;

import java.util.List;

public enum FixedListServiceDelegate {
    INSTANCE;
    private FixedListService mService = FixedListService.INSTANCE;

    public void init(Context context) {
        mService.init(context);
    }

    public ModelResult<List<FeedData>> refresh(
            String requestUrl,
            List<Pair<String, String>> commonQueryParams,
            List<Pair<String, String>> extraParams) throws Exception {
        // The four trailing arguments are always null, false, false, null here, so callers cannot
        // set them through this facade.
        return mService.refresh(requestUrl, commonQueryParams, extraParams, null, false, false, null);
    }

    public ModelResult<List<FeedData>> loadMore(
            String maxCursor, List<Pair<String, String>> commonQueryParams,
            List<Pair<String, String>> extraParams) throws Exception {
        // Same fixed false, false, null tail as refresh. Unlike refresh, no request url is passed,
        // only the cursor.
        return mService.loadMore(maxCursor, commonQueryParams, extraParams, false, false, null);
    }

    public ModelResult<List<FeedData>> loadData(String url, List<Pair<String, String>> commonQueryParams,
                                                List<Pair<String, String>> extraParams, boolean isRefresh) {
        // Unlike refresh and loadMore, this declares no checked exception.
        return mService.loadData(url, commonQueryParams, extraParams, isRefresh, null);
    }

    public void clearMemory(String requestUrl) {
        mService.clearMemory(requestUrl);
    }

    public void notifyItemChanged(long groupId, int actionType) {
        // Arguments are swapped: the service receives the action type first, then the group id.
        mService.notifyItemChanged(actionType, groupId);
    }

    public void notifyItemFavourChanged(String groupId, int actionType) {
        // Forwards exactly as notifyItemChanged(String, int) does, with the same argument order.
        mService.notifyItemChanged(actionType, groupId);
    }

    public void notifyItemChanged(String groupId, int actionType) {
        mService.notifyItemChanged(actionType, groupId);
    }

    public void notifyItemChanged(Comment comment, int actionType) {
        mService.notifyItemChanged(actionType, comment);
    }

    public void deleteItem(long groupId) {
        // Sends fixed action type 7 with the group id, through the same service call as
        // notifyItemChanged(long, int).
        mService.notifyItemChanged(7, groupId);
    }

}
