package com.wellavio.android.auto.video;

import java.util.Map;

/**
 * Gives the video player the app's common request parameters, added to each play info url it
 * builds.
 */
public interface VideoHelperListener {
    Map<String, String> getCommonParams();
}
