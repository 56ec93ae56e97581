/* Stand-in for the app's server (not public): its in-memory state, seeded from stubs/server/seed.json. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, items (posts), topics, comments, likes, follows, favourites, messages and uploaded files,
 * plus the app configuration (channels, guide options, launch screens, settings). Relations are
 * kept as "a:b" keys; counts are always computed from them. Also turns rows into the JSON shapes
 * of the app's model classes (LiteUser, ClientItem, Image, Topic).
 */
public final class Store {
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> items = new LinkedHashMap<>();
    final Map<Long, JsonObject> topics = new LinkedHashMap<>();
    final Map<Long, JsonObject> goods = new LinkedHashMap<>();  // goods (type 1) and places (type 2) (GoodsApi)
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, Long> dotClicks = new HashMap<>(); // user:dot_type -> newest message id when clicked (MessageApi)
    final Set<String> likes = new HashSet<>();          // user:item
    final Set<String> follows = new HashSet<>();        // follower:followee
    final Set<String> favourites = new HashSet<>();     // user:item
    final Set<String> commentLikes = new HashSet<>();   // user:comment (DetailApi)
    final Set<String> topicFollows = new HashSet<>();   // user:topic
    final Set<String> placeFavourites = new HashSet<>(); // user:place
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();  // name under /static/
    final Map<String, Long> sessions = new HashMap<>(); // sessionid -> user id
    final Map<String, List<Integer>> deviceChannels = new HashMap<>(); // device -> chosen list ids
    final List<JsonObject> feedbacks = new ArrayList<>();       // sent feedback, oldest first (SettingsApi)
    final Map<Long, JsonObject> timelineConfigs = new HashMap<>(); // user -> timeline_config (SettingsApi)
    final Map<String, Integer> searchCounts = new HashMap<>();  // search keyword -> times searched (SearchApi)
    final JsonObject config;
    long nextId = 100000;
    String baseUrl = "";

    private Store(JsonObject seed) {
        config = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("items")) items.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("topics")) topics.put(id(e), e.getAsJsonObject());
        if (seed.has("goods")) for (JsonElement e : seed.getAsJsonArray("goods")) goods.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
        pairs(seed, "likes", likes);
        pairs(seed, "follows", follows);
        pairs(seed, "favourites", favourites);
        pairs(seed, "topic_follows", topicFollows);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
    }

    public static Store load(String seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    private static long id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsLong();
    }

    private static void pairs(JsonObject seed, String name, Set<String> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            into.add(key(e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray().get(1).getAsLong()));
        }
    }

    static String key(long a, long b) {
        return a + ":" + b;
    }

    synchronized long newId() {
        return ++nextId;
    }

    /** Opens a session for a user (as a sign-in does); returns the sessionid cookie value. */
    public synchronized String signIn(long userId) {
        String sessionId = "s" + newId();
        sessions.put(sessionId, userId);
        return sessionId;
    }

    Long sessionUser(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Number of relations in set whose right side is id. */
    static int countTo(Set<String> set, long id) {
        int n = 0;
        for (String k : set) if (k.endsWith(":" + id)) n++;
        return n;
    }

    static int countFrom(Set<String> set, long id) {
        int n = 0;
        for (String k : set) if (k.startsWith(id + ":")) n++;
        return n;
    }

    /**
     * Whether a list (channel) holds the item: 1 all, 2 the viewer's own items and those of authors the
     * viewer follows (a new post's status shows there and the list is refreshed after it), else the item's channels.
     */
    boolean inList(JsonObject item, int listType, Long viewer) {
        if (listType == 1 || listType == 0) return true;
        if (listType == 2) return viewer != null && (item.get("author").getAsLong() == viewer || follows.contains(key(viewer, item.get("author").getAsLong())));
        for (JsonElement c : item.getAsJsonArray("channels")) if (c.getAsInt() == listType) return true;
        return false;
    }

    // ---- model shapes ----

    /** model.Image for a file under /static/. */
    JsonObject image(String name) {
        JsonObject image = new JsonObject();
        image.addProperty("width", 720);
        image.addProperty("height", 720);
        image.addProperty("uri", name);
        JsonArray urls = new JsonArray();
        JsonObject url = new JsonObject();
        url.addProperty("url", baseUrl + "/static/" + name);
        urls.add(url);
        image.add("url_list", urls);
        image.addProperty("is_gif", false);
        image.addProperty("adaptation", false);
        return image;
    }

    /** model.LiteUser as the viewer sees it. */
    JsonObject liteUser(long id, Long viewer) {
        JsonObject row = users.get(id);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("screen_name", row == null ? "" : row.get("name").getAsString());
        if (row != null && row.has("avatar")) user.add("avatar", image(row.get("avatar").getAsString()));
        user.addProperty("is_following", viewer != null && follows.contains(key(viewer, id)));
        user.addProperty("followers_count", countTo(follows, id));
        user.addProperty("followings_count", countFrom(follows, id));
        int liked = 0;
        for (JsonObject item : items.values()) {
            if (item.get("author").getAsLong() == id) liked += countTo(likes, item.get("id").getAsLong());
        }
        user.addProperty("like_count", liked);
        user.addProperty("level", 0);
        user.addProperty("description", row == null || !row.has("description") ? "" : row.get("description").getAsString());
        user.addProperty("status", 0);
        return user;
    }

    /** model.Topic. */
    JsonObject topicRef(long id) {
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id);
        topic.addProperty("title", topics.containsKey(id) ? topics.get(id).get("title").getAsString() : "");
        topic.addProperty("schema", "life1389://topic?topic_id=" + id);
        return topic;
    }

    /** Where a seeded video's file is served (under /static/). */
    String videoUrl(JsonObject video) {
        return baseUrl + "/static/" + video.get("file").getAsString();
    }

    /** A video item's model.Video (feed_video, video.video_high) and model.ItemVideo (video). */
    private void addVideo(JsonObject item, JsonObject video, JsonArray images) {
        JsonObject stream = new JsonObject();
        stream.addProperty("uri", video.get("id").getAsString());
        stream.addProperty("width", video.get("width").getAsInt());
        stream.addProperty("height", video.get("height").getAsInt());
        JsonArray urls = new JsonArray();
        JsonObject url = new JsonObject();
        url.addProperty("url", videoUrl(video));
        url.addProperty("expires", 3600);
        urls.add(url);
        stream.add("url_list", urls);
        JsonObject itemVideo = new JsonObject();
        itemVideo.addProperty("video_id", video.get("id").getAsString());
        if (images.size() > 0) itemVideo.add("cover_image", images.get(0));
        itemVideo.addProperty("duration", video.get("duration").getAsDouble());
        itemVideo.addProperty("video_width", video.get("width").getAsInt());
        itemVideo.addProperty("video_height", video.get("height").getAsInt());
        itemVideo.add("video_high", stream);
        item.add("video", itemVideo);
        item.add("feed_video", stream);
        item.addProperty("video_duration", video.get("duration").getAsDouble());
    }

    /** model.ClientItem with counts and the viewer's like/collect state computed from the relations. */
    /** A feed cell (cell_type 1) of an item as the viewer sees it; display_time in ms, as the app formats it. */
    JsonObject itemCell(JsonObject item, Long viewer) {
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_type", 1);
        cell.addProperty("cell_id", item.get("id").getAsLong());
        cell.addProperty("display_time", item.get("time").getAsLong() * 1000.0);
        cell.add("item", clientItem(item, viewer));
        cell.addProperty("log_pb", "");
        return cell;
    }

    JsonObject clientItem(JsonObject row, Long viewer) {
        long id = row.get("id").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("item_id", id);
        item.addProperty("item_str_id", String.valueOf(id));
        item.addProperty("item_type", row.get("type").getAsLong());
        item.addProperty("title", row.get("title").getAsString());
        item.addProperty("text", row.get("text").getAsString());
        item.addProperty("create_time", row.get("time").getAsLong() * 1000);
        item.add("author", liteUser(row.get("author").getAsLong(), viewer));
        int commentCount = 0;
        for (JsonObject c : comments) if (c.get("item").getAsLong() == id) commentCount++;
        JsonObject stats = new JsonObject();
        stats.addProperty("go_detail_count", row.has("views") ? row.get("views").getAsLong() : 0);
        stats.addProperty("impression_count", 0);
        stats.addProperty("comment_count", commentCount);
        stats.addProperty("like_count", countTo(likes, id));
        stats.addProperty("share_count", row.has("shares") ? row.get("shares").getAsLong() : 0);
        stats.addProperty("play_count", 0);
        item.add("stats", stats);
        JsonObject relation = new JsonObject();
        relation.addProperty("is_like", viewer != null && likes.contains(key(viewer, id)));
        relation.addProperty("is_collected", viewer != null && favourites.contains(key(viewer, id)));
        item.add("item_relation", relation);
        JsonArray images = new JsonArray();
        JsonArray infos = new JsonArray();
        for (JsonElement name : row.getAsJsonArray("images")) {
            JsonObject image = image(name.getAsString());
            images.add(image);
            JsonObject info = new JsonObject();
            for (String size : new String[]{"small", "middle", "large", "origin"}) info.add(size, image);
            infos.add(info);
        }
        JsonObject note = new JsonObject();
        note.add("multi_image", images);
        note.add("multi_thumb", images);
        note.addProperty("text", row.get("text").getAsString());
        if (images.size() > 0) note.add("cover_image", images.get(0));
        note.add("image_list", infos);
        item.add("note", note);
        item.add("cover_image_list", images);
        item.addProperty("more_img_count", 0); // images beyond cover_image_list: it carries them all
        JsonArray topicList = new JsonArray();
        for (JsonElement t : row.getAsJsonArray("topics")) topicList.add(topicRef(t.getAsLong()));
        item.add("topic_list", topicList);
        item.addProperty("visible", true);
        item.addProperty("preprocessing", false);
        item.addProperty("video_duration", 0.0);
        if (row.has("video")) addVideo(item, row.getAsJsonObject("video"), images);
        item.addProperty("default_schema", "life1389://detail?item_id=" + id);
        item.addProperty("log_pb", "");
        return item;
    }
}
