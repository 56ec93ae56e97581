/*
 * Wraps a single TTAVPreloader behind IVideoPreloadService as a process-wide singleton. The
 * preloader is built lazily in the InstanceHolder static initializer, which creates a ttpreloader
 * cache directory, installs a data source that turns content into URLs through VideoUrlBuilder,
 * and attaches a listener that only logs. init must run before the holder is first touched,
 * because the initializer reads the static context. Each forwarding method calls the preloader
 * only when a VideoPlayConfig with preloading enabled is set and construction succeeded. Otherwise
 * the method does nothing, or returns -1 or null.
 */
package com.wellavio.android.module.preload;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.b.e;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.module.controller.VideoUrlBuilder;
import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;
import com.ss.ttpreloader.preloader.TTAVPreloader;
import com.ss.ttvideoengine.d.a_2;

import java.io.File;

public class VideoPreloadServiceImpl implements IVideoPreloadService {

    private static final String TAG = "MediaPlay_VideoPreloadServiceImpl";
    /**
     * Holds the application context rather than the caller's, so the static field does not keep an
     * Activity alive. It is set by init.
     */
    private static Context context;
    /**
     * Created eagerly at class load; the private constructor leaves this as the only instance.
     */
    private static VideoPreloadServiceImpl Instance = new VideoPreloadServiceImpl();
    private VideoPlayConfig videoPlayConfig;

    private VideoPreloadServiceImpl() {
    }

    public static VideoPreloadServiceImpl getInstance() {
        return Instance;
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public void setVideoPlayConfig(VideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    private boolean isPreloaderValid() {
        // The short-circuit matters. When no config is set or preloading is disabled,
        // InstanceHolder is never referenced, so its static initializer and the directory creation
        // do not run yet.
        boolean preloadEnable = videoPlayConfig != null && videoPlayConfig.isPreloadEnabled();
        return preloadEnable && InstanceHolder.preloader != null;
    }

    @Override
    public void start() {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.start();
        }
    }

    @Override
    public void close() {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.close();
        }
    }

    private void setDataSource(TTAVPreloaderDataSource dataSource) {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.setDataSource(dataSource);
        }
    }

    @Override
    public void addTask(String videoId, String url, int definition) {
        Logger.d(TAG, "1 addTask videoId:" + videoId + " url:" + url);
        // Null or empty ids are dropped before any preloader check.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }

        if (isPreloaderValid()) {
            Logger.d(TAG, "2 addTask videoId:" + videoId + " url:" + url);
            // The preloader call sits inside run() of an anonymous subclass of e, which is then
            // started. The call rereads InstanceHolder.preloader at that point and passes 0 and
            // null as the third and fifth arguments.
            new e(true) {
                @Override
                public void run() {
                    VideoPreloadServiceImpl.InstanceHolder.preloader.addTask(
                            videoId, definition, 0, url, null);
                }
            }.start();
        }
    }

    public void removeTask(long taskHandle) {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.removeTask(taskHandle);
        }
    }

    public void startTask(long taskHandle) {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.startTask(taskHandle);
        }
    }

    @Override
    public void stopTask(long taskHandle) {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.stopTask(taskHandle);
        }
    }

    @Override
    public long getTaskHandle(String videoId, int definition) {
        // Returns -1 when preloading is off, the id is empty or the definition is negative. For
        // example, getTaskHandle("v1", -1) returns -1 without consulting the preloader.
        if (isPreloaderValid() && !TextUtils.isEmpty(videoId) && definition >= 0) {
            return InstanceHolder.preloader.getTaskHandle(videoId, definition);
        }
        return -1;
    }

    public a_2 getPreloaderItem(long taskHandle) {
        if (isPreloaderValid()) {
            return InstanceHolder.preloader.getPreloaderItem(taskHandle);
        }
        return null;
    }

    @Override
    public void retainFileCite(long taskHandle) {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.retainFileCite(taskHandle);
        }
    }

    @Override
    public void releaseFileCite(long taskHandle) {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.releaseFileCite(taskHandle);
        }
    }

    @Override
    public void clearCacheFile() {
        if (isPreloaderValid()) {
            InstanceHolder.preloader.clearCacheFile();
        }
    }

    /**
     * apiForFetcher passes the content string to VideoUrlBuilder.buildUrl with a null second
     * argument. One builder instance is reused for every call.
     */
    private static class PreloaderDataSource implements TTAVPreloaderDataSource {
        VideoUrlBuilder apiParser;

        PreloaderDataSource() {
            apiParser = new VideoUrlBuilder();
        }

        @Override
        public String apiForFetcher(String content) {
            return apiParser.buildUrl(content, null);
        }
    }

    private static class InstanceHolder {
        static TTAVPreloaderConfig config;
        static TTAVPreloader preloader;

        static {
            config = new TTAVPreloaderConfig();
            try {
                // Prefers the external cache directory, falling back to the internal one when
                // getExternalCacheDir returns null because external storage is unavailable.
                File externalCache = context.getExternalCacheDir();
                String cachePath = externalCache != null ? externalCache.getPath()
                        : context.getCacheDir().getPath();
                if (cachePath.charAt(cachePath.length() - 1) == '／') {
                    cachePath += "ttpreloader";
                } else {
                    cachePath += "/ttpreloader";
                }

                Logger.d(TAG, "path:" + cachePath);
                File cacheDir = new File(cachePath);
                // The directory is created up front, including any missing parents.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                config.mCachePath = cachePath;

                // mMaxCacheSize is logged but not assigned here, so the config's own default
                // applies.
                Logger.d(TAG, "config cache path:" + config.mCachePath + " cache size:" + config.mMaxCacheSize);
                preloader = new TTAVPreloader(config);
                preloader.setDataSource(new PreloaderDataSource());
                preloader.setPreloaderListener(new TTAVPreloaderListener() {

                    @Override
                    public void onFinishTask(int playerTaskType, long handle) {
                        Logger.d(TAG, "what:" + playerTaskType + "  taskId:" + handle);
                    }

                    @Override
                    public void onLogInfo(int logId, int value, String info) {
                        Logger.d(TAG, "code:" + logId + " type:" + value + " info:" + info);
                    }
                });
            } catch (Throwable e) {
                // Any failure leaves preloader null, including a NullPointerException when init
                // was never called. A class initializer runs only once, so the null persists and
                // every guarded method stays a no-op for the rest of the process.
                e.printStackTrace();
                preloader = null;
            }
        }

    }
}
