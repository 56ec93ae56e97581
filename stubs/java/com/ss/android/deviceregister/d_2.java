/* Stand-in for the internal device register library (not served): only the members this app calls. */
package com.ss.android.deviceregister;

import android.content.Context;

/**
 * The device register: a(context) binds it, a(context, aid) sets the app id, i() registers the
 * device again. Nothing is sent here; a new registration gives a fresh local device id and install id.
 */
public final class d_2 {
    private static volatile Context context;
    private static volatile String appId = "";

    private d_2() {
    }

    public static void a(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static void a(Context c, String aid) {
        a(c);
        appId = aid == null ? "" : aid;
    }

    public static String getAppId() {
        return appId;
    }

    /** Registers anew: stores a fresh device id and install id where none is kept. */
    public static void i() {
        Context c = context;
        if (c == null) {
            return;
        }
        android.content.SharedPreferences prefs = com.ss.android.deviceregister.a.a_2.a(c);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        for (String key : new String[] {"device_id", "install_id"}) {
            if (prefs.getString(key, "").isEmpty()) {
                long id = Math.abs(java.util.UUID.randomUUID().getMostSignificantBits() % 100000000000L);
                editor.putString(key, String.valueOf(id));
            }
        }
        editor.commit();
    }
}
