/*
 * Runs once the local cache has loaded and reads stored settings through SettingService. It reads
 * the detail settings object twice, collecting share and CDN URL strings into local lists. It then
 * passes the stored red badge settings to the red badge object for the context.
 */
package com.wellavio.android.module.settings;

import android.content.Context;

import com.wellavio.android.common.settings.SettingsKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHelper {
    private static String TAG = "SettingHelper";

    public static void applyLoadedSettings(Context context) {
        b.a.a_2.a(TAG).c("after setting load");
        List<String> detailShareUrl = new ArrayList<>();
        JSONObject detailShareSettings = SettingService.INSTANCE.getValue(SettingsKeys.detailSettings, null);
        // getJSONArray throws JSONException for a missing or non-array entry, and getString throws
        // it for a non-string element. Either ends the copy, and this branch drops the exception
        // silently.
        if (detailShareSettings != null && detailShareSettings.optJSONArray(SettingsKeys.detailShareUrls) == null) {
            try {
                JSONArray array = detailShareSettings.getJSONArray(SettingsKeys.detailShareUrls);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        detailShareUrl.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {

            }
        }

        List<String> detailCdnUrl = new ArrayList<>();
        JSONObject detailCdnSettings = SettingService.INSTANCE.getValue(SettingsKeys.detailSettings, null);
        if (detailCdnSettings != null && detailCdnSettings.optJSONArray(SettingsKeys.detailCdnUrls) == null) {
            try {
                JSONArray array = detailCdnSettings.getJSONArray(SettingsKeys.detailCdnUrls);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        detailCdnUrl.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                b.a.a_2.a(TAG).a(e);
            }
        }
        b.a.a_2.a(TAG).c("detail cdn url list size is " + detailCdnUrl.size());
        com.ss.android.newmedia.redbadge.b.a_2 redBadger = com.ss.android.newmedia.redbadge.b.a_2.a(context);
        try {
            // The empty default keeps jsonObject non-null. A missing strategy object still makes
            // toString throw, and the empty catch then skips the two calls after it.
            JSONObject jsonObject = SettingService.INSTANCE.getValue(SettingsKeys.redBadgeSettings, new JSONObject());
            redBadger.a(jsonObject.optJSONObject(SettingsKeys.redBadgeStrategy).toString());
            // The enabled value becomes a boolean: 1 gives true, while 0 or any negative value
            // gives false. A missing key uses SettingsKeys.redBadgeEnabledDefault.
            redBadger.a(jsonObject.optInt(SettingsKeys.redBadgeEnabled, SettingsKeys.redBadgeEnabledDefault) > 0);
            redBadger.b(true);
        } catch (Exception e) {
        }
    }
}
