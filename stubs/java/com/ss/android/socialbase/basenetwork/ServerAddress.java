/* Part of the stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork: where requests really go. */
package com.ss.android.socialbase.basenetwork;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Points every host the app names (api.example, api.settings.example, static.example, ...) at the
 * app's server stand-in: system property {@code life.server} (else environment variable
 * {@code LIFE_SERVER}), e.g. {@code http://127.0.0.1:8080}. The scheme, host and port of each url
 * are replaced by it; path and query stay. Loopback urls keep their host. Without the setting
 * a request to any other host fails, so nothing ever reaches a real host. As a real client does,
 * characters a url can't carry (non-ASCII, spaces, quotes, braces) are percent-encoded as UTF-8;
 * what is already encoded stays.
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
        url = encode(url);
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

    private static String encode(String url) {
        StringBuilder out = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append(String.format("%%%02X", c));
            }
        }
        return out.toString();
    }

    static boolean isLoopback(String host) {
        return "localhost".equalsIgnoreCase(host) || host.startsWith("127.") || "[::1]".equals(host) || "::1".equals(host);
    }
}
