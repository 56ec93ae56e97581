/* Stand-in for the APM launch-time monitor (not served): only the members this app calls; it measures nothing. */
package com.bytedance.apm.agent.instrumentation;

public final class AppInstrumentation {
    private AppInstrumentation() {
    }

    public static void launcherActivity_onCreateStart(String activityName) {
    }

    public static void launcherActivity_onCreateEnd() {
    }

    public static void launcherActivity_onResumeStart(String activityName) {
    }

    public static void launcherActivity_onResumeEnd() {
    }

    public static void launcherActivity_onWindowFocusChangedStart(String activityName) {
    }

    public static void launcherActivity_onWindowFocusChangedEnd() {
    }
}
