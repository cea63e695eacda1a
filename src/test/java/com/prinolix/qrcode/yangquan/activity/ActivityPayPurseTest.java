/*
 * Robolectric tests of the purse top-up screen against the stub. A logged-in user whose card the
 * stub opened picks an amount and a pay way and agrees, and the resulting bank page is read back
 * from disk. Paying that order at the stub and cycling the screen raises the shown balance. Other
 * tests cover the local fallback amounts, a missing WeChat and an order the stub refuses.
 */
package com.prinolix.qrcode.yangquan.activity;

import static com.prinolix.qrcode.yangquan.activity.ActivityMainTest.waitFor;
import static com.prinolix.qrcode.yangquan.activity.AppUser.dialogText;
import static com.prinolix.qrcode.yangquan.activity.AppUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import appserver.AppServer;
import appserver.TestServer;

import com.prinolix.qrcode.yangquan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ActivityPayPurseTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    private ActivityController<ActivityPayPurse> openPurse(ActivityMain main) throws Exception {
        // Opens the purse from the main button, then waits until the balance text is filled,
        // meaning the balance answer has arrived.
        ActivityController<ActivityPayPurse> purse = AppUser.open(main, R.id.btn_main_paypurse, ActivityPayPurse.class);
        waitFor(() -> !text(purse.get(), R.id.tv_balance).isEmpty());
        return purse;
    }

    /** Picks an amount and a pay way, taps the button and agrees to the agreement. */
    private static void pay(ActivityPayPurse purse, int amount, int payType) {
        // amount and payType are item positions, not money: position 1 of the server amounts is
        // ¥20.00 below, and position 5 of the local ones is ¥200.00.
        GridView grid = purse.findViewById(R.id.gvmoney);
        // A fresh item view is built from the adapter for the click, and the position is also
        // passed as the id.
        grid.performItemClick(grid.getAdapter().getView(amount, null, grid), amount, amount);
        ListView types = purse.findViewById(R.id.lv_paytype);
        types.performItemClick(types.getAdapter().getView(payType, null, types), payType, payType);
        purse.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
    }

    /** The bank's answer is written to a file and opened in the web screen; that page's form, read back. */
    private static String bankPage(ActivityPayPurse purse) throws Exception {
        // Peeks, so the intent stays queued until the wait is over, then takes it.
        waitFor(() -> shadowOf(purse).peekNextStartedActivity() != null);
        Intent intent = shadowOf(purse).getNextStartedActivity();
        assertEquals(ActivityTitleWeb.class.getName(), intent.getComponent().getClassName());
        ActivityTitleWeb web = Robolectric.buildActivity(ActivityTitleWeb.class, intent).setup().get();
        String url = intent.getStringExtra("weburl");
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_title_web)).getLastLoadedUrl());
        // weburl must be a file URI, since its page is read back from disk as UTF-8.
        return new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8);
    }

    @Test
    public void serverAmountsPaidThroughTheBankPageRaiseTheBalance() throws Exception {
        ActivityMain main = AppUser.startLoggedIn("13800000101");
        AppUser.openCard("13800000101", 1234);
        ActivityController<ActivityPayPurse> controller = openPurse(main);
        ActivityPayPurse purse = controller.get();
        // Balances are kept in hundredths: the 1234 set through openCard shows as "12.34".
        assertEquals("12.34", text(purse, R.id.tv_balance));
        purse.findViewById(R.id.btn_submit).performClick();
        // Submitting before choosing an amount only shows a prompt toast.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        pay(purse, 1, 1);
        assertEquals("立即充值 ¥20.00", text(purse, R.id.btn_submit));
        String page = bankPage(purse);
        // The form carries the amount in hundredths, so ¥20.00 becomes 2000.
        assertTrue(page, page.contains("name=\"amount\" value=\"2000\""));
        // The order number is taken from the form and marked paid at the stub.
        Matcher order = Pattern.compile("merchantOrderNo\" value=\"(\\d+)\"").matcher(page);
        assertTrue(order.find());
        server.markPaid(order.group(1));
        // The screen goes to the background and back, then shows the new balance: 12.34 plus 20.00
        // is 32.34.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> text(purse, R.id.tv_balance).equals("32.34"));
    }

    @Test
    public void localAmountsWhenTheServerGivesNone() throws Exception {
        ActivityMain main = AppUser.startLoggedIn("13800000102");
        AppUser.openCard("13800000102", 0);
        // Blanks every rechargeAmount value in the saved parameters, so the screen falls back to
        // its own six amounts.
        main.sharePreferenceParam.saveParamInfos(main.sharePreferenceParam.getParamInfos()
                .replaceAll("\"rechargeAmount\":\"[^\"]*\"", "\"rechargeAmount\":\"\""));
        ActivityPayPurse purse = openPurse(main).get();
        assertEquals(6, ((GridView) purse.findViewById(R.id.gvmoney)).getAdapter().getCount());
        pay(purse, 5, 1);
        assertEquals("立即充值 ¥200.00", text(purse, R.id.btn_submit));
        // Position 5 of the local list is ¥200.00, sent as 20000.
        assertTrue(bankPage(purse).contains("name=\"amount\" value=\"20000\""));
    }

    @Test
    public void wechatNotInstalledLeavesTheButtonUsable() throws Exception {
        ActivityMain main = AppUser.startLoggedIn("13800000103");
        AppUser.openCard("13800000103", 0);
        ActivityPayPurse purse = openPurse(main).get();
        // With pay way position 0, a toast reports that WeChat could not be opened.
        pay(purse, 0, 0);
        Dialog agreement = ShadowDialog.getLatestDialog();
        waitFor(() -> "未能打开微信支付，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The button still works: a second tap shows a new dialog, not the old agreement.
        purse.findViewById(R.id.btn_submit).performClick();
        assertNotSame(agreement, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedOrderShowsTheServerMessage() throws Exception {
        // No openCard here, so the stub refuses the order and its message appears in a dialog.
        ActivityPayPurse purse = openPurse(AppUser.startLoggedIn("13800000104")).get();
        pay(purse, 0, 0);
        waitFor(() -> dialogText().equals("二维码卡未开通"));
    }
}
