/* Stand-in for the app's tagged logger facade (a made-up package, no library): logs to android.util.Log.
 * Only the members this app calls. Static calls log under a default tag; tag(...) and its synonyms
 * give a Tagged logger whose methods log under that tag. */
package logging.core;

import android.util.Log;

public final class Logger2 {

    private static final String DEFAULT_TAG = "Logger2";

    private Logger2() {
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged withTag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged tagged(String tag) {
        return new Tagged(tag);
    }

    public static Tagged get(String tag) {
        return new Tagged(tag);
    }

    public static Tagged getInstance(String tag) {
        return new Tagged(tag);
    }

    public static Tagged createBuilder(String tag) {
        return new Tagged(tag);
    }

    public static void debug(Object msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void info(Object msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    /** The message may be a String.format pattern for args. */
    public static void error(String msg, Object... args) {
        Log.e(DEFAULT_TAG, format(msg, args));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException ignored) {
            StringBuilder builder = new StringBuilder(msg);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    /** A logger bound to one tag. A Throwable message is logged with its stack trace. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
        }

        public String getTag() {
            return tag;
        }

        private void print(int priority, Object msg) {
            if (msg instanceof Throwable) {
                Throwable t = (Throwable) msg;
                Log.println(priority, tag, String.valueOf(t.getMessage()) + '\n' + Log.getStackTraceString(t));
            } else {
                Log.println(priority, tag, String.valueOf(msg));
            }
        }

        public void v(Object msg) {
            print(Log.VERBOSE, msg);
        }

        public void d(Object msg) {
            print(Log.DEBUG, msg);
        }

        public void debug(Object msg) {
            print(Log.DEBUG, msg);
        }

        public void log(Object msg) {
            print(Log.DEBUG, msg);
        }

        public void write(Object msg) {
            print(Log.INFO, msg);
        }

        public void i(Object msg) {
            print(Log.INFO, msg);
        }

        public void info(Object msg) {
            print(Log.INFO, msg);
        }

        /** The message is a String.format pattern for args. */
        public void info(String msg, Object... args) {
            print(Log.INFO, format(msg, args));
        }

        public void w(Object msg) {
            print(Log.WARN, msg);
        }

        public void warn(Object msg) {
            print(Log.WARN, msg);
        }

        public void e(Object msg) {
            print(Log.ERROR, msg);
        }

        public void error(Object msg) {
            print(Log.ERROR, msg);
        }

        public void error(String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }
}
