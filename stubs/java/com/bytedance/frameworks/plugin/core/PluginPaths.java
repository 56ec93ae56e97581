/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.core;

import android.content.Context;

import com.bytedance.frameworks.plugin.PluginApplication;

import java.io.File;

/** Layout: <app>/app_plugins/<pkg>/version-<v>/{apk/base-1.apk, lib, dalvik-cache}, <pkg>/data. */
public class PluginPaths {
    public static String getRootDir() {
        return PluginApplication.getAppContext().getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getPluginDir(String packageName) {
        return new File(getRootDir(), packageName).getAbsolutePath();
    }

    private static File versionDir(String packageName, int versionCode) {
        return new File(getPluginDir(packageName), "version-" + versionCode);
    }

    public static String getPluginFile(String packageName, int versionCode) {
        return new File(versionDir(packageName, versionCode), "apk/base-1.apk").getAbsolutePath();
    }

    public static String getLibDir(String packageName, int versionCode) {
        return new File(versionDir(packageName, versionCode), "lib").getAbsolutePath();
    }

    public static String getOptDir(String packageName, int versionCode) {
        return new File(versionDir(packageName, versionCode), "dalvik-cache").getAbsolutePath();
    }

    public static String getDataDir(String packageName) {
        return new File(getPluginDir(packageName), "data").getAbsolutePath();
    }
}
