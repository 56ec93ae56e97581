/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

import org.json.JSONArray;
import org.json.JSONObject;

/** Log events of the uploads (one per file sent), taken away by pop. */
public class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();

    private JSONArray events = new JSONArray();
    private JSONArray imageEvents = new JSONArray();

    synchronized void add(boolean image, JSONObject event) {
        (image ? imageEvents : events).put(event);
    }

    public synchronized JSONArray popAllEvents() {
        JSONArray out = events;
        events = new JSONArray();
        return out;
    }

    public synchronized JSONArray popAllImageEvents() {
        JSONArray out = imageEvents;
        imageEvents = new JSONArray();
        return out;
    }
}
