/*
 * Parses the video_info object of a play response into a plain holder: id, duration, status, and a
 * VideoMeta for each entry of the video_list object whose parse gives non-null. fromJson is the
 * only parser; the getters and setters just read and replace the fields.
 */
package com.wellavio.android.model.data.videoplay;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "video_info" part of a video play response: the video's id and duration, and one VideoMeta
 * per stream found in "video_list" (keyed video_1, video_2, ...).
 */
public class VideoInfo {
    String videoId;
    double videoDuration;
    int status;
    /**
     * Starts empty, so a response without video_list yields an empty list rather than null.
     */
    List<VideoMeta> videoList = new ArrayList<>();

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<VideoMeta> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoMeta> videoList) {
        this.videoList = videoList;
    }

    /**
     * Returns null for null input.
     */
    public static VideoInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.videoId = jsonObject.optString("video_id");
        // An absent or non-numeric duration falls back to 0.
        info.videoDuration = jsonObject.optDouble("video_duration", 0);
        info.status = jsonObject.optInt("status");
        JSONObject list = jsonObject.optJSONObject("video_list");
        if (list != null) {
            Iterator<String> keys = list.keys();
            // The list follows the order keys() returns, not the numbers in the key names.
            while (keys.hasNext()) {
                VideoMeta meta = VideoMeta.fromJson(list.optJSONObject(keys.next()));
                if (meta != null) {
                    info.videoList.add(meta);
                }
            }
        }
        return info;
    }
}
