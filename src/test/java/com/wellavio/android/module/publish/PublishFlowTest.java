package com.wellavio.android.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.widget.EditText;

import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.wellavio.android.auto.ChooserService_Proxy;
import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.model.data.publish.PublishImage;
import com.wellavio.android.module.publish.activity.PoiPickerActivity;
import com.wellavio.android.module.chooser.mix.MediaMixChooserActivity;
import com.wellavio.android.module.publish.activity.PublishActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lifeserver.LifeServer;

/** Choosing photos and posting a note, as the publish entry and the publish screen do it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
    private Application app;
    private File photo;

    /** The device's photo index: one row per file given to it. */
    public static class Photos extends ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            String[] cols = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE, "duration"};
            MatrixCursor c = new MatrixCursor(cols);
            if (uri.toString().contains("images")) {
                for (int i = 0; i < FILES.size(); i++) {
                    File f = FILES.get(i);
                    c.addRow(new Object[]{i + 1, f.getAbsolutePath(), "image/jpeg", 64, 48, 1000 - i, 1000 - i, f.length(), 0});
                }
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void signIn() throws Exception {
        int port = LifeServer.start(0);
        System.setProperty(ServerAddress.PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        app = RuntimeEnvironment.getApplication();
        AppLog.setUserId(1);
        AppLog.setSessionKey(LifeServer.store().signIn(1));
        photo = new File(app.getExternalFilesDir(null), "p1.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photos.FILES.clear();
        Photos.FILES.add(photo);
        Robolectric.buildContentProvider(Photos.class).create("media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        AppLog.setSessionKey("");
        AppLog.setUserId(0);
        System.clearProperty(ServerAddress.PROPERTY);
        LifeServer.stop();
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private PublishDraft imageDraft() {
        List<PublishImage> images = new ArrayList<>();
        images.add(new PublishImage(photo.getAbsolutePath(), 64, 48, "", "", 0, null));
        return new PublishDraft(String.valueOf(System.nanoTime()), 0, 0, images, null, null, null, null, null,
                0, null, false, 0, 0L, "", false, null);
    }

    private ActivityController<PublishActivity> openPublish(PublishDraft draft) {
        Intent intent = new Intent(app, PublishActivity.class).putExtra("publish_draft", draft);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup();
    }

    @Test
    public void chooserHandsPickedPhotoToCaller() throws Exception {
        final List<MediaModel> picked = new ArrayList<>();
        ChooserCallback callback = new ChooserCallback() {
            public void onChooserCreate() {}
            public void onStart() {}
            public void onStop() {}
            public void onActivityAttached(BaseActivity activity) {}
            public void onMediaSelected(BaseActivity activity, List<MediaModel> medias) { picked.addAll(medias); }
            public Pair<String, Boolean> checkMedia(MediaModel media) { return null; }
            public boolean shouldFinishOnSelect() { return true; }
            public boolean shouldFinishAfterCapture() { return false; }
        };
        Activity caller = Robolectric.setupActivity(Activity.class);
        ChooserService_Proxy.INSTANCE.select(new WeakReference<>(caller), "publish", 9, 1, true, null, false, null, callback, true, true);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(MediaMixChooserActivity.class.getName(), next.getComponent().getClassName());

        MediaMixChooserActivity chooser = Robolectric.buildActivity(MediaMixChooserActivity.class, next).setup().get();
        idle(1500);
        RecyclerView grid = chooser.findViewById(com.wellavio.android.module.choose.R.id.grid);
        assertNotNull(grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder cell = null;
        // the camera cell comes first
        for (int i = 1; i < grid.getAdapter().getItemCount() && cell == null; i++) {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.findViewById(com.wellavio.android.module.choose.R.id.fl_select) != null
                    && h.itemView.findViewById(com.wellavio.android.module.choose.R.id.fl_select).isShown()) cell = h;
        }
        assertNotNull("a photo cell", cell);
        cell.itemView.findViewById(com.wellavio.android.module.choose.R.id.fl_select).performClick();
        chooser.findViewById(com.wellavio.android.module.choose.R.id.tv_finish).performClick();
        idle(200);
        assertEquals(1, picked.size());
        assertEquals(photo.getAbsolutePath(), picked.get(0).getFilePath());
    }

    /** The community feed as the server lists it. */
    private static String stream() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty(ServerAddress.PROPERTY) + "/life/client/feed/stream?list_type=1&count=20").openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    @Test
    public void publishUploadsPhotoAndServerListsNote() throws Exception {
        PublishActivity screen = openPublish(imageDraft()).get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("今天的早餐");
        screen.findViewById(R.id.btn_publish).performClick();
        assertTrue(screen.isFinishing());
        String feed = "";
        for (int i = 0; i < 100 && !feed.contains("今天的早餐"); i++) {
            idle(100);
            feed = stream();
        }
        assertTrue(feed, feed.contains("今天的早餐"));
        assertTrue(feed, feed.contains("/static/up"));
        idle(300);
        assertFalse(PublishManager.INSTANCE.isPublishingNow());
    }

    @Test
    public void textOverLimitIsRefused() {
        PublishActivity screen = openPublish(imageDraft()).get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 501; i++) text.append('字');
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        screen.findViewById(R.id.btn_publish).performClick();
        assertFalse(screen.isFinishing());
        assertFalse(PublishManager.INSTANCE.isPublishingNow());
    }

    @Test
    public void unsentDraftIsRestoredOnNextPublish() {
        PublishDraft draft = imageDraft();
        ActivityController<PublishActivity> screen = openPublish(draft);
        ((EditText) screen.get().findViewById(R.id.et_content)).setText("还没写完");
        screen.pause().stop();
        Activity from = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putExtra("publish_draft", imageDraft())).setup().get();
        PublishLauncher.Companion.startPublish(from, 0L, "", null, false, false);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
        PublishDraft restored = next.getParcelableExtra("publish_draft");
        assertEquals(draft.getId(), restored.getId());
        assertEquals("还没写完", restored.getText());
        PublishDraftStore.INSTANCE.removeDraft(restored, false);
    }

    @Test
    public void placePickerReturnsPickedPlace() throws Exception {
        PublishActivity screen = openPublish(imageDraft()).get();
        screen.findViewById(R.id.ll_choose_poi).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PoiPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        PoiPickerActivity picker = Robolectric.buildActivity(PoiPickerActivity.class, asked.intent).setup().get();
        idle(200);
        ShadowWebView web = shadowOf(findWeb(picker.getWindow().getDecorView()));
        BridgeHandler page = (BridgeHandler) web.getJavascriptInterface("bytedance");
        // The page says ready, gets RenderPage, lists the places through fetch and taps the first.
        page.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_1\",\"func\":\"ready\",\"params\":{}}");
        idle(100);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("RenderPage({\"pageType\":\"poi_picker\""));
        page.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_2\",\"func\":\"fetch\",\"params\":{\"method\":\"GET\","
                + "\"url\":\"https://api.example/life/client/poi/search?\",\"params\":{\"latitude\":30.25,\"longitude\":120.15}}}");
        for (int i = 0; i < 100 && !String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_2"); i++) idle(50);
        String js = web.getLastEvaluatedJavascript();
        JSONObject answer = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("__params");
        JSONObject nearest = new JSONObject(answer.getString("response")).getJSONObject("data").getJSONArray("poi_list").getJSONObject(0);
        assertEquals("湖畔小馆", nearest.getString("name"));
        page.postMessage("{\"__msg_type\":\"call\",\"__callback_id\":\"cb_3\",\"func\":\"onPoiChanged\",\"params\":{\"poi\":" + nearest + "}}");
        idle(100);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(100);
        RecyclerView pois = screen.findViewById(R.id.rv_poi);
        assertEquals(1, pois.getAdapter().getItemCount());
        assertEquals("3102", ((PoiAdapter) pois.getAdapter()).getItems().get(0).getPoi_id());
    }

    private static android.webkit.WebView findWeb(android.view.View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWeb(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
