/*
 * Holds one Person as serialized bytes, keyed by the person's id, with an absolute expiry time in
 * milliseconds and a timestamp that the cache sets through its own call.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.core.cacheentry.CacheEntry;
import com.wellavio.android.model.tcache.Person;

public class Person_Room implements CacheEntry<Person> {

    public String id = "";
    public byte[] data;
    public long expireEndTime = -1;
    public long timestamp = 0;

    @Override
    public void setObject(Person person, long expireEndTime) {
        id = person.id;
        data = EntityUtils.serialize(person);
        this.expireEndTime = expireEndTime;
    }

    @Override
    public Person getObject() {
        return (Person) EntityUtils.deserialize(data);
    }


    @Override
    public void setKey(String id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return id;
    }

    public void reset() {
        id = "";
        data = null;
    }

    @Override
    public boolean isExpire() {
        // The comparison is strict, so an entry expiring this very millisecond is still live, and
        // the default of -1 reads as expired.
        return expireEndTime < System.currentTimeMillis();
    }

    @Override
    public void setTimestamp(long l) {
        timestamp = l;
    }
}
