/*
 * Holds one cached CollectResponse as a storable row: the key in id, the serialized object in
 * data, an absolute expiry time in expireEndTime and a use time in timestamp. Objects go in
 * through setObject and come back out through getObject, which goes through EntityUtils in both
 * directions.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.favorite.CollectResponse;

public class CollectResponse_Room implements CacheEntry<CollectResponse> {
  public String id = "";
  public byte[] data;
  /**
   * Stays -1 until setObject runs, and isExpire reports true for that value because the current
   * clock time is greater than -1.
   */
  public long expireEndTime = -1;
  public long timestamp = 0;

  @Override
  public void setObject(CollectResponse response, long expireEndTime) {
    // The key is taken from biz_id, matching the key used by CollectResponse_EntityHelper.
    this.id = response.biz_id;
    this.data = EntityUtils.serialize(response);
    this.expireEndTime = expireEndTime;
  }

  @Override
  public CollectResponse getObject() {
    return (CollectResponse) EntityUtils.deserialize(this.data);
  }

  @Override
  public void setKey(String key) {
    this.id = key;
  }

  @Override
  public String getKey() {
    return this.id;
  }

  /**
   * Clears only id and data; expireEndTime and timestamp keep their previous values.
   */
  public void reset() {
    this.id = "";
    this.data =  null;
  }

  @Override
  public boolean isExpire() {
    return this.expireEndTime < System.currentTimeMillis();
  }

  @Override
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
