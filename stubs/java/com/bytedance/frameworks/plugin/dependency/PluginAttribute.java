/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.dependency;

import android.text.TextUtils;

import java.util.List;

public class PluginAttribute extends BaseAttribute {

    /** Install/resolve states, ordered by getIndex(). */
    public enum LifeCycle {
        UNINSTALLED(0), INSTALL_FAILED(1), INSTALLING(2), INSTALLED(3), RESOLVE_FAILED(4), RESOLVING(5), RESOLVED(6), ACTIVED(7);

        private final int index;

        LifeCycle(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /** RIGHTNOW: components are resolved as soon as the plugin is installed; LAZY: on first load. */
    public enum LoadSign {
        LAZY, RIGHTNOW
    }

    public enum CheckFlag {
        MATCHED, UNMATCHED
    }

    public String mPluginPath;
    public LifeCycle mLifeCycle = LifeCycle.UNINSTALLED;
    public LoadSign mLoadSign = LoadSign.LAZY;
    public transient Object mLoadTrigger;
    public String mClassToVerify;
    public boolean mStandalone;
    public boolean mShareRes;
    public boolean mPluginKing;
    /** Install stage: 4 = while the provider starts, 3 = in the background after it. */
    public int mInstallStage;
    public int mMinHostVersion;
    public int mMaxHostVersion;
    public List<PluginDependency> mDependOnPlugins;

    /** Fills what this attribute (read from a plugin file) lacks from the declared entry it replaces. */
    public void copyIfMissing(PluginAttribute declared) {
        if (declared == null) {
            return;
        }
        if (TextUtils.isEmpty(mClassToVerify)) {
            mClassToVerify = declared.mClassToVerify;
        }
        if (mDependOnPlugins == null || mDependOnPlugins.isEmpty()) {
            mDependOnPlugins = declared.mDependOnPlugins;
        }
        if (mInstallStage == 0) {
            mInstallStage = declared.mInstallStage;
        }
        if (mMinHostVersion == 0 && mMaxHostVersion == 0) {
            mMinHostVersion = declared.mMinHostVersion;
            mMaxHostVersion = declared.mMaxHostVersion;
        }
        if (mLoadSign == LoadSign.LAZY) {
            mLoadSign = declared.mLoadSign;
        }
        mStandalone |= declared.mStandalone;
        mShareRes |= declared.mShareRes;
        mPluginKing |= declared.mPluginKing;
    }
}
