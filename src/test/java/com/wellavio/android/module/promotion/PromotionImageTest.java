package com.wellavio.android.module.promotion;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.view.View;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wellavio.android.auto.PromotionDelegateService_Proxy;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.module.promotion.image.PromotionImageUtils;
import com.wellavio.android.module.promotion.view.ShareDialogFragment;
import com.wellavio.android.module.share.ShareSheetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The post-publish promotion dialog as PublishManager opens it: its "save" and share buttons. */
@RunWith(RobolectricTestRunner.class)
public class PromotionImageTest {

    @Test
    public void promotionDialogShowsWithItsQrCodeAndSavesTheImageToPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment dialog = showDialog(app, page, "{\"id\":\"d1\",\"status\":0,\"type\":1}");
        assertTrue("QR code drawn with zxing", PromotionImageUtils.imageExists(app, PromotionImageUtils.getFileName("https://m.example/item/7")));
        View save = dialog.getView().findViewById(4102);
        assertNotNull("save button", save);

        save.performClick();
        waitFor(() -> savedImage(pictures) != null);
        assertNotNull("image saved under Pictures; toast: " + ShadowToast.getLatestToast(), savedImage(pictures));
        waitFor(() -> !dialog.isVisible()); // saved: the dialog closes
    }

    @Test
    public void wechatButtonSendsThePostToWechatForAPostWithoutATopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(ShareSheetTest.WX_CERT)};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment dialog = showDialog(app, page, "{\"id\":\"d2\",\"status\":0,\"type\":0,\"itemId\":7}");

        dialog.getView().findViewById(4099).performClick(); // 微信
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertTrue(new SendMessageToWX.Req(sent.getExtras()).message.mediaObject instanceof WXWebpageObject);
    }

    /** The dialog as PublishManager opens it after a publish, for this draft (JSON). */
    private static Fragment showDialog(Application app, AppCompatActivity page, String draft) throws Exception {
        String area = "{\"left_top\":{\"x\":%d,\"y\":%d},\"right_bottom\":{\"x\":%d,\"y\":%d}}";
        PublishResult result = new Gson().fromJson("{\"id\":7,\"share\":{\"share_url\":\"https://m.example/item/7\"},\"price_share\":{"
                + "\"toast\":{\"image\":{\"url_list\":[{\"url\":\"http://cdn.example/p/toast.png\"}]},\"button_center\":{\"x\":160,\"y\":400},\"button_gap\":12,\"button_width\":48},"
                + "\"download_image\":{\"image\":{\"url_list\":[{\"url\":\"http://cdn.example/p/tip.png\"}]},\"extra_data\":["
                + "{\"data_type\":1,\"tip\":{\"user_name\":\"Ann\",\"tip\":\"Found a bargain\",\"area\":" + String.format(area, 10, 10, 300, 60) + "}},"
                + "{\"data_type\":2,\"qr_code\":{\"url\":\"https://m.example/item/7\",\"area\":" + String.format(area, 20, 300, 140, 420) + "}}]}}}", PublishResult.class);
        // The toast and tip images are already downloaded; the QR code is drawn by the app.
        for (String url : new String[]{"http://cdn.example/p/toast.png", "http://cdn.example/p/tip.png"}) {
            Bitmap image = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.YELLOW);
            PromotionImageUtils.saveBitmap(app, image, PromotionImageUtils.getFileName(url));
        }

        PromotionDelegateService_Proxy.INSTANCE.showShareDialog(app, result, new Gson().fromJson(draft, PublishDraft.class));
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName()) != null);
        return page.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName());
    }

    private static File savedImage(File pictures) {
        File[] dirs = pictures.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".webp"));
            if (files != null && files.length > 0 && files[0].length() > 0) return files[0];
        }
        return null;
    }
}
