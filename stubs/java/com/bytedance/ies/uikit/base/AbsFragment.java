/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that knows whether its view is usable and whether it is resumed, and tells the
 * LifeCycleMonitor set on it (setPresenter) about resume, pause, stop and destroy.
 */
public class AbsFragment extends Fragment {
    private boolean active;
    private final List<LifeCycleMonitor> monitors = new ArrayList<>();

    public void setPresenter(LifeCycleMonitor monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    /** Added, not detached, and its view exists. */
    public boolean isViewValid() {
        return isAdded() && !isDetached() && getView() != null && getActivity() != null
                && !getActivity().isFinishing();
    }

    /** Between onResume and onPause. */
    public boolean isActive() {
        return active;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        for (LifeCycleMonitor m : new ArrayList<>(monitors)) m.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
        for (LifeCycleMonitor m : new ArrayList<>(monitors)) m.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        for (LifeCycleMonitor m : new ArrayList<>(monitors)) m.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifeCycleMonitor m : new ArrayList<>(monitors)) m.onDestroy();
        monitors.clear();
    }
}
