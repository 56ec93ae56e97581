/* Stand-in for the repackaged photo-zoom drawee view (not served): only the members this app calls. */
package com.ss.android.image.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tells the view the loaded image's size: the view keeps the image's aspect ratio. */
    public void a(int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            setAspectRatio(1.0F * imageWidth / imageHeight);
        }
    }
}
