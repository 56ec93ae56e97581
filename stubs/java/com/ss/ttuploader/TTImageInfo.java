/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

public class TTImageInfo {
    public int mFileIndex = -1;
    public String mImageUri;
}
