/* Stand-in for the app's server (not public): one parsed request. */
package lifeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A request's parameters, from the query string, a form body or a JSON body (gzip or deflate
 * bodies are unpacked first), and the signed-in user (cookie sessionid, see Store.sessions).
 */
final class Req {
    final String method;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final byte[] body;
    JsonObject json;
    final Long userId;
    final String sessionId;

    Req(HttpExchange exchange, Store store) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        body = unpack(LifeServer.readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Encoding"));
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try {
                json = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                json = null;
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(text);
        }
        sessionId = cookie(exchange, "sessionid");
        userId = store.sessionUser(sessionId);
    }

    /** A parameter as text: query or form first, then a top-level JSON body field. */
    String str(String name) {
        String value = params.get(name);
        if (value == null && json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement element = json.get(name);
            value = element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return value;
    }

    long num(String name, long fallback) {
        String value = str(name);
        try {
            return value == null || value.isEmpty() ? fallback : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A list parameter: a JSON array, or comma-separated text. */
    List<String> list(String name) {
        List<String> values = new ArrayList<>();
        if (json != null && json.has(name) && json.get(name).isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray(name)) {
                values.add(element.getAsString());
            }
            return values;
        }
        String value = str(name);
        if (value != null) {
            if (value.startsWith("[")) {
                for (JsonElement element : new JsonParser().parse(value).getAsJsonArray()) {
                    values.add(element.getAsString());
                }
            } else {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) {
                        values.add(part.trim());
                    }
                }
            }
        }
        return values;
    }

    /** The caller's device (common parameter device_id, else iid), for per-device state. */
    String device() {
        String device = str("device_id");
        return device != null ? device : String.valueOf(str("iid"));
    }

    long requireUser() throws LifeServer.ApiError {
        if (userId == null) {
            throw new LifeServer.ApiError(8, "not logged in");
        }
        return userId;
    }

    private void parseForm(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] unpack(byte[] raw, String encoding) throws IOException {
        InputStream in = null;
        if ("gzip".equalsIgnoreCase(encoding) || (raw.length > 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b)) {
            in = new GZIPInputStream(new ByteArrayInputStream(raw));
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            in = new InflaterInputStream(new ByteArrayInputStream(raw));
        }
        return in == null ? raw : LifeServer.readAll(in);
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(name)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }
}

