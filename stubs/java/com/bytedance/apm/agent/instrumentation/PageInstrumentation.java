/* Stand-in for the APM page monitor (not served): only the members this app calls; it measures nothing. */
package com.bytedance.apm.agent.instrumentation;

public final class PageInstrumentation {
    private PageInstrumentation() {
    }

    public static void onAction(String pageName, String action) {
    }
}
