/*
 * Adapts an Activity to the share SDK's ShareEnvironment: it exposes the activity, a cache path on
 * external storage built from the activity's package name, and WeChat, QQ and Sina app IDs. The
 * app IDs come from the primary, secondary and tertiary values of one static ShareUrlSource shared
 * by all instances.
 */
package com.wellavio.android.module.share.action;

import android.app.Activity;
import android.os.Environment;

import com.ss.android.share.sdk.client.ShareEnvironment;

public class ShareActivityContext implements ShareEnvironment {
    private Activity activity;
    private String cacheDir;
    private static ShareUrlSource urlSource = new ShareUrlConfig();

    public ShareActivityContext(final Activity activity) {
        this.activity = activity;
        if(activity != null) {
            final String packageName = activity.getPackageName();
            // For package "com.example.app" this gives "<external
            // storage>/Android/data/com.example.app/cache/"; with a null activity cacheDir stays
            // null.
            cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/cache/";
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getWechatAppId() {
        return urlSource.getPrimaryUrl();
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getQqAppId() {
        return urlSource.getSecondaryUrl();
    }

    @Override
    public String getSinaAppId() {
        return urlSource.getTertiaryUrl();
    }
}
