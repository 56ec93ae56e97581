package com.wellavio.android.module.login;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mitanex.android.TestSupport;
import com.ss.android.common.applog.AppLog;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.module.login.model.MobileAccountModel;
import com.wellavio.android.module.login.modify.ModifyInfoActivity;
import com.wellavio.android.module.login.view.mobile.MobileAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(login).receiveResult(modify, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        assertTrue(LoginService_Proxy.INSTANCE.logout().isSuccess());
        assertEquals("0", AppLog.getUserId());
        assertFalse("the server no longer knows the session", MobileAccountModel.checkSessionExpire(app).isSuccess());
    }
}
