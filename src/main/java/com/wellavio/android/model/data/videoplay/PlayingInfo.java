/*
 * Describes one video to be played, including its main and fallback addresses, its size limits,
 * durations, id and expiry. Callers assemble it through the nested Builder; afterwards only the
 * paths, the id and the sizes can be changed, through setters. sameSource lets callers tell
 * whether two instances point at the same video.
 */
package com.wellavio.android.model.data.videoplay;

/**
 * 播放态信息
 */

public class PlayingInfo {
    private String path;
    private String fallbackPath;
    /**
     * The CDN paths have no builder counterpart, so they start null and are filled only through
     * their setters after build.
     */
    private String cdnPath;
    private String fallbackCdnPath;
    private int height;
    private int maxHeight;
    private int maxWidth;
    private int width;
    private int duration;
    private int fallbackDuration;
    private String videoId;
    private int preloadResolution; // 预加载分辨率
    private int expires;
    private boolean localVideo; // 是否为本地视频

    /**
     * Copies every builder field except the CDN paths. Any builder value that was never set
     * arrives as null, 0 or false.
     */
    private PlayingInfo(Builder builder) {
        path = builder.path;
        fallbackPath = builder.fallbackPath;
        width = builder.width;
        height = builder.height;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        duration = builder.duration;
        fallbackDuration = builder.fallbackDuration;
        videoId = builder.videoId;
        preloadResolution = builder.preloadResolution;
        expires = builder.expires;
        localVideo = builder.localVideo;
    }

    /**
     * 备用url
     */
    public String getFallbackPath() {
        return fallbackPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changing the path also changes what sameSource matches against.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setFallbackPath(String fallbackPath) {
        this.fallbackPath = fallbackPath;
    }

    public String getCdnPath() {
        return cdnPath;
    }

    public void setCdnPath(String cdnPath) {
        this.cdnPath = cdnPath;
    }

    public String getFallbackCdnPath() {
        return fallbackCdnPath;
    }

    public void setFallbackCdnPath(String fallbackCdnPath) {
        this.fallbackCdnPath = fallbackCdnPath;
    }

    public int getHeight() {
        return height;
    }


    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getDuration() {
        return duration;
    }

    public int getFallbackDuration() { return fallbackDuration; }
    
    public String getVideoId() {
        return videoId;
    }

    public int getPreloadResolution() {
        return preloadResolution;
    }

    public void setVideoId(String videoId) { this.videoId = videoId; }

    /**
     * Returns true when the paths are equal or the video ids are equal; either match is enough.
     * For example, two infos with different paths but the same videoId return true. If both ids
     * are null and the paths differ, it returns false. A null field on another only disables that
     * branch, but a null another itself throws NullPointerException.
     */
    public boolean sameSource(PlayingInfo another) {
        if ((another.path != null && another.path.equals(path))
                || (another.videoId != null && another.videoId.equals(videoId))) {
            return true;
        }
        return false;
    }

    /**
     * duration, fallbackDuration, expires, preloadResolution and localVideo have no setters, so
     * they are fixed once build runs.
     */
    public int getExpires() {
        return expires;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Fluent builder: each setter stores its value and returns the same builder so calls can be
     * chained. The builder holds no CDN paths, and it does not check values, so a zero width or a
     * negative expires passes through unchanged.
     */
    public static class Builder {
        private String path;
        private String fallbackPath;
        private int width;
        private int height;
        private int maxWidth;
        private int maxHeight;
        private int duration;
        private int fallbackDuration;
        private String videoId;
        private int preloadResolution; // 预加载分辨率
        private int expires;
        private boolean localVideo;

        public Builder() {

        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder expires(int expires) {
            this.expires = expires;
            return this;
        }

        /**
         * Fills fallbackPath, the value later returned by getFallbackPath.
         */
        public Builder fallBackPath(String path) {
            this.fallbackPath = path;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder fallbackDuration(int fallbackDuration) {
            this.fallbackDuration = fallbackDuration;
            return this;
        }

        public Builder videoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder preloadResolution(int resolution) {
            this.preloadResolution = resolution;
            return this;
        }

        public Builder localVideo(boolean isLocal) {
            this.localVideo = isLocal;
            return this;
        }

        /**
         * Each call creates a new PlayingInfo from the builder's current values, so one builder
         * can produce several instances. Later changes to the builder do not affect instances that
         * were already built.
         */
        public PlayingInfo build() {
            return new PlayingInfo(this);
        }
    }
}
