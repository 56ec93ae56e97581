/*
 * Row object for the BizCollection table. It stores the entity as serialized bytes under its
 * biz_id, together with an absolute expiry time and a last-use timestamp that getLeastRecentlyUsed
 * sorts on.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.favorite.BizCollection;

public class BizCollection_Room implements CacheEntry<BizCollection> {
    public String id = "";

    public byte[] data;

    /**
     * 记录时间保证LRU能有效成立
     */
    public long expireEndTime = -1L;
    /**
     * Sorted ascending by getLeastRecentlyUsed, so rows with the smallest values come back first.
     */
    public long timestamp = 0L;

    @Override
    public void setObject(BizCollection object, long expireEndTime) {
        this.id = object.biz_id;
        this.data = EntityUtils.serialize(object);
        this.expireEndTime = expireEndTime;
    }

    @Override
    public BizCollection getObject() {
        Object object = EntityUtils.deserialize(data);
        return (BizCollection) object;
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
     * Clears only the key and the payload; expireEndTime and timestamp keep their values.
     */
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
