/*
 * Holds app-level share text: the app name is read from a string resource of the given Context,
 * and subject and description are fixed empty strings.
 */
package com.wellavio.android.module.share;

import android.content.Context;

public class ShareAppInfo {
    private final String appName;
    private final String subject;
    private final String description;

    public ShareAppInfo(Context context) {
        // Fails fast on null, because the resource lookup below needs a Context.
        if (context == null) throw new IllegalArgumentException("context is null");
        appName = context.getString(R.string.app_name);
        subject = "";
        description = "";
    }

    public String getAppName() {
        return appName;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }
}
