/*
 * Drives the ticket-buying screen for a stub route: picking a date on the calendar, choosing a
 * run, stepping the ticket count up to its cap, the agreement check and the hand-off to payment. A
 * second test covers a route whose starting date has no runs. setUp logs in a fresh user and reads
 * route CB001 through the fixture. It passes that route to the activity as the "routeId" extra and
 * waits until the activity's routeRunInfo has been filled from the background answer. The tests
 * then act only through views and check texts, toasts and started intents.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import static com.prinolix.qrcode.yangquan.custombus.activity.BusFixture.await;
import static com.prinolix.qrcode.yangquan.custombus.activity.BusFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.activity.ActivityNewsAndAdvertiseWeb;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineDetailInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.QueryRouteRunListInfo;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomBusBuyTicketTest {
    private BusFixture fx;
    private CustomBusBuyTicketActivity activity;

    @Before
    public void setUp() throws Exception {
        fx = new BusFixture();
        // Type "0" returns the route object, and Gson turns it into the bean the activity expects
        // in its "routeId" extra.
        CustomLineDetailInfo.CustomRouteInfoBean line = new Gson().fromJson(fx.line("CB001", "0", null),
                CustomLineDetailInfo.CustomRouteInfoBean.class);
        activity = BusFixture.start(CustomBusBuyTicketActivity.class, new Intent().putExtra("routeId", line));
        // routeRunInfo stays null until the first run list answer has been applied, so the tests
        // start only after that.
        await(() -> activity.routeRunInfo != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Idling after the click lets any work the click posted finish before the test reads the
        // views.
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tap on the day's cell of the month shown (Sunday first). */
    private void tap(LocalDate day) {
        // Assumes the calendar's first child is the month being shown, laid out as a seven-column
        // grid of equal rows starting with Sunday.
        View month = ((ViewGroup) activity.findViewById(R.id.calendarView)).getChildAt(0);
        // getValue gives Monday 1 through Sunday 7, and % 7 turns Sunday into 0. Example: a month
        // starting on a Wednesday (3) places day 10 at index 3 + 9 = 12, that is row 1, column 5.
        int index = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // index - dayOfMonth + 1 gets back the first day's offset. In the example, (3 + 31 + 6) /
        // 7 = 5 rows for a 31-day month.
        int rows = (index - day.getDayOfMonth() + 1 + day.lengthOfMonth() + 6) / 7;
        // Aims at the middle of the cell: x = 5.5 × width / 7 and y = 1.5 × height / 5 in the
        // example.
        float x = (index % 7 + 0.5f) * month.getWidth() / 7, y = (index / 7 + 0.5f) * month.getHeight() / rows;
        // A DOWN followed by an UP at the same point is read as a tap. Both events use downTime 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            month.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    @Test
    public void pickDateAndRunAddUpToTheCapLockAndPay() throws Exception {
        // Confirming before any run is chosen must only give the "no ticket chosen" toast.
        click(R.id.tv_confirm);
        assertEquals("您还没有选择车票", ShadowToast.getTextOfLatestToast());

        LocalDate day = LocalDate.now().plusDays(1);
        // getValue above 5 means Saturday or Sunday. For example, if tomorrow is a Saturday the
        // loop moves on to Monday.
        while (day.getDayOfWeek().getValue() > 5) {
            day = day.plusDays(1);
        }
        // Any change of month, including a change of year, needs the calendar moved forward one
        // month.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            click(R.id.iv_next_month);
        }
        // The month label is the "yyyy-MM" prefix of the ISO date.
        assertEquals(day.toString().substring(0, 7), text(R.id.tv_month));
        String shown = text(R.id.tv_date);
        // Taps the first Saturday of the month. The message on the next line says such a day has
        // no runs, so the date label must not change.
        tap(day.withDayOfMonth(1).with(TemporalAdjusters.firstInMonth(DayOfWeek.SATURDAY)));
        assertEquals("a day without runs is not marked", shown, text(R.id.tv_date));
        QueryRouteRunListInfo before = activity.routeRunInfo;
        tap(day);
        assertEquals(day.toString(), text(R.id.tv_date));
        // Checks identity, not equality: the wait ends when a new run list object has replaced the
        // one from before the tap.
        await(() -> activity.routeRunInfo != before);

        RecyclerView runs = activity.findViewById(R.id.rv_but_time_table);
        assertEquals(5, runs.getAdapter().getItemCount());
        // Selects the second run, at position 1.
        runs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("07:30", text(R.id.tv_bus_time));
        assertEquals("余3张", text(R.id.tv_seat_count));
        // Four taps against three seats left: the fourth hits the cap, so its toast is shown and
        // the count stays 3, costing 3 × 5.00 = 15.00.
        for (int i = 0; i < 4; i++) {
            click(R.id.iv_add);
        }
        assertEquals("购买上限3张", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(R.id.et_ticket_count));
        assertEquals("15.00元", text(R.id.tv_money_to_pay));
        assertFalse(activity.addButton.isEnabled());
        // Three taps down from 3: two bring it to 1, and the third hits the minimum, where the
        // minus button is disabled.
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_minus);
        }
        assertEquals("1", text(R.id.et_ticket_count));
        assertEquals("5.00元", text(R.id.tv_money_to_pay));
        assertFalse(activity.minusButton.isEnabled());

        // With the agreement box unticked, confirming only asks the user to read and tick it.
        click(R.id.tv_confirm);
        assertEquals("请阅读协议并勾选确认", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_agreement);
        // Polls until an activity has been started, rather than assuming the start happens during
        // the click.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsAndAdvertiseWeb.class.getName(), news.getComponent().getClassName());
        assertFalse(news.getStringExtra("contentid").isEmpty());

        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        // Once the box is ticked, confirming locks the seat and opens payment for 1 ticket at 5.0,
        // with a 3-minute wait and a preOrderId starting with "P".
        click(R.id.tv_confirm);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCustomBusToPay.class.getName(), pay.getComponent().getClassName());
        assertEquals(5.0, pay.getDoubleExtra("amount", 0), 0);
        assertEquals("3", pay.getStringExtra("payWaitMinute"));
        assertTrue(pay.getStringExtra("preOrderId").startsWith("P"));
        // The run at index 1 had 3 seats before. The locked ticket now leaves it with 2 on the
        // server.
        assertEquals("the stub holds the seat", 2, fx.line("CB001", "2", day).getAsJsonArray().get(1)
                .getAsJsonObject().get("seatCount").getAsInt());
    }

    /** The date kept from another line may have no runs on this one: no run is offered, nothing to add. */
    @Test
    public void aDateWithoutRunsOffersNone() throws Exception {
        // Replaces the activity from setUp with one for CB003. The fixture's login carries over.
        CustomLineDetailInfo.CustomRouteInfoBean weekend = new Gson().fromJson(fx.line("CB003", "0", null),
                CustomLineDetailInfo.CustomRouteInfoBean.class);
        activity = BusFixture.start(CustomBusBuyTicketActivity.class, new Intent().putExtra("routeId", weekend));
        await(() -> activity.routeRunInfo != null);
        assertEquals(0, activity.routeRunInfo.getList().size());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_but_time_table)).getAdapter().getItemCount());
        assertEquals("", text(R.id.tv_bus_time));
        click(R.id.iv_add);
        // Adding is capped at the selected run's seats, which is 0 here because no run is offered.
        assertEquals("购买上限0张", ShadowToast.getTextOfLatestToast());
    }
}
