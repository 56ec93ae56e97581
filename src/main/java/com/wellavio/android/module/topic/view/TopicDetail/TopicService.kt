package com.wellavio.android.module.topic.view.TopicDetail

import android.app.Activity
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.module.topic.view.TopicGroup.TopicGroupActivity
import com.wellavio.android.module.topic.view.newest.TopicNewestActivity

/**
 * The topic module's service, reached through TopicService_Proxy by reflection (its INSTANCE and
 * these three methods): opens the topic detail, topic groups and newest topics screens.
 */
object TopicService {

    fun goToTopicDetailActivity(routeBuilder: TopicRouteBuilder) {
        TopicDetailActivity.start(routeBuilder)
    }

    /**
     * defaultChannelId: the channel shown first; fromPage/fromPageType: log data of the caller;
     * requestCode above 0 opens for a result (picking a topic for a post, with publish true);
     * channelTopicId: the topic the caller came from; special: a special-topic pick.
     */
    fun goToTopicGroupActivity(activity: Activity, defaultChannelId: Int, fromPage: String?, fromPageType: String?,
                               requestCode: Int, publish: Boolean, channelTopicId: Long, special: Boolean) {
        TopicGroupActivity.start(activity, defaultChannelId, fromPage, fromPageType, requestCode, publish, channelTopicId, special)
    }

    fun goToTopicNewestActivity(activity: Activity, pageType: String?, fromPageType: String?) {
        TopicNewestActivity.start(activity, pageType ?: "", fromPageType ?: "")
    }
}
