/* Stand-in for the app's server (not public): video play info, as the video player fetches it. */
package lifeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class VideoApi {
    static final int STATUS_PLAYABLE = 10;
    static final int STATUS_NOT_EXIST = 40;

    private VideoApi() {
    }

    static void register(LifeServer server) {
        server.route("/life/client/video/play_info", req -> playInfo(server.store, req));
    }

    /**
     * model.data.videoplay.VideoResponse, not in the usual envelope: {code, message, video_info:
     * {video_id, video_duration (s), status, video_list: {video_1: {definition, main_url,
     * backup_url_1 (both Base64), bitrate, vwidth, vheight}}}}. An unknown video_id has status 40
     * and no streams.
     */
    static Object playInfo(Store store, Req req) {
        String videoId = req.str("video_id") == null ? "" : req.str("video_id");
        JsonObject video = null;
        for (JsonObject item : store.items.values()) {
            JsonElement v = item.get("video");
            if (v != null && videoId.equals(v.getAsJsonObject().get("id").getAsString())) {
                video = v.getAsJsonObject();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("video_id", videoId);
        JsonObject list = new JsonObject();
        if (video != null) {
            String url = base64(store.videoUrl(video));
            JsonObject meta = new JsonObject();
            meta.addProperty("definition", req.str("definition") == null ? "480p" : req.str("definition"));
            meta.addProperty("main_url", url);
            meta.addProperty("backup_url_1", url);
            meta.addProperty("bitrate", 800000);
            meta.addProperty("vwidth", video.get("width").getAsInt());
            meta.addProperty("vheight", video.get("height").getAsInt());
            list.add("video_1", meta);
            info.addProperty("video_duration", video.get("duration").getAsDouble());
        }
        info.addProperty("status", video != null ? STATUS_PLAYABLE : STATUS_NOT_EXIST);
        info.add("video_list", list);
        JsonObject body = new JsonObject();
        body.addProperty("code", video != null ? 0 : STATUS_NOT_EXIST);
        body.addProperty("message", video != null ? "success" : "video not found");
        body.add("video_info", info);
        return new LifeServer.Raw(200, "application/json; charset=utf-8",
                LifeServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
