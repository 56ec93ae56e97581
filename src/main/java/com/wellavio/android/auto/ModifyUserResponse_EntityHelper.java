/*
 * Tells the cache that a ModifyUserResponse is keyed by its id field, and gives every such entity
 * the same fixed expire value regardless of its content.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.profile.ModifyUserResponse;

public class ModifyUserResponse_EntityHelper implements KeyedEntity<ModifyUserResponse> {
    @Override
    public String getKey(ModifyUserResponse entity){
        return entity.id;
    }

    @Override
    public void setKey(ModifyUserResponse entity, String key) {
        entity.id = key;
    }

    @Override
    public long getExpireTime(ModifyUserResponse entity){
        return EXPIRE_TIME;
    }

    /**
     * Evaluates to 60000; getExpireTime returns it for every entity.
     */
    public static final long EXPIRE_TIME = 60*1000;


}
