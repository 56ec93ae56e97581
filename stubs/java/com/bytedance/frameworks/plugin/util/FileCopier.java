/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {
    /** Copies src to dest, making dest's folders; a partial copy is removed on failure. */
    public static void copyFile(String src, String dest) throws IOException {
        File out = new File(dest);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.delete();
            throw e;
        }
    }
}
