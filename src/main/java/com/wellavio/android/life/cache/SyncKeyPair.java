/*
 * Entry in SyncHelper's syncKeyPairMap naming a bound entity class, which sync compares with the
 * class of the changed entity.
 */
package com.wellavio.android.life.cache;

public class SyncKeyPair {
    public Class targetClass;
}
