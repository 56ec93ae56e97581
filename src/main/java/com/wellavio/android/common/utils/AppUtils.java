/*
 * Reads build and install facts for the running app: channel and release values from AppSettings,
 * the installed version name, and whether the build is debuggable. The local-test channel check
 * runs once and is then served from two volatile static flags.
 */
package com.wellavio.android.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.wellavio.android.common.AppSettings;

public class AppUtils {

    /**
     * Cached answer, meaningful only after localTestChecked has been set to true.
     */
    static volatile boolean isLocalTest;

    static volatile boolean localTestChecked;

    /**
     * 本地测试包渠道为local_test
     */
    public static boolean isLocalTestChannel(Context context) {
        // isLocalTest is written before localTestChecked, so a thread that sees the flag set
        // through the volatile read also sees the stored result.
        if (!localTestChecked) {
            isLocalTest = "local_test".equals(AppSettings.getInstance(context).getValue("meta_umeng_channel"));
            localTestChecked = true;
        }
        return isLocalTest;
    }

    public static String getUmengChannel(Context context) {
        return AppSettings.getInstance(context).getValueOrDefault("meta_umeng_channel", "");
    }

    public static String getReleaseBuild(Context context) {
        return AppSettings.getInstance(context).getValueOrDefault("release_build", "");
    }

    /** The installed versionName, or "" when the package cannot be read. */
    public static String getVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName is returned as "", the same as when the package cannot be found.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Tests the FLAG_DEBUGGABLE bit of the manifest flags; a null context or ApplicationInfo
        // counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
