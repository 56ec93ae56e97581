/*
 * Lazily creates one process-wide share settings object. Every channel flag and the entrance flag
 * start true, and nothing shown changes them. Loading reads only shareSource from the common
 * settings JSON.
 */
package com.wellavio.android.module.share.settings;

import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.settings.SettingsKeys;

import org.json.JSONObject;

public class ShareSettings {

    private static ShareSettings instance;
    private boolean entranceEnabled = true;
    private boolean wechatEnabled = true;
    private boolean momentsEnabled = true;
    private boolean qqEnabled = true;
    private boolean qzoneEnabled = true;
    private boolean weiboEnabled = true;
    private String extraValue = "";
    private String shareSource = "";

    private ShareSettings() {
        loadSettings();
    }

    /**
     * Double-checked creation, so loadSettings runs once, on the first call.
     */
    public static ShareSettings getInstance() {
        if (instance == null) {
            synchronized (ShareSettings.class) {
                if (instance == null) {
                    instance = new ShareSettings();
                }
            }
        }
        return instance;
    }

    private void loadSettings() {
        try {
            SettingService_Proxy mgr = SettingService_Proxy.INSTANCE;
            // Passes an empty JSONObject as the fallback default when the settings key is missing.
            JSONObject value = mgr.getValue(SettingsKeys.lifeCommonSettings, new JSONObject());
            if (value != null) {
                // optString yields "" for an absent key, and any exception is swallowed, so
                // shareSource stays "" when loading fails.
                shareSource = value.optString(SettingsKeys.appDownloadUrl);
            }

        } catch (Exception e) {
            //ignore
        }
    }

    public boolean isEntranceEnabled() {
        return entranceEnabled;
    }

    public boolean isWechatEnabled() {
        return wechatEnabled;
    }

    public boolean isMomentsEnabled() {
        return momentsEnabled;
    }

    public boolean isQqEnabled() {
        return qqEnabled;
    }

    public boolean isQzoneEnabled() {
        return qzoneEnabled;
    }

    public boolean isWeiboEnabled() {
        return weiboEnabled;
    }

    public String getShareSource() {
        return shareSource;
    }
}
