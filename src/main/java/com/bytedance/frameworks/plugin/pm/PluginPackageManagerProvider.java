/*
 * Keeps the process-wide registry of plugins: onCreate loads the plugin attribute list into
 * mPluginStore, installs and resolves the stage-4 plugins, then hands stage 3 to a pool thread
 * through run(), which sets mInitialized and wakes any thread blocked in c(). Installing copies a
 * verified APK, its native libraries and secondary dexes into per-package, per-version directories
 * and moves the attribute's mLifeCycle from INSTALLING to INSTALLED or INSTALL_FAILED. Resolving
 * parses the installed APK and registers its activities, receivers, services and providers in four
 * resolvers and in mParsedPackages. Most query methods first uninstall installed plugins whose APK
 * file has vanished, then answer PackageManager-style lookups from those maps while holding the
 * mParsedPackages monitor. Lifecycle claims and resolve steps synchronize on mPluginStore.
 */
package com.bytedance.frameworks.plugin.pm;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.core.PluginClassLoader;
import com.bytedance.frameworks.plugin.core.PluginInstallState;
import com.bytedance.frameworks.plugin.core.PluginPaths;
import com.bytedance.frameworks.plugin.core.SecondaryDexInstaller;
import com.bytedance.frameworks.plugin.PluginCallback;
import com.bytedance.frameworks.plugin.PluginEventReporter;
import com.bytedance.frameworks.plugin.util.FileCopier;
import com.bytedance.frameworks.plugin.util.FileUtils;
import com.bytedance.frameworks.plugin.util.PluginLog;
import com.bytedance.frameworks.plugin.util.SignatureVerifier;
import com.bytedance.frameworks.plugin.dependency.BaseAttribute;
import com.bytedance.frameworks.plugin.dependency.PluginAttribute;
import com.bytedance.frameworks.plugin.dependency.PluginDependency;
import com.bytedance.frameworks.plugin.dependency.PluginDependencyManager;
import com.bytedance.frameworks.plugin.helper.NativeLibCopier;
import com.bytedance.frameworks.plugin.helper.RuntimeHelper;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ActivityIntentInfo;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ParsedActivity;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ParsedPackage;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ParsedProvider;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ParsedService;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ProviderIntentInfo;
import com.bytedance.frameworks.plugin.pm.PluginPackageParser.ServiceIntentInfo;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("rawtypes")
public class PluginPackageManagerProvider extends PluginPackageManagerNative implements Runnable {

    private static final String LOG_TAG = PluginPackageManagerProvider.class.getSimpleName();

    /**
     * Parsed manifest per plugin package name, filled by addPluginComponents and emptied by
     * removePluginComponents. Every access in this class holds this map's monitor, and the same
     * monitor guards the resolvers' maps and filters, since every add, remove and query on them
     * runs inside such a block.
     */
    final HashMap<String, ParsedPackage> mParsedPackages = new HashMap<String, ParsedPackage>();

    /**
     * Activities and receivers use the same resolver type; the type string passed to addActivity
     * decides whether filter priorities are capped, so the two must stay in separate instances.
     */
    final ActivityResolver mActivityResolver = new ActivityResolver();
    final ActivityResolver mReceiverResolver = new ActivityResolver();
    final ServiceResolver mServiceResolver = new ServiceResolver();
    final ProviderResolver mProviderResolver = new ProviderResolver();

    /**
     * Set by run() once stage-3 dependencies are loaded; b() reads it and c() waits on mInitLock
     * until it is true.
     */
    final AtomicBoolean mInitialized = new AtomicBoolean(false);

    final PluginAttributeStore mPluginStore = new PluginAttributeStore();

    /**
     * Monitor for c()'s wait and run()'s notifyAll. run() sets the flag before taking the lock,
     * and c() tests the flag while holding it, so a waiter either sees true or is already waiting
     * when notifyAll fires.
     */
    final Object mInitLock = new Object();
    /**
     * Read from the plugin list in onCreate and passed unchanged to both loadDependencies calls.
     */
    boolean mSyncMode = false;

    @Override
    public boolean onCreate() {
        // An app context set earlier is kept; only a missing one is filled from this component's
        // own context.
        if (PluginApplication.getAppContext() == null) {
            PluginApplication.setAppContext(getContext());
        }

        List<PluginAttribute> list = PluginListLoader.loadPluginList(PluginApplication.getAppContext());
        mSyncMode = PluginListLoader.isSyncMode(PluginApplication.getAppContext());

        // clear() runs first so load() starts from an empty store rather than merging with earlier
        // entries.
        mPluginStore.clear();
        mPluginStore.load(list);

        // Stage-4 dependencies are loaded on the calling thread before installPluginsAt(4) reads
        // that stage's attributes.
        PluginDependencyManager.getInstance().loadDependencies(mPluginStore, 4, mSyncMode);

        installPluginsAt(4);

        // The stage-3 work moves to the pool through run(), so onCreate returns without waiting
        // for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);

        return true;
    }

    @Override
    public void run() {

        PluginDependencyManager.getInstance().loadDependencies(mPluginStore, 3, mSyncMode);

        // The flag goes up before stage-3 plugins are installed, so b() and c() report ready while
        // those installs may still be running on pool threads.
        mInitialized.set(true);
        synchronized (mInitLock) {
            mInitLock.notifyAll();
        }

        // Stage-3 installs run as one pool task per plugin, started only after the flag is set and
        // waiters are woken.
        installPluginsInBackground(3);
    }

    /**
     * Plugins already INSTALLED are handled on the caller's thread: installLocalPlugin skips the
     * copy step for them and only resolves those whose load sign is RIGHTNOW. Any other lifecycle
     * goes to the pool, so onCreate is not held up by file copying and class checks.
     */
    private void installPluginsAt(int action) {
        List<PluginAttribute> attributes = mPluginStore.getStageAttributes(action);
        Iterator<PluginAttribute> iterator = attributes.iterator();
        while (iterator != null && iterator.hasNext()) {
            final PluginAttribute attribute = iterator.next();
            if (attribute.mLifeCycle == PluginAttribute.LifeCycle.INSTALLED) {// 已安装的直接在当前线程解析
                installLocalPlugin(attribute, false);
            } else {// 去安装
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        installLocalPlugin(attribute, false);
                    }
                });
            }
        }
    }

    /**
     * Every attribute of the stage gets its own pool task whatever its lifecycle;
     * installLocalPlugin's guard sends already-installed ones straight to the resolve step. An
     * exception escaping a task is printed and ends only that task.
     */
    private void installPluginsInBackground(int action) {
        List<PluginAttribute> attributes = mPluginStore.getStageAttributes(action);
        Iterator<PluginAttribute> iterator = attributes.iterator();
        while (iterator != null && iterator.hasNext()) {
            final PluginAttribute attribute = iterator.next();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // installLocalPlugin 后台线程
                        installLocalPlugin(attribute, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Installs one plugin from attribute.mPluginPath into its versioned directory, then resolves
     * it if asked. The claim below succeeds only when the source file exists and the lifecycle
     * index is below INSTALLED and not INSTALLING, so one attribute is installed by at most one
     * thread at a time. executeResolve forces resolution even when mLoadSign is not RIGHTNOW: f()
     * passes true, the startup paths pass false.
     */
    private void installLocalPlugin(PluginAttribute attribute, boolean executeResolve) {
        // Start time, used only by the debug log at the end.
        long time = System.currentTimeMillis();
        boolean claimed = false;
        synchronized (mPluginStore) {
            // An empty or missing path, or a lifecycle at or past INSTALLED, leaves claimed false,
            // and only the resolve step below runs.
            if (attribute != null
                    && !TextUtils.isEmpty(attribute.mPluginPath)
                    && new File(attribute.mPluginPath).exists()
                    && attribute.mLifeCycle.getIndex() < PluginAttribute.LifeCycle.INSTALLED.getIndex()
                    && attribute.mLifeCycle != PluginAttribute.LifeCycle.INSTALLING) {
                attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALLING;
                claimed = true;
            }
        }
        if (claimed) {
            try {
                PluginEventReporter.report(attribute.mPluginPath, 1, "开始安装");
                // INSTALLING was set under the store's lock before any file work, so a concurrent
                // call fails the guard above, and f() waits until this install finishes.
                // 先清理插件目录
                FileUtils.deleteFile(PluginPaths.getPluginDir(attribute.mPackageName));
                // 检查签名
                if (!SignatureVerifier.verify(attribute.mPluginPath)) {
                    PluginEventReporter.report(attribute.mPluginPath, -1,
                            "安装包签名校验失败");
                    FileUtils.deleteFile(attribute.mPluginPath);
                    throw new Exception("checkSignature failed");
                }
                // 检查权限
                if (!hasRequiredPermissions(attribute.mPluginPath)) {
                    PluginEventReporter.report(attribute.mPluginPath, -1,
                            "安装包权限校验失败");
                    FileUtils.deleteFile(attribute.mPluginPath);
                    throw new Exception("checkPermission failed");
                }
                // 拷贝文件
                String destApk = PluginPaths.getPluginFile(attribute.mPackageName, attribute.mVersionCode);
                // This version is marked not ready before its files are replaced; it becomes ready
                // again only after the class check passes, and installPluginFile reads this state
                // through isReady.
                PluginInstallState.getInstance().setState(attribute.mPackageName, attribute.mVersionCode, false);
                try {
                    // A copy failure is reported here and rethrown, so the outer catch still sets
                    // INSTALL_FAILED and removes the plugin directory.
                    FileCopier.copyFile(attribute.mPluginPath, destApk);
                } catch (Exception e) {
                    PluginEventReporter.report(attribute.mPluginPath, -1,
                            "安装包拷贝失败");
                    throw e;
                }
                // 拷贝so
                String libDir = PluginPaths.getLibDir(attribute.mPackageName, attribute.mVersionCode);
                // Native libraries go to this version's lib directory; any return code other than
                // 1 counts as failure and aborts the install.
                int code = NativeLibCopier.copyNativeLibs(new File(destApk), new File(libDir), attribute.mPackageName);
                if (code != 1) {
                    PluginEventReporter.report(attribute.mPluginPath, -1,
                            "安装包动态库拷贝失败");
                    throw new Exception("copy so failed");
                }
                // 安装附属dex
                try {
                    File dexFiles = new File(PluginPaths.getDataDir(attribute.mPackageName), "files/secondary-dexes");
                    SecondaryDexInstaller.installSecondaryDexes(attribute.mPackageName, new File(destApk), dexFiles, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 验证ClassLoad是否成功
                String optDir = PluginPaths.getOptDir(attribute.mPackageName, attribute.mVersionCode);
                String nativeLibDir = PluginPaths.getLibDir(attribute.mPackageName, attribute.mVersionCode);
                preloadDex(destApk);
                // The loader's parent is the system class loader. It serves only to load
                // mClassToVerify for standalone plugins; a class that cannot be loaded throws into
                // the outer catch and fails the install.
                PluginClassLoader loader = new PluginClassLoader(destApk, optDir, nativeLibDir,
                        ClassLoader.getSystemClassLoader());

                if (!TextUtils.isEmpty(attribute.mClassToVerify) && attribute.mStandalone) {
                    loader.loadClass(attribute.mClassToVerify);
                }
                // 设置安装成功
                attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALLED;
                PluginInstallState.getInstance().setState(attribute.mPackageName, attribute.mVersionCode, true);
                // 更新状态
                if (attribute.mPluginPath.startsWith(PluginPaths.getRootDir())) {
                    new File(attribute.mPluginPath).delete();
                }
                // From here mPluginPath names the installed copy, so d() and this method's guard
                // test the installed file from now on.
                attribute.mPluginPath = destApk;
                PluginEventReporter.report(attribute.mPluginPath, 2, "安装成功");
                PluginLog.info("Install plugin " + attribute.mPackageName + " success");
                if (PluginCallback.getCallback() != null) {
                    PluginCallback.getCallback().onInstallResult(attribute.mPackageName, true);
                }
            } catch (Exception e) {
                // 删除掉
                attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALL_FAILED;
                FileUtils.deleteFile(PluginPaths.getPluginDir(attribute.mPackageName));

                PluginEventReporter.report(attribute.mPluginPath, -1,
                        e.getMessage());
                PluginLog.error("Install plugin " + attribute.mPackageName + " failed", e);
                if (PluginCallback.getCallback() != null) {
                    PluginCallback.getCallback().onInstallResult(attribute.mPackageName, false);
                }
            }
        }

        // 解析安装好插件
        synchronized (mPluginStore) {
            // Resolution works on the store's current entry for the package, the one the lookup
            // methods read, and runs under the store lock so two threads cannot resolve it at
            // once.
            PluginAttribute attr = mPluginStore.getAttribute(attribute.mPackageName);
            if (attr != null) {
                // RESOLVE_FAILED is accepted so f()'s retries can parse again; a plugin already
                // RESOLVED is not parsed a second time here.
                if ((attr.mLifeCycle == PluginAttribute.LifeCycle.INSTALLED || attr.mLifeCycle == PluginAttribute.LifeCycle.RESOLVE_FAILED)) {
                    if (attr.mLoadSign == PluginAttribute.LoadSign.RIGHTNOW || executeResolve) {
                        try {
                            PluginEventReporter.reportResolve(attr.mPluginPath, 1, "开始解析");
                            // Old components are unregistered first so re-resolving leaves no
                            // duplicate filters; RESOLVING then makes f() wait until this block
                            // ends.
                            removePluginComponents(attr.mPackageName);
                            attr.mLifeCycle = PluginAttribute.LifeCycle.RESOLVING;
                            // The APK is parsed from the versioned install path, not from
                            // attr.mPluginPath.
                            addPluginComponents(PluginPaths.getPluginFile(attr.mPackageName, attr.mVersionCode), 0);
                            attr.mLifeCycle = PluginAttribute.LifeCycle.RESOLVED;
                            PluginEventReporter.reportResolve(attr.mPluginPath, 2, "解析成功");
                            PluginLog.info("Resolve plugin " + attr.mPackageName + " success");
                        } catch (Exception e) {
                            // If parsing throws, nothing of this package is registered any more,
                            // because its old components were already removed; a later successful
                            // resolve registers them again.
                            attr.mLifeCycle = PluginAttribute.LifeCycle.RESOLVE_FAILED;
                            PluginLog.error("Resolve plugin " + attr.mPackageName + " failed", e);
                            PluginEventReporter.reportResolve(attr.mPluginPath, -1, e.getMessage());
                        }
                    }
                }
            }
        }
        Log.d(LOG_TAG, String.format("installLocalPlugin cost time %s ms", System.currentTimeMillis() - time));
    }

    /**
     * Makes a plugin usable on demand. It tags the store entry with a fresh mLoadTrigger, waits
     * out any running install or resolve, then calls installLocalPlugin with executeResolve true
     * up to three times while the lifecycle index is below RESOLVED. It returns true once the
     * plugin is RESOLVED or further along; on failure the trigger is cleared again, and an unknown
     * package gives false at once.
     */
    @Override
    public boolean f(String packageName) {
        PluginAttribute attribute = null;
        synchronized (mPluginStore) {
            Iterator<PluginAttribute> iterator = mPluginStore.allAttributes();
            while (iterator != null && iterator.hasNext()) {
                PluginAttribute attr = iterator.next();
                if (attr != null && TextUtils.equals(packageName, attr.mPackageName)) {
                    attribute = attr;

                    // A non-null mLoadTrigger tells installPluginFile that a load was requested,
                    // which keeps it from replacing this store entry.
                    Object obj = new Object();
                    attribute.mLoadTrigger = obj;
                    break;
                }
            }
        }
        if (attribute != null) {
            // 如果正在安装或解析，等待其结束
            while (attribute.mLifeCycle == PluginAttribute.LifeCycle.INSTALLING
                    || attribute.mLifeCycle == PluginAttribute.LifeCycle.RESOLVING) {
                try {
                    // Polls every 5 ms with no time limit; the loop lasts as long as another
                    // thread keeps the state at INSTALLING or RESOLVING.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Ignored
                }
            }
            // 如果未解析成功，最多再尝试3次
            int retryCount = 3;
            // Example: if the first attempt resolves, the loop ends after one call. If the install
            // fails on a bad signature, the source is deleted, so attempts two and three change
            // nothing and the method returns false.
            while (retryCount > 0 && attribute.mLifeCycle.getIndex() < PluginAttribute.LifeCycle.RESOLVED.getIndex()) {
                installLocalPlugin(attribute, true);
                retryCount--;
            }

            if (attribute.mLifeCycle.getIndex() < PluginAttribute.LifeCycle.RESOLVED.getIndex()) {
                // The trigger is cleared under the store lock so installPluginFile sees null again
                // and may replace the entry later.
                synchronized (mPluginStore) {
                    attribute.mLoadTrigger = null;
                }
                return false;
            }
            return true;

        }

        return false;
    }

    @Override
    public boolean b() {
        // True as soon as run() has loaded stage-3 dependencies, even while stage-3 installs are
        // still running.
        return mInitialized.get();
    }

    @Override
    public void c() {
        // Blocks until run() sets mInitialized. An interrupt ends the wait early, is printed, and
        // the method returns even if initialization has not finished.
        synchronized (mInitLock) {
            try {
                while (!mInitialized.get()) {
                    mInitLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean a(String packageName) {
        boolean isPlugin = false;
        // Tests membership among all store entries whatever their lifecycle; an unresolved or
        // failed plugin still counts.
        Iterator<PluginAttribute> iterator = mPluginStore.allAttributes();
        while (iterator != null && iterator.hasNext()) {
            PluginAttribute attribute = iterator.next();
            if (attribute != null && TextUtils.equals(attribute.mPackageName, packageName)) {
                isPlugin = true;
                break;
            }
        }
        return isPlugin;
    }

    @Override
    public List<String> d() {
        // 获取插件文件存在的所有插件
        List<String> packages = new ArrayList<String>();
        // Lists packages whose mPluginPath file exists, whatever their lifecycle. Before a
        // successful install that path is the source APK, after it the installed copy.
        Iterator<PluginAttribute> iterator = mPluginStore.allAttributes();
        while (iterator != null && iterator.hasNext()) {
            PluginAttribute attribute = iterator.next();
            if (attribute != null && !TextUtils.isEmpty(attribute.mPluginPath)
                    && new File(attribute.mPluginPath).exists()) {
                packages.add(attribute.mPackageName);
            }
        }

        return packages;
    }

    @Override
    public void h(String packageName) {
        synchronized (mPluginStore) {
            PluginAttribute attribute = mPluginStore.getAttribute(packageName);
            if (attribute != null) {
                // ACTIVED keeps installPluginFile from replacing this entry later, unless the
                // entry's path is empty.
                attribute.mLifeCycle = PluginAttribute.LifeCycle.ACTIVED;
            }
        }
    }

    @Override
    @Deprecated
    public String f() {
        // Package name of the store's host attribute, or null when the store has none.
        PluginAttribute attribute = mPluginStore.getHostAttribute();
        return attribute == null ? null : attribute.mPackageName;
    }

    @Override
    public String i(String packageName) {
        // Returns the host package declared by the plugin's parsed manifest. The input comes back
        // unchanged when the package is not resolved or names no host.
        synchronized (mParsedPackages) {
            ParsedPackage pkg = mParsedPackages.get(packageName);
            if (pkg != null) {
                if (!TextUtils.isEmpty(pkg.hostPackageName)) {
                    return pkg.hostPackageName;
                }
            }
        }
        return packageName;
    }

    @Override
    public boolean j(String packageName) {
        // Unknown packages count as not standalone.
        PluginAttribute attribute = mPluginStore.getAttribute(packageName);
        if (attribute != null) {
            return attribute.mStandalone;
        }

        return false;
    }

    @Override
    public BaseAttribute g(String packageName) {
        // The lock covers only the lookup; callers then read the returned attribute without it.
        synchronized (mPluginStore) {
            PluginAttribute attribute = mPluginStore.getAttribute(packageName);
            return attribute;

        }
    }

    @Override
    public List<BaseAttribute> e() {
        List<BaseAttribute> baseAttributeList = new ArrayList<BaseAttribute>();
        Iterator<PluginAttribute> iterator = mPluginStore.allAttributes();
        while (iterator != null && iterator.hasNext()) {
            PluginAttribute attribute = iterator.next();
            // Entries whose version code is 0 or negative are left out of the list.
            if (attribute != null && attribute.mVersionCode > 0) {
                baseAttributeList.add(attribute);
            }
        }

        return baseAttributeList;
    }

    @Override
    public boolean b(String pkgName) {
        boolean isInstalled = false;
        // An installed plugin whose APK file is gone is uninstalled here first, so this returns
        // false for it afterwards.
        removeMissingPlugins();
        synchronized (mPluginStore) {
            PluginAttribute attribute = mPluginStore.getAttribute(pkgName);
            if (attribute != null) {
                // Installed means a lifecycle index at or past INSTALLED, so RESOLVED and later
                // states count too.
                isInstalled = attribute.mLifeCycle.getIndex() >= PluginAttribute.LifeCycle.INSTALLED.getIndex();
            }
        }
        return isInstalled;
    }

    @Override
    public boolean c(String pkgName) {
        boolean isResolved = false;
        removeMissingPlugins();
        synchronized (mPluginStore) {
            PluginAttribute attribute = mPluginStore.getAttribute(pkgName);
            if (attribute != null) {
                // Same scheme as b(String) but with RESOLVED as the threshold.
                isResolved = attribute.mLifeCycle.getIndex() >= PluginAttribute.LifeCycle.RESOLVED.getIndex();
            }
        }
        return isResolved;
    }

    /**
     * Accepts a plugin only when every permission it requests is also requested by the host app.
     * Example: host requests INTERNET and CAMERA; a plugin asking for INTERNET passes, one asking
     * for INTERNET and RECORD_AUDIO fails. A plugin requesting nothing passes, and any exception,
     * such as one caused by an archive the PackageManager cannot parse, counts as failure.
     */
    private boolean hasRequiredPermissions(String apk) {
        try {
            PackageManager pm = PluginApplication.getAppContext().getPackageManager();
            PackageInfo hostPkgInfo = pm.getPackageInfo(PluginApplication.getAppContext().getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            PackageInfo archivePkgInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_PERMISSIONS);
            List<String> hostPermissionList = Arrays.asList(hostPkgInfo.requestedPermissions);
            if (archivePkgInfo.requestedPermissions != null && archivePkgInfo.requestedPermissions.length > 0) {
                for (String permission : archivePkgInfo.requestedPermissions) {
                    if (!hostPermissionList.contains(permission)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uninstalls, through d(pkg, 0), every plugin at or past INSTALLED whose versioned APK file no
     * longer exists. It tests the install path from PluginPaths, not mPluginPath. Names are
     * collected first and removed after the loop, so the store is not changed while its iterator
     * is in use. Most queries call this first, so any of them can uninstall plugins.
     */
    private void removeMissingPlugins() {
        List<String> removePackages = new ArrayList<String>();
        Iterator<PluginAttribute> iterator = mPluginStore.allAttributes();
        while (iterator != null && iterator.hasNext()) {
            PluginAttribute attribute = iterator.next();
            if (attribute != null && attribute.mLifeCycle.getIndex() >= PluginAttribute.LifeCycle.INSTALLED.getIndex()) {
                String destApk = PluginPaths.getPluginFile(attribute.mPackageName, attribute.mVersionCode);
                File file = new File(destApk);
                if (file == null || file != null && !file.exists()) {
                    removePackages.add(attribute.mPackageName);
                }
            }
        }

        for (String pkgName : removePackages) {
            d(pkgName, 0);
        }
    }

    // =========================
    // ===> 插件包管理
    // =========================

    @Override
    public PackageInfo a(String pkgName, int flags) {
        // Only mParsedPackages is consulted, so a plugin that is installed but not yet resolved
        // gives null.
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            ParsedPackage pkg = mParsedPackages.get(pkgName);
            if (pkg != null) {
                return PluginPackageParser.toPackageInfo(pkg, flags);
            }
        }

        return null;
    }

    @Override
    public int d(String packageName) {
        // The version code is reported only for plugins at or past INSTALLED; others and unknown
        // names give 0.
        removeMissingPlugins();
        int versionCode = 0;
        synchronized (mPluginStore) {
            PluginAttribute attribute = mPluginStore.getAttribute(packageName);
            if (attribute != null && attribute.mLifeCycle.getIndex() >= PluginAttribute.LifeCycle.INSTALLED.getIndex()
                    && TextUtils.equals(packageName, attribute.mPackageName)) {
                versionCode = attribute.mVersionCode;
            }
        }
        return versionCode;
    }

    @Override
    public List<String> a() {
        // Lists every plugin at or past INSTALLED after stale ones are dropped; resolution is not
        // required.
        removeMissingPlugins();
        List<String> packages = new ArrayList<String>();
        Iterator<PluginAttribute> iterator = mPluginStore.allAttributes();
        while (iterator != null && iterator.hasNext()) {
            PluginAttribute attribute = iterator.next();
            if (attribute != null && attribute.mLifeCycle.getIndex() >= PluginAttribute.LifeCycle.INSTALLED.getIndex()) {
                packages.add(attribute.mPackageName);
            }
        }

        return packages;
    }

    @Override
    public boolean e(String pkg) {
        PluginAttribute attr = mPluginStore.getAttribute(pkg);
        if (attr != null) {
            // True only for plugins that share resources and are not standalone; unknown packages
            // give false.
            return attr.mShareRes && !attr.mStandalone;
        }
        return false;
    }

    // ====================
    // ===> 四大组件管理
    // ====================

    @Override
    public List<ProviderInfo> a(String pkgName, String processName, int flags) {
        // An empty processName matches every provider, otherwise only providers running in that
        // process. An unknown or provider-less package returns the immutable
        // Collections.emptyList(); a package whose providers all fail to match returns an empty
        // ArrayList.
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            ParsedPackage pkg = mParsedPackages.get(pkgName);
            if (pkg != null && pkg.providers != null && pkg.providers.size() > 0) {
                List<ProviderInfo> res = new ArrayList<ProviderInfo>();
                for (ParsedProvider p : pkg.providers) {
                    ProviderInfo pi = PluginPackageParser.toProviderInfo(p, flags);
                    if (pi != null) {
                        boolean match = TextUtils.isEmpty(processName)
                                || TextUtils.equals(processName, pi.processName);
                        if (match) {
                            res.add(pi);
                        }
                    }
                }
                return res;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public ActivityInfo a(ComponentName className, int flags) {
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            // First lookup by the plugin's own package. The fallback finds a component of a plugin
            // whose hostPackageName is this app's package: ComponentName(app package, class name)
            // maps to the same entry, as set up in addActivity.
            ParsedActivity out = mActivityResolver.mActivities.get(className);
            if (out == null) {// 去Host找找
                out = mActivityResolver.mHostActivities.get(className);
            }
            if (out != null) {
                return PluginPackageParser.toActivityInfo(out, flags);
            }
        }
        return null;
    }

    @Override
    public ActivityInfo b(ComponentName className, int flags) {
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            // Receivers use the same two-map lookup as activities, in their own resolver.
            ParsedActivity out = mReceiverResolver.mActivities.get(className);
            if (out == null) {// 去Host找找
                out = mReceiverResolver.mHostActivities.get(className);
            }
            if (out != null) {
                return PluginPackageParser.toActivityInfo(out, flags);
            }
        }
        return null;
    }

    @Override
    public ServiceInfo c(ComponentName className, int flags) {
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            // Services: own package first, then the host-package key.
            ParsedService out = mServiceResolver.mServices.get(className);
            if (out == null) {// 去Host找找
                out = mServiceResolver.mHostServices.get(className);
            }
            if (out != null) {
                return PluginPackageParser.toServiceInfo(out, flags);
            }
        }
        return null;
    }

    @Override
    public ProviderInfo d(ComponentName className, int flags) {
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            // Providers: own package first, then the host-package key.
            ParsedProvider out = mProviderResolver.mProviders.get(className);
            if (out == null) {// 去Host找找
                out = mProviderResolver.mHostProviders.get(className);
            }
            if (out != null) {
                return PluginPackageParser.toProviderInfo(out, flags);
            }
        }
        return null;
    }

    @Override
    public ResolveInfo a(Intent intent, String resolvedType, int flags) {
        // Returns the head of b()'s list, or null when it is null or empty; for implicit intents
        // the head comes from the resolver's sort.
        List<ResolveInfo> list = b(intent, resolvedType, flags);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public List<ResolveInfo> b(Intent intent, String resolvedType, int flags) {
        // When the intent has no component but a selector (Intent.getSelector exists from API 15),
        // the selector replaces the intent for the rest of the method, including filter matching.
        // An explicit component then skips filters and resolvedType entirely and yields at most
        // one result.
        ComponentName comp = intent.getComponent();
        if (comp == null && Build.VERSION.SDK_INT >= 15 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
            ActivityInfo ai = a(comp, flags);
            if (ai != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                list.add(ri);
            }
            return list;
        }
        // With an explicit component this point is never reached; a(comp, flags) already dropped
        // stale plugins on its own.
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            String pkgName = intent.getPackage();
            // An intent bound to a resolved plugin package matches only that package's activities.
            // A package name that is not resolved falls through to a query over every registered
            // activity filter.
            if (!TextUtils.isEmpty(pkgName)) {
                ParsedPackage pkg = mParsedPackages.get(pkgName);
                if (pkg != null) {
                    ArrayList<ParsedActivity> activities = pkg.activities;
                    return mActivityResolver.filterActivities(intent, resolvedType, activities, flags);
                }
            }
            return mActivityResolver.queryActivities(intent, resolvedType, flags);
        }
    }

    @Override
    public List<ResolveInfo> c(Intent intent, String resolvedType, int flags) {
        // Same flow as b(Intent), but over receivers: the explicit path goes through
        // b(ComponentName, int) and the implicit one through mReceiverResolver.
        ComponentName comp = intent.getComponent();
        if (comp == null && Build.VERSION.SDK_INT >= 15 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
            ActivityInfo ai = b(comp, flags);
            if (ai != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                list.add(ri);
            }
            return list;
        }
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            String pkgName = intent.getPackage();
            if (!TextUtils.isEmpty(pkgName)) {
                ParsedPackage pkg = mParsedPackages.get(pkgName);
                if (pkg != null) {
                    ArrayList<ParsedActivity> receivers = pkg.receivers;
                    return mReceiverResolver.filterActivities(intent, resolvedType, receivers, flags);
                }
            }
            return mReceiverResolver.queryActivities(intent, resolvedType, flags);
        }
    }

    @Override
    public ResolveInfo d(Intent intent, String resolvedType, int flags) {
        // Head of e()'s service list, or null when it is null or empty.
        List<ResolveInfo> list = e(intent, resolvedType, flags);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public List<ResolveInfo> e(Intent intent, String resolvedType, int flags) {
        // Service counterpart of b(Intent): the selector swap, the explicit lookup through
        // c(ComponentName, int), then the package-limited or global filter query.
        ComponentName comp = intent.getComponent();
        if (comp == null && Build.VERSION.SDK_INT >= 15 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
            ServiceInfo si = c(comp, flags);
            if (si != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.serviceInfo = si;
                list.add(ri);
            }
            return list;
        }
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            String pkgName = intent.getPackage();
            if (!TextUtils.isEmpty(pkgName)) {
                ParsedPackage pkg = mParsedPackages.get(pkgName);
                if (pkg != null) {
                    ArrayList<ParsedService> services = pkg.services;
                    return mServiceResolver.filterServices(intent, resolvedType, services, flags);
                }
            }
            return mServiceResolver.queryServices(intent, resolvedType, flags);
        }
    }

    /**
     * KITKAT target because ResolveInfo.providerInfo exists only from API 19. The explicit path
     * resolves through d(ComponentName, int); the implicit one through mProviderResolver.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public List<ResolveInfo> f(Intent intent, String resolvedType, int flags) {
        ComponentName comp = intent.getComponent();
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
            ProviderInfo pi = d(comp, flags);
            if (pi != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.providerInfo = pi;
                list.add(ri);
            }
            return list;
        }
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            String pkgName = intent.getPackage();
            if (!TextUtils.isEmpty(pkgName)) {
                ParsedPackage pkg = mParsedPackages.get(pkgName);
                if (pkg != null) {
                    ArrayList<ParsedProvider> providers = pkg.providers;
                    return mProviderResolver.filterProviders(intent, resolvedType, providers, flags);
                }
            }
            return mProviderResolver.queryProviders(intent, resolvedType, flags);
        }
    }

    @Override
    public ProviderInfo b(String name, int flags) {
        // Linear search over all parsed providers for an exact authority string; each candidate is
        // converted first, so conversions that give null are skipped. With several packages
        // sharing an authority, which one wins follows HashMap iteration order.
        removeMissingPlugins();
        synchronized (mParsedPackages) {
            for (ParsedPackage p : mParsedPackages.values()) {
                if (p.providers != null && p.providers.size() > 0) {
                    for (ParsedProvider peoviders : p.providers) {
                        ProviderInfo pi = PluginPackageParser.toProviderInfo(peoviders, flags);
                        if (pi != null) {
                            if (TextUtils.equals(name, pi.authority)) {
                                return pi;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ApplicationInfo c(String packageName, int flags) {
        removeMissingPlugins();
        // A resolved plugin gets its own ApplicationInfo. Otherwise the name is treated as a host
        // package, but only when GET_META_DATA is set: the app's ApplicationInfo is wrapped and
        // given the metaData of every plugin that names this package as host. Without the flag the
        // result is null.
        synchronized (mParsedPackages) {
            ParsedPackage pkg = mParsedPackages.get(packageName);
            if (pkg != null) {
                return PluginPackageParser.toApplicationInfo(pkg, flags);
            } else {// 去Host找找
                if ((flags & PackageManager.GET_META_DATA) != 0) {
                    ApplicationInfo ai = new ApplicationInfo(PluginApplication.getAppContext()
                            .getApplicationInfo());
                    if (ai.metaData == null) {
                        ai.metaData = new Bundle();
                    }
                    for (ParsedPackage p : mParsedPackages.values()) {
                        if (TextUtils.equals(p.hostPackageName, packageName)) {
                            if (p.metaData != null && !p.metaData.isEmpty()) {
                                // putAll lets a later plugin overwrite keys of an earlier one, in
                                // HashMap iteration order.
                                ai.metaData.putAll(p.metaData);
                            }
                        }
                    }
                    return ai;
                }
            }
        }
        return null;
    }

    // ====================
    // ===> 安装离线插件包 *重要
    // ====================

    private int installPluginFile(PluginAttribute attribute, String path, boolean deleteOnFail, int flags) {
        // Installs the APK at path for attribute and returns a code: 2 file missing, 4 bad
        // signature, 5 permission check failed, 3 attribute null or unknown to the store, 6
        // dependencies unmatched, 8 copy failed, 9 native libraries failed, 10 class check failed,
        // 1 installed, 7 this version was already ready. Code 1 is returned even when the store
        // entry is not replaced or resolving fails.
        PluginEventReporter.report(path, 1, "开始安装");
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            PluginEventReporter.report(path, -1, "安装包不存在");
            return 2;
        }

        // 检查签名
        if (!SignatureVerifier.verify(path)) {
            // The signature and permission checks come before the attribute check, so a rejected
            // file is deleted even when no configuration exists for it.
            new File(path).delete();
            PluginEventReporter.report(path, -1, "安装包签名校验失败");
            return 4;
        }
        // 检查权限
        if (!hasRequiredPermissions(path)) {
            new File(path).delete();
            PluginEventReporter.report(path, -1, "安装包权限校验失败");
            return 5;
        }
        // 插件配置信息缺失
        if (attribute == null || mPluginStore.getAttribute(attribute.mPackageName) == null) {
            PluginEventReporter.report(path, -1, "安装包配置信息缺失");
            return 3;
        }
        // 检查依赖
        if (attribute != null && checkDependencies(attribute) != PluginAttribute.CheckFlag.MATCHED) {
            PluginEventReporter.report(path, -1, "安装包依赖校验失败");
            return 6;
        }
        // 检查插件是否已安装
        boolean isInstalled = PluginInstallState.getInstance().isReady(attribute.mPackageName, attribute.mVersionCode);
        if (!isInstalled) {
            PluginInstallState.getInstance().setState(attribute.mPackageName, attribute.mVersionCode, false);
            File optDir = new File(PluginPaths.getOptDir(attribute.mPackageName, attribute.mVersionCode));
            // 清理旧的安装目录
            if (optDir.getParentFile() != null && optDir.getParentFile().exists()) {
                // Removes the parent of this version's opt directory before copying, so old
                // optimized and extracted files do not mix with the new ones.
                FileUtils.deleteFile(optDir.getParent());
            }

            attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALLING;
            String destApk = PluginPaths.getPluginFile(attribute.mPackageName, attribute.mVersionCode);
            try {
                // Only an IOException is caught here; the source file is kept when the copy fails.
                FileCopier.copyFile(path, destApk);
            } catch (IOException e) {
                PluginEventReporter.report(path, -1, "安装包拷贝失败");
                attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALL_FAILED;
                return 8;
            }
            // 拷贝so
            String libDir = PluginPaths.getLibDir(attribute.mPackageName, attribute.mVersionCode);
            // As in installLocalPlugin, any native-lib return code other than 1 means failure,
            // here code 9.
            int code = NativeLibCopier.copyNativeLibs(new File(destApk), new File(libDir), attribute.mPackageName);
            if (code != 1) {
                PluginEventReporter.report(path, -1, "安装包的动态库拷贝失败");
                attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALL_FAILED;
                return 9;
            }

            try {
                // 安装附属dex
                File dexFiles = new File(PluginPaths.getDataDir(attribute.mPackageName), "files/secondary-dexes");
                // Secondary-dex errors are printed and ignored; the install continues.
                SecondaryDexInstaller.installSecondaryDexes(attribute.mPackageName, new File(destApk), dexFiles, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 验证ClassLoad是否成功
            String optPath = PluginPaths.getOptDir(attribute.mPackageName, attribute.mVersionCode);
            String nativeLibDir = PluginPaths.getLibDir(attribute.mPackageName, attribute.mVersionCode);
            preloadDex(destApk);
            PluginClassLoader loader = new PluginClassLoader(destApk, optPath, nativeLibDir,
                    ClassLoader.getSystemClassLoader());
            try {
                // The class check runs only for standalone plugins that name a class; a failure
                // gives code 10, and the copied files stay in place.
                if (!TextUtils.isEmpty(attribute.mClassToVerify) && attribute.mStandalone) {
                    loader.loadClass(attribute.mClassToVerify);
                }
            } catch (Exception e) {
                PluginEventReporter.report(path, -1, "安装包验证失败");
                attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALL_FAILED;
                return 10;
            }

            // On success the attribute points at the installed copy and the source file is
            // deleted, with no check of where it lies.
            attribute.mLifeCycle = PluginAttribute.LifeCycle.INSTALLED;
            attribute.mPluginPath = destApk;
            PluginInstallState.getInstance().setState(attribute.mPackageName, attribute.mVersionCode, true);
            new File(path).delete();

            PluginLog.info("Install plugin " + attribute.mPackageName + " success");
            PluginEventReporter.report(attribute.mPluginPath, 2, "安装成功");

            // 解析安装好插件
            synchronized (mPluginStore) {
                PluginAttribute attr = mPluginStore.getAttribute(attribute.mPackageName);

                // The new attribute replaces the store entry only when that entry is below ACTIVED
                // with no pending mLoadTrigger, or when its path is empty. Otherwise the files are
                // installed but the store keeps the old entry and nothing is resolved, so a plugin
                // that h() marked ACTIVED, or that f() is loading, keeps running its old version.
                if (attr != null
                        && (((attr.mLifeCycle.getIndex() < PluginAttribute.LifeCycle.ACTIVED.getIndex() && attr.mLoadTrigger == null) || TextUtils
                                .isEmpty(attr.mPluginPath)))) {
                    attribute.copyIfMissing(attr);
                    mPluginStore.update(attribute);

                    // Besides RIGHTNOW plugins, an entry that was already resolved or failed to
                    // resolve is parsed again, so the components of the new file replace the old
                    // ones.
                    if (attribute.mLoadSign == PluginAttribute.LoadSign.RIGHTNOW
                            || attr.mLifeCycle == PluginAttribute.LifeCycle.RESOLVED
                            || attr.mLifeCycle == PluginAttribute.LifeCycle.RESOLVE_FAILED) {
                        try {
                            PluginEventReporter.reportResolve(attribute.mPluginPath, 1, "开始解析");
                            removePluginComponents(attr.mPackageName);
                            // The lifecycle changes apply to the new attribute object that
                            // update() put into the store, not to the old entry.
                            attribute.mLifeCycle = PluginAttribute.LifeCycle.RESOLVING;
                            addPluginComponents(destApk, 0);
                            attribute.mLifeCycle = PluginAttribute.LifeCycle.RESOLVED;
                            PluginLog.info("Resolve plugin " + attribute.mPackageName + " success");
                            PluginEventReporter.reportResolve(attribute.mPluginPath, 2, "解析成功");
                        } catch (Exception e) {
                            attribute.mLifeCycle = PluginAttribute.LifeCycle.RESOLVE_FAILED;
                            PluginEventReporter.reportResolve(attribute.mPluginPath, -1, e.getMessage());
                            PluginLog.error("Resolve plugin " + attribute.mPackageName + " failed", e);
                        }
                    }
                }
                // Returning inside the synchronized block releases the store lock; the
                // install-result callback for code 1 comes from a(String, boolean, int).
                return 1;
            }
        }
        // Reached only when this version was already ready.
        PluginEventReporter.report(path, 2, "安装成功");
        if (PluginCallback.getCallback() != null) {
            PluginCallback.getCallback().onInstallResult(attribute.mPackageName, true);
        }
        return 7;
    }

    @Override
    public int a(String path, boolean deleteOnFail, int flags) {
        // The attribute is parsed from the APK file itself and may be null, which
        // installPluginFile turns into code 3.
        File file = new File(path);
        PluginAttribute attribute = PluginDependencyManager.getInstance().parseAttribute(file);
        int code = installPluginFile(attribute, path, deleteOnFail, flags);

        // The callback reports success only for code 1; no callback is made when no attribute
        // could be parsed.
        if (PluginCallback.getCallback() != null && attribute != null) {
            PluginCallback.getCallback().onInstallResult(attribute.mPackageName, code == 1);
        }
        if (code != 1) {
            PluginLog.warn("installPackage failed. code=" + code);
        }
        return code;
    }
    @Override
    public int d(String pkgName, int flags) {
        // Uninstalls by unregistering the parsed components, dropping the store entry and deleting
        // the package's plugin directory. The result is 0 whether or not the package was known.
        PluginAttribute attribute = mPluginStore.getAttribute(pkgName);
        if (attribute != null) {
            // 把上次安装的解析做个清除
            removePluginComponents(pkgName);
            mPluginStore.remove(pkgName);
            FileUtils.deleteFile(PluginPaths.getPluginDir(pkgName));
            PluginEventReporter.reportUninstall(attribute.mPackageName, attribute.mVersionCode);
        }
        return 0;
    }

    // ====================
    // ===> 解析离线插件包 *核心重要
    // ====================

    private void addPluginComponents(String path, int flags) throws Exception {
        // Does nothing when the path is empty, the file is missing or parse gives null; an
        // exception from parse reaches the caller, which then marks RESOLVE_FAILED. Every
        // registration and the put into mParsedPackages happen in one block under that map's
        // monitor, so queries see all of a package's components or none. Callers remove the old
        // components first, because put replaces the stored package without unregistering its
        // filters.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            ParsedPackage pkg = PluginPackageParser.getInstance().parse(new File(path), flags);
            if (pkg != null) {
                synchronized (mParsedPackages) {
                    List<ParsedActivity> list;
                    if ((list = pkg.activities) != null && list.size() > 0) {
                        for (ParsedActivity p : list) {
                            if (p != null) {
                                mActivityResolver.addActivity(p, "activity");
                            }
                        }
                    }
                    // Receivers go to their own resolver with type "receiver", so their filter
                    // priorities are left as declared.
                    if ((list = pkg.receivers) != null && list.size() > 0) {
                        for (ParsedActivity p : list) {
                            if (p != null) {
                                mReceiverResolver.addActivity(p, "receiver");
                            }
                        }
                    }
                    List<ParsedService> sers;
                    if ((sers = pkg.services) != null && sers.size() > 0) {
                        for (ParsedService s : sers) {
                            if (s != null) {
                                mServiceResolver.addService(s);
                            }
                        }
                    }
                    List<ParsedProvider> prs;
                    if ((prs = pkg.providers) != null && prs.size() > 0) {
                        for (ParsedProvider p : prs) {
                            if (p != null) {
                                mProviderResolver.addProvider(p);
                            }
                        }
                    }
                    // The stored ParsedPackage is the one removePluginComponents later walks, so
                    // the same component and filter objects are unregistered.
                    mParsedPackages.put(pkg.packageName, pkg);
                }
            }
        }
    }

    /**
     * Mirrors addPluginComponents using the ParsedPackage kept in mParsedPackages, so only what
     * that parse registered is removed. A package that was never resolved, or an empty name,
     * changes nothing.
     */
    private void removePluginComponents(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        synchronized (mParsedPackages) {
            ParsedPackage pkg = mParsedPackages.get(pkgName);
            if (pkg != null) {
                List<ParsedActivity> list;
                if ((list = pkg.activities) != null && list.size() > 0) {
                    for (ParsedActivity p : list) {
                        if (p != null) {
                            mActivityResolver.removeActivity(p, "activity");
                        }
                    }
                }
                if ((list = pkg.receivers) != null && list.size() > 0) {
                    for (ParsedActivity p : list) {
                        if (p != null) {
                            mReceiverResolver.removeActivity(p, "receiver");
                        }
                    }
                }
                List<ParsedService> sers;
                if ((sers = pkg.services) != null && sers.size() > 0) {
                    for (ParsedService s : sers) {
                        if (s != null) {
                            mServiceResolver.removeService(s);
                        }
                    }
                }
                List<ParsedProvider> prs;
                if ((prs = pkg.providers) != null && prs.size() > 0) {
                    for (ParsedProvider p : prs) {
                        if (p != null) {
                            mProviderResolver.removeProvider(p);
                        }
                    }
                }
                mParsedPackages.remove(pkgName);
            }
        }
    }

    /**
     * A plugin matches when the dependency manager accepts it against the host attribute and,
     * unless mPluginKing is set, each plugin it depends on is present in the store with a version
     * that isVersionInRange accepts. If such a dependency also lists this plugin among its own
     * dependencies, this plugin's version must pass that range as well. Example: A depends on B
     * and B's list names A; a new A whose version is outside B's range for A is UNMATCHED even
     * when B's version suits A.
     */
    private PluginAttribute.CheckFlag checkDependencies(PluginAttribute attribute) {
        if (PluginDependencyManager.getInstance().isDependencyCompatible(attribute, mPluginStore.getHostAttribute())) {
            if (null != attribute && !attribute.mPluginKing) {
                // 自己依赖其他插件
                if (attribute.mDependOnPlugins != null && attribute.mDependOnPlugins.size() > 0) {
                    synchronized (mPluginStore) {
                        for (PluginDependency dep : attribute.mDependOnPlugins) {
                            PluginAttribute oldPluginAttribute = mPluginStore.getAttribute(dep.packageName);
                            if (oldPluginAttribute == null) {
                                return PluginAttribute.CheckFlag.UNMATCHED;
                            }
                            // 检查所依赖插件的版本是否在依赖范围内
                            if (!PluginDependencyManager.getInstance().isVersionInRange(oldPluginAttribute.mVersionCode, dep.minVersion, dep.maxVersion)) {
                                return PluginAttribute.CheckFlag.UNMATCHED;
                            }
                            // 所依赖插件若反过来依赖本插件，检查本插件版本是否在其依赖范围内
                            for (int i = 0; oldPluginAttribute.mDependOnPlugins != null
                                    && i < oldPluginAttribute.mDependOnPlugins.size(); i++) {
                                PluginDependency libDep = oldPluginAttribute.mDependOnPlugins.get(i);
                                if (libDep != null
                                        && TextUtils.equals(attribute.mPackageName, libDep.packageName)) {
                                    boolean isVersionInRange = PluginDependencyManager.getInstance().isVersionInRange(attribute.mVersionCode,
                                            libDep.minVersion, libDep.maxVersion);
                                    if (!isVersionInRange) {
                                        return PluginAttribute.CheckFlag.UNMATCHED;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return PluginAttribute.CheckFlag.MATCHED;
        }
        return PluginAttribute.CheckFlag.UNMATCHED;
    }

    /**
     * Loads the APK as a DexFile and closes it at once, only when RuntimeHelper asks for it; any
     * failure is printed and the install carries on.
     */
    private void preloadDex(String path) {
        try {
            if (RuntimeHelper.shouldPreloadDex(PluginApplication.getAppContext())) {
                DexFile.loadDex(path, null, 0).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================================================================
    // ++++++++++++++++++++++++++++++++++++++ 组件解析 ++++++++++++++++++++++++++++++++++++++
    // ======================================================================

    private static final Comparator<ResolveInfo> RESOLVE_PRIORITY_COMPARATOR = new Comparator<ResolveInfo>() {
        @Override
        public int compare(ResolveInfo o1, ResolveInfo o2) {
            return compareResolveInfo(o1, o2);
        }

        // Sorts best first: higher priority, then higher preferredOrder, then isDefault before
        // not, then higher match. Example: priorities 0 and -1 put the 0 first; with equal
        // priority, isDefault true comes before false. Every result built in this class has
        // preferredOrder 0, so that step never decides among them.
        public int compareResolveInfo(ResolveInfo o1, ResolveInfo o2) {
            int v1 = o1.priority;
            int v2 = o2.priority;
            if (v1 != v2)
                return (v1 > v2) ? -1 : 1;
            v1 = o1.preferredOrder;
            v2 = o2.preferredOrder;
            if (v1 != v2)
                return (v1 > v2) ? -1 : 1;
            // 如果一个Activity/Service/BroadcastReceiver有default属性， 排在没有default属性的Activity前面
            if (o1.isDefault != o2.isDefault) {
                return o1.isDefault ? -1 : 1;
            }
            v1 = o1.match;
            v2 = o2.match;
            if (v1 != v2)
                return (v1 > v2) ? -1 : 1;
            return 0;
        }
    };

    /**
     * Indexes ActivityIntentInfo filters for the base intent resolver and keeps two lookup maps:
     * mActivities keyed by the component's own package and mHostActivities keyed by the app's
     * package for plugins hosted by this app. mFlags is written by each query and read by
     * buildActivityInfo during it; callers run queries while holding mParsedPackages, which keeps
     * one query's flags apart from another's.
     */
    private final class ActivityResolver extends BaseIntentResolver {

        private final HashMap<ComponentName, ParsedActivity> mActivities = new HashMap<ComponentName, ParsedActivity>();
        private final HashMap<ComponentName, ParsedActivity> mHostActivities = new HashMap<ComponentName, ParsedActivity>();
        private int mFlags;

        /**
         * These overrides route the base resolver's generic callbacks to the activity-specific
         * helpers below, casting each filter to ActivityIntentInfo.
         */
        @Override
        protected Object newResult(IntentFilter filter, int match, int userId) {
            return buildActivityInfo((ActivityIntentInfo) filter, match, userId);
        }

        @Override
        protected boolean allowFilterResult(IntentFilter filter, List existInfos) {
            return isUniqueActivity((ActivityIntentInfo) filter, existInfos);
        }

        @Override
        protected boolean isPackageForFilter(String pkgName, IntentFilter filter) {
            return matchesActivityPackage(pkgName, (ActivityIntentInfo) filter);
        }

        @Override
        protected IntentFilter[] newArray(int size) {
            return newFilterArray(size);
        }

        public List<ResolveInfo> queryActivities(Intent intent, String resolvedType, int flags) {
            // Stores the caller's flags for buildActivityInfo and derives defaultOnly from
            // MATCH_DEFAULT_ONLY before matching all registered filters.
            mFlags = flags;
            boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;

            return super.queryIntent(intent, resolvedType, defaultOnly, 0);
        }

        /**
         * Limits matching to the given activities: each activity with at least one filter
         * contributes one array, and activities without filters cannot match. A null list gives
         * null, which b(Intent) and c(Intent) pass on to their callers.
         */
        public List<ResolveInfo> filterActivities(Intent intent, String resolvedType, List<ParsedActivity> leafActivities,
                int flags) {
            if (leafActivities == null) {
                return null;
            }

            mFlags = flags;
            boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;

            int N = leafActivities.size();
            ArrayList<ActivityIntentInfo[]> listCut = new ArrayList<ActivityIntentInfo[]>(N);

            for (int i = 0; i < N; ++i) {
                List intentFilters = leafActivities.get(i).intents;
                if (intentFilters != null && intentFilters.size() > 0) {
                    ActivityIntentInfo[] array = new ActivityIntentInfo[intentFilters.size()];
                    intentFilters.toArray(array);
                    listCut.add(array);
                }
            }

            return super.queryIntentFrom(intent, resolvedType, defaultOnly, listCut, 0);
        }

        /**
         * Example: an activity with class name Main in plugin package P, whose hostPackageName is
         * the app's package H, gets the keys (P, Main) and (H, Main). For type "activity" any
         * filter priority above 0 is lowered to 0 while -5 stays -5; the filter object itself is
         * changed, so the cap persists after remove and re-add. Receivers keep their priorities.
         */
        public final void addActivity(ParsedActivity a, String type) {
            ComponentName componetName = new ComponentName(a.info.packageName, a.info.name);
            mActivities.put(componetName, a);

            if (TextUtils.equals(a.owner.hostPackageName, PluginApplication.getAppContext().getPackageName())) {
                componetName = new ComponentName(PluginApplication.getAppContext().getPackageName(), a.info.name);
                mHostActivities.put(componetName, a);
            }

            final List intents = a.intents;
            if (intents == null) {
                return;
            }

            for (int i = 0, N = intents.size(); i < N; i++) {
                final ActivityIntentInfo intent = (ActivityIntentInfo) intents.get(i);
                // activity 的优先级最高为0
                if (intent.getPriority() > 0 && "activity".equals(type)) {
                    intent.setPriority(0);
                }
                addFilter(intent);
            }
        }

        /**
         * Removes both map keys built the same way as in addActivity and unregisters each filter
         * object that addActivity registered.
         */
        public final void removeActivity(ParsedActivity a, String type) {
            ComponentName componetName = new ComponentName(a.info.packageName, a.info.name);
            mActivities.remove(componetName);

            if (TextUtils.equals(a.owner.hostPackageName, PluginApplication.getAppContext().getPackageName())) {
                componetName = new ComponentName(PluginApplication.getAppContext().getPackageName(), a.info.name);
                mHostActivities.remove(componetName);
            }

            final List intents = a.intents;
            if (intents == null) {
                return;
            }

            for (int i = 0, N = intents.size(); i < N; i++) {
                final ActivityIntentInfo intent = (ActivityIntentInfo) intents.get(i);
                removeFilter(intent);
            }
        }

        protected boolean matchesActivityPackage(String pkgName, ActivityIntentInfo info) {
            return TextUtils.equals(pkgName, info.activity.info.packageName);
        }

        /**
         * Scans the results from the end and rejects a filter whose activity name and package
         * match an existing result, so an activity with several matching filters appears once.
         */
        protected boolean isUniqueActivity(ActivityIntentInfo info, List<ResolveInfo> existInfos) {
            for (int i = existInfos.size() - 1; i >= 0; i--) {
                ActivityInfo ai = existInfos.get(i).activityInfo;
                if (ai.name == info.activity.info.name && ai.packageName == info.activity.info.packageName) {
                    return false;
                }
            }
            return true;
        }

        protected ActivityIntentInfo[] newFilterArray(int size) {
            return new ActivityIntentInfo[size];
        }

        /**
         * Converts with flags 0 rather than the caller's flags. The filter is attached only under
         * GET_RESOLVED_FILTER, and isDefault reflects CATEGORY_DEFAULT only under
         * MATCH_DEFAULT_ONLY; priority is the filter's, already capped to 0 for activities. A
         * failed conversion gives null.
         */
        protected ResolveInfo buildActivityInfo(ActivityIntentInfo filter, int match, int userId) {
            ActivityInfo ai = PluginPackageParser.toActivityInfo(filter.activity, 0);
            if (ai == null) {
                return null;
            }

            final ResolveInfo res = new ResolveInfo();
            res.activityInfo = ai;
            if ((mFlags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                res.filter = filter;
            }

            boolean matchDefaultOnly = (mFlags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            res.isDefault = matchDefaultOnly ? filter.hasCategory(Intent.CATEGORY_DEFAULT) : false;
            res.resolvePackageName = ai.packageName;
            res.labelRes = ai.labelRes;
            res.icon = ai.icon;
            res.specificIndex = 1;
            res.preferredOrder = 0;
            res.priority = filter.getPriority();
            res.match = match;

            return res;
        }

        @Override
        protected void sortResults(List results) {
            // Results of each query are put in RESOLVE_PRIORITY_COMPARATOR order, so the
            // single-result lookups take the best-ranked match.
            Collections.sort(results, RESOLVE_PRIORITY_COMPARATOR);
        }
    }

    /**
     * Same structure as ActivityResolver for services, with its own mServices and mHostServices
     * maps and its own mFlags set per query.
     */
    private final class ServiceResolver extends BaseIntentResolver {

        private final HashMap<ComponentName, ParsedService> mServices = new HashMap<ComponentName, ParsedService>();
        private final HashMap<ComponentName, ParsedService> mHostServices = new HashMap<ComponentName, ParsedService>();
        private int mFlags;

        /**
         * The callbacks cast filters to ServiceIntentInfo and delegate to the service helpers
         * below.
         */
        @Override
        protected Object newResult(IntentFilter filter, int match, int userId) {
            return buildServiceInfo((ServiceIntentInfo) filter, match, userId);
        }

        @Override
        protected boolean allowFilterResult(IntentFilter filter, List existInfos) {
            return isUniqueService((ServiceIntentInfo) filter, existInfos);
        }

        @Override
        protected boolean isPackageForFilter(String pkgName, IntentFilter filter) {
            return matchesServicePackage(pkgName, (ServiceIntentInfo) filter);
        }

        @Override
        protected IntentFilter[] newArray(int size) {
            return newFilterArray(size);
        }

        public List<ResolveInfo> queryServices(Intent intent, String resolvedType, int flags) {
            mFlags = flags;
            boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;

            return super.queryIntent(intent, resolvedType, defaultOnly, 0);
        }

        /**
         * Matches only the filters of the given services, one array per service that has filters;
         * a null list gives null.
         */
        public List<ResolveInfo> filterServices(Intent intent, String resolvedType, List<ParsedService> leafServices,
                int flags) {
            if (leafServices == null) {
                return null;
            }

            mFlags = flags;
            boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;

            int N = leafServices.size();
            ArrayList<ServiceIntentInfo[]> listCut = new ArrayList<ServiceIntentInfo[]>(N);

            for (int i = 0; i < N; ++i) {
                List intentFilters = leafServices.get(i).intents;
                if (intentFilters != null && intentFilters.size() > 0) {
                    ServiceIntentInfo[] array = new ServiceIntentInfo[intentFilters.size()];
                    intentFilters.toArray(array);
                    listCut.add(array);
                }
            }

            return super.queryIntentFrom(intent, resolvedType, defaultOnly, listCut, 0);
        }

        /**
         * Registers the service under its own package and, for plugins hosted by this app, under
         * the app's package; unlike activities, filter priorities stay as declared.
         */
        public final void addService(ParsedService s) {
            ComponentName componetName = new ComponentName(s.info.packageName, s.info.name);
            mServices.put(componetName, s);

            if (TextUtils.equals(s.owner.hostPackageName, PluginApplication.getAppContext().getPackageName())) {
                componetName = new ComponentName(PluginApplication.getAppContext().getPackageName(), s.info.name);
                mHostServices.put(componetName, s);
            }

            final List intents = s.intents;
            if (intents == null) {
                return;
            }

            for (int i = 0, N = intents.size(); i < N; i++) {
                final ServiceIntentInfo intent = (ServiceIntentInfo) intents.get(i);
                addFilter(intent);
            }
        }

        /**
         * Undoes addService with the same keys and the same filter objects.
         */
        public final void removeService(ParsedService s) {
            ComponentName componetName = new ComponentName(s.info.packageName, s.info.name);
            mServices.remove(componetName);

            if (TextUtils.equals(s.owner.hostPackageName, PluginApplication.getAppContext().getPackageName())) {
                componetName = new ComponentName(PluginApplication.getAppContext().getPackageName(), s.info.name);
                mHostServices.remove(componetName);
            }

            final List intents = s.intents;
            if (intents == null) {
                return;
            }

            for (int i = 0, N = intents.size(); i < N; i++) {
                final ServiceIntentInfo intent = (ServiceIntentInfo) intents.get(i);
                removeFilter(intent);
            }
        }

        protected boolean matchesServicePackage(String pkgName, ServiceIntentInfo info) {
            return TextUtils.equals(pkgName, info.service.info.packageName);
        }

        /**
         * Rejects a filter whose service name and package match a result already collected, so
         * each service is listed once.
         */
        protected boolean isUniqueService(ServiceIntentInfo info, List<ResolveInfo> existInfos) {
            for (int i = existInfos.size() - 1; i >= 0; i--) {
                ServiceInfo si = existInfos.get(i).serviceInfo;
                if (si.name == info.service.info.name && si.packageName == info.service.info.packageName) {
                    return false;
                }
            }
            return true;
        }

        protected ServiceIntentInfo[] newFilterArray(int size) {
            return new ServiceIntentInfo[size];
        }

        /**
         * Builds the ResolveInfo as buildActivityInfo does, filling serviceInfo; the filter's
         * declared priority is used unchanged.
         */
        protected ResolveInfo buildServiceInfo(ServiceIntentInfo filter, int match, int userId) {
            ServiceInfo ai = PluginPackageParser.toServiceInfo(filter.service, 0);
            if (ai == null) {
                return null;
            }

            final ResolveInfo res = new ResolveInfo();
            res.serviceInfo = ai;
            if ((mFlags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                res.filter = filter;
            }
            boolean matchDefaultOnly = (mFlags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            res.isDefault = matchDefaultOnly ? filter.hasCategory(Intent.CATEGORY_DEFAULT) : false;
            res.resolvePackageName = ai.packageName;
            res.labelRes = ai.labelRes;
            res.icon = ai.icon;
            res.specificIndex = 1;
            res.preferredOrder = 0;
            res.priority = filter.getPriority();
            res.match = match;

            return res;
        }

        @Override
        protected void sortResults(List results) {
            Collections.sort(results, RESOLVE_PRIORITY_COMPARATOR);
        }
    }

    /**
     * Provider counterpart of the two resolvers above, with mProviders and mHostProviders; the
     * KITKAT targets are needed because ResolveInfo.providerInfo exists from API 19.
     */
    private final class ProviderResolver extends BaseIntentResolver {

        private final HashMap<ComponentName, ParsedProvider> mProviders = new HashMap<ComponentName, ParsedProvider>();
        private final HashMap<ComponentName, ParsedProvider> mHostProviders = new HashMap<ComponentName, ParsedProvider>();
        private int mFlags;

        /**
         * The callbacks cast filters to ProviderIntentInfo and delegate to the provider helpers
         * below.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Object newResult(IntentFilter filter, int match, int userId) {
            return buildProviderInfo((ProviderIntentInfo) filter, match, userId);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected boolean allowFilterResult(IntentFilter filter, List existInfos) {
            return isUniqueProvider((ProviderIntentInfo) filter, existInfos);
        }

        @Override
        protected boolean isPackageForFilter(String pkgName, IntentFilter filter) {
            return matchesProviderPackage(pkgName, (ProviderIntentInfo) filter);
        }

        @Override
        protected IntentFilter[] newArray(int size) {
            return newFilterArray(size);
        }

        public List<ResolveInfo> queryProviders(Intent intent, String resolvedType, int flags) {
            mFlags = flags;
            boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            return super.queryIntent(intent, resolvedType, defaultOnly, 0);
        }

        /**
         * Matches only the filters of the given providers; providers without filters are skipped
         * and a null list gives null.
         */
        public List<ResolveInfo> filterProviders(Intent intent, String resolvedType, List<ParsedProvider> leafProviders,
                int flags) {
            if (leafProviders == null) {
                return null;
            }

            mFlags = flags;
            boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;

            int N = leafProviders.size();
            ArrayList<ProviderIntentInfo[]> listCut = new ArrayList<ProviderIntentInfo[]>(N);

            for (int i = 0; i < N; ++i) {
                List intentFilters = leafProviders.get(i).intents;
                if (intentFilters != null && intentFilters.size() > 0) {
                    ProviderIntentInfo[] array = new ProviderIntentInfo[intentFilters.size()];
                    intentFilters.toArray(array);
                    listCut.add(array);
                }
            }

            return super.queryIntentFrom(intent, resolvedType, defaultOnly, listCut, 0);
        }

        /**
         * Registers the provider under its own package and, when its plugin is hosted by this app,
         * under the app's package; filter priorities stay as declared.
         */
        public final void addProvider(ParsedProvider p) {
            ComponentName componetName = new ComponentName(p.info.packageName, p.info.name);
            mProviders.put(componetName, p);

            if (TextUtils.equals(p.owner.hostPackageName, PluginApplication.getAppContext().getPackageName())) {
                componetName = new ComponentName(PluginApplication.getAppContext().getPackageName(), p.info.name);
                mHostProviders.put(componetName, p);
            }

            final List intents = p.intents;
            if (intents == null) {
                return;
            }

            for (int i = 0, N = intents.size(); i < N; i++) {
                final ProviderIntentInfo intent = (ProviderIntentInfo) intents.get(i);
                addFilter(intent);
            }
        }

        /**
         * Undoes addProvider with the same keys and the same filter objects.
         */
        public final void removeProvider(ParsedProvider p) {
            ComponentName componetName = new ComponentName(p.info.packageName, p.info.name);
            mProviders.remove(componetName);

            if (TextUtils.equals(p.owner.hostPackageName, PluginApplication.getAppContext().getPackageName())) {
                componetName = new ComponentName(PluginApplication.getAppContext().getPackageName(), p.info.name);
                mHostProviders.remove(componetName);
            }

            final List intents = p.intents;
            if (intents == null) {
                return;
            }

            for (int i = 0, N = intents.size(); i < N; i++) {
                final ProviderIntentInfo intent = (ProviderIntentInfo) intents.get(i);
                removeFilter(intent);
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected boolean isUniqueProvider(ProviderIntentInfo info, List<ResolveInfo> existInfos) {
            for (int i = existInfos.size() - 1; i >= 0; i--) {
                ProviderInfo pi = existInfos.get(i).providerInfo;
                if (pi.name == info.provider.info.name && pi.packageName == info.provider.info.packageName) {
                    return false;
                }
            }
            return true;
        }

        protected ProviderIntentInfo[] newFilterArray(int size) {
            return new ProviderIntentInfo[size];
        }

        protected boolean matchesProviderPackage(String pkgName, ProviderIntentInfo info) {
            return TextUtils.equals(pkgName, info.provider.info.packageName);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected ResolveInfo buildProviderInfo(ProviderIntentInfo filter, int match, int userId) {
            ProviderInfo pi = PluginPackageParser.toProviderInfo(filter.provider, 0);
            if (pi == null) {
                return null;
            }

            final ResolveInfo res = new ResolveInfo();
            res.providerInfo = pi;
            if ((mFlags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                res.filter = filter;
            }
            boolean matchDefaultOnly = (mFlags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            res.isDefault = matchDefaultOnly ? filter.hasCategory(Intent.CATEGORY_DEFAULT) : false;
            res.resolvePackageName = pi.packageName;
            res.labelRes = pi.labelRes;
            res.icon = pi.icon;
            res.specificIndex = 1;
            res.preferredOrder = 0;
            res.priority = filter.getPriority();
            res.match = match;

            return res;
        }

        @Override
        protected void sortResults(List results) {
            // Same best-first ordering as the other resolvers.
            Collections.sort(results, RESOLVE_PRIORITY_COMPARATOR);
        }
    }

}
