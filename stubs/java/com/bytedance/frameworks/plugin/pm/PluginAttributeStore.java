/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.pm;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.dependency.PluginAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/** The plugin entries known to the package manager, by package name, plus the host's own entry. */
public class PluginAttributeStore {
    private final LinkedHashMap<String, PluginAttribute> mAttributes = new LinkedHashMap<String, PluginAttribute>();

    public synchronized void clear() {
        mAttributes.clear();
    }

    public synchronized void load(List<PluginAttribute> list) {
        if (list != null) {
            for (PluginAttribute a : list) {
                if (a != null && a.mPackageName != null) {
                    mAttributes.put(a.mPackageName, a);
                }
            }
        }
    }

    public synchronized List<PluginAttribute> getStageAttributes(int stage) {
        List<PluginAttribute> list = new ArrayList<PluginAttribute>();
        for (PluginAttribute a : mAttributes.values()) {
            if (a.mInstallStage == stage) {
                list.add(a);
            }
        }
        return list;
    }

    public synchronized PluginAttribute getAttribute(String packageName) {
        return packageName == null ? null : mAttributes.get(packageName);
    }

    /** Iterates over a snapshot, so callers may change the store meanwhile. */
    public synchronized Iterator<PluginAttribute> allAttributes() {
        return new ArrayList<PluginAttribute>(mAttributes.values()).iterator();
    }

    public synchronized void update(PluginAttribute attribute) {
        mAttributes.put(attribute.mPackageName, attribute);
    }

    public synchronized void remove(String packageName) {
        mAttributes.remove(packageName);
    }

    /** The host app itself, with its installed version code. */
    @SuppressWarnings("deprecation")
    public PluginAttribute getHostAttribute() {
        Context ctx = PluginApplication.getAppContext();
        if (ctx == null) {
            return null;
        }
        PluginAttribute host = new PluginAttribute();
        host.mPackageName = ctx.getPackageName();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(host.mPackageName, 0);
            host.mVersionCode = info.versionCode;
        } catch (Exception e) {
            // version stays 0
        }
        host.mLifeCycle = PluginAttribute.LifeCycle.ACTIVED;
        return host;
    }
}
