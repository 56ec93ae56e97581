/*
 * Tells the cache how to read and write a Topic's key, which is its db_id, and gives every Topic
 * the same expire time.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.pack_topic.Topic;

public class Topic_EntityHelper implements KeyedEntity<Topic> {
/**
 * 60 * 1000 is computed as the int 60000 and widened to long. getExpireTime returns it for every
 * entity.
 */
public static final long EXPIRE_TIME = 60 * 1000;

@Override
public String getKey(Topic entity) {
return  entity.db_id;
}

@Override
public void setKey(Topic entity, String key) {
    entity.db_id = key;
}

@Override
public long getExpireTime(Topic entity) {
return EXPIRE_TIME;
}
}
