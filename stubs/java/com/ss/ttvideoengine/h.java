/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

/** Told when a play url could not be used. */
public interface h {
    void onFailed(com.ss.ttvideoengine.e.a_2 error, String url);
}
