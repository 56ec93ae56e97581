/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

/** Receives the lifecycle of the AbsActivity it is registered on. */
public interface LifeCycleMonitor {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
