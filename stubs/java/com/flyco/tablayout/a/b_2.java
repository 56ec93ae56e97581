/* Stand-in for FlycoTabLayout's tab-select listener (not served): only the members this app calls. */
package com.flyco.tablayout.a;

/** Told when the user taps a tab of a tab layout. */
public interface b_2 {
    /** A tab was tapped; called before its page is shown. */
    void a(int position);

    /** The tapped tab was already the selected one. */
    void b(int position);
}
