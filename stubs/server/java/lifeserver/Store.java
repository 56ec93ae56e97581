/* Stand-in for the app's server (not public): its in-memory state, seeded from stubs/server/seed.json. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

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
    final Set<String> favourites = new HashSet<>();     // user:item (biz_type 3)
    final Set<String> goodsFavourites = new HashSet<>(); // user:goods (biz_type 1)
    final Set<String> commentLikes = new HashSet<>();   // user:comment (DetailApi)
    final Set<String> topicFollows = new HashSet<>();   // user:topic
    final Set<String> placeFavourites = new HashSet<>(); // user:place
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();  // name under /static/
    private final Map<String, int[]> imageSizes = new HashMap<>(); // name -> width, height (image)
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
        pairs(seed, "goods_favourites", goodsFavourites);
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

    /** The favourites of a biz_type: 1 goods, 2 places, else (3) items. */
    Set<String> favouriteSet(int bizType) {
        return bizType == 1 ? goodsFavourites : bizType == 2 ? placeFavourites : favourites;
    }

    // ---- model shapes ----

    /** Width and height of a stored picture, read from its header (0, 0 when it is none). */
    private int[] imageSize(String name) {
        return imageSizes.computeIfAbsent(name, n -> {
            byte[] file = files.get(n);
            if (file == null) return new int[]{0, 0};
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(file))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (!readers.hasNext()) return new int[]{0, 0};
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            } catch (IOException e) {
                return new int[]{0, 0};
            }
        });
    }

    /** model.Image for a file under /static/, with the file's own size. */
    JsonObject image(String name) {
        JsonObject image = new JsonObject();
        int[] size = imageSize(name);
        image.addProperty("width", size[0]);
        image.addProperty("height", size[1]);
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
        topic.addProperty("schema", topicSchema(id));
        return topic;
    }

    /** A topic's link; an activity topic's (one with an activity_card) names its page (WebApi) as activity_url. */
    String topicSchema(long id) {
        String link = "life1389://topic?topic_id=" + id;
        if (!topics.containsKey(id) || !topics.get(id).has("activity_card")) return link;
        return link + "&activity_url=" + java.net.URLEncoder.encode(WebApi.ACTIVITY_PAGE + id + ".html", StandardCharsets.UTF_8);
    }

    /**
     * model.ShareModel: the link, title, text and picture, and the WeChat templates that fill the
     * message from them (StringTemplate schema/key_list, ShareImage icon: the field holding the picture).
     */
    JsonObject share(String url, String title, String content, String imageName, boolean video) {
        JsonObject share = new JsonObject();
        share.addProperty("share_url", url);
        share.addProperty("title", title);
        share.addProperty("content", content);
        if (imageName != null) share.add("content_image", image(imageName));
        JsonObject weixin = new JsonObject();
        weixin.add("title", template("title"));
        weixin.add("desc", template("content"));
        JsonObject icon = new JsonObject();
        icon.addProperty("icon", "content_image");
        icon.addProperty("is_video", video ? 1 : 0);
        weixin.add("share_icon", icon);
        share.add("weixin_share", weixin);
        return share;
    }

    private static JsonObject template(String field) {
        JsonObject template = new JsonObject();
        template.addProperty("schema", "%s");
        JsonArray keys = new JsonArray();
        keys.add(field);
        template.add("key_list", keys);
        return template;
    }

    /** An item's share: its page link, its title (else the start of its text), text and first picture. */
    JsonObject itemShare(JsonObject row) {
        String text = row.get("text").getAsString();
        String title = row.get("title").getAsString().isEmpty() ? text.substring(0, Math.min(20, text.length())) : row.get("title").getAsString();
        JsonArray images = row.getAsJsonArray("images");
        return share("https://m.example/item/" + row.get("id").getAsLong(), title, text,
                images.size() > 0 ? images.get(0).getAsString() : null, row.has("video"));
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
        if (images.size() > 0) itemVideo.add("cover_info", imageInfo(images.get(0).getAsJsonObject()));
        itemVideo.addProperty("duration", video.get("duration").getAsDouble());
        itemVideo.addProperty("video_width", video.get("width").getAsInt());
        itemVideo.addProperty("video_height", video.get("height").getAsInt());
        itemVideo.add("video_high", stream);
        item.add("video", itemVideo);
        item.add("feed_video", stream);
        item.addProperty("video_duration", video.get("duration").getAsDouble());
    }

    /** model.ImageInfo: the one picture in every size. */
    private static JsonObject imageInfo(JsonObject image) {
        JsonObject info = new JsonObject();
        for (String size : new String[]{"small", "middle", "large", "origin"}) info.add(size, image);
        return info;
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
            infos.add(imageInfo(image));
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
        item.add("share", itemShare(row));
        JsonArray goodsList = new JsonArray();
        for (JsonObject g : goods.values()) {
            if (g.has("items") && g.getAsJsonArray("items").contains(new JsonPrimitive(id))) goodsList.add(GoodsApi.extensive(this, g, viewer));
        }
        item.add("goods_list", goodsList);
        item.addProperty("default_schema", "life1389://detail?item_id=" + id + "&item_type=" + row.get("type").getAsLong());
        item.addProperty("log_pb", "");
        return item;
    }
}
