/*
 * Stores a SubscribeTopicResponse in the cache as a serialized byte blob keyed by its id. It also
 * keeps an absolute expiry time and a last-use timestamp.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.topic.SubscribeTopicResponse;

public class SubscribeTopicResponse_Room implements CacheEntry<SubscribeTopicResponse> {
    public String id = "";
    public byte[] data;
    /**
     * -1 is earlier than any current time, so a new entry reports expired until setObject stores a
     * later end time.
     */
    public long expireEndTime = -1L;
    public long timestamp = 0L;

    /**
     * expireTime is stored as given and is later compared directly with System.currentTimeMillis,
     * so it must be an absolute millisecond deadline rather than a duration. timestamp is not
     * touched here.
     */
    @Override
    public void setObject(SubscribeTopicResponse object, long expireTime) {
        this.id = object.id;
        this.data = EntityUtils.serialize(object);
        this.expireEndTime = expireTime;
    }

    @Override
    public SubscribeTopicResponse getObject() {
        return (SubscribeTopicResponse) EntityUtils.deserialize(data);
    }

    @Override
    public void setKey(String key) {
        this.id = key;
    }

    @Override
    public String getKey() {
        return this.id;
    }

    /**
     * Clears only id and data; expireEndTime and timestamp keep their values.
     */
    public void reset() {
        this.id = "";
        this.data = null;
    }

    @Override
    public boolean isExpire() {
        return this.expireEndTime < System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
