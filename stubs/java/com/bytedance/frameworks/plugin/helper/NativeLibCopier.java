/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.helper;

import android.os.Build;

import com.bytedance.frameworks.plugin.util.PluginLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibCopier {
    /**
     * Copies lib/<abi>/*.so of the best supported ABI found in the archive into libDir.
     * Returns 1 on success (also when the archive has no native libraries), -1 on failure.
     */
    public static int copyNativeLibs(File apk, File libDir, String packageName) {
        try (ZipFile zip = new ZipFile(apk)) {
            for (String abi : Build.SUPPORTED_ABIS) {
                List<ZipEntry> libs = new ArrayList<ZipEntry>();
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String name = e.getName();
                    if (!e.isDirectory() && name.startsWith("lib/" + abi + "/") && name.endsWith(".so")
                            && name.indexOf('/', abi.length() + 5) < 0) {
                        libs.add(e);
                    }
                }
                if (libs.isEmpty()) {
                    continue;
                }
                if (!libDir.isDirectory() && !libDir.mkdirs()) {
                    return -1;
                }
                for (ZipEntry e : libs) {
                    File out = new File(libDir, e.getName().substring(e.getName().lastIndexOf('/') + 1));
                    try (InputStream in = zip.getInputStream(e); OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
                return 1;
            }
            return 1;
        } catch (Exception e) {
            PluginLog.error("copy native libs of " + packageName + " failed", e);
            return -1;
        }
    }
}
