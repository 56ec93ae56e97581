/* Stand-in for the internal share SDK com.ss.android.share.sdk (not served): only the members this app calls. */
package com.ss.android.share.sdk.content;

/**
 * The content of one share, under the SDK's short accessor names (the app also named this type
 * com.ss.android.b.b.b.d and its base com.ss.android.b.b.b.a_2).
 */
public abstract class ShareMessage {
    /** Target url. */
    public abstract String a();

    /** Image-only share (no web page). */
    public boolean b() {
        return false;
    }

    /** Video share. */
    public boolean c() {
        return false;
    }

    /** Item id, 0 when unknown. */
    public long d() {
        return 0;
    }

    /** App name shown as the source. */
    public abstract String e();

    /** Title. */
    public abstract String f();

    /** Description. */
    public abstract String g();

    /** Thumbnail bytes (JPEG), may be null. */
    public abstract byte[] h();

    /** Image url. */
    public abstract String i();

    /** Local image path. */
    public abstract String j();

    /** Thumbnail read from the local image path. */
    public byte[] k() {
        return null;
    }
}
