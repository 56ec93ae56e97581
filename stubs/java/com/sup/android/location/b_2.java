/* Stand-in for the internal location library (not served): only the members this app calls. */
package com.sup.android.location;

import android.content.Context;
import android.location.Address;

/** The last known address; none is kept here, so a() is null. */
public final class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public Address a() {
        return null;
    }
}
