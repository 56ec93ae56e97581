package com.wellavio.android.auto.video;

/**
 * What a screen playing a video through VideoService_Proxy is told by the player and its
 * controller view. Percent values run 0..100.
 */
public interface PlayListener {

    /** Playback started (first frame of a new play). */
    void onPlayStart();

    /** The player is preparing a new source. */
    void onPlayPrepare();

    /** Playback continued after a pause. */
    void onPlayResume();

    /** Playback started again from the beginning. */
    void onPlayRestart();

    /** Playback paused. */
    void onPlayPause();

    /** The user tapped pause on the controller. */
    void onClickPause();

    /** Playback ended without reaching the end (the play session is over). */
    void onPlayStop();

    /** Playback reached the end. */
    void onPlayComplete();

    /** The player let go of the video. */
    void onPlayRelease();

    void onPlayError();

    /** The user declined to play on a mobile network. */
    void onWifiOff();

    void onEnterFullScreen();

    /** Leaving full screen began. */
    void onExitFullScreenStart();

    /** Full screen was left. */
    void onExitFullScreen();

    /** Playback progress in percent; told only when it changes. */
    void onProgressUpdate(int percent);

    /** The seek bar is being dragged to this progress; -1 when the drag ends. */
    void onSeekProgressChanged(int progress);

    void onControllerVisibilityChanged(boolean visible);

    void onPlayButtonVisible(boolean visible);

    void onMuteChanged(boolean mute);

    /** The video about to play differs from the one the player held. */
    void onSourceChanged();

    /** Does nothing on each call: extend it and override only the calls wanted. */
    class PlayerCallbackAdapter implements PlayListener {
        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayPrepare() {
        }

        @Override
        public void onPlayResume() {
        }

        @Override
        public void onPlayRestart() {
        }

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onClickPause() {
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onPlayRelease() {
        }

        @Override
        public void onPlayError() {
        }

        @Override
        public void onWifiOff() {
        }

        @Override
        public void onEnterFullScreen() {
        }

        @Override
        public void onExitFullScreenStart() {
        }

        @Override
        public void onExitFullScreen() {
        }

        @Override
        public void onProgressUpdate(int percent) {
        }

        @Override
        public void onSeekProgressChanged(int progress) {
        }

        @Override
        public void onControllerVisibilityChanged(boolean visible) {
        }

        @Override
        public void onPlayButtonVisible(boolean visible) {
        }

        @Override
        public void onMuteChanged(boolean mute) {
        }

        @Override
        public void onSourceChanged() {
        }
    }
}
