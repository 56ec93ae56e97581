/* Stand-in for the video engine com.ss.ttvideoengine (TTVideoEngine, not served): only the members this app calls. */
package com.ss.ttvideoengine;

/** A play item: a direct url for a video id, valid until an expiry time. */
public class e_2 {
    /** The direct play url. */
    public String a;
    /** The video id. */
    public String b;
    /** The resolution of the url. */
    public Resolution c;
    /** Expiry in epoch seconds; 0 or less means none. */
    public int d;

    /** Whether the url can still be used now. */
    public boolean isValid() {
        return a != null && !a.isEmpty() && (d <= 0 || d > System.currentTimeMillis() / 1000);
    }
}
