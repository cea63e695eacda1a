/*
 * Runs a wallet top-up screen: it reads the stored city config, keeps only its "prepay" pay ways
 * and fills the amount grid from the config or from local arrays. It queries the card balance on
 * every start and after a returned activity result. Grid clicks fill two shared fields,
 * selectedMoney for display and payAmount for the order. Submit shows an agreement dialog;
 * agreeing places a unified order with the card number from the last balance query, and the
 * response is passed to a launcher chosen by the selected pay type code. The paying flag blocks
 * resubmission while a launched payment is outstanding.
 */
package com.prinolix.qrcode.yangquan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteren.whpe.qrcode.utils.RichText2Html;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.util.WechatPayLauncher;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.prinolix.qrcode.yangquan.data.SharePreferenceOther;
import com.prinolix.qrcode.yangquan.net.request.UnifiedOrderRequester;
import com.prinolix.qrcode.yangquan.net.request.QrcodeStatusRequester;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.net.getbean.QrcodeStatusBean;
import com.prinolix.qrcode.yangquan.net.getbean.payunity.CcbBean;
import com.prinolix.qrcode.yangquan.net.getbean.payunity.WeichatBean;
import com.prinolix.qrcode.yangquan.parent.BackgroundTitleActivity;
import com.prinolix.qrcode.yangquan.toolbean.PaytypePrepayBean;
import com.prinolix.qrcode.yangquan.view.QrcodePayAgreementDialog;
import com.prinolix.qrcode.yangquan.view.adapter.MoneyGridAdapter;
import com.prinolix.qrcode.yangquan.view.adapter.RechargeCardPaytypeLvAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityPayPurse extends BackgroundTitleActivity implements UnifiedOrderRequester.UnifiedOrderCallback, QrcodeStatusRequester.QrcodeStatusCallback {

    private GridView gridMoney;
    private Button submitButton;
    private ListView payTypeListView;
    private TextView balanceText;
    private MoneyGridAdapter moneyAdapter;
    private RechargeCardPaytypeLvAdapter payTypeAdapter;
    private SharePreferenceOther preferenceOther;
    /**
     * Filled in beforeLayout from the stored JSON, so every later step that reads the city config
     * depends on beforeLayout having run first.
     */
    public LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();
    private ArrayList<PaytypePrepayBean> paytypeItems = new ArrayList<>();
    /**
     * Stays null until a grid item is clicked; the submit handler uses null to mean nothing is
     * selected yet.
     */
    private Float selectedMoney;
    /**
     * Kept as the unconverted amount string and parsed as an int in submitRecharge, while
     * selectedMoney holds the divided display value.
     */
    private String payAmount;
    /**
     * Starts as an empty bean and is replaced by each successful balance query, which supplies the
     * card number sent with the order.
     */
    private QrcodeStatusBean statusBean = new QrcodeStatusBean();
    /**
     * Set only from the return value of WechatPayLauncher.launch, and cleared in onStart and
     * onActivityResult so submit works again once the user comes back.
     */
    private boolean paying = false;

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                sharePreferenceParam.getParamInfos(), paramBean);
        preferenceOther = new SharePreferenceOther(ActivityPayPurse.this);
        // Must follow the parse above, because loadPayWays reads paramBean's city config.
        loadPayWays();
    }

    private void loadPayWays() {
        // Clearing first stops a repeated call from adding the same pay ways twice.
        paytypeItems.clear();
        List<LoadQrcodeParamBean.CityQrParamConfigBean.PayWayBean> payWayConfigs = paramBean
                .getCityQrParamConfig().getPayWay();
        for (int i = 0; i < payWayConfigs.size(); i++) {
            // Only config entries whose type is exactly "prepay" become rows in the pay type list.
            if (payWayConfigs.get(i).getPayWayType().equals("prepay")) {
                PaytypePrepayBean bean = new PaytypePrepayBean();
                bean.setPayWayCode(payWayConfigs.get(i).getPayWayCode());
                bean.setPayWayName(payWayConfigs.get(i).getPayWayName());
                paytypeItems.add(bean);
            }
        }
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();
    }

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        setContentView(R.layout.activity_paypurse);
    }

    @Override
    protected void onCreateInitView() {
        super.onCreateInitView();
        setTitle(getString(R.string.paypurse_title));
        setMyTitleColor(R.color.transparency);
        // Relies on submitButton already being bound in onCreatebindView. While paying is true,
        // clicks are ignored.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!paying) {
                    if (selectedMoney == null) {
                        ToastUtils.showToast(
                                ActivityPayPurse.this,
                                getString(R.string.paypurse_noselect_money_toast));
                    } else {
                        new QrcodePayAgreementDialog(ActivityPayPurse.this).builder().setCancelable(false)
                                .setNotAgreeClickListner(null)
                                .setAgreeClickListner(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The order is placed only from the agree button; the
                                        // not-agree listener is null.
                                        submitRecharge();
                                    }
                                })
                                .setWebAgreement(
                                        "http://mobileqrcode-manager.example/AppServerManage/linkUrl/serviceAgreement/02991650YQGJZX.do")
                                .show();
                    }
                }
            }
        });
        initMoneyGrid();
        setupPayTypeList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing here also reloads statusBean, so the card number used by the next order is
        // current.
        queryBalance();
        paying = false;
        Log.e("YC", "支付onstart");
    }

    private void queryBalance() {
        showProgress();
        new QrcodeStatusRequester(ActivityPayPurse.this, ActivityPayPurse.this)
                .queryQrcodeStatus(sharePreferenceLogin.getLoginPhone(),
                        paramBean.getCityQrParamConfig().getQrPayType());
    }

    private void submitRecharge() {
        showProgress();
        // Sends payAmount unconverted, for example "1000" as 1000, together with the pay type code
        // the adapter currently has selected.
        new UnifiedOrderRequester(ActivityPayPurse.this, ActivityPayPurse.this)
                .requestUnifiedOrder(Integer.parseInt(payAmount), "00",
                        statusBean.getQrCardNo(), payTypeAdapter.getPaytypeCode(),
                        sharePreferenceLogin.getLoginPhone(), "", "", "");
    }

    private void setupPayTypeList() {
        payTypeAdapter = new RechargeCardPaytypeLvAdapter(ActivityPayPurse.this,
                paytypeItems);
        payTypeListView.setAdapter(payTypeAdapter);
        payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selected position, and its getPaytypeCode is read later by
                // submitRecharge and launchPayByType.
                payTypeAdapter.setPaytypePosition(position);
                payTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initMoneyGrid() {
        // Any exception in the network branch, such as a missing config object, drops to the catch
        // block, which uses the same local-array grid as the empty case.
        try {
            // An empty or null rechargeAmount string selects the built-in amounts.
            if (TextUtils.isEmpty(paramBean.getCityQrParamConfig().getRechargeAmount())) {
                Log.e("YC", "网络支付金额条目空-用本地金额条目 ");
                moneyAdapter = new MoneyGridAdapter(ActivityPayPurse.this);
                gridMoney.setAdapter(moneyAdapter);
                gridMoney
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                view.setSelected(true);
                                moneyAdapter.notifyDataSetChanged();
                                // The two resource arrays are indexed by the same position, so
                                // they must have equal length and matching order. One supplies the
                                // order amount and the other the displayed value.
                                pickPayunityAmount(position);
                                pickSelectAmount(position);
                            }
                        });
            } else {
                Log.e("YC", "网络金额条目正常");
                final String[] rechargeAmounts = paramBean
                        .getCityQrParamConfig().getRechargeAmount().split("&");
                moneyAdapter = new MoneyGridAdapter(ActivityPayPurse.this,
                        rechargeAmounts);
                gridMoney.setAdapter(moneyAdapter);
                gridMoney
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                view.setSelected(true);
                                moneyAdapter.notifyDataSetChanged();
                                // The same clicked string feeds both the displayed amount and the
                                // order amount.
                                setSelectedMoney(rechargeAmounts[position]);
                                setPayAmount(rechargeAmounts[position]);
                            }
                        });
            }
        } catch (Exception e) {
            Log.e("YC", "支付金额条目异常-用本地金额条目");
            moneyAdapter = new MoneyGridAdapter(ActivityPayPurse.this);
            gridMoney.setAdapter(moneyAdapter);
            gridMoney
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            view.setSelected(true);
                            moneyAdapter.notifyDataSetChanged();
                            pickPayunityAmount(position);
                            pickSelectAmount(position);
                        }
                    });
        }
    }

    private void setPayAmount(String amount) {
        payAmount = amount;
    }

    private void setSelectedMoney(String money) {
        // Divides the string by 100 with BigDecimal. For example, "1000" gives 10, parsed to 10.0f
        // and shown as "10.00". Division by 100 always terminates, so no rounding mode is needed.
        selectedMoney = Float.parseFloat((new BigDecimal(money)
                .divide(new BigDecimal(100))) + "");
        submitButton.setText(getString(R.string.paypurse_btntext_default)
                + String.format("%.2f", selectedMoney));
    }

    private void pickPayunityAmount(int i) {
        payAmount = getResources().getStringArray(
                R.array.paypurse_payunity_money)[i];
    }

    private void pickSelectAmount(int i) {
        selectedMoney = Float.parseFloat(getResources().getStringArray(
                R.array.paypurse_money_select)[i]);
        // Here the button text is formatted through the string resource itself, unlike
        // setSelectedMoney, which appends the amount to a different resource string.
        submitButton.setText(String.format(
                getString(R.string.paypurse_btntext), selectedMoney));
    }

    /**
     * Code "01" launches payment and "31" shows the server message in result.get(1). Any other
     * code goes to checkAllUpadate. An empty list or null code falls into the catch and shows the
     * generic dialog.
     */
    private void onPayResponse(ArrayList<String> result) {
        try {
            String code = result.get(0);
            if (code.equals("01")) {
                launchPayByType(result);
            } else if (code.equals("31")) {
                showExceptionAlertDialog(result.get(1));
            } else {
                checkAllUpadate(code, result);
            }
        } catch (Exception e) {
            showExceptionAlertDialog();
        }
    }

    private void launchPayByType(ArrayList<String> result) {
        // The code is read from the adapter when the response arrives, not when the order was
        // submitted.
        if (payTypeAdapter.getPaytypeCode().equals("20")) {
            WeichatBean bean = new WeichatBean();
            bean = (WeichatBean) ResponseParser.parseJson(
                    result.get(2), bean);
            // Only this branch sets paying, and only to the launcher's boolean result.
            paying = WechatPayLauncher.launch(ActivityPayPurse.this, bean);
        } else if (payTypeAdapter.getPaytypeCode().equals("25")) {
            Bundle bundle = new Bundle();
            CcbBean bean = new CcbBean();
            bean = (CcbBean) ResponseParser.parseJson(
                    result.get(2), bean);
            // The pay parameters are turned into HTML, written to a file under the app's files
            // directory, and opened in ActivityTitleWeb through a file URL.
            String htmlContent = RichText2Html.INSTANCE.transContent(bean.getPayParam());
            // Using the current time in milliseconds as the file name gives each order its own
            // HTML file.
            String htmlName = System.currentTimeMillis() + "";
            String htmlDir = getFilesDir().getAbsolutePath();
            RichText2Html.INSTANCE.creatHtml(htmlDir, htmlName, htmlContent);
            bundle.putString(
                    "weburl",
                    "file://" + htmlDir + "/html/" + htmlName + ".html");
            bundle.putString("webtitle", "中国银行");
            transAty(ActivityTitleWeb.class, bundle);
        } else {
            // Any pay type code other than "20" or "25" gets the function-not-open message.
            showExceptionAlertDialog(getString(R.string.app_function_notopen));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("YC", "支付回调");
        // Refreshes the balance whatever the request code, result code or data are, and does not
        // call super.
        queryBalance();
        paying = false;
    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        gridMoney = findViewById(R.id.gvmoney);
        submitButton = findViewById(R.id.btn_submit);
        payTypeListView = findViewById(R.id.lv_paytype);
        balanceText = findViewById(R.id.tv_balance);
    }

    @Override
    public void showOrderResult(ArrayList<String> result) {
        dissmissProgress();
        onPayResponse(result);
    }

    @Override
    public void showError2(String errorMessage) {
        dissmissProgress();
        showExceptionAlertDialog(errorMessage);
    }

    @Override
    public void showCardInfo(ArrayList<String> result) {
        // The progress shown by queryBalance is dismissed before the result is parsed.
        dissmissProgress();
        try {
            String code = result.get(0);
            if (code.equals("01")) {
                statusBean = (QrcodeStatusBean) ResponseParser.parseJson(
                        result.get(2), statusBean);
                // Converts the balance in the same way as the amounts. For example, a balance of
                // 2550 becomes 25.5, shown as "25.50".
                String balanceStr = (new BigDecimal(statusBean.getBalance())
                        .divide(new BigDecimal(100))) + "";
                balanceText
                        .setText(String.format("%.2f", Double.parseDouble(balanceStr)));
            } else {
                // A non-"01" code leaves statusBean unchanged, so the next order uses the card
                // number from the last successful query.
                checkAllUpadate(code, result);
            }
        } catch (Exception e) {
            showExceptionAlertDialog();
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Reached on a failed request; the progress is hidden first so the error dialog is not
        // left under the spinner.
        dissmissProgress();
        showExceptionAlertDialog(errorMessage);
    }
}
