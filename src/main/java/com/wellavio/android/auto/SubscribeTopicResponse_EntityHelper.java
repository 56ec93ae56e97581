/*
 * Tells the cache how to key and expire SubscribeTopicResponse entities: the key is the entity's
 * id field, read and written directly, and every entity gets the same expiry.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.topic.SubscribeTopicResponse;

public class SubscribeTopicResponse_EntityHelper implements KeyedEntity<SubscribeTopicResponse> {
    public static final long EXPIRE_TIME = 60000L; // 60s


    @Override
    public String getKey(SubscribeTopicResponse entity) {
        return entity.id;
    }

    @Override
    public void setKey(SubscribeTopicResponse entity, String key) {
        entity.id = key;
    }

    /**
     * Ignores the entity and always returns EXPIRE_TIME in milliseconds.
     */
    @Override
    public long getExpireTime(SubscribeTopicResponse entity) {
        return EXPIRE_TIME;
    }
}
