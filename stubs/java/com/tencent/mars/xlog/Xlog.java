/* Stand-in for Mars xlog (not served; the real one is native): only the members this app calls.
 * appenderOpen opens a plain-text appender: lines at or above the level are appended to
 * <logDir>/<prefix>_<yyyyMMdd>.xlog. */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};

    private static volatile int level = Log.LEVEL_VERBOSE;
    private static volatile File logDir;
    private static volatile String prefix = "log";
    private static volatile boolean consoleOpen = true;

    /**
     * This stub ignores mode, cacheDir and pubKey, while Mars xlog uses them to choose sync or
     * async writing, to keep a cache directory and to encrypt the log with the public key.
     */
    public static synchronized void appenderOpen(int openLevel, int mode, String cacheDir, String logDirPath, String namePrefix, String pubKey) {
        level = openLevel;
        logDir = new File(logDirPath);
        logDir.mkdirs();
        prefix = namePrefix == null || namePrefix.isEmpty() ? "log" : namePrefix;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    public static synchronized void appenderClose() {
        logDir = null;
    }

    @Override
    public void log(int lineLevel, String tag, String msg) {
        if (lineLevel < level) {
            return;
        }
        String name = LEVELS[Math.max(0, Math.min(LEVELS.length - 1, lineLevel))];
        if (consoleOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + Math.min(lineLevel, 5), String.valueOf(tag), String.valueOf(msg));
        }
        File dir = logDir;
        if (dir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + " " + name + "/" + tag + ": " + msg + "\n";
        synchronized (Xlog.class) {
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException ignored) {
            }
        }
    }
}
