/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

/** type: 1 progress, 0 done, 2 failed. */
public interface TTVideoUploaderListener {
    void onNotify(int type, long progress, TTVideoInfo info);

    void onLog(int what, int code, String info);
}
