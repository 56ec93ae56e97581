package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app bar behaviour of the photo chooser: the usual AppBarLayout behaviour that can also
 * expand or collapse the bar it is attached to, on request.
 */
public class InAppBarBehavior extends AppBarLayout.Behavior {
    private AppBarLayout appBar;

    public InAppBarBehavior() {
    }

    public InAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout child, int layoutDirection) {
        appBar = child;
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        if (appBar != null) {
            appBar.setExpanded(expanded, animate);
        }
    }
}
