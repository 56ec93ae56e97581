/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
