/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.bytedance.frameworks.plugin.PluginApplication;

import java.util.Arrays;
import java.util.HashSet;

public class SignatureVerifier {
    /** A plugin archive passes only when it is signed with exactly the host's set of signatures. */
    @SuppressWarnings("deprecation")
    public static boolean verify(String apkPath) {
        try {
            Context ctx = PluginApplication.getAppContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo host = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (host == null || archive == null || host.signatures == null || archive.signatures == null
                    || host.signatures.length == 0 || archive.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(host.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            PluginLog.error("verify signature of " + apkPath + " failed", e);
            return false;
        }
    }
}
