/*
 * Loads the user's favorites page by page and adds or removes a single favorite, using a cached
 * box of BizCollection entries. Both operations go through the box with a QueryParams object that
 * carries the endpoint path, the request map and a BaseNetApi filter that turns the server
 * response into the callback's result type. Adding or removing a favorite first pushes a status
 * code to the feed, fixed-list and detail delegates, then sends the request. Exceptions raised
 * while building a request reach the callback as code 999.
 */
package com.wellavio.android.module.person.favorite;

import android.content.Context;

import com.wellavio.android.auto.DetailDelegateService_Proxy;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.QueryParams;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.thrift.favorite.BizCollection;
import com.wellavio.android.model.thrift.favorite.CollectRequest;
import com.wellavio.android.model.thrift.favorite.CollectResponse;
import com.wellavio.android.model.thrift.favorite.FetchFavoriteRequest;
import com.wellavio.android.model.thrift.favorite.FetchFavoriteResponse;
import com.wellavio.android.module.person.BaseNetApi;
import com.wellavio.android.tcache.callback.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FavoriteHelper  {
    Context context;
    Box<BizCollection> box;

    public FavoriteHelper(Context context) {
        this.context = context.getApplicationContext();
        // The box is created from the context as passed in, while only the application context is
        // kept in the field.
        this.box = JsonBoxStore.boxFor(context, BizCollection.class);
    }

    /**
     * userId is not read; every cached BizCollection in this box is cleared.
     */
    public void clear(long userId) {
        this.box.clear();
    }


    /**
     * On success a missing favorite list becomes an empty list, so callers get an empty collection
     * rather than null; on failure the filter returns null.
     */
    BaseNetApi<FetchFavoriteResponse, List<BizCollection>> getFavoritesFactory = new BaseNetApi<FetchFavoriteResponse, List<BizCollection>>(FetchFavoriteResponse.class) {
        @Override
        public List<BizCollection> convertResult(boolean isSuccess, FetchFavoriteResponse fetchFavoriteResponse, Map<String, String> map) {
            logging.core.Logger2.tag("FavoriteHelper").info("getFavoritesFactory isSuccess: " + isSuccess + " | fetchFavoriteResponse: " + fetchFavoriteResponse);
            return isSuccess ? (fetchFavoriteResponse.favorite != null ? fetchFavoriteResponse.favorite : new ArrayList()) : null;
        }
    };

    public void getFavorites(long pageIndex, long userId, int bizType, final DataCallback<Collection<BizCollection>> callback) {
        try {
            // pages hold 30 entries each
            long offset = pageIndex * 30L;
            // For page 2, offset is 60 and limit is 90; both values also go to getAllAsync as
            // extra arguments.
            long limit = 30L * (1L + pageIndex);
            QueryParams queryParams = new QueryParams();
            queryParams.setPath("https://api.example/life/client/favorite/list");
            queryParams.setParams(new FetchFavoriteRequest(bizType, offset, limit, userId).toMap());
            queryParams.setFilter(this.getFavoritesFactory);
            this.box.getAllAsync(queryParams, callback, Long.valueOf(offset), Long.valueOf(limit));
        } catch (Exception ex) {
            logging.core.Logger2.tag("FavoriteHelper").warn("getFavorites page: "
                    + pageIndex
                    + " | userId: "
                    + userId
                    + " | bizType: "
                    + bizType
                    + " | callback: "
                    + callback);
            if (callback != null) {
                // The failure report carries only pageIndex, unlike the success path, which passes
                // offset and limit as its extra values.
                callback.log(999, "system error", Long.valueOf(pageIndex));
            }
        }
    }

    /**
     * The result is just the success flag, so this filter never returns null; it is true or false.
     */
    BaseNetApi<CollectResponse, Boolean> addOrRemoveFavoritesFactory = new BaseNetApi<CollectResponse, Boolean>(CollectResponse.class) {
        @Override
        public Boolean convertResult(boolean isSuccess, CollectResponse collectResponse, Map<String, String> map) {
            logging.core.Logger2.tag("FavoriteHelper").info("addOrRemoveFavoritesFactory isSuccess: " + isSuccess);
            return Boolean.valueOf(isSuccess);
        }
    };

    public void addOrRemoveFavorite(String itemId, int bizType, boolean isCollect, String itemTitle, String toast, DataCallback callback) {
        try {
            QueryParams queryParams = new QueryParams();
            queryParams.setPath("https://api.example/life/client/favorite/collect");
            queryParams.setParams(new CollectRequest(bizType, itemId, isCollect, itemTitle, toast).toMap());
            // The offset is set to 1 here, as it is for the follow request in FollowHelper; the
            // list call does not set one.
            queryParams.setOffset(1);
            // Status 10 marks a collect and 11 an uncollect; the same code goes to all three
            // delegates before the request is sent.
            int status = isCollect ? 10 : 11;
            FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(itemId, status);
            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(itemId, status);
            DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(itemId, bizType, status);
            queryParams.setFilter(this.addOrRemoveFavoritesFactory);
            // itemId, bizType and isCollect are the extra values for the callback, matching those
            // sent by the catch block below.
            this.box.getAsync(queryParams, callback, itemId, Integer.valueOf(bizType), Boolean.valueOf(isCollect));
        } catch (Exception ex) {
            logging.core.Logger2.tag("FavoriteHelper").warn("addOrRemoveFavorite biz_id: " + itemId + " | bizType: " + bizType + " | collect: " + isCollect);
            if (callback != null) {
                callback.log(999, "system error", itemId, Integer.valueOf(bizType), Boolean.valueOf(isCollect));
            }
        }
    }
}
