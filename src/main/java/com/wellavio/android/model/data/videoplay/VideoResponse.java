/*
 * Wraps one reply, made of a message, a numeric code and the nested video info, built from JSON by
 * fromJson.
 */
package com.wellavio.android.model.data.videoplay;

import org.json.JSONObject;

public class VideoResponse {
    VideoInfo videoInfo;

    String message;
    int code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Returns null for a null input. A missing message becomes an empty string and a missing code
     * becomes 0. When video_info is absent or is not an object, optJSONObject yields null, and
     * that null is still handed to VideoInfo.fromJson.
     */
    public static VideoResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        VideoResponse response = new VideoResponse();
        response.message = jsonObject.optString("message");
        response.code = jsonObject.optInt("code");
        JSONObject jv = jsonObject.optJSONObject("video_info");
        response.videoInfo = VideoInfo.fromJson(jv);
        return response;
    }
}
