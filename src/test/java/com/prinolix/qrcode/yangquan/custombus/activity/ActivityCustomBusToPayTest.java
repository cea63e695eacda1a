/*
 * Robolectric tests of the custom-bus payment screen, each started with a preOrderId from a fresh
 * BusFixture lock. They check the countdown, the price, the single pay type and that the back
 * dialog's positive button keeps the screen open. They also check what the stub records: the
 * amount in hundredths and the order status after a WechatPayEvent reports success or
 * cancellation. WeChat is absent, so these events are posted to EventBus by hand.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import static com.prinolix.qrcode.yangquan.custombus.activity.BusFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.toolbean.WechatPayEvent;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCustomBusToPayTest {
    private BusFixture fx;
    private String preOrderId;
    private ActivityCustomBusToPay activity;

    @Before
    public void setUp() {
        // A fresh BusFixture per test. The lock answer supplies preOrderId and payWaitMinute for
        // the screen's extras.
        fx = new BusFixture();
        JsonObject lock = fx.lock("CB002", "06:30", 2);
        preOrderId = lock.get("preOrderId").getAsString();
        // The amount 5.0 is shown as "¥5.00元" and sent as 500.
        activity = BusFixture.start(ActivityCustomBusToPay.class, new Intent().putExtra("preOrderId", preOrderId)
                .putExtra("payWaitMinute", lock.get("payWaitMinute").getAsString()).putExtra("amount", 5.0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pay: the order reaches the stub; WeChat (not installed here) cannot take it. */
    private JsonObject submit() throws Exception {
        activity.findViewById(R.id.btn_submit).performClick();
        // Waits for the not-sent toast, then fetches what the stub recorded for preOrderId.
        await(() -> activity.getString(R.string.wechat_pay_notsent).equals(ShadowToast.getTextOfLatestToast()));
        return fx.order(preOrderId);
    }

    @Test
    public void countdownPayTypesBackAndPaidOrderClosing() throws Exception {
        // The countdown starts at 2:59 and, after 65 s of main-looper clock, shows 1:54, since 179
        // minus 65 is 114 seconds.
        assertEquals("02分59秒", text(R.id.tv_remaintime));
        ShadowLooper.idleMainLooper(65, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("01分54秒", text(R.id.tv_remaintime));
        assertEquals("¥5.00元", text(R.id.tv_ticketprice));
        assertEquals(1, activity.payTypeAdapter.getCount());
        // Exactly one pay type is offered, with code "20".
        assertEquals("20", activity.payTypeAdapter.getPaytypeCode());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("如果退出此订单将会失效", shadowOf(dialog).getMessage().toString());
        // The positive button of the leave dialog keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        JsonObject order = submit();
        // 5.00 yuan goes out as 500 hundredths with payPurpose "09".
        assertEquals(500, order.get("amount").getAsInt());
        assertEquals("09", order.get("payPurpose").getAsString());
        // Marks the order paid at the stub, then posts the success event. The screen finishes and
        // the stub order reads "01".
        fx.server.markPaid(order.get("merchantOrderNo").getAsString());
        EventBus.getDefault().post(new WechatPayEvent(true, ""));
        await(activity::isFinishing);
        assertEquals("01", fx.order(preOrderId).get("orderStatus").getAsString());
    }

    /** 1.15 yuan times 100 is 114.99999999999999 as a double: the order still carries 115 fen. */
    @Test
    public void aFractionalPriceIsPaidInWholeFen() throws Exception {
        // A new lock and a new screen without payWaitMinute; the price 1.15 comes from a double
        // division.
        preOrderId = fx.lock("CB002", "12:00", 1).get("preOrderId").getAsString();
        activity = BusFixture.start(ActivityCustomBusToPay.class,
                new Intent().putExtra("preOrderId", preOrderId).putExtra("amount", 1 * (115 / 100.)));
        // 115 arrives, so the conversion rounds; cutting off the fraction would send 114.
        assertEquals(115, submit().get("amount").getAsInt());
    }

    @Test
    public void cancelledPayGivesTheTicketsBack() throws Exception {
        submit();
        // A cancel event shows a toast, closes the screen and leaves the stub order at "02".
        EventBus.getDefault().post(new WechatPayEvent(false, ""));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        await(activity::isFinishing);
        assertEquals("02", fx.order(preOrderId).get("orderStatus").getAsString());
    }
}
