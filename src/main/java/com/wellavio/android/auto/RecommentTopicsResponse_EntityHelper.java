/*
 * Gives the cache the key and lifetime for a RecommentTopicsResponse; the key is the model's id
 * field, which is read and written directly.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.topic.RecommentTopicsResponse;

public class RecommentTopicsResponse_EntityHelper implements KeyedEntity<RecommentTopicsResponse> {

  /**
   * 1000 * 60 = 60,000. getExpireTime returns this value for every model and ignores the model
   * passed in.
   */
  public static final long EXPIRE_TIME = 1000 * 60;

  @Override
  public String getKey(RecommentTopicsResponse model) {
    return model.id;
  }

  @Override
  public void setKey(RecommentTopicsResponse model, String key) {
    model.id = key;
  }

  @Override
  public long getExpireTime(RecommentTopicsResponse model) {
    return EXPIRE_TIME;
  }
}
