/*
 * Tells the cache how to key a CheckUserInfoModifyStatusResponse and how long it lives; the key is
 * read from and written to its id field.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.profile.CheckUserInfoModifyStatusResponse;

public class CheckUserInfoModifyStatusResponse_EntityHelper implements KeyedEntity<CheckUserInfoModifyStatusResponse> {
    @Override
    public String getKey(CheckUserInfoModifyStatusResponse entity){
        return entity.id;
    }

    @Override
    public void setKey(CheckUserInfoModifyStatusResponse entity,String key){
        entity.id = key;
    }

    /**
     * 注意!不能改单位，这是毫秒数。
     */
    public static final long EXPIRE_TIME = 60 * 1000;

    /**
     * Every response gets the same lifetime, 60 000 ms or one minute, whatever the entity holds.
     */
    @Override
    public long getExpireTime(CheckUserInfoModifyStatusResponse entity){
        return EXPIRE_TIME;
    }

}
