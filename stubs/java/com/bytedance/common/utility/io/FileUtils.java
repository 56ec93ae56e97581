/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    /** The app's internal cache folder path. */
    public static String a(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** The app's internal files folder path. */
    public static String b(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Copies src to dir/name (the folder is made if needed); false on any failure. */
    public static boolean copyFile(String src, String dir, String name) {
        File in = new File(src);
        if (!in.isFile()) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File out = new File(folder, name);
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            out.delete();
            return false;
        }
    }
}
