/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.a;

/** The refresh layout as its listeners see it. */
public interface j {
    /** Ends a running refresh or load-more and settles the content back. */
    j i();
}
