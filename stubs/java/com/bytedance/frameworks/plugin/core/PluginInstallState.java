/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.plugin.PluginApplication;

/** Persisted "ready" flag per plugin package and version. */
public class PluginInstallState {
    private static final PluginInstallState INSTANCE = new PluginInstallState();

    public static PluginInstallState getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return PluginApplication.getAppContext().getSharedPreferences("plugin_install_state", Context.MODE_PRIVATE);
    }

    public void setState(String packageName, int versionCode, boolean ready) {
        prefs().edit().putBoolean(packageName + ":" + versionCode, ready).commit();
    }

    public boolean isReady(String packageName, int versionCode) {
        return prefs().getBoolean(packageName + ":" + versionCode, false);
    }
}
