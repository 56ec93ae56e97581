/*
 * Implements the playback log lookup by passing both calls straight to the single shared recorder
 * instance, and keeps no state of its own.
 */
package com.wellavio.android.module.videolog;

import com.wellavio.android.model.data.videoplay.videolog.VideoLog;

import java.util.List;

public class VideoLogImpl implements IVideoLogService {

    @Override
    public List<VideoLog> getVideoLog() {
        return VideoLogRecorder.RECORDER.getSavedVideoLog();
    }

    @Override
    public String getVideoLogStr() {
        return VideoLogRecorder.RECORDER.getSavedVideoLogStr();
    }
}
