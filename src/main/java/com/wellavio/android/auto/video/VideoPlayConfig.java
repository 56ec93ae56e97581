package com.wellavio.android.auto.video;

/**
 * Player switches handed to the video player, its controller view and the preloader: whether
 * the engine player and the player IP are used, separately for gifs, and whether preloading runs.
 */
public class VideoPlayConfig {

    private final boolean ttPlayerOn;
    private final boolean playerIpOn;
    private final boolean gifTTPlayerOn;
    private final boolean gifPlayerIpOn;
    private final boolean preloadEnabled;

    public VideoPlayConfig(boolean ttPlayerOn, boolean playerIpOn, boolean gifTTPlayerOn,
                           boolean gifPlayerIpOn, boolean preloadEnabled) {
        this.ttPlayerOn = ttPlayerOn;
        this.playerIpOn = playerIpOn;
        this.gifTTPlayerOn = gifTTPlayerOn;
        this.gifPlayerIpOn = gifPlayerIpOn;
        this.preloadEnabled = preloadEnabled;
    }

    public boolean isTTPlayerOn() {
        return ttPlayerOn;
    }

    public boolean isPlayerIpOn() {
        return playerIpOn;
    }

    public boolean isGifTTPlayerOn() {
        return gifTTPlayerOn;
    }

    public boolean isGifPlayerIpOn() {
        return gifPlayerIpOn;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }
}
