/*
 * Drives a web schema through the schema service proxy into a browser screen under Robolectric,
 * then acts as the page on the other side of its JavaScript bridge. The schema must first give an
 * intent for BrowserActivity whose data is the decoded page url. That intent then builds the
 * activity, and the shadow of its fragment's WebView yields the registered bridge object. Call
 * messages posted to that bridge must start a new browser screen for openSchema, and must get a
 * JavaScript callback carrying the server's feed for fetch. The server runs from before each test
 * until after it.
 */
package com.wellavio.android.module.web.UI;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.SchemaService_Proxy;
import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.module.web.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/** life1389://web opens the browser on the stand-in's page; the page's openSchema and fetch go through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeTest {
    private static final String PAGE = "https://static.example/ies/life/offline/dev/index.html";

    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void webSchemaOpensPageWhoseBridgeCallsOpenSchemaAndFetch() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page url is URL-encoded so it stays a single url query value, and the intent data
        // below must match it decoded; the test expects 0 back from handleSchema.
        int code = SchemaService_Proxy.INSTANCE.handleSchema(host, "life1389://web?title=t&url=" + URLEncoder.encode(PAGE, "UTF-8"), false);
        assertEquals(0, code);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(PAGE, browser.getDataString());

        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        // Runs the tasks queued on the main looper, so the fragment and its WebView exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browser_fragment);
        // The shadow exposes the JavaScript interfaces added to the WebView and the last script it
        // evaluated, which the bridge checks below rely on.
        ShadowWebView web = shadowOf((android.webkit.WebView) fragment.webView.getView());
        assertEquals(PAGE, fragment.pageUrl);
        BridgeHandler bridge = (BridgeHandler) web.getJavascriptInterface("bytedance");
        assertNotNull(bridge);

        // The page asks to open another page: a new browser screen starts.
        String next = "https://static.example/ies/life/offline/dev/index.html#/search";
        // A call message carries __msg_type, a __callback_id that the answer must echo, func and
        // params; the nested schema url is encoded again.
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_1\",\"func\":\"openSchema\",\"params\":{\"schema\":\"life1389://web?url="
                + URLEncoder.encode(next, "UTF-8") + "\"}}");
        // Lets the openSchema handling queued on the main looper run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The new screen is started from the browser activity, not from the first host activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(next, opened.getDataString());
        // The bridge answers openSchema by evaluating script that names the cb_1 callback.
        assertTrue(web.getLastEvaluatedJavascript().contains("\"cb_1\""));

        // The page fetches the feed: the answer comes back to its callback with the server's items.
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_2\",\"func\":\"fetch\",\"params\":{\"method\":\"GET\","
                + "\"url\":\"https://api.example/life/client/feed/stream?\",\"params\":{\"list_type\":1,\"count\":3}}}");
        // waitFor polls until the lambda gives a non-null value; String.valueOf keeps a null
        // script from throwing while the fetch answer is still pending.
        String answer = waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_2") ? web.getLastEvaluatedJavascript() : null);
        assertTrue(answer, answer.startsWith("bytedanceBridge._handleMessageFromApp(") && answer.contains("\"cb_2\""));
        // Code 1 and an item_id field mark a feed answer that has items.
        assertTrue(answer, answer.contains("\"code\":1") && answer.contains("item_id"));
        // A url without its "?" gets one before the params.
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_3\",\"func\":\"fetch\",\"params\":{\"method\":\"GET\","
                + "\"url\":\"https://api.example/life/client/feed/stream\",\"params\":{\"list_type\":1,\"count\":3}}}");
        // The same call without a trailing "?" must reach the feed just the same.
        String plain = waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_3") ? web.getLastEvaluatedJavascript() : null);
        assertTrue(plain, plain.contains("\"code\":1") && plain.contains("item_id"));
    }
}
