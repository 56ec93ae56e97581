/* Stand-in for the app's server (not public): item detail, comments and replies. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows (Store.comments): {id, item, user, text, time}; a reply also has root (the comment
 * it is under), reply_to (the reply it answers, if any) and refer_user. Top-level lists hold rows
 * without root, newest first; reply lists hold one comment's replies, oldest first. Comment likes
 * are "user:comment" keys in Store.commentLikes. Posting a top-level comment is MessageApi's.
 */
final class DetailApi {
    private static final int PAGE = 20;

    private DetailApi() {
    }

    static void register(LifeServer server) {
        Store s = server.store;
        server.routePrefix("/life/client/item/detail/", req -> detail(s, req, req.userId));
        server.routePrefix("/life/client/item/cdndetail/", req -> detail(s, req, null));
        server.route("/life/client/item/information", req -> information(s, req));
        server.route("/life/client/comment/comment_list", req -> commentList(s, req));
        server.route("/life/client/comment/star_comments", req -> starComments(s, req));
        server.route("/life/client/comment/reply_list", req -> replyList(s, req));
        server.route("/life/client/comment/reply", req -> reply(s, req));
        server.route("/life/client/comment/action", req -> action(s, req));
        server.route("/life/client/comment/delete", req -> delete(s, req));
    }

    /** {item}: the item whose id ends the path; the CDN copy is the same for every viewer. */
    static JsonObject detail(Store s, Req req, Long viewer) throws LifeServer.ApiError {
        String last = req.path.substring(req.path.lastIndexOf('/') + 1);
        long id;
        try {
            id = Long.parseLong(last);
        } catch (NumberFormatException e) {
            throw new LifeServer.ApiError(4, "no such item");
        }
        return itemData(s, id, viewer);
    }

    static JsonObject information(Store s, Req req) throws LifeServer.ApiError {
        return itemData(s, req.num("item_id", -1), req.userId);
    }

    private static JsonObject itemData(Store s, long id, Long viewer) throws LifeServer.ApiError {
        JsonObject row = s.items.get(id);
        if (row == null) throw new LifeServer.ApiError(4, "no such item");
        JsonObject item = s.clientItem(row, viewer);
        item.addProperty("content_md5", md5(row.get("text").getAsString() + row.get("title").getAsString() + row.get("images")));
        item.addProperty("level", 0);
        JsonObject data = new JsonObject();
        data.add("item", item);
        return data;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject findComment(Store s, long id) {
        for (JsonObject c : s.comments) if (c.get("id").getAsLong() == id) return c;
        return null;
    }

    private static List<JsonObject> replies(Store s, long commentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.comments) if (c.has("root") && c.get("root").getAsLong() == commentId) list.add(c);
        return list;
    }

    /** model.Comment as the viewer sees it (counts and the viewer's like computed). */
    static JsonObject comment(Store s, JsonObject row, Long viewer) {
        long id = row.get("id").getAsLong();
        long itemId = row.get("item").getAsLong();
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.addProperty("group_id", itemId);
        comment.addProperty("item_id", itemId);
        comment.addProperty("item_id_str", String.valueOf(itemId));
        comment.add("user_info", s.liteUser(row.get("user").getAsLong(), viewer));
        comment.addProperty("user_id", row.get("user").getAsLong());
        comment.addProperty("text", row.get("text").getAsString());
        comment.addProperty("status", 0);
        comment.addProperty("create_time", row.get("time").getAsLong() * 1000);
        comment.addProperty("digg_count", Store.countTo(s.commentLikes, id));
        comment.addProperty("user_digg", viewer != null && s.commentLikes.contains(Store.key(viewer, id)));
        boolean isReply = row.has("root");
        comment.addProperty("has_refer", isReply);
        if (isReply) {
            JsonObject refer = new JsonObject();
            long referId = row.has("reply_to") ? row.get("reply_to").getAsLong() : row.get("root").getAsLong();
            JsonObject referRow = findComment(s, referId);
            refer.addProperty("text", referRow == null ? "" : referRow.get("text").getAsString());
            if (referRow != null) refer.add("user_info", s.liteUser(referRow.get("user").getAsLong(), viewer));
            refer.addProperty("refer_comment_id", row.get("root").getAsLong());
            refer.addProperty("refer_reply_id", row.has("reply_to") ? row.get("reply_to").getAsLong() : 0);
            refer.addProperty("status", referRow == null ? 1 : 0);
            comment.add("refer", refer);
            comment.addProperty("reply_count", 0);
        } else {
            List<JsonObject> replies = replies(s, id);
            comment.addProperty("reply_count", replies.size());
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(2, replies.size()); i++) first.add(comment(s, replies.get(i), viewer));
            comment.add("reply_list", first);
        }
        return comment;
    }

    private static List<JsonObject> topLevel(Store s, long itemId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.comments) if (c.get("item").getAsLong() == itemId && !c.has("root")) list.add(c);
        list.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return list;
    }

    /** {has_more, total, comments}: the item's top-level comments, newest first, from offset. */
    static JsonObject commentList(Store s, Req req) throws LifeServer.ApiError {
        long itemId = req.num("item_id", -1);
        if (!s.items.containsKey(itemId)) throw new LifeServer.ApiError(4, "no such item");
        List<JsonObject> all = topLevel(s, itemId);
        int offset = (int) Math.max(0, req.num("offset", 0));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) page.add(comment(s, all.get(i), req.userId));
        JsonObject data = new JsonObject();
        data.addProperty("has_more", offset + PAGE < all.size());
        data.addProperty("total", all.size());
        data.add("comments", page);
        return data;
    }

    /** {total, comments}: the item's liked top-level comments, most liked first (at most 3). */
    static JsonObject starComments(Store s, Req req) throws LifeServer.ApiError {
        long itemId = req.num("item_id", -1);
        if (!s.items.containsKey(itemId)) throw new LifeServer.ApiError(4, "no such item");
        List<JsonObject> liked = new ArrayList<>();
        for (JsonObject c : topLevel(s, itemId)) if (Store.countTo(s.commentLikes, c.get("id").getAsLong()) > 0) liked.add(c);
        liked.sort((a, b) -> Integer.compare(Store.countTo(s.commentLikes, b.get("id").getAsLong()), Store.countTo(s.commentLikes, a.get("id").getAsLong())));
        JsonArray page = new JsonArray();
        for (int i = 0; i < Math.min(3, liked.size()); i++) page.add(comment(s, liked.get(i), req.userId));
        JsonObject data = new JsonObject();
        data.addProperty("total", page.size());
        data.add("comments", page);
        return data;
    }

    /** {has_more, total, reply_list}: one comment's replies, oldest first, from offset. */
    static JsonObject replyList(Store s, Req req) throws LifeServer.ApiError {
        long commentId = req.num("comment_id", -1);
        if (findComment(s, commentId) == null) throw new LifeServer.ApiError(4, "no such comment");
        List<JsonObject> all = replies(s, commentId);
        int offset = (int) Math.max(0, req.num("offset", 0));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) page.add(comment(s, all.get(i), req.userId));
        JsonObject data = new JsonObject();
        data.addProperty("has_more", offset + PAGE < all.size());
        data.addProperty("total", all.size());
        data.add("reply_list", page);
        return data;
    }

    /**
     * A reply {item_id, text, refer_comment_id[, refer_reply_id]} by the signed-in user under a
     * comment (refer_reply_id: the reply it answers); stored, and a message to the one replied to.
     */
    static JsonObject reply(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long itemId = req.num("item_id", 0);
        String text = req.str("text");
        if (!s.items.containsKey(itemId)) throw new LifeServer.ApiError(4, "no such item");
        if (text == null || text.trim().isEmpty()) throw new LifeServer.ApiError(3, "text is empty");
        JsonObject root = findComment(s, req.num("refer_comment_id", -1));
        if (root == null || root.has("root")) throw new LifeServer.ApiError(4, "no such comment");
        long replyTo = req.num("refer_reply_id", 0);
        JsonObject replied = replyTo > 0 ? findComment(s, replyTo) : root;
        if (replied == null) throw new LifeServer.ApiError(4, "no such reply");
        JsonObject row = new JsonObject();
        row.addProperty("id", s.newId());
        row.addProperty("item", itemId);
        row.addProperty("user", me);
        row.addProperty("text", text);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        row.addProperty("root", root.get("id").getAsLong());
        if (replyTo > 0) row.addProperty("reply_to", replyTo);
        s.comments.add(row);
        MessageApi.record(s, replied.get("user").getAsLong(), me, 2, itemId, text);
        JsonObject data = new JsonObject();
        data.add("reply", comment(s, row, me));
        return data;
    }

    /** {item_id, comment_id, action_type}: 1 likes the comment, 3 takes the like back; answers {isSuccess}. */
    static JsonObject action(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        long commentId = req.num("comment_id", -1);
        if (findComment(s, commentId) == null) throw new LifeServer.ApiError(4, "no such comment");
        long type = req.num("action_type", 0);
        if (type == 1) s.commentLikes.add(Store.key(me, commentId));
        else if (type == 3) s.commentLikes.remove(Store.key(me, commentId));
        else throw new LifeServer.ApiError(3, "unknown action_type");
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return data;
    }

    /** {comment_id}: the signed-in user's own comment (with its replies) is removed. */
    static JsonObject delete(Store s, Req req) throws LifeServer.ApiError {
        long me = req.requireUser();
        JsonObject row = findComment(s, req.num("comment_id", -1));
        if (row == null) throw new LifeServer.ApiError(4, "no such comment");
        if (row.get("user").getAsLong() != me) throw new LifeServer.ApiError(9, "not your comment");
        long id = row.get("id").getAsLong();
        s.comments.removeIf(c -> c == row || (c.has("root") && c.get("root").getAsLong() == id));
        return new JsonObject();
    }
}
