/*
 * Tells the cache how to key and age CollectResponse objects: the key is the response's biz_id
 * field, read and written in place, and every response gets the same EXPIRE_TIME.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.favorite.CollectResponse;

public class CollectResponse_EntityHelper implements KeyedEntity<CollectResponse> {
  /**
   * Returned for every response, whatever its contents.
   */
  public static final long EXPIRE_TIME = 60000;

  @Override
  public String getKey(CollectResponse response) {
    return response.biz_id;
  }

  @Override
  public void setKey(CollectResponse response, String key) {
    response.biz_id = key;
  }

  @Override
  public long getExpireTime(CollectResponse response) {
    return EXPIRE_TIME;
  }
}
