/*
 * Table row for CheckUserInfoModifyStatusResponse. The response is kept as bytes from
 * EntityUtils.serialize under the response's id, together with an absolute expiry time and a
 * timestamp for least-recently-used ordering.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.profile.CheckUserInfoModifyStatusResponse;

public class CheckUserInfoModifyStatusResponse_Room implements CacheEntry<CheckUserInfoModifyStatusResponse> {
    public String id = "";

    public byte[] data;

    /**
     * 记录时间保证LRU能有效成立
     */
    public long expireEndTime = -1L;
    public long timestamp = 0L;

    @Override
    public void setObject(CheckUserInfoModifyStatusResponse object, long expireEndTime) {
        this.id = object.id;
        this.data = EntityUtils.serialize(object);
        this.expireEndTime = expireEndTime;
    }

    @Override
    public CheckUserInfoModifyStatusResponse getObject() {
        Object object = EntityUtils.deserialize(data);
        return (CheckUserInfoModifyStatusResponse) object;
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
        this.id = "";
        this.data = null;
    }

    @Override
    public boolean isExpire() {
        return expireEndTime < System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
