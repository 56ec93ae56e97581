package com.wellavio.android.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build properties packed with the app (assets/nc.properties, e.g. git=branch_commit). A missing
 * file gives no properties, so every read returns its default.
 */
public final class NcProperties {
    private static volatile NcProperties instance;
    private final Properties properties = new Properties();

    private NcProperties(Context context) {
        try (InputStream in = context.getAssets().open("nc.properties")) {
            properties.load(in);
        } catch (Exception ignored) {
            // no packed properties
        }
    }

    public static NcProperties inst(Context context) {
        if (instance == null) {
            synchronized (NcProperties.class) {
                if (instance == null) {
                    instance = new NcProperties(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
