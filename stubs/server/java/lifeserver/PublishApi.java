/* Stand-in for the app's server (not public): publishing (upload auth, file upload, create the post). */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class PublishApi {
    private PublishApi() {
    }

    static void register(LifeServer server) {
        Store store = server.store;
        server.route("/life/client/openapi/get_auth", req -> auth(req));
        server.route("/life/client/upload/file", req -> upload(store, req));
        server.route("/life/client/item/publish", req -> publish(store, req));
    }

    /** Upload token for the signed-in user. */
    static JsonObject auth(Req req) throws LifeServer.ApiError {
        long user = req.requireUser();
        JsonObject data = new JsonObject();
        data.addProperty("AuthSha1", Integer.toHexString(("upload:" + user + ":" + req.sessionId).hashCode()));
        return data;
    }

    /** Stores the body as a file served under /static/; answers its uri (the name) and url. */
    static JsonObject upload(Store store, Req req) throws LifeServer.ApiError {
        if (!"POST".equals(req.method) || req.body.length == 0) {
            throw new LifeServer.ApiError(1, "empty upload");
        }
        String original = req.str("name") == null ? "file" : req.str("name").replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "up" + (store.nextId++) + "_" + original;
        store.files.put(name, req.body);
        JsonObject data = new JsonObject();
        data.addProperty("uri", name);
        data.addProperty("url", store.baseUrl + "/static/" + name);
        return data;
    }

    /**
     * Creates a post of the signed-in user from uploaded files: type 0 note (image_uris, comma
     * separated, each an uploaded file), type 1 video (video_id, cover_uri, video_width,
     * video_height, duration in ms); poi_ids (comma separated) are the places it shows, listed in
     * their items. Answers model.PublishResult {id, id_str, share, price_share}.
     */
    static JsonObject publish(Store store, Req req) throws LifeServer.ApiError {
        long user = req.requireUser();
        int type = (int) req.num("type", 0);
        String text = req.str("text") == null ? "" : req.str("text");
        JsonArray images = new JsonArray();
        if (type == 1) {
            String video = req.str("video_id");
            if (video == null || !store.files.containsKey(video)) {
                throw new LifeServer.ApiError(2, "no such video");
            }
            String cover = req.str("cover_uri");
            if (cover != null && store.files.containsKey(cover)) images.add(cover);
        } else {
            for (String uri : req.list("image_uris")) {
                if (!store.files.containsKey(uri)) throw new LifeServer.ApiError(2, "no such image: " + uri);
                images.add(uri);
            }
            if (images.size() == 0) throw new LifeServer.ApiError(2, "no images");
        }
        if (text.trim().isEmpty()) throw new LifeServer.ApiError(3, "empty text");
        long id = store.nextId++;
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("type", type == 1 ? 2 : 1);
        row.addProperty("author", user);
        row.addProperty("title", "");
        row.addProperty("text", text);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        row.add("channels", new JsonArray());
        JsonArray topics = new JsonArray();
        long topic = req.num("topic_id", 0);
        if (topic > 0 && store.topics.containsKey(topic)) topics.add(topic);
        row.add("topics", topics);
        row.add("images", images);
        if (type == 1) {
            // The stored video in the shape the seed's video items have (Store.addVideo reads it).
            JsonObject video = new JsonObject();
            video.addProperty("id", req.str("video_id"));
            video.addProperty("file", req.str("video_id"));
            video.addProperty("width", req.num("video_width", 0));
            video.addProperty("height", req.num("video_height", 0));
            video.addProperty("duration", req.num("duration", 0) / 1000.0);
            row.add("video", video);
        }
        if (req.str("price") != null) row.addProperty("price", req.str("price"));
        store.items.put(id, row);
        java.util.List<String> pois = req.list("poi_ids");
        for (JsonObject place : store.goods.values()) {
            if (place.get("type").getAsInt() == 2 && pois.contains(place.get("id").getAsString())) place.getAsJsonArray("items").add(id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("id_str", String.valueOf(id));
        data.add("share", store.itemShare(row));
        JsonObject activity = store.topics.get(topic);
        if (row.has("price") && activity != null && activity.has("activity_card") && images.size() > 0) {
            data.add("price_share", priceShare(store, row, activity));
        }
        return data;
    }

    /**
     * model.PriceShare of a post with a price in an activity topic: the topic's card with the row of
     * share buttons on its lower band (toast, in the card's pixels), and the post's first picture
     * with the areas where the author's name and price (tip) and the QR code of the post's link go.
     */
    static JsonObject priceShare(Store store, JsonObject row, JsonObject topic) {
        JsonObject card = store.image(topic.get("activity_card").getAsString());
        int cw = card.get("width").getAsInt(), ch = card.get("height").getAsInt();
        JsonObject toast = new JsonObject();
        toast.add("image", card);
        toast.add("button_center", point(cw / 12, ch * 4 / 5));
        toast.addProperty("button_gap", Math.max(1, cw / 25));
        toast.addProperty("button_width", Math.max(1, cw / 8));
        JsonObject picture = store.image(row.getAsJsonArray("images").get(0).getAsString());
        int w = picture.get("width").getAsInt(), h = picture.get("height").getAsInt(), side = Math.min(w, h) / 3;
        JsonObject tip = new JsonObject();
        tip.addProperty("user_name", store.users.get(row.get("author").getAsLong()).get("name").getAsString());
        tip.addProperty("tip", "剁手了 " + row.get("price").getAsString() + "元");
        tip.add("area", area(w / 10, h / 10, w * 9 / 10, h / 4));
        JsonObject qr = new JsonObject();
        qr.addProperty("url", store.itemShare(row).get("share_url").getAsString());
        qr.add("area", area(w - side - w / 20, h - side - h / 20, w - w / 20, h - h / 20));
        JsonArray extra = new JsonArray();
        extra.add(extraData(1, "tip", tip));
        extra.add(extraData(2, "qr_code", qr));
        JsonObject image = new JsonObject();
        image.add("image", picture);
        image.add("extra_data", extra);
        JsonObject share = new JsonObject();
        share.add("toast", toast);
        share.add("download_image", image);
        share.addProperty("topic_id", topic.get("id").getAsLong());
        share.addProperty("topic_title", topic.get("title").getAsString());
        return share;
    }

    private static JsonObject extraData(int type, String field, JsonObject value) {
        JsonObject data = new JsonObject();
        data.addProperty("data_type", type);
        data.add(field, value);
        return data;
    }

    private static JsonObject area(int left, int top, int right, int bottom) {
        JsonObject area = new JsonObject();
        area.add("left_top", point(left, top));
        area.add("right_bottom", point(right, bottom));
        return area;
    }

    private static JsonObject point(int x, int y) {
        JsonObject point = new JsonObject();
        point.addProperty("x", x);
        point.addProperty("y", y);
        return point;
    }
}
