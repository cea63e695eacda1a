/*
 * Robolectric tests of the main screen's privacy pop-up and start-up loading against the shared
 * stub. Agreeing saves the parameter JSON and raises a dialog containing "1.2.0"; refusing
 * finishes the screen; the policy link opens the privacy page. The four main buttons stay disabled
 * until the parameters load, including when the server is down. waitFor is the polling helper the
 * other activity tests import.
 */
package com.prinolix.qrcode.yangquan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import appserver.TestServer;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then idles and sleeps 25 ms, for at most 200 rounds: about
        // five seconds of sleep plus idling. An exception from the condition ends the wait at
        // once.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Calls the condition once more, so success on the last round still passes and a miss
        // fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    @Test
    public void agreeingLoadsParametersAndChecksTheVersion() throws Exception {
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Idling shows the pop-up, and its agree button stays disabled until the box is ticked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.popRequestPrivacy.isShowing());
        assertFalse(activity.popRequestPrivacy.btn_pos.isEnabled());

        activity.popRequestPrivacy.cb_privacy.setChecked(true);
        activity.popRequestPrivacy.btn_pos.performClick();
        // Agreeing dismisses the pop-up at once, before any network answer.
        assertFalse(activity.popRequestPrivacy.isShowing());
        // The parameters are saved first; then the test waits for an alert whose message holds
        // "1.2.0".
        waitFor(() -> !activity.sharePreferenceParam.getParamInfos().isEmpty());
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.2.0"));

        // The saved string is the raw parameter JSON; parsed back, its first pay way has the code
        // "20".
        LoadQrcodeParamBean param = (LoadQrcodeParamBean) ResponseParser.parseJson(
                activity.sharePreferenceParam.getParamInfos(), new LoadQrcodeParamBean());
        assertEquals("20", param.getCityQrParamConfig().getPayWay().get(0).getPayWayCode());
    }

    @Test
    public void disagreeingCloses() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.popRequestPrivacy.btn_neg.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinkOpensThePrivacyPage() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.popRequestPrivacy.tv_privacy.performClick();
        // The pop-up link passes ActivityLogin's own privacy URL and title as weburl and webtitle,
        // so both screens open the same page.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTitleWeb.class.getName(), web.getComponent().getClassName());
        assertEquals(ActivityLogin.PRIVACY_URL, web.getStringExtra("weburl"));
        assertEquals(ActivityLogin.PRIVACY_TITLE, web.getStringExtra("webtitle"));
    }

    private static ActivityMain agree() {
        // Agrees the way AppUser.start does but returns at once, without waiting for the
        // parameters or the dialog. Callers can therefore see the state before loading.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.popRequestPrivacy.cb_privacy.setChecked(true);
        activity.popRequestPrivacy.btn_pos.performClick();
        return activity;
    }

    private static boolean screenButtonsEnabled(ActivityMain activity, boolean enabled) {
        // Returns true only when all four buttons match enabled. For example, an enabled login
        // button with enabled false returns false at the first check.
        for (int id : new int[]{R.id.btn_main_login, R.id.btn_main_qrcode, R.id.btn_main_paypurse, R.id.btn_main_custombus}) {
            if (activity.findViewById(id).isEnabled() != enabled) return false;
        }
        return true;
    }

    @Test
    public void screenButtonsWaitForTheCityParameters() throws Exception {
        // Stops the shared server, starting it first if no test has yet. The finally block must
        // restart it, or every later test in this class loader would find it stopped.
        TestServer.get().stop();
        try {
            final ActivityMain offline = agree();
            // Null is checked first because no alert may exist yet. The failed parameter load ends
            // with the app_exception message.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                    .getMessage().toString().equals(offline.getString(R.string.app_exception)));
            assertTrue(screenButtonsEnabled(offline, false));
        } finally {
            TestServer.restart();
        }
        final ActivityMain online = agree();
        // Right after agreeing, the buttons are still disabled; they become enabled once the
        // parameters arrive.
        assertTrue(screenButtonsEnabled(online, false));
        waitFor(() -> screenButtonsEnabled(online, true));
        // A main screen built afterwards has the buttons enabled with no waiting, relying on the
        // parameters the previous screen saved.
        assertTrue(screenButtonsEnabled(Robolectric.buildActivity(ActivityMain.class).setup().get(), true));
    }
}
