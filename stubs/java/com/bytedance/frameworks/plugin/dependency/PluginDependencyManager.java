/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.dependency;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.pm.PluginAttributeStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a plugin's attributes from its archive: package name and version code, and the application
 * meta-data "plugin_standalone", "plugin_share_res", "plugin_king" (booleans), "plugin_class_to_verify",
 * "plugin_load_sign" ("rightnow"/"lazy"), "plugin_min_host_version", "plugin_max_host_version" (ints),
 * "plugin_depends" ("pkg:min:max,pkg:min:max").
 */
public class PluginDependencyManager {
    private static final PluginDependencyManager INSTANCE = new PluginDependencyManager();

    public static PluginDependencyManager getInstance() {
        return INSTANCE;
    }

    public PluginAttribute parseAttribute(File file) {
        try {
            PackageManager pm = PluginApplication.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_META_DATA);
            if (info == null || TextUtils.isEmpty(info.packageName)) {
                return null;
            }
            PluginAttribute attr = new PluginAttribute();
            attr.mPackageName = info.packageName;
            attr.mVersionCode = info.versionCode;
            attr.mPluginPath = file.getAbsolutePath();
            Bundle meta = info.applicationInfo == null ? null : info.applicationInfo.metaData;
            if (meta != null) {
                attr.mStandalone = meta.getBoolean("plugin_standalone");
                attr.mShareRes = meta.getBoolean("plugin_share_res");
                attr.mPluginKing = meta.getBoolean("plugin_king");
                attr.mClassToVerify = meta.getString("plugin_class_to_verify");
                attr.mLoadSign = "rightnow".equalsIgnoreCase(meta.getString("plugin_load_sign"))
                        ? PluginAttribute.LoadSign.RIGHTNOW : PluginAttribute.LoadSign.LAZY;
                attr.mMinHostVersion = meta.getInt("plugin_min_host_version");
                attr.mMaxHostVersion = meta.getInt("plugin_max_host_version");
                attr.mDependOnPlugins = parseDepends(meta.getString("plugin_depends"));
            }
            return attr;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<PluginDependency> parseDepends(String text) {
        List<PluginDependency> list = new ArrayList<PluginDependency>();
        if (!TextUtils.isEmpty(text)) {
            for (String item : text.split(",")) {
                String[] p = item.trim().split(":");
                list.add(new PluginDependency(p[0], p.length > 1 ? Integer.parseInt(p[1]) : 0,
                        p.length > 2 ? Integer.parseInt(p[2]) : 0));
            }
        }
        return list;
    }

    /**
     * Reads the dependency information of the given stage's plugins from their plugin files, for
     * entries that do not declare any. In sync mode installed entries are re-read as well.
     */
    public void loadDependencies(PluginAttributeStore store, int stage, boolean syncMode) {
        synchronized (store) {
            for (PluginAttribute attr : store.getStageAttributes(stage)) {
                boolean installed = attr.mLifeCycle.getIndex() >= PluginAttribute.LifeCycle.INSTALLED.getIndex();
                if ((attr.mDependOnPlugins != null && !attr.mDependOnPlugins.isEmpty()) || (installed && !syncMode)
                        || TextUtils.isEmpty(attr.mPluginPath) || !new File(attr.mPluginPath).exists()) {
                    continue;
                }
                PluginAttribute fromFile = parseAttribute(new File(attr.mPluginPath));
                if (fromFile != null) {
                    attr.mDependOnPlugins = fromFile.mDependOnPlugins;
                    if (attr.mMinHostVersion == 0 && attr.mMaxHostVersion == 0) {
                        attr.mMinHostVersion = fromFile.mMinHostVersion;
                        attr.mMaxHostVersion = fromFile.mMaxHostVersion;
                    }
                }
            }
        }
    }

    /** The host's version must lie in the plugin's host range (0 = unbounded). */
    public boolean isDependencyCompatible(PluginAttribute attribute, PluginAttribute host) {
        if (attribute == null || host == null) {
            return true;
        }
        return isVersionInRange(host.mVersionCode, attribute.mMinHostVersion, attribute.mMaxHostVersion);
    }

    public boolean isVersionInRange(int version, int minVersion, int maxVersion) {
        return version >= minVersion && (maxVersion <= 0 || version <= maxVersion);
    }
}
