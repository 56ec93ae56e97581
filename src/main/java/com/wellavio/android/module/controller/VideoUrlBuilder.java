package com.wellavio.android.module.controller;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.wellavio.android.auto.video.VideoHelperListener;

import java.util.Map;

/**
 * Builds the url the player fetches a video's play info from (its streams, with Base64 urls, and
 * its duration): the app server's play_info api for a video id, with the player's own parameters
 * and the common parameters a VideoHelperListener gives.
 */
public class VideoUrlBuilder {
    static final String PLAY_INFO_API = "https://api.example/life/client/video/play_info/";

    private VideoHelperListener callback;

    public void setCallback(VideoHelperListener callback) {
        this.callback = callback;
    }

    /**
     * params may be null. Example: "v0d001" with {definition=480p} gives
     * ".../video/play_info/?video_id=v0d001&definition=480p".
     */
    public String buildUrl(String videoId, Map params) {
        UrlBuilder builder = new UrlBuilder(PLAY_INFO_API);
        builder.addParam("video_id", videoId == null ? "" : videoId);
        addAll(builder, params);
        if (callback != null) {
            addAll(builder, callback.getCommonParams());
        }
        return builder.build();
    }

    private static void addAll(UrlBuilder builder, Map<?, ?> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            String name = entry.getKey() == null ? null : String.valueOf(entry.getKey());
            if (!TextUtils.isEmpty(name) && entry.getValue() != null && !"video_id".equals(name)) {
                builder.addParam(name, String.valueOf(entry.getValue()));
            }
        }
    }
}
