/*
 * Runs DetailActivity end to end against the test server. @Before starts the server and signs in
 * user 1, and keeps the session for get(). start() opens an item through GoDetailService_Proxy the
 * way a feed cell does, and open() also waits for the body and the comments. The checks read the
 * screen through views found by id, or rows found by text after a forced layout. They read the
 * server's state back through get(), item() and firstComment(). The video test drives the
 * VideoService_Proxy controller and moves main-looper time forward with advance().
 */
package com.wellavio.android.module.detail;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.DetailDelegateService_Proxy;
import com.wellavio.android.auto.GoDetailService_Proxy;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.model.data.videoplay.videolog.VideoLog;
import com.wellavio.android.module.detail.view.DetailActivity;
import com.wellavio.android.module.videolog.VideoLogImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The item detail against the server stand-in, signed in as user 1: item 1002 (by user 2) carries comment 5002 by user 3. */
@RunWith(RobolectricTestRunner.class)
public class DetailFlowTest {
    /**
     * Replaced on each start(), so the helpers always read the screen opened last.
     */
    private DetailActivity detail;
    /**
     * The signed-in session id; get() sends it as the sessionid cookie so the server's answers are
     * those seen by user 1.
     */
    private String session;

    @Before
    public void signIn() throws Exception {
        TestSupport.startServer();
        session = TestSupport.signIn(1);
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /** Opens an item of user 2; waits for its body and first comment page. */
    private void open(long itemId) throws Exception {
        start(itemId);
        // A non-empty tv_content means the body is bound; an adapter count above 2 is the sign
        // taken for the first comment page.
        waitFor(() -> text(R.id.tv_content).length() > 0 && comments().getAdapter().getItemCount() > 2);
    }

    /** Opens an item as a feed cell does. */
    private void start(long itemId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The item id plus "feed" as the source, the way a feed cell calls it; the started intent
        // is checked and then built into the detail screen.
        GoDetailService_Proxy.INSTANCHE.startDetail(null, host, itemId, 2, 1, "feed", null, false, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private String text(int id) {
        TextView view = detail.findViewById(id);
        // A missing view reads as "", so waitFor conditions can run before the layout exists.
        return view == null ? "" : view.getText().toString();
    }

    private RecyclerView comments() {
        return detail.findViewById(R.id.recycler_view);
    }

    /** Scrolls the list to its end (the comments are below the item's body) and lays it out now. */
    private RecyclerView laidOut() {
        RecyclerView list = comments();
        // Scrolls to the last item, then measures and lays out at the list's current size, so its
        // children match the scroll without waiting for a frame.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** The comment rows' texts, top to bottom. */
    private String commentTexts() {
        StringBuilder sb = new StringBuilder();
        RecyclerView list = laidOut();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without tv_comment, such as the body rows, are skipped; each text ends with
            // '|', as in "a|b|".
            TextView text = list.getChildAt(i).findViewById(R.id.tv_comment);
            if (text != null) sb.append(text.getText()).append('|');
        }
        return sb.toString();
    }

    /** The comment row showing text. */
    private View row(String text) {
        RecyclerView list = laidOut();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.tv_comment);
            // Returns the first row whose text matches exactly; on failure the message lists the
            // comment texts that are visible.
            if (view != null && text.equals(view.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no comment row " + text + " in " + commentTexts());
    }

    /** GET on the server stand-in as the signed-in user; the answer's data. */
    private JsonObject get(String path) throws Exception {
        // The base address comes from the ServerAddress.PROPERTY system property, with the session
        // as a cookie.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(ServerAddress.PROPERTY) + path).openConnection();
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Parses the UTF-8 answer and returns its "data" object.
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    private JsonObject item(long id) throws Exception {
        // The item is read from the item information call's data, by its id.
        return get("/life/client/item/information?item_id=" + id).getAsJsonObject("item");
    }

    /** Types into the comment dialog that is showing and sends it. */
    private void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View post = dialog.findViewById(R.id.tv_post);
        // The post button must be off while the box is empty; setting the text turns it on before
        // the click.
        assertFalse(post.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_post)).setText(text);
        post.performClick();
    }

    @Test
    public void opensFeedItemWithItsTextAndAuthor() throws Exception {
        open(1002);
        assertEquals("先炒蛋再炒番茄，最后合在一起。", text(R.id.tv_content));
        assertEquals("番茄炒蛋", text(R.id.tv_title));
        assertTrue(commentTexts().contains("今晚就做"));
    }

    @Test
    public void postedCommentIsListedAndCounted() throws Exception {
        open(1002);
        // Clicking the bottom bar opens the comment dialog that send() types into.
        detail.findViewById(R.id.detail_bottom_bar).performClick();
        send("照着做了");
        waitFor(() -> commentTexts().contains("照着做了"));
        assertTrue(commentTexts().contains("照着做了"));
        // 2 is the existing comment 5002 plus the new one.
        assertEquals(2, item(1002).getAsJsonObject("stats").get("comment_count").getAsInt());
    }

    @Test
    public void replyIsListedUnderItsComment() throws Exception {
        open(1002);
        View row = row("今晚就做");
        // Clicking a comment's text opens the dialog for a reply to that comment.
        row.findViewById(R.id.tv_comment).performClick();
        send("加点糖");
        // The row is looked up again on each try, because rebinding may move its text to another
        // view.
        waitFor(() -> ((RecyclerView) row("今晚就做").findViewById(R.id.rv_reply)).getChildCount() > 0);
        RecyclerView replies = row("今晚就做").findViewById(R.id.rv_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals("加点糖", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString());
        // The server's reply list for comment 5002 must start with the new reply.
        assertEquals("加点糖", get("/life/client/comment/reply_list?comment_id=5002").getAsJsonArray("reply_list").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void likingACommentIsStored() throws Exception {
        open(1002);
        row("今晚就做").findViewById(R.id.comment_like_holder).performClick();
        // firstComment is comment 5002; user_digg turns true once the like is stored, and the
        // count is then 1.
        waitFor(() -> firstComment().get("user_digg").getAsBoolean());
        assertEquals(1, firstComment().get("digg_count").getAsInt());
    }

    @Test
    public void collectingIsStoredAsFavourite() throws Exception {
        open(1002);
        // As the share sheet's collect does.
        DetailDelegateService_Proxy.INSTANCHE.collectionItem(1002, true);
        waitFor(() -> item(1002).getAsJsonObject("item_relation").get("is_collected").getAsBoolean());
        assertTrue(item(1002).getAsJsonObject("item_relation").get("is_collected").getAsBoolean());
    }

    @Test
    public void moreThenCopyLinkPutsTheItemsLinkOnTheClipboard() throws Exception {
        open(1002);
        detail.findViewById(R.id.iv_more_action).performClick();
        // Idling lets the more-actions dialog show before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.layout_action_other);
        for (int i = 0; i < actions.getChildCount(); i++) {
            // Clicks the action whose label matches; the others are passed over.
            if ("复制链接".equals(((TextView) actions.getChildAt(i).findViewById(R.id.tv_action)).getText().toString())) actions.getChildAt(i).performClick();
        }
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link must be item 1002's page and carry the copy_link utm_source.
        assertTrue(link, link.startsWith("https://m.example/item/1002?") && link.contains("utm_source=copy_link"));
    }

    @Test
    public void goodsCardOfTheItemOpensTheGoodsPage() throws Exception {
        open(1002);
        RecyclerView cards = detail.findViewById(R.id.favour_card_list);
        // The goods cards load after the body, so the test waits for the list to show with a card
        // in it.
        waitFor(() -> cards.getVisibility() == View.VISIBLE && cards.getChildCount() > 0);
        assertEquals("平底锅", ((TextView) cards.getChildAt(0).findViewById(R.id.favour_card_title)).getText().toString());
        cards.getChildAt(0).performClick();
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.mitanex.android.extengoods.ui.SKUActivity", goods.getComponent().getClassName());
        // The goods page is built from the intent the card started, and it must show the card's
        // title.
        Activity page = Robolectric.buildActivity(com.mitanex.android.extengoods.ui.SKUActivity.class, goods).setup().get();
        assertEquals("平底锅", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * A video post on mobile data (as here): the notice first (no, then yes), then play, pause and resume (not asked
     * again), full screen and back, to the end and replay; opened again it plays by itself; the play's log is saved.
     */
    @Test
    public void videoItemPlaysPausesReplaysAndLogsThePlay() throws Exception {
        // start() and not open(): the video post is not awaited on its body and comments.
        start(1009);
        waitFor(() -> detail.findViewById(R.id.btn_play) != null && detail.findViewById(R.id.btn_play).isShown());
        detail.findViewById(R.id.btn_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(500);
        assertNotEquals(2, state());
        detail.findViewById(R.id.btn_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // State 2 with the buffer spinner gone is taken as playing; the 3000 ms that follow then
        // show on the clock.
        waitFor(() -> state() == 2 && detail.findViewById(R.id.buffer_progress).getVisibility() == View.GONE);
        advance(3000);
        // 3 s played out of a 12 s video.
        assertEquals("00:03/00:12", text(R.id.duration_view));

        detail.findViewById(R.id.play_view).performClick();
        assertEquals(4, state());
        int pausedAt = VideoService_Proxy.INSTANCE.getCurrentPosition();
        advance(2000);
        // 2 s of looper time must not move a paused position.
        assertEquals(pausedAt, (int) VideoService_Proxy.INSTANCE.getCurrentPosition());
        Thread.sleep(200); // the controller takes taps 200 ms apart
        detail.findViewById(R.id.play_view).performClick(); // within 6 hours of the yes: no notice
        assertEquals(2, state());

        detail.findViewById(R.id.full_screen).performClick();
        assertTrue(VideoService_Proxy.INSTANCE.isFullScreen());
        detail.onBackPressed();
        assertFalse(VideoService_Proxy.INSTANCE.isFullScreen());

        // 3 s played before the pause plus 9.5 s now makes 12.5 s, past the 12 s length, so the
        // video ends in state 5.
        advance(9500);
        assertEquals(5, state());
        // The finished video gives way to the replay button under it; the replay shows the video again.
        assertTrue(detail.findViewById(R.id.tv_replay).isShown());
        assertFalse(detail.findViewById(R.id.video).isShown());
        detail.findViewById(R.id.tv_replay).performClick();
        advance(1000);
        assertEquals(2, state());
        assertTrue(detail.findViewById(R.id.video).isShown());
        // After the replay and 1 s of looper time, a position under 2 s shows the video started
        // again from the beginning.
        assertTrue(VideoService_Proxy.INSTANCE.getCurrentPosition() < 2000);

        // Leaving the screen (as its end does), then opening the post again: the logs of the finished play and the
        // running one are saved as that screen is left (off the main thread).
        int before = new VideoLogImpl().getVideoLog().size();
        VideoService_Proxy.INSTANCE.cleanVideo(detail);
        start(1009); // now it plays by itself (autoplay)
        waitFor(() -> state() == 2 && detail.findViewById(R.id.buffer_progress).getVisibility() == View.GONE);
        VideoService_Proxy.INSTANCE.cleanVideo(detail);
        // The logs are saved off the main thread, so the test waits for the count to grow.
        waitFor(() -> new VideoLogImpl().getVideoLog().size() > before);
        VideoLog log = new VideoLogImpl().getVideoLog().get(before);
        // The stored log names the video of item 1009; its traces must include preparing and a
        // completion.
        assertEquals("v0d1009", log.getCurrentVideo().getVideoId());
        assertTrue(log.getTraces().toString(), log.getTraces().contains("onPrepared")
                && log.getTraces().stream().anyMatch(t -> t.startsWith("onComplete")));
    }

    private static int state() {
        // The controller's current state number, compared against the values the test steps
        // through.
        return VideoService_Proxy.INSTANCE.getControllerState();
    }

    private static void advance(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs the tasks that fall due,
        // such as playback progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private JsonObject firstComment() throws Exception {
        // The first comment on the first page of item 1002's comments, read fresh from the server
        // on every call.
        return get("/life/client/comment/comment_list?item_id=1002&offset=0").getAsJsonArray("comments").get(0).getAsJsonObject();
    }
}
