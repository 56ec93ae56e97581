/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

/** Stream definitions the engine can be asked for. */
public enum Resolution {
    Standard("360p"),
    High("480p"),
    SuperHigh("720p");

    private final String definition;

    Resolution(String definition) {
        this.definition = definition;
    }

    /** The definition name the video info uses for this resolution ("360p", ...). */
    public String definition() {
        return definition;
    }
}
