/*
 * Exposes recorded video playback logs, either as a list of log entries or as text.
 */
package com.wellavio.android.module.videolog;

import com.wellavio.android.model.data.videoplay.videolog.VideoLog;

import java.util.List;

public interface IVideoLogService {
    /**
     * 获取播放日志
     */
    List<VideoLog> getVideoLog();

    /**
     * 获取播放日志内容
     */
    String getVideoLogStr();
}
