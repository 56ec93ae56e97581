/* Stand-in for the app's server (not public): the home feed. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class FeedApi {
    private FeedApi() {
    }

    static void register(LifeServer server) {
        server.route("/life/client/feed/stream", req -> stream(server.store, req));
        server.route("/life/client/feed/recommend_follow", req -> recommendFollow(server.store, req));
        server.route("/life/client/feed/fetch_rank", req -> fetchRank(server.store, req));
    }

    /**
     * model.StreamResponse for one list (list_type = the channel's list_id), newest first, paged by
     * time in seconds. direction 1 (refresh): items newer than max_time (all when 0); when more than
     * count are newer, the newest count come with clear_old, as the gap cannot be filled.
     * direction 2 (load more): items older than min_time. min_time/max_time of the answer are those
     * of the page (0 for an empty page); has_more tells whether older items remain below it.
     * The community channel holds every item, as community cells, each followed by its favour cells.
     */
    static JsonObject stream(Store store, Req req) {
        int listType = (int) req.num("list_type", 1);
        long minTime = req.num("min_time", 0);
        long maxTime = req.num("max_time", 0);
        int count = (int) Math.max(1, Math.min(20, req.num("count", 6)));
        int direction = (int) req.num("direction", 1);
        boolean community = isCommunity(store, listType);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : store.items.values()) {
            if (community || store.inList(item, listType, req.userId)) list.add(item);
        }
        list.sort((a, b) -> Long.compare(time(b), time(a)));
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject item : list) {
            if (direction == 2 ? (minTime == 0 || time(item) < minTime) : (maxTime == 0 || time(item) > maxTime)) {
                candidates.add(item);
            }
        }
        List<JsonObject> page = candidates.subList(0, Math.min(count, candidates.size()));
        boolean clearOld = direction != 2 && maxTime != 0 && candidates.size() > count;
        long pageMin = page.isEmpty() ? 0 : time(page.get(page.size() - 1));
        long pageMax = page.isEmpty() ? 0 : time(page.get(0));
        long below = !page.isEmpty() ? pageMin : direction == 2 || minTime != 0 ? minTime : maxTime;
        boolean hasMore = false;
        for (JsonObject item : list) {
            hasMore |= below != 0 && time(item) < below;
        }
        JsonArray cells = new JsonArray();
        for (JsonObject item : page) {
            if (!community) {
                cells.add(store.itemCell(item, req.userId));
                // in 推荐 (list 1) the card of all topics follows the second newest item, so it comes once, on its page
                if (listType == 1 && list.indexOf(item) == 1 && !store.topics.isEmpty()) cells.add(topicListCell(store, item, req.userId));
                continue;
            }
            cells.add(communityCell(store, item, req.userId));
            for (JsonObject cell : favourCells(store, item, req.userId)) cells.add(cell);
            // the recommended users follow the second newest item, so they come once, on its page
            if (list.indexOf(item) == 1) {
                JsonObject users = recommendUsersCell(store, item, req.userId);
                if (users != null) cells.add(users);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("clear_old", clearOld);
        data.add("data", cells);
        data.addProperty("direction", direction);
        data.addProperty("max_time", pageMax);
        data.addProperty("min_time", pageMin);
        data.addProperty("status", 0);
        data.addProperty("message", "");
        data.addProperty("has_more", hasMore);
        return data;
    }

    /** Whether the channel list_type is the community one (tag "community"), whose feed is of community cells. */
    static boolean isCommunity(Store store, int listType) {
        for (JsonElement e : store.config.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            if (channel.get("list_id").getAsInt() == listType && channel.has("tag")
                    && "community".equals(channel.get("tag").getAsString())) return true;
        }
        return false;
    }

    /**
     * A community cell (cell_type 13, model.CommunityCell) of an item: the item with the goods that
     * list it, the users who liked it and its two newest comments.
     */
    static JsonObject communityCell(Store store, JsonObject row, Long viewer) {
        long id = row.get("id").getAsLong();
        JsonObject item = store.clientItem(row, viewer);
        if (item.has("video")) {
            JsonObject video = item.getAsJsonObject("video");
            if (!video.has("text")) video.addProperty("text", row.get("text").getAsString());
        }
        JsonArray liked = new JsonArray();
        for (String like : store.likes) {
            if (like.endsWith(":" + id)) liked.add(store.liteUser(Long.parseLong(like.substring(0, like.indexOf(':'))), viewer));
        }
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject c : store.comments) if (c.get("item").getAsLong() == id && !c.has("root")) own.add(c);
        own.sort((a, b) -> Long.compare(time(b), time(a)));
        JsonArray commentList = new JsonArray();
        for (JsonObject c : own.subList(0, Math.min(2, own.size()))) commentList.add(DetailApi.comment(store, c, viewer));
        JsonObject communityCell = new JsonObject();
        communityCell.add("community_item", item);
        communityCell.add("community_liked_user_list", liked);
        communityCell.add("community_comment_list", commentList);
        communityCell.addProperty("display_control", 1023); // every section but the collection's menu (1024)
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_type", 13);
        cell.addProperty("cell_id", id);
        cell.addProperty("display_time", time(row) * 1000.0);
        cell.add("community_cell", communityCell);
        cell.addProperty("log_pb", "");
        return cell;
    }

    /**
     * Favour cells (cell_type 14, model.CommunityCollectGoods) of the goods whose newest item this is:
     * one for each user (not its author) who collected them, timed as the item.
     */
    static List<JsonObject> favourCells(Store store, JsonObject row, Long viewer) {
        long id = row.get("id").getAsLong();
        long author = row.get("author").getAsLong();
        List<JsonObject> cells = new ArrayList<>();
        for (JsonObject goods : store.goods.values()) {
            if (goods.get("type").getAsInt() != 1 || newest(store, goods) != row) continue;
            for (long user : store.users.keySet()) {
                if (user == author || !collected(store, goods, user)) continue;
                JsonObject collect = new JsonObject();
                collect.add("user", store.liteUser(user, viewer));
                JsonArray list = new JsonArray();
                list.add(GoodsApi.extensive(store, goods, viewer));
                collect.add("goods", list);
                collect.add("recommend_item", store.clientItem(row, viewer));
                JsonObject cell = new JsonObject();
                cell.addProperty("cell_type", 14);
                cell.addProperty("cell_id", goods.get("id").getAsLong() * 100000 + user);
                cell.addProperty("display_time", time(row) * 1000.0);
                cell.add("community_collect_goods", collect);
                cell.addProperty("log_pb", "");
                cells.add(cell);
            }
        }
        return cells;
    }

    /** The newest item that a goods row lists, or null. */
    private static JsonObject newest(Store store, JsonObject goods) {
        JsonObject newest = null;
        for (JsonElement e : goods.getAsJsonArray("items")) {
            JsonObject item = store.items.get(e.getAsLong());
            if (item != null && (newest == null || time(item) > time(newest))) newest = item;
        }
        return newest;
    }

    /** Whether the user has collected the goods, as the goods card tells that user. */
    private static boolean collected(Store store, JsonObject goods, long user) {
        return GoodsApi.extensive(store, goods, user).getAsJsonObject("goods_items").get("is_collection").getAsBoolean();
    }

    /**
     * The recommended-users cell (cell_type 3, feed_users: model.FeedUsers) of the users the viewer
     * neither is nor follows, timed as the item it follows; null when there are none.
     */
    static JsonObject recommendUsersCell(Store store, JsonObject row, Long viewer) {
        JsonArray users = new JsonArray();
        for (long user : store.users.keySet()) {
            if (viewer != null && (user == viewer || store.follows.contains(Store.key(viewer, user)))) continue;
            users.add(store.liteUser(user, viewer));
        }
        if (users.size() == 0) return null;
        JsonObject feedUsers = new JsonObject();
        feedUsers.addProperty("title", "推荐关注");
        feedUsers.add("users", users);
        return cardCell(3, row, "feed_users", feedUsers);
    }

    /**
     * The topic list card (cell_type 7, topic_list_card: model.TopicListCard) of every topic, timed as
     * the item it follows; its link opens the list of all topics (topic_list, list_type 1).
     */
    static JsonObject topicListCell(Store store, JsonObject row, Long viewer) {
        JsonArray topics = new JsonArray();
        for (long id : store.topics.keySet()) topics.add(TopicApi.topic(store, id, viewer));
        JsonObject card = new JsonObject();
        card.addProperty("title", "热门话题");
        card.addProperty("link_text", "查看全部");
        card.addProperty("schema", "life1389://topic_list?list_type=1");
        card.add("topic_list", topics);
        return cardCell(7, row, "topic_list_card", card);
    }

    /** A card cell of this type timed as the item it follows, holding its payload under field. */
    private static JsonObject cardCell(int cellType, JsonObject row, String field, JsonObject payload) {
        JsonObject cell = new JsonObject();
        cell.addProperty("cell_type", cellType);
        cell.addProperty("cell_id", row.get("id").getAsLong());
        cell.addProperty("display_time", time(row) * 1000.0);
        cell.add(field, payload);
        cell.addProperty("log_pb", "");
        return cell;
    }

    private static long time(JsonObject item) {
        return item.get("time").getAsLong();
    }

    /**
     * model.StreamResponse of user cards (cell_type 8, user_item_card {user, items}) for users the
     * viewer neither is nor follows and who have posted, each timed by their newest item and paged
     * by time like the stream: direction 1 newer than max_time (all when 0), 2 older than min_time.
     */
    static JsonObject recommendFollow(Store store, Req req) {
        long minTime = req.num("min_time", 0);
        long maxTime = req.num("max_time", 0);
        int count = (int) Math.max(1, Math.min(20, req.num("count", 6)));
        int direction = (int) req.num("direction", 1);
        java.util.Map<Long, Long> newest = new java.util.HashMap<>();
        for (JsonObject item : store.items.values()) {
            long author = item.get("author").getAsLong();
            if (req.userId != null && (author == req.userId || store.follows.contains(Store.key(req.userId, author)))) continue;
            newest.merge(author, time(item), Math::max);
        }
        List<Long> users = new ArrayList<>(newest.keySet());
        users.sort((a, b) -> Long.compare(newest.get(b), newest.get(a)));
        List<Long> page = new ArrayList<>();
        boolean hasMore = false;
        for (long user : users) {
            long t = newest.get(user);
            boolean fits = direction == 2 ? (minTime == 0 || t < minTime) : (maxTime == 0 || t > maxTime);
            if (fits && page.size() < count) page.add(user);
            else if (!page.isEmpty() && t < newest.get(page.get(page.size() - 1))) hasMore = true;
        }
        JsonArray cells = new JsonArray();
        for (long user : page) {
            JsonObject card = new JsonObject();
            card.add("user", store.liteUser(user, req.userId));
            JsonArray items = new JsonArray();
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject item : store.items.values()) if (item.get("author").getAsLong() == user) own.add(item);
            own.sort((a, b) -> Long.compare(time(b), time(a)));
            for (JsonObject item : own.subList(0, Math.min(3, own.size()))) items.add(store.clientItem(item, req.userId));
            card.add("items", items);
            JsonObject cell = new JsonObject();
            cell.addProperty("cell_type", 8);
            cell.addProperty("cell_id", user);
            cell.addProperty("display_time", newest.get(user) * 1000.0);
            cell.add("user_item_card", card);
            cell.addProperty("log_pb", "");
            cells.add(cell);
        }
        JsonObject data = new JsonObject();
        data.addProperty("clear_old", false);
        data.add("data", cells);
        data.addProperty("direction", direction);
        data.addProperty("max_time", page.isEmpty() ? 0 : newest.get(page.get(0)));
        data.addProperty("min_time", page.isEmpty() ? 0 : newest.get(page.get(page.size() - 1)));
        data.addProperty("status", 0);
        data.addProperty("message", "");
        data.addProperty("has_more", hasMore);
        return data;
    }

    /**
     * model.FetchFeedRankResponse for the signed-in viewer: rank = 1 + the number of users whose
     * items got more likes than the viewer's; shown to any signed-in viewer.
     */
    static JsonObject fetchRank(Store store, Req req) {
        java.util.Map<Long, Integer> liked = new java.util.HashMap<>();
        for (JsonObject item : store.items.values()) {
            liked.merge(item.get("author").getAsLong(), Store.countTo(store.likes, item.get("id").getAsLong()), Integer::sum);
        }
        Integer mine = req.userId == null ? null : liked.getOrDefault(req.userId, 0);
        int rank = 1;
        if (mine != null) for (int other : liked.values()) if (other > mine) rank++;
        JsonObject data = new JsonObject();
        data.addProperty("rank", mine == null ? 0 : rank);
        data.addProperty("show_rank", mine != null);
        return data;
    }
}
