package com.wellavio.android.common.x5;

import com.tencent.smtt.sdk.WebSettings;

/**
 * Common settings of the app's web pages: scripts, DOM storage and databases; with
 * allowFileAccess the page may also read local files.
 */
public final class X5SettingsHelper {
    private X5SettingsHelper() {
    }

    public static void apply(WebSettings settings, boolean allowFileAccess) {
        if (settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(allowFileAccess);
        settings.setSaveFormData(false);
    }
}
