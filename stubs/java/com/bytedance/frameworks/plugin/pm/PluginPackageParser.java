/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.pm;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.core.PluginPaths;
import com.bytedance.frameworks.plugin.util.SignatureVerifier;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads a plugin archive's components through PackageManager.getPackageArchiveInfo. The archive
 * info carries no intent filters, so components are found by explicit name only; the signatures are
 * read from the archive's jar signature. The application
 * meta-data "plugin_host_package" names the host; otherwise a non-standalone plugin's host is this app.
 */
public class PluginPackageParser {
    private static final PluginPackageParser INSTANCE = new PluginPackageParser();

    public static PluginPackageParser getInstance() {
        return INSTANCE;
    }

    public static class ParsedPackage {
        public String packageName;
        public String hostPackageName;
        public Bundle metaData;
        public PackageInfo packageInfo;
        public ArrayList<ParsedActivity> activities = new ArrayList<ParsedActivity>();
        public ArrayList<ParsedActivity> receivers = new ArrayList<ParsedActivity>();
        public ArrayList<ParsedService> services = new ArrayList<ParsedService>();
        public ArrayList<ParsedProvider> providers = new ArrayList<ParsedProvider>();
    }

    public static class ParsedActivity {
        public ActivityInfo info;
        public ParsedPackage owner;
        public ArrayList<ActivityIntentInfo> intents = new ArrayList<ActivityIntentInfo>();
    }

    public static class ParsedService {
        public ServiceInfo info;
        public ParsedPackage owner;
        public ArrayList<ServiceIntentInfo> intents = new ArrayList<ServiceIntentInfo>();
    }

    public static class ParsedProvider {
        public ProviderInfo info;
        public ParsedPackage owner;
        public ArrayList<ProviderIntentInfo> intents = new ArrayList<ProviderIntentInfo>();
    }

    public static class ActivityIntentInfo extends IntentFilter {
        public ParsedActivity activity;
    }

    public static class ServiceIntentInfo extends IntentFilter {
        public ParsedService service;
    }

    public static class ProviderIntentInfo extends IntentFilter {
        public ParsedProvider provider;
    }

    @SuppressWarnings("deprecation")
    public ParsedPackage parse(File apk, int flags) throws Exception {
        PackageManager pm = PluginApplication.getAppContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), flags | PackageManager.GET_ACTIVITIES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
        if (info == null || info.packageName == null) {
            throw new Exception("cannot parse " + apk);
        }
        info.signatures = SignatureVerifier.collectSignatures(apk);
        ParsedPackage pkg = new ParsedPackage();
        pkg.packageName = info.packageName;
        pkg.packageInfo = info;
        if (info.applicationInfo == null) {
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
        }
        ApplicationInfo ai = info.applicationInfo;
        ai.sourceDir = ai.publicSourceDir = apk.getAbsolutePath();
        ai.nativeLibraryDir = PluginPaths.getLibDir(info.packageName, info.versionCode);
        pkg.metaData = ai.metaData;
        String host = pkg.metaData == null ? null : pkg.metaData.getString("plugin_host_package");
        boolean standalone = pkg.metaData != null && pkg.metaData.getBoolean("plugin_standalone");
        pkg.hostPackageName = host != null ? host : standalone ? null : PluginApplication.getAppContext().getPackageName();
        for (int i = 0; info.activities != null && i < info.activities.length; i++) {
            pkg.activities.add(activity(pkg, info.activities[i]));
        }
        for (int i = 0; info.receivers != null && i < info.receivers.length; i++) {
            pkg.receivers.add(activity(pkg, info.receivers[i]));
        }
        for (int i = 0; info.services != null && i < info.services.length; i++) {
            ParsedService s = new ParsedService();
            s.info = info.services[i];
            s.owner = pkg;
            pkg.services.add(s);
        }
        for (int i = 0; info.providers != null && i < info.providers.length; i++) {
            ParsedProvider p = new ParsedProvider();
            p.info = info.providers[i];
            p.owner = pkg;
            pkg.providers.add(p);
        }
        return pkg;
    }

    private static ParsedActivity activity(ParsedPackage pkg, ActivityInfo info) {
        ParsedActivity a = new ParsedActivity();
        a.info = info;
        a.owner = pkg;
        return a;
    }

    private static boolean has(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static PackageInfo toPackageInfo(ParsedPackage pkg, int flags) {
        PackageInfo src = pkg.packageInfo;
        PackageInfo pi = new PackageInfo();
        pi.packageName = src.packageName;
        pi.versionCode = src.versionCode;
        pi.versionName = src.versionName;
        pi.applicationInfo = toApplicationInfo(pkg, flags);
        pi.requestedPermissions = has(flags, PackageManager.GET_PERMISSIONS) ? src.requestedPermissions : null;
        pi.signatures = has(flags, PackageManager.GET_SIGNATURES) ? src.signatures : null;
        if (has(flags, PackageManager.GET_ACTIVITIES)) {
            pi.activities = new ActivityInfo[pkg.activities.size()];
            for (int i = 0; i < pi.activities.length; i++) {
                pi.activities[i] = toActivityInfo(pkg.activities.get(i), flags);
            }
        }
        if (has(flags, PackageManager.GET_RECEIVERS)) {
            pi.receivers = new ActivityInfo[pkg.receivers.size()];
            for (int i = 0; i < pi.receivers.length; i++) {
                pi.receivers[i] = toActivityInfo(pkg.receivers.get(i), flags);
            }
        }
        if (has(flags, PackageManager.GET_SERVICES)) {
            pi.services = new ServiceInfo[pkg.services.size()];
            for (int i = 0; i < pi.services.length; i++) {
                pi.services[i] = toServiceInfo(pkg.services.get(i), flags);
            }
        }
        if (has(flags, PackageManager.GET_PROVIDERS)) {
            pi.providers = new ProviderInfo[pkg.providers.size()];
            for (int i = 0; i < pi.providers.length; i++) {
                pi.providers[i] = toProviderInfo(pkg.providers.get(i), flags);
            }
        }
        return pi;
    }

    public static ApplicationInfo toApplicationInfo(ParsedPackage pkg, int flags) {
        ApplicationInfo ai = new ApplicationInfo(pkg.packageInfo.applicationInfo);
        if (!has(flags, PackageManager.GET_META_DATA)) {
            ai.metaData = null;
        }
        return ai;
    }

    public static ActivityInfo toActivityInfo(ParsedActivity a, int flags) {
        if (a == null || a.info == null) {
            return null;
        }
        ActivityInfo ai = new ActivityInfo(a.info);
        ai.applicationInfo = toApplicationInfo(a.owner, flags);
        if (!has(flags, PackageManager.GET_META_DATA)) {
            ai.metaData = null;
        }
        return ai;
    }

    public static ServiceInfo toServiceInfo(ParsedService s, int flags) {
        if (s == null || s.info == null) {
            return null;
        }
        ServiceInfo si = new ServiceInfo(s.info);
        si.applicationInfo = toApplicationInfo(s.owner, flags);
        if (!has(flags, PackageManager.GET_META_DATA)) {
            si.metaData = null;
        }
        return si;
    }

    public static ProviderInfo toProviderInfo(ParsedProvider p, int flags) {
        if (p == null || p.info == null) {
            return null;
        }
        ProviderInfo pi = new ProviderInfo(p.info);
        pi.applicationInfo = toApplicationInfo(p.owner, flags);
        if (!has(flags, PackageManager.GET_META_DATA)) {
            pi.metaData = null;
        }
        return pi;
    }
}
