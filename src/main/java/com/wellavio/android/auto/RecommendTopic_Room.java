/*
 * Stores one RecommendTopic as a cache row: the model is serialized into bytes in data under its
 * biz_id, together with an expiry end time and a timestamp.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.topic.RecommendTopic;

public class RecommendTopic_Room implements CacheEntry<RecommendTopic> {
	public String id = "";
	public byte[] data;
	/**
	 * -1 is below any current clock reading, so isExpire reports true until setObject stores a
	 * later end time.
	 */
	public long expireEndTime = -1;
	public long timestamp = 0;
	@Override
	public void setObject(RecommendTopic model, long expireEndTime) {
		id = model.biz_id;
		data = EntityUtils.serialize(model);
		this.expireEndTime = expireEndTime;
	}

	@Override
	public RecommendTopic getObject() {
		return (RecommendTopic) EntityUtils.deserialize(data);
	}

	@Override
	public void setKey(String key) {
		this.id = key;
	}

	@Override
	public String getKey() {
		return id;
	}

	/**
	 * Clears only id and data; expireEndTime and timestamp keep their values.
	 */
	public void reset() {
		id = "";
		data = null;
	}

	@Override
	public boolean isExpire() {
		return (expireEndTime < System.currentTimeMillis());
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
