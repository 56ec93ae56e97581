/*
 * Collects five string keys as public constants; two of them, the default channel key and the
 * channel topic id key, also have static getters that return the same strings.
 */
package com.wellavio.android.module.topic.view.TopicGroup;

public final class TopicKeys {
    public static final String listNameKey = "list_name";
    public static final String eventNameKey = "event_name";
    public static final String listIdKey = "list_id";
    public static final String defaultChannelKey = "default_channel";
    public static final String channelTopicIdKey = "channel_topic_id";

    public static final String getDefaultChannelKey() {
        return defaultChannelKey;
    }

    public static final String getChannelTopicIdKey() {
        return channelTopicIdKey;
    }
}
