/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

/** Told when a seek has finished. */
public interface f {
    void onCompletion(boolean success);
}
