/*
 * Holds one FetchFavoriteResponse as a cache row: setObject serializes the object into data and
 * copies its id as the key, and getObject deserializes data back. Expiry compares the stored
 * absolute end time with the current clock, and the DAO orders rows by timestamp when it picks the
 * least recently used ones.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.favorite.FetchFavoriteResponse;

public class FetchFavoriteResponse_Room  implements CacheEntry<FetchFavoriteResponse> {
    public String id = "";
    public byte[] data;
    /**
     * Starting at -1 means an entry that was never given an end time already counts as expired.
     */
    public long expireEndTime = -1;
    public long timestamp = 0;

    @Override
    public void setObject(FetchFavoriteResponse object, long expireEndTime) {
        this.id = object.id ;
        data = EntityUtils.serialize(object );
        this.expireEndTime = expireEndTime;
    }

    @Override
    public FetchFavoriteResponse getObject() {
        return (FetchFavoriteResponse)EntityUtils.deserialize(data);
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
        // The comparison is strict, so an end time equal to now is not yet expired; with
        // expireEndTime 1000, a clock of 1001 gives true.
        return expireEndTime< System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long ts) {
        this.timestamp = ts ;
    }
}
