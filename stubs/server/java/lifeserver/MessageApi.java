/* Stand-in for the app's server (not public): the message center and red-dot badges. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages rows: {id, to, from, type, text, item, time, read}; type 0 official, 1 like, 2 comment,
 * 3 follow. Other users' likes, comments and follows record them (record); listing a tab reads its
 * messages. Red dots (dots_map keys of BadgeManager): 7 unread official, 8 unread interactions,
 * 1 and 3 (message entrance, Me tab) unread messages newer than the user's last click on that dot.
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register(LifeServer server) {
        server.route("/life/client/notify/load_notify", req -> loadNotify(server.store, req));
        server.route("/life/client/message/red_dot", req -> redDot(server.store, req));
        server.route("/life/client/message/click_red_dot", req -> clickRedDot(server.store, req));
        server.route("/life/client/comment/post", req -> postComment(server.store, req));
        server.route("/ws/v2", req -> channel(server.store, req));
    }

    /** How long the channel's request is held open when nothing is there for the user. */
    static final long CHANNEL_HOLD_MS = 3000;

    /**
     * The push channel (the websocket stand-in's long poll): answers as soon as the user has an
     * unread message newer than cursor (the newest one the connection was told of; 0 on a new
     * connection), with {cursor, payload}; else after CHANNEL_HOLD_MS with {cursor} alone. Runs
     * holding the store, whose wait lets other requests in; record wakes it.
     */
    static JsonObject channel(Store s, Req req) throws InterruptedException {
        long cursor = req.num("cursor", 0);
        long end = System.currentTimeMillis() + CHANNEL_HOLD_MS;
        JsonObject data = new JsonObject();
        data.addProperty("cursor", cursor);
        for (long left = CHANNEL_HOLD_MS; left > 0; left = end - System.currentTimeMillis()) {
            JsonObject found = null;
            for (JsonObject row : s.messages) {
                long id = row.get("id").getAsLong();
                if (req.userId != null && row.get("to").getAsLong() == req.userId && !row.get("read").getAsBoolean()
                        && id > data.get("cursor").getAsLong()) {
                    data.addProperty("cursor", id);
                    found = row;
                }
            }
            if (found != null) {
                JsonObject payload = new JsonObject();
                payload.addProperty("notify_id", found.get("id").getAsLong());
                payload.addProperty("notify_type", found.get("type").getAsInt());
                data.addProperty("payload", payload.toString());
                return data;
            }
            s.wait(left);
        }
        return data;
    }

    /** Records a message to user to about from's action on item (0: none); none to oneself. */
    static void record(Store s, long to, long from, int type, long item, String text) {
        if (to == from) return;
        JsonObject row = new JsonObject();
        row.addProperty("id", s.newId());
        row.addProperty("to", to);
        row.addProperty("from", from);
        row.addProperty("type", type);
        if (text != null) row.addProperty("text", text);
        if (item != 0) row.addProperty("item", item);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        row.addProperty("read", false);
        s.messages.add(row);
        synchronized (s) {
            s.notifyAll(); // the user's open channel requests hear of it
        }
    }

    /** msg_type 1 official, 2 interactions, 3 comments only. */
    private static boolean inTab(JsonObject row, int msgType) {
        int type = row.get("type").getAsInt();
        return msgType == 1 ? type == 0 : msgType == 3 ? type == 2 : type != 0;
    }

    /**
     * MessageResponse of one tab, newest first. direction 1: the newest page; direction 2: the
     * page below cursor (the smallest notify_id of the last page). The page's messages are read.
     */
    static JsonObject loadNotify(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        int msgType = (int) req.num("msg_type", 2);
        long cursor = req.num("cursor", 0);
        boolean older = req.num("direction", 1) == 2 && cursor != 0;
        int count = (int) Math.max(1, req.num("count", 20));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : s.messages) {
            long id = row.get("id").getAsLong();
            if (row.get("to").getAsLong() == me && inTab(row, msgType) && (!older || id < cursor)) list.add(row);
        }
        list.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        List<JsonObject> page = list.subList(0, Math.min(count, list.size()));
        JsonArray notifies = new JsonArray();
        for (JsonObject row : page) {
            notifies.add(message(s, row, me));
            row.addProperty("read", true);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cursor", page.isEmpty() ? cursor : page.get(page.size() - 1).get("id").getAsLong());
        data.addProperty("has_more", list.size() > page.size());
        data.addProperty("msg_type", msgType);
        data.add("notifies", notifies);
        return data;
    }

    /** model.thrift.message.Message. */
    private static JsonObject message(Store s, JsonObject row, long me) {
        int type = row.get("type").getAsInt();
        long from = row.get("from").getAsLong();
        JsonObject item = row.has("item") ? s.items.get(row.get("item").getAsLong()) : null;
        String userSchema = "life1389://user?uid=" + from;
        String itemSchema = item == null ? null : "life1389://detail?item_id=" + item.get("id").getAsLong()
                + "&item_type=" + item.get("type").getAsLong() + (type == 2 ? "&scroll_comment=1" : "");
        JsonObject msg = new JsonObject();
        msg.addProperty("notify_id", row.get("id").getAsLong());
        msg.addProperty("notify_type", type);
        JsonObject user = s.users.get(from);
        JsonArray avatars = new JsonArray();
        JsonObject avatar = new JsonObject();
        if (user != null && user.has("avatar")) avatar.add("avatar", s.image(user.get("avatar").getAsString()));
        avatar.addProperty("schema", userSchema);
        if (avatar.has("avatar")) avatars.add(avatar);
        msg.add("avatars", avatars);
        JsonArray names = new JsonArray();
        names.add(pair(type == 0 ? "官方通知" : user == null ? "" : user.get("name").getAsString(), type == 0 ? null : userSchema));
        msg.add("names", names);
        String[] descs = {null, "赞了你的笔记", "评论了你的笔记", "关注了你"};
        if (type > 0 && type < descs.length) msg.add("desc", pair(descs[type], type == 3 ? userSchema : itemSchema));
        if (row.has("text")) msg.add("msg", pair(row.get("text").getAsString(), type == 3 ? userSchema : itemSchema));
        if (item != null) {
            JsonObject target = new JsonObject();
            target.addProperty("item_type", item.get("type").getAsLong());
            if (item.getAsJsonArray("images").size() > 0) {
                target.add("cover", s.image(item.getAsJsonArray("images").get(0).getAsString()));
            }
            target.addProperty("item_title", item.get("title").getAsString());
            target.addProperty("item_content", item.get("text").getAsString());
            target.addProperty("schema", itemSchema);
            msg.add("item", target);
        }
        msg.addProperty("create_time", row.get("time").getAsLong() * 1000);
        msg.addProperty("status", 0);
        msg.addProperty("default_schema", itemSchema != null ? itemSchema : userSchema);
        msg.addProperty("red_dot", !row.get("read").getAsBoolean());
        return msg;
    }

    private static JsonObject pair(String text, String schema) {
        JsonObject pair = new JsonObject();
        pair.addProperty("text", text);
        if (schema != null) pair.addProperty("schema", schema);
        return pair;
    }

    /** {dots_map}: "7"/"8" unread official/interaction messages, "1"/"3" unread ones since that dot's last click. */
    static JsonObject redDot(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        boolean official = false;
        boolean interact = false;
        long newest = 0;
        for (JsonObject row : s.messages) {
            if (row.get("to").getAsLong() != me || row.get("read").getAsBoolean()) continue;
            if (row.get("type").getAsInt() == 0) official = true;
            else interact = true;
            newest = Math.max(newest, row.get("id").getAsLong());
        }
        JsonObject dots = new JsonObject();
        dots.addProperty("1", newest > s.dotClicks.getOrDefault(Store.key(me, 1), 0L));
        dots.addProperty("3", newest > s.dotClicks.getOrDefault(Store.key(me, 3), 0L));
        dots.addProperty("7", official);
        dots.addProperty("8", interact);
        JsonObject data = new JsonObject();
        data.add("dots_map", dots);
        return data;
    }

    /** {dot_type}: that dot is seen up to the newest message so far. */
    static JsonObject clickRedDot(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long dotType = req.num("dot_type", 0);
        if (dotType <= 0) throw new LifeServer.ApiError(3, "no dot_type");
        long newest = 0;
        for (JsonObject row : s.messages) {
            if (row.get("to").getAsLong() == me) newest = Math.max(newest, row.get("id").getAsLong());
        }
        s.dotClicks.put(Store.key(me, dotType), newest);
        return new JsonObject();
    }

    /** A top-level comment {item_id, text} by the signed-in user: stored, and a message to the item's author; answers {comment}. */
    static JsonObject postComment(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long itemId = req.num("item_id", 0);
        JsonObject item = s.items.get(itemId);
        String text = req.str("text");
        if (item == null) throw new LifeServer.ApiError(4, "no such item");
        if (text == null || text.trim().isEmpty()) throw new LifeServer.ApiError(3, "text is empty");
        JsonObject row = new JsonObject();
        row.addProperty("id", s.newId());
        row.addProperty("item", itemId);
        row.addProperty("user", me);
        row.addProperty("text", text);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        s.comments.add(row);
        record(s, item.get("author").getAsLong(), me, 2, itemId, text);
        JsonObject comment = DetailApi.comment(s, row, me);
        JsonObject data = new JsonObject();
        data.add("comment", comment);
        return data;
    }
}
