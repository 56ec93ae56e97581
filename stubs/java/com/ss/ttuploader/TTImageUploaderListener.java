/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

/** type: 4 file start, 1 file progress, 3 file done, 0 all done, 2 failed. */
public interface TTImageUploaderListener {
    void onNotify(int type, long progress, TTImageInfo info);

    default void onLog(int what, int code, String info) {
    }
}
