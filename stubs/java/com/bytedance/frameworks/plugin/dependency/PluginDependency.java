/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.dependency;

import java.io.Serializable;

/** A plugin this plugin needs, with the version range it accepts (maxVersion <= 0: no upper bound). */
public class PluginDependency implements Serializable {
    public String packageName;
    public int minVersion;
    public int maxVersion;

    public PluginDependency(String packageName, int minVersion, int maxVersion) {
        this.packageName = packageName;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }
}
