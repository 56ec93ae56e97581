/*
 * Callback contract for media playback events: prepare and its timeout, start, pause with a reason
 * code, seek, buffering percentage, progress, looping, retry with a URL, errors and release.
 * onError is the only callback that returns a value.
 */
package com.wellavio.android.module;

public interface IMediaPlayListener {
    void onStartPlay();

    void onStart();

    void onResume();

    void onPause(int reason);

    void onSeekComplete(int position);

    void onSeekStart();

    void onRestoreView();

    void onPlay();

    void onComplete();

    void onPlayingUpdate(int curPosition, int duration);

    void onPrepared(boolean hasAudio);

    boolean onError(int what, int extra);

    void onPrepareTimeout();

    void onRelease();

    void onPrepare();

    void onInfo(int what, int extra);

    void onRetry(String url);

    void onBufferingUpdate(int percent);

    void onLoopPlay();

    void onCancelDone();
}
