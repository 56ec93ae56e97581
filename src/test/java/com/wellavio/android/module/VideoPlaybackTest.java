package com.wellavio.android.module;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.LifeVideo;
import com.wellavio.android.model.data.videoplay.videolog.VideoLog;
import com.wellavio.android.module.videolog.VideoLogImpl;
import com.wellavio.android.module.videoplay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The seeded 12 s video (item 1009) played through VideoService_Proxy as the feed cells call it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    private final List<String> events = new ArrayList<>();
    private final PlayListener listener = new PlayListener.PlayerCallbackAdapter() {
        @Override public void onPlayStart() { events.add("start"); }
        @Override public void onPlayPause() { events.add("pause"); }
        @Override public void onPlayResume() { events.add("resume"); }
        @Override public void onPlayComplete() { events.add("complete"); }
        @Override public void onPlayRestart() { events.add("restart"); }
        @Override public void onEnterFullScreen() { events.add("enter_full"); }
        @Override public void onExitFullScreen() { events.add("exit_full"); }
    };
    private String base;
    private Activity activity;
    private FrameLayout root;
    private View cover;
    private LifeVideo video;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        cover = new View(activity);
        root.addView(cover, new FrameLayout.LayoutParams(640, 360));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        VideoService_Proxy.INSTANCE.initService(RuntimeEnvironment.getApplication());
        // The feed's video cell: a LifeVideo from the item's feed_video (channel 5, 旅行).
        JsonObject stream = new JsonParser().parse(new InputStreamReader(
                new URL(base + "/life/client/feed/stream?list_type=5&count=20").openStream(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        ClientItem item = null;
        for (com.google.gson.JsonElement cell : stream.getAsJsonObject("data").getAsJsonArray("data")) {
            JsonObject json = cell.getAsJsonObject().getAsJsonObject("item");
            if (json.get("item_type").getAsInt() == 2) item = new Gson().fromJson(json, ClientItem.class);
        }
        assertNotNull(item);
        video = new LifeVideo(item.getItem_id(), item.getAuthor().getId(), item.getFeed_video().getWidth(),
                item.getFeed_video().getHeight(), item.getFeed_video(), item.getCover_image_list(),
                item.getVideo_duration(), 0, false, null);
    }

    @After
    public void tearDown() {
        VideoService_Proxy.INSTANCE.cleanVideo(activity);
        TestSupport.stopServer();
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void play() {
        VideoService_Proxy.INSTANCE.playVideo(true, root, activity, false, cover, video, 640, 360, 1080,
                listener, false, false, false, 0, false);
    }

    /** Playing once the engine has its play info (fetched off the main looper): the buffering spinner is gone. */
    private void waitPlaying() throws Exception {
        waitFor(() -> state() == 2 && root.findViewById(R.id.buffer_progress) != null
                && root.findViewById(R.id.buffer_progress).getVisibility() == View.GONE);
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int state() {
        return VideoService_Proxy.INSTANCE.getControllerState();
    }

    @Test
    public void playsPausesResumesCompletesAndReplays() throws Exception {
        setWifi(true);
        play();
        waitPlaying();
        advance(3000);
        // The controller view shows the running position against the 12 s from the play info.
        TextView time = root.findViewById(R.id.duration_view);
        assertEquals("00:03/00:12", time.getText().toString());

        VideoService_Proxy.INSTANCE.pauseVideo();
        assertEquals(4, state());
        int pausedAt = VideoService_Proxy.INSTANCE.getCurrentPosition();
        advance(2000);
        assertEquals(pausedAt, (int) VideoService_Proxy.INSTANCE.getCurrentPosition());
        assertEquals(View.VISIBLE, root.findViewById(R.id.controller_view).getVisibility());

        VideoService_Proxy.INSTANCE.resumeVideo();
        assertEquals(2, state());
        advance(9500);
        assertEquals(5, state());

        VideoService_Proxy.INSTANCE.replayVideo();
        advance(1000);
        assertEquals(2, state());
        assertTrue(VideoService_Proxy.INSTANCE.getCurrentPosition() < 2000);
        assertEquals(List.of("start", "pause", "resume", "complete", "restart"), events);
    }

    @Test
    public void fullScreenButtonEntersAndBackLeaves() throws Exception {
        setWifi(true);
        play();
        waitPlaying();
        root.findViewById(R.id.full_screen).performClick();
        assertTrue(VideoService_Proxy.INSTANCE.isFullScreen());
        VideoService_Proxy.INSTANCE.tryExitFullScreen();
        assertFalse(VideoService_Proxy.INSTANCE.isFullScreen());
        assertTrue(events.contains("enter_full") && events.indexOf("exit_full") > events.indexOf("enter_full"));
    }

    @Test
    public void playLogRecordsThePlay() throws Exception {
        setWifi(true);
        play();
        waitPlaying();
        advance(13000);
        play();
        waitPlaying();
        VideoLogImpl logs = new VideoLogImpl();
        VideoLog before = last(logs.getVideoLog());
        // Leaving the screen saves the logs of the finished play and the running one (off the main thread).
        VideoService_Proxy.INSTANCE.cleanVideo(activity);
        waitFor(() -> last(logs.getVideoLog()) != before);
        VideoLog log = logs.getVideoLog().get(logs.getVideoLog().size() - 2);
        assertEquals("v0d1009", log.getCurrentVideo().getVideoId());
        assertTrue(log.getTraces().toString(), log.getTraces().contains("onPrepared")
                && log.getTraces().stream().anyMatch(t -> t.startsWith("onComplete")));
    }

    private static VideoLog last(List<VideoLog> logs) {
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }

    @Test
    public void mobileDataAsksFirstAndRemembersTheYes() throws Exception {
        setWifi(false);
        play();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertEquals(6, state());

        play();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitPlaying();

        // Within 6 hours of the yes, a play on mobile data asks no more.
        VideoService_Proxy.INSTANCE.pauseVideo();
        ShadowAlertDialog.reset();
        play();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
