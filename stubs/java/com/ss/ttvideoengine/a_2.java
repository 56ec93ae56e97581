/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

import java.util.Map;

/** Where the engine fetches a video's play info (JSON with its streams) for a video id. */
public interface a_2 {
    /** The url of the play info; params are the engine's extra query parameters. */
    String apiForFetcher(Map params);
}
