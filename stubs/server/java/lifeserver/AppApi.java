/* Stand-in for the app's server (not public): app start-up endpoints (channels, guide, launch screen, settings, static files). */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class AppApi {
    private AppApi() {
    }

    static void register(LifeServer server) {
        Store store = server.store;
        server.route("/life/client/app/channel_list", req -> channelList(store, store.deviceChannels.get(req.device())));
        server.route("/life/client/app/get_guide_info", req -> guideInfo(store, (int) req.num("gender", 0)));
        server.route("/life/client/app/post_guide_choice", req -> postGuideChoice(store, req));
        server.route("/life/client/app/bubble_tip", req -> bubbleTip(req.num("previous_time", 0), System.currentTimeMillis()));
        server.route("/life/client/app/launch_screen", req -> launchScreen(store, System.currentTimeMillis() / 1000));
        // Fetched as https://api.example/service/settings/v2/?app=1&default=1 (SettingFetchThread,
        // reads "message") and https://api.settings.example/service/settings/v2/ (ServerSettingHelper,
        // reads status_code): one answer serves both.
        server.route("/service/settings/v2", req -> {
            JsonObject body = new JsonObject();
            body.addProperty("status_code", 0);
            body.addProperty("status_message", "success");
            body.addProperty("message", "success");
            body.add("data", store.config.getAsJsonObject("settings"));
            return new LifeServer.Raw(200, "application/json; charset=utf-8",
                    LifeServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        });
        server.routePrefix("/static/", req -> {
            byte[] file = store.files.get(req.path.substring("/static/".length()));
            return file == null
                    ? new LifeServer.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : new LifeServer.Raw(200, req.path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
        });
    }

    /** model.BubbleTipResponse: the publish guide bubble shows when it was last shown (ms) a day or more ago, or never. */
    static JsonObject bubbleTip(long previousTime, long now) {
        JsonObject data = new JsonObject();
        data.addProperty("need_show", previousTime <= 0 || now - previousTime >= 24L * 3600 * 1000);
        data.addProperty("text", "分享你的生活，发一篇笔记吧");
        return data;
    }

    /** model.ChannelListResponse: the fixed channels (feed, follow, community) then the device's chosen ones, or all. */
    static JsonObject channelList(Store store, List<Integer> chosen) {
        JsonArray channels = new JsonArray();
        for (JsonElement e : store.config.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            if (!"channel".equals(channel.get("page").getAsString())) channels.add(channel);
        }
        List<Integer> order = new ArrayList<>();
        if (chosen != null && !chosen.isEmpty()) {
            order.addAll(chosen);
        } else {
            for (JsonElement e : store.config.getAsJsonArray("channels")) order.add(e.getAsJsonObject().get("list_id").getAsInt());
        }
        for (int id : order) {
            JsonObject channel = channel(store, id);
            if (channel != null && "channel".equals(channel.get("page").getAsString())) channels.add(channel);
        }
        JsonArray topicChannels = new JsonArray();
        for (JsonElement id : store.config.getAsJsonArray("topic_channels")) {
            JsonObject channel = channel(store, id.getAsInt());
            if (channel == null) continue;
            // no page: a topic channel is no feed page, and the answer must stay within the app's 1 KiB limit
            JsonObject topicChannel = channel.deepCopy();
            topicChannel.remove("page");
            topicChannels.add(topicChannel);
        }
        JsonObject data = new JsonObject();
        data.add("channels", channels);
        data.add("default_channel", store.config.get("default_channel"));
        data.add("topic_channels", topicChannels);
        data.add("default_topic_channel", store.config.get("default_topic_channel"));
        data.add("enable_search", store.config.get("enable_search"));
        return data;
    }

    private static JsonObject channel(Store store, int listId) {
        for (JsonElement e : store.config.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("list_id").getAsInt() == listId) return e.getAsJsonObject();
        }
        return null;
    }

    /** InterestData: the guide's options for this gender (an option with a gender is shown to that gender only). */
    static JsonObject guideInfo(Store store, int gender) {
        JsonArray options = new JsonArray();
        for (JsonElement e : store.config.getAsJsonArray("guide_options")) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("gender") && row.get("gender").getAsInt() != gender) continue;
            JsonObject option = new JsonObject();
            option.addProperty("option_id", row.get("option_id").getAsString());
            option.addProperty("name", row.get("name").getAsString());
            option.add("cover", store.image(row.get("cover").getAsString()));
            options.add(option);
        }
        JsonObject data = new JsonObject();
        data.add("options", options);
        return data;
    }

    /** Saves the device's chosen channels (body {gender, chosed_ids}) and answers its new channel list. */
    static JsonObject postGuideChoice(Store store, Req req) {
        List<Integer> chosen = new ArrayList<>();
        for (String optionId : req.list("chosed_ids")) {
            for (JsonElement e : store.config.getAsJsonArray("guide_options")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("option_id").getAsString().equals(optionId)) chosen.add(row.get("list_id").getAsInt());
            }
        }
        store.deviceChannels.put(req.device(), chosen);
        return channelList(store, chosen);
    }

    /** SplashDataBean of the launch screen whose window holds now (the latest starting), or none. */
    static JsonObject launchScreen(Store store, long now) {
        JsonObject best = null;
        for (JsonElement e : store.config.getAsJsonArray("launch_screens")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("start").getAsLong() <= now && now <= row.get("end").getAsLong()
                    && (best == null || row.get("start").getAsLong() > best.get("start").getAsLong())) {
                best = row;
            }
        }
        if (best == null) return null;
        JsonObject strategy = new JsonObject();
        strategy.add("feq_limit", best.get("feq_limit"));
        strategy.add("start_timestamp", best.get("start"));
        strategy.add("end_timestamp", best.get("end"));
        JsonObject data = new JsonObject();
        data.add("id", best.get("id"));
        data.add("strategy", strategy);
        data.add("scheme", best.get("scheme"));
        data.addProperty("uri", store.baseUrl + "/static/" + best.get("uri").getAsString());
        data.add("show_time", best.get("show_time"));
        return data;
    }
}
