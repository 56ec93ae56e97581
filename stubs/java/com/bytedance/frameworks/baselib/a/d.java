/* Stand-in for the internal base library's network-state hook (not served): only the members this app calls. */
package com.bytedance.frameworks.baselib.a;

import android.content.Context;

/** Holds the app's "is the network available" check. */
public final class d {
    private static volatile b_2 checker;

    private d() {
    }

    /** The app's answer to "is the network available". */
    public interface b_2 {
        boolean a(Context context);
    }

    public static void a(b_2 c) { checker = c; }

    public static boolean a(Context context) { return checker == null || checker.a(context); }
}
