/* Stand-in for Mars xlog (not served; its Log is a JNI wrapper): only the members this app calls.
 * Lines go to the LogImp set with setLogImp, else to android.util.Log. */
package com.tencent.mars.xlog;

public final class Log {

    /** Where log lines go. */
    public interface LogImp {
        void log(int level, String tag, String msg);
    }

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;

    private static volatile LogImp imp;

    private Log() {
    }

    public static void setLogImp(LogImp logImp) {
        imp = logImp;
    }

    private static void log(int level, int androidPriority, String tag, String msg) {
        LogImp current = imp;
        if (current != null) {
            current.log(level, tag, msg);
        } else {
            android.util.Log.println(androidPriority, String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        log(LEVEL_VERBOSE, android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LEVEL_DEBUG, android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LEVEL_INFO, android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LEVEL_WARNING, android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LEVEL_ERROR, android.util.Log.ERROR, tag, msg);
    }

    public static void f(String tag, String msg) {
        log(LEVEL_FATAL, android.util.Log.ASSERT, tag, msg);
    }
}
