/*
 * Binds a video player, through an IMediaPlayerManager, to a texture-backed surface that floats
 * over a pinned placeholder view and follows it. setUpEnv must run first: it records the context
 * weakly, measures the screen and inflates the surface container, the TextureVideoView, the cover
 * image and a feed or default controller view. The play entry points build PlayingInfo and
 * PlayingConfig, and doPlay then attaches the container and sizes it. Playback starts once the
 * surface exists, either from the texture callback or directly when the container is already
 * attached. Player callbacks such as onPrepared, onPause and onResume move the shared integer
 * controllerState, which in turn gates pause, resume and the surface-ready path. Full-screen mode,
 * scroll syncing, clip regions, audio focus and wake locks all act on the same container and
 * config fields.
 */
package com.wellavio.android.module.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.g;
import com.bytedance.common.utility.k;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.wellavio.android.auto.video.VideoHelperListener;
import com.wellavio.android.auto.video.VideoPlayCallback;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.ui.ClipSupportFrameLayout;
import com.wellavio.android.common.ui.ScrollFrameLayout;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.ui.binding.ImageRequestConfig;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.common.utils.NavigationBarUtils;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ItemVideo;
import com.wellavio.android.model.VideoUrl;
import com.wellavio.android.model.data.videoplay.PlayingInfo;
import com.wellavio.android.module.IMediaPlayListener;
import com.wellavio.android.module.IVideoControllerView;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.SurfaceViewOption;
import com.wellavio.android.module.VideoService;
import com.wellavio.android.module.playermanager.IMediaPlayerManager;
import com.wellavio.android.module.preload.IVideoPlayControlService;
import com.wellavio.android.module.videolog.VideoLogRecorder;
import com.wellavio.android.module.videoplay.R;
import com.wellavio.android.module.view.DefaultVideoControllerView;
import com.wellavio.android.module.view.FeedVideoControllerView;
import com.wellavio.android.module.view.TextureVideoView;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import logging.core.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseVideoPlayController implements IMediaPlayListener, IVideoPlayControlService {
    /**
     * Tag for the Logger debug and verbose output in this class; Logger2 calls use their own tag
     * string.
     */
    private static final String TAG = "MediaPlay_BaseVideoPlayController";

    /**
     * When set, doPlay shows the cover with a play button instead of the video, and doResume
     * reveals the views rather than calling playerManager.resume.
     */
    protected boolean paused;
    /**
     * While true, enterFullScreen returns without doing anything.
     */
    protected boolean fullScreenLocked;
    protected boolean pendingRestart;
    /**
     * pendingMute records that a mute value was pushed before the player was ready, so onPrepared
     * applies isMute again and then clears the flag.
     */
    protected boolean pendingMute, isMute;
    /**
     * prepared is set by onPrepare. started is only read through isStarted and prepareDone is
     * reset by doPlay.
     */
    protected boolean prepared, started, prepareDone;
    /**
     * Set by doPlay so that the next onSurfaceTextureAvailable starts playback. The texture
     * callback consumes and clears it.
     */
    private boolean pendingPlay = false;
    /**
     * Held weakly so the controller does not keep an Activity alive. Every path that uses the
     * context checks get() for null first.
     */
    protected WeakReference<Context> contextRef;
    protected ScrollFrameLayout surfaceContainer;
    protected FrameLayout rootView;
    /**
     * Filled by setUpEnv. screenHeight comes from getScreenHeight, and extraHeight is reset to 0
     * there and added to the width in landscape full screen.
     */
    protected int screenWidth, screenHeight, extraHeight;
    protected TextureVideoView videoView;
    protected IVideoControllerView controllerView;
    protected FrameLayout controllerContainer;
    int scrollY;
    protected IMediaPlayerManager playerManager;
    /**
     * Compared with 105 by isFullScreen. enterFullScreen sets 105 and exitFullScreen sets 104.
     */
    protected int screenMode = 104;
    /**
     * Shared playback state. isPlaying reads 2 and isComplete reads 5. pause sets 3, onPause sets
     * 4 and doRelease sets 6. Starting at 6 keeps playAfterSurfaceCreated from playing anything
     * before doPlay sets 2.
     */
    protected int controllerState = 6;
    /**
     * playPosition is the last reported position. playDuration adds up only small steps between
     * updates; see onPlayingUpdate.
     */
    protected int playPosition, playDuration;
    protected long startTime;
    private WeakReference<PlayListener> playListener;
    /**
     * Scratch arrays reused by syncPosition for screen locations, so it does not allocate them on
     * each scroll.
     */
    protected int[] pinnedLocation = new int[2];
    protected int[] rootLocation = new int[2];
    /**
     * Region that syncPosition compares the pinned view against, and the clip that exitFullScreen
     * restores. setActiveRegion copies values into this same object.
     */
    protected Rect activeRegion = new Rect();
    protected VideoUrlBuilder helper;
    protected VideoPlayConfig videoPlayConfig;
    protected VideoHelperListener videoHelper;
    protected SimpleDraweeView coverImage;
    /**
     * surfaceAvailable is set true by playAfterSurfaceCreated and cleared by the destroy callbacks
     * of both surface kinds.
     */
    protected boolean surfaceAvailable, autoPlay, needRender;
    protected ProgressBar bufferProgress;
    /**
     * playingInfo and playingConfig describe the current playback. isReadyToPlay needs both of
     * them. bindInfo and bindConfig back the hasBind checks.
     */
    protected PlayingInfo playingInfo, bindInfo;
    protected PlayingConfig playingConfig, bindConfig;
    /**
     * Root view height taken in setUpEnv. Black mode outside full screen sizes the container to
     * screenWidth by this height.
     */
    private int rootHeight = 0;
    /**
     * System UI flags saved by enterFullScreen and put back by exitFullScreen outside detail
     * pages.
     */
    private int savedUiVisibility;
    protected SurfaceViewOption surfaceOption = new SurfaceViewOption.Builder().buildDefault();
    protected VideoPlayCallback videoPlayListener;
    /**
     * Records that this controller itself acquired the config's wake lock, so releaseWakeLock only
     * releases a lock it took.
     */
    protected boolean wakeLockAcquired = false;
    

    /**
     * Texture callbacks for the TextureVideoView; setUpEnv registers them through
     * initVideoController.
     */
    protected TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureAvailable called" + " controllerState:" + controllerState);
            // Starts playback only when doPlay asked for it. Then the flag is cleared whether or
            // not playback started, so a later surface recreation does not replay by itself.
            if (pendingPlay) {
                playAfterSurfaceCreated();
            }
            pendingPlay = false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureSizeChanged called");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.d(TAG, "onSurfaceTextureDestroyed called");
            // Returning true lets TextureView release the SurfaceTexture. Returning false when the
            // video view asks to keep its surface keeps the texture alive, so the frame survives
            // the container being detached.
            boolean release = videoView == null || !videoView.needKeepSurface();
            surfaceAvailable = false;
            return release;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

    };

    /**
     * SurfaceHolder variant. Unlike the texture listener, surfaceCreated calls
     * playAfterSurfaceCreated without checking pendingPlay.
     */
    protected SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.d(TAG, "surfaceCreated called" + " controllerState:" + controllerState);
            playAfterSurfaceCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.d(TAG, "surfaceChanged called");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.d(TAG, "surfaceDestroyed called");
            surfaceAvailable = false;
        }
    };
    protected AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.e(TAG, "requestAudioFocus focusChange is " + focusChange);
            // Pauses for AudioManager.AUDIOFOCUS_LOSS (-1) and AUDIOFOCUS_LOSS_TRANSIENT (-2), but
            // not for -3 (AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) or for gains. pause itself ignores
            // the call unless the state is 2.
            if (focusChange < 0 && focusChange > -3) {
                pause();
            }
        }
    };

    /**
     * Corner radius used by doPlay when the config needs corners. It is computed once, when the
     * class loads, so AppContext.getContext() must already return a context by then.
     */
    protected static final int roundRadius = (int) k.b(AppContext.getContext(), 4f);


    /**
     * The player manager is fixed for the life of the controller. The URL helper is created here
     * so that setVideoHelperListener can forward its callback at any time.
     */
    public BaseVideoPlayController(IMediaPlayerManager manager) {
        playerManager = manager;
        helper = new VideoUrlBuilder();
    }

    /**
     * Installed on the surface container by enterFullScreen, so a tap anywhere in full screen
     * toggles the controller view.
     */
    protected View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("jdoe","control view onclick");
            controllerView.showHide();
        }
    };

    /**
     * Returns 0 for a null context. For an Activity on API 17 and above, getRealMetrics gives the
     * full display height including system bars. Other contexts use the resource metrics, which
     * can be smaller.
     */
    private int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= 17) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
        } else {
            dm = context.getResources().getDisplayMetrics();
        }

        return null != dm ? dm.heightPixels : 0;
    }

    @Override
    public void setUpEnv(Context context, FrameLayout rootView, Object tag, boolean feedMode) {
        // A null root fails fast, because every later attach and clip step needs it.
        if (rootView == null) {
            throw new IllegalArgumentException("root view can not be null!");
        }
        // Cleans the previous environment when the context changes, or when a tag is given that is
        // not the one currently bound. An unrelated call therefore tears down the old playback
        // first.
        if (!isEnvSetUp(context)
                || (tag != null && !hasBind(tag))) {
            doCleanEnv();
        }
        // Context, root and metrics are replaced on every call, even when the environment was
        // already set up for the same context.
        contextRef = new WeakReference<>(context);
        this.rootView = rootView;
        this.rootHeight = rootView.getHeight();
        screenWidth = k.a(context);
        screenHeight = getScreenHeight(context);
        extraHeight = 0;

        // Inflates a fresh container and controller each time. Any old container that is not
        // removed stays attached to its previous parent.
        initVideoController(feedMode ? IVideoControllerView.ControllerMode.FEED : IVideoControllerView.ControllerMode.DEFAULT);

        // Registers this controller as both the manager's listener and its control service, so
        // manager callbacks reach onPrepared, onPause and the other handlers here.
        playerManager.setListener(this);
        playerManager.setVideoPlayControlService(this);
        playerManager.setVideoPlayConfig(videoPlayConfig);

        VideoLogRecorder.RECORDER.setup(context);
        Logger.d(TAG, "setUpEnv Done. Context Name:" + context.getClass().getSimpleName());
    }

    @Override
    public boolean isEnvSetUp(Context context) {
        // Compares by identity, so only the exact context passed to setUpEnv counts as set up.
        return contextRef != null && contextRef.get() != null && contextRef.get() == context;
    }

    protected void initVideoController(IVideoControllerView.ControllerMode controllerMode) {
        if (contextRef == null || contextRef.get() == null) {
            Logger2.tag("BaseVideoPlayController").error("initVideoController mContextRef.get() == null");
            return;
        }
        try {
            // Inflated with attachToRoot false, so the container stays detached until doPlay adds
            // it to rootView. That attach is what triggers the surface creation callback.
            surfaceContainer = (ScrollFrameLayout) LayoutInflater.from(contextRef.get()).inflate(R.layout.video_play_controller_layout, rootView, false);
            videoView = (TextureVideoView) surfaceContainer.findViewById(R.id.video);
            controllerContainer = (FrameLayout) surfaceContainer.findViewById(R.id.video_controller_view_container);
            coverImage = (SimpleDraweeView) surfaceContainer.findViewById(R.id.cover_image);
            bufferProgress = (ProgressBar) surfaceContainer.findViewById(R.id.buffer_progress);
            if (controllerMode == IVideoControllerView.ControllerMode.FEED) {
                controllerView = new FeedVideoControllerView(contextRef.get());
            } else {
                controllerView = new DefaultVideoControllerView(contextRef.get());
            }
            controllerContainer.addView((View) controllerView);
            controllerView.setPlayerController(this);
            controllerView.setVideoPlayConfig(videoPlayConfig);
            videoView.setSurfaceTextureListener(textureListener);
            updateSurfaceViewOption(surfaceOption);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when a surface exists. It hands the video view's surface to the config and starts the
     * manager, unless the state is 6, 4 or 5, as set by doRelease, onPause and the completed
     * state.
     */
    protected void playAfterSurfaceCreated() {
        surfaceAvailable = true;
        Logger2.tag("BaseVideoPlayController").info("play afterSurfaceCreated controllerState: " + controllerState);
        if (isReadyToPlay() && controllerState != 6 && controllerState != 4 && controllerState != 5) {
            playingConfig.setSurface(videoView.getSurface());
            playerManager.play(playingInfo, playingConfig);
        }
        // For item videos, a stored status of 4 for this video id pauses playback right after it
        // starts. needPauseAfterPlay consumes that status.
        Object tag = getTag();
        if (tag instanceof ItemVideo && needPauseAfterPlay()) {
            pause();
        }
    }

    /**
     * Ignored until initVideoController has created the cover and container. Disabling the cover
     * option hides a visible cover, but enabling it does not show it again.
     */
    @Override
    public void updateSurfaceViewOption(SurfaceViewOption surfaceViewOption) {
        if (surfaceViewOption == null || coverImage == null || surfaceContainer == null) {
            return;
        }
        surfaceOption = surfaceViewOption;
        surfaceContainer.setEnableRoundCorner(surfaceOption.isEnableRoundCorner());
        surfaceContainer.setRoundRadius(surfaceOption.getRadius());
        if (coverImage.getVisibility() == View.VISIBLE && !surfaceOption.isEnableCoverView()) {
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads an int status keyed by video id from the private "sp_video_status" preferences. Status
     * 4 means pause. Any stored status, whatever its value, clears every entry in that file, so
     * each stored status affects one play only. For example, a stored 4 for id "v1" returns true
     * and also removes the entries for other ids.
     */
    protected boolean needPauseAfterPlay() {
        String videoId;
        SharedPreferences preferences;
        boolean needPause = false;
        if (playingInfo == null
                || playingInfo.getVideoId() == null
                || contextRef == null
                || contextRef.get() == null) {
            return false;
        }
        videoId = playingInfo.getVideoId();
        preferences = contextRef.get().getSharedPreferences("sp_video_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int status = preferences.getInt(videoId, -1);
        needPause = status == 4;
        Logger2.tag("BaseVideoPlayController").info("play afterSurfaceCreated needPauseAfterPlay: videoId: " + playingInfo.getVideoId());
        if (status != -1) {
            editor.clear();
            editor.apply();
        }
        return needPause;
    }

    @Override
    public void cleanEnv(Context context) {
        // Only the context that set up the environment can clean it, so a stale Activity cannot
        // tear down a newer one.
        if (!isEnvSetUp(context)) {
            Logger.e(TAG, "cleanEnv called wrong mContextRef, just return.");
            return;
        }
        doCleanEnv();
    }

    /**
     * Records a trace and saves the log recorder to preferences. Subclasses can override this
     * protected method to add their own teardown.
     */
    protected void doCleanEnv() {
        VideoLogRecorder.RECORDER.addTrace("doCleanEnv");
        VideoLogRecorder.RECORDER.saveToPref();
        Logger2.tag("BaseVideoPlayController").info("play video doCleanEnv");
    }

    /**
     * Both objects must be present. Most public methods return early or do nothing when this is
     * false.
     */
    protected boolean isReadyToPlay() {
        return playingInfo != null && playingConfig != null;
    }

    @Override
    public void setVideoPlayConfig(VideoPlayConfig config) {
        videoPlayConfig = config;
    }


    /**
     * Does nothing without a playing config, and getPlayListener additionally requires
     * playingInfo.
     */
    protected void notifyListenerPlay() {
        if (playingConfig == null) {
            return;
        }
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    @Override
    public void play(PlayingInfo info, PlayingConfig config) {
        // Fires the external onPlay callback only for non-GIF playback with both arguments
        // present.
        if (info != null && config != null && !config.isGifMode() && videoPlayListener != null) {
            videoPlayListener.onPlay();
        }
        // The listener is held weakly, so callbacks stop once the caller drops it.
        playListener = new WeakReference<>(config.getPlayListener());
        controllerView.setIPlayListener(config.getPlayListener());
        controllerView.setShowMute(config.showMute());
        // Goes through setIsMute, which also sets pendingMute so the value is applied again when
        // the player is prepared.
        setIsMute(config.isMute());
    }

    /**
     * Every precondition is checked up front. Without info, config, a live and matching context, a
     * controller view and a video view, nothing changes.
     */
    protected void doPlay() {
        if (!isReadyToPlay() || contextRef == null || contextRef.get() == null || !isEnvSetUp(contextRef.get())
                || controllerView == null || videoView == null) {
            return;
        }
        // Resets the render and prepare flags, stamps the start time and moves to state 2 before
        // any view work. playAfterSurfaceCreated relies on that state.
        needRender = false;
        prepareDone = false;
        startTime = System.currentTimeMillis();
        controllerState = 2;
        setContainerVisibility(View.VISIBLE);
        // Corner rounding follows the config for each play and otherwise is turned off, so a
        // previous video's rounding does not carry over.
        if (surfaceContainer != null && playingConfig != null && playingConfig.isNeedCorner()) {
            surfaceContainer.setEnableRoundCorner(true);
            surfaceContainer.setRoundType(2);
            surfaceContainer.setRoundRadius(roundRadius);
        } else if (surfaceContainer != null) {
            surfaceContainer.setEnableRoundCorner(false);
        }
        controllerView.setPlayConfig(playingConfig);
        controllerView.setDuration(playingInfo.getDuration());
        controllerView.setVisibility(playingConfig.isGifMode() ? View.GONE : View.VISIBLE);
        controllerView.setGifMode(playingConfig.isGifMode());
        // A container still attached to a different parent is detached first. addView on a view
        // that already has a parent would throw.
        if (surfaceContainer != null && rootView != surfaceContainer.getParent() && surfaceContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) surfaceContainer.getParent();
            Logger.d(TAG, "remove surface container 1");
            parent.removeView(surfaceContainer);
        }
        Logger.d(TAG, "play addView called " + System.currentTimeMillis());
        // When the container is already attached its surface exists, so playback starts right away
        boolean alreadyAttached;
        if (surfaceContainer.getParent() == null) {
            rootView.addView(surfaceContainer);
            alreadyAttached = false;
        } else {
            alreadyAttached = true;
        }
        setContainerVisibility(View.VISIBLE);
        controllerView.reset();
        // In black mode a portrait or square video (width not greater than height) gets no
        // full-screen button. All other cases show it.
        if (playingConfig.isBlackMode() && playingInfo.getWidth() <= playingInfo.getHeight()) {
            controllerView.hideFullScreenBtn();
        } else {
            controllerView.showFullScreenBtn();
        }
        // The surface is fitted to the pinned view's measured size when there is one, and
        // otherwise to the video's own size.
        View pinnedView = playingConfig.getPinnedView();
        if (pinnedView != null) {
            adjustSurfaceSize(pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight(), false);
        } else {
            adjustSurfaceSize(playingInfo.getWidth(), playingInfo.getHeight(), false);
        }
        // Invalid video dimensions stop here. The container is already attached and sized, but
        // pendingPlay is not set, so the surface callback will not start playback.
        if (playingInfo.getWidth() <= 0 || playingInfo.getHeight() <= 0) {
            return;
        }
        syncPosition();
        // Black and feed-clip modes show no cover. Otherwise the cover URLs are resized to the
        // cover view's current size, and to the pinned view's size when there is one.
        if (!playingConfig.isBlackMode() && !playingConfig.isFeedClipMode()) {
            ImageLoader.loadImage(coverImage,
                    ImageUrlUtils.INSTANCE.resizeImageUrls(playingConfig.getCoverImage(), coverImage.getWidth(), coverImage.getHeight()),
                    pinnedView != null
                            ? ImageRequestConfig.create().setResizeOptions(new ResizeOptions(pinnedView.getWidth(), pinnedView.getHeight()))
                            : ImageRequestConfig.create(), null);
            coverImage.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
        }
        // In the paused case, state 4 makes playAfterSurfaceCreated skip starting the player, so
        // only the cover and the play button appear.
        if (paused) {
            videoView.setVisibility(View.GONE);
            bufferProgress.setVisibility(View.GONE);
            controllerState = 4;
            controllerView.setState(IVideoControllerView.State.STATE_PLAY);
            controllerView.show();
        } else {
            videoView.setVisibility(View.VISIBLE);
            bufferProgress.setVisibility(View.VISIBLE);
        }
        if (playingConfig.isRequestAudioFocus()) {
            requestAudioFocus();
        }
        if (playingConfig.isEnterFullScreen()) {
            enterFullScreen(playingConfig.isShowShare());
        }
        if (pinnedView != null) {
            Logger.d(TAG, "do play pinnedView:" + pinnedView.hashCode());
        }
        VideoLogRecorder.RECORDER.addTrace("doPlay");
        // Set last, after every view change. If the container was just attached, the texture
        // callback starts playback. If it was already attached, the call below starts it now.
        pendingPlay = true;
        if (alreadyAttached) {
            playAfterSurfaceCreated();
        }
    }

    /**
     * Moves to state 6, which blocks playAfterSurfaceCreated until doPlay runs again. The listener
     * is notified only while info and config are still set.
     */
    protected void doRelease() {
        controllerState = 6;
        Logger.d(TAG, "15 controllerState = STAT_ENV_RELEASED");
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onPlayRelease();
        }
    }

    @Override
    public void replay() {
        Logger.d(TAG, "replay called");
        controllerState = 2;
        playerManager.start();
        if (controllerView != null) {
            controllerView.reset();
        }
        setContainerVisibility(View.VISIBLE);
        VideoLogRecorder.RECORDER.addTrace("replay");
    }

    @Override
    public void resume() {
        // When a context exists, the playback is not GIF and NetworkUtils.b returns false for it,
        // a toast with the network error string is shown and resume stops. Without a context,
        // resume goes ahead.
        if (contextRef != null && contextRef.get() != null && !NetworkUtils.b(contextRef.get()) && playingConfig != null && !playingConfig.isGifMode()) {
            ToastManager.showCentered(contextRef.get(), contextRef.get().getString(R.string.network_available_error));
            return;
        }
        doResume();
    }

    /**
     * Requests audio focus again only when the config asks for it, since pause gave the focus up
     * under the same condition.
     */
    protected void doResume() {
        controllerState = 2;
        if (isReadyToPlay() && playingConfig.isRequestAudioFocus()) {
            requestAudioFocus();
        }
        // A set paused flag means the views were hidden by doPlay, so they are revealed and the
        // flag cleared without calling playerManager.resume. Otherwise the manager resumes the
        // existing player.
        if (paused) {
            videoView.setVisibility(View.VISIBLE);
            bufferProgress.setVisibility(View.VISIBLE);
            paused = false;
            startTime = System.currentTimeMillis();
        } else {
            playerManager.resume();
        }
        if (videoPlayListener != null) {
            videoPlayListener.onPlay();
        }
        if (controllerView != null) {
            controllerView.show();
        }
        VideoLogRecorder.RECORDER.addTrace("doResume");
    }

    /**
     * Only acts in state 2. It moves to 3 before pausing the manager, so a second call returns
     * early and does not release audio focus twice.
     */
    @Override
    public void pause() {
        if (!isReadyToPlay()) {
            return;
        }
        Logger.d(TAG, "pause called. controllerState:" + controllerState);
        if (controllerState != 2) {
            return;
        }
        // Hides the buffering spinner at once, because a pause arriving mid-buffer would otherwise
        // leave it spinning.
        bufferProgress.setVisibility(View.GONE);
        controllerState = 3;
        if (playingConfig.isRequestAudioFocus()) {
            abandonAudioFocus();
        }
        playerManager.pause();
        VideoLogRecorder.RECORDER.addTrace("pause");
    }

    /**
     * Like pause, only acts from state 2. The trace is recorded even when nothing changed.
     */
    protected void pauseNoCallback() {
        if (!isReadyToPlay()) {
            return;
        }
        Logger.d(TAG, "0pause called. controllerState:" + controllerState);
        if (controllerState == 2) {
            controllerState = 3;
            Logger.d(TAG, "19 controllerState = STAT_ENV_PAUSING");
            if (playingConfig.isRequestAudioFocus()) {
                abandonAudioFocus();
            }
            Logger.d(TAG, "cancelAllActions 4");
            // Unlike pause(), this cancels pending player actions. It goes through onPause(-2) so
            // the listener gets no onPlayPause, then restores the view.
            playerManager.cancelAllActions(1);
            onPause(-2);
            onRestoreView();
        }
        VideoLogRecorder.RECORDER.addTrace("pauseNoCallback");
    }

    /**
     * Returns null while info or config is missing or after the weakly held listener has been
     * collected, so every notifier checks for null.
     */
    protected PlayListener getPlayListener() {
        return (isReadyToPlay() && playListener != null) ? playListener.get() : null;
    }

    protected String getCurrentPlayPath() {
        return playerManager.getCurrentPlayPath();
    }

    @Override
    public boolean isSystemPlayer() {
        return playerManager.isOpPlayer();
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        if (controllerView != null) {
            controllerView.setIsAutoPlay(isAutoPlay);
        }
    }

    @Override
    public boolean isInDetail() {
        return isReadyToPlay() && playingConfig.isInDetail();
    }

    @Override
    public int getVideoBottom() {
        View pinnedView;
        // -1 means there is no pinned view or its screen location could not be read. Otherwise the
        // result is the screen y of the pinned view's bottom edge.
        if (playingConfig == null || (pinnedView = playingConfig.getPinnedView()) == null) {
            return -1;
        }
        int[] pinnedLocation = new int[2];
        try {
            pinnedView.getLocationOnScreen(pinnedLocation);
        } catch (Exception e) {
            return -1;
        }
        return pinnedLocation[1] + pinnedView.getMeasuredHeight();
    }

    @Override
    public void onPrepared(boolean isTransfer) {
        Logger.d(TAG, "onPrepared() called.");
        // A transferred preparation keeps the current state. A fresh one moves to state 2.
        if (!isTransfer) {
            controllerState = 2;
        }
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
        // Applies a mute value that was set before the player existed, then clears the pending
        // flag so later prepares do not repeat it.
        if (playerManager != null && pendingMute) {
            playerManager.setIsMute(isMute);
            pendingMute = false;
        }
        VideoLogRecorder.RECORDER.addTrace("onPrepared");
    }

    @Override
    public void setIsMute(boolean mute) {
        if (playerManager != null) {
            playerManager.setIsMute(mute);
        }
        pendingMute = true;
        isMute = mute;
        if (controllerView != null) {
            controllerView.updateMuteBtnState(mute);
        }
        PlayListener listener = getPlayListener();
        if (listener != null){
            listener.onMuteChanged(isMute);
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume() called.");
        // Sets state 2 and updates the controller even when info or config is missing. The wake
        // lock, visibility and listener steps need both.
        controllerState = 2;
        Logger.d(TAG, "3 controllerState = STAT_ENV_PLAYING");
        if (controllerView != null) {
            controllerView.setState(IVideoControllerView.State.STATE_PLAY);
            controllerView.show();
        }

        if (!isReadyToPlay()) {
            return;
        }

        acquireWakeLock();
        updateVisibility(true);
        VideoLogRecorder.RECORDER.addTrace("onResume");
        PlayListener listener = getPlayListener();
        if (listener != null){
            listener.onPlayResume();
        }
    }

    @Override
    public void onPause(int reason) {
        Logger.d(TAG, "onPause() called.:" + reason);
        // Repeated pause callbacks are ignored once the state is 4, so the wake lock is released
        // and the listener notified once per pause.
        if (controllerState == 4) {
            Logger.d(TAG, "already paused, return.");
            return;
        }
        controllerState = 4;
        releaseWakeLock();
        // Only positive reasons show the play button. Reason -2, used by pauseNoCallback, also
        // skips onPlayPause.
        if (reason > 0 && controllerView != null) {
            controllerView.setState(IVideoControllerView.State.STATE_PLAY);
            controllerView.show();
        }
        VideoLogRecorder.RECORDER.addTrace("onPause");
        if (reason != -2) {
            PlayListener listener = getPlayListener();
            if (listener != null) {
                listener.onPlayPause();
            }
        }
    }

    @Override
    public void onSeekStart() {
        Logger.d(TAG, "onSeekStart() called.");
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.VISIBLE);
        }
        if (controllerView != null) {
            controllerView.setState(IVideoControllerView.State.STATE_BUFFING);
            controllerView.show();
        }
        VideoLogRecorder.RECORDER.addTrace("onSeekStart");
    }

    @Override
    public void onSeekComplete(int fromType) {
        Logger.d(TAG, "onSeekComplete() called.");
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
        if (controllerView != null) {
            controllerView.setState(IVideoControllerView.State.STATE_PLAY);
            controllerView.show();
        }
        VideoLogRecorder.RECORDER.addTrace("onSeekComplete");
    }

    @Override
    public void onPlayingUpdate(int position, int duration) {
        // Adds up played time from successive updates. Steps of 1000 or more in the player's units
        // are treated as jumps and not counted. For example, playPosition 5000 and update 5400 add
        // 400, while a following update at 20000 adds nothing but still moves playPosition to
        // 20000.
        int detaPosition = Math.abs(position - playPosition);
        if (detaPosition < 1000) {
            playDuration += detaPosition;
        }
        Logger.v(TAG, "onPlayingUpdate() called." +
                "mPlayPosition:" + playPosition +
                "  position:" + position +
                "  duration:" + duration +
                "  mPlayDuration:" + playDuration
        );
        playPosition = position;
    }

    /**
     * GIF playback reports release through this cancel callback; other modes leave it to their own
     * release paths.
     */
    @Override
    public void onCancelDone() {
        if (!isReadyToPlay()) {
            return;
        }
        if (playingConfig.isGifMode()) {
            PlayListener listener = getPlayListener();
            if (listener != null) {
                listener.onPlayRelease();
            }
        }
        VideoLogRecorder.RECORDER.addTrace("onCancelDone");
    }

    @Override
    public void onRestoreView() {
        Logger.d(TAG, "onRestoreView called.");
        onRelease();
        VideoLogRecorder.RECORDER.addTrace("onRestoreView");
    }

    protected void acquireWakeLock() {
        // GIF playback never holds the wake lock.
        if (isReadyToPlay() && playingConfig.getWakeLock() != null && !playingConfig.isGifMode()) {
            Logger.d(TAG, "wakelock acquired.");
            playingConfig.getWakeLock().acquire();
            wakeLockAcquired = true;
        }
    }

    protected void releaseWakeLock() {
        if (!isReadyToPlay()) {
            return;
        }
        // Releases only when this controller acquired the lock and the lock is still held. The
        // flag is cleared either way, so release is safe to call more than once.
        if (playingConfig.getWakeLock() != null && wakeLockAcquired && playingConfig.getWakeLock().isHeld()) {
            try {
                Logger.d(TAG, "wakelock release.");
                playingConfig.getWakeLock().release();
            } catch (Throwable e) {
                // releasing an already released wake lock is harmless
            }
        }
        wakeLockAcquired = false;
    }

    protected void updateVisibility(boolean visible) {
        if (!isReadyToPlay()) {
            return;
        }
    }

    @Override
    public int getVideoHeight() {
        return videoView != null ? videoView.getHeight() : 0;
    }

    @Override
    public void setVideoPlayListener(VideoPlayCallback callback) {
        videoPlayListener = callback;
    }

    /**
     * Drops the pinned view and clears the cover by setting an empty URI, then hides the
     * container. Later syncPosition calls return early because no pinned view is left.
     */
    @Override
    public void removePinnedView() {
        if (playingConfig != null) {
            playingConfig.setPinnedView(null);
            if (coverImage != null) {
                coverImage.setImageURI("");
            }
            setContainerVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void stopVideo() {
        playerManager.stop();
    }

    @Override
    public int getDuration() {
        return playerManager.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return playerManager.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        // Under the same condition that makes resume show a toast, the seek is silently dropped.
        if (contextRef != null && contextRef.get() != null && !NetworkUtils.b(contextRef.get()) && playingConfig != null && !playingConfig.isGifMode()) {
            return;
        }
        playerManager.seekTo(position);
        VideoLogRecorder.RECORDER.addTrace("seekTo:" + position);
    }

    @Override
    public boolean isPlaying() {
        return controllerState == 2;
    }

    @Override
    public boolean isComplete() {
        return controllerState == 5;
    }

    @Override
    public int getControllerState() {
        return controllerState;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public int getBufferPercent() {
        return playerManager.getBufferingPercent();
    }

    @Override
    public void enterFullScreen(boolean showShare) {
        // Needs an Activity context, an inflated container and controller, and no full-screen
        // lock. Any missing item returns before any state changes.
        if (contextRef == null || contextRef.get() == null || !(contextRef.get() instanceof Activity)) {
            return;
        } else if (surfaceContainer == null || controllerView == null) {
            return;
        } else if (fullScreenLocked) {
            return;
        }
        Logger.d(TAG, "enterFullScreen");

        surfaceContainer.setEnableRoundCorner(false);
        PlayListener listener = getPlayListener();
        if (listener != null) {
            listener.onEnterFullScreen();
        }

        surfaceContainer.setBackgroundColor(Color.BLACK);
        screenMode = 105;
        playingConfig.setShowShare(showShare);
        // The orientation follows the aspect ratio: wider than tall means landscape. For a
        // 1280×720 video, 1280/720 ≈ 1.78 > 1, so the target becomes (screenHeight + extraHeight)
        // × screenWidth, and the activity is forced to landscape below.
        boolean isHorizontal = ((float) playingInfo.getWidth() * 1.0f / ((float) playingInfo.getHeight() * 1.0f)) > 1;
        Activity activity = (Activity) contextRef.get();
        int newWidth = screenWidth, newHeight = screenHeight;
        if (isHorizontal) {
            newWidth = screenHeight + extraHeight;
            newHeight = screenWidth;
        }
        // In portrait, leave room for the navigation bar
        if (!isHorizontal && NavigationBarUtils.hasNavigationBar(contextRef.get())) {
            newHeight = newHeight - k.e(contextRef.get());
        }
        // Clears any scaling applied to the video view before it is refitted to the full-screen
        // box.
        videoView.setScaleX(1.0f);
        videoView.setScaleY(1.0f);
        adjustSurfaceSize(newWidth, newHeight, false);
        // An all-zero rect removes the root's clip or margins, so the video is not cut to the feed
        // region.
        setClipRegion(new Rect(0, 0, 0, 0));
        // Undoes the scroll offset applied by syncPosition, putting the container back at the
        // root's origin.
        surfaceContainer.offsetChild(surfaceContainer, -surfaceContainer.getHorizontalOffset(surfaceContainer), -surfaceContainer.getVerticalOffset(surfaceContainer));
        controllerView.enterFullScreen();
        surfaceContainer.setOnClickListener(coverClickListener);
        if (isHorizontal) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Window window = activity.getWindow();
        // Saves the current flags before the immersive ones replace them, so exitFullScreen can
        // put them back.
        savedUiVisibility = window.getDecorView().getSystemUiVisibility();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        VideoLogRecorder.RECORDER.addTrace("enterFullScreen");
    }

    @Override
    public void onPrepare() {
        prepared = true;
        VideoLogRecorder.RECORDER.addTrace("onPrepare");
    }

    @Override
    public void exitFullScreen() {
        if (contextRef == null || contextRef.get() == null || !(contextRef.get() instanceof Activity)) {
            return;
        }
        Logger.d(TAG, "exitFullScreen");
        // Needs both info and config because the pinned view and video size are read from them
        // below.
        if (!isReadyToPlay()) {
            return;
        }
        if (surfaceContainer == null || controllerView == null) {
            return;
        }
        if (playingConfig != null && playingConfig.isNeedCorner()){
            surfaceContainer.setEnableRoundCorner(true);
        }

        PlayListener listener = getPlayListener();

        surfaceContainer.setBackgroundColor(Color.TRANSPARENT);
        // screenMode is set back before the resize, so adjustSurfaceSize applies the black-mode
        // rule again and the posted syncPosition no longer returns early.
        screenMode = 104;

        View pinnedView = playingConfig.getPinnedView();
        if (pinnedView != null) {
            adjustSurfaceSize(pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight(), false);
        } else {
            adjustSurfaceSize(playingInfo.getWidth(), playingInfo.getHeight(), false);
        }

        Activity activity = (Activity) contextRef.get();
        // Always forces portrait, whatever orientation was in use before full screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (listener != null) {
            listener.onExitFullScreenStart();
        }
        // Restores the stored active region as the clip before the controller leaves full screen,
        // so the container is cut to the feed area again.
        setClipRegion(activeRegion);
        controllerView.exitFullScreen();
        surfaceContainer.setClickable(false);
        // Posted rather than called directly, so the position sync runs after the current layout
        // changes have been handed to the view system.
        syncPositionDelayed(0l);
        Window window = activity.getWindow();
        // Detail pages get a fixed layout with a light status bar and drawn bar backgrounds. Other
        // pages get back the flags saved by enterFullScreen.
        if (!playingConfig.isInDetail()) {
            window.getDecorView().setSystemUiVisibility(savedUiVisibility);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        VideoLogRecorder.RECORDER.addTrace("exitFullScreen");
        if (listener != null) {
            listener.onExitFullScreen();
        }
    }

    @Override
    public boolean isFullScreen() {
        return screenMode == 105;
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves full screen and consumes the event. Otherwise the caller handles it.
        if (isFullScreen()) {
            exitFullScreen();
            return true;
        }
        return false;
    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    /**
     * Posts the sync on the root's message queue after the delay. It is skipped if there is no
     * root yet.
     */
    protected void syncPositionDelayed(long delay) {
        if (rootView == null) {
            return;
        }
        Runnable position = new Runnable() {
            @Override
            public void run() {
                syncPosition();
            }
        };
        rootView.postDelayed(position, delay);
    }

    protected boolean isAd() {
        return playingConfig != null && playingConfig.isAd();
    }

    @Override
    public void setMediaScrollY(int scrollY) {
        this.scrollY = 0;

    }
    
    /**
     * Moves the floating container so it sits over the pinned placeholder as the list scrolls.
     * Nothing is moved in full screen, in black mode, without a tag, or while info or config is
     * missing.
     */
    @Override
    public void syncPosition() {
        Logger.v(TAG, "syncPosition called " +
                "playingConfig.isFeedMode() = " + (playingConfig == null ? " false " : playingConfig.isFeedMode()));
        if (rootView == null || playingConfig == null || screenMode == 105 || !isReadyToPlay() || playingConfig.isBlackMode()) {
            return;
        } else if (playingConfig.getTag() == null) {
            return;
        }
        Logger.v(TAG, "CZY syncPosition called");
        rootView.getLocationOnScreen(rootLocation);
        View pinnedView = playingConfig.getPinnedView();
        if (pinnedView == null){
            return;
        }
        try{
            // The location lookup can throw while the view is being torn down. Returning early
            // then keeps the previous position.
            pinnedView.getLocationOnScreen(pinnedLocation);
        } catch (Exception e){
            return;
        }
        // A pinned view that left the window hides the container, except for ads, which keep their
        // container visible.
        if (!isAd() && !pinnedView.isAttachedToWindow()) {
            setContainerVisibility(View.INVISIBLE);
            return;
        }
        Rect rect = getActivityRegion();
        // A pinned view whose bottom is at or above the active region's top is scrolled out, so
        // the container is hidden. Otherwise it is shown, unless playback has completed.
        if (pinnedLocation[1] + pinnedView.getMeasuredHeight() <= rect.top) {
            setContainerVisibility(View.INVISIBLE);
        } else if (!isComplete()) {
            setContainerVisibility(View.VISIBLE);
        }
        // Offsets by the window-coordinate difference between the pinned view and the container.
        // For example, a pinned view at y 800 and a container at y 300 give offsetY 500, which
        // lines the container up with the placeholder.
        if (surfaceContainer != null) {
            int[] pinnedWindowLoc = new int[2];
            int[] containerWindowLoc = new int[2];
            pinnedView.getLocationInWindow(pinnedWindowLoc);
            surfaceContainer.getLocationInWindow(containerWindowLoc);
            int offsetX = pinnedWindowLoc[0] - containerWindowLoc[0];
            int offsetY = pinnedWindowLoc[1] - containerWindowLoc[1];
            surfaceContainer.offsetChild(surfaceContainer, offsetX, offsetY);
        }
    }

    @Override
    public boolean hasBind(Object tag) {
        // Compares the tag by identity, not equals, so an equal but different model object does
        // not count as bound.
        return bindInfo != null && bindConfig != null && bindConfig.getTag() == tag;
    }

    @Override
    public boolean hasBind(){
        return bindInfo != null && bindConfig != null;
    }

    @Override
    public Object getTag() {
        return isReadyToPlay() ? playingConfig.getTag() : null;
    }

    @Override
    public void hideControllerView() {
        if (controllerView != null) {
            controllerView.hide();
        }
    }

    @Override
    public void showOrHideControllerView() {
        if (controllerView != null) {
            controllerView.showHide();
        }
    }

    @Override
    public void setActiveRegion(Rect rect) {
        // Copies the values into the existing rect instead of keeping the caller's object. Code
        // holding the result of getActivityRegion therefore sees the update.
        activeRegion.set(rect.left, rect.top, rect.right, rect.bottom);
        setClipRegion(activeRegion);
    }

    @Override
    public Rect getActivityRegion() {
        return activeRegion;
    }

    @Override
    public void setContainerVisibility(int vis) {
        if (surfaceContainer == null) {
            return;
        }
        // Only changes visibility when it differs, which avoids redundant relayouts during
        // frequent scroll syncs.
        if (vis != surfaceContainer.getVisibility()) {
            surfaceContainer.setVisibility(vis);
        }
    }

    /**
     * Fits the video's aspect ratio into width × height, using integer division. For example, a
     * 1280×720 video in a 1080×1920 box gives 1080×607. In a 1080×500 box, 607 > 500, so the fit
     * becomes 888×500. With remeasureSurface the container shrinks to the fitted size, and
     * otherwise it takes the whole box.
     */
    protected void adjustSurfaceSize(int width, int height, boolean remeasureSurface) {
        if (playingInfo == null) {
            return;
        }
        int videoWidth = playingInfo.getWidth();
        int videoHeight = playingInfo.getHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int newHeight = width * videoHeight / videoWidth;
        int newWidth = width;
        if (newHeight > height) {
            newWidth = height * videoWidth / videoHeight;
            newHeight = height;
        }
        if (remeasureSurface) {
            width = newWidth;
            height = newHeight;
        }
        // Outside full screen, black mode fills the screen width by the root height measured in
        // setUpEnv, whatever box was passed in.
        if (playingConfig != null && playingConfig.isBlackMode() && screenMode != 105) {
            adjustSurfaceContainerSize(screenWidth, rootHeight);
            adjustVideoControllerSize(screenWidth, rootHeight);
        } else {
            adjustSurfaceContainerSize(width, height);
            adjustVideoControllerSize(width, height);
        }
        // Feed clip mode stretches the video to the full screen width and scales its height to
        // match. The video view can then be larger than the container.
        if (playingConfig != null && playingConfig.isFeedClipMode()) {
            newWidth = screenWidth;
            newHeight = (int) (screenWidth * videoHeight * 1.0f / videoWidth);
        }
        adjustVideoViewSize(newWidth, newHeight);
        adjustCoverSize(width, height);
    }

    protected void adjustVideoSizeByInfo(PlayingInfo info, boolean remeasureSurface) {
        if (info == null) {
            return;
        }
        adjustSizeWithMax(info.getWidth(), info.getHeight(), info.getMaxWidth(), info.getMaxHeight(), remeasureSurface);
    }

    /**
     * Any zero dimension aborts. Container and controller take the max size, and the video and
     * cover are fitted inside width × height, or inside the max size when remeasureSurface is set.
     */
    protected void adjustSizeWithMax(int width, int height, int maxWidth, int maxHeight, boolean remeasureSurface) {
        if (width == 0 || height == 0 || maxWidth == 0 || maxHeight == 0) {
            return;
        }
        if (remeasureSurface) {
            width = maxWidth;
            height = maxHeight;
        }
        adjustSurfaceContainerSize(maxWidth, maxHeight);
        adjustVideoControllerSize(maxWidth, maxHeight);
        adjustVideoViewSize(width, height);
        adjustCoverSize(width, height);
    }

    @Override
    public void setVideoHelperListener(VideoHelperListener l) {
        videoHelper = l;
        helper.setCallback(videoHelper);
    }

    /**
     * Fits again within the given box by the video's aspect ratio, so passing an already fitted
     * size leaves it unchanged. Needs videoView to be non-null.
     */
    protected void adjustVideoViewSize(int width, int height) {
        if (playingInfo == null) {
            return;
        }
        int videoWidth = playingInfo.getWidth();
        int videoHeight = playingInfo.getHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int newHeight = width * videoHeight / videoWidth;
        int newWidth = width;
        if (newHeight > height) {
            newWidth = videoWidth * height / videoHeight;
            newHeight = height;
        }
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    public void adjustCoverSize(int width, int height) {
        if (playingInfo == null) {
            return;
        }
        // In feed mode the cover takes the box as given. Otherwise it gets the same aspect fit as
        // the video view, so both line up.
        if (!playingConfig.isFeedMode()) {
            int videoWidth = playingInfo.getWidth();
            int videoHeight = playingInfo.getHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                int newHeight = width * videoHeight / videoWidth;
                int newWidth = width;
                if (newHeight > height) {
                    newWidth = videoWidth * height / videoHeight;
                    newHeight = height;
                }
                width = newWidth;
                height = newHeight;
            }
        }
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        coverImage.setLayoutParams(layoutParams);
    }


    @Override
    public void adjustVideoSize(int width, int height, int maxWidth, int maxHeight) {
        // Writes the new sizes into the current info so later syncs and full-screen exits use
        // them, then resizes the views from the max size.
        if (playingInfo != null) {
            playingInfo.setWidth(width);
            playingInfo.setHeight(height);
            playingInfo.setMaxWidth(maxWidth);
            playingInfo.setMaxHeight(maxHeight);
            adjustVideoSizeByInfo(playingInfo, false);
        }
    }

    @Override
    public void adjustSurfaceContainerSize(int width, int height) {
        if (surfaceContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = surfaceContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        surfaceContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void adjustVideoControllerSize(int width, int height) {
        if (controllerView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = controllerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        controllerView.setLayoutParams(layoutParams);
    }

    /**
     * A ClipSupportFrameLayout root takes the rect as clip bounds. Any other root uses its four
     * edges as margins, so right and bottom act as insets rather than coordinates. That path needs
     * MarginLayoutParams on the root.
     */
    protected void setClipRegion(Rect rect) {
        if (rootView == null) {
            return;
        }
        if (rootView instanceof ClipSupportFrameLayout) {
            ((ClipSupportFrameLayout) rootView).setClipBoundsRelativeCompatibility(new ClipSupportFrameLayout.ClipBounds(rect.left, rect.top, rect.right, rect.bottom));
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            layoutParams.rightMargin = rect.right;
            layoutParams.bottomMargin = rect.bottom;
            rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void adjustVideoContainerLoc(int gravity, int left, int top) {

        if (surfaceContainer == null) {
            return;
        }

        // The cast holds because doPlay attaches the container to rootView, which is a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.gravity = gravity;

        surfaceContainer.setLayoutParams(layoutParams);
    }


    protected void requestAudioFocus() {
        if (contextRef == null || contextRef.get() == null) {
            Logger2.tag("BaseVideoPlayController").error("requestAudioFocus mContextRef error");
            return;
        }
        AudioManager audioManager = (AudioManager) contextRef.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Asks for transient focus on the music stream through the application context.
            // audioFocusListener then pauses on the loss codes described above.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Logger.d(TAG, "requestAudioFocus result is " + result);
        }
    }

    @Override
    public boolean isUsePreload(){
        return playerManager.isUsePreload();
    }

    /**
     * Gives the focus back with the same listener object it was requested with, which AudioManager
     * needs in order to match the request.
     */
    protected void abandonAudioFocus() {
        Logger.d(TAG, "abandonAudioFocus");
        if (contextRef == null || contextRef.get() == null) {
            Logger2.tag("BaseVideoPlayController").error("requestAudioFocus mContextRef error");
            return;
        }
        AudioManager audioManager = (AudioManager) contextRef.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void playVideo(Context context, FrameLayout root, boolean isFeedMode, View coverView, ItemVideo video, boolean isMute, boolean showMute, int width, int height, int maxWidth, PlayListener listener, boolean enterFullScreen) {
        if (video == null) {
            return;
        }
        // Uses the high-quality variant only, and stops when g.a(urlList) is true. getVideo_high()
        // must not be null.
        List<VideoUrl> urlList = video.getVideo_high().getUrl_list();
        if (g.a(urlList)) {
            return;
        }
        int size = urlList.size();
        // Turns the first URL's relative expiry into an absolute value by adding the current time
        // in seconds. For example, an expiry of 3600 with the clock at 1000 s gives 4600.
        int expires = (int) (urlList.get(0).getExpires() + System.currentTimeMillis() / 1000);
        String url = urlList.get(0).getUrl();
        String fallBackUrl = "";
        // The second URL, when there is one, becomes the fallback path. Otherwise the fallback is
        // empty.
        if (size > 1) {
            fallBackUrl = urlList.get(1).getUrl();
        }

        Image coverImage = video.getCover_image();

        PlayingConfig.Builder configBuilder = new PlayingConfig.Builder();
        // Audio focus is requested only for unmuted playback, so a muted feed video does not
        // interrupt other audio.
        configBuilder.gifMode(false)
                .requestAudioFocus(!isMute).looping(false).enterFullScreen(enterFullScreen);

        configBuilder.pinnedView(coverView).tag(video)
                .coverImage(coverImage).startPosition(0).contextName(context.getClass().getSimpleName())
                .playListener(listener);
        configBuilder.isMute(isMute).showMute(showMute);


        PlayingConfig config = configBuilder.build();
        PlayingInfo.Builder infoBuilder = new PlayingInfo.Builder();
        infoBuilder.path(url)
                .fallBackPath(fallBackUrl).videoId(getVideoId(url, video)).expires(expires)
                .localVideo(false).width(width).height(height).maxWidth(maxWidth).maxHeight(height);
        PlayingInfo info = infoBuilder.build();

        play(info, config);
    }

    /**
     * Prefers the model's own id. Otherwise it takes the video_id query value up to the next
     * ampersand, so a URL ending in "video_id=abc&b=2" yields "abc". The result is null when
     * neither source has one.
     */
    private String getVideoId(String url, ItemVideo video) {
        String id = null;
        if (video != null && !TextUtils.isEmpty(video.getVideo_id())) {
            id = video.getVideo_id();
        } else if (!TextUtils.isEmpty(url) && url.indexOf("video_id=") >= 0) {
            int startIndex = url.indexOf("video_id=") + "video_id=".length();
            String tempId = url.substring(startIndex);
            if (!TextUtils.isEmpty(tempId)) {
                int endIndex = tempId.indexOf("&");
                if (endIndex < 0) {
                    endIndex = tempId.length();
                }
                id = tempId.substring(0, endIndex);
            }
        }
        return id;
    }

    @Override
    public void clickCover(Activity activity, FrameLayout root, boolean isFeedMode, View coverView, boolean isMute, boolean showMute, ItemVideo video, int width, int height, int maxWidth, PlayListener listener) {
        if (video == null) {
            return;
        }
        if (contextRef == null || contextRef.get() == null) {
            Logger2.tag("BaseVideoPlayController").error("click cover mContextRef error");
            return;
        }
        // A cover tap on the bound video toggles the controls while it plays. If it is neither
        // playing nor complete, it resumes once playVideoCheck calls the dialog click listener.
        // Another video is unbound and starts from position 0.
        if (hasBind(video)) {
            if (isPlaying()) {
                showOrHideControllerView();
            } else if (!isComplete()) {
                VideoService.INSTANCE.playVideoCheck(true, contextRef.get(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resume();
                    }
                });
            }
        } else {
            unbind(contextRef.get());
            playVideo(contextRef.get(), root, isFeedMode, coverView, video, isMute, showMute, width, height, maxWidth, listener, false);
        }
    }

    @Override
    public void replayVideo() {
        replay();
        hideControllerView();
    }

    @Override
    public void unbind(Context context) {

    }

    @Override
    public void autoPlay(Activity activity, FrameLayout root, boolean isFeedMode, View coverView, boolean isMute, boolean showMute, ItemVideo video, int width, int height, int maxWidth, PlayListener listener) {
        if (video == null) {
            return;
        }
        if (contextRef == null || contextRef.get() == null) {
            Logger2.tag("BaseVideoPlayController").error("autoPlay mContextRef error");
            return;
        }
        // Only starts a video that is not already bound. A bound video is left in whatever state
        // it is in.
        if (!hasBind(video)) {
            unbind(contextRef.get());
            playVideo(contextRef.get(), root, isFeedMode, coverView, video, isMute, showMute, width, height, maxWidth, listener, false);
        }
    }

    @Override
    public void unbindVideo(Activity activity) {
        // Unbinds, then drops the pinned view and hides the container.
        unbind(activity);
        removePinnedView();
    }

    @Override
    public boolean sameSource(PlayingInfo info, PlayingConfig config) {
        // With nothing playing the answer is false. Otherwise the incoming info does the
        // comparison, so info must not be null.
        return playingInfo != null && playingConfig != null ? info.sameSource(playingInfo) : false;
    }

    @Override
    public void hideVideoView(boolean hide, boolean pause) {
        // The pause or resume runs before the visibility change. resume may show a toast and
        // return without resuming, but the visibility change still happens.
        if (pause) {
            pause();
        } else {
            resume();
        }
        if (hide) {
            setContainerVisibility(View.INVISIBLE);
            controllerView.hide();
        } else {
            setContainerVisibility(View.VISIBLE);
        }
    }

    @Override
    public Bitmap getCurFrame() {
        if (videoView == null) {
            return null;
        }
        // Allocates an ARGB_4444 bitmap the size of the video view and lets TextureView copy the
        // current frame into it. A view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(videoView.getContext().getResources().getDisplayMetrics(), videoView.getWidth(), videoView.getHeight(), Bitmap.Config.ARGB_4444);
        Bitmap resBitmap = videoView.getBitmap(bitmap);
        return resBitmap;
    }
}
