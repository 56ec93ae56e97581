/* Stand-in for the internal image library's ImageInfo (not served): only the members this app calls. */
package com.ss.android.image;

/** An image known by its cache key and its url list (here one url). */
public class ImageInfo {
    public final String mKey;
    public final String mUri;

    public ImageInfo(String key, String uri) {
        mKey = key;
        mUri = uri;
    }
}
