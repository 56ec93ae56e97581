/*
 * Contract for a video controller overlay. It covers showing and hiding, a playback State,
 * duration and progress display, and full-screen and mute buttons. It also wires the overlay to a
 * PlayListener, a PlayingConfig, a VideoPlayConfig and an IVideoPlayControlService.
 */
package com.wellavio.android.module;

import android.view.ViewGroup;

import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.module.preload.IVideoPlayControlService;

public interface IVideoControllerView {

    /**
     * Playback phases pushed in through setState: initial, playing, buffering and finished.
     */
    enum State {
        STATE_INIT, // 初始化
        STATE_PLAY, // 正常播放
        STATE_BUFFING, // 缓冲中
        STATE_PLAY_COMPLETE // 播放完成
    }

    /**
     * Two layout modes; no method in this interface takes or returns one.
     */
    enum ControllerMode {
        DEFAULT,
        FEED,
    }

    void hide();

    void show();

    void showHide();

    void reset();

    void setState(State state);

    void setVisibility(int visibility);

    void setIPlayListener(PlayListener video);

    /**
     * Receives the PlayingConfig produced by PlayingConfig.Builder for the current playback.
     */
    void setPlayConfig(PlayingConfig config);

    void setIsAutoPlay(boolean isAutoPlay);

    void showPlayProgress();

    void setDuration(int duration);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    ViewGroup.LayoutParams getLayoutParams();

    void showFullScreenBtn();

    void hideFullScreenBtn();

    void enterFullScreen();

    void exitFullScreen();

    void setGifMode(boolean gifMode);

    void setPlayerController(IVideoPlayControlService playerController);

    void setVideoPlayConfig(VideoPlayConfig videoPlayConfig);

    void setShowMute(boolean mShowMute);

    void updateMuteBtnState(boolean isMute);
}
