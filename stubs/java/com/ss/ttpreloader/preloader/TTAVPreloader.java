/* Stand-in for the video preloader com.ss.ttpreloader (TTAVPreloader, not served): only the members this app calls. */
package com.ss.ttpreloader.preloader;

import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;
import com.ss.ttvideoengine.d.a_2;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps preload tasks (video id, definition, url) under handles. It fetches no media: a task that is
 * run (added while the preloader is started, or started later) is finished at once, and a finished
 * task hands its item to the engine. Items in use (file cites) are kept when the cache is cleared.
 */
public class TTAVPreloader {
    public static final int TASK_TYPE_PRELOAD = 0;

    private static final class Task {
        final long handle;
        final String videoId;
        final int definition;
        final String url;
        /** Where the play info is fetched for a task added without a url. */
        final String api;
        boolean stopped;
        boolean finished;
        int cites;

        Task(long handle, String videoId, int definition, String url, String api) {
            this.handle = handle;
            this.videoId = videoId;
            this.definition = definition;
            this.url = url == null ? "" : url;
            this.api = api;
        }
    }

    private final TTAVPreloaderConfig config;
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private TTAVPreloaderDataSource dataSource;
    private TTAVPreloaderListener listener;
    private boolean started;
    private long nextHandle = 1;

    public TTAVPreloader(TTAVPreloaderConfig config) {
        this.config = config;
    }

    public synchronized void setDataSource(TTAVPreloaderDataSource source) {
        dataSource = source;
    }

    public synchronized void setPreloaderListener(TTAVPreloaderListener l) {
        listener = l;
    }

    public void start() {
        synchronized (this) {
            started = true;
        }
        for (Task task : snapshot()) {
            run(task);
        }
    }

    public synchronized void close() {
        started = false;
    }

    /** Adds (or finds) the task for a video id and definition; returns its handle. */
    public long addTask(String videoId, int definition, int taskType, String url, Object extra) {
        Task task;
        synchronized (this) {
            long existing = getTaskHandle(videoId, definition);
            task = existing >= 0 ? tasks.get(existing) : null;
            if (task == null) {
                String api = (url == null || url.isEmpty()) && dataSource != null ? dataSource.apiForFetcher(videoId) : null;
                task = new Task(nextHandle++, videoId, definition, url, api);
                tasks.put(task.handle, task);
            }
            task.stopped = false;
        }
        run(task);
        return task.handle;
    }

    public synchronized void removeTask(long handle) {
        Task task = tasks.get(handle);
        if (task != null && task.cites == 0) {
            tasks.remove(handle);
        }
    }

    public void startTask(long handle) {
        Task task;
        synchronized (this) {
            task = tasks.get(handle);
            if (task == null) {
                return;
            }
            task.stopped = false;
        }
        run(task);
    }

    public synchronized void stopTask(long handle) {
        Task task = tasks.get(handle);
        if (task != null && !task.finished) {
            task.stopped = true;
        }
    }

    /** The handle of the task for this video id and definition, or -1. */
    public synchronized long getTaskHandle(String videoId, int definition) {
        for (Task task : tasks.values()) {
            if (task.videoId.equals(videoId) && task.definition == definition) {
                return task.handle;
            }
        }
        return -1;
    }

    /** The item of a finished task, or null. */
    public synchronized a_2 getPreloaderItem(long handle) {
        Task task = tasks.get(handle);
        if (task == null || !task.finished) {
            return null;
        }
        return new a_2(task.videoId, task.definition, task.url, cacheFile(task).getPath());
    }

    public synchronized void retainFileCite(long handle) {
        Task task = tasks.get(handle);
        if (task != null) {
            task.cites++;
        }
    }

    public synchronized void releaseFileCite(long handle) {
        Task task = tasks.get(handle);
        if (task != null && task.cites > 0) {
            task.cites--;
        }
    }

    /** Forgets every task whose item is not in use. */
    public synchronized void clearCacheFile() {
        tasks.values().removeIf(task -> task.cites == 0);
    }

    private void run(Task task) {
        TTAVPreloaderListener l;
        synchronized (this) {
            if (!started || task.stopped || task.finished || (task.url.isEmpty() && task.api == null)) {
                return;
            }
            task.finished = true;
            l = listener;
        }
        if (l != null) {
            l.onFinishTask(TASK_TYPE_PRELOAD, task.handle);
        }
    }

    private synchronized Task[] snapshot() {
        return tasks.values().toArray(new Task[0]);
    }

    private File cacheFile(Task task) {
        return new File(config.mCachePath == null ? "" : config.mCachePath, task.videoId + "_" + task.definition);
    }
}
