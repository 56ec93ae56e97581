/*
 * Declares the playback-control contract for a video shown in a FrameLayout container with a cover
 * view. It covers starting play with on-screen geometry (top, bottom, scrollY), binding and
 * unbinding per activity, and entering and leaving full screen. It also covers position, duration
 * and buffer queries, mute and replay, resizing of the cover, video, controller and container, and
 * setting up and cleaning an environment per context. Only signatures are declared here, so call
 * order and state rules are left to implementations.
 */
package com.wellavio.android.module.preload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.auto.video.VideoHelperListener;
import com.wellavio.android.auto.video.VideoPlayCallback;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.model.ItemVideo;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.SurfaceViewOption;

public interface IVideoPlayControlService {

    void setVideoHelperListener(VideoHelperListener videoHelperListener);


    /**
     * autoPlay and clickCover take the identical parameter list. playVideo below reorders those
     * parameters, accepts a Context instead of an Activity, and carries the auto-play choice as an
     * explicit flag.
     */
    void autoPlay(Activity activity, FrameLayout surfaceContainer, boolean useVideoPreload, View cover,
                  boolean isFullScreen, boolean useVideoTexture, ItemVideo itemVideo, int top, int bottom, int scrollY, PlayListener playListener
    );
    void clickCover(
            Activity activity, FrameLayout surfaceContainer, boolean useVideoPreload, View cover,
            boolean isFullScreen, boolean useVideoTexture, ItemVideo itemVideo, int top, int bottom, int scrollY, PlayListener playListener
   );

    void playVideo(
            Context context, FrameLayout surfaceContainer, boolean useVideoPreload, View cover, ItemVideo itemVideo,
            boolean isFullScreen, boolean useVideoTexture, int top, int bottom, int scrollY, PlayListener playListener,
            boolean isAutoPlay
    );
    /**
     * 设置 IVideoPlayControlService的播放参数
     */
    void setVideoPlayConfig(VideoPlayConfig videoPlayConfig);

    /**
     * Two overloads: one with no argument, and one that tests against a given object typed only as
     * Object.
     */
    boolean hasBind();

    boolean hasBind(Object t);

    boolean onBackPressed();

    void resume();

    /**
     * Takes the same PlayingInfo and PlayingConfig pair that play accepts.
     */
    boolean sameSource(PlayingInfo playingInfo, PlayingConfig playingConfig);

    void play(PlayingInfo playingInfo, PlayingConfig playingConfig);

    void enterFullScreen(boolean enableOrientation);

    void exitFullScreen();

    void removePinnedView();

    boolean isFullScreen();

    void hideVideoView(boolean stop, boolean remove);

    Bitmap getCurFrame();

    boolean isPlaying();

    boolean isSystemPlayer();

    Rect getActivityRegion();

    void setContainerVisibility(int visibility);

    void unbindVideo(Activity activity);

    void setVideoPlayListener(
            VideoPlayCallback callback
    );

    View getVideoView();

    void stopVideo();

    void syncPosition();

    void hideControllerView();

    void clearPlayState();

    int getControllerState();

    void replayVideo();

    /**
     * seekTo, getCurrentPosition and getDuration all use int positions. This interface does not
     * fix their unit.
     */
    void seekTo(int pos);

    int getCurrentPosition();

    int getDuration();

    int getBufferPercent();

    int getVideoHeight();

    void setIsMute(boolean isMute);

    void replay();

    /**
     * video render change method
     */
    void updateSurfaceViewOption(SurfaceViewOption surfaceViewOption);

    void setIsAutoPlay(boolean autoPlay);

    void showOrHideControllerView();

    void setActiveRegion(Rect regionRect);

    boolean isEnvSetUp(Context context);

    /**
     * setUpEnv, isEnvSetUp and cleanEnv form one group keyed by a Context. The preload entity is
     * passed as a plain Object.
     */
    void setUpEnv(Context context, FrameLayout videoContainer, Object preloadEntity, boolean fullscreen);

    void cleanEnv(Context activity);

    void adjustCoverSize(int w, int h);

    /**
     * The parameter order here is top, width, height, then l. This differs from the two-argument
     * width-and-height adjusters around it.
     */
    void adjustVideoSize(int top, int w, int h, int l);

    void adjustVideoControllerSize(int w, int h);

    void adjustSurfaceContainerSize(int w, int h);

    void adjustVideoContainerLoc(int topOffset, int width, int height);

    Object getTag();

    int getVideoBottom();

    void pause();

    boolean isStarted();

    void unbind(Context activity);

    boolean isComplete();

    boolean isUsePreload();

    boolean isInDetail();

    void setMediaScrollY(int scrollY);

    void restoreStatus();
}
