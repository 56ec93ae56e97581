/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

/**
 * What the engine reports. Playback states: 0 stopped, 1 playing, 2 paused, 3 error. Load states:
 * 1 playable, 2 stalled, 3 error.
 */
public interface c_2 {
    void onPlaybackStateChanged(d_2 engine, int state);

    void onLoadStateChanged(d_2 engine, int state);

    void onVideoSizeChanged(d_2 engine, int width, int height);

    void onBufferingUpdate(d_2 engine, int percent);

    void onPrepared(d_2 engine);

    void onPrepare(d_2 engine);

    void onRenderStart(d_2 engine);

    void onCompletion(d_2 engine);

    void onError(com.ss.ttvideoengine.e.a_2 error);

    /** The video info names a status other than playable (10), e.g. 40 not found. */
    void onVideoStatusException(int status);
}
