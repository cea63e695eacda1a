/*
 * Drives the ride QR screen. beforeLayout parses the saved city parameters. onStart either sends
 * the user to login or asks QrcodeStatusRequester for the card state. showCardInfo then picks an
 * exception page or calls refreshQrcode, and onSuccess keeps the pulled qrData and puts
 * ShowPrepayFragment into fl_qrcode. Every request shows a progress that its callback dismisses
 * before anything else.
 */
package com.prinolix.qrcode.yangquan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.fragment2.ExceptionPrepayFragment;
import com.prinolix.qrcode.yangquan.fragment2.ShowPrepayFragment;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.net.getbean.QrcodeStatusBean;
import com.prinolix.qrcode.yangquan.net.request.PullQrcodeRequester;
import com.prinolix.qrcode.yangquan.net.request.QrcodeStatusRequester;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The ride QR code. Needs a login. Each time it comes up it asks the card state: a card that can't
 * ride shows ExceptionPrepayFragment (type 1 not opened, 2 balance too low, 3 in arrears, 4 deposit
 * unpaid, 5 no pay way bound); else it pulls a code and ShowPrepayFragment draws it.
 */
public class ActivityQrcode extends NormalTitleActivity implements QrcodeStatusRequester.QrcodeStatusCallback, PullQrcodeRequester.PullQrcodeCallback {

    /**
     * Replaced in beforeLayout by the object parsed from the saved parameters. checkQrcodeStatus
     * and the balance check read its city config.
     */
    public LoadQrcodeParamBean loadQrcodeParamBean = new LoadQrcodeParamBean();
    /**
     * Replaced in showCardInfo by the parsed card state. refreshQrcode and showException read the
     * card number, user id and bind ways from it.
     */
    public QrcodeStatusBean qrcodeStatusBean = new QrcodeStatusBean();
    /**
     * Null until a pull succeeds. getQrcodeContent returns the last qrData pulled.
     */
    private String qrcodeContent;

    /**
     * Runs before the layout, so the parameters are ready by the time onStart asks the card state.
     * ActivityMain enables this screen only after saving them.
     */
    @Override
    protected void beforeLayout() {
        loadQrcodeParamBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                sharePreferenceParam.getParamInfos(), loadQrcodeParamBean);
    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_qrcode);
    }

    @Override
    protected void onCreateInitView() {
        setTitle(getString(R.string.qrcode_title));
    }

    /**
     * Done in onStart rather than onCreate, so every return to this screen asks the card state
     * again. Without a login it opens ActivityLogin and closes itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (sharePreferenceLogin.getLoginStatus()) {
            checkQrcodeStatus();
        } else {
            transAty(ActivityLogin.class);
            finish();
        }
    }

    public String getQrcodeContent() {
        return qrcodeContent;
    }

    public void checkQrcodeStatus() {
        showProgress();
        new QrcodeStatusRequester(this, this).queryQrcodeStatus(sharePreferenceLogin.getLoginPhone(),
                loadQrcodeParamBean.getCityQrParamConfig().getQrPayType());
    }

    /**
     * Uses the first bind way's pay way code. showCardInfo calls this only after checking that the
     * bind way list is neither null nor empty.
     */
    public void refreshQrcode() {
        showProgress();
        new PullQrcodeRequester(this, this).pullQrcode(sharePreferenceLogin.getLoginPhone(),
                qrcodeStatusBean.getPlatformUserId(), qrcodeStatusBean.getQrCardNo(),
                qrcodeStatusBean.getBindWay().get(0).getPayWayCode());
    }

    /** A one-button dialog whose button runs the listener (if any). */
    public void showAlertDialog(String message, final View.OnClickListener listener) {
        // The caller's listener receives null as its view.
        showAlertDialog(message, new OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
    }

    /**
     * The checks run in order: statuses 00, 03 and 04 win over a missing bind way, and the balance
     * is compared last. Both amounts are compared as BigDecimal strings. For example, balance
     * "1.50" against allowLowestAmt "2.00" gives -1 and page type 2, while "2.00" against "2.00"
     * gives 0 and pulls a code. Any exception, such as an amount that does not parse or a missing
     * config, shows the error dialog.
     */
    @Override
    public void showCardInfo(ArrayList<String> result) {
        dismissProgress();
        try {
            String code = result.get(0);
            if (!code.equals("01")) {
                checkAllUpadate(code, result);
                return;
            }
            qrcodeStatusBean = (QrcodeStatusBean) ResponseParser.parseJson(result.get(2), qrcodeStatusBean);
            String status = qrcodeStatusBean.getQrCardStatus();
            if (status.equals("00")) {
                showException(1);
            } else if (status.equals("03")) {
                showException(3);
            } else if (status.equals("04")) {
                showException(4);
            } else if (qrcodeStatusBean.getBindWay() == null || qrcodeStatusBean.getBindWay().isEmpty()) {
                showException(5);
            } else if (new BigDecimal(qrcodeStatusBean.getBalance()).compareTo(
                    new BigDecimal(loadQrcodeParamBean.getCityQrParamConfig().getAllowLowestAmt())) < 0) {
                showException(2);
            } else {
                refreshQrcode();
            }
        } catch (Exception e) {
            showExceptionAlertDialog();
        }
    }

    @Override
    public void showError(String errorInfo) {
        dismissProgress();
        showExceptionAlertDialog();
    }

    /**
     * The pull answer. On 01, qrData is read from the data JSON before the fragment is created, so
     * getQrcodeContent already holds it when ShowPrepayFragment is shown. A missing qrData throws
     * and shows the error dialog instead.
     */
    @Override
    public void onSuccess(ArrayList<String> result) {
        dismissProgress();
        try {
            String code = result.get(0);
            if (code.equals("01")) {
                qrcodeContent = new JSONObject(result.get(2)).getString("qrData");
                Bundle bundle = new Bundle();
                bundle.putString("CARDNO", qrcodeStatusBean.getQrCardNo());
                showFragment(new ShowPrepayFragment(), bundle);
            } else {
                checkAllUpadate(code, result);
            }
        } catch (Exception e) {
            showExceptionAlertDialog();
        }
    }

    @Override
    public void onError5(String error) {
        dismissProgress();
        showExceptionAlertDialog();
    }

    /**
     * The page type goes under QRCODE_TYPE_KEY and the card number under CARDNO in the fragment's
     * arguments.
     */
    private void showException(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("QRCODE_TYPE_KEY", type);
        bundle.putString("CARDNO", qrcodeStatusBean.getQrCardNo());
        showFragment(new ExceptionPrepayFragment(), bundle);
    }

    private void showFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        // replace keeps only one fragment in fl_qrcode. commitAllowingStateLoss lets the swap go
        // through even when an answer arrives after the activity state is saved; the swap is then
        // not kept on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_qrcode, fragment).commitAllowingStateLoss();
    }
}
