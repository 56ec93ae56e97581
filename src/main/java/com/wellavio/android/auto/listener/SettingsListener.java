package com.wellavio.android.auto.listener;

import org.json.JSONObject;

/**
 * Told when a server settings fetch ends: the app section of the settings, or null when the
 * fetch failed.
 */
public interface SettingsListener {
    void onSettingsUpdated(JSONObject settings);
}
