/* Stand-in for the app's server (not public): profiles, follows, subscribed topics, favourites, likes, delete, report, a user's timeline and works. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class PersonApi {
    private PersonApi() {
    }

    static void register(LifeServer server) {
        Store s = server.store;
        server.route("/life/client/profile/user_profile", req -> userProfile(s, req));
        server.route("/life/client/user/modify_status", req -> modifyStatus(s, req));
        server.route("/life/client/user/modify_user", req -> modifyUser(s, req));
        server.route("/life/client/relation/follow", req -> follow(s, req));
        server.route("/life/client/relation/get_follow_list", req -> followList(s, req));
        server.route("/life/client/topic/subscribed", req -> subscribed(s, req));
        server.route("/life/client/topic/subscribe", req -> subscribe(s, req));
        server.route("/life/client/profile/topics", req -> userTopics(s, req));
        server.route("/life/client/favorite/collect", req -> collect(s, req));
        server.route("/life/client/favorite/list", req -> favorites(s, req));
        server.route("/life/client/favorite/list_v2", req -> favoritesFeed(s, req));
        server.route("/life/client/action/like", req -> like(s, req));
        server.route("/life/client/item/delete", req -> delete(s, req));
        server.route("/life/client/app/report", req -> report(s, req));
        server.route("/life/client/action/report_action", req -> report(s, req));
        server.route("/client/user/timeline", req -> works(s, req, true));
        server.route("/life/client/item/userwork_list", req -> works(s, req, false));
    }

    /** thrift pack_user.User as the viewer sees it (LiteUser plus gender, background and favourite counts). */
    static JsonObject user(Store s, long id, Long viewer) {
        JsonObject user = s.liteUser(id, viewer);
        JsonObject row = s.users.get(id);
        user.addProperty("id", String.valueOf(id));
        user.addProperty("gender", row != null && row.has("gender") ? row.get("gender").getAsInt() : 0);
        if (row != null && row.has("avatar")) user.add("large_avatar", s.image(row.get("avatar").getAsString()));
        if (row != null && row.has("back_ground")) user.add("back_ground", s.image(row.get("back_ground").getAsString()));
        user.addProperty("is_default_avatar", row == null || !row.has("avatar"));
        int works = 0;
        for (JsonObject item : s.items.values()) if (item.get("author").getAsLong() == id) works++;
        user.addProperty("article_count", works);
        user.addProperty("topic_num", Store.countFrom(s.topicFollows, id));
        user.addProperty("favorite_sku_num", Store.countFrom(s.goodsFavourites, id));
        user.addProperty("favorite_poi_num", Store.countFrom(s.placeFavourites, id));
        return user;
    }

    static JsonObject userProfile(Store s, Req req) throws LifeServer.ApiError {
        long id = req.num("to_user_id", 0);
        if (!s.users.containsKey(id)) throw new LifeServer.ApiError(4, "no such user");
        JsonObject data = new JsonObject();
        data.add("user_info", user(s, id, req.userId));
        return data;
    }

    /** CheckUserInfoModifyStatusResponse: status 1 lets the signed-in user edit the profile. */
    static JsonObject modifyStatus(Store s, Req req) throws LifeServer.ApiError {
        req.requireUser();
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("message", "");
        return data;
    }

    /** Changes the fields sent (name, description, gender, avatar_uri, back_ground_uri); an empty name is refused. */
    static JsonObject modifyUser(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        JsonObject row = s.users.get(me);
        String name = req.str("name");
        if (name != null && name.trim().isEmpty()) throw new LifeServer.ApiError(1, "name is empty");
        if (name != null) row.addProperty("name", name.trim());
        if (req.str("description") != null) row.addProperty("description", req.str("description"));
        if (req.str("gender") != null) row.addProperty("gender", (int) req.num("gender", 0));
        if (req.str("avatar_uri") != null && !req.str("avatar_uri").isEmpty()) row.addProperty("avatar", req.str("avatar_uri"));
        if (req.str("back_ground_uri") != null && !req.str("back_ground_uri").isEmpty()) row.addProperty("back_ground", req.str("back_ground_uri"));
        JsonObject data = new JsonObject();
        data.add("user_info", user(s, me, me));
        return data;
    }

    /** action 1 follows to_user_id, 2 unfollows. */
    static JsonObject follow(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long to = req.num("to_user_id", 0);
        if (!s.users.containsKey(to) || to == me) throw new LifeServer.ApiError(4, "cannot follow this user");
        if (req.num("action", 1) == 2) s.follows.remove(Store.key(me, to));
        else if (s.follows.add(Store.key(me, to))) MessageApi.record(s, to, me, 3, 0, null);
        return new JsonObject();
    }

    /** type 1: to_user_id's fans, else the users to_user_id follows; the cursor is an offset into the list. */
    static JsonObject followList(Store s, Req req) {
        long of = req.num("to_user_id", 0);
        boolean fans = req.num("type", 2) == 1;
        int cursor = (int) Math.max(0, req.num("cursor", 0));
        int count = (int) Math.max(1, req.num("count", 30));
        List<Long> ids = new ArrayList<>();
        for (String k : s.follows) {
            String[] p = k.split(":");
            if (fans ? Long.parseLong(p[1]) == of : Long.parseLong(p[0]) == of) ids.add(Long.parseLong(fans ? p[0] : p[1]));
        }
        ids.sort(null);
        JsonArray users = new JsonArray();
        for (int i = cursor; i < Math.min(ids.size(), cursor + count); i++) users.add(user(s, ids.get(i), req.userId));
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.add("recommend_users", new JsonArray());
        data.addProperty("hasmore", cursor + count < ids.size());
        data.addProperty("cursor", Math.min(ids.size(), cursor + count));
        data.addProperty("following_count", Store.countFrom(s.follows, of));
        data.addProperty("follow_topic_count", Store.countFrom(s.topicFollows, of));
        return data;
    }

    /** model.Topic (thrift pack_topic.Topic shape) with its cover. */
    static JsonObject topic(Store s, long id) {
        JsonObject topic = s.topicRef(id);
        topic.addProperty("db_id", String.valueOf(id));
        JsonObject row = s.topics.get(id);
        if (row != null && row.has("cover")) topic.add("cover", s.image(row.get("cover").getAsString()));
        return topic;
    }

    private static List<Long> followedTopics(Store s, long user) {
        List<Long> ids = new ArrayList<>();
        for (String k : s.topicFollows) if (k.startsWith(user + ":")) ids.add(Long.parseLong(k.substring(k.indexOf(':') + 1)));
        ids.sort(null);
        return ids;
    }

    /** RecommentTopicsResponse of the signed-in user's subscribed topics: RecommendTopic{biz_id, topic_detail, items}. */
    static JsonObject subscribed(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        JsonArray list = new JsonArray();
        for (long id : followedTopics(s, me)) {
            JsonObject detail = new JsonObject();
            detail.addProperty("cell_type", 3);
            detail.addProperty("cell_id", id);
            detail.addProperty("display_time", 0.0);
            JsonObject t = topic(s, id);
            t.addProperty("is_follow", true);
            detail.add("topic", t);
            JsonArray items = new JsonArray();
            for (JsonObject item : s.items.values()) {
                for (com.google.gson.JsonElement tid : item.getAsJsonArray("topics")) {
                    if (tid.getAsLong() == id) {
                        JsonObject cell = new JsonObject();
                        cell.addProperty("cell_type", 1);
                        cell.addProperty("cell_id", item.get("id").getAsLong());
                        cell.addProperty("display_time", item.get("time").getAsLong() * 1000.0);
                        cell.add("item", s.clientItem(item, me));
                        items.add(cell);
                    }
                }
            }
            JsonObject rt = new JsonObject();
            rt.addProperty("biz_id", String.valueOf(id));
            rt.add("topic_detail", detail);
            rt.add("items", items);
            list.add(rt);
        }
        JsonObject data = new JsonObject();
        data.add("data", list);
        data.addProperty("has_more", false);
        data.addProperty("offset", list.size());
        data.addProperty("count", list.size());
        return data;
    }

    /** action (or status) 1 subscribes topic_id, 2 unsubscribes. */
    static JsonObject subscribe(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long id = req.num("topic_id", 0);
        if (!s.topics.containsKey(id)) throw new LifeServer.ApiError(4, "no such topic");
        long action = req.num("action", req.num("status", 1));
        if (action == 2) s.topicFollows.remove(Store.key(me, id));
        else s.topicFollows.add(Store.key(me, id));
        return new JsonObject();
    }

    /** UserTopicResponse: the topics to_user_id subscribed, paged by offset. */
    static JsonObject userTopics(Store s, Req req) {
        long of = req.num("to_user_id", 0);
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 20));
        List<Long> ids = followedTopics(s, of);
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + count); i++) list.add(topic(s, ids.get(i)));
        JsonObject data = new JsonObject();
        data.add("topic_list", list);
        data.addProperty("offset", offset + list.size());
        data.addProperty("has_more", offset + count < ids.size());
        data.addProperty("follow_topic_count", ids.size());
        data.addProperty("following_count", Store.countFrom(s.follows, of));
        return data;
    }

    /** biz_type 1 (goods), 2 (place) or 3 (item); collect true adds, false removes. */
    static JsonObject collect(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        int type = (int) req.num("biz_type", 1);
        long id = req.num("biz_id", 0);
        java.util.Set<String> set = s.favouriteSet(type);
        if ("false".equals(req.str("collect"))) set.remove(Store.key(me, id));
        else set.add(Store.key(me, id));
        JsonObject data = new JsonObject();
        data.addProperty("biz_type", type);
        data.addProperty("biz_id", String.valueOf(id));
        return data;
    }

    /** FetchFavoriteResponse: user_id's favourites of biz_type, newest first, paged by offset. */
    static JsonObject favorites(Store s, Req req) {
        long of = req.num("user_id", 0);
        int type = (int) req.num("biz_type", 1);
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 20));
        List<Long> ids = new ArrayList<>();
        for (String k : s.favouriteSet(type)) {
            if (k.startsWith(of + ":")) ids.add(Long.parseLong(k.substring(k.indexOf(':') + 1)));
        }
        ids.sort((a, b) -> Long.compare(b, a));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + count); i++) {
            long id = ids.get(i);
            JsonObject goods = new JsonObject();
            goods.addProperty("item_id", String.valueOf(id));
            goods.addProperty("type", type);
            goods.addProperty("visible", true);
            if (s.goods.containsKey(id)) goods = GoodsApi.extensive(s, s.goods.get(id), req.userId);
            JsonObject fav = new JsonObject();
            fav.addProperty("biz_id", String.valueOf(id));
            fav.addProperty("biz_type", type);
            fav.add("sku_collection", goods);
            list.add(fav);
        }
        JsonObject data = new JsonObject();
        data.add("favorite", list);
        data.addProperty("has_more", offset + count < ids.size());
        data.addProperty("offset", offset + list.size());
        return data;
    }

    /**
     * The favourites screen's list (feed shape): user_id's favourites of biz_type, each a cell whose goods is the
     * collected goods' or place's ExtensiveGoodsItem (1 goods, 2 places), or the collected item's cell (3, the
     * collection list); newest collected first (by id).
     * direction 2 pages below min_time; a refresh answers the newest count, with clear_old when the client holds a
     * range (max_time), so removed ones go.
     */
    static JsonObject favoritesFeed(Store s, Req req) {
        long of = req.num("user_id", 0);
        int type = (int) req.num("biz_type", 1);
        int count = (int) Math.max(1, Math.min(20, req.num("count", 6)));
        boolean more = req.num("direction", 1) == 2;
        long minTime = req.num("min_time", 0);
        List<Long> ids = new ArrayList<>();
        for (String k : s.favouriteSet(type)) {
            long id = Long.parseLong(k.substring(k.indexOf(':') + 1));
            if (k.startsWith(of + ":") && (!more || minTime == 0 || id < minTime)) ids.add(id);
        }
        ids.sort((a, b) -> Long.compare(b, a));
        JsonArray cells = new JsonArray();
        for (long id : ids.subList(0, Math.min(count, ids.size()))) {
            JsonObject cell;
            if (type == 3) {
                if (!s.items.containsKey(id)) continue;
                cell = s.itemCell(s.items.get(id), req.userId);
            } else {
                if (!s.goods.containsKey(id)) continue;
                cell = new JsonObject();
                cell.addProperty("cell_type", 1);
                cell.addProperty("cell_id", id);
                cell.addProperty("display_time", (double) id);
                cell.add("goods", GoodsApi.extensive(s, s.goods.get(id), req.userId));
                cell.addProperty("log_pb", "");
            }
            cells.add(cell);
        }
        JsonObject data = new JsonObject();
        data.add("data", cells);
        data.addProperty("has_more", ids.size() > count);
        data.addProperty("min_time", cells.size() == 0 ? 0 : ids.get(Math.min(count, ids.size()) - 1));
        data.addProperty("max_time", cells.size() == 0 ? 0 : ids.get(0));
        data.addProperty("direction", more ? 2 : 1);
        data.addProperty("clear_old", !more && req.num("max_time", 0) != 0);
        data.addProperty("favorite_sku_count", Store.countFrom(s.goodsFavourites, of));
        data.addProperty("favorite_poi_count", Store.countFrom(s.placeFavourites, of));
        return data;
    }

    /** choice 1 likes item_id, 2 takes the like back. */
    static JsonObject like(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long id = req.num("item_id", 0);
        if (!s.items.containsKey(id)) throw new LifeServer.ApiError(4, "no such item");
        boolean like = req.num("choice", 1) != 2;
        if (like) {
            if (s.likes.add(Store.key(me, id))) MessageApi.record(s, s.items.get(id).get("author").getAsLong(), me, 1, id, null);
        }
        else s.likes.remove(Store.key(me, id));
        JsonObject data = new JsonObject();
        data.addProperty("toast", like ? "已赞" : "");
        return data;
    }

    /** Only the author deletes an item. */
    static JsonObject delete(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long id = req.num("item_id", 0);
        JsonObject item = s.items.get(id);
        if (item == null || item.get("author").getAsLong() != me) throw new LifeServer.ApiError(4, "cannot delete this item");
        s.items.remove(id);
        return new JsonObject();
    }

    static JsonObject report(Store s, Req req) {
        JsonObject report = new JsonObject();
        report.addProperty("path", req.path);
        report.addProperty("user", req.userId == null ? 0 : req.userId);
        for (String name : new String[]{"report_id", "item_id", "user_id", "report_type", "source", "action"}) {
            if (req.str(name) != null) report.addProperty(name, req.str(name));
        }
        s.reports.add(report);
        return new JsonObject();
    }

    /**
     * user_id's works, newest first, in the feed list shape ({data:[FeedData], has_more, min_time,
     * max_time}); the timeline (cell_type 15, timeline_post_item) or the plain works list (cell_type 1).
     * Paged by time as FeedApi's stream: direction 1 newer than max_time (all when 0), with clear_old when
     * more than count are newer; direction 2 older than min_time; has_more tells whether older ones remain.
     */
    static JsonObject works(Store s, Req req, boolean timeline) {
        long of = req.num("user_id", 0);
        long maxTime = req.num("max_time", 0);
        long minTime = req.num("min_time", 0);
        boolean more = req.num("direction", 1) == 2;
        int count = (int) Math.max(1, req.num("count", 6));
        List<JsonObject> list = new ArrayList<>();
        long oldest = Long.MAX_VALUE;
        for (JsonObject item : s.items.values()) {
            long time = item.get("time").getAsLong();
            if (item.get("author").getAsLong() != of) continue;
            oldest = Math.min(oldest, time);
            if (more ? minTime == 0 || time < minTime : maxTime == 0 || time > maxTime) list.add(item);
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray cells = new JsonArray();
        for (JsonObject item : list.subList(0, Math.min(count, list.size()))) {
            JsonObject cell = new JsonObject();
            cell.addProperty("cell_type", timeline ? 15 : 1);
            cell.addProperty("cell_id", item.get("id").getAsLong());
            cell.addProperty("display_time", item.get("time").getAsLong() * 1000.0);
            if (timeline) {
                JsonObject post = new JsonObject();
                post.add("item", s.clientItem(item, req.userId));
                cell.add("timeline_post_item", post);
            } else {
                cell.add("item", s.clientItem(item, req.userId));
            }
            cell.addProperty("log_pb", "");
            cells.add(cell);
        }
        JsonObject data = new JsonObject();
        data.add("data", cells);
        long pageMin = cells.size() == 0 ? 0 : list.get(Math.min(count, list.size()) - 1).get("time").getAsLong();
        long below = cells.size() != 0 ? pageMin : more || minTime != 0 ? minTime : maxTime;
        data.addProperty("has_more", below != 0 && oldest < below);
        data.addProperty("min_time", pageMin);
        data.addProperty("max_time", cells.size() == 0 ? 0 : list.get(0).get("time").getAsLong());
        data.addProperty("direction", more ? 2 : 1);
        data.addProperty("clear_old", !more && maxTime != 0 && list.size() > count);
        return data;
    }
}
