/* Stand-in for the app's server (not public): the home feed. */
package lifeserver;

import com.google.gson.JsonArray;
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
     */
    static JsonObject stream(Store store, Req req) {
        int listType = (int) req.num("list_type", 1);
        long minTime = req.num("min_time", 0);
        long maxTime = req.num("max_time", 0);
        int count = (int) Math.max(1, Math.min(20, req.num("count", 6)));
        int direction = (int) req.num("direction", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : store.items.values()) {
            if (store.inList(item, listType, req.userId)) list.add(item);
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
            cells.add(store.itemCell(item, req.userId));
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
     * items got more likes than the viewer's; shown only to a viewer who has posted.
     */
    static JsonObject fetchRank(Store store, Req req) {
        java.util.Map<Long, Integer> liked = new java.util.HashMap<>();
        for (JsonObject item : store.items.values()) {
            liked.merge(item.get("author").getAsLong(), Store.countTo(store.likes, item.get("id").getAsLong()), Integer::sum);
        }
        Integer mine = req.userId == null ? null : liked.get(req.userId);
        int rank = 1;
        if (mine != null) for (int other : liked.values()) if (other > mine) rank++;
        JsonObject data = new JsonObject();
        data.addProperty("rank", mine == null ? 0 : rank);
        data.addProperty("show_rank", mine != null);
        return data;
    }
}
