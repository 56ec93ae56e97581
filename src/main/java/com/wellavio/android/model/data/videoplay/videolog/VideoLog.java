/*
 * Collects log data for playback: the previous and current video, version info, a list of trace
 * strings and a list of JSON event objects. The add methods create their list on first use, so the
 * getters may return null until something has been added or set. The getters return the stored
 * lists themselves, not copies.
 */
package com.wellavio.android.model.data.videoplay.videolog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLog {
    private VideoMetaInfo preVideo;
    private VideoMetaInfo currentVideo;
    private VideoVersionInfo versionInfo;
    private List<String> traces;
    private List<JSONObject> events;

    public VideoMetaInfo getPreVideo() {
        return preVideo;
    }

    public void setPreVideo(VideoMetaInfo preVideo) {
        this.preVideo = preVideo;
    }

    public VideoMetaInfo getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(VideoMetaInfo currentVideo) {
        this.currentVideo = currentVideo;
    }

    public VideoVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VideoVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public List<String> getTraces() {
        return traces;
    }

    public void setTraces(List<String> traces) {
        this.traces = traces;
    }

    public List<JSONObject> getEvents() {
        return events;
    }

    public void setEvents(List<JSONObject> events) {
        this.events = events;
    }

    /**
     * Null or empty traces are ignored. Traces are appended in call order and duplicates are kept.
     */
    public void addTrace(String trace) {
        if (TextUtils.isEmpty(trace)) {
            return;
        }

        // Created lazily, so getTraces returns null until the first non-empty trace is added.
        if (traces == null) {
            traces = new ArrayList<>();
        }

        traces.add(trace);
    }

    /**
     * Appends each element of the array that is a JSON object. A null or empty array returns early
     * without creating the list.
     */
    public void addEvents(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return;
        }

        if (events == null) {
            events = new ArrayList<>();
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                // An element that is not an object throws JSONException; it is skipped and the
                // loop continues. For example, [obj, 5, obj] adds two events.
                JSONObject object = array.getJSONObject(i);
                events.add(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
