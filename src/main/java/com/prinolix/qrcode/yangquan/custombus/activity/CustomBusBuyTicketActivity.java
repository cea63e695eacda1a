/*
 * Lets a user buy custom-bus tickets for one route, chosen on a calendar date and at a departure
 * time. The route bean comes in through the intent. onStart asks for run dates. showRunDates marks
 * the calendar and picks a date. showSelectedDate writes that date into dateText, and
 * queryRouteRunList sends dateText to ask for that day's runs. showRouteRuns fills the time grid
 * and selects the first run, then refreshSelectedRun loads that run's seats, limit and price into
 * the fields the add and minus buttons check. Confirm locks tickets, and onOrderLocked opens
 * payment. The static selectedCalendar outlives the instance until onDestroy clears it.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListItem;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.module.adapter.TimeSlotAdapter;
import com.prinolix.qrcode.yangquan.module.net.request.LockTicketRequest;
import com.prinolix.qrcode.yangquan.module.net.request.RouteRunListRequest;
import com.prinolix.qrcode.yangquan.module.net.request.RunDateListRequest;
import com.prinolix.qrcode.yangquan.activity.ActivityNewsAndAdvertiseWeb;
import com.prinolix.qrcode.yangquan.bigtools.MoneyFormat;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineDetailInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.LockTicketInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.QueryRouteRunListInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.QueryRunDateListInfo;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.request.NewsListAltRequester;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as lock-ticket callback, click handler for six views and receiver of the
 * agreement news-list result.
 */
public class CustomBusBuyTicketActivity extends NormalTitleActivity implements LockTicketRequest.LockTicketCallback, View.OnClickListener, NewsListAltRequester.NewsListAltCallback {
    private CalendarView calendarView;
    TextView monthText;
    private TextView dateText;
    private ImageView lastMonthButton;
    private ImageView nextMonthButton;
    private Button confirmButton;
    private TextView agreementText;
    private CheckBox agreeCheckBox;

    EditText ticketCountEdit;
    TextView moneyToPayText;
    ImageView addButton;
    ImageView minusButton;
    private TimeSlotAdapter timeTableAdapter;
    /**
     * Run times in response order, so index i matches run i; rebuilt on every showRouteRuns.
     */
    private String[] runTimes;
    private RecyclerView timeTableView;
    /**
     * Passed to both the run-date and the run-list requests.
     */
    private String routeId;
    private String startTime;
    private String routeName;
    private TextView lineNameText;
    private TextView busNoText;
    private TextView busPriceText;
    private TextView seatCountText;
    private TextView busSitesText;
    TextView busTimeText;
    private TextView busDescriptionText;
    QueryRouteRunListInfo routeRunInfo;
    /**
     * Run sent to LockTicketRequest; null until refreshSelectedRun matches a run by time.
     */
    private String routeRunId;
    /**
     * Seats left on the selected run; together with limitCount it caps the ticket count.
     */
    int seatCount;
    /**
     * "" when the day has no runs, and then no run in refreshSelectedRun matches it.
     */
    String selectedRunTime;
    //限购数
    int limitCount;
    //票价
    double ticketPrice;
    /**
     * 选中时间
     */
    public static Calendar selectedCalendar;
    //刷新控件
    SwipeRefreshLayout swipeRefresh;

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        setContentView(R.layout.activity_buy_custom_ticket);
    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        setTitle("购票");
        calendarView = findViewById(R.id.calendarView);
        timeTableView = findViewById(R.id.rv_but_time_table);
        confirmButton = findViewById(R.id.tv_confirm);
        addButton = findViewById(R.id.iv_add);
        minusButton = findViewById(R.id.iv_minus);
        ticketCountEdit = findViewById(R.id.et_ticket_count);
        lastMonthButton = findViewById(R.id.iv_last_month);
        nextMonthButton = findViewById(R.id.iv_next_month);
        monthText = findViewById(R.id.tv_month);
        dateText = findViewById(R.id.tv_date);
        busTimeText = findViewById(R.id.tv_bus_time);
        moneyToPayText = findViewById(R.id.tv_money_to_pay);
        agreementText = findViewById(R.id.tv_agreement);
        agreeCheckBox = findViewById(R.id.cb_agree);
        busPriceText = findViewById(R.id.tv_bus_price);
        busSitesText = findViewById(R.id.tv_bus_sites);
        busDescriptionText = findViewById(R.id.tv_bus_description);
        lineNameText = findViewById(R.id.tv_line_name);
        busNoText = findViewById(R.id.tv_bus_no);
        seatCountText = findViewById(R.id.tv_seat_count);

        swipeRefresh = findViewById(R.id.swf);


    }

    @Override
    protected void onCreateInitView() {
        super.onCreateInitView();
        Intent intent = getIntent();
        // The "routeId" extra holds the whole route bean, not just an id; if the extras or this
        // key are missing, the calls below throw.
        CustomLineDetailInfo.CustomRouteInfoBean customRouteInfoBean = (CustomLineDetailInfo.CustomRouteInfoBean) intent.getExtras().getSerializable("routeId");
        routeId = customRouteInfoBean.getRouteId();
        startTime = customRouteInfoBean.getStartTime();
        routeName = customRouteInfoBean.getRouteName();

        lineNameText.setText(customRouteInfoBean.getStartStation() + "-" + customRouteInfoBean.getEndStation());
        busNoText.setText(routeName);
        // This local hides the field, so the field stays 0 until refreshSelectedRun sets it. The
        // bean holds 100 times the shown 元 value: 250 becomes 2.5.
        double ticketPrice = (customRouteInfoBean.getTicketPrice() / 100.);
        busPriceText.setText(MoneyFormat.format(ticketPrice) + "元");
        if (TextUtils.isEmpty(customRouteInfoBean.getRouteDesc())) {
            busDescriptionText.setText("没相关描述信息...");
        } else {
            busDescriptionText.setText(customRouteInfoBean.getRouteDesc());
        }
        calendarView.setOnMonthChangeListener(new MonthChangeListener(CustomBusBuyTicketActivity.this));
        //单击日期
        calendarView.setOnCalendarSelectListener(new CalendarSelectListener(CustomBusBuyTicketActivity.this));

        // Zero-pads single-digit months: 3 becomes "03".
        String month = calendarView.getCurMonth() + "";
        if (calendarView.getCurMonth() < 10) {
            month = "0" + calendarView.getCurMonth();
        }
        monthText.setText(calendarView.getCurYear() + "-" + month);


        // All six views share onClick, which dispatches by view id.
        confirmButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new RefreshListener(CustomBusBuyTicketActivity.this));

        ticketCountEdit.addTextChangedListener(new TicketCountWatcher(CustomBusBuyTicketActivity.this));


    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();
    }


    private void submitOrder() {
        String ticketCount = ticketCountEdit.getText().toString().trim();
        // Only empty text and exactly "0" are rejected here.
        if (TextUtils.isEmpty(ticketCount) || ticketCount.equals("0")) {
            ToastUtils.showToast(CustomBusBuyTicketActivity.this, "您还没有选择车票");
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showToast(this, "请阅读协议并勾选确认");
            return;
        }
        LoadQrcodeParamBean qrcodeParamBean = new LoadQrcodeParamBean();
        // Request parameters are parsed again from the stored JSON on every submit.
        qrcodeParamBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), qrcodeParamBean);
        String numStr = ticketCountEdit.getText().toString();
        // The result comes back through onOrderLocked or onRequestFailed, and both hide the
        // progress shown next.
        new LockTicketRequest(qrcodeParamBean, sharePreferenceLogin, getLocalVersionName(), routeRunId, numStr, CustomBusBuyTicketActivity.this).send();
        showProgress();
    }

    final void queryRouteRuns(String date) {
        LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), paramBean);
        // onStart passes "" as the date; the "1" argument is sent as given.
        RunDateListRequest request = new RunDateListRequest(paramBean, sharePreferenceLogin, getLocalVersionName(), routeId, date, "1", new RunDateCallback(CustomBusBuyTicketActivity.this));
        request.send();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from payment or the agreement page reloads the run
        // dates.
        queryRouteRuns("");
    }

    void showRunDates(QueryRunDateListInfo result) {
        Map<String, Calendar> map = new HashMap<>();
        int i = 0;
        for (QueryRunDateListInfo.DateListBean date : result.getDateList()) {
            String runDate = date.getRunDate();
            // Expects runDate laid out as yyyy-MM-dd: chars 0-4 are the year, 5-7 the month, 8
            // onward the day, so "05" parses to 5.
            String year = runDate.substring(0, 4);
            String month = runDate.substring(5, 7);
            String day = runDate.substring(8);
            // Green or grey hint is not used; a run date with seatCount 0 is still marked, with
            // "售罄".
            String hint = date.getSeatCount() > 0 ? "有票" : "售罄";
            try {
                Calendar scheme = createScheme(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), 0xffedc56d, hint);
                // i makes only the first date act. A selectedCalendar kept from before wins;
                // otherwise the first returned date becomes selected. Either way showSelectedDate,
                // and so one run-list query, fires once. An empty list selects nothing and queries
                // no runs.
                if (selectedCalendar != null && i == 0) {
                    showSelectedDate(selectedCalendar);
                    i++;
                } else if (i == 0) {
                    selectedCalendar = scheme;
                    showSelectedDate(selectedCalendar);
                    i++;
                }
                // Keyed by the library Calendar's toString, which the view uses to look up scheme
                // dates.
                map.put(scheme.toString(), scheme);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replaces every mark set by an earlier response.
        calendarView.setSchemeDate(map);
    }

    void showSelectedDate(Calendar calendar) {
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int day = calendar.getDay();
        String targetMonth = month + "";
        if (month < 10) {
            targetMonth = "0" + month;
        }
        String targetDay = day + "";
        if (day < 10) {
            targetDay = "0" + day;
        }
        // Must be set before queryRouteRunList, which reads the date back from this view.
        dateText.setText(year + "-" + targetMonth + "-" + targetDay);
        queryRouteRunList();
    }

    private Calendar createScheme(int year, int month, int day, int color, String hint) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(hint);
        return calendar;
    }

    /**
     * 加一张车票
     */
    private void addTicket(String ticketCountStr) {
        // Empty text counts as 0; non-numeric text throws NumberFormatException.
        int i = Integer.parseInt(TextUtils.isEmpty(ticketCountStr) ? "0" : ticketCountStr);
        // The cap is min(limitCount, seatCount): with limit 4 and 10 seats, pressing at 4 shows
        // "购买上限4张" and disables add. Before a run loads, both are 0, so any press is refused.
        if (i >= limitCount || i >= seatCount) {
            ToastUtils.showToast(CustomBusBuyTicketActivity.this, "购买上限" + Math.min(limitCount, seatCount) + "张");
            addButton.setEnabled(false);
            return;
        }
        ticketCountEdit.setText((i + 1) + "");
        // Total is count × ticketPrice: 3 × 2.5 = 7.5.
        String money = MoneyFormat.format(((i + 1) * ticketPrice));
        moneyToPayText.setText(money + "元");
        if ((i + 1) > 1) {
            minusButton.setEnabled(true);
        }
    }

    private void minusTicket(String ticketCountStr) {
        int i = Integer.parseInt(TextUtils.isEmpty(ticketCountStr) ? "0" : ticketCountStr);
        // The count never goes below its current value once at 1 or less; empty text is rewritten
        // as "0".
        if (i <= 1) {
            minusButton.setEnabled(false);
            ticketCountEdit.setText(i + "");
            return;
        }
        ticketCountEdit.setText((i - 1) + "");
        String money = MoneyFormat.format(((i - 1) * ticketPrice));
        moneyToPayText.setText(money + "元");
        // Re-enables add only when the new count is under both limits.
        if ((i - 1) < limitCount && (i - 1) < seatCount) {
            addButton.setEnabled(true);
        }
    }

    private void queryRouteRunList() {
        LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), paramBean);
        // The date comes from dateText, so this follows the last showSelectedDate.
        RouteRunListRequest request = new RouteRunListRequest(paramBean, sharePreferenceLogin, routeId, getLocalVersionName(), dateText.getText().toString(), new RouteRunCallback(CustomBusBuyTicketActivity.this));
        request.send();
    }

    void showRouteRuns(QueryRouteRunListInfo info) {
        // A new adapter per response replaces the previous grid and its listener.
        timeTableAdapter = new TimeSlotAdapter();
        List<QueryRouteRunListInfo.ListBean> list = info.getList();
        runTimes = new String[list == null ? 0 : list.size()];
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                runTimes[i] = list.get(i).getRunTime();
            }
        }
        // The first run is the default, and busTimeText shows it before any tap.
        selectedRunTime = runTimes.length > 0 ? runTimes[0] : "";
        busTimeText.setText(selectedRunTime);
        timeTableAdapter.setTimes(runTimes);
        timeTableAdapter.setOnTimeSlotSelectedListener(new TimeSlotSelectListener(CustomBusBuyTicketActivity.this));
        // Five time slots per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CustomBusBuyTicketActivity.this, 5, GridLayoutManager.VERTICAL, false);
        timeTableView.setLayoutManager(gridLayoutManager);
        timeTableView.setAdapter(timeTableAdapter);
        // Loads seats, limit and price for the default run so the buttons and total match it.
        refreshSelectedRun();
    }

    /**
     * Reads routeRunInfo, not the list passed to showRouteRuns. With no info or no runs, all counts
     * and the total reset to zero. If several runs share the time, the last one wins; if none
     * matches, nothing changes.
     */
    public void refreshSelectedRun() {
        //按选中的班次刷新票数和金额
        if (routeRunInfo == null || routeRunInfo.getList() == null || routeRunInfo.getList().isEmpty()) {
            resetTicketSelection();
            return;
        }
        List<QueryRouteRunListInfo.ListBean> list = routeRunInfo.getList();
        for (QueryRouteRunListInfo.ListBean bean : list) {
            if (selectedRunTime.equals(bean.getRunTime())) {
                routeRunId = bean.getRouteRunId();
                // Counts are truncated through Double.intValue: 3.0 becomes 3.
                seatCount = new Double(bean.getSeatCount()).intValue();
                limitCount = new Double(bean.getLimitCount()).intValue();
                ticketPrice = (bean.getTicketPrice() / 100.);
                String saleStatus = "";
                // Any status other than these three leaves seatCountText empty.
                switch (bean.getSaleStatus()) {
                    case "00"://未售
                        saleStatus = "待售";
                        break;
                    case "01"://销售中
                        if (bean.getSeatCount() > 0) {
                            saleStatus = "余" + new Double(bean.getSeatCount()).intValue() + "张";
                        } else {
                            saleStatus = "售罄";
                        }
                        break;
                    case "02"://已暂停
                        saleStatus = "暂停";
                        break;
                }
                seatCountText.setText(saleStatus);
                String ticketCountStr = ticketCountEdit.getText().toString();
                if (TextUtils.isEmpty(ticketCountStr)) {
                    ticketCountStr = "0";
                }
                int curCount = Integer.parseInt(ticketCountStr);
                // The current count is clamped to limitCount and the seats left: 6 with a limit of 4
                // and 3 seats becomes 3.
                if (curCount > Math.min(limitCount, seatCount)) {
                    curCount = Math.min(limitCount, seatCount);
                    ticketCountEdit.setText(curCount + "");
                }
                String money = MoneyFormat.format(((curCount) * ticketPrice));
                moneyToPayText.setText(money + "元");
                // Both buttons turn on whatever the count; addTicket and minusTicket recheck the
                // limits on each press.
                addButton.setEnabled(true);
                minusButton.setEnabled(true);
            }
        }
    }

    /**
     * Leaves routeRunId and the enabled state of the buttons as they were.
     */
    private void resetTicketSelection() {
        limitCount = 0;
        seatCount = 0;
        ticketCountEdit.setText("0");
        ticketPrice = 0.0;
        moneyToPayText.setText("0.00元");
    }

    @Override
    public void onRequestFailed(String message) {
        // Only hides the progress; no message is shown here.
        dissmissProgress();
    }

    @Override
    public void onOrderLocked(String jsonData) {
        dissmissProgress();
        LockTicketInfo lockTicketInfo = new Gson().fromJson(jsonData, LockTicketInfo.class);
        String preOrderId = lockTicketInfo.getPreOrderId();
        String payWaitMinute = lockTicketInfo.getPayWaitMinute();
        Bundle bundle = new Bundle();
        bundle.putString("preOrderId", preOrderId);
        bundle.putString("payWaitMinute", payWaitMinute);
        // Recomputed from the current text: 2 tickets at 2.5 give 5.0. The text must parse as an
        // integer.
        double amount = Integer.parseInt(ticketCountEdit.getText().toString()) * ticketPrice;
        bundle.putDouble("amount", amount);
        transAty(ActivityCustomBusToPay.class, bundle);

    }

    @Override
    public void onUpdateCheck(String message, ArrayList<String> result) {
        //dialog消失
        dissmissProgress();
        // Hands the update result to the parent's update handling after hiding the progress.
        checkAllUpadate(message, result);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm://submit
                submitOrder();
                break;
            case R.id.iv_next_month://下一个月
                calendarView.scrollToNext();
                break;
            case R.id.iv_last_month://上一个月
                calendarView.scrollToPre();
                break;

            case R.id.tv_agreement://协议
                // Sends the phone only when logged in, otherwise ""; the reply arrives in
                // showNewsList.
                new NewsListAltRequester(CustomBusBuyTicketActivity.this, CustomBusBuyTicketActivity.this).queryNewsListAlt("customPage",  sharePreferenceLogin.getLoginStatus()?sharePreferenceLogin.getLoginPhone():"", "14");
                break;
            case R.id.iv_add:
                addTicket(ticketCountEdit.getText().toString());
                break;
            case R.id.iv_minus:
                minusTicket(ticketCountEdit.getText().toString());
                break;
        }
    }

    @Override
    public void showNewsList(QueryNewsListAckBody result) {
        // Uses the first item's name and id; an empty list keeps the fallback title and an empty
        // contentid.
        ArrayList<QueryNewsListItem> list = result.getContentList();
        String title = "示例客运定制公交协议";
        String contentid = "";
        if (!list.isEmpty()) {
            QueryNewsListItem item = list.get(0);
            title = item.getContentName();
            contentid = item.getContentId();
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("contentid", contentid);
        transAty(ActivityNewsAndAdvertiseWeb.class, bundle);
    }

    @Override
    public void showError(String message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static lets the next instance select the first returned date again.
        selectedCalendar = null;
    }

    boolean hasLoaded = false;
}
