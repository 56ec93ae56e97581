/*
 * Drives a single video engine at a time for the player UI. play picks an engine type from
 * VideoPlayConfig, gives the engine a local path, a preloaded item or a URL model, and starts it;
 * engine callbacks become IMediaPlayListener events. Calls share the bound PlayingInfo and
 * PlayingConfig, the copies that unbindPlayingInfo saves, a pending cancel condition, and a
 * preload task handle whose file cite play retains and cancel or completion releases. A handler
 * runs a 500 ms progress loop that starts on the playing state and on seek completion, and pause,
 * stop, seek, cancel, release and completion remove it. Without a prior play, the control methods
 * do nothing and the queries return zero, false or empty values.
 */
package com.wellavio.android.module.playermanager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.k;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.module.IMediaPlayListener;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.controller.VideoUrlBuilder;
import com.wellavio.android.module.preload.IVideoPlayControlService;
import com.wellavio.android.module.preload.VideoPreloadServiceImpl;
import com.wellavio.android.module.videolog.VideoLogRecorder;
import com.wellavio.android.module.videoplay.R;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.c_2;
import com.ss.ttvideoengine.d_2;
import com.ss.ttvideoengine.e.a_2;
import com.ss.ttvideoengine.e.c;
import com.ss.ttvideoengine.e_2;
import com.ss.ttvideoengine.f;
import com.ss.ttvideoengine.h;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same object is handed to the engine in play and in seekTo and serves as the handler
 * callback, so all engine and timer events land on this instance.
 */
public class SdkMediaPlayerManager implements WeakHandler.a_2,
        IMediaPlayerManager, c_2, f {

    private static final String TAG = "MediaPlay_SdkMediaPlayerManager";
    private Context context;
    private IMediaPlayListener listener;
    /**
     * Posts MSG_UPDATE_PROGRESS back to handleMsg; it is the only message this class sends.
     */
    private WeakHandler handler = new WeakHandler(this);
    private PlayingInfo playingInfo;
    /**
     * unbindPlayingInfo fills these copies, so releaseMediaPlayerWhenPlay can still compare
     * sources and pauseWithoutCallback can still act after playingInfo is cleared.
     */
    private PlayingInfo oldPlayingInfo;
    private PlayingConfig playingConfig;
    private PlayingConfig oldPlayingConfig;
    /**
     * Null until play builds it and set back to null on every release; other methods check it
     * before use.
     */
    public d_2 mVideoEngine;
    private IVideoPlayControlService videoPlayControlService;
    /**
     * play looks this handle up only for remote non-GIF videos; it stays -1 until then and is
     * reused by the releaseFileCite calls in cancelAllActions and onCompletion.
     */
    private long taskHandle = -1;
    /**
     * Reset to false by each unbindPlayingInfo; the first load state 1 after that sets it and is
     * reported with extra -1 instead of 0.
     */
    private boolean binded;
    /**
     * Set only by playback state 1 and cleared by later playback or load states; the seek callback
     * restarts progress ticks only while it is true.
     */
    private boolean mPlaying;
    private int bufferingPercent;

    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Status codes received by onVideoStatusException, which maps each to a message or to no
     * notice.
     */
    private static final int STATUS_WAITING_UPLOAD = 3;
    private static final int STATUS_UPLOAD_SUCCESS = 4;
    private static final int STATUS_PLAYABLE = 10;
    private static final int STATUS_DECODE_FAIL = 20;
    private static final int STATUS_DECODING = 30;
    private static final int STATUS_NOT_EXIST = 40;
    private static final int STATUS_AUDITING = 1000;
    private static final int STATUS_DELETED = 1002;

    private boolean usePreload;

    private VideoPlayConfig videoPlayConfig;

    /**
     * Lets the engine fetch the play URL for a remote video: each request passes the engine's
     * parameter map together with the fixed video id to VideoUrlBuilder.buildUrl.
     */
    private static class VideoDataSource implements com.ss.ttvideoengine.a_2 {
        VideoUrlBuilder apiParser;
        String videoId;

        VideoDataSource(String videoId) {
            super();
            this.videoId = videoId;
            apiParser = new VideoUrlBuilder();
        }

        @Override
        public String apiForFetcher(Map params) {
            return apiParser.buildUrl(videoId, params);
        }
    }

    private h videoURLRouteListener = new h() {


        @Override
        public void onFailed(a_2 error, String value) {
            if (TextUtils.isEmpty(value)) {
                return;
            }

        }
    };

    /**
     * The context is kept for engine creation, which uses its application context, and for the
     * status messages in onVideoStatusException.
     */
    public SdkMediaPlayerManager(Context context) {
        this.context = context;
        c.a(1, 1);
    }

    @Override
    public void setVideoPlayControlService(IVideoPlayControlService videoPlayControlService) {
        this.videoPlayControlService = videoPlayControlService;
    }

    @Override
    public void setListener(IMediaPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the item and config, then either reuses the existing engine (same source as before) or
     * builds and configures a new one. It then attaches the config's surface, fires onStartPlay
     * and onPlayStart, and calls b() on the engine. A null info or config leaves all state
     * untouched.
     */
    @Override
    public void play(PlayingInfo info, PlayingConfig playingConfig) {
        Logger.d(TAG, "play called.");
        if (info == null || playingConfig == null) {
            return;
        }
        // Must run before playingInfo is overwritten, because it compares the new item with the
        // one still bound (or the one saved by unbind) and drops the engine on a source change,
        // which forces the rebuild below.
        releaseMediaPlayerWhenPlay(info);
        playingInfo = info;
        this.playingConfig = playingConfig;
        if (mVideoEngine == null) {
            boolean useTTPlayer = true;
            boolean usePlayerIp = true;
            // GIF playback reads the GIF-specific switches; when no VideoPlayConfig is set, both
            // switches default to true.
            if (playingConfig.isGifMode()) {
                useTTPlayer = videoPlayConfig == null ? true : videoPlayConfig.isGifTTPlayerOn();
                usePlayerIp = videoPlayConfig == null ? true : videoPlayConfig.isGifPlayerIpOn();
            } else {
                useTTPlayer = videoPlayConfig == null ? true : videoPlayConfig.isTTPlayerOn();
                usePlayerIp = videoPlayConfig == null ? true : videoPlayConfig.isPlayerIpOn();
            }

            Logger.d(TAG, "play ttplayerOn:" + useTTPlayer + "  playerIp:" + usePlayerIp);

            boolean localVideo = playingInfo.isLocalVideo();
            // local videos, or a disabled engine player, use type 2
            int videoType = 2;
            // Example: a remote video with the player switch on and the IP switch off gives type
            // 0; with both switches on it gives 1.
            if (!localVideo) {
                if (useTTPlayer) {
                    if (usePlayerIp) {
                        videoType = 1;
                    } else {
                        videoType = 0;
                    }
                }
            }


            String playerInfo = Integer.toString(videoType);
            mVideoEngine = new d_2(context.getApplicationContext(), videoType);
            mVideoEngine.a(this);
            // GIF content is opened from its path at High resolution and passes true to
            // b(boolean), whether it is local or remote.
            if (playingConfig.isGifMode()) {
                mVideoEngine.a(Resolution.High);
                mVideoEngine.c(info.getPath());
                mVideoEngine.b(true);
            } else {
                if (info.isLocalVideo()) {
                    mVideoEngine.a(Resolution.High);
                    mVideoEngine.c(info.getPath());
                    Logger.d(TAG, "local video:" + info.getPath());
                } else {
                    // Remote video: the data source builds fetch URLs from the video id, the
                    // resolution comes from the item's preload resolution, and the start position
                    // comes from the config.
                    mVideoEngine.a(new VideoDataSource(info.getVideoId()));
                    mVideoEngine.a(getResolution(info.getPreloadResolution()));


                    mVideoEngine.a(playingConfig.getStartPosition());
                    // The handle is keyed by video id and preload resolution. When a preloader
                    // item exists, the engine plays from it and its file cite is retained, which
                    // the releaseFileCite calls in cancelAllActions and onCompletion later
                    // balance.
                    taskHandle = VideoPreloadServiceImpl.getInstance().getTaskHandle(
                            info.getVideoId(), info.getPreloadResolution());
                    VideoPreloadServiceImpl.getInstance().stopTask(taskHandle);//call function nomatter can find task
                    com.ss.ttvideoengine.d.a_2 preloaderItem = VideoPreloadServiceImpl.getInstance().getPreloaderItem(taskHandle);
                    if (preloaderItem != null) {
                        Logger.d(TAG, "2 play taskhandle:" + taskHandle + " videoId:" + info.getVideoId());
                        VideoPreloadServiceImpl.getInstance().retainFileCite(taskHandle);
                        mVideoEngine.a(preloaderItem);
                        usePreload = true;
                    } else {
                        // With no preloaded data, the engine gets a model built from the item's
                        // own path, expiry and video id at High resolution; usePreload records
                        // which branch was taken.
                        Logger.d(TAG, "play videoId:" + info.getVideoId());
                        e_2 model = new e_2();
                        model.a = info.getPath();
                        model.d = info.getExpires();
                        model.c = Resolution.High;
                        model.b = info.getVideoId();
                        Logger.d(TAG, "playURL:" + model.a);
                        Logger.d(TAG, "expire:" + model.d);
                        Logger.d(TAG, "vid:" + model.b);
                        mVideoEngine.a(model);
                        usePreload = false;
                    }
                    playerInfo = playerInfo + " preload:" + usePreload;
                    mVideoEngine.a(videoURLRouteListener);
                }
            }
        }
        // Runs on every play, including with a reused engine, so a same-source replay only swaps
        // the surface, notifies the listeners and calls b() again.
        mVideoEngine.a(playingConfig.getSurface());
        if (listener != null) {
            listener.onStartPlay();
        }

        PlayListener playListener = playingConfig.getPlayListener();
        if (playListener != null) {
            playListener.onPlayStart();
        }
        mVideoEngine.b();
    }

    /**
     * Maps the preload resolution code: 0 is Standard, 1 is High, 2 is SuperHigh, and any other
     * value, such as 5 or -1, falls back to Standard.
     */
    private Resolution getResolution(int r) {
        switch (r) {
            case 0:
                return Resolution.Standard;
            case 1:
                return Resolution.High;
            case 2:
                return Resolution.SuperHigh;
        }
        return Resolution.Standard;
    }

    @Override
    public boolean isUsePreload() {
        return usePreload;
    }

    @Override
    public void setVideoPlayConfig(VideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    /**
     * Handles seek completion: it reports the position read after the seek, then restarts the
     * progress ticks that seekTo removed, but only for non-GIF playback that is in the playing
     * state.
     */
    @Override
    public void onCompletion(boolean b) {
        Logger.d(TAG, "onseekcomplete b:" + b);
        if (listener != null) {
            int currentPosition = getCurrentPosition();
            listener.onSeekComplete(currentPosition);
        }
        if(playingConfig != null && !playingConfig.isGifMode() && mVideoEngine != null && mPlaying) {
            Logger.d(TAG, "onseekcomplete remove MSG_UPDATE_PROGRESS");
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * Drops the engine when the new item's source differs from the bound item or, when nothing is
     * bound, from the item saved by unbindPlayingInfo. Example: play A, unbind A, play B;
     * playingInfo is null and oldPlayingInfo is A, so the engine is released and play builds a new
     * one.
     */
    private void releaseMediaPlayerWhenPlay(PlayingInfo info) {
        if ((playingInfo != null && !playingInfo.sameSource(info))
                || (playingInfo == null && oldPlayingInfo != null && !oldPlayingInfo.sameSource(info))) {
            if (playingConfig != null && mVideoEngine != null) {
                mVideoEngine.d();
                mVideoEngine.e();
                mVideoEngine = null;
                Logger.d(TAG, "releaseMediaPlayerWhenPlay remove MSG_UPDATE_PROGRESS");
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * Calls d() and stops the progress ticks but keeps the engine and bindings, so start or resume
     * can call b() on the same engine again.
     */
    @Override
    public void stop() {
        if (playingConfig != null && mVideoEngine != null) {
            mVideoEngine.d();
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * True while both an item and a config are bound; unbindPlayingInfo clears the item, which
     * turns start, resume, pause, seekTo and the queries into no-ops.
     */
    private boolean validPlay() {
        return playingInfo != null && playingConfig != null;
    }

    @Override
    public void start() {
        Logger.d(TAG, "start called");
        if (!validPlay() || mVideoEngine == null) {
            return;
        }
        mVideoEngine.b();
    }

    /**
     * Identical to start; both need a bound item and a live engine.
     */
    @Override
    public void resume() {
        Logger.d(TAG, "resume called");
        if (!validPlay() || mVideoEngine == null) {
            return;
        }
        mVideoEngine.b();
    }

    /**
     * Release conditions for cancelAllActions. cancelCondition uses 100 to mean no cancel is
     * pending; any other value waits for the next playback state 2.
     */
    public final static int CANCEL_CALLBACK = 0;
    public final static int CANCEL_RELEASE_PLAYER = 2;
    private int cancelCondition = 100;

    /**
     * Releases the engine at once when there is no engine, when f() (the value isOpPlayer returns)
     * is true, or when releaseCond is CANCEL_RELEASE_PLAYER. An immediate release fires
     * onRestoreView and onCancelDone and, for non-GIF content, releases the file cite. Otherwise
     * it calls c() and leaves the condition pending: the next playback state 2 fires those
     * callbacks only for CANCEL_CALLBACK and suppresses onPause. With no bound config nothing
     * happens, not even callbacks.
     */
    @Override
    public void cancelAllActions(int releaseCond) {
        Logger.d(TAG, "cancelAllActions called condition:" + releaseCond);
        if (playingConfig == null) {
            return;
        }
        // Stored before the branch so onPlaybackStateChanged can recognise a deferred cancel; each
        // immediate path resets it to 100.
        cancelCondition = releaseCond;
        Logger.d(TAG, "cancelAllActions remove MSG_UPDATE_PROGRESS");
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if(mVideoEngine == null) {
            cancelCondition = 100;
            if (listener != null) {
                listener.onRestoreView();
                listener.onCancelDone();
            }
            if (!playingConfig.isGifMode()) {
                VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
            }
        } else {
            if (mVideoEngine.f()) {
                mVideoEngine.d();
                mVideoEngine.e();
                mVideoEngine = null;
                cancelCondition = 100;
                if (listener != null) {
                    listener.onRestoreView();
                    listener.onCancelDone();
                }
                if (!playingConfig.isGifMode()) {
                    VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
                }
            } else if (releaseCond == CANCEL_RELEASE_PLAYER) {
                mVideoEngine.d();
                mVideoEngine.e();
                mVideoEngine = null;
                cancelCondition = 100;
                if (listener != null) {
                    listener.onRestoreView();
                    listener.onCancelDone();
                }
                if (!playingConfig.isGifMode()) {
                    VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
                }
            } else {
                mVideoEngine.c();
            }
        }
    }

    @Override
    public void pause() {
        Logger.d(TAG, "pause called");
        if (!validPlay() || mVideoEngine == null) {
            return;
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        mVideoEngine.c();
    }

    /**
     * Uses the config saved by unbindPlayingInfo rather than the bound one, so it can still call
     * c() after the item is unbound. The progress ticks are removed even when it returns early,
     * and it never acts on GIF playback.
     */
    @Override
    public void pauseWithoutCallback() {
        Logger.d(TAG, "pauseWithoutCallback called");
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if(oldPlayingConfig == null || oldPlayingConfig.isGifMode() || mVideoEngine == null) {
            return;
        }
        mVideoEngine.c();
    }

    /**
     * Returns 0 for an unbound item, GIF playback or a missing engine; handleMsg treats 0 as no
     * duration and skips the listener update.
     */
    @Override
    public int getDuration() {
        if (!validPlay()) {
            return 0;
        }
        if (playingConfig.isGifMode()) {
            return 0;
        }
        if (mVideoEngine == null) {
            return 0;
        }
        return mVideoEngine.h();
    }

    @Override
    public int getCurrentPosition() {
        if (!validPlay()) {
            return 0;
        }
        if (playingConfig.isGifMode()) {
            return 0;
        }
        if (mVideoEngine == null) {
            return 0;
        }
        return mVideoEngine.j();
    }

    /**
     * Removes the progress ticks so positions are not reported while the seek runs; the engine
     * gets this manager as its callback, and the ticks resume in onCompletion(boolean) when
     * playback is active.
     */
    @Override
    public void seekTo(int msec) {
        Logger.d(TAG, "seekTo called msec:" + msec);
        if (!validPlay()) {
            return;
        }
        if (mVideoEngine != null) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            mVideoEngine.a(msec, this);
            if (listener != null) {
                listener.onSeekStart();
            }
            VideoLogRecorder.RECORDER.addTrace("manager.seekTo");
        }
    }

    /**
     * Unbinds only when the exact same instance is bound (reference comparison), saving item and
     * config as the old pair. The config itself stays bound, and binded is reset in every case,
     * even for a different or null item.
     */
    @Override
    public void unbindPlayingInfo(PlayingInfo info) {
        Logger.d(TAG, "unbindPlayingInfo called videoId:" + ((info == null) ? null : info.getVideoId()));
        if (playingInfo == info) {
            oldPlayingInfo = playingInfo;
            oldPlayingConfig = playingConfig;
            playingInfo = null;
        }
        binded = false;
    }

    @Override
    public int getBufferingPercent() {
        return bufferingPercent;
    }

    /**
     * Returns an empty string rather than null when no item or engine is present.
     */
    @Override
    public String getCurrentPlayPath() {
        if (!validPlay()) {
            return "";
        }
        if (mVideoEngine == null) {
            return "";
        }
        return mVideoEngine.g();
    }

    @Override
    public boolean isOpPlayer() {
        if (!validPlay()) {
            return false;
        }
        if (mVideoEngine == null) {
            return false;
        }
        return mVideoEngine.f();
    }

    /**
     * State 1 starts the progress loop and reports onPlay; states 0 and 3 only clear mPlaying;
     * state 2 clears mPlaying and either completes a pending cancel or reports onPause(1).
     * Example: after cancelAllActions(CANCEL_CALLBACK) on an engine where f() is false, the next
     * state 2 fires onRestoreView and onCancelDone instead of onPause and resets the condition to
     * 100.
     */
    @Override
    public void onPlaybackStateChanged(d_2 engine, int state) {
        Logger.d(TAG, "onPlaybackStateChanged playbackState:" + state + " cancelCondition:" + cancelCondition);
        switch (state) {
            case 0:
                mPlaying = false;
                break;
            case 2: {
                mPlaying = false;
                if (cancelCondition != 100) {
                    if (listener != null && cancelCondition == CANCEL_CALLBACK) {
                        listener.onRestoreView();
                        listener.onCancelDone();
                    }
                    cancelCondition = 100;
                    return;
                }
                if (listener != null) {
                    listener.onPause(1);
                }
            }
            break;
            case 1: {
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                mPlaying = true;
                if (listener != null) {
                    listener.onPlay();
                }
            }
            break;
            case 3:
                mPlaying = false;
                break;
            default:
                break;
        }
        VideoLogRecorder.RECORDER.addTrace("onPlaybackStateChanged playbackState:" + state);
    }

    /**
     * State 1 reports onInfo(702, -1) the first time after an unbind and onInfo(702, 0)
     * afterwards. State 2 reports onInfo(701, 0) and clears mPlaying, state 3 only clears
     * mPlaying, and any other state is only traced.
     */
    @Override
    public void onLoadStateChanged(d_2 engine, int state) {
        Logger.d(TAG, "onLoadStateChanged loadState:" + state);
        switch (state) {
            case 1:
                if (!binded) {
                    binded = true;
                    if (listener != null) {
                        listener.onInfo(702, -1);
                    }
                    break;
                }

                if (listener != null) {
                    listener.onInfo(702, 0);
                }
                break;
            case 2: {
                mPlaying = false;
                if (listener != null) {
                    listener.onInfo(701, 0);
                }
            }
            break;
            case 3: {
                mPlaying = false;
            }
            break;
        }
        VideoLogRecorder.RECORDER.addTrace("onLoadStateChanged loadState:" + state);
    }

    @Override
    public void onVideoSizeChanged(d_2 engine, int width, int height) {
        Logger.d(TAG, "onVideoSizeChanged called width:" + width + " height:" + height);
    }

    /**
     * Only caches the value for getBufferingPercent; it is kept across release and unbind until
     * the next update arrives.
     */
    @Override
    public void onBufferingUpdate(d_2 engine, int percent) {
        Logger.v(TAG, "onBufferingUpdate percent:" + percent);
        bufferingPercent = percent;
    }

    /**
     * Passes true only when the engine's i() returns 2.
     */
    @Override
    public void onPrepared(d_2 engine) {
        Logger.d(TAG, "onPrepared called.");
        if (listener != null) {
            listener.onPrepared(engine.i() == 2);
        }
    }

    @Override
    public void onPrepare(d_2 engine) {
        Logger.d(TAG, "onPrepare called.");
        if (listener != null) {
            listener.onPrepare();
        }
    }

    @Override
    public void onRenderStart(d_2 engine) {
        Logger.d(TAG, "onRenderStart called.");
        if (listener != null) {
            listener.onInfo(3, 0);
        }
    }

    /**
     * Stops the progress loop and, for non-GIF content, releases the file cite for the stored task
     * handle before notifying; GIF playback also gets onLoopPlay after onComplete.
     */
    @Override
    public void onCompletion(d_2 engine) {
        Logger.d(TAG, "onCompletion called.");
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if(playingConfig != null && !playingConfig.isGifMode()) {
            VideoPreloadServiceImpl.getInstance().releaseFileCite(taskHandle);
        }
        if (listener == null) {
            return;
        }
        listener.onComplete();
        if(playingConfig != null && playingConfig.isGifMode()) {
            listener.onLoopPlay();
        }
    }

    @Override
    public void setIsMute(boolean isMute) {
        if (mVideoEngine != null) {
            mVideoEngine.a(isMute);
        }
    }

    /**
     * Forwards the error's a and b fields unchanged; nothing is reported when either the listener
     * or the error object is missing.
     */
    @Override
    public void onError(a_2 videoError) {
        Logger.d(TAG, "onCompletion called.");
        if (listener == null || videoError == null) {
            return;
        }
        listener.onError(videoError.a, videoError.b);
    }

    /**
     * Chooses a string resource from the status, where 0 means nothing to show and -1 marks the
     * deleted text. Example: STATUS_NOT_EXIST (40) sets -1, which becomes R.string.video_deleted;
     * that resource goes to k.a with the context, and restoreStatus runs on the control service. A
     * playable status (10) falls to the default and only adds the trace.
     */
    @Override
    public void onVideoStatusException(int videoStatusException) {
        int messageId;
        switch (videoStatusException) {
            case STATUS_AUDITING:
            case STATUS_DECODE_FAIL:
            case STATUS_DECODING:
            case STATUS_WAITING_UPLOAD:
            case STATUS_UPLOAD_SUCCESS:
                messageId = R.string.video_decoding;
                break;
            case STATUS_DELETED:
            case STATUS_NOT_EXIST:
                messageId = -1;
                break;
            default:
                // any other status, such as playable, needs no notice
                messageId = 0;
                break;
        }
        if (messageId != 0) {
            if (messageId < 0) {
                messageId = R.string.video_deleted;
            }
            k.a(context, messageId);
            videoPlayControlService.restoreStatus();
            if(playingConfig != null && !playingConfig.isGifMode()){
                boolean usePreload = isUsePreload();
                JSONObject params = new JSONObject();
                try {
                    params.put("usePreload", usePreload);
                    params.put("playUrl", getCurrentPlayPath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        VideoLogRecorder.RECORDER.addTrace("onVideoStatusException status:" + videoStatusException);
    }

    /**
     * Each tick reads position and duration, reports them when the duration is positive, and
     * always posts the next tick 500 ms later, so the loop runs until
     * removeMessages(MSG_UPDATE_PROGRESS) stops it. Example: position 1200 and duration 30000 give
     * onPlayingUpdate(1200, 30000); in GIF mode the duration is 0, so no update is sent but the
     * loop keeps going.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_UPDATE_PROGRESS) {
            boolean firstUpdate = false;
            if (msg.obj != null) {
                firstUpdate = (boolean) msg.obj;
            }
            int progress = getCurrentPosition();
            int duration = getDuration();
            if (duration > 0) {
                if (listener != null) {
                    // a first update is only reported within the first 500 ms
                    if (!firstUpdate || progress < 500) {
                        listener.onPlayingUpdate(progress, duration);
                    }
                }
            }
            Message msg2 = handler.obtainMessage(MSG_UPDATE_PROGRESS);
            handler.sendMessageDelayed(msg2, 500);
        }
    }

    /**
     * Makes the same engine call as seekTo with position 0 but no callback object. Unlike seekTo,
     * it does not check the binding, stop the progress loop or report onSeekStart.
     */
    @Override
    public void clearEnginePlayPos() {
        if(mVideoEngine != null){
            mVideoEngine.a(0, null);
        }
    }
}
