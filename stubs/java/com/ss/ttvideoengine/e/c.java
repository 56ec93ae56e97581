/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine.e;

/** The engine's log switch. */
public final class c {
    private static volatile boolean on;
    private static volatile int level;

    private c() {
    }

    /** Turns the engine log on (non-zero) or off, at a level. */
    public static void a(int enable, int logLevel) {
        on = enable != 0;
        level = logLevel;
    }

    public static boolean isOn() {
        return on;
    }
}
