/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

import android.support.v4.app.Fragment;

/** Base fragment that knows whether its view is usable and whether it is resumed. */
public class AbsFragment extends Fragment {
    private boolean active;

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
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }
}
