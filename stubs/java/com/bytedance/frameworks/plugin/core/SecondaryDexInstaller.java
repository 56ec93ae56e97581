/* Stand-in for the plugin framework's secondary-dex installer (not served): dex files cannot be
 * extracted or loaded here; it only prepares the folder they would go to. */
package com.bytedance.frameworks.plugin.core;

import java.io.File;

public class SecondaryDexInstaller {
    public static void installSecondaryDexes(String packageName, File apk, File dexDir, boolean force) {
        dexDir.mkdirs();
    }
}
