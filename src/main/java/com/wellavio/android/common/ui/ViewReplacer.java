/*
 * Swaps a view in a layout for another by inserting the replacement at the target's position, with
 * the target's layout params, and hiding the target rather than removing it. The last replacement
 * is remembered, so the next call takes it out of the parent first.
 */
package com.wellavio.android.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;

public class ViewReplacer {

    private View targetView;
    private View replacementView = null;
    private Context context;

    private ViewReplacer(){}

    public ViewReplacer(Context context){
        this.context = context;
    }

    /**
     * Returns this for chaining. Does nothing when target is null or its parent is not a
     * ViewGroup; replacement must not be null.
     */
    public ViewReplacer replaceView(View target,  View replacement){

        Logger.e("js-webview","toReplaceView 1");
        // 修改目标view
        targetView = target;

        if(targetView==null){

            return this;
        }

        if (((targetView.getParent() instanceof ViewGroup)==false)){

            return this;
        }
        ViewGroup owner = (ViewGroup)targetView.getParent();
        int index = owner.indexOfChild(targetView);
        if (replacementView != null) {
            owner.removeView(replacementView);
        }

        replacementView = replacement;
        // A view can have only one parent, so the replacement is detached from any current parent
        // before addView.
        if((replacementView.getParent()!=null)){
            ((ViewGroup)replacementView.getParent()).removeView(replacementView);
        }
        Logger.e("js-webview","toReplaceView 2");

        replacementView.setLayoutParams(target.getLayoutParams());
        Logger.e("js-webview","toReplaceView 3");

        // Inserted at the target's former index, which pushes the target one slot later.
        owner.addView(replacementView, index);
        // INVISIBLE keeps the target laid out, so RelativeLayout siblings placed relative to it
        // stay put; other parents get GONE, so the target takes no space.
        if (owner instanceof RelativeLayout) {
            targetView.setVisibility(View.INVISIBLE);
        } else {
            targetView.setVisibility(View.GONE);
        }
        Logger.e("js-webview","toReplaceView 4");
        return this;
    }


}
