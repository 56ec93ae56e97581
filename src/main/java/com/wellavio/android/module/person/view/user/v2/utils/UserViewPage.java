/*
 * A ViewPager subclass with both standard constructors whose scrollTo override ignores every call,
 * so scroll requests made through scrollTo change nothing.
 */
package com.wellavio.android.module.person.view.user.v2.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class UserViewPage extends ViewPager {

    public UserViewPage(Context context) {
        super(context);
    }

    public UserViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // scrolling of the pager itself is disabled
    @Override
    public void scrollTo(int x, int y) {
    }


}
