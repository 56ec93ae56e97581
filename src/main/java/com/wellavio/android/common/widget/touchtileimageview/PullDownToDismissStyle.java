package com.wellavio.android.common.widget.touchtileimageview;

/**
 *
 * Styles of the pull-down-to-dismiss animation
 *
 * <ul>
 * <li> TransitionAndScale:  both transition and scale</li>
 * <li> Transition: only transition</li>
 * <li> None: not show any dismiss animation</li>
 * </ul>
 */
public enum PullDownToDismissStyle {
    /**
     * Constant names are matched as written; renaming breaks any valueOf lookup by name.
     */
    TransitionAndScale,
    Transition,
    None,
}
