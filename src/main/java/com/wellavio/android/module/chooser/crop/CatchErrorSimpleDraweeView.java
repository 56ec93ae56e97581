/*
 * Wraps Fresco's SimpleDraweeView so that, outside debug builds, an exception thrown while drawing
 * is caught and sent as an "image_load_error" event carrying the message and the "onDraw" tag
 * instead of propagating. In debug builds drawing runs unguarded, so the exception surfaces as
 * usual.
 */
package com.wellavio.android.module.chooser.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.utils.AppUtils;

import org.json.JSONObject;

public class CatchErrorSimpleDraweeView extends SimpleDraweeView {
    public CatchErrorSimpleDraweeView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CatchErrorSimpleDraweeView(Context context) {
        super(context);
    }

    public CatchErrorSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchErrorSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CatchErrorSimpleDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (AppUtils.isDebug(getContext())) {
            super.onDraw(canvas);
        } else {
            // Draw failures are reported instead of crashing
            try {
                super.onDraw(canvas);
            } catch (Exception e) {
                reportLoadError(e.getMessage(), "onDraw");
            }
        }
    }

    /**
     * A null message or type becomes an empty string so the JSON always has both keys; any failure
     * while building or sending the event is printed and swallowed, so reporting never throws back
     * into onDraw.
     */
    private void reportLoadError(String msg, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("msg", msg == null ? "" : msg);
            object.put("type", type == null ? "" : type);
            EventTracker.getInstance().onEvent("image_load_error", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
