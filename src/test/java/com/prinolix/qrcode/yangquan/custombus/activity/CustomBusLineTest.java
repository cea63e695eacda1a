/*
 * Checks the custom-bus line screen reached from the main screen, with its two tabs for lines and
 * for the user's tickets, and the line detail screen for both a bookable route and a vote line.
 * setUp makes a fresh logged-in user. The tests read rows straight from the tab fragments' list
 * adapters and check the intents the screens start, without launching those intents.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import static com.prinolix.qrcode.yangquan.custombus.activity.BusFixture.await;
import static com.prinolix.qrcode.yangquan.custombus.activity.BusFixture.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.activity.ActivityMain;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineDetailInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineListInfo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomBusLineTest {
    private BusFixture fx;

    @Before
    public void setUp() {
        fx = new BusFixture();
    }

    private static ListView list(CustomBusLineActivity activity, int tab) {
        // Takes fragment number tab from the fragment manager as that tab's page. Both pages must
        // already have views.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.lv_list);
    }

    private static String title(ListView list, int row) {
        // Builds the row view straight from the adapter with no recycled view, so no layout pass
        // is needed.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_item_title)).getText().toString();
    }

    @Test
    public void tabsListLinesAndTicketsAndOpenThem() throws Exception {
        // Buys a ticket before the screen opens, so that the tickets tab has exactly one row.
        String ticketId = fx.ticket("CB002", "06:30");
        ActivityMain main = start(ActivityMain.class, null);
        main.findViewById(R.id.btn_main_custombus).performClick();
        // Starting the line screen from the intent the main screen's button produced also checks
        // that the button leads there.
        CustomBusLineActivity activity = start(CustomBusLineActivity.class, shadowOf(main).getNextStartedActivity());

        ListView lines = list(activity, 0);
        await(() -> lines.getCount() == 4);
        assertEquals("定制1号线", title(lines, 0));
        // Row 3 is CB004, a vote line. It is passed as both position and id.
        lines.performItemClick(null, 3, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("vote", detail.getStringExtra("from"));
        assertEquals("CB004", ((CustomLineListInfo.RouteInfoListBean) detail.getSerializableExtra("routeId")).getRouteId());

        ((ViewPager) activity.findViewById(R.id.vp_line_page)).setCurrentItem(1);
        // The tickets tab is fragment 1. Its list fills from a background answer, so the next line
        // waits for it.
        ListView tickets = list(activity, 1);
        await(() -> tickets.getCount() == 1);
        assertEquals("定制2号线", title(tickets, 0));
        tickets.performItemClick(null, 0, 0);
        // Tapping the ticket row hands on the same ticketId the fixture bought.
        assertEquals(ticketId, shadowOf(activity).getNextStartedActivity().getStringExtra("ticketId"));
    }

    private static CustomLineDetailActivity detail(String line) throws Exception {
        // Gson reads the short JSON with its unquoted keys and values. The bean's lineType goes
        // into the "from" extra and the whole bean into "routeId", which is how the line list
        // passes them.
        CustomLineListInfo.RouteInfoListBean bean = new Gson().fromJson(line, CustomLineListInfo.RouteInfoListBean.class);
        Intent intent = new Intent().putExtra("from", bean.getLineType()).putExtra("routeId", bean);
        CustomLineDetailActivity activity = start(CustomLineDetailActivity.class, intent);
        // The detail screen fills customRouteInfo from a background answer, so callers get a
        // screen that is already filled.
        await(() -> activity.customRouteInfo != null);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailFillsTimetableCollapsesExpandsAndBuys() throws Exception {
        CustomLineDetailActivity activity = detail("{routeId: CB002, lineType: route}");
        assertEquals("定制2号线", text(activity, R.id.tv_bus_no));
        assertEquals("北客站-大学城", text(activity, R.id.tv_line_name));
        assertEquals("2.50元", text(activity, R.id.tv_bus_price));
        assertEquals("没相关描述信息...", text(activity, R.id.tv_bus_description));
        assertEquals("立即购票", text(activity, R.id.tv_buy));
        RecyclerView timetable = activity.findViewById(R.id.rv_bus_time);
        RecyclerView.Adapter adapter = timetable.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Creates a view holder of type 0 and binds row 1 by hand, so the text can be read without
        // laying out the list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(timetable, 0);
        adapter.bindViewHolder(row, 1);
        // The station's times are joined with two spaces.
        assertEquals("06:45  12:15  18:45  00:14",
                ((TextView) row.itemView.findViewById(R.id.tv_station_times)).getText().toString());

        activity.packUpText.performClick();
        // Moves the main looper clock on by one second, so delayed tasks posted by the toggle have
        // run before visibility is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, timetable.getVisibility());
        assertEquals("展开", activity.packUpText.getText().toString());
        // A second tap undoes the first, bringing back the list and the "收起" label.
        activity.packUpText.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, timetable.getVisibility());
        assertEquals("收起", activity.packUpText.getText().toString());

        // Buying opens the ticket screen with the route bean from the detail screen as "routeId".
        activity.findViewById(R.id.tv_buy).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomBusBuyTicketActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("CB002", ((CustomLineDetailInfo.CustomRouteInfoBean) buy.getSerializableExtra("routeId")).getRouteId());
    }

    @Test
    public void voteLineOffersNoPurchase() throws Exception {
        // A vote line's button reads "立即投票". Tapping it only shows the "function not open" dialog
        // and starts no activity.
        CustomLineDetailActivity activity = detail("{routeId: CB004, lineType: vote}");
        assertEquals("立即投票", text(activity, R.id.tv_buy));
        activity.findViewById(R.id.tv_buy).performClick();
        assertEquals(activity.getString(R.string.app_function_notopen),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
