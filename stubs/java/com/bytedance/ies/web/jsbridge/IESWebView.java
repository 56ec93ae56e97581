/* Stand-in for the internal web kit's IESWebView (not served): only the members this app calls. A plain WebView. */
package com.bytedance.ies.web.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class IESWebView extends WebView {
    public IESWebView(Context context) {
        super(context);
    }

    public IESWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
