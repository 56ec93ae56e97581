/*
 * Stores one RecommentTopicsResponse as a cache row: setObject serializes the model into data
 * under its id and records when the row stops being valid.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.topic.RecommentTopicsResponse;

public class RecommentTopicsResponse_Room implements CacheEntry<RecommentTopicsResponse> {
	public String id = "";
	public byte[] data;
	/**
	 * -1 is below any current clock reading, so isExpire returns true until setObject supplies a
	 * later end time.
	 */
	public long expireEndTime = -1;
	public long timestamp = 0;
	@Override
	public void setObject(RecommentTopicsResponse model, long expireEndTime) {
		id = model.id;
		data = EntityUtils.serialize(model);
		this.expireEndTime = expireEndTime;
	}

	@Override
	public RecommentTopicsResponse getObject() {
		return (RecommentTopicsResponse) EntityUtils.deserialize(data);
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
	 * Clears id and data but leaves expireEndTime and timestamp unchanged.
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
