/*
 * Base for share controllers: it holds the calling Activity, an optional result callback and a
 * ShareDispatcher created for each controller, all of which subclasses such as SharePresenter
 * read.
 */
package com.wellavio.android.module.share.controller;

import android.app.Activity;

import com.wellavio.android.module.share.action.ShareDispatcher;
import com.wellavio.android.module.share.presenter.ShareResultCallback;

public abstract class BaseShareController {
    protected final Activity activity;
    protected ShareDispatcher shareSdk;
    protected final ShareResultCallback callback;

    public BaseShareController(Activity activity, ShareResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.shareSdk = new ShareDispatcher();
    }
}
