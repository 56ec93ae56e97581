/*
 * Serializable reply to a subscribe request that holds only an id string.
 */
package com.wellavio.android.model.thrift.topic;

import java.io.Serializable;

public class SubscribeTopicResponse implements Serializable {
    public String id = "";
}
