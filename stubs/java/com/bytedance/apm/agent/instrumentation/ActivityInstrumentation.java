/* Stand-in for the APM activity trace monitor (not served): only the members this app calls; it measures nothing. */
package com.bytedance.apm.agent.instrumentation;

public final class ActivityInstrumentation {
    private ActivityInstrumentation() {
    }

    public static void onTrace(String activityName, String method, boolean start) {
    }
}
