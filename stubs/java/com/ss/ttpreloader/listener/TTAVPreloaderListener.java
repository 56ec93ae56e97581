/* Stand-in for the video preloader com.ss.ttpreloader (TTAVPreloader, not served): only the members this app calls. */
package com.ss.ttpreloader.listener;

/** Told when a preload task has finished, and of the preloader's log lines. */
public interface TTAVPreloaderListener {
    void onFinishTask(int playerTaskType, long handle);

    void onLogInfo(int logId, int value, String info);
}
