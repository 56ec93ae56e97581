/*
 * Gathers app identity values, inspects installed packages and opens screens in another app or in
 * system settings. setContext must run before getAppName, getVersionCode or the fallback branch of
 * getDeviceId, because appContext is lateinit until then. The methods that open another app catch
 * their failures, so a missing target prints a stack trace instead of crashing.
 */
package com.wellavio.android.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.ss.android.common.AppInfo
import com.ss.android.common.applog.AppLog

@SuppressLint("StaticFieldLeak")
object ShopAppHelper {

    /**
     * Reading this before setContext throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: AppInfo

    private val taobaoPackage = "com.taobao.taobao"

    private val tmallPackage = "com.tmall.wireless"

    /**
     * Returns the object itself so calls can be chained.
     */
    fun setContext(context: AppInfo): ShopAppHelper {
        this.appContext = context
        return this
    }

    fun getAppName(): String {
        return appContext.getAppName()
    }

    fun getDeviceId(): String {
        // Prefers the AppLog device id and asks appContext only when that id is null or empty.
        return if (!TextUtils.isEmpty(AppLog.getDeviceId())) AppLog.getDeviceId() else appContext.getDeviceIdFallback()
    }

    fun getVersionCode(): Int {
        return appContext.getVersionCode()
    }

    fun getChannelName(): String {
        return AppLog.getChannelName()
    }

    /**
     * 非系统应用包名
     */
    fun getNonSystemPackages(context: Context): String {
        val packageNames = StringBuilder()
        val packageManager = context.packageManager
        // Flag 0 requests no extra package data; every app not flagged FLAG_SYSTEM is joined with
        // "|", e.g. "a.b|c.d", and no match gives "".
        for (packageInfo in packageManager.getInstalledPackages(0)) {
            val applicationInfo = packageInfo.applicationInfo
            //非系统应用
            if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageNames.isEmpty()) {
                    packageNames.append(packageInfo.packageName)
                } else {
                    packageNames.append("|" + packageInfo.packageName)
                }
            }
        }
        return packageNames.toString()
    }

    fun isPackageInstalled(context: Context, pkgName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // An unknown package throws NameNotFoundException; catching it leaves null, so the
            // result is false.
            packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return packageInfo != null
    }

    fun isTaobaoInstalled(context: Context): Boolean {
        return isPackageInstalled(context, taobaoPackage)
    }

    fun openSearchResult(activity: Activity, url: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(url)
            // Targets an explicit activity inside taobaoPackage; if that app or activity is
            // missing, startActivity throws and the catch only prints the error.
            intent.setClassName(taobaoPackage, "com.taobao.search.sf.MainSearchResultActivity")
            activity.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun openDetailPage(activity: Activity, url: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(url)
            // Follows the same pattern as openSearchResult but targets the detail activity.
            intent.setClassName(taobaoPackage, "com.taobao.tao.detail.activity.DetailActivity")
            activity.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun openNotificationSettings(activity: Activity) {
        val localIntent = Intent()
        try {
            localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            // API 26 and above uses the framework extras, 21 to 25 uses the "app_package" and
            // "app_uid" extras, and below 21 the intent carries no extras.
            when {
                Build.VERSION.SDK_INT >= 26 -> {
                    localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
                }
                Build.VERSION.SDK_INT >= 21 -> {
                    localIntent.putExtra("app_package", activity.packageName)
                    localIntent.putExtra("app_uid", activity.applicationInfo.uid)
                }
            }
            activity.startActivity(localIntent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // If the notification settings screen cannot open, the same intent is reused to show
            // this app's details page; a failure at this step is not caught.
            localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            localIntent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(localIntent)
        }
    }
}
