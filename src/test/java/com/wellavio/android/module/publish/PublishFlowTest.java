/*
 * Publishes through the app's real screens using Robolectric and checks the result over HTTP. It
 * reads the server's newest feed list, finds the post by its text, and compares the uploaded files
 * and sizes with what was chosen and edited. Before each test, two photos are written and
 * registered with MediaIndex; each screen is then built from the intent the previous screen
 * started, taken through next. The tests cover the full image flow from the main screen into the
 * feed and profile, the video cover choice, failed publishes retried from their notifications,
 * kept and restored drafts, the text limit, topic suggestions and the place picker.
 * PublishDraftStore, PublishManager and FeedListManager are process-wide, so stop clears drafts
 * and cached feed lists, and several tests wait for the publish to end.
 */
package com.wellavio.android.module.publish;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.mitanex.android.MediaIndex;
import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.feed.view.FeedFragment;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.life.basefeed.data.FeedListManager;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.model.data.publish.PublishImage;
import com.wellavio.android.module.bubble.HomeFragment;
import com.wellavio.android.module.chooser.MediaChooserAdapter;
import com.wellavio.android.module.chooser.mix.MediaMixChooserActivity;
import com.wellavio.android.module.main.MainActivity;
import com.wellavio.android.module.person.view.user.v2.timeline.TimelineFragment;
import com.wellavio.android.module.publish.activity.PoiPickerActivity;
import com.wellavio.android.module.publish.activity.PublishActivity;
import com.wellavio.android.module.publish.activity.PublishNotifactionActivity;
import com.wellavio.android.module.publish.activity.PublishStatusView;
import com.wellavio.android.module.publish.activity.PublishVideoEditActivity;
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditActivity;
import com.wellavio.android.module.publish.adapter.PoiAdapter;
import com.wellavio.android.module.publish.draft.PublishDraftStore;
import com.wellavio.android.module.publish.draft.PublishLauncher;
import com.wellavio.android.module.publish.upload.PublishManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Publishing through the app's screens (publish entry, chooser, edit, compose) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
    /**
     * After start runs, index 0 is p1 (400x1200, tall) and index 1 is p2 (480x400). The loop runs
     * i=2 then i=1, each time adding at the front.
     */
    private final List<File> photos = new ArrayList<>();
    /**
     * Set only by the main-screen test, so stop checks it for null before destroying it.
     */
    private ActivityController<MainActivity> main;
    private HomeFragment home;

    @Before
    public void start() throws Exception {
        // The server starts before the sign-in, which uses it.
        TestSupport.startServer();
        TestSupport.signIn(1);
        MediaIndex.install();
        for (int i = 2; i >= 1; i--) { // the index lists the newest first: p1 first
            File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "p" + i + ".jpg");
            int w = i == 1 ? 400 : 480, h = i == 1 ? 1200 : 400; // the first photo is tall
            // The parent folder is created so the FileOutputStream can open the file.
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(0, f);
            // p2 is registered before p1, which makes p1 the newest entry and the first one
            // listed.
            MediaIndex.add(RuntimeEnvironment.getApplication(), f, "image/jpeg", w, h, 0);
        }
        // Only read permission is granted; these tests write nothing to public storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        TestSupport.stopServer();
        // Drafts outlive a screen (as in the app's process): none is left for the next test.
        for (PublishDraft d; (d = PublishDraftStore.INSTANCE.findPendingDraft()) != null; ) PublishDraftStore.INSTANCE.removeDraft(d, false);
        // Nor the main screen (its lists listen to events) and the feed lists it cached.
        if (main != null) {
            // The main screen is destroyed before the caches are cleared, so its lists stop
            // reacting to events first.
            main.destroy();
            // Every page of home is cast to BaseFeedFragment, and each page's cached list is
            // dropped by its list key.
            for (Fragment f : home.getFragments()) FeedListManager.INSTANCE.clearListCache(((BaseFeedFragment) f).getListKey(), false);
        }
    }

    private PublishDraft imageDraft() {
        List<PublishImage> images = new ArrayList<>();
        // The draft holds the tall p1 with its true size of 400x1200.
        images.add(new PublishImage(photos.get(0).getAbsolutePath(), 400, 1200, "", "", 0, null));
        // The id comes from System.nanoTime, so two drafts made in one test get different ids. The
        // retry test needs this to tell its two publishes apart.
        return new PublishDraft(String.valueOf(System.nanoTime()), 0, 0, images, null, null, null, null, null,
                0, null, false, 0, 0L, "", false, null);
    }

    private static ActivityController<PublishActivity> openPublish(PublishDraft draft) {
        // PublishActivity reads its draft from the "publish_draft" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("publish_draft", draft);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup();
    }

    /** The next screen of the given type that the app starts, built and shown (other starts are passed over). */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so starts of other classes
            // are dropped as the probe moves past them.
            Intent i = shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The n-th media cell (the camera cell not counted) of a chooser tab, once listed. */
    private static View cell(MediaMixChooserActivity chooser, int tab, int n) throws Exception {
        // Returns null until the wanted cell's view holder is bound, so waitFor keeps asking.
        return waitFor(() -> {
            View page = chooser.getMFragments().get(tab).getView();
            RecyclerView grid = page == null ? null : page.findViewById(com.wellavio.android.module.choose.R.id.grid);
            if (grid == null) return null;
            // The grid is measured and laid out at 1080x1920 on every try; otherwise no view
            // holders exist to return.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            for (int i = 0, seen = 0; i < grid.getAdapter().getItemCount(); i++) {
                // Cells with id -1 are the camera cell and are skipped. For example, with items
                // [camera, p1, p2] and n=1, the loop skips position 0, counts p1 as 0 and returns
                // p2's cell at position 2.
                if (((MediaChooserAdapter) grid.getAdapter()).getItem(i).getId() != -1L && seen++ == n) {
                    RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
                    return h == null ? null : h.itemView;
                }
            }
            return null;
        });
    }

    /** Lets delayed main-thread work (the publish status, the feed's refresh after posting) come due while waiting. */
    private static <T> T waitAhead(java.util.concurrent.Callable<T> probe) throws Exception {
        return waitFor(() -> {
            // The paused main looper's clock is moved 100 ms before each probe, so delayed posts
            // can run between looks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return probe.call();
        });
    }

    private static boolean lists(BaseFeedFragment feed, long id) {
        for (FeedItemWrapper w : feed.getFeedAdapter().getItemList()) {
            // Wrappers without feed data are skipped. A post matches when its cell_id equals the
            // given id.
            if (w.getFeedData() != null && w.getFeedData().getCell_id() == id) return true;
        }
        return false;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body and closes the stream even if the read fails.
            return in.readAllBytes();
        }
    }

    /** The post with this text as the server's newest list gives it, or null. */
    private static JsonObject posted(String text) throws Exception {
        // The base address comes from the ServerAddress system property, the same one the failure
        // tests clear. Only the newest 20 posts are searched.
        String list = new String(get(System.getProperty(ServerAddress.PROPERTY) + "/life/client/feed/stream?list_type=1&count=20"), "UTF-8");
        for (JsonElement cell : new JsonParser().parse(list).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("data")) {
            JsonObject item = cell.getAsJsonObject().getAsJsonObject("item");
            // A match needs the exact text. Cells without an item are passed over, and null is
            // returned when none matches.
            if (item != null && text.equals(item.get("text").getAsString())) return item;
        }
        return null;
    }

    private static byte[] file(JsonObject image) throws Exception {
        // Downloads the first URL in the image's url_list.
        return get(image.getAsJsonArray("url_list").get(0).getAsJsonObject().get("url").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the edit screen cuts and saves real pictures
    public void imagePostFromPublishButtonIsUploadedAndListedInFeedAndProfile() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The home fragment is the one in fl_container; its pages are the feed fragments that stop
        // later clears.
        home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
        FeedFragment follow = waitFor(() -> {
            // The follow feed is found by event name, and only once its view exists.
            for (Fragment f : home.getFragments()) if (f instanceof FeedFragment && "follow".equals(((FeedFragment) f).getEventName()) && f.getView() != null) return (FeedFragment) f;
            return null;
        });
        main.get().findViewById(R.id.btn_my).performClick();
        // The profile timeline is loaded before posting. That way the final check shows the post
        // arrived through a refresh, not through the first load.
        waitAhead(() -> timeline() != null && !timeline().getFeedAdapter().getItemList().isEmpty());
        main.get().findViewById(R.id.btn_home).performClick();
        // The publish entry: the first time the guide comes first, its button opens the chooser.
        main.get().clickPublish();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_guide).performClick();
        MediaMixChooserActivity chooser = next(main.get(), MediaMixChooserActivity.class);
        // A thumbnail shows its photo in the preview above the grid and is framed in it.
        cell(chooser, 0, 1).findViewById(com.wellavio.android.module.choose.R.id.media_view).performClick();
        // A left padding above zero is how the test sees the thumbnail framed after it is tapped.
        waitFor(() -> cell(chooser, 0, 1).findViewById(com.wellavio.android.module.choose.R.id.media_view).getPaddingLeft() > 0);
        // p1 is selected before p2, and the post keeps this order: image 0 is the edited p1 and
        // image 1 is p2.
        cell(chooser, 0, 0).findViewById(com.wellavio.android.module.choose.R.id.fl_select).performClick();
        cell(chooser, 0, 1).findViewById(com.wellavio.android.module.choose.R.id.fl_select).performClick();
        chooser.findViewById(com.wellavio.android.module.choose.R.id.tv_finish).performClick();

        // Edit: a filter on the first image, then on to compose.
        PublishImageEditActivity edit = next(chooser, PublishImageEditActivity.class);
        // Waits until both selected images have been processed before the filter list is used.
        RecyclerView filters = waitAhead(() -> {
            RecyclerView rv = edit.findViewById(R.id.rv_bottom);
            return rv != null && edit.getMProcessBitmap().size() == 2 ? rv : null;
        });
        // Both measure specs are 0, meaning unspecified; the layout then gives the list a 1080x200
        // box so its holders bind.
        filters.measure(0, 0);
        filters.layout(0, 0, 1080, 200);
        // Position 1 applies a filter to the first image.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // 裁剪 -> 3:4 -> 完成: the tall photo is cut 3 wide to 4 high.
        ((ViewGroup) edit.findViewById(R.id.sub_tab_view)).getChildAt(1).performClick();
        edit.getEditSizefragment().getView().findViewById(R.id.rl_publish_edit_size_rectangle).performClick();
        // This first tap on the right button confirms the cut; the tap further down, once the
        // button shows again, moves on to compose.
        edit.findViewById(R.id.tv_right_text).performClick();
        // A non-empty processOriginPath shows the cut has been saved.
        waitAhead(() -> !edit.getImageDatas().get(0).getProcessOriginPath().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the cut picture is shown
        // The edited file's path is kept so its bytes can later be compared with the uploaded
        // image.
        String edited = edit.getImageDatas().get(0).getProcessPath();
        assertTrue("下一步 shown", edit.findViewById(R.id.tv_right_text).isShown());
        edit.findViewById(R.id.tv_right_text).performClick();

        PublishActivity compose = next(edit, PublishActivity.class);
        byte[] editedBytes = Files.readAllBytes(new File(edited).toPath());
        assertEquals("输入图文描述", ((EditText) compose.findViewById(R.id.et_content)).getHint().toString());
        ((EditText) compose.findViewById(R.id.et_content)).setText("今天的早餐");
        compose.findViewById(R.id.ll_topic_none).performClick();
        ShadowActivity.IntentForResult topic = shadowOf(compose).getNextStartedActivityForResult();
        // The topic picker itself is never run; its result, topic 202 with its name, is handed
        // straight back to compose.
        shadowOf(compose).receiveResult(topic.intent, Activity.RESULT_OK, new Intent().putExtra("topic_id", 202L).putExtra("topic_name", "一人食"));
        // The status header may come and go between two looks (a fast upload): an observer notes its insertion.
        boolean[] statusShown = {false};
        follow.getFeedAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // The flag is set if, at any insertion, the header is a PublishStatusView. A
                // status that appears and disappears between two polls is still recorded.
                statusShown[0] |= follow.getFeedAdapter().getHeaderView() instanceof PublishStatusView;
            }
        });
        compose.findViewById(R.id.btn_publish).performClick();
        // With text, a topic and images in place, the tap finishes compose.
        assertTrue(compose.isFinishing());
        // The publish starts: its notification is posted, and the main screen is asked to show the follow feed, which
        // shows the status while the files go up and the post is created.
        assertEquals(1, shadowOf(notifications()).size());
        Intent back = waitFor(() -> {
            Intent i = shadowOf(compose).getNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
        main.newIntent(back); // singleTask: the running main screen gets it
        // The pager shows the follow feed's page after the new intent arrives.
        assertEquals(home.getFragments().indexOf(follow), ((ViewPager) home.getView().findViewById(R.id.vp_feed)).getCurrentItem());
        waitFor(() -> statusShown[0]);
        JsonObject post = waitAhead(() -> posted("今天的早餐"));
        JsonArray images = post.getAsJsonObject("note").getAsJsonArray("multi_image");
        assertEquals(2, images.size());
        assertArrayEquals(editedBytes, file(images.get(0).getAsJsonObject()));
        // The width and height come from the server's record, not from the file.
        int width = images.get(0).getAsJsonObject().get("width").getAsInt(), height = images.get(0).getAsJsonObject().get("height").getAsInt();
        // A 3:4 cut gives width/height of about 0.75, for example 300x400, with 0.02 of slack for
        // rounding.
        assertEquals(width + "x" + height, 0.75, (double) width / height, 0.02);
        // The second photo is uploaded byte for byte as written, with its own size of 480x400.
        assertArrayEquals(Files.readAllBytes(photos.get(1).toPath()), file(images.get(1).getAsJsonObject()));
        assertEquals(List.of(480, 400), List.of(images.get(1).getAsJsonObject().get("width").getAsInt(), images.get(1).getAsJsonObject().get("height").getAsInt()));
        assertEquals(202, post.getAsJsonArray("topic_list").get(0).getAsJsonObject().get("id").getAsInt());
        long id = post.get("item_id").getAsLong();
        // Waits until the status header has gone and the follow feed lists the new post by its id.
        waitAhead(() -> follow.getFeedAdapter().getHeaderView() == null && lists(follow, id));
        // By now the publish has fully ended.
        assertFalse(PublishManager.INSTANCE.isPublishingNow());

        // The user's 动态, seen before the post, lists it too when shown again: its refresh brings what is newer.
        main.get().findViewById(R.id.btn_my).performClick();
        // Shows the profile again and waits for its refresh to list the post.
        waitAhead(() -> timeline() != null && lists(timeline(), id));
    }

    /** The Me tab's 动态 list, once shown. */
    private BaseFeedFragment timeline() {
        // Looks through the child fragments of each added fragment that has a view, and returns
        // the first TimelineFragment.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.getView() != null) for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof TimelineFragment) return (BaseFeedFragment) c;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the compose screen shows the cover from its file
    public void videoPostGoesThroughCoverChoiceAndIsCreatedWithTheCover() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "v1.mp4");
        // The video file is 4096 zero bytes. Its size, rotation and duration come from the
        // metadata added below, not from its contents.
        Files.write(video.toPath(), new byte[4096]);
        // Registered with a duration of 8000 ms, which matches the duration in the metadata.
        MediaIndex.add(RuntimeEnvironment.getApplication(), video, "video/mp4", 720, 1280, 8000);
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Bitmap last = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        last.eraseColor(Color.RED);
        // 8000 * 1000 µs is 8 s, the video's last moment. The red 72x128 frame is what the end of
        // the strip should choose.
        ShadowMediaMetadataRetriever.addFrame(path, 8000 * 1000L, last);

        Activity from = Robolectric.setupActivity(Activity.class);
        // Opens the chooser directly from a bare activity instead of through the main screen.
        PublishLauncher.Companion.startPublish(from, 0L, "", null, false, false);
        MediaMixChooserActivity chooser = next(from, MediaMixChooserActivity.class);
        // The video is the only cell on tab 1, so n=0 is the video.
        cell(chooser, 1, 0).findViewById(com.wellavio.android.module.choose.R.id.media_view).performClick();

        // Cover choice: the frame dragged to the end of the strip takes the last frame.
        PublishVideoEditActivity edit = next(chooser, PublishVideoEditActivity.class);
        ViewGroup strip = edit.findViewById(R.id.choose_video_cover_view);
        // Waits until the thumbnails are made and the frame at child 1 has a width, so the touch
        // lands on a laid-out strip.
        waitAhead(() -> edit.getMCoverGenerated() && strip.getChildAt(1).getWidth() > 0); // thumbs shown, frame laid out
        // x=5000 lies far past any strip width, so the up event ends the drag at the end of the
        // strip.
        strip.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5000f, 10f, 0));
        View nextButton = edit.findViewById(R.id.btn_next);
        // The next button only works once a click listener is set.
        waitFor(nextButton::hasOnClickListeners);
        nextButton.performClick();

        PublishActivity compose = next(edit, PublishActivity.class);
        // The draft that compose received names the cover file that was chosen.
        PublishDraft draft = compose.getIntent().getParcelableExtra("publish_draft");
        assertEquals("输入视频描述", ((EditText) compose.findViewById(R.id.et_content)).getHint().toString());
        ((EditText) compose.findViewById(R.id.et_content)).setText("周末的海边");
        compose.findViewById(R.id.btn_publish).performClick();

        JsonObject post = waitAhead(() -> posted("周末的海边")).getAsJsonObject("video");
        assertArrayEquals(Files.readAllBytes(video.toPath()), file(post.getAsJsonObject("video_high")));
        byte[] cover = file(post.getAsJsonObject("cover_image"));
        // The uploaded cover must equal the cover file in compose's draft.
        assertArrayEquals(Files.readAllBytes(new File(draft.getVideo().getCover()).toPath()), cover);
        // Pixel (36,64) is the centre of the 72x128 frame. A red value above 200 shows that the
        // last, red frame became the cover.
        assertTrue(Color.red(BitmapFactory.decodeByteArray(cover, 0, cover.length).getPixel(36, 64)) > 200);
        // Waits for the publish to end so it does not overlap the next test.
        waitAhead(() -> !PublishManager.INSTANCE.isPublishingNow());
    }

    @Test
    public void failedPublishIsRetriedFromItsNotification() throws Exception {
        PublishActivity compose = openPublish(imageDraft()).get();
        ((EditText) compose.findViewById(R.id.et_content)).setText("断网时写的");
        String server = System.getProperty(ServerAddress.PROPERTY);
        // With the property cleared, the upload has no address to reach.
        System.clearProperty(ServerAddress.PROPERTY); // no way to the server: the upload fails
        compose.findViewById(R.id.btn_publish).performClick();
        // The notification turns to 发布失败 with retry and cancel; a tap on 发布失败 opens PublishNotifactionActivity.
        View shown = failed();
        // The address is restored before the retry, so only the first attempt fails.
        System.setProperty(ServerAddress.PROPERTY, server);
        retry(shown);
        // Passes once the post shows up, now that the address has been restored.
        waitAhead(() -> posted("断网时写的"));
    }

    @Test
    public void retryOnTheFirstOfTwoFailedNotificationsRepublishesTheFirstDraft() throws Exception {
        String server = System.getProperty(ServerAddress.PROPERTY);
        // The property stays cleared through both publishes.
        System.clearProperty(ServerAddress.PROPERTY); // no way to the server: both uploads fail
        PublishActivity first = openPublish(imageDraft()).get();
        ((EditText) first.findViewById(R.id.et_content)).setText("第一篇");
        first.findViewById(R.id.btn_publish).performClick();
        // The first notification's view is captured before the second publish, so its retry button
        // carries the first draft's intent.
        View shownFirst = failed(); // as the phone shows it, before the second one is posted
        PublishActivity second = openPublish(imageDraft()).get();
        ((EditText) second.findViewById(R.id.et_content)).setText("第二篇");
        second.findViewById(R.id.btn_publish).performClick();
        // Waits for the second publish to fail as well before the address is restored.
        failed();
        System.setProperty(ServerAddress.PROPERTY, server);
        retry(shownFirst);
        // Waits for either post to appear, then checks that only the first one was published.
        waitAhead(() -> posted("第一篇") != null || posted("第二篇") != null);
        assertNotNull(posted("第一篇"));
        assertNull(posted("第二篇"));
        waitAhead(() -> !PublishManager.INSTANCE.isPublishingNow());
    }

    /** The newest publish notification, laid out, once the publish has ended and it shows 发布失败. */
    private static View failed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return waitAhead(() -> {
            List<Notification> all = shadowOf(notifications()).getAllNotifications();
            // The view is read only once no publish is running, and it is taken from the last
            // notification, the newest one. Its contentView is applied into a FrameLayout so its
            // views can be searched.
            View v = PublishManager.INSTANCE.isPublishingNow() || all.isEmpty() ? null : all.get(all.size() - 1).contentView.apply(app, new FrameLayout(app));
            // Passes only once the fail view is visible.
            return v != null && v.findViewById(R.id.publish_fail).getVisibility() == View.VISIBLE ? v : null;
        });
    }

    /** A tap on 发布失败 of a shown notification: the system opens PublishNotifactionActivity with its intent. */
    private static void retry(View shown) {
        // The click fires the notification's intent, which Robolectric records as a start on the
        // application.
        shown.findViewById(R.id.tv_publish_fail).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishNotifactionActivity.class.getName(), tap.getComponent().getClassName());
        // Building the activity from that intent is what triggers the retry.
        Robolectric.buildActivity(PublishNotifactionActivity.class, tap).setup();
    }

    @Test
    public void draftKeptOnBackHoldsTheTypedText() {
        PublishDraft draft = imageDraft();
        ActivityController<PublishActivity> screen = openPublish(draft);
        ((EditText) screen.get().findViewById(R.id.et_content)).setText("回头再写");
        // Pressing back with text typed opens a dialog; its positive button, 保留, keeps the draft.
        screen.get().onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 保留
        // The looper is drained so the keep runs before the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // What the phone keeps for the app's next start.
        String kept = screen.get().getSharedPreferences("publish_draft_list", Context.MODE_PRIVATE).getString("key_publish_draft_list", "[]");
        JsonObject stored = null;
        for (JsonElement d : new JsonParser().parse(kept).getAsJsonArray()) {
            // The kept draft is found by the id of this test's own draft.
            if (draft.getId().equals(d.getAsJsonObject().get("id").getAsString())) stored = d.getAsJsonObject();
        }
        // A draft stored without a text field yields null, so the assertion fails.
        assertEquals("回头再写", stored.has("text") ? stored.get("text").getAsString() : null);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void textOverLimitIsRefused() {
        PublishActivity screen = openPublish(imageDraft()).get();
        StringBuilder text = new StringBuilder();
        // 501 characters make the text too long to publish.
        for (int i = 0; i < 501; i++) text.append('字');
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        screen.findViewById(R.id.btn_publish).performClick();
        assertFalse(screen.isFinishing());
        // A refused publish leaves the screen open and starts no publish.
        assertFalse(PublishManager.INSTANCE.isPublishingNow());
    }

    @Test
    public void unsentDraftIsRestoredOnNextPublish() {
        PublishDraft draft = imageDraft();
        ActivityController<PublishActivity> screen = openPublish(draft);
        ((EditText) screen.get().findViewById(R.id.et_content)).setText("还没写完");
        // The screen is stopped without back, so no keep dialog is shown and the draft stays
        // pending.
        screen.pause().stop();
        // A second compose screen is used only as a screen to start from; its own draft is not the
        // one restored.
        Activity from = openPublish(imageDraft()).get();
        PublishLauncher.Companion.startPublish(from, 0L, "", null, false, false);
        // startPublish goes straight to compose with the pending draft instead of opening the
        // chooser.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
        PublishDraft restored = next.getParcelableExtra("publish_draft");
        // The restored draft has the first draft's id and its typed text.
        assertEquals(draft.getId(), restored.getId());
        assertEquals("还没写完", restored.getText());
    }

    @Test
    public void typingShowsTheTopicsThatMatchTheText() throws Exception {
        PublishActivity screen = openPublish(imageDraft()).get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("今天一人食，吃番茄炒蛋");
        RecyclerView topics = screen.findViewById(R.id.rv_recommend_topic);
        // Asked once typing has paused (PUBLISH_RECOMMEND_TOPIC_INTERVAL).
        waitAhead(() -> topics.getVisibility() == View.VISIBLE && topics.getChildCount() > 0);
        // Only one topic matches this text, the one whose name appears in it.
        assertEquals(1, topics.getAdapter().getItemCount());
        assertEquals("一人食", ((TextView) topics.getChildAt(0).findViewById(R.id.topic)).getText().toString());
    }

    @Test
    public void placePickerReturnsPickedPlace() throws Exception {
        PublishActivity screen = openPublish(imageDraft()).get();
        screen.findViewById(R.id.ll_choose_poi).performClick();
        // The place picker is started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PoiPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        PoiPickerActivity picker = Robolectric.buildActivity(PoiPickerActivity.class, asked.intent).setup().get();
        // The picker's page is a WebView, found once it is in the window's view tree.
        ShadowWebView web = shadowOf(waitFor(() -> TestSupport.findWebView(picker.getWindow().getDecorView())));
        // Messages sent through this JavaScript interface are handled by the app as if the page
        // had posted them.
        BridgeHandler page = (BridgeHandler) web.getJavascriptInterface("bytedance");
        // The page says ready, gets RenderPage, lists the places through fetch and taps the first.
        page.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_1\",\"func\":\"ready\",\"params\":{}}");
        // Passes once the app has answered ready by loading a RenderPage call with pageType
        // poi_picker.
        waitFor(() -> String.valueOf(web.getLastLoadedUrl()).contains("RenderPage({\"pageType\":\"poi_picker\""));
        // The fetch is routed through the bridge to the place search API, with a latitude and
        // longitude.
        page.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_2\",\"func\":\"fetch\",\"params\":{\"method\":\"GET\","
                + "\"url\":\"https://api.example/life/client/poi/search?\",\"params\":{\"latitude\":30.25,\"longitude\":120.15}}}");
        // The answer arrives as JavaScript that contains the callback id cb_2.
        String js = waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_2") ? web.getLastEvaluatedJavascript() : null);
        // Takes the text between the first '(' and the last ')'; for example, f({...}) gives
        // {...}. Its __params part holds the answer.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("__params");
        // The response comes back as a string and is parsed a second time to reach poi_list.
        JSONObject nearest = new JSONObject(answer.getString("response")).getJSONObject("data").getJSONArray("poi_list").getJSONObject(0);
        assertEquals("湖畔小馆", nearest.getString("name"));
        // Sends the first place back as the chosen one, which makes the picker finish.
        page.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_3\",\"func\":\"onPoiChanged\",\"params\":{\"poi\":" + nearest + "}}");
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is handed to compose by hand.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        RecyclerView pois = screen.findViewById(R.id.rv_poi);
        waitFor(() -> pois.getAdapter().getItemCount() == 1);
        // Compose now lists exactly one place, with id 3102.
        assertEquals("3102", ((PoiAdapter) pois.getAdapter()).getItems().get(0).getPoi_id());

        // The post shows the place (the detail's cards).
        ((EditText) screen.findViewById(R.id.et_content)).setText("湖边吃饭");
        screen.findViewById(R.id.btn_publish).performClick();
        // The place appears as the first entry of goods_list, under poi_items.
        JsonObject place = waitAhead(() -> posted("湖边吃饭")).getAsJsonArray("goods_list").get(0).getAsJsonObject();
        assertEquals("湖畔小馆", place.getAsJsonObject("poi_items").get("name").getAsString());
        // Waits for the publish to end before the test finishes.
        waitAhead(() -> !PublishManager.INSTANCE.isPublishingNow());
    }
}
