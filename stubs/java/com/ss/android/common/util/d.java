/* Stand-in for the internal tool utilities com.ss.android.common.util (not served): only the members this app calls. */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public final class d {
    private d() {
    }

    /** Whether this is the app's main process (its name equals the package name). */
    public static boolean b(Context context) {
        if (context == null) return false;
        String name = null;
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) name = info.processName;
            }
        }
        return name == null || name.equals(context.getPackageName());
    }

    /** The launch intent of the app with this package name (null when it has none). */
    public static android.content.Intent a(Context context, String packageName) {
        if (context == null || packageName == null) return null;
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Whether the app with this package name is installed. */
    public static boolean b(Context context, String packageName) {
        if (context == null || packageName == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
