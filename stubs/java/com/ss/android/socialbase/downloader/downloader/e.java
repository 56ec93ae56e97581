/* Stand-in for the internal downloader com.ss.android.socialbase.downloader (not served): only the members this app calls. Downloads over HTTP with the app server mapping of basenetwork.ServerAddress. */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadTask;

/** Entry point: e.b(context) starts describing one download. */
public final class e {
    private e() {
    }

    public static DownloadTask b(Context context) {
        return new DownloadTask(context);
    }
}
