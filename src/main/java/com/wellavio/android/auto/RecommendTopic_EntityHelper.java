/*
 * Gives the cache the key and lifetime for a RecommendTopic; the key is its biz_id field, which is
 * read and written directly.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.topic.RecommendTopic;

public class RecommendTopic_EntityHelper implements KeyedEntity<RecommendTopic> {

  /**
   * 1000 * 60 = 60,000. getExpireTime returns this value for every model and ignores its argument.
   */
  public static final long EXPIRE_TIME = 1000 * 60;

  @Override
  public String getKey(RecommendTopic model) {
    return model.biz_id;
  }

  @Override
  public void setKey(RecommendTopic model, String key) {
    model.biz_id = key;
  }

  @Override
  public long getExpireTime(RecommendTopic model) {
    return EXPIRE_TIME;
  }
}
