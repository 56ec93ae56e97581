/*
 * Read-only view of an entity's key, expiry time and version; only getters are declared.
 */
package com.wellavio.android.life.cache;

public class EntryInfo {
    ///实体Key

    private String key;
    /////超时时间
    private long expireTime;
    /////版本号
    private int version;

    public int getVersion() {
        return version;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getKey() {
        return key;
    }
}
