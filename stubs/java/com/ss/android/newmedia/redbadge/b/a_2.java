/* Stand-in for the internal launcher red-badge library (not served): only the members this app calls.
 * It keeps the strategy and switches the app sets; no launcher badge is drawn. */
package com.ss.android.newmedia.redbadge.b;

import android.content.Context;

public class a_2 {
    private static volatile a_2 instance;
    private String strategy;
    private boolean enabled;
    private boolean started;

    public static a_2 a(Context context) {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) instance = new a_2();
            }
        }
        return instance;
    }

    /** Sets the badge strategy (JSON text). */
    public void a(String strategy) { this.strategy = strategy; }

    /** Switches badges on or off. */
    public void a(boolean enabled) { this.enabled = enabled; }

    /** Marks the badge settings as applied. */
    public void b(boolean started) { this.started = started; }
}
