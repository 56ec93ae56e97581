/* Stand-in for the internal common library com.ss.android.common (not served): only the members this app calls. */
package com.ss.android.common;

/** Basic facts about the running app. */
public interface AppInfo {
    String getAppName();

    int getVersionCode();

    /** A device id to use while the device register has none yet. */
    String getDeviceIdFallback();
}
