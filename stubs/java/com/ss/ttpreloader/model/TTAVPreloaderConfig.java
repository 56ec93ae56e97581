/* Stand-in for the video preloader com.ss.ttpreloader (TTAVPreloader, not served): only the members this app calls. */
package com.ss.ttpreloader.model;

/** Where preloaded data is kept, and how much of it. */
public class TTAVPreloaderConfig {
    public String mCachePath;
    public long mMaxCacheSize = 300L * 1024 * 1024;
}
