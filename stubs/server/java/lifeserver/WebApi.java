/* Stand-in for the app's server (not public): the web pages the app loads (offline pages) and the server-rendered item data. */
package lifeserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class WebApi {
    private WebApi() {
    }

    static void register(LifeServer server) {
        // https://static.example/ies/life/offline/<device prefix>/index.html#/detail|sku|poi|poi_picker|search
        server.routePrefix("/ies/life/offline/", req -> req.path.endsWith("/index.html")
                ? new LifeServer.Raw(200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8))
                : notFound());
        // https://www.shop.example/detail/<item id>.html?view=json (sku/ and poi/ likewise)
        server.routePrefix("/detail/", req -> ssr(server.store, req, "detail"));
        server.routePrefix("/sku/", req -> ssr(server.store, req, "sku"));
        server.routePrefix("/poi/", req -> ssr(server.store, req, "poi"));
        // https://m.example/activity/<topic id>.html: an activity topic's page (its topic_schema's activity_url)
        server.routePrefix("/activity/", req -> activity(server.store, req));
    }

    static final String ACTIVITY_PAGE = "https://m.example/activity/";

    /** The web header of an activity topic: its title and text; it tells the app it is ready. */
    static Object activity(Store store, Req req) {
        String name = req.path.substring("/activity/".length());
        JsonObject topic;
        try {
            topic = store.topics.get(Long.parseLong(name.replace(".html", "")));
        } catch (NumberFormatException e) {
            return notFound();
        }
        if (topic == null || !topic.has("activity_card")) return notFound();
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + topic.get("title").getAsString() + "</title></head><body>"
                + "<h3>" + topic.get("title").getAsString() + "</h3><p>" + topic.get("desc").getAsString() + "</p><script>"
                + "window.bytedance.postMessage(JSON.stringify({__msg_type: 'call', __callback_id: 'cb_1', func: 'ready', params: {}}));"
                + "</script></body></html>";
        return new LifeServer.Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The item's data for RenderItem: {item_id, item_type, item: model.ClientItem}; sku/poi: the stored goods or place (GoodsApi). */
    static Object ssr(Store store, Req req, String kind) {
        String name = req.path.substring(kind.length() + 2);
        if (!name.endsWith(".html")) return notFound();
        long id;
        try {
            id = Long.parseLong(name.substring(0, name.length() - ".html".length()));
        } catch (NumberFormatException e) {
            return notFound();
        }
        if (!"detail".equals(kind)) return GoodsApi.ssr(store, id, kind, req.userId);
        JsonObject row = "detail".equals(kind) ? store.items.get(id) : null;
        if (row == null) return notFound();
        JsonObject body = new JsonObject();
        body.addProperty("item_id", String.valueOf(id));
        body.addProperty("item_type", "long");
        body.add("item", store.clientItem(row, req.userId));
        return new LifeServer.Raw(200, "application/json; charset=utf-8",
                LifeServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static LifeServer.Raw notFound() {
        return new LifeServer.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The page, in its plainest working form. It talks to the app through the bridge object
     * window.bytedance (postMessage of {"__msg_type":"call","__callback_id","func","params"}) and
     * gets answers and events in bytedanceBridge._handleMessageFromApp. It says ready, renders the
     * item the app hands to RenderItem (or the search of RenderPage), lists the feed it fetches
     * through the bridge, and opens items, authors and links with openSchema.
     */
    static final String PAGE = String.join("\n",
            "<!DOCTYPE html>",
            "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">",
            "<title>life</title></head><body>",
            "<h3 id=\"title\"></h3><p id=\"text\"></p>",
            "<button id=\"author\">作者</button> <button id=\"follow\">关注</button> <button id=\"fav\">收藏</button>",
            "<button id=\"more\">刷新</button>",
            "<ul id=\"list\"></ul><p id=\"status\"></p>",
            "<script>",
            "var seq = 0, pending = {}, listeners = {}, current = null;",
            "window.bytedanceBridge = {",
            "  call: function (func, params, cb) {",
            "    var id = 'cb_' + (++seq);",
            "    if (cb) pending[id] = cb;",
            "    window.bytedance.postMessage(JSON.stringify({__msg_type: 'call', __callback_id: id, func: func, params: params || {}}));",
            "  },",
            "  on: function (event, fn) { listeners[event] = fn; },",
            "  _handleMessageFromApp: function (m) {",
            "    if (m.__msg_type === 'callback') {",
            "      var cb = pending[m.__callback_id]; delete pending[m.__callback_id];",
            "      if (cb) cb(m.__params || {}, m.__err_code);",
            "    } else if (m.__msg_type === 'event' && listeners[m.__event_id]) {",
            "      listeners[m.__event_id](m.__params || {});",
            "    }",
            "  }",
            "};",
            "var B = window.bytedanceBridge;",
            "function $(id) { return document.getElementById(id); }",
            "function status(t) { $('status').textContent = t; }",
            "function openSchema(schema) { B.call('openSchema', {schema: schema}); }",
            "function RenderItem(data, extra) {",
            "  current = data.item || null;",
            "  var g = current && (current.goods_items || current.poi_items);",
            "  $('title').textContent = current ? (g ? g.name : current.title) : '';",
            "  $('text').textContent = current ? (g ? (g.price || g.address || '') : current.text) : '';",
            "}",
            "function RenderPage(page) { $('title').textContent = page.searchText || ''; if (page.pageType === 'search') search(page.searchText); else if (page.pageType === 'poi_picker') pickPoi(page); else loadFeed(); }",
            "function pickPoi(page) {",
            "  var c = (page.coords || [])[0] || {}, p = {count: 20};",
            "  if (c.latitude !== undefined) { p.latitude = c.latitude; p.longitude = c.longitude; }",
            "  B.call('fetch', {method: 'GET', url: 'https://api.example/life/client/poi/search?', params: p}, function (r) {",
            "    if (r.code !== 1) { status('加载失败'); return; }",
            "    var list = $('list'); list.innerHTML = '';",
            "    ((JSON.parse(r.response).data || {}).poi_list || []).forEach(function (poi) {",
            "      if ((page.chosenPoiIds || []).indexOf(poi.poi_id) >= 0) return;",
            "      var li = document.createElement('li'); li.textContent = poi.name + ' · ' + poi.address;",
            "      li.onclick = function () { B.call('onPoiChanged', {poi: poi}); };",
            "      list.appendChild(li);",
            "    });",
            "    status(list.children.length ? '' : '暂无地点');",
            "  });",
            "}",
            "function search(word) {",
            "  B.call('fetch', {method: 'GET', url: 'https://api.example/life/client/search/general?', params: {keyword: encodeURIComponent(word)}}, function (r) {",
            "    if (r.code !== 1) { status('加载失败'); return; }",
            "    var d = JSON.parse(r.response).data || {}, list = $('list'); list.innerHTML = '';",
            "    function row(text, schema) { var li = document.createElement('li'); li.textContent = text; li.onclick = function () { openSchema(schema); }; list.appendChild(li); }",
            "    (d.items || []).forEach(function (it) { row(it.title, 'life1389://detail?item_id=' + it.item_id + '&item_type=' + it.item_type); });",
            "    (d.users || []).forEach(function (u) { row(u.screen_name, 'life1389://user?uid=' + u.id); });",
            "    (d.topics || []).forEach(function (t) { row('#' + t.title, t.schema); });",
            "    status(list.children.length ? '' : '没有找到相关内容');",
            "  });",
            "}",
            "function onViewHeightChanged(h) {}",
            "function loadFeed() {",
            "  B.call('fetch', {method: 'GET', url: 'https://api.example/life/client/feed/stream?', params: {list_type: 1, count: 6}}, function (r) {",
            "    if (r.code !== 1) { status('加载失败'); return; }",
            "    var cells = (JSON.parse(r.response).data || {}).data || [];",
            "    var list = $('list'); list.innerHTML = '';",
            "    cells.forEach(function (cell) {",
            "      var li = document.createElement('li'); li.textContent = cell.item.title;",
            "      li.onclick = function () { openSchema('life1389://detail?item_id=' + cell.item.item_id + '&item_type=' + cell.item.item_type); };",
            "      list.appendChild(li);",
            "    });",
            "  });",
            "}",
            "$('author').onclick = function () { if (current) openSchema('life1389://user?uid=' + current.author.user_id); };",
            "$('follow').onclick = function () { if (current) B.call('actionSync', {action: 'follow', data: {user_id: current.author.user_id}}); };",
            "$('fav').onclick = function () {",
            "  var g = current && (current.goods_items || current.poi_items);",
            "  if (!current) return;",
            "  if (!g) { B.call('actionSync', {action: 'favour', data: {item_id: current.item_id}}); return; }",
            "  var collect = !g.is_collection;",
            "  B.call('fetch', {method: 'POST', url: 'https://api.example/life/client/favorite/collect?', params: {biz_type: current.type, biz_id: current.item_id, collect: collect}}, function (r) {",
            "    if (r.code !== 1 || JSON.parse(r.response).status_code !== 0) { status('收藏失败'); return; }",
            "    g.is_collection = collect;",
            "    B.call('actionSync', {action: 'favour', data: {biz_type: current.type, biz_id: current.item_id, collect: collect, icon_url: ''}});",
            "  });",
            "};",
            "$('more').onclick = loadFeed;",
            "B.on('pageVisibility', function (d) { if (d.visible && location.hash !== '#/search') loadFeed(); });",
            "B.on('onDataFromNative', function (d) { if (d.item) RenderItem(d, {}); });",
            "B.call('userInfo', {}, function (u) { status(u.is_login ? '已登录' : '未登录'); });",
            "B.call('ready', {}, function () { if (location.hash !== '#/search' && location.hash !== '#/poi_picker') loadFeed(); });",
            "</script></body></html>");
}
