/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility;

/** File name helpers. */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /** A cache entry's name (e.g. Fresco's "<key>.cnt") as an image file name: "<key>.jpg". */
    public static String toCacheFileName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base + ".jpg";
    }
}
