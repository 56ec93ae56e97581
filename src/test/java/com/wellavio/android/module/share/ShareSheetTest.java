/*
 * Opens the app's share sheet over a plain Robolectric activity by calling the share proxy with an
 * item parsed from JSON, then taps labelled actions in the sheet's two rows. open builds the host
 * and the item and shows the sheet before every test, idling the main looper so the dialog is up.
 * tap finds an action by its label, clicks it and idles again, while label reads an action's label
 * by row and position. The tests cover the sheet's layout, the copied link, collecting while
 * signed out, and a share request's round trip to WeChat and back into the app's WXEntryActivity.
 */
package com.wellavio.android.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitanex.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.wellavio.android.auto.ShareServiceDelegate_Proxy;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.ShareModel;
import com.wellavio.android.model.Topic;
import com.wellavio.android.model.share.UserReportRequest;
import com.wellavio.android.module.share.base.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share sheet as the detail and feed open it: ShareServiceDelegate_Proxy.shareItem. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    /** The certificate the WeChat open SDK checks the installed WeChat against. */
    public static final String WX_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * The host every share call opens from; started activities and the clipboard are read from it.
     */
    private Activity detail;
    private ClientItem item;

    @Before
    public void open() {
        detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The item's share block supplies the share_url that the copied link begins with.
        item = new Gson().fromJson("{\"item_id\":42,\"item_type\":1,\"title\":\"t\",\"share\":{\"share_url\":\"https://m.example/item/42\","
                + "\"title\":\"Spring salad\",\"content\":\"Fresh\",\"weixin_share\":{}}}", ClientItem.class);
        ShareServiceDelegate_Proxy.INSTANCE.shareItem(detail, item, false, true, true,
                UserReportRequest.ReportSource.values()[0], null, null);
        // Idling runs the posted work so the ShareDialog is showing before any test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareButtonOpensTheSheetWithChannelsAndActions() {
        ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The share row holds five channels with WeChat friends first, and copy link is the second
        // action of the other row.
        assertEquals(5, ((ViewGroup) sheet.findViewById(R.id.layout_action_share)).getChildCount());
        assertEquals("微信好友", label(sheet, R.id.layout_action_share, 0));
        assertEquals("复制链接", label(sheet, R.id.layout_action_other, 1));
    }

    @Test
    public void copyLinkPutsTheTaggedItemLinkOnTheClipboard() {
        tap(R.id.layout_action_other, "复制链接");
        ClipboardManager cm = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The link keeps the item's share_url and adds a query string; utm_source=copy_link and
        // utm_medium=android must both appear in it.
        assertTrue(link, link.startsWith("https://m.example/item/42?"));
        assertTrue(link, link.contains("utm_source=copy_link") && link.contains("utm_medium=android"));
    }

    @Test
    public void wechatShareSendsTheRequestToWechatAndItsAnswerReachesWXEntryActivity() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WX_CERT)};
        // A package under WeChat's name, signed with WX_CERT, makes the SDK find WeChat installed
        // with the certificate it checks.
        shadowOf(detail.getPackageManager()).installPackage(wechat);
        // The topic page's share button (an item's answer also refreshes the feed, a later issue).
        Gson gson = new Gson();
        // The topic share replaces the sheet open showed, so the taps below act on the topic's
        // sheet.
        ShareServiceDelegate_Proxy.INSTANCE.shareTopic(detail, gson.fromJson("{\"id\":5,\"title\":\"Salads\"}", Topic.class),
                gson.fromJson("{\"share_url\":\"https://m.example/topic/5\",\"weixin_share\":{}}", ShareModel.class), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        tap(R.id.layout_action_share, "微信好友");
        Intent sent = null;
        // All started intents are drained and the last one aimed at WeChat's entry stub is kept,
        // so any other started activity is skipped.
        for (Intent i; (i = shadowOf(detail).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && "com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(i.getComponent().getClassName())) sent = i;
        }
        assertNotNull("a request went to WeChat", sent);
        // Rebuilding the request from the Intent's extras reads what the SDK actually sent: the
        // chat-session scene and a web page URL tagged share_platform=weixin.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject.toString(), ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl.contains("share_platform=weixin"));

        // WeChat answers through <package>.wxapi.WXEntryActivity, as its SDK sends it.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // errCode 0 marks success, and the copied transaction pairs the response with the request.
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = detail.getPackageName();
        args.targetClassName = detail.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=x";
        args.bundle = extras;
        // The SDK's own MMessageActV2 sender addresses the response to the app's wxapi entry
        // class, giving the Intent the entry activity parses.
        MMessageActV2.send(detail, args);
        // The captured Intent gets a wx_token_key extra, and resolveActivity must find an activity
        // that matches it.
        Intent answer = shadowOf(detail).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertNotNull(detail.getPackageManager().resolveActivity(answer, 0));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the response finishes the entry activity and toasts the share-success text,
        // read from the toast's custom view.
        assertTrue(entry.isFinishing());
        assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.wellavio.android.common.R.id.text)).getText().toString());
    }

    @Test
    public void collectWhenSignedOutOpensTheLoginInsteadOfCollecting() {
        tap(R.id.layout_action_other, "收藏");
        // No user is signed in anywhere in this class, so collect starts the mobile login screen
        // for a result instead.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", login.getComponent().getClassName());
    }

    /**
     * Reads the tv_action label of the child at index within a row of the sheet.
     */
    private String label(ShareDialog sheet, int row, int index) {
        return ((TextView) ((ViewGroup) sheet.findViewById(row)).getChildAt(index).findViewById(R.id.tv_action)).getText().toString();
    }

    /**
     * Clicks the first action in the latest dialog's row whose label equals text and idles so its
     * effects run; with no match the test fails with an AssertionError naming the text.
     */
    private void tap(int row, String text) {
        ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
        ViewGroup group = sheet.findViewById(row);
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (text.equals(((TextView) v.findViewById(R.id.tv_action)).getText().toString())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
