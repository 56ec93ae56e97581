package com.wellavio.android.module.login;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitanex.android.MediaIndex;
import com.mitanex.android.TestSupport;
import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.widget.touchtileimageview.TouchBaseImageView;
import com.wellavio.android.gallery.crop.CropImageActivity;
import com.wellavio.android.module.chooser.crop.CropChooserActivity;
import com.wellavio.android.module.login.model.MobileAccountModel;
import com.wellavio.android.module.login.modify.ModifyInfoActivity;
import com.wellavio.android.module.login.view.mobile.MobileAccountActivity;
import com.wellavio.android.module.settings.ServerSettingManager;
import com.wellavio.android.module.settings.SettingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private Application app;

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /** Login screen from a protected action; a short number is refused; number + code signs in; logout signs out. */
    @Test
    public void phoneNumberAndCodeSignInAndLogoutSignsOut() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginService_Proxy.INSTANCE.goToLoginActivity(host, "click_like", "detail", "detail");
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MobileAccountActivity.class.getName(), intent.getComponent().getClassName());
        final MobileAccountActivity login = Robolectric.buildActivity(MobileAccountActivity.class, intent).setup().get();

        EditText number = login.findViewById(R.id.edit_mobile_number);
        number.setText("138");
        login.findViewById(R.id.ic_next).performClick(); // the number is checked on the tap itself
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a short number sends no code", login.findViewById(R.id.edit_captcha_0));

        login.findViewById(R.id.iv_protocol_agree).performClick(); // first run: the sign-up tab asks for the agreement
        number.setText("13800138000");
        login.findViewById(R.id.ic_next).performClick();
        waitFor(() -> login.findViewById(R.id.edit_captcha_0) != null);
        int[] boxes = {R.id.edit_captcha_0, R.id.edit_captcha_1, R.id.edit_captcha_2, R.id.edit_captcha_3};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        // A first sign-in is a sign-up: the profile page opens, and its return ends the login.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent modify = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ModifyInfoActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals("8613800138000", AppLog.getUserId());
        assertTrue(MobileAccountModel.checkSessionExpire(app).isSuccess());
        // The phone keeps the app's account (Settings -> Accounts), for the account's sync.
        assertEquals(1, AccountManager.get(app).getAccountsByType(MobileAccountActivity.ACCOUNT_TYPE).length);
        shadowOf(login).receiveResult(modify, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        assertTrue(LoginService_Proxy.INSTANCE.logout().isSuccess());
        assertEquals("0", AppLog.getUserId());
        assertFalse("the server no longer knows the session", MobileAccountModel.checkSessionExpire(app).isSuccess());
    }

    /** A space typed after "138 1" (the formatter's own space is at index 3) is dropped, the cursor stays at the end. */
    @Test
    public void aSpaceTypedAfterTheFourthDigitIsDropped() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginService_Proxy.INSTANCE.goToLoginActivity(host, "click_like", "detail", "detail");
        MobileAccountActivity login = Robolectric.buildActivity(MobileAccountActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        EditText number = login.findViewById(R.id.edit_mobile_number);
        number.setText("138");
        number.append("1");
        assertEquals("138 1", number.getText().toString());
        number.append(" ");
        assertEquals("138 1", number.getText().toString());
        assertEquals(5, number.getSelectionStart());
    }

    /** The sign-up profile page: a photo from the phone, cropped, uploaded and saved as the account's avatar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop page shows the photo through the image pipeline
    public void profilePageSavesAChosenAndCroppedPhotoAsTheAvatar() throws Exception {
        TestSupport.signIn(1);
        // The server's settings (the upload limits), fetched when AppLog has its ids; a new process fetches
        // afresh (Robolectric keeps the fetcher's last times across tests).
        Field fetcher = SettingService.class.getDeclaredField("mSettingManager");
        fetcher.setAccessible(true);
        fetcher.set(SettingService.INSTANCE, new ServerSettingManager());
        SettingService_Proxy.INSTANCE.onApplogConfigUpdate();
        waitFor(() -> SettingService_Proxy.INSTANCE.getUploadSetting() != null);
        MediaIndex.install();
        MediaIndex.takePhoto(app, "me.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ModifyInfoActivity page = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        EditText name = page.findViewById(R.id.username);
        shadowOf(page).setCurrentFocus(name); // typed in: the keyboard is on it
        name.setText("小橙");

        chooseAndCropAPhoto(page);
        TextView save = page.findViewById(R.id.save);
        waitFor(() -> save.getCurrentTextColor() == Color.WHITE); // uploaded: the button turns on
        save.performClick();
        waitFor(page::isFinishing);

        String profile = System.getProperty(ServerAddress.PROPERTY) + "/life/client/profile/user_profile?to_user_id=1";
        JsonObject avatar;
        try (Reader in = new InputStreamReader(new URL(profile).openStream(), StandardCharsets.UTF_8)) {
            avatar = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user_info").getAsJsonObject("avatar");
        }
        Bitmap saved;
        try (InputStream in = new URL(avatar.getAsJsonArray("url_list").get(0).getAsJsonObject().get("url").getAsString()).openStream()) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals("the square crop", saved.getWidth(), saved.getHeight());
        assertTrue("of the photo's blue disc", saved.getWidth() > 8 && Color.blue(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 200);
    }

    /** No one signed in: get_auth refuses the avatar's upload (a non-zero status_code), the 正在上传 dialog closes and 保存 stays off. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop page shows the photo through the image pipeline
    public void aRefusedAvatarUploadClosesTheUploadingDialog() throws Exception {
        MediaIndex.install();
        MediaIndex.takePhoto(app, "me.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ModifyInfoActivity page = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        page.<EditText>findViewById(R.id.username).setText("小橙");
        chooseAndCropAPhoto(page);
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        waitFor(() -> !uploading.isShowing());
        assertFalse(((TextView) page.findViewById(R.id.save)).getCurrentTextColor() == Color.WHITE);
    }

    /** The chooser's camera cell hands the camera a content link for the picture (a file link may not leave the app from Android 7). */
    @Test
    public void cameraCellHandsTheCameraAContentLink() throws Exception {
        MediaIndex.install();
        MediaIndex.takePhoto(app, "me.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // As on a phone, DCIM lies in the external storage's root (Robolectric gives the two apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ModifyInfoActivity page = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        page.findViewById(R.id.tv_modify_avatar).performClick();
        Activity chooser = Robolectric.buildActivity(CropChooserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        gridCell(chooser, 0).findViewById(R.id.media_view).performClick();
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
    }

    /** The chooser grid's cell at index (0 is the camera's), once the grid, laid out on a phone's screen, lists a photo. */
    private static View gridCell(Activity chooser, int index) throws Exception {
        return waitFor(() -> {
            RecyclerView grid = chooser.findViewById(R.id.grid);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            return grid.getChildCount() > 1 ? grid.getChildAt(index) : null;
        });
    }

    /** Taps 更换头像, picks the photo after the camera's cell, confirms the crop and hands the result back to the page. */
    private static void chooseAndCropAPhoto(ModifyInfoActivity page) throws Exception {
        page.findViewById(R.id.tv_modify_avatar).performClick();
        Activity chooser = Robolectric.buildActivity(CropChooserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        gridCell(chooser, 1).findViewById(R.id.media_view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        waitFor(((TouchBaseImageView) crop.findViewById(R.id.gallery_preview))::hasTopDrawable);
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.gallery_btn_crop_confirm).performClick();
        waitFor(crop::isFinishing);
        shadowOf(page).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
