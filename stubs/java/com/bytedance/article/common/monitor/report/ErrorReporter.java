/* Stand-in for the internal crash/error monitor (not served): only the members this app calls; it logs the report. */
package com.bytedance.article.common.monitor.report;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        Log.w("ErrorReporter", String.valueOf(message));
    }
}
