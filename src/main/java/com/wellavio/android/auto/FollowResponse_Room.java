/*
 * Stores a FollowResponse as a cache row. setObject copies the object's id into the key and
 * serializes the whole object into data, and getObject rebuilds it from those bytes. isExpire
 * compares the stored absolute end time with the current clock.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.relation.FollowResponse;

public class FollowResponse_Room  implements CacheEntry<FollowResponse> {
    public String id = "";
    public byte[] data;
    /**
     * Starting at -1 makes isExpire true for an entry that was never given an end time.
     */
    public long expireEndTime = -1;
    public long timestamp = 0;

    @Override
    public void setObject(FollowResponse object, long expireEndTime) {
        this.id = object.id ;
        data = EntityUtils.serialize(object );
        this.expireEndTime = expireEndTime;
    }

    @Override
    public FollowResponse getObject() {
        return (FollowResponse)EntityUtils.deserialize(data);
    }


    @Override
    public void setKey(String key) {
      this.id = key;
    }

    @Override
    public String getKey() {
        return id;
    }

    public void reset() {
        id = "";
        data = null;
    }

    @Override
    public boolean isExpire() {
        // The comparison is strict: with expireEndTime 1000, a clock of 1000 is not expired and
        // 1001 is.
        return expireEndTime< System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long ts) {
        this.timestamp = ts ;
    }
}
