/*
 * Robolectric tests of the search screen, driven the way a user would drive it. Each test starts
 * the local test server and opens the screen through SearchService_Proxy from a bare host
 * activity. It then types into the bar and taps its search button, and checks the trending tags,
 * the result page's web view and its JavaScript bridge, or the history list. History saved during
 * one opening is read back by a later one through PreferenceCache. The helpers idle the main
 * looper after each action so that posted UI work has run before the asserts.
 */
package com.mitanex.android.search.ui;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.mitanex.android.search.R;
import com.wellavio.android.auto.SearchService_Proxy;
import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.utils.PreferenceCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The search screen as the home bubble opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

    @Before
    public void startServer() throws Exception {
        // The device id the device registration has stored (the web pages are keyed by it).
        com.ss.android.deviceregister.a.a_2.a(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("device_id", "dev-42").commit();
        TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void showsTrendingWordsAndPlaceholder() throws Exception {
        SearchActivity activity = open();
        View hot = activity.findViewById(R.id.hot_search_tag);
        // The trending words arrive asynchronously, so this polls until the hot tag view shows at
        // least one tag; without it the asserts below could see an empty list.
        waitFor(() -> tags(hot).size() > 0);
        // Topics ordered by how many items they hold; the first is also the bar's hint.
        assertTrue(tags(hot).toString(), tags(hot).contains("小户型收纳"));
        // The bar's hint must equal the first tag, which ties the placeholder to the head of the
        // ordering.
        assertEquals(tags(hot).get(0), ((EditText) activity.findViewById(R.id.et_search)).getHint().toString());
    }

    @Test
    public void searchedWordShowsTheMatchingItemsOnTheResultPage() throws Exception {
        SearchActivity activity = open();
        search(activity, "骑行");
        assertTrue(fragment(activity, SearchResultFragment.class).isVisible());
        ShadowWebView web = shadowOf(TestSupport.findWebView(fragment(activity, SearchResultFragment.class).getView()));
        // The cast fails the test if the interface registered under "bytedance" is not a
        // BridgeHandler.
        BridgeHandler bridge = (BridgeHandler) web.getJavascriptInterface("bytedance");
        // The page says it is ready; the search is then rendered into it.
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_1\",\"func\":\"ready\",\"params\":{}}");
        // String.valueOf turns a null URL (nothing loaded yet) into "null", so startsWith never
        // throws while polling.
        waitFor(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:RenderPage("));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:RenderPage(")
                && web.getLastLoadedUrl().contains("\"searchText\":\"骑行\""));
        // The page asks for the results through the bridge's fetch, as RenderPage does.
        bridge.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_9\",\"func\":\"fetch\",\"params\":{\"method\":\"GET\","
                + "\"url\":\"https://api.example/life/client/search/general?\",\"params\":{\"keyword\":\"骑行\"}}}");
        // The bridge replies by evaluating JavaScript that carries the callback id. Waiting for
        // "cb_9" makes sure the reply checked below belongs to this fetch and not to the earlier
        // "cb_1" ready call.
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_9"));
        String answer = web.getLastEvaluatedJavascript();
        // Both cycling items must be present and an unrelated one absent, which shows the results
        // were filtered by the keyword.
        assertTrue(answer, answer.contains("海边骑行") && answer.contains("湖边骑行") && !answer.contains("番茄炒蛋"));
    }

    @Test
    public void searchedWordIsInTheHistoryAfterBack() throws Exception {
        SearchActivity activity = open();
        search(activity, "骑行");
        // Going back from the result page returns to the history fragment. The idle lets the
        // fragment switch and the history update finish.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, SearchHistoryFragment.class).isVisible());
        assertEquals("[骑行]", tags(activity.findViewById(R.id.search_history_tag)).toString());
        // Checks that the word was stored under "search_tag_list" as well as shown.
        assertEquals("[骑行]", PreferenceCache.getInstance().getList("search_tag_list", SettingsKeys.searchHistoryTag, List.class).toString());
    }

    @Test
    public void clearingTheHistoryEmptiesIt() throws Exception {
        SearchActivity activity = open();
        search(activity, "骑行");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View history = activity.findViewById(R.id.search_history_tag);
        // No idle follows the click, so the asserts below expect the view and the stored list to
        // be cleared at once.
        history.findViewById(R.id.iv_history_delete).performClick();
        assertEquals(0, tags(history).size());
        assertEquals(0, PreferenceCache.getInstance().getList("search_tag_list", SettingsKeys.searchHistoryTag, List.class).size());
        // Reopened, the screen shows no history either.
        assertEquals(0, tags(open().findViewById(R.id.search_history_tag)).size());
    }

    @Test
    public void blankQueryIsRefused() throws Exception {
        SearchActivity activity = open();
        search(activity, "   ");
        // A whitespace-only word must neither switch to the result page nor add a history tag.
        assertFalse(fragment(activity, SearchResultFragment.class).isVisible());
        assertEquals(0, tags(activity.findViewById(R.id.search_history_tag)).size());
    }

    private static SearchActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so it is fetched below
        // and the activity is built by hand.
        SearchService_Proxy.INSTANCE.goToSearchActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Runs the work posted during setup before any test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T> T fragment(SearchActivity activity, Class<T> type) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        // A missing fragment fails with the type's name instead of returning null.
        throw new AssertionError(type.getName());
    }

    /** Types the word and taps the bar's search button. */
    private static void search(SearchActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(word);
        activity.findViewById(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the tag views a SearchHistoryView shows (none when its container is hidden). */
    private static List<String> tags(View historyView) {
        List<String> texts = new ArrayList<>();
        ViewGroup container = historyView.findViewById(R.id.vg_history_container);
        // A hidden container yields an empty list even if it still holds children, which is why
        // the blank and cleared cases count 0.
        if (container.getVisibility() != View.VISIBLE) return texts;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child is cast to TextView, and any other child type throws ClassCastException.
            texts.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
