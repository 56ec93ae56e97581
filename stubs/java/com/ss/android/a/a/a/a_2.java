/* Stand-in for an internal SDK told when the AppLog ids are ready (not served): only the members this app calls. A plain stand-in. */
package com.ss.android.a.a.a;

public final class a_2 {
    public static final a_2 a = new a_2();

    private volatile boolean idsReady;

    private a_2() {
    }

    /** The device and install ids are known. */
    public void a() {
        idsReady = true;
    }
}
