/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.helper;

import android.content.Context;

public class RuntimeHelper {
    /** The dex is preloaded only on the Dalvik VM (java.vm.version 1.x); ART and the JVM skip it. */
    public static boolean shouldPreloadDex(Context context) {
        String version = System.getProperty("java.vm.version", "");
        return "Dalvik".equals(System.getProperty("java.vm.name")) && version.startsWith("1.");
    }
}
