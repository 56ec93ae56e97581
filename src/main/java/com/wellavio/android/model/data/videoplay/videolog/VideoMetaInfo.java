package com.wellavio.android.model.data.videoplay.videolog;

/**
 * The video a play log is about: source path, duration, video id, and the feed item it belongs
 * to (group id, whether it is an ad, author name).
 */
public class VideoMetaInfo {
    private String path;
    private int duration;
    private String videoId;
    private long groupId;
    private boolean ad;
    private String userName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
