/* Stand-in for the plugin framework's plugin list loader (not served): only the members
 * PluginPackageManagerProvider calls. The list is the JSON array under "plugins" in the shared
 * preferences "plugin_list" (written by whatever fetches the plugin configuration), each entry
 * {"packageName", "versionCode", "path" (a downloaded plugin file), "stage" (3 or 4), "standalone",
 * "shareRes", "pluginKing", "classToVerify", "loadSign", "minHostVersion", "maxHostVersion",
 * "depends" ("pkg:min:max,...")}; "sync_mode" there is a boolean. */
package com.bytedance.frameworks.plugin.pm;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.plugin.core.PluginInstallState;
import com.bytedance.frameworks.plugin.core.PluginPaths;
import com.bytedance.frameworks.plugin.dependency.PluginAttribute;
import com.bytedance.frameworks.plugin.dependency.PluginDependencyManager;
import com.bytedance.frameworks.plugin.util.PluginLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginListLoader {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("plugin_list", Context.MODE_PRIVATE);
    }

    public static boolean isSyncMode(Context context) {
        return context != null && prefs(context).getBoolean("sync_mode", false);
    }

    /** Declared plugins; one with a ready installed copy on disk starts as INSTALLED at that version. */
    public static List<PluginAttribute> loadPluginList(Context context) {
        List<PluginAttribute> list = new ArrayList<PluginAttribute>();
        if (context == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(prefs(context).getString("plugins", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PluginAttribute a = new PluginAttribute();
                a.mPackageName = o.getString("packageName");
                a.mVersionCode = o.optInt("versionCode");
                a.mPluginPath = o.optString("path", null);
                a.mInstallStage = o.optInt("stage", 3);
                a.mStandalone = o.optBoolean("standalone");
                a.mShareRes = o.optBoolean("shareRes");
                a.mPluginKing = o.optBoolean("pluginKing");
                a.mClassToVerify = o.optString("classToVerify", null);
                a.mLoadSign = "rightnow".equalsIgnoreCase(o.optString("loadSign"))
                        ? PluginAttribute.LoadSign.RIGHTNOW : PluginAttribute.LoadSign.LAZY;
                a.mMinHostVersion = o.optInt("minHostVersion");
                a.mMaxHostVersion = o.optInt("maxHostVersion");
                a.mDependOnPlugins = PluginDependencyManager.parseDepends(o.optString("depends", null));
                markInstalled(a);
                list.add(a);
            }
        } catch (Exception e) {
            PluginLog.error("read plugin list failed", e);
        }
        return list;
    }

    private static void markInstalled(PluginAttribute a) {
        File[] versions = new File(PluginPaths.getPluginDir(a.mPackageName)).listFiles();
        int best = -1;
        for (int i = 0; versions != null && i < versions.length; i++) {
            String name = versions[i].getName();
            if (name.startsWith("version-")) {
                try {
                    int v = Integer.parseInt(name.substring(8));
                    if (v > best && PluginInstallState.getInstance().isReady(a.mPackageName, v)
                            && new File(PluginPaths.getPluginFile(a.mPackageName, v)).exists()) {
                        best = v;
                    }
                } catch (NumberFormatException e) {
                    // not a version folder
                }
            }
        }
        if (best >= 0 && (a.mPluginPath == null || !new File(a.mPluginPath).exists() || best >= a.mVersionCode)) {
            a.mVersionCode = best;
            a.mPluginPath = PluginPaths.getPluginFile(a.mPackageName, best);
            a.mLifeCycle = PluginAttribute.LifeCycle.INSTALLED;
        }
    }
}
