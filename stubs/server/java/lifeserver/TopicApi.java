/* Stand-in for the app's server (not public): topics (detail, latest and essence feeds, channel topic lists, newest topics). */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class TopicApi {
    private TopicApi() {
    }

    static final String LATEST_PATH = "https://api.example/life/client/topic/item_list";
    static final String ESSENCE_PATH = "https://api.example/life/client/topic/essence";

    static void register(LifeServer server) {
        Store s = server.store;
        server.route("/life/client/topic/detail", req -> detail(s, req));
        server.route("/life/client/topic/item_list", req -> feed(s, req, false));
        server.route("/life/client/topic/essence", req -> feed(s, req, true));
        server.route("/life/client/topic/channel_topics", req -> channelTopics(s, req));
        server.route("/life/client/topic/collecting_list", req -> newest(s, req));
        server.route("/life/client/item/recommend_topic", req -> recommend(s, req));
    }

    /** TopicDetailResponse {detail}: the topic with its follow state and its two feed tabs. */
    static JsonObject detail(Store s, Req req) throws LifeServer.ApiError {
        long id = req.num("topic_id", 0);
        if (!s.topics.containsKey(id)) throw new LifeServer.ApiError(4, "no such topic");
        JsonObject detail = topic(s, id, req.userId);
        JsonArray tabs = new JsonArray();
        tabs.add(tab("最新", LATEST_PATH, 1, "topic_latest"));
        tabs.add(tab("精华", ESSENCE_PATH, 2, "topic_essence"));
        detail.add("tab_feed_info_list", tabs);
        JsonObject row = s.topics.get(id);
        detail.add("share", s.share("https://m.example/topic/" + id, detail.get("title").getAsString(),
                detail.get("desc").getAsString(), row.has("cover") ? row.get("cover").getAsString() : null, false));
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        return data;
    }

    private static JsonObject tab(String name, String path, int listType, String pageType) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.addProperty("path", path);
        tab.addProperty("list_type", listType);
        tab.addProperty("page_type", pageType);
        return tab;
    }

    /** model.TopicDetail of one topic as the viewer sees it. */
    static JsonObject topic(Store s, long id, Long viewer) {
        JsonObject row = s.topics.get(id);
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("topic_id", String.valueOf(id));
        t.addProperty("title", row.get("title").getAsString());
        t.addProperty("desc", row.has("desc") ? row.get("desc").getAsString() : "");
        if (row.has("cover")) t.add("cover", s.image(row.get("cover").getAsString()));
        t.addProperty("topic_schema", s.topicSchema(id));
        t.addProperty("follower_num", Store.countTo(s.topicFollows, id));
        t.addProperty("is_following", viewer != null && s.topicFollows.contains(Store.key(viewer, id)));
        List<JsonObject> items = items(s, id);
        t.addProperty("item_count", items.size());
        t.addProperty("last_publish_time", items.isEmpty() ? 0 : items.get(0).get("time").getAsLong() * 1000);
        JsonArray users = new JsonArray();
        for (String k : s.topicFollows) {
            if (k.endsWith(":" + id) && users.size() < 3) users.add(s.liteUser(Long.parseLong(k.substring(0, k.indexOf(':'))), viewer));
        }
        t.add("lite_user_list", users);
        JsonArray images = new JsonArray();
        for (JsonObject item : items) {
            if (item.has("images") && item.getAsJsonArray("images").size() > 0 && images.size() < 3) {
                images.add(s.image(item.getAsJsonArray("images").get(0).getAsString()));
            }
        }
        t.add("image_list", images);
        t.addProperty("log_pb", "");
        return t;
    }

    /** The topic's items, newest first. */
    static List<JsonObject> items(Store s, long topicId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : s.items.values()) {
            if (item.has("topics")) {
                for (JsonElement t : item.getAsJsonArray("topics")) {
                    if (t.getAsLong() == topicId) {
                        list.add(item);
                        break;
                    }
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return list;
    }

    /**
     * FixedResponse of the topic's items as item cells (cell_type 1), paged by offset/count: the
     * latest tab newest first; the essence tab only liked items, most liked first.
     */
    static JsonObject feed(Store s, Req req, boolean essence) {
        long id = req.num("topic_id", 0);
        List<JsonObject> list = s.topics.containsKey(id) ? items(s, id) : new ArrayList<>();
        if (essence) {
            list.removeIf(item -> Store.countTo(s.likes, item.get("id").getAsLong()) == 0);
            list.sort((a, b) -> Integer.compare(Store.countTo(s.likes, b.get("id").getAsLong()), Store.countTo(s.likes, a.get("id").getAsLong())));
        }
        JsonArray cells = new JsonArray();
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 6));
        for (int i = offset; i < Math.min(list.size(), offset + count); i++) {
            cells.add(s.itemCell(list.get(i), req.userId));
        }
        return page(cells, offset, list.size());
    }

    /**
     * FixedResponse of topic cells (cell_type 21) of a topic channel (list_type: 1 all, 2 the
     * topics the viewer follows, else the channel's topics), paged by offset/count; with
     * with_recent_use_topics=1 also the topics of the viewer's own posts as recent_use_topics.
     */
    static JsonObject channelTopics(Store s, Req req) {
        int listType = (int) req.num("list_type", 1);
        List<Long> ids = new ArrayList<>();
        for (JsonObject row : s.topics.values()) {
            long id = row.get("id").getAsLong();
            boolean in;
            if (listType == 1) {
                in = true;
            } else if (listType == 2) {
                in = req.userId != null && s.topicFollows.contains(Store.key(req.userId, id));
            } else {
                in = false;
                if (row.has("channels")) for (JsonElement c : row.getAsJsonArray("channels")) in |= c.getAsInt() == listType;
            }
            if (in) ids.add(id);
        }
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 20));
        JsonArray cells = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + count); i++) cells.add(topicCell(s, ids.get(i), req.userId));
        JsonObject data = page(cells, offset, ids.size());
        if ("1".equals(req.str("with_recent_use_topics")) && req.userId != null) {
            JsonArray recent = new JsonArray();
            List<Long> seen = new ArrayList<>();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject item : s.items.values()) if (item.get("author").getAsLong() == req.userId) mine.add(item);
            mine.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            for (JsonObject item : mine) {
                if (!item.has("topics")) continue;
                for (JsonElement t : item.getAsJsonArray("topics")) {
                    if (!seen.contains(t.getAsLong()) && s.topics.containsKey(t.getAsLong())) {
                        seen.add(t.getAsLong());
                        recent.add(topicCell(s, t.getAsLong(), req.userId));
                    }
                }
            }
            data.add("recent_use_topics", recent);
        }
        return data;
    }

    /**
     * {topic_list: [model.Topic]} for a post being written: the topics that share a two-character
     * piece of their title with content, those sharing the most first.
     */
    static JsonObject recommend(Store s, Req req) {
        String content = req.str("content") == null ? "" : req.str("content");
        java.util.Map<Long, Integer> hits = new java.util.HashMap<>();
        for (JsonObject row : s.topics.values()) {
            String title = row.get("title").getAsString();
            int n = 0;
            for (int i = 0; i + 2 <= title.length(); i++) if (content.contains(title.substring(i, i + 2))) n++;
            if (n > 0) hits.put(row.get("id").getAsLong(), n);
        }
        List<Long> ids = new ArrayList<>(hits.keySet());
        ids.sort((a, b) -> hits.get(b).equals(hits.get(a)) ? Long.compare(a, b) : Integer.compare(hits.get(b), hits.get(a)));
        JsonArray list = new JsonArray();
        for (long id : ids) list.add(s.topicRef(id));
        JsonObject data = new JsonObject();
        data.add("topic_list", list);
        return data;
    }

    /** FixedResponse of topic cells, the topics with the newest posts first, paged by offset/count. */
    static JsonObject newest(Store s, Req req) {
        List<Long> ids = new ArrayList<>(s.topics.keySet());
        ids.sort((a, b) -> Long.compare(latest(s, b), latest(s, a)));
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 6));
        JsonArray cells = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + count); i++) cells.add(topicCell(s, ids.get(i), req.userId));
        return page(cells, offset, ids.size());
    }

    private static long latest(Store s, long topicId) {
        List<JsonObject> items = items(s, topicId);
        return items.isEmpty() ? 0 : items.get(0).get("time").getAsLong();
    }

    private static JsonObject topicCell(Store s, long id, Long viewer) {
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_type", 21);
        cell.addProperty("cell_id", id);
        cell.add("topic", topic(s, id, viewer));
        cell.addProperty("log_pb", "");
        return cell;
    }

    private static JsonObject page(JsonArray cells, int offset, int total) {
        JsonObject data = new JsonObject();
        data.add("data", cells);
        data.addProperty("has_more", offset + cells.size() < total);
        data.addProperty("offset", offset + cells.size());
        data.addProperty("count", cells.size());
        data.addProperty("status", 0);
        data.addProperty("message", "");
        return data;
    }
}
