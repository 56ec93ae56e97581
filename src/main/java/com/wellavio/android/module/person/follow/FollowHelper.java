/*
 * Pages through a user's follow list or fans list and follows or unfollows a user, keeping a
 * separate cursor and has-more flag for each tab. getFollowings picks the tab's cursor and stops
 * early once that tab reports no more data. The getFollowingsFactory filter then updates that
 * cursor and flag from each successful response, using the request's "type" parameter to tell the
 * two tabs apart. resetCursor clears the shared User box and rewinds one tab, so it must be called
 * before reloading a tab from the start. followOrCancel notifies the feed, list and detail
 * delegates and then sends the request.
 */
package com.wellavio.android.module.person.follow;

import android.content.Context;
import android.text.TextUtils;

import com.wellavio.android.auto.DetailDelegateService_Proxy;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.QueryParams;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.model.thrift.relation.FollowRequest;
import com.wellavio.android.model.thrift.relation.FollowResponse;
import com.wellavio.android.model.thrift.relation.GetFollowListRequest;
import com.wellavio.android.model.thrift.relation.GetFollowListResponse;
import com.wellavio.android.module.person.BaseNetApi;
import com.wellavio.android.module.person.user.UserHelper;
import com.wellavio.android.tcache.callback.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FollowHelper {
    Context context;
    UserHelper listener;
    Box<User> box;
    /**
     * Overwritten from each successful list response in getFollowingsFactory.
     */
    public int followingCount;
    public int followTopicCount;
    /**
     * 0 means no page has been loaded yet; the factory treats any value of 0 or less as empty and
     * takes the next server cursor.
     */
    long followCursor = 0L;
    long fansCursor = 0L;
    boolean followHasMore = true;
    boolean fansHasMore = true;


    public FollowHelper(Context context1, UserHelper userHelper) {
        this.context = context1.getApplicationContext();
        this.listener = userHelper;
        this.box = JsonBoxStore.boxFor(context1, User.class);
    }


    /**
     * The box is shared by both tabs, so clearing it drops the cached users for both, while only
     * the chosen tab's cursor and has-more flag are rewound; userId is not read.
     */
    public void resetCursor(long userId, boolean isFansTab) {
        this.box.clear();
        if (isFansTab) {
            this.fansCursor = 0L;
            this.fansHasMore = true;
        } else {
            this.followCursor = 0L;
            this.followHasMore = true;
        }
    }

    BaseNetApi<GetFollowListResponse, List<User>> getFollowingsFactory = new BaseNetApi<GetFollowListResponse, List<User>>(GetFollowListResponse.class) {
        @Override
        public List<User> convertResult(boolean isSuccess, GetFollowListResponse getFollowListResponse, Map<String, String> params) {
            logging.core.Logger2.tag("FollowHelper").info("getFollowingsFactory isSuccess: " + isSuccess + " | response: " + getFollowListResponse);
            if (isSuccess) {
                // Cursor state is only touched when the server cursor is non-negative and the
                // request params name a type; otherwise the users are still returned but the
                // cursors stay as they are.
                if (getFollowListResponse.cursor >= 0) {
                    if (params != null && !TextUtils.isEmpty(params.get("type"))) {
                        logging.core.Logger2.tag("FollowHelper").info("getFollowingsFactory type: " + params.get("type") + " | fansCursor: " + fansCursor + " | followCursor: " + followCursor);
                        if (String.valueOf(1).equals(params.get("type"))) {
                            // A stored cursor only moves downward: starting at 0, a response
                            // cursor of 120 is stored, then 90 replaces it, but a later 150 leaves
                            // it at 90. hasMore is overwritten on every response.
                            if (getFollowListResponse.cursor < fansCursor || fansCursor <= 0L) {
                                fansCursor = getFollowListResponse.cursor;
                            }
                            fansHasMore = getFollowListResponse.hasmore;
                        } else {
                            if (getFollowListResponse.cursor < followCursor || followCursor <= 0L) {
                                followCursor = getFollowListResponse.cursor;
                            }
                            followHasMore = getFollowListResponse.hasmore;
                        }
                    } else {
                        logging.core.Logger2.tag("FollowHelper").info("getFollowingsFactory params is null or dont't contain type");
                    }
                }
                // The result starts with the followed users and then appends the divider and the
                // recommended users, so callers see one flat list.
                List<User> users = new ArrayList();
                if (getFollowListResponse.users != null) {
                    logging.core.Logger2.tag("FollowHelper").info("getFollowingsFactory response.users: " + getFollowListResponse.users.size());
                    users.addAll(getFollowListResponse.users);
                }
                if (getFollowListResponse.recommend_users != null && getFollowListResponse.recommend_users.size() > 0) {
                    logging.core.Logger2.tag("FollowHelper").info("getFollowingsFactory response.recommend_users: " + getFollowListResponse.recommend_users.size());
                    // placeholder entry separating followed users from recommended ones
                    User dividerUser = new User();
                    // The divider has id "-999" and is only added when the recommended list is
                    // non-empty.
                    dividerUser.id = "-999";
                    dividerUser.isRecommendDivide = true;
                    users.add(dividerUser);
                    users.addAll(getFollowListResponse.recommend_users);
                }
                if (getFollowListResponse != null) {
                    followingCount = getFollowListResponse.following_count;
                    followTopicCount = getFollowListResponse.follow_topic_count;
                }
                return users;
            }
            return null;
        }
    };

    /**
     * When the tab has no more data the method returns without calling the callback at all, so
     * callers must not wait for a reply in that case.
     */
    public void getFollowings(long pageIndex, long userId, boolean isFansTab, final DataCallback<Collection<User>> callback) {
        if (isFansTab) {
            if (!this.fansHasMore) {
                return;
            }
        } else if (!this.followHasMore) {
            return;
        }
        try {
            QueryParams queryParams = new QueryParams();
            queryParams.setPath("https://api.example/life/client/relation/get_follow_list");
            GetFollowListRequest getFollowListRequest;
            if (isFansTab) {
                // Type 1 asks for fans and 2 for followings, 30 users per page; the factory reads
                // this type back from the params to choose which cursor to update.
                getFollowListRequest = new GetFollowListRequest(userId, this.fansCursor, 30, 1);
            } else {
                getFollowListRequest = new GetFollowListRequest(userId, this.followCursor, 30, 2);
            }
            queryParams.setParams(getFollowListRequest.toMap());
            queryParams.setFilter(this.getFollowingsFactory);
            // pageIndex is not part of the request, which relies on the stored cursor; it is only
            // passed to the callback as an extra value.
            this.box.getAllAsync(queryParams, callback, Long.valueOf(pageIndex));
        } catch (Exception ex) {
            logging.core.Logger2.tag("FollowHelper").warn("getFollowings page: " + pageIndex + " | userId: " + userId + " | isFans: " + isFansTab + " | " + ex.getMessage());
            if (callback != null) {
                callback.log(999, "system error", Long.valueOf(pageIndex));
            }
        }
    }

    public void followOrCancel(final long userId, final int action, final DataCallback<Long> callback) {
        try {
            QueryParams queryParams = new QueryParams();
            queryParams.setPath("https://api.example/life/client/relation/follow");
            queryParams.setOffset(1);
            queryParams.setParams(new FollowRequest(userId, action).toMap());
            // An action of 2 maps to status 3, and every other action maps to 2; the status is
            // sent to the delegates before the request.
            int status = action == 2 ? 3 : 2;
            FeedDelegateService_Proxy.INSTANCE.notifyFollowChanged(userId, status);
            // The fixed-list delegate gets the user id through its generic notifyItemChanged, not
            // a follow-specific call.
            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(userId, status);
            DetailDelegateService_Proxy.INSTANCHE.notifyFollowChanged(userId, status);
            // The filter captures userId, so a successful reply gives the callback the id that was
            // followed or unfollowed; a failure gives null.
            queryParams.setFilter(new BaseNetApi<FollowResponse, Long>(FollowResponse.class) {
                @Override
                public Long convertResult(boolean isSuccess, FollowResponse followResponse, Map<String, String> params) {
                    logging.core.Logger2.tag("FollowHelper").info("followOrCancelFollow isSuccess: " + isSuccess + " | userId: " + userId);
                    return isSuccess ? Long.valueOf(userId) : null;
                }
            });
            this.box.getAsync(queryParams, callback, Long.valueOf(userId), Integer.valueOf(action));
        } catch (Exception ex) {
            logging.core.Logger2.tag("FollowHelper").warn("followOrCancelFollow userId: " + userId + " | action: " + action + " | " + ex.getMessage());
            if (callback != null) {
                // The failure report repeats userId and action, the same extra values that
                // getAsync receives.
                callback.log(999, "system error", Long.valueOf(userId), Integer.valueOf(action));
            }
        }
    }
}
