/*
 * Serializable holder pairing one topic's detail entry with its list of feed items and a biz_id
 * string.
 */
package com.wellavio.android.model.thrift.topic;

import com.wellavio.android.model.FeedData;

import java.io.Serializable;
import java.util.List;

public class RecommendTopic implements Serializable {
    public List<FeedData> items;
    public FeedData topic_detail;
    public String biz_id;
}
