/* Stand-in for the internal device register library (not served): only the members this app calls. */
package com.ss.android.deviceregister.b.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the device ids in the register's store and, once a backup is attached, in the backup too. */
public class e {
    private final SharedPreferences prefs;
    private a_2 backup;

    public e(Context context) {
        prefs = com.ss.android.deviceregister.a.a_2.a(context);
    }

    /** Attaches the backup copy. */
    public void a(a_2 backup) {
        this.backup = backup;
    }

    /** Removes one key from the store and the backup. */
    public void c(String key) {
        prefs.edit().remove(key).commit();
        if (backup != null) {
            backup.prefs.edit().remove(key).commit();
        }
    }

    /** Writes device id and install id. */
    public void f(String deviceId, String installId) {
        prefs.edit().putString("device_id", deviceId).putString("install_id", installId).commit();
        if (backup != null) {
            backup.prefs.edit().putString("device_id", deviceId).putString("install_id", installId).commit();
        }
    }
}
