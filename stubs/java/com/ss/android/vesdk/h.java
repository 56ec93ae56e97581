/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

import android.content.Context;

/** SDK set-up: a(context, workDir) once; a() tells whether old temporary files are to be cleared, b() clears them. */
public final class h {
    private static String workDir;

    private h() {
    }

    public static void a(Context context, String dir) {
        workDir = dir;
    }

    public static boolean a() {
        return false;
    }

    public static void b() {
    }
}
