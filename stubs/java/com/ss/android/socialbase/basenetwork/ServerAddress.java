/* Part of the stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork: where requests really go. */
package com.ss.android.socialbase.basenetwork;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Points every host the app names (api.example, api.settings.example, static.example, ...) at the
 * app's server stand-in: system property {@code life.server} (else environment variable
 * {@code LIFE_SERVER}), e.g. {@code http://127.0.0.1:8080}. The scheme, host and port of each url
 * are replaced by it; path and query stay. Loopback urls are left as they are. Without the setting
 * a request to any other host fails, so nothing ever reaches a real host.
 */
public final class ServerAddress {
    public static final String PROPERTY = "life.server";

    private ServerAddress() {
    }

    /** The configured server base (no trailing slash), or null. */
    public static String get() {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            server = System.getenv("LIFE_SERVER");
        }
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /** The url the request is really sent to. */
    public static String map(String url) throws IOException {
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (MalformedURLException e) {
            throw new IOException("bad url: " + url, e);
        }
        if (isLoopback(parsed.getHost())) {
            return url;
        }
        String server = get();
        if (server == null) {
            throw new IOException("no server for " + parsed.getHost() + ": set -D" + PROPERTY + "=http://127.0.0.1:PORT");
        }
        return server + parsed.getFile();
    }

    static boolean isLoopback(String host) {
        return "localhost".equalsIgnoreCase(host) || host.startsWith("127.") || "[::1]".equals(host) || "::1".equals(host);
    }
}
