/* Stand-in for the internal analytics SDK's debug event sender (not served): only the members this app calls. */
package com.ss.android.common.util;

/** Mirrors analytics events to a debug host ("host:port") when switched on; here it only keeps the setting. */
public final class EventsSender {
    private static final EventsSender INSTANCE = new EventsSender();

    private volatile String host = "";
    private volatile boolean enabled;

    private EventsSender() {
    }

    public static EventsSender inst() {
        return INSTANCE;
    }

    /** Sets the debug host ("host:port", or empty for none). */
    public void a(String host) {
        this.host = host == null ? "" : host;
    }

    /** Switches mirroring on or off. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHost() {
        return host;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
