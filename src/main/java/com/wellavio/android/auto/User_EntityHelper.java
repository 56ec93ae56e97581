/*
 * Tells the cache how to key and age User objects. The key is read from and written to the user's
 * id, and the lifetime is the entity's own expireTime unless that value is zero.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.pack_user.User;

public class User_EntityHelper implements KeyedEntity<User> {
    @Override
    public String getKey(User entity) {
        return entity.id;
    }

    @Override
    public void setKey(User entity, String key) {
        entity.id = key;
    }

    @Override
    public long getExpireTime(User entity) {
        return entity.expireTime == 0 ? EXPIRE_TIME : entity.expireTime;
    }

    /**
     * Default lifetime in milliseconds: 60 × 1000 = 60000, so a User whose expireTime is 0 is
     * given 60000.
     */
    final static public long EXPIRE_TIME = 60 * 1000;
}
