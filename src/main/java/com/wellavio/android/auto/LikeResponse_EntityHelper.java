/*
 * Uses response.id as the cache key for LikeResponse objects and gives every response the same
 * expire time.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.action.LikeResponse;

public class LikeResponse_EntityHelper implements KeyedEntity<LikeResponse> {
    /**
     * 60 * 1000 = 60000; getExpireTime ignores its argument and returns this value for every
     * response.
     */
    public static final long EXPIRE_TIME = 60 * 1000;

    @Override
    public String getKey(LikeResponse response) {
        return response.id;
    }

    @Override
    public void setKey(LikeResponse response, String id) {
        response.id = id;
    }

    @Override
    public long getExpireTime(LikeResponse response) {
        return EXPIRE_TIME;
    }
}
