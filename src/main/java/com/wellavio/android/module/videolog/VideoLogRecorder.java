/*
 * Records per-video playback diagnostics in a single enum instance. startRecord opens a log for
 * the new video and moves the previous open log into a bounded queue. addTrace and addEvent append
 * to the open log. saveToPref merges the queued logs and the open log into JSON in
 * SharedPreferences and keeps the newest ten, which the getters read back. setup must run before
 * any other call.
 */
package com.wellavio.android.module.videolog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.b.e;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.model.data.videoplay.videolog.VideoLog;
import com.wellavio.android.model.data.videoplay.videolog.VideoMetaInfo;
import com.wellavio.android.model.data.videoplay.videolog.VideoVersionInfo;
import com.wellavio.android.module.PlayingConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public enum VideoLogRecorder {

    RECORDER;
    /**
     * Capacity of the in-memory queue, and the number of logs kept in preferences after trimming.
     */
    private static final int MAX_LOG_COUNT = 10;
    private static final String KEY = "video_log";
    /**
     * Guards currentLog and videoLogs, which are shared by startRecord, addTrace, addEvent and the
     * save task.
     */
    private static final Object lock = new Object();
    private Context appContext;
    private SharedPreferences preferences;
    private FixSizedFIFOQueue<VideoLog> videoLogs = new FixSizedFIFOQueue<>(MAX_LOG_COUNT);
    /**
     * Null before the first startRecord and right after each save.
     */
    private VideoLog currentLog;
    private Gson gson;
    /**
     * Cache read by both getters; while it is empty, they fall back to preferences.
     */
    private List<VideoLog> savedLogList = new ArrayList<VideoLog>();

    private VideoVersionInfo versionInfo;

    public void setup(Context context) {
        // Only the first call with a non-null context initialises the fields; later calls change
        // nothing.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            preferences = appContext.getSharedPreferences("joke_essay_video_log", Context.MODE_PRIVATE);
            gson = new Gson();
            versionInfo = new VideoVersionInfo();
        }
    }

    public void saveToPref() {
        if (videoLogs.size() > 0) {
            new e(new Runnable() {
                @Override
                public void run() {
                    // An empty stored value leaves locals null, and the null check below then
                    // replaces it with an empty list.
                    String local = preferences.getString(KEY, "");
                    Log.e("vlog_dev", "localVideolog:" + local);
                    List<VideoLog> locals = null;
                    if (!TextUtils.isEmpty(local)) {
                        locals = gson.fromJson(local,
                                new TypeToken<List<VideoLog>>() {
                                }.getType());
                    }
                    if (locals == null) {
                        locals = new ArrayList<>();
                    }
                    // Drains the queue and the open log in one locked step, so startRecord or
                    // addTrace can't interleave with the move.
                    synchronized (lock) {
                        locals.addAll(videoLogs);
                        videoLogs.clear();
                        locals.add(currentLog);
                        currentLog = null;
                    }
                    // Keeps the newest entries: with 8 stored, 3 queued and 1 open, count is 12,
                    // and subList(2, 12) drops the two oldest.
                    int count = locals.size();
                    if (count > MAX_LOG_COUNT) {
                        locals = locals.subList(count - MAX_LOG_COUNT, count);
                    }
                    // Refreshes the cache so the getters return the merged list without reading
                    // preferences.
                    savedLogList.clear();
                    savedLogList.addAll(locals);
                    local = gson.toJson(locals);
                    Log.e("vlog_dev", "localVideolog result:" + local);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(KEY, local);
                    editor.commit();
                }
            }, "save_video_log_trhead", true).start();
        }
    }

    public void startRecord(PlayingInfo preInfo, PlayingConfig preConfig,
                            PlayingInfo current, PlayingConfig curConfig) {
        // Nothing is recorded without a current video and config; a null preInfo or preConfig only
        // leaves the previous-video entry null.
        if (current == null || curConfig == null) return;
        synchronized (lock) {
            // The finished log is queued before it is replaced, so that saveToPref still persists
            // it.
            if (currentLog != null) {
                videoLogs.offer(currentLog);
            }
            currentLog = new VideoLog();
            VideoMetaInfo preMeta = makeVideoMetaInfo(preInfo, preConfig);
            VideoMetaInfo curMeta = makeVideoMetaInfo(current, curConfig);
            currentLog.setPreVideo(preMeta);
            currentLog.setCurrentVideo(curMeta);
            currentLog.setVersionInfo(versionInfo);
        }
    }


    private VideoMetaInfo makeVideoMetaInfo(PlayingInfo playingInfo, PlayingConfig config) {
        if (playingInfo == null || config == null) return null;
        VideoMetaInfo metaInfo = new VideoMetaInfo();
        metaInfo.setPath(playingInfo.getPath());
        metaInfo.setDuration(playingInfo.getDuration());
        metaInfo.setVideoId(playingInfo.getVideoId());
        metaInfo.setGroupId(config.getGroupId());
        metaInfo.setAd(config.isAd());
        metaInfo.setUserName(config.getUserName());
        return metaInfo;
    }

    public void addTrace(String trace) {
        synchronized (lock) {
            // Without an open log, that is before startRecord or right after a save, traces and
            // events are dropped.
            if (currentLog != null) {
                currentLog.addTrace(trace);
            }
        }
    }

    public void addEvent(JSONArray events) {
        synchronized (lock) {
            if (currentLog != null) {
                currentLog.addEvents(events);
            }
        }
    }

    public void setPlayerVersion(String version) {
        // An empty version is ignored, so a known value is never cleared.
        if (!TextUtils.isEmpty(version)) {
            versionInfo.setPlayerVersion(version);
        }
    }

    public void setEngineVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            versionInfo.setEngineVersion(version);
        }
    }

    public List<VideoLog> getSavedVideoLog() {
        // Loads from preferences only when nothing is cached; if preferences are empty too, the
        // empty cache itself is returned.
        if (savedLogList.isEmpty()) {
            String logJson = preferences.getString(KEY, "");
            if (!TextUtils.isEmpty(logJson)) {
                savedLogList = gson.fromJson(logJson,
                        new TypeToken<List<VideoLog>>() {
                        }.getType());
            }
        }
        return savedLogList;
    }

    public String getSavedVideoLogStr() {
        // When nothing is cached, the stored JSON is returned unchanged, which is empty until the
        // first save.
        if (savedLogList.isEmpty()) {
            return preferences.getString(KEY, "");
        } else {
            return gson.toJson(savedLogList);
        }
    }

}
