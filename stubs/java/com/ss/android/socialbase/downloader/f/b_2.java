/* Stand-in for the internal downloader com.ss.android.socialbase.downloader (not served): only the members this app calls. Downloads over HTTP with the app server mapping of basenetwork.ServerAddress. */
package com.ss.android.socialbase.downloader.f;

import java.io.File;

/** Download info: url, file name, save dir, bytes done and total. */
public class b_2 {
    private final String url;
    private final String name;
    private final String savePath;
    volatile long curBytes;
    volatile long totalBytes;

    public b_2(String url, String name, String savePath) {
        this.url = url;
        this.name = name;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTargetFilePath() {
        return new File(savePath, name).getAbsolutePath();
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setBytes(long cur, long total) {
        curBytes = cur;
        totalBytes = total;
    }
}
