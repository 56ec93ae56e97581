/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.ss.android.socialbase.basenetwork.ServerAddress;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A plain playback device: it decodes and renders nothing. It takes a source (a local or direct url,
 * a play item, a preloaded item, or a data source giving the play info url), prepares it, then plays
 * it on a clock: the position runs with time from the start position to the duration, and every
 * change is told to the listener on the main looper. When a data source is set, the play info is
 * fetched first (off the main thread) and gives the duration (video_duration), the status and the
 * url (main_url, Base64); without it the duration is DEFAULT_DURATION_MS.
 */
public class d_2 {
    private static final String TAG = "TTVideoEngine";
    public static final int DEFAULT_DURATION_MS = 15000;

    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;
    public static final int LOAD_STATE_PLAYABLE = 1;
    public static final int LOAD_STATE_ERROR = 3;
    private static final int STATUS_PLAYABLE = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int playerType;
    private c_2 listener;
    private h routeListener;
    private Resolution resolution = Resolution.Standard;
    private String directUrl;
    private a_2 dataSource;
    private e_2 playItem;
    private com.ss.ttvideoengine.d.a_2 preloaderItem;
    private boolean looping;
    private boolean mute;
    private Surface surface;

    private int startTime;
    private String playUrl = "";
    private int duration;
    private int width;
    private int height;
    private int playbackState = PLAYBACK_STATE_STOPPED;
    private boolean preparing;
    private boolean prepared;
    private boolean released;
    /** Paused before it was prepared: it stays paused once prepared. */
    private boolean pauseRequested;
    /** Counts stops, so a play info fetched for an earlier prepare is dropped. */
    private int session;
    /** Position when the clock last stopped, and the uptime it started running at (playing only). */
    private int basePosition;
    private long runningSince;
    private final Runnable completion = this::complete;

    /** type 2 is the system player, 0 and 1 the engine's own. */
    public d_2(Context context, int type) {
        playerType = type;
    }

    public void a(c_2 l) {
        listener = l;
    }

    public void a(h l) {
        routeListener = l;
    }

    public void a(Resolution r) {
        if (r != null) {
            resolution = r;
        }
    }

    /** A local path or direct url. */
    public void c(String url) {
        directUrl = url;
    }

    public void b(boolean loop) {
        looping = loop;
    }

    public void a(a_2 source) {
        dataSource = source;
    }

    public void a(e_2 item) {
        playItem = item;
    }

    public void a(com.ss.ttvideoengine.d.a_2 item) {
        preloaderItem = item;
    }

    /** Where the first play starts, in ms. */
    public void a(int startMs) {
        startTime = Math.max(0, startMs);
    }

    public void a(Surface s) {
        surface = s;
    }

    public void a(boolean isMute) {
        mute = isMute;
    }

    /** Play: prepares on the first call, resumes when paused, starts over when stopped or completed. */
    public void b() {
        if (released) {
            return;
        }
        pauseRequested = false;
        if (preparing) {
            return;
        }
        if (!prepared) {
            prepare();
            return;
        }
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            return;
        }
        if (basePosition >= duration) {
            basePosition = 0;
        }
        run();
    }

    /** Pause (before prepared: it will not start by itself). */
    public void c() {
        if (released) {
            return;
        }
        if (!prepared || preparing) {
            pauseRequested = true;
            setPlaybackState(PLAYBACK_STATE_PAUSED);
            return;
        }
        if (playbackState != PLAYBACK_STATE_PLAYING) {
            return;
        }
        basePosition = position();
        handler.removeCallbacks(completion);
        setPlaybackState(PLAYBACK_STATE_PAUSED);
    }

    /** Stop: back to the start; the next play prepares again. */
    public void d() {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        session++;
        preparing = false;
        prepared = false;
        pauseRequested = false;
        basePosition = 0;
        if (playbackState != PLAYBACK_STATE_STOPPED) {
            setPlaybackState(PLAYBACK_STATE_STOPPED);
        }
    }

    /** Release: nothing is told afterwards. */
    public void e() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        surface = null;
    }

    /** Whether this is the system player. */
    public boolean f() {
        return playerType == 2;
    }

    /** The url being played. */
    public String g() {
        return playUrl;
    }

    /** Duration in ms (0 before prepared). */
    public int h() {
        return prepared ? duration : 0;
    }

    /** The playback state. */
    public int i() {
        return playbackState;
    }

    /** Current position in ms. */
    public int j() {
        return prepared ? position() : 0;
    }

    /** Seek to msec; the listener (may be null) is told when done. */
    public void a(int msec, f seekListener) {
        if (released) {
            return;
        }
        int target = Math.max(0, prepared ? Math.min(msec, duration) : msec);
        if (!prepared) {
            startTime = target;
        }
        basePosition = target;
        runningSince = SystemClock.uptimeMillis();
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            scheduleCompletion();
        }
        if (seekListener != null) {
            handler.post(() -> {
                if (!released) {
                    seekListener.onCompletion(true);
                }
            });
        }
    }

    private int position() {
        if (playbackState != PLAYBACK_STATE_PLAYING) {
            return basePosition;
        }
        long now = SystemClock.uptimeMillis();
        return (int) Math.min(duration, basePosition + (now - runningSince));
    }

    private void prepare() {
        preparing = true;
        if (listener != null) {
            listener.onPrepare(this);
        }
        final String vid = playItem != null ? playItem.b : preloaderItem != null ? preloaderItem.videoId : null;
        if (dataSource == null) {
            onSource(pickUrl(null), DEFAULT_DURATION_MS, STATUS_PLAYABLE, null);
            return;
        }
        final a_2 source = dataSource;
        final int started = session;
        new Thread(() -> {
            String infoUrl = null;
            JSONObject info = null;
            String error = null;
            try {
                Map<String, String> params = new HashMap<>();
                params.put("definition", resolution.definition());
                infoUrl = source.apiForFetcher(params);
                info = fetch(infoUrl).optJSONObject("video_info");
            } catch (Exception e) {
                error = e.toString();
            }
            final JSONObject videoInfo = info;
            final String fetchError = error;
            final String api = infoUrl;
            handler.post(() -> {
                if (released || started != session) {
                    return;
                }
                if (videoInfo == null) {
                    log("play info of " + vid + " failed: " + fetchError);
                    String fallback = pickUrl(null);
                    if (fallback == null && routeListener != null) {
                        routeListener.onFailed(new com.ss.ttvideoengine.e.a_2(-9990, 0, fetchError), api);
                    }
                    onSource(fallback, DEFAULT_DURATION_MS, STATUS_PLAYABLE, fetchError);
                    return;
                }
                int ms = (int) Math.round(videoInfo.optDouble("video_duration", 0) * 1000);
                width = 0;
                height = 0;
                onSource(pickUrl(videoInfo), ms > 0 ? ms : DEFAULT_DURATION_MS,
                        videoInfo.optInt("status", STATUS_PLAYABLE), null);
            });
        }, "ttvideoengine-fetch").start();
    }

    /** A still valid play item, a preloaded item or a local/direct url first; else the info's stream. */
    private String pickUrl(JSONObject videoInfo) {
        if (preloaderItem != null && preloaderItem.url != null && !preloaderItem.url.isEmpty()) {
            return preloaderItem.url;
        }
        if (playItem != null && playItem.isValid()) {
            return playItem.a;
        }
        if (directUrl != null && !directUrl.isEmpty()) {
            return directUrl;
        }
        JSONObject list = videoInfo == null ? null : videoInfo.optJSONObject("video_list");
        if (list == null) {
            return null;
        }
        String any = null;
        for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
            JSONObject meta = list.optJSONObject(keys.next());
            if (meta == null || meta.optString("main_url").isEmpty()) {
                continue;
            }
            String url = new String(Base64.decode(meta.optString("main_url"), Base64.DEFAULT));
            width = meta.optInt("vwidth", width);
            height = meta.optInt("vheight", height);
            if (resolution.definition().equals(meta.optString("definition"))) {
                return url;
            }
            if (any == null) {
                any = url;
            }
        }
        return any;
    }

    private void onSource(String url, int durationMs, int status, String error) {
        preparing = false;
        if (status != STATUS_PLAYABLE) {
            if (listener != null) {
                listener.onVideoStatusException(status);
            }
            return;
        }
        if (url == null) {
            playbackState = PLAYBACK_STATE_ERROR;
            if (listener != null) {
                listener.onLoadStateChanged(this, LOAD_STATE_ERROR);
                listener.onError(new com.ss.ttvideoengine.e.a_2(-9999, 0, error == null ? "no source" : error));
            }
            return;
        }
        playUrl = url;
        duration = durationMs;
        prepared = true;
        basePosition = Math.min(startTime, duration);
        log("prepared " + url + " duration " + duration);
        if (listener != null) {
            listener.onPrepared(this);
            if (width > 0 && height > 0) {
                listener.onVideoSizeChanged(this, width, height);
            }
            listener.onBufferingUpdate(this, 100);
            listener.onLoadStateChanged(this, LOAD_STATE_PLAYABLE);
        }
        if (released || pauseRequested) {
            return;
        }
        run();
        if (listener != null) {
            listener.onRenderStart(this);
        }
    }

    private void run() {
        runningSince = SystemClock.uptimeMillis();
        setPlaybackState(PLAYBACK_STATE_PLAYING);
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, Math.max(0, duration - position()));
    }

    private void complete() {
        if (released || playbackState != PLAYBACK_STATE_PLAYING) {
            return;
        }
        if (looping) {
            basePosition = 0;
            run();
            if (listener != null) {
                listener.onCompletion(this);
            }
            return;
        }
        basePosition = duration;
        setPlaybackState(PLAYBACK_STATE_STOPPED);
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        if (listener != null) {
            listener.onPlaybackStateChanged(this, state);
        }
    }

    private static JSONObject fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.map(url)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static void log(String message) {
        if (com.ss.ttvideoengine.e.c.isOn()) {
            Log.d(TAG, message);
        }
    }
}
