/*
 * Robolectric tests of the login screen, reached from the main screen after agreeing to the
 * privacy pop-up, against the shared stub server. One test walks through the phone-format toasts,
 * the SMS send and its countdown, a wrong code and then the issued code, and checks what is saved.
 * The other checks that the privacy link opens the web screen with its title and URL.
 */
package com.prinolix.qrcode.yangquan.activity;

import static com.prinolix.qrcode.yangquan.activity.ActivityMainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.AppServer;
import appserver.TestServer;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** Agrees on the start screen (the parameters get saved), then opens login from its button. */
    static ActivityLogin openLogin() throws Exception {
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Lets the work the activity queued during setup run, so the privacy pop-up exists before
        // its views are touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The box is ticked first; the main screen test shows the agree button disabled until
        // then.
        main.popRequestPrivacy.cb_privacy.setChecked(true);
        main.popRequestPrivacy.btn_pos.performClick();
        // The main screen keeps its buttons disabled until the city parameters arrive, so the
        // login button is tapped only after they are saved.
        waitFor(() -> !main.sharePreferenceParam.getParamInfos().isEmpty());
        main.findViewById(R.id.btn_main_login).performClick();
        // Takes the started intent off the shadow's queue, and the login screen is built from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
    }

    private static void type(ActivityLogin login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        final ActivityLogin login = openLogin();
        Context context = login;
        // With an empty phone field the tap only shows a prompt toast, which is asserted at once
        // without waiting.
        login.findViewById(R.id.btn_getverify).performClick();
        assertEquals(context.getString(R.string.login_promt_notinputphone), ShadowToast.getTextOfLatestToast());
        // Seven digits are rejected as a bad phone format; the eleven digits below pass.
        type(login, R.id.et_mobile, "1391234");
        login.findViewById(R.id.btn_getverify).performClick();
        assertEquals(context.getString(R.string.login_promt_phoneform_error), ShadowToast.getTextOfLatestToast());

        String phone = "13912340001";
        type(login, R.id.et_mobile, phone);
        login.findViewById(R.id.btn_getverify).performClick();
        // The send answer comes from another thread, so the test polls for the success toast.
        waitFor(() -> context.getString(R.string.login_sendsms_true).equals(ShadowToast.getTextOfLatestToast()));
        // The button label now ends in "s", because the countdown has replaced its normal text.
        assertTrue(((TextView) login.findViewById(R.id.btn_getverify)).getText().toString().endsWith("s"));

        String code = server.smsCode(phone);
        // Picks a code that cannot match: an issued "000000" gets "111111", and anything else gets
        // "000000".
        type(login, R.id.et_verify, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_submit).performClick();
        // Waits for a newer toast to replace the send-success one. That toast must not be the
        // login-failure text, and the screen must stay open.
        waitFor(() -> !login.getString(R.string.login_sendsms_true).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(context.getString(R.string.login_login_false), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.et_verify, code);
        login.findViewById(R.id.btn_submit).performClick();
        // The screen finishing marks a successful login with the issued code.
        waitFor(login::isFinishing);
        // Reads back through SharePreferenceLogin: the login status, the same phone, and a
        // non-empty uid and token.
        SharePreferenceLogin saved = new SharePreferenceLogin(context);
        assertTrue(saved.getLoginStatus());
        assertEquals(phone, saved.getLoginPhone());
        assertFalse(saved.getUid().isEmpty());
        assertFalse(saved.getToken().isEmpty());
        // The plain number must not be what is stored under "phone" in the "login" file. An absent
        // key would also pass this check.
        String raw = context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("phone", "");
        assertNotEquals(phone, raw);
    }

    @Test
    public void privacyLinkOpensTheWebScreen() throws Exception {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.tv_private_tim).performClick();
        // The link starts ActivityTitleWeb. The screen built from that intent shows the privacy
        // title and loads exactly the weburl extra.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityTitleWeb.class.getName(), web.getComponent().getClassName());
        ActivityTitleWeb screen = Robolectric.buildActivity(ActivityTitleWeb.class, web).setup().get();
        assertEquals("隐私声明", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        WebView page = screen.findViewById(R.id.wv_title_web);
        assertEquals(web.getStringExtra("weburl"), shadowOf(page).getLastLoadedUrl());
    }
}
