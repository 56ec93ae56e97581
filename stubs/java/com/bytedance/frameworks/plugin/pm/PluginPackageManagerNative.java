/* Stand-in for the plugin framework's package manager base (not served): the abstract methods
 * PluginPackageManagerProvider implements, under the short names it overrides, and the provider entry
 * that other processes use: ContentResolver.call(uri of AUTHORITY, method, arg, extras). The result is
 * in the returned Bundle under "result". */
package com.bytedance.frameworks.plugin.pm;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.bytedance.frameworks.plugin.dependency.BaseAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class PluginPackageManagerNative extends ContentProvider {

    /** The provider's authority: the host package name + this suffix. */
    public static final String AUTHORITY_SUFFIX = ".plugin.pm";
    public static final String KEY_RESULT = "result";

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX);
    }

    // --- install state ---
    public abstract boolean a(String packageName);            // isPlugin
    public abstract boolean b();                              // isInitialized
    public abstract void c();                                 // waitForInit
    public abstract List<String> d();                         // plugins whose file exists
    public abstract boolean f(String packageName);            // load (install + resolve)
    public abstract void h(String packageName);               // mark active
    @Deprecated
    public abstract String f();                               // host package name
    public abstract String i(String packageName);             // host of a plugin
    public abstract boolean j(String packageName);            // standalone
    public abstract BaseAttribute g(String packageName);
    public abstract List<BaseAttribute> e();
    public abstract boolean b(String packageName);            // installed
    public abstract boolean c(String packageName);            // resolved
    public abstract boolean e(String packageName);            // shares host resources
    public abstract PackageInfo a(String packageName, int flags);
    public abstract int d(String packageName);                // installed version code
    public abstract List<String> a();                         // installed packages
    public abstract int a(String path, boolean deleteOnFail, int flags); // install file
    public abstract int d(String packageName, int flags);     // uninstall

    // --- components ---
    public abstract List<ProviderInfo> a(String packageName, String processName, int flags);
    public abstract ActivityInfo a(ComponentName className, int flags);
    public abstract ActivityInfo b(ComponentName className, int flags);
    public abstract ServiceInfo c(ComponentName className, int flags);
    public abstract ProviderInfo d(ComponentName className, int flags);
    public abstract ResolveInfo a(Intent intent, String resolvedType, int flags);
    public abstract List<ResolveInfo> b(Intent intent, String resolvedType, int flags);
    public abstract List<ResolveInfo> c(Intent intent, String resolvedType, int flags);
    public abstract ResolveInfo d(Intent intent, String resolvedType, int flags);
    public abstract List<ResolveInfo> e(Intent intent, String resolvedType, int flags);
    public abstract List<ResolveInfo> f(Intent intent, String resolvedType, int flags);
    public abstract ProviderInfo b(String name, int flags);
    public abstract ApplicationInfo c(String packageName, int flags);

    /**
     * Methods: installPackage (arg = file path; extras deleteOnFail) -> int code (1 = installed);
     * deletePackage, isPlugin, isPackageInstalled, isPackageResolved, getPackageVersionCode, loadPlugin,
     * activatePlugin, getPluginHostPackageName, isStandalone, isShareResources, getPackageInfo,
     * getApplicationInfo, getPluginAttribute (arg = package name); getInstalledPackages, getExistingPlugins,
     * getPluginAttributes, getHostPackageName, isInitialized, waitForInit; getActivityInfo, getReceiverInfo,
     * getServiceInfo, getProviderInfo (extras "component"); resolveIntent, queryIntentActivities,
     * queryBroadcastReceivers, resolveService, queryIntentServices, queryIntentContentProviders (extras
     * "intent", "resolvedType"); resolveContentProvider (arg = authority); queryContentProviders (arg =
     * package, extras "processName"). Extras "flags" is passed on where the method takes flags.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle in = extras != null ? extras : new Bundle();
        int flags = in.getInt("flags");
        ComponentName comp = in.getParcelable("component");
        Intent intent = in.getParcelable("intent");
        String type = in.getString("resolvedType");
        Bundle out = new Bundle();
        Object r;
        switch (method) {
            case "installPackage": r = a(arg, in.getBoolean("deleteOnFail"), flags); break;
            case "deletePackage": r = d(arg, flags); break;
            case "isPlugin": r = a(arg); break;
            case "isPackageInstalled": r = b(arg); break;
            case "isPackageResolved": r = c(arg); break;
            case "getPackageVersionCode": r = d(arg); break;
            case "loadPlugin": r = f(arg); break;
            case "activatePlugin": h(arg); r = null; break;
            case "getPluginHostPackageName": r = i(arg); break;
            case "isStandalone": r = j(arg); break;
            case "isShareResources": r = e(arg); break;
            case "getPackageInfo": r = a(arg, flags); break;
            case "getApplicationInfo": r = c(arg, flags); break;
            case "getPluginAttribute": r = g(arg); break;
            case "getInstalledPackages": r = a(); break;
            case "getExistingPlugins": r = d(); break;
            case "getPluginAttributes": r = e(); break;
            case "getHostPackageName": r = f(); break;
            case "isInitialized": r = b(); break;
            case "waitForInit": c(); r = null; break;
            case "getActivityInfo": r = a(comp, flags); break;
            case "getReceiverInfo": r = b(comp, flags); break;
            case "getServiceInfo": r = c(comp, flags); break;
            case "getProviderInfo": r = d(comp, flags); break;
            case "resolveIntent": r = a(intent, type, flags); break;
            case "queryIntentActivities": r = b(intent, type, flags); break;
            case "queryBroadcastReceivers": r = c(intent, type, flags); break;
            case "resolveService": r = d(intent, type, flags); break;
            case "queryIntentServices": r = e(intent, type, flags); break;
            case "queryIntentContentProviders": r = f(intent, type, flags); break;
            case "resolveContentProvider": r = b(arg, flags); break;
            case "queryContentProviders": r = a(arg, in.getString("processName"), flags); break;
            default: return super.call(method, arg, extras);
        }
        put(out, r);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void put(Bundle out, Object r) {
        if (r instanceof Boolean) {
            out.putBoolean(KEY_RESULT, (Boolean) r);
        } else if (r instanceof Integer) {
            out.putInt(KEY_RESULT, (Integer) r);
        } else if (r instanceof String) {
            out.putString(KEY_RESULT, (String) r);
        } else if (r instanceof Parcelable) {
            out.putParcelable(KEY_RESULT, (Parcelable) r);
        } else if (r instanceof List) {
            List<?> list = (List<?>) r;
            if (!list.isEmpty() && list.get(0) instanceof Parcelable) {
                out.putParcelableArrayList(KEY_RESULT, new ArrayList<Parcelable>((List<Parcelable>) list));
            } else if (!list.isEmpty() && list.get(0) instanceof String) {
                out.putStringArrayList(KEY_RESULT, new ArrayList<String>((List<String>) list));
            } else {
                out.putSerializable(KEY_RESULT, new ArrayList<Object>(list));
            }
        } else if (r instanceof Serializable) {
            out.putSerializable(KEY_RESULT, (Serializable) r);
        }
    }

    /** Installed plugins: columns package_name, version_code. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"package_name", "version_code"});
        for (String pkg : a()) {
            cursor.addRow(new Object[]{pkg, d(pkg)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
