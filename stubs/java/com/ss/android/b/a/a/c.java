/* Stand-in for the internal QQ share-result helper (not served): only the members this app calls.
 * There is no QQ SDK here; the activity result QQ would return is read plainly. */
package com.ss.android.b.a.a;

import android.app.Activity;
import android.content.Intent;

public final class c {
    /** Request codes QQ answers a share with (friend, QZone). */
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private c() {
    }

    /** Share result listener: a() done, b() cancelled, a(code, message, detail) failed. */
    public interface a_2 {
        void a();

        void b();

        void a(int code, String message, String detail);
    }

    /** Hands a QQ/QZone share result to the listener; false when the request code is not QQ's. */
    public static boolean a(int requestCode, int resultCode, Intent data, a_2 listener, boolean qzone) {
        int expected = qzone ? REQUEST_QZONE_SHARE : REQUEST_QQ_SHARE;
        if (listener == null || requestCode != expected) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.a();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.b();
        } else {
            listener.a(resultCode, "share failed", data != null ? String.valueOf(data.getExtras()) : null);
        }
        return true;
    }
}
