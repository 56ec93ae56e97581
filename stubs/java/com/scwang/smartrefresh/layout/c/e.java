/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

/** Refresh and load-more listener: a() on refresh, b() on load-more. */
public interface e extends d {
    void b(j refreshLayout);
}
