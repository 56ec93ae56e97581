/*
 * Supplies the cache key and expiry for UserProfileResponse objects. The key is read from and
 * written to the object's id field, and every object gets the same expiry.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.profile.UserProfileResponse;

public class UserProfileResponse_EntityHelper implements KeyedEntity<UserProfileResponse> {
    /**
     * 60 * 1000 = 60000; getExpireTime returns it whatever object is passed.
     */
    public static final long EXPIRE_TIME = 60 * 1000;

    @Override
    public String getKey(UserProfileResponse obj) {
        return obj.id;
    }

    @Override
    public void setKey(UserProfileResponse obj, String key) {
        obj.id = key;
    }

    @Override
    public long getExpireTime(UserProfileResponse obj) {
        return EXPIRE_TIME;
    }
}
