package com.wellavio.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build settings of the app, read from the manifest's application meta-data (e.g. the channel as
 * meta_umeng_channel, or UMENG_CHANNEL). A name starting with "meta_" is also looked up as the rest
 * of the name in upper case.
 */
public final class AppSettings {
    private static volatile AppSettings instance;

    private final Bundle metaData;

    private AppSettings(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (Exception ignored) {
        }
        this.metaData = data == null ? new Bundle() : data;
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /** The value, or null when the manifest has none. */
    public String getValue(String key) {
        Object value = metaData.get(key);
        if (value == null && key != null && key.startsWith("meta_")) {
            value = metaData.get(key.substring("meta_".length()).toUpperCase(java.util.Locale.US));
        }
        return value == null ? null : String.valueOf(value);
    }

    public String getValueOrDefault(String key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }
}
