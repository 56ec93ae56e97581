/*
 * Lets the keyed cache read and set a Person's key through its id field, and gives every Person
 * the same expire time of 60 * 1000.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.tcache.Person;

public class Person_EntityHelper implements KeyedEntity<Person> {
    public static final long EXPIRE_TIME = 60 * 1000;

    @Override
    public String getKey(Person person) {
        return person.id;
    }

    @Override
    public void setKey(Person person, String id) {
        person.id = id;
    }

    @Override
    public long getExpireTime(Person person) {
        return EXPIRE_TIME;
    }
}
