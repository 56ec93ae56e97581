/*
 * Groups four listener interfaces with no state of their own. They cover events with JSON
 * arguments, recorder completion, progress, errors, state and raw frames, lifecycle readiness or
 * failure, and warnings with running-state changes.
 */
package com.ss.android.vesdk;

import org.json.JSONObject;

public class VideoCallbacks {
    public interface EventListener
    {
        void onEvent(String eventName, JSONObject args);
    }

    public interface RecorderListener
    {
        void onFinished();
        void onProgress(int rate, int diff, int totalTime);
        void onError(int type, String msg);
        void onStateChanged(boolean isRunning);
        void onFrame(byte[] data, int frameIndex);
    }

    public interface LifecycleListener
    {
        void onReady();
        void onFailed(int type, String msg);
    }

    public interface StateListener
    {
        void onWarning(int warningCode, String msg);
        void onStateChanged(boolean runningState);
    }
}
