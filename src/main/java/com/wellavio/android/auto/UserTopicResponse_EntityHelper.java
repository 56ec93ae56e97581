/*
 * Gives UserTopicResponse objects their cache key through the id field, plus one fixed expiry.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.profile.UserTopicResponse;

public class UserTopicResponse_EntityHelper implements KeyedEntity<UserTopicResponse> {
    /**
     * Evaluates to 60000 and is returned for every object; getExpireTime never reads its argument.
     */
    public static final long EXPIRE_TIME = 60 * 1000;

    @Override
    public String getKey(UserTopicResponse obj) {
        return obj.id;
    }

    @Override
    public void setKey(UserTopicResponse obj, String key) {
        obj.id = key;
    }

    @Override
    public long getExpireTime(UserTopicResponse obj) {
        return EXPIRE_TIME;
    }
}
