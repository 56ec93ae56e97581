/* Stand-in for the app's server (not public): sign-in sessions (check-in, start-up check, check-out). */
package lifeserver;

import com.google.gson.JsonObject;

final class LoginApi {
    private LoginApi() {
    }

    static void register(LifeServer server) {
        Store store = server.store;
        server.route("/life/client/user/check_in", req -> checkIn(store, req));
        server.route("/life/client/user/startup", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("is_login", req.userId != null);
            return data;
        });
        server.route("/life/client/user/check_out", req -> {
            if (req.sessionId != null) {
                store.sessions.remove(req.sessionId);
            }
            return new JsonObject();
        });
    }

    /**
     * Binds the caller's session (cookie sessionid, issued by the passport at sign-in) to the user
     * to_user_id, creating the user on first check-in; is_register tells whether it was created.
     */
    static JsonObject checkIn(Store store, Req req) throws LifeServer.ApiError {
        long userId = req.num("to_user_id", 0);
        if (req.sessionId == null || req.sessionId.isEmpty()) {
            throw new LifeServer.ApiError(8, "not logged in");
        }
        if (userId <= 0) {
            throw new LifeServer.ApiError(1, "bad user");
        }
        boolean created = !store.users.containsKey(userId);
        if (created) {
            String digits = String.valueOf(userId);
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("name", "用户" + digits.substring(Math.max(0, digits.length() - 4)));
            user.addProperty("description", "");
            user.addProperty("avatar", "green.png"); // every account has an avatar; new ones get the default
            store.users.put(userId, user);
        }
        store.sessions.put(req.sessionId, userId);
        JsonObject data = new JsonObject();
        data.addProperty("is_register", created);
        data.addProperty("weixin_login", true);
        data.addProperty("qq_login", true);
        data.addProperty("weibo_login", true);
        return data;
    }
}
