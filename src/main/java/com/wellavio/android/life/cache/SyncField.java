/*
 * Describes one synchronized property of an entity class: SyncHelper.sync reads keyField and
 * valueField from an entity by reflection and forwards their values under syncKey.
 */
package com.wellavio.android.life.cache;

import java.lang.reflect.Field;

/**
 * 一个同步字段：所属类、同步key、提供key的字段与提供值的字段。
 */
public class SyncField {
    public Class ownerClass;
    public String syncKey = "";
    public Field keyField;
    public Field valueField;

    public SyncField(Class ownerClass, String syncKey, Field keyField, Field valueField) {
        this.ownerClass = ownerClass;
        this.syncKey = syncKey;
        this.keyField = keyField;
        this.valueField = valueField;
    }

}
