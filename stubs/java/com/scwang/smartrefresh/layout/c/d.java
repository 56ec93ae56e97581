/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

/** Refresh listener: a() runs when a pull-down refresh starts. */
public interface d {
    void a(j refreshLayout);
}
