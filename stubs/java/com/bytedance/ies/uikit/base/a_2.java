/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

/** The kit's BaseFragment under its short name. */
public class a_2 extends BaseFragment {
    /** Whether the view is valid (isViewValid). */
    public boolean a() {
        return isViewValid();
    }
}
