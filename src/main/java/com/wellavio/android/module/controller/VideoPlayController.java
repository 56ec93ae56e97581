package com.wellavio.android.module.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.module.IVideoControllerView;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.playermanager.SdkMediaPlayerManager;
import com.wellavio.android.module.preload.VideoPreloadServiceImpl;
import com.wellavio.android.module.videolog.VideoLogRecorder;

/**
 * The player controller VideoService drives: one video at a time, played by the engine through
 * SdkMediaPlayerManager into the views BaseVideoPlayController sets up for each screen. It binds a
 * play (play), starts its log, turns the player's callbacks into controller states (2 playing,
 * 3 pausing, 4 paused, 5 complete, 6 released) and tells them to the controller view and the
 * screen's PlayListener. The last state of each video id is kept in "sp_video_status".
 */
public class VideoPlayController extends BaseVideoPlayController {
    private static final String TAG = "MediaPlay_VideoPlayController";
    private static final String SP_VIDEO_STATUS = "sp_video_status";

    /** Whether the first start of the bound play has been shown; later starts are resumes. */
    private boolean playShown;
    /** Set by replay until the player runs again. */
    private boolean restarting;

    public VideoPlayController(Context context) {
        super(new SdkMediaPlayerManager(context));
        VideoPreloadServiceImpl.init(context);
    }

    @Override
    public void play(PlayingInfo info, PlayingConfig config) {
        // setUpEnv must have made the views of the screen first.
        if (info == null || config == null || controllerView == null || contextRef == null) {
            return;
        }
        boolean sameSource = sameSource(info, config);
        PlayingInfo preInfo = playingInfo;
        PlayingConfig preConfig = playingConfig;
        if (!sameSource && hasBind()) {
            unbind(contextRef.get());
        }
        playingInfo = info;
        playingConfig = config;
        bindInfo = info;
        bindConfig = config;
        super.play(info, config);
        playShown = false;
        restarting = false;
        paused = false;
        started = false;
        playPosition = config.getStartPosition();
        playDuration = 0;
        // Each play is one entry of the play log; the one before it is queued for saving.
        VideoLogRecorder.RECORDER.startRecord(preInfo, preConfig, info, config);
        VideoLogRecorder.RECORDER.addTrace("play");
        doPlay();
    }

    @Override
    public void replay() {
        restarting = true;
        super.replay();
    }

    /**
     * The play ends for its screen: a running player is paused without telling, the views go
     * back to the pinned cover, the listener hears onPlayRelease and the player lets go of the
     * play. The engine is kept, so the same video played next (in another screen) goes on from
     * here.
     */
    @Override
    public void unbind(Context context) {
        if (!hasBind()) {
            return;
        }
        Logger.d(TAG, "unbind called. controllerState:" + controllerState);
        if (controllerState == 2) {
            pauseNoCallback();
        }
        if (controllerState != 6) {
            onRelease();
        }
        playerManager.unbindPlayingInfo(bindInfo);
        bindInfo = null;
        bindConfig = null;
        VideoLogRecorder.RECORDER.addTrace("unbind");
    }

    @Override
    protected void doCleanEnv() {
        unbind(contextRef == null ? null : contextRef.get());
        abandonAudioFocus();
        if (surfaceContainer != null && surfaceContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) surfaceContainer.getParent()).removeView(surfaceContainer);
        }
        super.doCleanEnv();
    }

    @Override
    protected void initVideoController(IVideoControllerView.ControllerMode controllerMode) {
        // The views made for the previous setup leave their parent before new ones are made.
        if (surfaceContainer != null && surfaceContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) surfaceContainer.getParent()).removeView(surfaceContainer);
        }
        super.initVideoController(controllerMode);
    }

    @Override
    public void onStartPlay() {
        Logger.d(TAG, "onStartPlay called.");
        VideoLogRecorder.RECORDER.addTrace("onStartPlay");
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onPlayPrepare();
        }
    }

    @Override
    public void onStart() {
        started = true;
        VideoLogRecorder.RECORDER.addTrace("onStart");
    }

    /**
     * The player runs: the first time after play it is the start (the listener heard onPlayStart
     * from the player manager), after replay a restart, else a resume.
     */
    @Override
    public void onPlay() {
        Logger.d(TAG, "onPlay called. controllerState:" + controllerState);
        started = true;
        saveStatus(2);
        if (playShown && !restarting) {
            onResume();
            return;
        }
        boolean restart = restarting;
        playShown = true;
        restarting = false;
        controllerState = 2;
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
        acquireWakeLock();
        if (controllerView != null) {
            controllerView.setState(IVideoControllerView.State.STATE_PLAY);
            controllerView.showPlayProgress();
        }
        VideoLogRecorder.RECORDER.addTrace(restart ? "onPlay restart" : "onPlay");
        PlayListener listener = getPlayListener();
        if (restart && listener != null) {
            listener.onPlayRestart();
        }
    }

    @Override
    public void onPause(int reason) {
        super.onPause(reason);
        if (reason != -2) {
            saveStatus(4);
        }
    }

    @Override
    public void onComplete() {
        Logger.d(TAG, "onComplete called.");
        controllerState = 5;
        saveStatus(5);
        releaseWakeLock();
        if (isReadyToPlay() && playingConfig.isRequestAudioFocus()) {
            abandonAudioFocus();
        }
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
        if (controllerView != null) {
            controllerView.setState(IVideoControllerView.State.STATE_PLAY_COMPLETE);
            controllerView.show();
        }
        // The finished video gives way to what lies under it (the cover, the replay button) until replay shows it again.
        setContainerVisibility(View.INVISIBLE);
        VideoLogRecorder.RECORDER.addTrace("onComplete playDuration:" + playDuration);
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    @Override
    public void onLoopPlay() {
        VideoLogRecorder.RECORDER.addTrace("onLoopPlay");
        controllerState = 2;
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onPlayRestart();
        }
    }

    /**
     * The views go back to the pinned cover: controls reset, video container hidden, then the
     * release (state 6, onPlayRelease).
     */
    @Override
    public void onRelease() {
        Logger.d(TAG, "onRelease called.");
        releaseWakeLock();
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
        if (controllerView != null) {
            controllerView.reset();
        }
        setContainerVisibility(View.INVISIBLE);
        doRelease();
    }

    /**
     * The play failed: the views go back to the cover, the listener hears onPlayError and the
     * play is unbound, so a tap plays it anew.
     */
    @Override
    public boolean onError(int what, int extra) {
        Logger.e(TAG, "onError what:" + what + " extra:" + extra);
        VideoLogRecorder.RECORDER.addTrace("onError what:" + what + " extra:" + extra);
        controllerState = 6;
        releaseWakeLock();
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
        if (controllerView != null) {
            controllerView.reset();
        }
        setContainerVisibility(View.INVISIBLE);
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onPlayError();
        }
        if (hasBind()) {
            playerManager.unbindPlayingInfo(bindInfo);
            bindInfo = null;
            bindConfig = null;
        }
        return true;
    }

    @Override
    public void onPrepareTimeout() {
        onError(-1, 0);
    }

    /** 701: buffering started, 702: buffering ended, 3: the first frame is rendered. */
    @Override
    public void onInfo(int what, int extra) {
        Logger.d(TAG, "onInfo what:" + what + " extra:" + extra);
        if (what == 701) {
            if (bufferProgress != null) {
                bufferProgress.setVisibility(View.VISIBLE);
            }
            if (controllerView != null) {
                controllerView.setState(IVideoControllerView.State.STATE_BUFFING);
                controllerView.show();
            }
        } else if (what == 702) {
            if (bufferProgress != null) {
                bufferProgress.setVisibility(View.GONE);
            }
            if (controllerView != null && controllerState == 2) {
                controllerView.setState(IVideoControllerView.State.STATE_PLAY);
            }
        } else if (what == 3) {
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
            if (bufferProgress != null) {
                bufferProgress.setVisibility(View.GONE);
            }
        }
        VideoLogRecorder.RECORDER.addTrace("onInfo what:" + what);
    }

    @Override
    public void onRetry(String url) {
        VideoLogRecorder.RECORDER.addTrace("onRetry url:" + url);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The player manager keeps the percent; the controller view reads it from there.
    }

    /**
     * After a video status notice (still transcoding, deleted): the player is released and the
     * play unbound, so the cover shows again.
     */
    @Override
    public void restoreStatus() {
        VideoLogRecorder.RECORDER.addTrace("restoreStatus");
        playerManager.cancelAllActions(SdkMediaPlayerManager.CANCEL_RELEASE_PLAYER);
        unbind(contextRef == null ? null : contextRef.get());
    }

    @Override
    public void clearPlayState() {
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            context.getSharedPreferences(SP_VIDEO_STATUS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /** Keeps the controller state of the bound video id, which needPauseAfterPlay reads. */
    private void saveStatus(int state) {
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null || playingInfo == null || playingInfo.getVideoId() == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_VIDEO_STATUS, Context.MODE_PRIVATE).edit();
        editor.putInt(playingInfo.getVideoId(), state);
        editor.apply();
    }
}
