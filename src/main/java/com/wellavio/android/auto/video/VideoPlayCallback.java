package com.wellavio.android.auto.video;

/**
 * Told by the video player controller each time a (non-gif) video starts or resumes playing.
 */
public interface VideoPlayCallback {
    void onPlay();
}
