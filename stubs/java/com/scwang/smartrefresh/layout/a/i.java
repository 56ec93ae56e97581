/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.a;

/** The layout as a header sees it: asks to redraw for that header. */
public interface i {
    i a(g header);
}
