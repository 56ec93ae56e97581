/*
 * Cache row holding a ModifyUserResponse as serialized bytes, together with its key, its expiry
 * point and a timestamp set by callers.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.profile.ModifyUserResponse;

public class ModifyUserResponse_Room implements CacheEntry<ModifyUserResponse> {
    public String id = "";

    public byte[] data;

    // ms 过期的时间点
    public long expireEndTime = -1; // 默认是过期，需要设置

    public long timestamp = 0;

    @Override
    public void setObject(ModifyUserResponse object, long expireTime) {
        // The key is copied from object.id, so object must be non-null; the timestamp is not
        // touched here.
        id = object.id;
        data = EntityUtils.serialize(object);
        expireEndTime = expireTime;
    }

    @Override
    public ModifyUserResponse getObject() {
        return (ModifyUserResponse) EntityUtils.deserialize(data) ;
    }

    @Override
    public void setKey(String key) {
        id = key;
    }


    @Override
    public String getKey() {
        return id;
    }

    /**
     * Clears key and payload but leaves expireEndTime and timestamp as they were.
     */
    public void reset() {
        id = "";
        data = null;

    }

    @Override
    public boolean isExpire() {
        // Uses strictly less than, so an entry whose end point equals the current millisecond
        // still counts as live.
        return expireEndTime < System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
