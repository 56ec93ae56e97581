/*
 * Gives the whole process one shared entry point, the enum's single constant, that forwards video
 * playback calls to an IVideoPlayControlService. That controller is a VideoPlayController made by
 * initService, or lazily by ensureService from a caller's context. Most methods return a neutral
 * value (nothing, false, -1 or null) while no controller exists, and the methods that start
 * playback create one first. Playback requests pass through playVideoCheck, which may show a toast
 * or a mobile-data dialog before it runs the actual play callback. The LifeVideo path builds a
 * PlayingConfig and a PlayingInfo from the video's URL list, cover and flags, and hands both to
 * the controller.
 */
package com.wellavio.android.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.g;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ItemVideo;
import com.wellavio.android.model.LifeVideo;
import com.wellavio.android.model.VideoUrl;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.module.controller.VideoPlayController;
import com.wellavio.android.module.preload.IVideoPlayControlService;
import com.wellavio.android.module.videoplay.R;

import java.io.File;
import java.util.List;

public enum  VideoService {
    INSTANCE;

    /**
     * One controller is shared by every caller, and it stays null until initService runs, so most
     * calls check it or go through ensureService first.
     */
    IVideoPlayControlService mVideoPlayControlService;

    /**
     * Replaces any existing controller with a new one and clears the "sp_video_status"
     * preferences, so any player status saved before this call is lost.
     */
    public void initService(Context context) {
        mVideoPlayControlService = new VideoPlayController(context);

        //清空之前的播放器状态
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sp_video_status", 0).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The controller is made on the first use that brings a context (with its application
     * context), unless initService has run before. Returns whether there is one.
     */
    private boolean ensureService(Context context) {
        if (mVideoPlayControlService == null && context != null) {
            initService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return mVideoPlayControlService != null;
    }

    /**
     * Always runs the network check with the tip enabled, then asks the controller to play the
     * ItemVideo in the given container. Nothing happens when no controller can be made from the
     * context.
     */
    public void playVideo(Context context, FrameLayout videoContainer, boolean enableRelease,
            View surface, ItemVideo itemVideo, boolean needVideoCorner, boolean isSquare,
            int radius,int surfaceWidth, int surfaceHeight, PlayListener playListener, boolean isJump2Detail) {
        if (ensureService(context)) {
            playVideoCheck(true, context, (dialog, which) -> {
                //播放视频
                mVideoPlayControlService
                        .playVideo(context, videoContainer, enableRelease, surface,
                                itemVideo,
                                false, false, radius, surfaceWidth, surfaceHeight,
                                playListener,
                                isJump2Detail);
            });
        }
    }

    public void stopVideo(Activity context) {
        if (mVideoPlayControlService == null) {
            return;
        }
        mVideoPlayControlService.stopVideo();
    }

    /**
     * Cleans only when the controller reports that its environment is set up for this context.
     * cleanEnv below cleans without that check.
     */
    public void cleanVideo(Context context) {
        if (mVideoPlayControlService == null) {
            return;
        }
        if (mVideoPlayControlService.isEnvSetUp(context)) {
            mVideoPlayControlService.cleanEnv(context);
        }
    }

    /**
     * Sets up the environment for the data directly, with no network check, unlike the play paths.
     */
    public void initVideo(Activity context, FrameLayout videoContainer, Object data,
            boolean isJump2Detail) {
        if (!ensureService(context)) {
            return;
        }
        mVideoPlayControlService.setUpEnv(context, videoContainer, data, isJump2Detail);
    }

    /**
     * Convenience overload that plays unmuted from position 0, outside clip mode. Its release and
     * context arguments appear in the other order in the fuller overload's signature, and they are
     * passed in that order.
     */
    public void playVideo(boolean showNetTip, View rootView, boolean release,
            Context context, View feedLifeVideoLayout, LifeVideo lifeVideo,
            int surfaceWidth, int surfaceHeight, int maxWidth,
            PlayListener playListener, boolean enterFullScreen, boolean fromBlack) {
        playVideo(showNetTip, rootView, context, release, feedLifeVideoLayout, lifeVideo, surfaceWidth, surfaceHeight, maxWidth, playListener, enterFullScreen, fromBlack, false, 0, false);
    }

    /**
     * Plays a LifeVideo once playVideoCheck lets the callback run. Inside the callback the
     * environment is set up on rootView first; then the config and info are built and compared
     * with the current source, so onSourceChanged fires before play whenever they differ. A video
     * with no inner video object returns before anything is set up.
     */
    public void playVideo(boolean showNetTip, View rootView, Context context, boolean release,
            View feedLifeVideoLayout, LifeVideo lifeVideo, int surfaceWidth, int surfaceHeight, int maxWidth,
            PlayListener playListener, boolean enterFullScreen, boolean fromBlack,
            boolean mute, int startTime, boolean feedClipActivity) {
        ensureService(context);
        playVideoCheck(showNetTip, context, (dialog, which) -> {
            if (lifeVideo.getVideo() == null) {
                return;
            }

            mVideoPlayControlService
                    .setUpEnv(context, (FrameLayout) rootView, lifeVideo, release);

            List<VideoUrl> urlList = lifeVideo.getVideo().getUrl_list();
            String path = "";
            String fallBackPath = "";
            int expires = 0;

            // A missing or empty URL list leaves path and fallBackPath empty and expires at 0.
            // Otherwise the first URL is played and the second, if there is one, becomes the
            // fallback.
            boolean isUrlListValid = !g.a(urlList) && urlList.size() > 0;
            if (!isUrlListValid) {
                fallBackPath = "";
            } else {
                int urlLength = urlList.size();
                // Expiry is the first URL's value added to the current time in seconds; for
                // example, a value of 3600 at 1,000,000 s gives 1,003,600.
                expires = (int) (urlList.get(0).getExpires() + (System.currentTimeMillis() / 1000));
                path = urlList.get(0).getUrl();
                fallBackPath = urlLength > 1 ? urlList.get(1).getUrl() : "";
            }

            PlayingConfig.Builder playingConfigBuilder = new PlayingConfig.Builder();
            playingConfigBuilder
                    .gifMode(false)
                    .requestAudioFocus(!mute)
                    .looping(false)
                    .enterFullScreen(enterFullScreen)
                    .pinnedView(feedLifeVideoLayout)
                    .tag(lifeVideo)
                    .coverImage((Image) lifeVideo.getCover().get(0))
                    .contextName(context.getClass().getSimpleName())
                    .playListener(playListener)
                    .blackMode(fromBlack)
                    .feedMode(true);

            // Corners are requested only outside black mode; in black mode needCorner keeps the
            // builder's default.
            if (!fromBlack) {
                playingConfigBuilder.needCorner(true);
            }

            boolean isLocalVideo = false;
            //非网络地址且文件存在时视为本地视频
            if (!TextUtils.isEmpty(path)
                    && !path.startsWith("http://")
                    && !path.startsWith("https://")) {
                Uri pathUri = Uri.parse(path);
                if (pathUri != null) {
                    File file = new File(pathUri.getPath());
                    if (file.exists()) {
                        isLocalVideo = true;
                    }
                }
            }

            // Mute sets both muting and whether the mute control is shown; above, it also turns
            // off the audio-focus request.
            playingConfigBuilder.isMute(mute).showMute(mute);
            playingConfigBuilder.startPosition(startTime)
                    .feedClipMode(feedClipActivity);
            PlayingConfig playingConfig = playingConfigBuilder.build();

            PlayingInfo.Builder playingInfoBuilder = new PlayingInfo.Builder();

            playingInfoBuilder
                    .path(path)
                    .fallBackPath(fallBackPath)
                    .videoId(getVideoId(path, lifeVideo))
                    .duration(lifeVideo.getDuration() != null ?
                            (int) (lifeVideo.getDuration() - startTime / 1000) :
                            0)
                    .expires(expires)
                    .localVideo(isLocalVideo)
                    .width(surfaceWidth)
                    .height(surfaceHeight).maxWidth(maxWidth).maxHeight(surfaceHeight);

            PlayingInfo playingInfo = playingInfoBuilder.build();

            if (!mVideoPlayControlService
                    .sameSource(playingInfo, playingConfig)) {
                playListener.onSourceChanged();
            }

            mVideoPlayControlService.play(playingInfo, playingConfig);
        });
    }

    /**
     * Scales the video view using the container width and the controller's video height. It then
     * resizes the surface container, the cover and the controller, passing each the truncated
     * height first and the width second.
     */
    public void adjustVideoSize(float containerOriginWidth, float containerWidth,
            float containerHeight) {
        if (mVideoPlayControlService == null) {
            return;
        }

        float scaleX = containerWidth / mVideoPlayControlService.getVideoHeight();
        float scaleY = containerWidth / mVideoPlayControlService.getVideoHeight();

        mVideoPlayControlService.getVideoView().setScaleX(scaleX);
        mVideoPlayControlService.getVideoView().setScaleY(scaleY);

        mVideoPlayControlService.adjustSurfaceContainerSize((int) containerHeight, (int) containerWidth);
        mVideoPlayControlService.adjustCoverSize((int) containerHeight, (int) containerWidth);
        mVideoPlayControlService.adjustVideoControllerSize((int) containerHeight, (int) containerWidth);
    }

    public void setActiveRegion(Rect rect) {
        if (mVideoPlayControlService == null) {
            return;
        }
        mVideoPlayControlService.setActiveRegion(rect);
    }

    /**
     * Calls the controller field directly, so a controller must already exist when this runs.
     */
    public void setDy(int dy) {
        mVideoPlayControlService.setMediaScrollY(dy);
    }

    /**
     * Prefers the video's URI. Only when lifeVideo is null or its URI is empty does it parse the
     * path: it takes the text after "video_id=" (9 characters) up to the next "&" or the end. For
     * example, "/play?video_id=abc&x=1" gives "abc". A path without the key, or with nothing after
     * it, gives null.
     */
    public String getVideoId(String path, LifeVideo lifeVideo) {
        String videoId = null;
        if (lifeVideo != null && !TextUtils.isEmpty(lifeVideo.getVideo().getUri())) {
            videoId = lifeVideo.getVideo().getUri();
        } else if (!TextUtils.isEmpty(path)) {
            int videoIndexStartIndex = path.indexOf("video_id=");
            String videoIndex =
                    videoIndexStartIndex >= 0 ? path.substring(videoIndexStartIndex + 9) : null;
            if (!TextUtils.isEmpty(videoIndex)) {
                int endIndex = videoIndex.indexOf("&");
                videoId = videoIndex.substring(0, endIndex < 0 ? videoIndex.length() : endIndex);
            }
        }

        return videoId;
    }

    /**
     * Uses the same extraction from the path as the LifeVideo overload, but prefers the item's own
     * video id.
     */
    private String getVideoId(String path, ItemVideo itemVideo) {
        String videoId = null;
        if (itemVideo != null && !TextUtils.isEmpty(itemVideo.getVideo_id())) {//非空判断
            videoId = itemVideo.getVideo_id();
        } else if (!TextUtils.isEmpty(path)) {
            int videoIndexStartIndex = path.indexOf("video_id=");
            String videoIndex =
                    videoIndexStartIndex >= 0 ? path.substring(videoIndexStartIndex + 9) : null;
            if (!TextUtils.isEmpty(videoIndex)) {
                int endIndex = videoIndex.indexOf("&");
                videoId = videoIndex.substring(0, endIndex < 0 ? videoIndex.length() : endIndex);
            }
        }

        return videoId;
    }

    /**
     * With showNetTip false, the listener runs at once with a null dialog and which set to 0.
     * Otherwise, if NetworkUtils.c fails, a centered toast is shown and the listener never runs.
     * If NetworkUtils.b fails, the listener goes through showNoWifiNoticeDialog as the 4G case;
     * otherwise it runs at once.
     */
    public void playVideoCheck(boolean showNetTip, Context context,
            DialogInterface.OnClickListener listener) {
        if (!showNetTip) {
            listener.onClick(null, 0);
            return;
        }

        if (!NetworkUtils.c(context)) {
            ToastManager
                    .showCentered(context, context.getString(R.string.network_available_error));
            return;
        }
        if (!NetworkUtils.b(context)) {
            showNoWifiNoticeDialog(context, (dialog, which) -> {
                listener.onClick(dialog, which);
            }, true, null);
        } else {
            listener.onClick(null, 0);
        }
    }

    /**
     * Returns without calling the listener when the listener or the context is null, or when the
     * activity is finishing. In the 4G case, a confirmation within the last six hours
     * (6*60*60*1000 = 21,600,000 ms) skips the dialog and runs the listener directly. The non-4G
     * case always shows the dialog.
     */
    public void showNoWifiNoticeDialog(Context context, DialogInterface.OnClickListener listener,
            boolean is4G, PlayListener playListener) {
        if (listener == null || context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        SharedPreferences preferences = context
                .getSharedPreferences("sp_video_check_wifi", 0);
        if (is4G) {
            long last = preferences.getLong("time", 0);
            if ((System.currentTimeMillis() - last) < 6 * 60 * 60 * 1000) {
                listener.onClick(null, 0);
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialogBuilder(context, R.style.CustomAlertDialog);
        if (is4G) {
            builder.setMessage("正在使用4G网络，播放将消耗流量");
        } else {
            builder.setMessage("已切换到4G网络，继续播放将消耗流量");
        }

        // Confirming runs the listener and then stores the current time, which starts the six-hour
        // window for later 4G checks.
        builder.setPositiveButton("继续播放", (dialog, which) -> {
            listener.onClick(dialog, which);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("time", System.currentTimeMillis());
            editor.apply();
        });
        // Cancelling never runs the listener. It only reports onWifiOff when a play listener was
        // given, and playVideoCheck passes null here.
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
            //取消播放
            if(playListener != null) {
                playListener.onWifiOff();
            }
        });

        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Pauses only while playing, and resumeVideo resumes only while not playing, so a repeated
     * call does nothing.
     */
    public void pauseVideo() {
        if (mVideoPlayControlService == null) {
            return;
        }
        if (mVideoPlayControlService.isPlaying()) {
            mVideoPlayControlService.pause();
        }
    }

    public boolean isUsePrelad() {
        if (mVideoPlayControlService == null) {
            return false;
        }
        return mVideoPlayControlService.isUsePreload();
    }

    public void clearProgress() {
    }

    public void resumeVideo() {
        if (mVideoPlayControlService == null) {
            return;
        }
        if (!mVideoPlayControlService.isPlaying()) {
            mVideoPlayControlService.resume();
        }
    }

    public void preloadVideo(String path, String videoId, int priority) {
    }

    public void startPreloadService() {
        if (mVideoPlayControlService == null) {
            return;
        }
    }

    public void cleanEnv(Activity activity) {
        if (mVideoPlayControlService == null) {
            return;
        }
        mVideoPlayControlService.cleanEnv(activity);
    }

    public void unbindVideo(Activity activity) {
        if (mVideoPlayControlService == null) {
            return;
        }
        mVideoPlayControlService.unbindVideo(activity);
    }

    public void syncPosition() {
        if (mVideoPlayControlService == null) {
            return;
        }
        mVideoPlayControlService.syncPosition();
    }

    public void clickCover(Activity activity, FrameLayout ffContainer,
            boolean still, View pinnedView,
            boolean released, boolean needCorner, ItemVideo video, int surfaceWidth,
            int surfaceHeight, int radius,
            PlayListener playListener) {
        if (!ensureService(activity)) {
            return;
        }
        mVideoPlayControlService
                .clickCover(activity, ffContainer, still, pinnedView, false, false, video,
                        surfaceWidth, surfaceHeight, radius, playListener);
    }

    /**
     * Toggles the controller overlay only when this exact video is bound and currently playing;
     * any other tap is ignored.
     */
    public void clickCover(LifeVideo lifeVideo) {
        if (lifeVideo == null || mVideoPlayControlService == null) {
            return;
        }
        if (mVideoPlayControlService.hasBind(lifeVideo) && mVideoPlayControlService.isPlaying()) {
            mVideoPlayControlService.showOrHideControllerView();
        }
    }

    public void hideVideoView(boolean bHide, boolean isRefactor) {
        if (mVideoPlayControlService != null) {
            mVideoPlayControlService.hideVideoView(bHide, isRefactor);
        }
    }

    /**
     * Restarts playback and then hides the controller view, so the overlay does not stay visible
     * after a replay.
     */
    public void replayVideo() {
        if (mVideoPlayControlService == null) {
            return;
        }
        mVideoPlayControlService.replay();
        mVideoPlayControlService.hideControllerView();
    }

    public void autoPlay(Activity activity, FrameLayout ffContainer,
            boolean still, View pinnedView,
            boolean released, boolean needCorner, ItemVideo video, int surfaceWidth,
            int surfaceHeight, int radius,
            PlayListener playListener) {
        if (!ensureService(activity)) {
            return;
        }

        mVideoPlayControlService
                .autoPlay(activity, ffContainer, still, pinnedView, false, false, video,
                        surfaceWidth, surfaceHeight, radius, playListener);
    }

    public void tryExitFullScreen() {
        if (mVideoPlayControlService == null) {
            return;
        }
        if (mVideoPlayControlService.isFullScreen()) {
            mVideoPlayControlService.exitFullScreen();
        }
    }

    public Boolean isFullScreen() {
        if (mVideoPlayControlService == null) {
            return false;
        }
        return mVideoPlayControlService.isFullScreen();
    }

    /**
     * Unbinds first, then removes the pinned view only if the environment is set up for this
     * context.
     */
    public void unbindVideo(Context context) {
        if (mVideoPlayControlService == null) {
            return;
        }

        mVideoPlayControlService.unbind(context);
        if (mVideoPlayControlService.isEnvSetUp(context)) {
            mVideoPlayControlService.removePinnedView();
        }
    }

    public Boolean hasBind(Object tag) {
        if (mVideoPlayControlService == null) {
            return false;
        }
        return mVideoPlayControlService.hasBind(tag);
    }

    public Boolean hasBind() {
        if (mVideoPlayControlService == null) {
            return false;
        }
        return mVideoPlayControlService.hasBind();
    }

    public Boolean envSetup(Context activity) {
        if (mVideoPlayControlService == null) {
            return false;
        }
        return mVideoPlayControlService.isEnvSetUp(activity);
    }

    /**
     * Returns -1 when no controller exists, as getCurrentPosition does, so callers must not read
     * it as a real state or position.
     */
    public Integer getControllerState() {
        if (mVideoPlayControlService == null) {
            return -1;
        }
        return mVideoPlayControlService.getControllerState();
    }

    public Integer getCurrentPosition() {
        if (mVideoPlayControlService != null) {
            return mVideoPlayControlService.getCurrentPosition();
        }
        return -1;
    }

    public Bitmap getCurFrame() {
        if (mVideoPlayControlService != null) {
            return mVideoPlayControlService.getCurFrame();
        }
        return null;
    }

    public void clearPlayState() {
        if (mVideoPlayControlService != null) {
            mVideoPlayControlService.clearPlayState();
        }
    }
}
