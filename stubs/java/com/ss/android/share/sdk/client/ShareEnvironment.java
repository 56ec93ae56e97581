/* Stand-in for the internal share SDK com.ss.android.share.sdk (not served): only the members this app calls. */
package com.ss.android.share.sdk.client;

import android.app.Activity;

/** What the SDK needs from the host: the activity, the platforms' app ids and a cache dir. */
public interface ShareEnvironment {
    Activity getActivity();

    String getWechatAppId();

    String getCacheDir();

    String getQqAppId();

    String getSinaAppId();
}
