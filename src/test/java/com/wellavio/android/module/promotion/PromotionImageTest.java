/*
 * Drives the promotion dialog that follows a publish, using Robolectric. The first test follows an
 * activity topic's link from the topic detail API through the topic page, the publish guide, the
 * chooser, the edit screen and compose. It checks that compose will not publish until a price is
 * typed, then clicks the dialog's save button and waits for a .webp file under the public Pictures
 * directory. The second test opens the dialog through showDialog with a parsed PublishResult and a
 * draft, clicks a share button, and decodes the intent that gets started. Both tests rely on
 * startServer running first, and on pending drafts in the process-wide PublishDraftStore being
 * cleared.
 */
package com.wellavio.android.module.promotion;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mitanex.android.MediaIndex;
import com.mitanex.android.R;
import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wellavio.android.auto.PromotionDelegateService_Proxy;
import com.wellavio.android.auto.SchemaService_Proxy;
import com.wellavio.android.common.ActivityStackHelper;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.module.chooser.mix.MediaMixChooserActivity;
import com.wellavio.android.module.promotion.image.PromotionImageUtils;
import com.wellavio.android.module.promotion.view.ShareDialogFragment;
import com.wellavio.android.module.publish.activity.PublishActivity;
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditActivity;
import com.wellavio.android.module.publish.draft.PublishDraftStore;
import com.wellavio.android.module.share.ShareSheetTest;
import com.wellavio.android.module.topic.view.TopicDetail.TopicDetailActivity;
import com.wellavio.android.module.topic.view.TopicDetail.webview.WebviewHeader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The post-publish promotion dialog: from an activity topic's publish (save image), and its share buttons as PublishManager opens it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionImageTest {

    @Before
    public void startServer() {
        // Runs before each test. The loop keeps asking findPendingDraft and removing what it
        // returns, so it stops only when the store reports null.
        TestSupport.startServer();
        // Drafts outlive a screen (as in the app's process): one an earlier test left would open in place of the chooser.
        for (PublishDraft d; (d = PublishDraftStore.INSTANCE.findPendingDraft()) != null; ) PublishDraftStore.INSTANCE.removeDraft(d, false);
    }

    @After
    public void stopServer() {
        // As an @After method this runs whether the test passed or failed, so the server is
        // stopped on every outcome.
        TestSupport.stopServer();
    }

    /** The next screen the app starts, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Takes the first started intent, whatever its class, and builds that screen through
        // setup(), which runs create, start and resume. The PublishFlowTest helper of the same
        // name filters by class instead.
        return Robolectric.buildActivity(type, waitFor(() -> shadowOf(from).getNextStartedActivity())).setup().get();
    }

    /** Waits while the app's clock moves on (delayed posts: the edit screen's pictures, the publish). */
    private static <T> T waitAhead(java.util.concurrent.Callable<T> probe) throws Exception {
        return waitFor(() -> {
            // The main looper is paused, so delayed posts only run when its clock moves. Each
            // probe moves it 100 ms first. Without this, a delayed start or publish would never
            // come due and every probe would see the same state.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return probe.call();
        });
    }

    @Test
    public void activityTopicLinkShowsItsPagePublishAsksThePriceAndTheDialogSavesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The save writes into public external storage, so both storage permissions are granted
        // and the storage state is set to mounted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory is created up front so that savedImage can list it before anything has
        // been saved.
        pictures.mkdirs();
        File photo = new File(app.getExternalFilesDir(null), "p1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 480x400 JPEG is written so the chooser has a decodable photo to show and
            // select.
            Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaIndex.install();
        // The width and height passed here match the bitmap, and the duration is 0 for a still
        // image.
        MediaIndex.add(app, photo, "image/jpeg", 480, 400, 0);
        TestSupport.signIn(1);

        // The activity topic's link as the server gives it: its web page is the topic page's header.
        String link = new JSONObject(NetworkRequest.create("https://api.example/life/client/topic/detail?topic_id=204").execute())
                .getJSONObject("data").getJSONObject("detail").getString("topic_schema");
        // A bare activity is enough to handle the link; the topic page it starts is then read from
        // this activity's started intents.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The test requires handleSchema to return 0 for this link.
        assertEquals(0, (int) SchemaService_Proxy.INSTANCE.handleSchema(host, link, false));
        TopicDetailActivity page = next(host, TopicDetailActivity.class);
        assertTrue(page.getHeader() instanceof WebviewHeader);
        // Waits until the topic page has loaded its topic before its publish button is used.
        waitFor(() -> page.getMTopic());

        // 发布: the guide, the chooser (its camera cell first), the edit screen, then compose.
        page.findViewById(R.id.tv_topic_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_guide).performClick();
        MediaMixChooserActivity chooser = next(page, MediaMixChooserActivity.class);
        // The grid is measured and laid out by hand at 1080x1920 because, until it is laid out,
        // findViewHolderForAdapterPosition returns null. An item count below 2 means only the
        // camera cell is listed, so the probe returns null and is tried again.
        waitFor(() -> {
            View tab = chooser.getMFragments().get(0).getView();
            RecyclerView grid = tab == null ? null : tab.findViewById(R.id.grid);
            if (grid == null || grid.getAdapter().getItemCount() < 2) return null;
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            // Position 1 is the first photo, because position 0 is the camera cell.
            return grid.findViewHolderForAdapterPosition(1);
        }).itemView.findViewById(R.id.fl_select).performClick();
        chooser.findViewById(R.id.tv_finish).performClick();
        PublishImageEditActivity edit = next(chooser, PublishImageEditActivity.class);
        edit.findViewById(R.id.tv_right_text).performClick();
        // The edit screen starts compose after delayed work, so the probe advances the looper
        // clock rather than only polling.
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class, waitAhead(() -> shadowOf(edit).getNextStartedActivity())).setup().get();

        // Compose asks for the price (its row in place of the topic's), and publishes only with one.
        ((EditText) compose.findViewById(R.id.et_content)).setText("新买的台灯");
        assertTrue(compose.findViewById(R.id.ll_price_none).isShown());
        compose.findViewById(R.id.btn_publish).performClick();
        // With no price, the tap leaves compose open.
        assertFalse(compose.isFinishing());
        Thread.sleep(600); // a tap within 500 ms of the last one is not taken
        ((EditText) compose.findViewById(R.id.ll_price_none_text)).setText("99");
        compose.findViewById(R.id.btn_publish).performClick();
        // Once the price is typed, the same button finishes compose, which shows that the price
        // was the missing piece.
        assertTrue(compose.isFinishing());

        // The answer's price_share: the promotion dialog over the screen on top; 保存图片 writes the picture.
        Fragment dialog = waitAhead(() -> ((AppCompatActivity) ActivityStackHelper.getTopActivity()).getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.class.getName()));
        // The button is found by its raw id 4102. The dialog is a Fragment found by its class-name
        // tag on whichever activity ActivityStackHelper reports as top.
        dialog.getView().findViewById(4102).performClick();
        // Passes only once a non-empty .webp file exists one folder below Pictures.
        waitFor(() -> savedImage(pictures) != null);
        // The dialog is checked closed only after the file is in place.
        waitFor(() -> !dialog.isVisible()); // saved: the dialog closes
    }

    @Test
    public void wechatButtonSendsThePostToWechatForAPostWithoutATopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package is installed with the signature held in ShareSheetTest.WX_CERT, so the share
        // code can find the app installed with that signature.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(ShareSheetTest.WX_CERT)};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The dialog is later looked up in this activity's support fragment manager, so this is
        // the screen it must attach to.
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The draft has no topic, as the test name says; its itemId matches the result id 7.
        Fragment dialog = showDialog(app, page, "{\"id\":\"d2\",\"status\":0,\"type\":0,\"itemId\":7}");

        dialog.getView().findViewById(4099).performClick(); // 微信
        // The click's work is posted, so the looper is drained before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(page).getNextStartedActivity();
        // The intent must target the entry activity class inside the com.tencent.mm package.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        // The request is rebuilt from the intent's extras, and its message must carry a webpage
        // object.
        assertTrue(new SendMessageToWX.Req(sent.getExtras()).message.mediaObject instanceof WXWebpageObject);
    }

    /** The dialog as PublishManager opens it after a publish, for this draft (JSON). */
    private static Fragment showDialog(Application app, AppCompatActivity page, String draft) throws Exception {
        // Fills in the left-top and right-bottom corners of a box. For example, format(area, 10,
        // 10, 300, 60) gives a box from (10,10) to (300,60).
        String area = "{\"left_top\":{\"x\":%d,\"y\":%d},\"right_bottom\":{\"x\":%d,\"y\":%d}}";
        // Gives a share URL and a price_share with a toast image and button geometry, plus a
        // download image with two extras: a tip with a user name and text (data_type 1), and a QR
        // code for the item URL (data_type 2).
        PublishResult result = new Gson().fromJson("{\"id\":7,\"share\":{\"share_url\":\"https://m.example/item/7\"},\"price_share\":{"
                + "\"toast\":{\"image\":{\"url_list\":[{\"url\":\"http://cdn.example/p/toast.png\"}]},\"button_center\":{\"x\":160,\"y\":400},\"button_gap\":12,\"button_width\":48},"
                + "\"download_image\":{\"image\":{\"url_list\":[{\"url\":\"http://cdn.example/p/tip.png\"}]},\"extra_data\":["
                + "{\"data_type\":1,\"tip\":{\"user_name\":\"Ann\",\"tip\":\"Found a bargain\",\"area\":" + String.format(area, 10, 10, 300, 60) + "}},"
                + "{\"data_type\":2,\"qr_code\":{\"url\":\"https://m.example/item/7\",\"area\":" + String.format(area, 20, 300, 140, 420) + "}}]}}}", PublishResult.class);
        // The toast and tip images are already downloaded; the QR code is drawn by the app.
        for (String url : new String[]{"http://cdn.example/p/toast.png", "http://cdn.example/p/tip.png"}) {
            // Each image is 320x480 and filled yellow, so both the toast and tip pictures are the
            // same plain picture.
            Bitmap image = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.YELLOW);
            // Each picture is stored under the file name that PromotionImageUtils.getFileName
            // gives for its URL.
            PromotionImageUtils.saveBitmap(app, image, PromotionImageUtils.getFileName(url));
        }

        // Only the application context is passed in, which is why the test then waits for the
        // dialog to appear on the host screen.
        PromotionDelegateService_Proxy.INSTANCE.showShareDialog(app, result, new Gson().fromJson(draft, PublishDraft.class));
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName()) != null);
        // The tag is the dialog class's full name, the same one the first test uses.
        return page.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName());
    }

    /**
     * Looks only one level down, inside the subfolders of Pictures; a file placed directly in
     * Pictures is not found. A null from listFiles, when the path is not a directory, counts as
     * empty. Returns the first .webp file in a folder if it is non-empty, otherwise null.
     */
    private static File savedImage(File pictures) {
        File[] dirs = pictures.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".webp"));
            if (files != null && files.length > 0 && files[0].length() > 0) return files[0];
        }
        return null;
    }
}
