package android.support.design.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The grid's behaviour under the photo chooser's app bar: scrolls with the bar, and can bring a
 * tapped cell to the top of the grid.
 */
public class InNestChildBehavior extends AppBarLayout.ScrollingViewBehavior {

    public InNestChildBehavior() {
    }

    public InNestChildBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothScrollToView(View view, RecyclerView list) {
        if (view != null && list != null) {
            list.smoothScrollBy(0, view.getTop());
        }
    }
}
