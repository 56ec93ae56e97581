/* Stand-in for the app's server (not public): answers the API under /life/client/... on loopback, from in-memory state. */
package lifeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: binds 127.0.0.1, routes each path to a handler and wraps the handler's result in
 * the envelope {status_code, status_message, data}. Start it alone with
 * {@code java lifeserver.LifeServer [port] [seed.json]} (prints the bound port), or in-process with
 * {@link #start(int)}.
 */
public final class LifeServer {

    /** Computes the data of one answer; throw {@link ApiError} for a non-zero status_code. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A handler result sent as it is, without the envelope. */
    static final class Raw {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Raw(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static LifeServer current;

    final Store store;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();

    public LifeServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        store.baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
        AppApi.register(this);
        FeedApi.register(this);
        LoginApi.register(this);
        PersonApi.register(this);
        SettingsApi.register(this);
        VideoApi.register(this);
        WebApi.register(this);
        PublishApi.register(this);
        MessageApi.register(this);
        DetailApi.register(this);
        TopicApi.register(this);
        SearchApi.register(this);
        GoodsApi.register(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String seed = args.length > 1 ? args[1] : System.getProperty("life.seed", DEFAULT_SEED);
        LifeServer server = new LifeServer(port, Store.load(seed));
        System.out.println(server.port());
        System.out.flush();
    }

    /** Starts a server in this process (port 0: any free port), seeded from life.seed or the default seed; returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        current = new LifeServer(port, Store.load(System.getProperty("life.seed", DEFAULT_SEED)));
        return current.port();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.close();
            current = null;
        }
    }

    /** The in-process server's state (for tests). */
    public static synchronized Store store() {
        return current == null ? null : current.store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler for a path; the path is matched without a trailing slash. */
    void route(String path, Handler handler) {
        routes.put(trimSlash(path), handler);
    }

    /** Registers a handler for every path under a prefix (used when no exact path matches). */
    void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    private Handler find(String path) {
        Handler handler = routes.get(trimSlash(path));
        for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
            if (handler == null && path.startsWith(e.getKey())) {
                handler = e.getValue();
            }
        }
        return handler;
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange, store);
            Handler handler = find(exchange.getRequestURI().getPath());
            Object result;
            if (handler == null) {
                result = new Raw(404, "application/json; charset=utf-8",
                        envelope(404, "no such api: " + exchange.getRequestURI().getPath(), null));
            } else {
                try {
                    synchronized (store) {
                        result = handler.handle(req);
                    }
                } catch (ApiError e) {
                    result = new Raw(200, "application/json; charset=utf-8", envelope(e.code, e.getMessage(), null));
                }
            }
            Raw raw = result instanceof Raw ? (Raw) result
                    : new Raw(200, "application/json; charset=utf-8", envelope(0, "success", result));
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
            exchange.sendResponseHeaders(raw.httpStatus, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(raw.body);
            }
        } catch (Exception e) {
            byte[] body = envelope(500, String.valueOf(e), null);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    static byte[] envelope(int code, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("status_code", code);
        body.addProperty("status_message", message);
        body.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
