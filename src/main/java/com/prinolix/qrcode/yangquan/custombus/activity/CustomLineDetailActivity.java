/*
 * Shows one custom-bus route. On view init it reads the launching intent's extras to pick a route
 * id and the buy button's label, then sends a route-detail request. The request's callbacks fill
 * in the name, endpoints, price and description, plus a per-station timetable list. The timetable
 * RecyclerView can be collapsed and expanded with 300 ms height animations driven by listener
 * objects that are handed this activity. All view fields are assigned in onCreateInitView before
 * requestDetail runs, so the response callbacks can write into them.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.custom.adapter.BusTimeAdapter;
import com.prinolix.qrcode.yangquan.custom.callback.RouteDetailCallback;
import com.prinolix.qrcode.yangquan.custom.net.request.RouteDetailRequest;
import com.prinolix.qrcode.yangquan.bigtools.MoneyFormat;
import com.prinolix.qrcode.yangquan.custombus.net.bean.BusTimeTableInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineDetailInfo;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineListInfo;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomLineDetailActivity extends NormalTitleActivity implements RouteDetailCallback {

    @Override
    protected void afterLayout() {
        super.afterLayout();

    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
    }


    private TextView buyButton;

    private TextView busNoText;
    private TextView lineNameText;
    private TextView busSitesText;
    private TextView descriptionText;
    private TextView priceText;

    RecyclerView recyclerView;
    private BusTimeAdapter adapter;
    private LinearLayoutManager layoutManager;
    TextView packUpText;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreateInitView() {
        super.onCreateInitView();
        this.setTitle("线路详情");

        buyButton = findViewById(R.id.tv_buy);
        recyclerView = findViewById(R.id.rv_bus_time);
        busNoText = findViewById(R.id.tv_bus_no);
        lineNameText = findViewById(R.id.tv_line_name);
        busSitesText = findViewById(R.id.tv_bus_sites);
        descriptionText = findViewById(R.id.tv_bus_description);
        priceText = findViewById(R.id.tv_bus_price);

        packUpText = findViewById(R.id.tv_pack_up);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BusTimeAdapter(layoutManager);
        recyclerView.setAdapter(adapter);

        // With a view cache size of 0, rows scrolled off screen are not held in the RecyclerView's
        // per-position cache; they go straight to the shared recycled pool and are rebound on
        // return.
        recyclerView.setItemViewCacheSize(0);

        //请求详情界面
        requestDetail();
        // The click listeners receive this activity, so they can call its package-visible members
        // such as collapse, expand and the state flags below.
        buyButton.setOnClickListener(new BuyClickListener(this));
        //收起按钮
        packUpText.setOnClickListener(new PackUpClickListener(this));


    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
    }

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        setContentView(R.layout.activity_custom_line_detail);
    }


    /**
     * These flags are package-visible rather than private so that same-package listener classes
     * can read and change them.
     */
    boolean isExpanded = false;
    boolean isAnimating = false;

    /**
     * Animates from the RecyclerView's current measured height down to 0 over 300 ms, and each
     * intermediate int goes to the update listener. isAnimating is raised before start() so it is
     * already set when the first frame arrives.
     */
    final void collapse() {
        //标记动画执行中
        isAnimating = true;

        int origHeight = recyclerView.getMeasuredHeight();
        int finalHeight = 0;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(origHeight, finalHeight);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new CollapseUpdateListener(this));
        valueAnimator.addListener(new CollapseEndListener(this));
        valueAnimator.start();
    }

    /**
     * Runs the reverse of collapse, from 0 up to the height measured at call time. For example, a
     * list measured at 600 px produces values rising from 0 to 600.
     */
    final void expand() {
        //标记动画执行中
        isAnimating = true;
        int origHeight = 0;
        int finalHeight = recyclerView.getMeasuredHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(origHeight, finalHeight);


        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ExpandUpdateListener(this));
        valueAnimator.addListener(new ExpandEndListener(this));
        valueAnimator.start();
    }

    /**
     * Stays null until onRouteDetailLoaded stores the parsed route, so any reader must tolerate
     * the period before the response arrives.
     */
    CustomLineDetailInfo.CustomRouteInfoBean customRouteInfo;

    private String routeId;
    private CustomLineListInfo.RouteInfoListBean routeInfo;
    String from;

    /**
     * Both the "route" and "vote" sources pass a serializable RouteInfoListBean under the key
     * "routeId" and differ only in the button label. Any other source passes a plain string under
     * "ticketRouteId", leaving routeInfo null and the button text as the layout set it.
     */
    private void requestDetail() {
        Bundle extras = this.getIntent().getExtras();
        //从哪里跳过来的
        from = extras.getString("from");

        if (from.equals("route")) {
            routeInfo = (CustomLineListInfo.RouteInfoListBean) extras.getSerializable("routeId");
            routeId = routeInfo.getRouteId();
            buyButton.setText("立即购票");
        } else if (from.equals("vote")) {
            routeInfo = (CustomLineListInfo.RouteInfoListBean) extras.getSerializable("routeId");
            routeId = routeInfo.getRouteId();
            buyButton.setText("立即投票");
        } else {
            routeId = extras.getString("ticketRouteId");
        }

        LoadQrcodeParamBean loadQrcodeParamBean = new LoadQrcodeParamBean();
        // The stored parameter JSON is parsed into a new LoadQrcodeParamBean, and the cast result
        // replaces the empty instance.
        loadQrcodeParamBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), loadQrcodeParamBean);
        // This activity is passed as the callback, so the result comes back through
        // onRouteDetailLoaded, onRouteDetailFailed or onUpdateCheck.
        new RouteDetailRequest(loadQrcodeParamBean, sharePreferenceLogin, routeId, this.getLocalVersionName(), this).request();
    }

    /**
     * Holds the first station's raw arrival string, including any "&" separators. It is "" until a
     * response with stations is processed.
     */
    String startTime = "";

    @Override
    public void onRouteDetailLoaded(String responseData) {
        this.dissmissProgress();
        CustomLineDetailInfo parseObject = new Gson().fromJson(responseData, CustomLineDetailInfo.class);
        //填充详情界面
        customRouteInfo = parseObject.getCustomRouteInfo();
        busNoText.setText(customRouteInfo.getRouteName());
        lineNameText.setText(customRouteInfo.getStartStation() + "-" + customRouteInfo.getEndStation());

        // Ticket price is stored in cents. For example, 250 becomes 2.5 before MoneyFormat turns
        // it into text and "元" is appended.
        String sss = MoneyFormat.format(customRouteInfo.getTicketPrice() / 100.0);
        priceText.setText(sss + "元");
        // TextUtils.isEmpty treats both null and "" as missing, so either one shows the
        // placeholder description.
        if (TextUtils.isEmpty(customRouteInfo.getRouteDesc())) {
            descriptionText.setText("没相关描述信息...");
        } else {
            descriptionText.setText(customRouteInfo.getRouteDesc());
        }


        List<CustomLineDetailInfo.StationInfoListBean> stationInfoList = parseObject.getStationInfoList();
        //适配器的数据
        ArrayList<BusTimeTableInfo> busTimeTableInfos = new ArrayList<>();
        // A null station list returns early. The header fields above are already filled, but the
        // adapter keeps whatever data it had before.
        if (stationInfoList == null) {
            Log.d("stationInfoList", "stationInfoList == null");
            return;
        } else {
            for (CustomLineDetailInfo.StationInfoListBean stationInfoListBean : stationInfoList) {
                BusTimeTableInfo busTimeTableInfo = new BusTimeTableInfo();
                busTimeTableInfo.setStationName(stationInfoListBean.getStationName());

                List<String> busTimes = new ArrayList<>();
                String arriveTime = stationInfoListBean.getArriveTime();
                // indexOf returns the position of the first element that equals the current one.
                // Position 0 is the first station, whose arrival string becomes startTime.
                int indexOf = stationInfoList.indexOf(stationInfoListBean);
                if (indexOf == 0) {
                    startTime = arriveTime;
                }
                // One station can list several departure times joined by "&". For example,
                // "07:30&08:00" splits into two entries, and a string without "&" stays as a
                // single entry.
                String[] split = arriveTime.split("&");
                //添加时间到适配器
                for (String s : split) {
                    busTimes.add(s);
                }
                busTimeTableInfo.setBusTimes(busTimes);
                busTimeTableInfos.add(busTimeTableInfo);
            }
        }

        //刷新适配器
        adapter.setData(busTimeTableInfos);
        // setData alone does not redraw, so the adapter is told that the whole data set changed
        // and rebinds every visible row.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onUpdateCheck(String msg, ArrayList<String> datas) {
        this.dissmissProgress();
    }

    @Override
    public void onRouteDetailFailed(String msg) {
        // On failure, only the progress indicator is dismissed and the fields keep their layout
        // defaults.
        this.dissmissProgress();
    }
}
