/*
 * Holds a mutable per-instance version field that defaults to 2.
 */
package com.wellavio.android.model.database;

public class TCacheDBConstants {
    public int version = 2;
}
