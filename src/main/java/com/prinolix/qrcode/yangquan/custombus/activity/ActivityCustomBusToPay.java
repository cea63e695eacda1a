/*
 * Runs the payment step for a custom bus order. It shows the fare and a pay-wait countdown, lists
 * the prepay methods from the cached city parameter config, and on submit sends a pay request
 * through PayOrderTask. A reply with code "01" is routed by the selected pay code: one branch
 * launches WeChat pay, another opens a generated local HTML page in a web activity. WeChat
 * outcomes come back as WechatPayEvent over EventBus, which is registered in beforeLayout and
 * unregistered in onDestroy. Leaving the page first asks for confirmation with a warning that the
 * order will become invalid.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valteren.whpe.qrcode.utils.RichText2Html;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.api.custombus.task.QueryOrderTask;
import com.prinolix.qrcode.yangquan.activity.ActivityTitleWeb;
import com.prinolix.qrcode.yangquan.bigtools.MoneyFormat;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.prinolix.qrcode.yangquan.util.WechatPayLauncher;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.http.task.PayOrderTask;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.net.getbean.payunity.CcbBean;
import com.prinolix.qrcode.yangquan.net.getbean.payunity.WeichatBean;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;
import com.prinolix.qrcode.yangquan.toolbean.PaytypePrepayBean;
import com.prinolix.qrcode.yangquan.toolbean.WechatPayEvent;
import com.prinolix.qrcode.yangquan.view.AlertDialog;
import com.prinolix.qrcode.yangquan.view.adapter.RechargeCardPaytypeLvAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定制巴士支付页
 */
public class ActivityCustomBusToPay extends NormalTitleActivity
        implements View.OnClickListener, PayOrderTask.PayOrderCallback, QueryOrderTask.QueryOrderCallback {
    /**
     * Parsed from the stored param JSON in beforeLayout. Its city config supplies the pay-way
     * list, so that list must be present before loadPayTypes runs.
     */
    public LoadQrcodeParamBean qrcodeParam = new LoadQrcodeParamBean();
    private String preOrderId;//前置订单号
    private double amount;//价格 元
    /**
     * Kept as text and parsed to an int in initPayView. It defaults to "3" when the intent omits
     * it.
     */
    private String payWaitMinute;//支付等待时间

    //初始化支付方式数据
    private ArrayList<PaytypePrepayBean> payTypes = new ArrayList<>();
    /**
     * Shares the payTypes list and tracks the selected row. Its selected pay code drives both the
     * pay request and the branch taken in handlePayResult.
     */
    RechargeCardPaytypeLvAdapter payTypeAdapter;
    private ListView payTypeList;

    private Button submitButton;
    private TextView ticketPriceText, ticketSeatText;

    TextView remainTimeText;
    /**
     * Started in initPayView and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    private AlertDialog alertDialog;
    private String emptyText="";
    boolean orderFinished = false;

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        setContentView(R.layout.activity_custombus_topay);
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        // Reads the cached param JSON into qrcodeParam so that loadPayTypes, called below, sees
        // the city config.
        qrcodeParam = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), qrcodeParam);
        alertDialog = new AlertDialog(this)
                .builder().setCancelable(false);
        loadPayTypes();
        // Pairs with the unregister in onDestroy. Without this registration, onWechatPayCallback
        // never receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();

    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        submitButton = this.findViewById(R.id.btn_submit);
        payTypeList = this.findViewById(R.id.lv_paytype);
        remainTimeText = this.findViewById(R.id.tv_remaintime);
        ticketPriceText = this.findViewById(R.id.tv_ticketprice);
        ticketSeatText = this.findViewById(R.id.tv_ticketseat);

    }

    @Override
    protected void onCreateInitView() {
        super.onCreateInitView();
        setTitle("支付");
        // Extras must be read first, because initPayView formats amount and parses payWaitMinute.
        readIntentExtras();
        initPayTypeList();
        initPayView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (orderFinished) {
        }
    }

    private void readIntentExtras() {
        // The activity must be started with extras, because a null bundle throws on the next line.
        // amount defaults to 0 and preOrderId defaults to an empty string.
        Bundle bundle = this.getIntent().getExtras();
        amount = bundle.getDouble("amount", 0);
        preOrderId = bundle.getString("preOrderId", "");
        payWaitMinute = bundle.getString("payWaitMinute", "3");
    }

    private void initPayTypeList() {
        payTypeAdapter = new RechargeCardPaytypeLvAdapter(this, payTypes);
        payTypeList.setAdapter(payTypeAdapter);
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only marks the tapped row. The chosen code is read later through getPaytypeCode.
                payTypeAdapter.setPaytypePosition(position);
                payTypeAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initPayView() {
        String formatMoney = MoneyFormat.format(amount);
        ticketPriceText.setText("¥" + formatMoney + "元");
        // A non-numeric payWaitMinute throws NumberFormatException here. For example, "3" gives 3
        // * 60 * 1000 = 180000 ms, ticking every 1000 ms.
        int minute = Integer.parseInt(payWaitMinute);
        countDownTimer = new CountDownTimer(minute * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining millis are cast, then divided to whole seconds, and both parts are
                // zero-padded to two digits. For example, 125400 ms gives 125 s, shown as 02分05秒.
                int time = (int) millisUntilFinished / 1000;
                int minute = time / 60;
                int second = time % 60;
                String remain = "";
                if (minute < 10) {
                    remain += "0" + minute;
                } else {
                    remain += "" + minute;
                }
                remain += "分";
                if (second < 10) {
                    remain += "0" + second;
                } else {
                    remain += "" + second;
                }
                remain += "秒";
                remainTimeText.setText(remain);
            }

            @Override
            public void onFinish() {
            }
        }.start();
        submitButton.setOnClickListener(this);
    }

    private void loadPayTypes() {
        // Clearing first keeps a repeated load from duplicating rows in the adapter's shared list.
        payTypes.clear();
        List<LoadQrcodeParamBean.CityQrParamConfigBean.PayWayBean> beans = qrcodeParam
                .getCityQrParamConfig().getPayWay();
        for (int i = 0; i < beans.size(); i++) {
            // Only prepay entries are offered, and any entry whose code is "25" is skipped.
            if (beans.get(i).getPayWayType().equals("prepay")) {
                PaytypePrepayBean paytypePrepayBean = new PaytypePrepayBean();
                if(!beans.get(i).getPayWayCode().equals("25")){
                    paytypePrepayBean.setPayWayCode(beans.get(i).getPayWayCode());
                    paytypePrepayBean.setPayWayName(beans.get(i).getPayWayName());
                    payTypes.add(paytypePrepayBean);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestPayOrder();
                break;
        }
    }

    /**
     * The amount is sent in fen, yuan times 100 rounded, so 12.5 becomes 1250 and 1.15 becomes 115.
     * The pay code comes from the row the user selected.
     */
    private void requestPayOrder() {
        showProgress();
        // The reply arrives through this activity's PayOrderCallback methods, and each of them
        // dismisses the progress shown above.
        new PayOrderTask(this, this).request(
                (int) Math.round(amount * 100),
                "09",
                "",
                payTypeAdapter.getPaytypeCode(),
                sharePreferenceLogin.getLoginPhone(), "", "", "",
                preOrderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (orderFinished) {
        }
    }

    @Override
    public void onBackPressed() {
        // Only the left button (index 0) closes the activity. The right button does nothing here.
        showTwoButtonAlertDialog("如果退出此订单将会失效", new OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0) {//left
                    ActivityCustomBusToPay.this.finish();
                } else if (whichButton == 1) {//right

                }
            }
        });
    }

    @Override
    public void titleback(View view) {
        // Same confirmation as the back key, applied to the title-bar back button.
        showTwoButtonAlertDialog("如果退出此订单将会失效", new OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0) {//left
                    ActivityCustomBusToPay.this.finish();
                } else if (whichButton == 1) {//right

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The timer is created in initPayView. Cancelling it stops onTick from writing to views
        // after the activity is destroyed.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * Built with this activity. onWechatPayCallback posts message 0 to it.
     */
    private Handler handler = new PayHandler(this);

    /**
     * 查询订单状态
     */
    final void queryOrderStatus() {
        // Parses a fresh param bean from storage rather than reusing qrcodeParam, then queries the
        // order by preOrderId. The reply lands in onQueryComplete.
        showProgress();
        LoadQrcodeParamBean loadQrcodeParamBeanTemp = new LoadQrcodeParamBean();
        LoadQrcodeParamBean loadQrcodeParamBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), loadQrcodeParamBeanTemp);
        new QueryOrderTask(loadQrcodeParamBean, sharePreferenceLogin, getLocalVersionName(), preOrderId, this).request();
    }


    @Override
    public void onQueryComplete(String state, ArrayList<String> orderpayinfo) {
        // Closes the page whatever state is returned.
        dissmissProgress();
        finish();
    }

    /**
     * 处理支付结果
     * */
    private void handlePayResult(ArrayList<String> result) throws IOException {
        // Branches on the currently selected pay code. The third element of result holds the JSON
        // for that pay method.
        if (payTypeAdapter.getPaytypeCode().equals("20")) {
            WeichatBean weichatBean = new WeichatBean();
            String payather = result.get(2);
            weichatBean = (WeichatBean) ResponseParser.parseJson(payather, weichatBean);
            WechatPayLauncher.launch(this, weichatBean);
        } else if(payTypeAdapter.getPaytypeCode().equals("25")){
            Bundle bundle= new Bundle();
            CcbBean ccbBean =(CcbBean) ResponseParser.parseJson(result.get(2), new CcbBean());
            String content =RichText2Html.INSTANCE.transContent(ccbBean.getPayParam());
            // The current epoch millis name the file, so pages from attempts made at different
            // moments get different names.
            String name=System.currentTimeMillis()+"";
            String htmlDir = getFilesDir().getAbsolutePath();
            RichText2Html.INSTANCE.creatHtml(htmlDir,name,content);
            // Points the web activity at htmlDir/html/<name>.html, built from the same directory
            // and name that were passed to creatHtml.
            bundle.putString("weburl", "file://"+htmlDir+"/html/"+ name +".html");
            bundle.putString("webtitle", "中国银行");
            transAty(ActivityTitleWeb.class, bundle);
        }else {
            showExceptionAlertDialog(getString(R.string.app_function_notopen));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayCallback(WechatPayEvent event) {
        // Message 0 goes to handler before the outcome is shown.
        handler.sendEmptyMessage(0);
        if (event.isSuccess()) {
            showAlertDialog("充值成功", new OnAlertSelectId() {
                @Override
                public void onClick(int whichButton) {
                    ActivityCustomBusToPay.this.finish();
                }
            });
        } else {
            // On failure, shows the event message, or a pay-cancelled text when that message is
            // empty or null.
            ToastUtils.showToast(ActivityCustomBusToPay.this, TextUtils.isEmpty(event.getMessage())?"支付已取消":event.getMessage());
        }
    }

    /*************************  Http  ************************************/
    @Override
    public void onPayResult(ArrayList<String> orderpayinfo) {
        dissmissProgress();
        try {
            // Element 0 is the status code. "01" is dispatched as a pay result, and any other code
            // goes to checkAllUpadate.
            String code = orderpayinfo.get(0);
            if (code.equals("01")) {//支付结果
                handlePayResult(orderpayinfo);
            } else {
                checkAllUpadate(code, orderpayinfo);
            }
        } catch (Exception e) {
            // Any exception, such as a list that is too short or a payload that cannot be parsed,
            // ends in the generic exception dialog.
            showExceptionAlertDialog();
        }
    }
    @Override
    public void onUnlockFailed(String message) {
        dissmissProgress();
        // Shows a toast and leaves the page. The message argument is not displayed.
        ToastUtils.showToast(this, "解锁车票失败");
        finish();
    }

    @Override
    public void onOrderCancelled(String message) {
        dissmissProgress();
        // Closes without showing anything.
        finish();
    }

    @Override
    public void onPayError(String message) {
        dissmissProgress();
        // Unlike the other failure callbacks, this one keeps the page open and shows the server
        // message.
        showExceptionAlertDialog(message);
    }


}
