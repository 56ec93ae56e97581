/*
 * Tells the cache how to key a BizCollection and how long it lives; the key is its biz_id field,
 * read and written directly.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.favorite.BizCollection;

public class BizCollection_EntityHelper implements KeyedEntity<BizCollection> {
    @Override
    public String getKey(BizCollection entity){
        return entity.biz_id;
    }

    @Override
    public void setKey(BizCollection entity,String key){
        entity.biz_id = key;
    }

    /**
     * 注意!不能改单位，这是毫秒数。
     */
    public static final long EXPIRE_TIME = 60 * 1000;

    /**
     * The entity is ignored: every BizCollection gets 60 000 ms, one minute.
     */
    @Override
    public long getExpireTime(BizCollection entity){
        return EXPIRE_TIME;
    }

}
