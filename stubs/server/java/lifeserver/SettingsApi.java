/* Stand-in for the app's server (not public): settings screen endpoints (timeline sync switches, update check) and feedback (with its image upload). */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class SettingsApi {
    private static final String[] SWITCHES = {"display_like", "display_comment", "display_follow_user",
            "display_follow_topic", "display_collect_goods"};

    private SettingsApi() {
    }

    static void register(LifeServer server) {
        Store store = server.store;
        server.route("/life/client/profile/config", req -> config(store, req));
        server.route("/life/client/profile/modify_config", req -> modifyConfig(store, req));
        server.route("/feedback/1/post_message", req -> raw(postFeedback(store, req)));
        server.route("/feedback/2/list", req -> raw(listFeedback(store, req)));
        server.route("/2/data/upload_image", req -> raw(uploadImage(store, req)));
        server.route("/life/client/app/check_version", req -> checkVersion(store, req));
    }

    /** settings.model.UserConfigResponse: the caller's five timeline switches (all on until changed). */
    static JsonObject config(Store store, Req req) throws LifeServer.ApiError {
        long user = req.requireUser();
        JsonObject userConfig = new JsonObject();
        userConfig.add("timeline_config", timeline(store, user));
        JsonObject data = new JsonObject();
        data.add("user_config", userConfig);
        return data;
    }

    /** Body {user_config:{timeline_config:{...}}}: stores the switches given, answers the whole set. */
    static JsonObject modifyConfig(Store store, Req req) throws LifeServer.ApiError {
        long user = req.requireUser();
        JsonObject sent = null;
        if (req.json != null && req.json.has("user_config") && req.json.get("user_config").isJsonObject()) {
            JsonElement t = req.json.getAsJsonObject("user_config").get("timeline_config");
            if (t != null && t.isJsonObject()) sent = t.getAsJsonObject();
        }
        if (sent == null) throw new LifeServer.ApiError(1, "no timeline_config");
        synchronized (store) {
            JsonObject current = timeline(store, user);
            for (String name : SWITCHES) {
                if (sent.has(name) && !sent.get(name).isJsonNull()) current.addProperty(name, sent.get(name).getAsBoolean());
            }
            store.timelineConfigs.put(user, current);
            return current.deepCopy();
        }
    }

    private static JsonObject timeline(Store store, long user) {
        synchronized (store) {
            JsonObject t = store.timelineConfigs.get(user);
            if (t == null) {
                t = new JsonObject();
                for (String name : SWITCHES) t.addProperty(name, true);
            }
            return t.deepCopy();
        }
    }

    /** {message:"success"} once stored; an empty content is refused with {message:"error"}. */
    static JsonObject postFeedback(Store store, Req req) {
        String content = req.str("content");
        JsonObject answer = new JsonObject();
        if (content == null || content.trim().isEmpty()) {
            answer.addProperty("message", "error");
            answer.addProperty("error_message", "empty content");
            return answer;
        }
        JsonObject f = new JsonObject();
        synchronized (store) {
            f.addProperty("id", store.feedbacks.size() + 1L);
            f.addProperty("uuid", UUID.randomUUID().toString());
            f.addProperty("pub_date", System.currentTimeMillis() / 1000);
            f.addProperty("app_key", String.valueOf(req.str("appkey")));
            f.addProperty("content", content);
            f.addProperty("contact", req.str("contact"));
            String imageUri = req.str("image_uri");
            byte[] image = imageUri == null ? null : store.files.get(imageUri);
            f.addProperty("image_url", image == null ? imageUri : store.baseUrl + "/static/" + imageUri);
            if (image != null) {
                try {
                    java.awt.image.BufferedImage decoded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
                    if (decoded != null) {
                        f.addProperty("image_width", decoded.getWidth());
                        f.addProperty("image_height", decoded.getHeight());
                    }
                } catch (java.io.IOException ignored) {
                    // not an image the JDK reads: listed without its size
                }
            }
            f.addProperty("avatar_url", "");
            f.addProperty("type", 0); // 0: sent by the user
            f.addProperty("device", req.device());
            store.feedbacks.add(f);
        }
        answer.addProperty("message", "success");
        return answer;
    }

    /**
     * The newest version (seed app_version: version_code, version_name, tip_version_code,
     * force_update, download_url) and has_update: whether it is newer than the caller's version_code.
     */
    static JsonObject checkVersion(Store store, Req req) {
        JsonObject data = store.config.has("app_version") ? store.config.getAsJsonObject("app_version").deepCopy() : new JsonObject();
        long newest = data.has("version_code") ? data.get("version_code").getAsLong() : 0;
        if (!data.has("version_code")) data.addProperty("version_code", 0);
        data.addProperty("has_update", newest > req.num("version_code", 0));
        return data;
    }

    /** A multipart/form-data upload (part "image"): stored as a file; {message:"success", data:{web_uri}}. */
    static JsonObject uploadImage(Store store, Req req) {
        byte[] file = filePart(req);
        JsonObject answer = new JsonObject();
        if (file == null || file.length == 0) {
            answer.addProperty("message", "error");
            return answer;
        }
        String name;
        synchronized (store) {
            name = "feedback" + (store.nextId++) + ".img";
            store.files.put(name, file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("web_uri", name);
        data.addProperty("url", store.baseUrl + "/static/" + name);
        answer.addProperty("message", "success");
        answer.add("data", data);
        return answer;
    }

    /** The bytes of the first part of a multipart body that carries a filename, or null. */
    private static byte[] filePart(Req req) {
        String text = new String(req.body, StandardCharsets.ISO_8859_1);
        int disposition = text.indexOf("filename=\"");
        if (disposition < 0 || !text.startsWith("--")) return null;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n", disposition);
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) return null;
        return java.util.Arrays.copyOfRange(req.body, start + 4, end);
    }

    /** feedbacklist.FeedbackListObject: this device's feedback, newest first, at most count. */
    static JsonObject listFeedback(Store store, Req req) {
        int count = (int) Math.max(1, req.num("count", 50));
        String device = req.device();
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (int i = store.feedbacks.size() - 1; i >= 0 && data.size() < count; i--) {
                JsonObject f = store.feedbacks.get(i);
                if (device.equals(f.get("device").getAsString())) data.add(f.deepCopy());
            }
        }
        JsonObject defaultItem = new JsonObject();
        defaultItem.addProperty("content", "你好，有什么问题或建议请告诉我们");
        defaultItem.addProperty("pub_date", System.currentTimeMillis() / 1000);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "success");
        answer.add("default_item", defaultItem);
        answer.add("data", data);
        return answer;
    }

    private static LifeServer.Raw raw(JsonObject body) {
        return new LifeServer.Raw(200, "application/json; charset=utf-8",
                LifeServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
