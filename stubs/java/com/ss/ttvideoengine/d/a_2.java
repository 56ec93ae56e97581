/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine.d;

/** A preloaded video as the preloader hands it to the engine: id, definition, url and cache file. */
public class a_2 {
    public final String videoId;
    public final int definition;
    public final String url;
    public final String filePath;

    public a_2(String videoId, int definition, String url, String filePath) {
        this.videoId = videoId;
        this.definition = definition;
        this.url = url;
        this.filePath = filePath;
    }
}
