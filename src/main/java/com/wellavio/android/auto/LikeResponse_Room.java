/*
 * Cache row for one LikeResponse. setObject copies the key from content.id, stores the object as
 * bytes produced by EntityUtils.serialize, and records an absolute expiry, which isExpire compares
 * with System.currentTimeMillis. getObject rebuilds the object from those bytes, and timestamp is
 * set separately through setTimestamp.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.model.thrift.action.LikeResponse;

public class LikeResponse_Room implements CacheEntry<LikeResponse> {
  public String id = "";
  public byte[] data;
  public long expireEndTime = -1;
  public long timestamp = 0;

  @Override
  public void setObject(LikeResponse content, long expireEndTime) {
    this.id = content.id;
    data = EntityUtils.serialize(content);
    this.expireEndTime = expireEndTime;
  }

  @Override
  public LikeResponse getObject() {
    // The cast assumes data holds bytes serialized from a LikeResponse, as setObject writes them.
    return (LikeResponse) EntityUtils.deserialize(data);
  }

  @Override
  public void setKey(String key) {
    id = key;
  }

  @Override
  public String getKey() {
    return id;
  }

  /**
   * Clears only the key and payload; expireEndTime and timestamp keep their values.
   */
  public void reset() {
    id = "";
    data = null;
  }

  @Override
  public boolean isExpire() {
    // The check is strict, so an entry stays valid through the exact millisecond it ends. The
    // default of -1 is earlier than any current time, so a row whose expiry was never set reads as
    // expired.
    return expireEndTime < System.currentTimeMillis();
  }

  @Override
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public LikeResponse_Room() {
  }
}
