/*
 * Opens goods and place pages the way a card link does, through the schema service from a plain
 * host activity carrying log data, then waits for them to fill from the local server. Before each
 * test a device id is stored, the server is started and user 1 is signed in. After each test the
 * user is signed out and the server is stopped. The goods test checks the title and the order of
 * the related feed's item ids. The place test drives the web page's JavaScript bridge to collect
 * the place, then reads the server's favourites list directly.
 */
package com.mitanex.android.extengoods.ui;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.mitanex.android.extengoods.R;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.wellavio.android.auto.SchemaService_Proxy;
import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.life.basefeed.FeedAdapter;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.moblog.LogDataWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Goods and place pages opened as a card does (life1389://goods_detail), signed in as user 1, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPagesTest {

    @Before
    public void signIn() throws Exception {
        // The device id the device registration has stored (the web pages are keyed by it).
        com.ss.android.deviceregister.a.a_2.a(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("device_id", "dev-42").commit();
        TestSupport.startServer();
        TestSupport.signIn(1);
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    @Test
    public void goodsCardOpensGoodsPageWithItsRelatedFeed() throws Exception {
        // goods_type 1 must route to SKUActivity; open asserts which class the link started.
        ExtenGoodsActivity page = open("life1389://goods_detail?goods_id=3001&goods_type=1&from_item_id=1001", SKUActivity.class);
        TextView title = page.findViewById(R.id.tv_title);
        // waitFor idles the main looper and retries until the title matches, failing with an
        // AssertionError after 10 s.
        waitFor(() -> "三层置物隔板".equals(title.getText().toString()));
        waitFor(() -> relatedItems(page).size() == 3);
        // The ids are kept in the adapter's order, so this also checks the feed's ordering, not
        // just its contents.
        assertEquals("[1008, 1004, 1001]", relatedItems(page).toString());
    }

    @Test
    public void collectedPlaceIsInTheFavourites() throws Exception {
        // goods_type 2 must route to POIActivity.
        ExtenGoodsActivity page = open("life1389://goods_detail?goods_id=3101&goods_type=2", POIActivity.class);
        TextView title = page.findViewById(R.id.tv_title);
        waitFor(() -> "山间星空民宿".equals(title.getText().toString()));
        ShadowWebView web = web(page);
        // The bridge is the object the page registered as its JavaScript interface; posting a JSON
        // message to it acts as a call from page script.
        BridgeHandler bridge = (BridgeHandler) web.getJavascriptInterface("bytedance");
        // The page's collect button: the request through fetch, then actionSync favour to the app.
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_7\",\"func\":\"fetch\",\"params\":{\"method\":\"POST\","
                + "\"url\":\"https://api.example/life/client/favorite/collect?\",\"params\":{\"biz_type\":2,\"biz_id\":\"3101\",\"collect\":true}}}");
        // The bridge answers by evaluating script that names the callback id; String.valueOf turns
        // a null into "null" before any script has run.
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_7"));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\"code\":1"));
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_8\",\"func\":\"actionSync\",\"params\":{\"action\":\"favour\","
                + "\"data\":{\"biz_type\":2,\"biz_id\":\"3101\",\"collect\":true,\"icon_url\":\"\"}}}");
        // Idling runs any main-thread work actionSync posted before the server is queried.
        shadowOf(Looper.getMainLooper()).idle();
        // Querying the server directly checks what was stored, independent of what the page shows.
        String favourites = NetworkRequest.create("https://api.example/life/client/favorite/list?user_id=1&biz_type=2").execute();
        assertTrue(favourites, favourites.contains("\"biz_id\":\"3101\""));
    }

    /** Follows the deep link from a screen with log data, as a detail page does; builds the started page. */
    private static ExtenGoodsActivity open(String schema, Class<? extends ExtenGoodsActivity> expected) {
        // A plain activity acts as the launching screen; Robolectric records the activity it
        // starts instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LogDataCache.putLogData(host, new LogDataWrapper("detail", "feed", "detail", "feed"));
        // handleSchema must return 0 for the link to count as handled.
        assertEquals(0, (int) SchemaService_Proxy.INSTANCE.handleSchema(host, schema, false));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the page the link's parameters; setup runs it
        // through create, start and resume.
        ExtenGoodsActivity page = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Item ids of the related feed's rows (the footer row has none). */
    private static List<Long> relatedItems(ExtenGoodsActivity page) {
        List<Long> ids = new ArrayList<>();
        RelativeFeedFragment feed = (RelativeFeedFragment) page.getFragment();
        // Until the fragment and its list exist an empty list comes back, so waitFor keeps polling
        // instead of failing.
        if (feed == null || feed.getRecyclerView() == null) return ids;
        for (FeedItemWrapper row : ((FeedAdapter) feed.getRecyclerView().getAdapter()).getDataList()) {
            if (row.getFeedData() != null && row.getFeedData().getItem() != null) ids.add(row.getFeedData().getItem().getItem_id());
        }
        return ids;
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf(TestSupport.findWebView(page.getWindow().getDecorView()));
    }
}
