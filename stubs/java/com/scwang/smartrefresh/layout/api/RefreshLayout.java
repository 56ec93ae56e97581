/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.a.j;

/** The refresh layout under its full name. */
public interface RefreshLayout extends j {
    RefreshLayout finishRefresh();
}
