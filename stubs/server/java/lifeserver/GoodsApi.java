/* Stand-in for the app's server (not public): goods and place cards, their related items and place details. */
package lifeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class GoodsApi {
    private GoodsApi() {
    }

    static void register(LifeServer server) {
        Store s = server.store;
        // http://api.example/life/client/goods/information/?goods_type&goods_ids
        server.route("/life/client/goods/information", req -> information(s, req));
        // http://api2.example/life/client/goods/related_items (form: goods_id, goods_type, offset, count)
        server.route("/life/client/goods/related_items", req -> related(s, req));
        // https://api.example/life/client/poi/detail?poi_id
        server.route("/life/client/poi/detail", req -> poiDetail(s, req));
        // the place picker page: https://api.example/life/client/poi/search?keyword&latitude&longitude&offset&count
        server.route("/life/client/poi/search", req -> poiSearch(s, req));
    }

    /**
     * {poi_list: [PoiStruct], has_more, offset}: the stored places whose name, address or city holds
     * keyword (all when empty), nearest to latitude/longitude first when given, paged by offset.
     */
    static JsonObject poiSearch(Store s, Req req) {
        String keyword = req.str("keyword") == null ? "" : req.str("keyword").trim();
        String lat = req.str("latitude"), lng = req.str("longitude");
        java.util.List<JsonObject> places = new java.util.ArrayList<>();
        for (JsonObject row : s.goods.values()) {
            if (row.get("type").getAsInt() != 2) continue;
            String text = row.get("name").getAsString() + " " + row.get("address").getAsString() + " " + row.get("city").getAsString();
            if (keyword.isEmpty() || text.contains(keyword)) places.add(row);
        }
        if (lat != null && lng != null) {
            double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
            places.sort(java.util.Comparator.comparingDouble(row -> row.has("lat")
                    ? Math.hypot(row.get("lat").getAsDouble() - la, (row.get("lng").getAsDouble() - ln) * Math.cos(Math.toRadians(la)))
                    : Double.MAX_VALUE));
        }
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 20));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(places.size(), offset + count); i++) {
            list.add(extensive(s, places.get(i), req.userId).getAsJsonObject("poi_items"));
        }
        JsonObject data = new JsonObject();
        data.add("poi_list", list);
        data.addProperty("has_more", offset + count < places.size());
        data.addProperty("offset", offset + list.size());
        return data;
    }

    /** {extensive_goods_items: [ExtensiveGoodsItem]} for the ids of goods_ids (comma separated) that are of goods_type. */
    static JsonObject information(Store s, Req req) throws LifeServer.ApiError {
        int type = (int) req.num("goods_type", 1);
        JsonArray list = new JsonArray();
        for (String id : req.list("goods_ids")) {
            JsonObject row = row(s, id);
            if (row != null && row.get("type").getAsInt() == type) list.add(extensive(s, row, req.userId));
        }
        if (list.size() == 0) throw new LifeServer.ApiError(4, "no such goods");
        JsonObject data = new JsonObject();
        data.add("extensive_goods_items", list);
        return data;
    }

    /** FixedResponse of the items that show the goods (or place), newest first, paged by offset. */
    static JsonObject related(Store s, Req req) {
        JsonObject row = row(s, req.str("goods_id"));
        int offset = (int) Math.max(0, req.num("offset", 0));
        int count = (int) Math.max(1, req.num("count", 6));
        JsonArray ids = row == null ? new JsonArray() : row.getAsJsonArray("items");
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement id : ids) {
            if (s.items.containsKey(id.getAsLong())) items.add(s.items.get(id.getAsLong()));
        }
        items.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray cells = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + count); i++) {
            cells.add(s.itemCell(items.get(i), req.userId));
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_more", offset + count < items.size());
        data.addProperty("offset", offset + cells.size());
        data.addProperty("count", cells.size());
        data.addProperty("status", 0);
        data.addProperty("message", "");
        data.add("data", cells);
        return data;
    }

    /** {poi_detail: ExtensiveGoodsItem of type 2}. */
    static JsonObject poiDetail(Store s, Req req) throws LifeServer.ApiError {
        JsonObject row = row(s, req.str("poi_id"));
        if (row == null || row.get("type").getAsInt() != 2) throw new LifeServer.ApiError(4, "no such place");
        JsonObject data = new JsonObject();
        data.add("poi_detail", extensive(s, row, req.userId));
        return data;
    }

    /** The page's server-rendered data for /sku/<id>.html and /poi/<id>.html: {item_id, item_type, item: ExtensiveGoodsItem}. */
    static Object ssr(Store s, long id, String kind, Long viewer) {
        JsonObject row = s.goods.get(id);
        if (row == null || row.get("type").getAsInt() != ("poi".equals(kind) ? 2 : 1)) return WebApi.notFound();
        JsonObject body = new JsonObject();
        body.addProperty("item_id", String.valueOf(id));
        body.addProperty("item_type", kind);
        body.add("item", extensive(s, row, viewer));
        return new LifeServer.Raw(200, "application/json; charset=utf-8",
                LifeServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject row(Store s, String id) {
        try {
            return id == null ? null : s.goods.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** model.ExtensiveGoodsItem: goods_items (GoodsStruct) for type 1, poi_items (PoiStruct) for type 2; is_collection from the viewer's favourites. */
    static JsonObject extensive(Store s, JsonObject row, Long viewer) {
        long id = row.get("id").getAsLong();
        int type = row.get("type").getAsInt();
        boolean collected = viewer != null && s.favouriteSet(type).contains(Store.key(viewer, id));
        JsonObject item = new JsonObject();
        item.addProperty("item_id", String.valueOf(id));
        item.addProperty("type", type);
        if (type == 2) {
            JsonObject poi = new JsonObject();
            poi.addProperty("poi_id", String.valueOf(id));
            poi.addProperty("name", row.get("name").getAsString());
            poi.addProperty("address", row.get("address").getAsString());
            poi.addProperty("cityname", row.get("city").getAsString());
            poi.addProperty("business_area", row.has("business_area") ? row.get("business_area").getAsString() : "");
            if (row.has("lat")) poi.addProperty("lat", row.get("lat").getAsDouble());
            if (row.has("lng")) poi.addProperty("lng", row.get("lng").getAsDouble());
            poi.addProperty("rating", row.get("rating").getAsDouble());
            poi.addProperty("avg_price", row.get("avg_price").getAsDouble());
            JsonObject cover = new JsonObject();
            JsonArray pics = new JsonArray();
            pics.add(s.image(row.get("cover").getAsString()));
            cover.add("pic_list", pics);
            poi.add("cover", cover);
            poi.addProperty("is_collection", collected);
            poi.addProperty("status", 0);
            item.add("poi_items", poi);
        } else {
            JsonObject goods = new JsonObject();
            goods.addProperty("goods_id", String.valueOf(id));
            goods.addProperty("name", row.get("name").getAsString());
            goods.addProperty("alias_name", row.get("alias_name").getAsString());
            goods.addProperty("brand", row.get("brand").getAsString());
            goods.addProperty("price", row.get("price").getAsString());
            JsonArray infos = new JsonArray();
            JsonObject info = new JsonObject();
            info.addProperty("price", row.get("price").getAsString());
            infos.add(info);
            goods.add("goods_infos", infos);
            goods.add("cover", s.image(row.get("cover").getAsString()));
            goods.addProperty("is_collection", collected);
            goods.addProperty("status", 0);
            item.add("goods_items", goods);
        }
        item.addProperty("content_md5", Integer.toHexString(row.toString().hashCode()));
        item.addProperty("visible", true);
        item.addProperty("log_pb", "");
        return item;
    }
}
