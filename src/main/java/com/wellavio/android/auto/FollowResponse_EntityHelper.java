/*
 * Keys a FollowResponse for the cache through its id field and gives every object the same expiry
 * value, EXPIRE_TIME, which is 1000*60 = 60000.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.relation.FollowResponse;

public class FollowResponse_EntityHelper implements KeyedEntity<FollowResponse> {

    public static final long EXPIRE_TIME = 1000*60;

    @Override
    public String getKey(FollowResponse object) {
        return object.id;
    }

    @Override
    public void setKey(FollowResponse object, String key) {
        object.id = key;
    }

    @Override
    public long getExpireTime(FollowResponse object) {
        return EXPIRE_TIME;
    }
}
