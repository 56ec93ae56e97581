/*
 * Preload contract: start and close lifecycle, with tasks added by video id, URL and definition,
 * then addressed through a long handle.
 */
package com.wellavio.android.module.preload;

public interface IVideoPreloadService {
    void start();

    void close();

    void addTask(String videoId, String url, int definition);

    void stopTask(long taskHandle);

    long getTaskHandle(String videoId, int definition);

    void retainFileCite(long taskHandle);

    void releaseFileCite(long taskHandle);

    void clearCacheFile();
}
