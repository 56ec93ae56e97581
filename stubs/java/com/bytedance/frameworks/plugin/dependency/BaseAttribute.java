/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.dependency;

import java.io.Serializable;

/** What callers outside the package manager see of a plugin: its package and version. */
public class BaseAttribute implements Serializable {
    public String mPackageName;
    public int mVersionCode;
}
