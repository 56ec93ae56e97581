/*
 * A cache row that holds a Topic serialized into data, keyed by its db_id, together with an expiry
 * end time and a timestamp.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.thrift.pack_topic.Topic;

public class Topic_Room implements CacheEntry<Topic> {
    public String id;
    public long expireEndTime;
    public byte[] data;
    public long timestamp;

    public Topic_Room() {
        this.id = "";
        // Because -1 is below any current millisecond time, a freshly built entry reports isExpire
        // true until setObject gives it an end time.
        this.expireEndTime = -1;
        this.timestamp = 0;
    }

    @Override
    public void setObject(Topic object, long expireEndTime) {
        // Only the key, data and expireEndTime are set here. timestamp changes only through
        // setTimestamp.
        this.id = object.db_id;
        this.data = EntityUtils.serialize(object);
        this.expireEndTime = expireEndTime;
    }

    @Override
    public Topic getObject() {
        Topic entity = (Topic) EntityUtils.deserialize(data);
        return entity;
    }

    @Override
    public void setKey(String key) {
        this.id = key;
    }

    @Override
    public String getKey() {
        return id;
    }

    public void reset() {
        // Only the key and data are cleared; expireEndTime and timestamp keep their old values.
        id = "";
        data = null;
    }

    @Override
    public boolean isExpire() {
        long ct = System.currentTimeMillis();
        // The comparison is strict, so an entry whose end time equals the current millisecond is
        // not yet expired.
        return this.expireEndTime < ct;
    }

    @Override
    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }
}
