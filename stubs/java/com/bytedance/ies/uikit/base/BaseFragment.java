/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

/** The kit's plain content fragment. */
public class BaseFragment extends AbsFragment {
}
