/*
 * Loads recommended topics and a user's topic list, and sends subscribe or unsubscribe requests,
 * through two JSON-backed Boxes. Each request builds a QueryParams with an endpoint path, a
 * request object converted to a map, and one of three BaseNetApi converters. The converter turns
 * the typed response into the value handed to the caller's callback. Paged requests use a window
 * of ten: start = page * 10 and end = start + 10. The user-topics converter also copies following
 * and topic counts into the shared FollowHelper. A subscribe change notifies two list delegates
 * before the request and posts a TopicFollowSuccessEvent after it succeeds. When request setup
 * throws and a callback is given, the callback gets code 999 with "system error".
 */
package com.wellavio.android.module.person.topic;

import android.content.Context;

import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.QueryParams;
import com.wellavio.android.model.event.TopicFollowSuccessEvent;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.thrift.pack_topic.Topic;
import com.wellavio.android.model.thrift.profile.UserTopicRequest;
import com.wellavio.android.model.thrift.profile.UserTopicResponse;
import com.wellavio.android.model.thrift.topic.RecommendTopic;
import com.wellavio.android.model.thrift.topic.RecommentTopicsRequest;
import com.wellavio.android.model.thrift.topic.RecommentTopicsResponse;
import com.wellavio.android.model.thrift.topic.SubscribeTopicRequest;
import com.wellavio.android.model.thrift.topic.SubscribeTopicResponse;
import com.wellavio.android.module.person.BaseNetApi;
import com.wellavio.android.module.person.follow.FollowHelper;
import logging.core.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TopicHelper {

    /**
     * Returns null on failure, and an empty list rather than null when a successful response
     * carries no data.
     */
    BaseNetApi<RecommentTopicsResponse, List<RecommendTopic>> topicsFactory = new BaseNetApi<RecommentTopicsResponse, List<RecommendTopic>>(RecommentTopicsResponse.class) {
        @Override
        public List<RecommendTopic> convertResult(boolean isSuccess, RecommentTopicsResponse response, Map<String, String> params) {
            Logger2.forTag("TopicHelper").info("getTopicsFactory isSuccess: " + isSuccess + " | response: " + response);
            List<RecommendTopic> recommendTopicList = null;
            if (isSuccess) {
                recommendTopicList = response.data != null ? response.data : new ArrayList<RecommendTopic>();
            }
            return recommendTopicList;
        }
    };
    /**
     * Yields true on success and null, not false, on failure.
     */
    BaseNetApi<SubscribeTopicResponse, Boolean> subscribeFactory = new BaseNetApi<SubscribeTopicResponse, Boolean>(SubscribeTopicResponse.class) {
        @Override
        public Boolean convertResult(boolean isSuccess, SubscribeTopicResponse response, Map<String, String> params) {
            Logger2.forTag("TopicHelper").info("factory isSuccess: " + isSuccess);
            return isSuccess ? true : null;
        }
    };
    BaseNetApi<UserTopicResponse, List<Topic>> userTopicsFactory = new BaseNetApi<UserTopicResponse, List<Topic>>(UserTopicResponse.class) {
        @Override
        public List<Topic> convertResult(boolean isSuccess, UserTopicResponse response, Map<String, String> params) {
            Logger2.forTag("TopicHelper").info("getUserTopicsFactory isSuccess: " + isSuccess + " | response: " + response);
            List<Topic> userTopicAll = null;
            // The counts are copied whenever a response object exists, even if the call failed.
            // personInfo is read when conversion runs, after the constructor has set it.
            if (response != null) {
                personInfo.followingCount = response.following_count;
                personInfo.followTopicCount = response.follow_topic_count;
            }
            if (isSuccess) {
                userTopicAll = response.topic_list != null ? response.topic_list : new ArrayList<Topic>();
            }
            return userTopicAll;
        }
    };
    /**
     * Holds recommended topics from getTopics; topicBox serves both user topic lists and subscribe
     * requests.
     */
    Box<RecommendTopic> recommendTopicBox;
    Box<Topic> topicBox;
    Context context;
    FollowHelper personInfo;

    public TopicHelper(Context context, FollowHelper personInfo) {
        // Only the application context is kept, but both boxes are created from the context
        // argument as passed.
        this.context = context.getApplicationContext();
        recommendTopicBox = JsonBoxStore.boxFor(context, RecommendTopic.class);
        topicBox = JsonBoxStore.boxFor(context, Topic.class);
        this.personInfo = personInfo;
    }

    public void clearTopics() {
        try {
            // Only the topic box is emptied and recommended topics stay cached; a failure is
            // logged and swallowed.
            topicBox.clear();
        } catch (Exception e) {
            Logger2.forTag("TopicHelper").error("clearTopics " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void getTopics(long offset, com.wellavio.android.tcache.callback.DataCallback<Collection<RecommendTopic>> callback) {
        // offset is a page number: offset 2 gives start 20 and end 30.
        long start = offset * 10;
        long end = (offset + 1) * 10;
        try {
            QueryParams params = new QueryParams();
            params.setPath("https://api.example/life/client/topic/subscribed");
            params.setOffset(1);
            params.setParams(new RecommentTopicsRequest(start, end).toMap());
            params.setFilter(topicsFactory);
            // start and end go both into the request map and as extra arguments to the box.
            recommendTopicBox.getAllAsync(params, callback, start, end);
        } catch (Exception e) {
            Logger2.forTag("TopicHelper").error("getTopics " + e.getMessage());
            if (callback != null) {
                // Only exceptions thrown synchronously while building or issuing the request are
                // reported here.
                callback.log(999, "system error", offset);
            }
        }
    }

    public void getUserTopics(long user_id, long owner_id, com.wellavio.android.tcache.callback.DataCallback<Collection<Topic>> callback) {
        try {
            // user_id serves as the page number for the window, so 3 gives start 30 and end 40;
            // owner_id goes only into the request.
            long start = user_id * 10;
            long end = 10 * (user_id + 1);
            QueryParams params = new QueryParams();
            params.setPath("https://api.example/life/client/profile/topics");
            params.setParams(new UserTopicRequest(start, end, owner_id).toMap());
            params.setFilter(userTopicsFactory);
            topicBox.getAllAsync(params, callback, start, end);
        } catch (Exception e) {
            Logger2.forTag("TopicHelper").error("getUserTopics " + e.getMessage());
            if (callback != null) {
                callback.log(999, "system error", user_id);
            }
        }
    }

    public void subscribeOrUnSubscribeTopic(final long topicId, final int status, final com.wellavio.android.tcache.callback.DataCallback<Boolean> callback) {
        try {
            QueryParams params = new QueryParams();
            params.setPath("https://api.example/life/client/topic/subscribe");
            params.setOffset(1);
            params.setParams(new SubscribeTopicRequest(topicId, status).toMap());
            params.setFilter(subscribeFactory);
            // view type 15 when status is 2, 14 otherwise
            int itemViewType = 14;
            if (status == 2)
                itemViewType = 15;
            // Wraps the caller's callback so that success also posts the follow event; callback
            // must be non-null here, since both branches call it directly.
            com.wellavio.android.tcache.callback.Callback<Boolean> finalCallBack = new com.wellavio.android.tcache.callback.Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean result, Object... vms) {
                    Logger2.forTag("TopicHelper").info("subscribeOrUnSubscribeTopic onSuccess: " + result);
                    callback.logEntry(result, vms);
                    // The event flag is true only when status is 1; status 2 or any other value
                    // posts false.
                    EventBus.getDefault().post(new TopicFollowSuccessEvent(status == 1));
                }

                @Override
                public void onFail(int status, String errmsg, Object... vms) {
                    Logger2.forTag("TopicHelper").error("subscribeOrUnSubscribeTopic onFail errorCode: " + status + " | errorMsg: " + errmsg);
                    callback.log(status, errmsg, vms);
                }
            };
            // Both delegates are notified before the request is issued, so they hear of the change
            // whether or not it later succeeds.
            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(topicId, itemViewType);
            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(topicId, itemViewType);
            // topicId and status travel as extra arguments, the same values passed to callback.log
            // if setup throws.
            topicBox.getAsync(params, finalCallBack, topicId, status);
        } catch (Exception e) {
            Logger2.forTag("TopicHelper").error("subscribeOrUnSubscribeTopic " + e.getMessage());
            if (callback != null) {
                callback.log(999, "system error", topicId, status);
            }
        }
    }

}
