/* Stand-in for the internal tagged log facade b.a.a_2 (not served; a Timber-like forest): only the
 * members this app calls. a(tag) gives a logger bound to a tag: a = error (message or Throwable),
 * b = info, c = debug, d = warn; static b/c/a(Throwable) log under a default tag. Log lines go to every
 * planted b_2 tree (a(tree) plants one), or to android.util.Log while none is planted. Messages may
 * be String.format patterns. */
package b.a;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {

    private static final String DEFAULT_TAG = "App";
    private static final List<b_2> TREES = new CopyOnWriteArrayList<>();

    private a_2() {
    }

    /** A log destination. Subclasses receive each line in a(priority, tag, message, error). */
    public abstract static class b_2 {
        String tag = DEFAULT_TAG;

        protected abstract void a(int priority, String tag, String message, Throwable error);

        private void print(int priority, Throwable error, String msg, Object... args) {
            String message = format(msg, args);
            if (error != null) {
                message = (message.isEmpty() ? "" : message + "\n") + Log.getStackTraceString(error);
            }
            a(priority, tag, message, error);
        }

        public void a(Throwable t) {
            print(Log.ERROR, t, t == null ? "" : String.valueOf(t.getMessage()));
        }

        public void a(String msg, Object... args) {
            print(Log.ERROR, null, msg, args);
        }

        public void b(String msg, Object... args) {
            print(Log.INFO, null, msg, args);
        }

        public void c(String msg, Object... args) {
            print(Log.DEBUG, null, msg, args);
        }

        public void d(String msg, Object... args) {
            print(Log.WARN, null, msg, args);
        }
    }

    /** Hands each line to the planted trees, or to android.util.Log while none is planted. */
    private static final class Forest extends b_2 {
        Forest(String tag) {
            this.tag = tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
        }

        @Override
        protected void a(int priority, String tag, String message, Throwable error) {
            if (TREES.isEmpty()) {
                Log.println(priority, tag, message);
                return;
            }
            for (b_2 tree : TREES) {
                tree.a(priority, tag, message, error);
            }
        }
    }

    /** Plants a tree: every later line goes to it. */
    public static void a(b_2 tree) {
        if (tree != null && !(tree instanceof Forest)) {
            TREES.add(tree);
        }
    }

    public static b_2 a(String tag) {
        return new Forest(tag);
    }

    public static void a(Throwable t) {
        new Forest(DEFAULT_TAG).a(t);
    }

    public static void b(String msg, Object... args) {
        new Forest(DEFAULT_TAG).b(msg, args);
    }

    public static void c(String msg, Object... args) {
        new Forest(DEFAULT_TAG).c(msg, args);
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
}
