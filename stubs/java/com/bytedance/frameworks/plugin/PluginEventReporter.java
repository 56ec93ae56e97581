/* Stand-in for the plugin framework's event reporter (analytics, not served): it only logs the events. */
package com.bytedance.frameworks.plugin;

import com.bytedance.frameworks.plugin.util.PluginLog;

public class PluginEventReporter {
    public static void report(String path, int status, String message) {
        PluginLog.info("install " + path + " [" + status + "] " + message);
    }

    public static void reportResolve(String path, int status, String message) {
        PluginLog.info("resolve " + path + " [" + status + "] " + message);
    }

    public static void reportUninstall(String packageName, int versionCode) {
        PluginLog.info("uninstall " + packageName + " " + versionCode);
    }
}
