package com.wellavio.android.model.tcache;

import java.io.Serializable;

/**
 * Cached person record: id is the cache key; lastname and age are the fields SyncHelper syncs.
 */
public class Person implements Serializable {

    public String id = "";
    public String lastname = "";
    public int age;

    public String toString() {
        return "Person{id='" + this.id + '\'' + ", lastname='" + this.lastname + '\'' + ", age=" + this.age + '}';
    }
}
