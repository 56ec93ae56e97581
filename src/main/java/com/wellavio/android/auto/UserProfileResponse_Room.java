/*
 * Holds one cached UserProfileResponse as a database row. setObject copies the id, serializes the
 * object into data and records the end time; getObject deserializes data back; isExpire compares
 * the end time with the current clock.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.profile.UserProfileResponse;

public class UserProfileResponse_Room implements CacheEntry<UserProfileResponse> {
    public String id = "";

    public byte[] data;

    /**
     * Absolute end time in milliseconds, checked against System.currentTimeMillis; the default -1
     * makes a fresh entry report expired.
     */
    public long expireEndTime = -1;

    public long timestamp = 0;

    @Override
    public void setObject(UserProfileResponse obj, long ttl) {
        this.id = obj.id;
        this.data = EntityUtils.serialize(obj);
        // ttl is stored as is, not added to the current time; e.g. ttl 5000 counts as expired once
        // the clock passes 5000 ms.
        this.expireEndTime = ttl;
    }

    @Override
    public UserProfileResponse getObject() {
        return (UserProfileResponse) EntityUtils.deserialize(this.data);
    }

    @Override
    public void setKey(String s) {
        this.id = s;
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
        // Strict less-than: an entry whose end time equals the current millisecond is not yet
        // expired.
        return this.expireEndTime < System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
