/* Stand-in for the internal media manager library (not served): only the members this app calls. */
package com.ss.android.socialbase.mediamanager;

/** Chooser types are bit sets: 2 images, 4 videos. */
public final class MediaTypes {
    public static final int IMAGE = 2;
    public static final int VIDEO = 4;

    private MediaTypes() {
    }

    public static int getAllType() {
        return IMAGE | VIDEO;
    }

    public static boolean hasImage(int type) {
        return (type & IMAGE) != 0;
    }

    public static boolean hasVideo(int type) {
        return (type & VIDEO) != 0;
    }
}
