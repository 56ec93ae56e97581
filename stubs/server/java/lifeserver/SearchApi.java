/* Stand-in for the app's server (not public): trending search words and the search itself. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchApi {
    private SearchApi() {
    }

    static void register(LifeServer server) {
        Store s = server.store;
        // http://api.example/life/client/search/trending
        server.route("/life/client/search/trending", req -> trending(s));
        // The search page's own query (it fetches it through the bridge's fetch method).
        server.route("/life/client/search/general", req -> search(s, req));
    }

    /**
     * SearchTrendingResponse{placeholder, top_trending}: the words searched most often first, then
     * topic titles by how many items they hold; at most 10. The placeholder is the first of them.
     */
    static JsonObject trending(Store s) {
        Map<String, Integer> score = new LinkedHashMap<>();
        List<String> searched = new ArrayList<>(s.searchCounts.keySet());
        searched.sort((a, b) -> s.searchCounts.get(b) - s.searchCounts.get(a));
        for (String word : searched) score.put(word, 0);
        List<JsonObject> topics = new ArrayList<>(s.topics.values());
        topics.sort((a, b) -> itemsOf(s, b) - itemsOf(s, a));
        for (JsonObject t : topics) score.putIfAbsent(t.get("title").getAsString(), 0);
        JsonArray words = new JsonArray();
        for (String word : score.keySet()) {
            if (words.size() < 10) words.add(word);
        }
        JsonObject data = new JsonObject();
        data.addProperty("placeholder", words.size() > 0 ? words.get(0).getAsString() : "");
        data.add("top_trending", words);
        return data;
    }

    private static int itemsOf(Store s, JsonObject topic) {
        int n = 0;
        long id = topic.get("id").getAsLong();
        for (JsonObject item : s.items.values()) {
            for (com.google.gson.JsonElement t : item.getAsJsonArray("topics")) if (t.getAsLong() == id) n++;
        }
        return n;
    }

    /**
     * {keyword, items: [ClientItem], users: [LiteUser], topics: [Topic + desc]}: the stored items,
     * users and topics whose texts hold every word of keyword (blank-separated, case ignored).
     * An empty keyword is refused (status_code 3). Each search counts towards the trending words.
     */
    static JsonObject search(Store s, Req req) throws LifeServer.ApiError {
        String keyword = req.str("keyword") == null ? "" : req.str("keyword").trim();
        if (keyword.isEmpty()) throw new LifeServer.ApiError(3, "empty keyword");
        s.searchCounts.merge(keyword, 1, Integer::sum);
        String[] words = keyword.toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray items = new JsonArray();
        for (JsonObject row : s.items.values()) {
            if (matches(words, row.get("title").getAsString(), row.get("text").getAsString())) {
                items.add(s.clientItem(row, req.userId));
            }
        }
        JsonArray users = new JsonArray();
        for (Map.Entry<Long, JsonObject> e : s.users.entrySet()) {
            JsonObject row = e.getValue();
            if (matches(words, row.get("name").getAsString(), row.has("description") ? row.get("description").getAsString() : "")) {
                users.add(s.liteUser(e.getKey(), req.userId));
            }
        }
        JsonArray topics = new JsonArray();
        for (Map.Entry<Long, JsonObject> e : s.topics.entrySet()) {
            JsonObject row = e.getValue();
            if (matches(words, row.get("title").getAsString(), row.has("desc") ? row.get("desc").getAsString() : "")) {
                JsonObject topic = s.topicRef(e.getKey());
                topic.addProperty("desc", row.has("desc") ? row.get("desc").getAsString() : "");
                topics.add(topic);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("keyword", keyword);
        data.add("items", items);
        data.add("users", users);
        data.add("topics", topics);
        return data;
    }

    private static boolean matches(String[] words, String... texts) {
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        for (String w : words) if (!all.contains(w)) return false;
        return true;
    }
}
