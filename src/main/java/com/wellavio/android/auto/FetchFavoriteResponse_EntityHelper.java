/*
 * Supplies the cache key and expiry for FetchFavoriteResponse: the key is its id field, and an
 * expireTime of 0 counts as unset.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.favorite.FetchFavoriteResponse;

public class FetchFavoriteResponse_EntityHelper implements KeyedEntity<FetchFavoriteResponse> {
    @Override
    public String getKey(FetchFavoriteResponse entity){
        return entity.id;
    }
    @Override
    public void setKey(FetchFavoriteResponse entity, String key){
        entity.id = key;
    }

    public static final long EXPIRE_TIME= 60000L;

    @Override
    public long getExpireTime(FetchFavoriteResponse entity) {
        // 0 falls back to EXPIRE_TIME: for example, 0 gives 60000, while 5000 is returned
        // unchanged.
        return entity.expireTime == 0? EXPIRE_TIME: entity.expireTime;
    }
}
