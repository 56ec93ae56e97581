/*
 * Declares the playback manager contract that callers use. It binds a PlayingInfo with a
 * PlayingConfig through play, then drives start, pause, resume, stop, seek and cancellation, which
 * takes a release condition. It also answers queries for duration, position, buffering and the
 * current path. Callers inject the control service, the event listener and the VideoPlayConfig
 * through setters.
 */
package com.wellavio.android.module.playermanager;

import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.module.IMediaPlayListener;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.preload.IVideoPlayControlService;

public interface IMediaPlayerManager {

    void setVideoPlayControlService(IVideoPlayControlService service);

    void setListener(IMediaPlayListener listener);

    void play(PlayingInfo info, PlayingConfig playingConfig);

    void stop();

    void start();

    void resume();

    void cancelAllActions(int releaseCond);

    void pause();

    void pauseWithoutCallback();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    void unbindPlayingInfo(PlayingInfo info);

    int getBufferingPercent();

    String getCurrentPlayPath();

    boolean isOpPlayer();

    boolean isUsePreload();

    void setVideoPlayConfig(VideoPlayConfig playConfig);

    void setIsMute(boolean isMute);

    void clearEnginePlayPos();
}
