/*
 * Stores one UserTopicResponse as a cache row. setObject takes the key from the object's id,
 * serializes the object into data with EntityUtils and records an absolute expiry time; getObject
 * deserializes data back. isExpire compares the expiry with the current wall-clock time, and
 * timestamp is kept separately so the DAO can order rows by recency.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.profile.UserTopicResponse;

public class UserTopicResponse_Room implements CacheEntry<UserTopicResponse> {

    public String id = "";
    public byte[] data;
    /**
     * With the -1 default, an entry whose expiry was never set always reads as expired.
     */
    public long expireEndTime = -1;
    public long timestamp = 0;

    @Override
    public void setObject(UserTopicResponse userTopicResponse, long expireEndTime) {
        id = userTopicResponse.id;
        data = EntityUtils.serialize(userTopicResponse);
        this.expireEndTime = expireEndTime;
    }

    @Override
    public UserTopicResponse getObject() {
        return (UserTopicResponse) EntityUtils.deserialize(data);
    }


    @Override
    public void setKey(String id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return id;
    }

    /**
     * Clears only the key and the payload; expireEndTime and timestamp keep their old values.
     */
    public void reset() {
        id = "";
        data = null;
    }

    @Override
    public boolean isExpire() {
        return expireEndTime < System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long l) {
        timestamp = l;
    }
}
