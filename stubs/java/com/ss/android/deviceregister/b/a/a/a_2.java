/* Stand-in for the internal device register library (not served): only the members this app calls. */
package com.ss.android.deviceregister.b.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/** The device register's second copy of the ids (kept in its own preferences). */
public class a_2 {
    final SharedPreferences prefs;

    public a_2(Context context) {
        prefs = context.getSharedPreferences("device_register_backup", Context.MODE_PRIVATE);
    }
}
