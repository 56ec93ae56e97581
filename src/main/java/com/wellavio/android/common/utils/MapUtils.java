/*
 * Builds a Bundle holding one boolean or int under the given key.
 */
package com.wellavio.android.common.utils;

import android.os.Bundle;

public class MapUtils {

    /**
     * Each call returns a new Bundle, so the caller may add entries to it freely.
     */
    public static Bundle buildBooleanArgs(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }

    public static Bundle buildIntArgs(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }
}
