/*
 * Holds one cached GetFollowListResponse as a storable row: a string key, the response serialized
 * to bytes, an absolute expiry time and a timestamp. setObject stores a response together with its
 * key and expiry, getObject deserializes the bytes back, and isExpire compares the expiry with the
 * wall clock.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.model.thrift.relation.GetFollowListResponse;

public class GetFollowListResponse_Room implements CacheEntry<GetFollowListResponse> {
    public String id;
    public byte[] data;
    public long expireEndTime;
    public long timestamp;

    /**
     * An expiry of -1 is already in the past, so a fresh entry reports expired until setObject
     * gives it a real end time.
     */
    public GetFollowListResponse_Room() {
            this.id = "";
            this.expireEndTime = -1;
            this.timestamp = 0;
        }
    @Override
    public void setObject(GetFollowListResponse response, long expireEndTime) {
            // The key is taken from response.id, which replaces any key set earlier through
            // setKey.
            this.id = response.id;
            data = EntityUtils.serialize(response);
            // expireEndTime is an absolute time in milliseconds, matching System.currentTimeMillis
            // in isExpire. The timestamp is left unchanged here.
            this.expireEndTime = expireEndTime;
        }

    @Override
    public GetFollowListResponse getObject() {
            return (GetFollowListResponse)EntityUtils.deserialize(data);
        }

    @Override
    public void setKey(String key) {
            this.id = key;
        }
    @Override
    public String getKey() {
            return id;
        }

    /**
     * Clears the key and payload but keeps expireEndTime and timestamp.
     */
    public void reset() {
            this.id = "";
            this.data = null;
        }
    @Override
    public boolean isExpire() {
            // The comparison is strict, so an entry whose end time equals the current millisecond
            // is not yet expired.
            return expireEndTime < System.currentTimeMillis();
        }
    @Override
    public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
}
