/*
 * Per-playback settings for a video player; the constructor is private, so instances are made only
 * through the nested Builder. The builder collects flags, positions and references, and build()
 * copies them into a new PlayingConfig. The pinned view, click callback and play listener are
 * wrapped in WeakReference so the config does not keep them alive. Other objects, such as the wake
 * lock, cover image and active region, are held strongly. A few fields can still change after
 * build through setters, so a built config is shared mutable state.
 */
package com.wellavio.android.module;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.auto.video.VideoControllerClickCallback;
import com.wellavio.android.model.Image;

import java.lang.ref.WeakReference;

public class PlayingConfig {
    private final Drawable blurBackground;
    private final Rect activeRegion;
    /**
     * Weak so that a finished listener can be collected; once that happens, getPlayListener
     * returns null.
     */
    private final WeakReference<PlayListener> IPlayListenerRef;
    private final Image coverImage;
    /**
     * Held as given; the config neither acquires nor releases the lock.
     */
    private final PowerManager.WakeLock wakeLock;
    private final boolean inDetail;
    private final boolean isAdSinglePage;
    private final int source;
    private final WeakReference<VideoControllerClickCallback> videoControllerClickCallback;
    /**
     * An arbitrary object carried through untouched.
     */
    private final Object tag;
    /**
     * The fields from here down are not final, although only startPosition, showShare, pinnedView,
     * contextName and mSurface have setters.
     */
    private int fallbackTimeOut;
    private boolean looping;
    private int startPosition;
    private boolean gifMode;
    private boolean requestAudioFocus;
    private boolean showShare;
    private String eventId;
    private boolean enterFullScreen;
    private boolean showDownload;
    private String contextName;
    private int loadImagePref;
    private WeakReference<View> pinnedView;
    private long groupId;
    private boolean isAd;
    private String userName;
    private boolean onlyShowFirstFrame;
    private boolean isMute;
    private boolean showMute;
    private boolean feedMode;
    private boolean blackMode;
    private boolean feedClipMode;
    private boolean needCorner;
    /**
     * The Builder never fills this field, so it stays null until setSurface is called.
     */
    private Surface mSurface;

    /**
     * Copies each builder value one by one, so a field added to Builder must also be copied here
     * or it keeps its default. The three weak references are created even when the builder value
     * is null, and in that case their getters return null from get().
     */
    private PlayingConfig(Builder builder) {
        this.fallbackTimeOut = builder.fallbackTimeOut;
        this.startPosition = builder.startPosition;
        this.looping = builder.looping;
        this.gifMode = builder.gifMode;
        this.requestAudioFocus = builder.requestAudioFocus;
        this.blurBackground = builder.blurBackground;
        this.activeRegion = builder.activeRegion;
        this.pinnedView = new WeakReference<>(builder.pinnedView);
        this.tag = builder.tag;
        this.videoControllerClickCallback = new WeakReference<>(builder.videoControllerClickCallback);
        this.IPlayListenerRef = new WeakReference<>(builder.mediaPlayListener);
        this.coverImage = builder.coverImage;
        this.showShare = builder.showShare;
        this.wakeLock = builder.wakeLock;
        this.inDetail = builder.inDetail;
        this.isAdSinglePage = builder.isAdSinglePage;
        this.source = builder.source;
        this.eventId = builder.eventId;
        this.enterFullScreen = builder.enterFullScreen;
        this.showDownload = builder.showDownload;
        this.contextName = builder.contextName;
        this.loadImagePref = builder.loadImagePref;
        this.groupId = builder.groupId;
        this.isAd = builder.isAd;
        this.userName = builder.userName;
        this.onlyShowFirstFrame = builder.onlyShowFirstFrame;
        this.isMute = builder.isMute;
        this.showMute = builder.showMute;
        this.feedMode = builder.feedMode;
        this.blackMode = builder.blackMode;
        this.feedClipMode = builder.feedClipMode;
        this.needCorner = builder.needCorner;
    }

    public int getFallbackTimeOut() {
        return fallbackTimeOut;
    }

    public boolean isLooping() {
        return looping;
    }

    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Stores the value as given; clamping negatives to zero happens only in Builder.startPosition.
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public boolean isGifMode() {
        return gifMode;
    }

    public boolean isRequestAudioFocus() {
        return requestAudioFocus;
    }

    /**
     * Returns the same Rect that was passed to the builder, so any later change to that Rect shows
     * up here.
     */
    public Rect getActiveRegion() {
        return activeRegion;
    }

    public Drawable getBlurBackground() {
        return blurBackground;
    }

    /**
     * Returns null when no view was set or when the view has been garbage-collected.
     */
    public View getPinnedView() {
        return pinnedView.get();
    }

    /**
     * Replaces the weak reference rather than updating it; passing null clears the pinned view.
     */
    public void setPinnedView(View pinnedView) {
        this.pinnedView = new WeakReference<>(pinnedView);
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Yields null either when no callback was given or when it has been collected, so callers must
     * check the result.
     */
    public VideoControllerClickCallback getVideoControllerClickCallback() {
        if (videoControllerClickCallback != null){
            return videoControllerClickCallback.get();
        }

        return null;
    }

    public PlayListener getPlayListener() {
        if (IPlayListenerRef != null){
            return IPlayListenerRef.get();
        }

        return null;
    }

    public Image getCoverImage() {
        return coverImage;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public boolean isInDetail() {
        return inDetail;
    }

    public boolean isAdSinglePage() {
        return isAdSinglePage;
    }

    public int getSource() {
        return source;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isEnterFullScreen() {
        return enterFullScreen;
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public int getLoadImagePref() {
        return loadImagePref;
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isAd() {
        return isAd;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isOnlyShowFirstFrame() {
        return onlyShowFirstFrame;
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * Independent of isMute; the builder sets each of these flags separately.
     */
    public boolean showMute() {
        return showMute;
    }

    public boolean isFeedMode() {
        return feedMode;
    }

    public boolean isBlackMode() {
        return blackMode;
    }

    public boolean isFeedClipMode() {
        return feedClipMode;
    }

    public boolean isNeedCorner() {
        return needCorner;
    }

    /**
     * Overwrites any earlier surface; nothing here releases the previous one.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Starts every field at zero, false or null, except loadImagePref, which defaults to 2; each
     * setter returns the same builder for chaining.
     */
    public static class Builder {
        private int fallbackTimeOut;
        private int startPosition;
        private boolean looping;
        private SurfaceHolder surfaceHolder;
        private boolean gifMode;
        private boolean requestAudioFocus;
        private Drawable blurBackground;
        private Rect activeRegion;
        private View pinnedView;
        private Object tag;
        private PlayListener mediaPlayListener;
        private Image coverImage;
        private boolean showShare;
        private PowerManager.WakeLock wakeLock;
        private boolean inDetail;
        private int source;
        private String eventId;
        private boolean isAdSinglePage;
        private boolean enterFullScreen;
        private boolean showDownload;
        private int loadImagePref = 2;
        private String contextName;
        private long groupId;
        private boolean isAd;
        private String userName;
        private boolean onlyShowFirstFrame;
        private boolean isMute;
        private boolean showMute;
        private boolean feedMode;
        private boolean blackMode;
        private boolean feedClipMode;
        private boolean needCorner;
        private VideoControllerClickCallback videoControllerClickCallback;

        /**
         * Zero or negative becomes 0, e.g. -500 gives 0 and 3000 stays 3000.
         */
        public Builder fallBackTimeOut(int fallbackTimeOut) {
            this.fallbackTimeOut = fallbackTimeOut <= 0 ? 0 : fallbackTimeOut;
            return this;
        }

        /**
         * Uses the same clamp as the timeout: startPosition(-1) stores 0.
         */
        public Builder startPosition(int startPosition) {
            this.startPosition = startPosition <= 0 ? 0 : startPosition;
            return this;
        }

        public Builder looping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder surfaceHolder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
            return this;
        }

        public Builder gifMode(boolean gifMode) {
            this.gifMode = gifMode;
            return this;
        }

        public Builder requestAudioFocus(boolean requestAudioFocus) {
            this.requestAudioFocus = requestAudioFocus;
            return this;
        }

        public Builder blurBackground(Drawable blurBackground) {
            this.blurBackground = blurBackground;
            return this;
        }

        public Builder activeRegion(Rect activeRegion) {
            this.activeRegion = activeRegion;
            return this;
        }

        /**
         * Held strongly here only until build; after that, only the config's weak reference
         * remains, so the caller must keep the view reachable elsewhere.
         */
        public Builder pinnedView(View pinnedView) {
            this.pinnedView = pinnedView;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Follows the same rule as pinnedView: the config keeps only a weak reference, so a
         * callback with no other holder can be collected, after which
         * getVideoControllerClickCallback returns null.
         */
        public Builder videoControllerClickCallback(VideoControllerClickCallback videoControllerClickCallback) {
            this.videoControllerClickCallback = videoControllerClickCallback;
            return this;
        }

        /**
         * Stored as mediaPlayListener and wrapped weakly at build, with the same lifetime rule as
         * the click callback.
         */
        public Builder playListener(PlayListener playListener) {
            this.mediaPlayListener = playListener;
            return this;
        }

        public Builder coverImage(Image coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public Builder showShare(boolean showShare) {
            this.showShare = showShare;
            return this;
        }

        public Builder wakeLock(PowerManager.WakeLock wakeLock) {
            this.wakeLock = wakeLock;
            return this;
        }

        public Builder inDetail(boolean inDetail) {
            this.inDetail = inDetail;
            return this;
        }

        public Builder isAdSinglePage(boolean isAdSinglePage) {
            this.isAdSinglePage = isAdSinglePage;
            return this;
        }

        public Builder source(int source) {
            this.source = source;
            return this;
        }

        public Builder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder enterFullScreen(boolean enterFullScreen) {
            this.enterFullScreen = enterFullScreen;
            return this;
        }

        public Builder showDownload(boolean showDownload) {
            this.showDownload = showDownload;
            return this;
        }

        public Builder contextName(String contextName) {
            this.contextName = contextName;
            return this;
        }

        /**
         * Taken as given, with no clamping, unlike fallBackTimeOut and startPosition.
         */
        public Builder loadImagePref(int loadImagePref) {
            this.loadImagePref = loadImagePref;
            return this;
        }

        public Builder groupId(long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder isAd(boolean isAd) {
            this.isAd = isAd;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder onlyShowFirstFrame(boolean onlyShowFirstFrame) {
            this.onlyShowFirstFrame = onlyShowFirstFrame;
            return this;
        }

        /**
         * Sets the mute value that isMute reports; PlayingConfig has no setter for it, so it stays
         * fixed after build.
         */
        public Builder isMute(boolean isMute) {
            this.isMute = isMute;
            return this;
        }


        public Builder showMute(boolean showMute) {
            this.showMute = showMute;
            return this;
        }

        public Builder feedMode(boolean feedMode) {
            this.feedMode = feedMode;
            return this;
        }

        public Builder blackMode(boolean blackMode) {
            this.blackMode = blackMode;
            return this;
        }

        public Builder feedClipMode(boolean feedClipMode) {
            this.feedClipMode = feedClipMode;
            return this;
        }

        public Builder needCorner(boolean needCorner) {
            this.needCorner = needCorner;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs. Object values such as the Rect, Drawable and Image are shared
         * by reference, not copied.
         */
        public PlayingConfig build() {
            return new PlayingConfig(this);
        }
    }
}
