/*
 * Holds one rendition of a video, such as its URLs, bitrate, definition and various preload and
 * buffer settings. fromJson fills only four of these fields from a JSON object and decodes both
 * URLs from Base64. The remaining fields keep their defaults unless they are set through their
 * setters.
 */
package com.wellavio.android.model.data.videoplay;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

public class VideoMeta {
    private static final String TAG = "MediaPlay_VideoMeta";

    /**
     * After fromJson, backUpUrl and mainUrl hold the decoded text, not the Base64 form from the
     * JSON.
     */
    String backUpUrl;
    int bitRate;
    String definition;
    String mainUrl;
    int preloadInterval;
    int preloadMaxStep;
    int preloadMinStep;
    int preloadSize;
    int size;
    int socketBuffer;
    int userVideoProxy;
    int width;
    int height;

    String type;

    public String getBackUpUrl() {
        return backUpUrl;
    }

    public void setBackUpUrl(String backUpUrl) {
        this.backUpUrl = backUpUrl;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public int getPreloadInterval() {
        return preloadInterval;
    }

    public void setPreloadInterval(int preloadInterval) {
        this.preloadInterval = preloadInterval;
    }

    public int getPreloadMaxStep() {
        return preloadMaxStep;
    }

    public void setPreloadMaxStep(int preloadMaxStep) {
        this.preloadMaxStep = preloadMaxStep;
    }

    public int getPreloadMinStep() {
        return preloadMinStep;
    }

    public void setPreloadMinStep(int preloadMinStep) {
        this.preloadMinStep = preloadMinStep;
    }

    public int getPreloadSize() {
        return preloadSize;
    }

    public void setPreloadSize(int preloadSize) {
        this.preloadSize = preloadSize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSocketBuffer() {
        return socketBuffer;
    }

    public void setSocketBuffer(int socketBuffer) {
        this.socketBuffer = socketBuffer;
    }

    public int getUserVideoProxy() {
        return userVideoProxy;
    }

    public void setUserVideoProxy(int userVideoProxy) {
        this.userVideoProxy = userVideoProxy;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null for a null input. Otherwise it reads backup_url_1, bitrate, definition and
     * main_url; every other field stays at 0 or null.
     */
    public static VideoMeta fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        VideoMeta videoMeta = new VideoMeta();
        // optString yields an empty string for a missing key, so an absent URL stays empty and
        // skips decoding.
        videoMeta.backUpUrl = jsonObject.optString("backup_url_1");
        if (!TextUtils.isEmpty(videoMeta.backUpUrl)) {
            // The bytes from Base64.decode become text in the platform default charset. Malformed
            // Base64 makes decode throw IllegalArgumentException, which propagates out of
            // fromJson.
            videoMeta.backUpUrl = new String(Base64.decode(videoMeta.backUpUrl, Base64.DEFAULT));
        }
        // A missing or non-numeric bitrate reads as 0.
        videoMeta.bitRate = jsonObject.optInt("bitrate");
        videoMeta.definition = jsonObject.optString("definition");
        videoMeta.mainUrl = jsonObject.optString("main_url");
        // Same decode rule as the backup URL: for example, an empty main_url stays an empty
        // string.
        if (!TextUtils.isEmpty(videoMeta.mainUrl)) {
            videoMeta.mainUrl = new String(Base64.decode(videoMeta.mainUrl, Base64.DEFAULT));
        }
        return videoMeta;
    }
}
