/*
 * Holds a topic id and an action code for a subscribe request and writes both into a string map
 * when constructed.
 */
package com.wellavio.android.model.thrift.topic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SubscribeTopicRequest implements Serializable {
    private Map<String, String> map = new HashMap<>();
    public long topic_id;
    public int action;

    public SubscribeTopicRequest(long topicId, int action){
        this.topic_id = topicId;
        this.action = action;
        map.put("topic_id", String.valueOf(topicId));
        map.put("action", String.valueOf(action));
    }

    /**
     * Returns the map built in the constructor; reassigning topic_id or action afterwards leaves
     * it unchanged.
     */
    public Map<String, String> toMap(){
        return map;
    }
}
