/* Stand-in for the internal device register library (not served): only the members this app calls. */
package com.ss.android.deviceregister.a;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the device register keeps device_id and install_id. */
public final class a_2 {
    private a_2() {
    }

    public static String c() {
        return "device_register";
    }

    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences(c(), Context.MODE_PRIVATE);
    }
}
