/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin;

/** Receives install results; the host sets one with setCallback. */
public abstract class PluginCallback {
    private static volatile PluginCallback sCallback;

    public static PluginCallback getCallback() {
        return sCallback;
    }

    public static void setCallback(PluginCallback callback) {
        sCallback = callback;
    }

    public abstract void onInstallResult(String packageName, boolean success);
}
