/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine.e;

/** An engine error: a code and an internal code. */
public class a_2 {
    public final int a;
    public final int b;
    public final String description;

    public a_2(int code, int internalCode, String description) {
        this.a = code;
        this.b = internalCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "VideoEngineError(" + a + ", " + b + ", " + description + ")";
    }
}
