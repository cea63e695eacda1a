/*
 * Places a unified payment order for a card recharge and returns the parsed reply to an activity.
 * The constructor parses the parameter cache. requestUnifiedOrder builds a Head with fixed app
 * values, the current login uid and token, and the cached parameter version. It copies its eight
 * arguments into the body and subscribes to unifiedOrder on a new thread. The parsed response goes
 * to showOrderResult and errors go to showError2, both posted to the UI thread.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.UnifiedOrderRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class UnifiedOrderRequester {
    public UnifiedOrderCallback callback;
    public Activity activity;

    /**
     * Parsed from the cache in the constructor; only its QR parameter version is read when an
     * order is placed.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public UnifiedOrderRequester(Activity activity, UnifiedOrderCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //统一下单
    public void requestUnifiedOrder(int rechargeAmount, String payPurpose, String cardNo,
                                    String payWay, String phoneNum, String cardArea,
                                    String readWay, String balance) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // uid and token are read from the login cache when the order is placed, not when the
        // requester is created.
        head.setUid(((ParentActivity) activity).sharePreferenceLogin.getUid());
        head.setToken(((ParentActivity) activity).sharePreferenceLogin.getToken());
        // getCityQrParamConfig() is dereferenced without a check, so the cached parameters must
        // contain that config.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());//本地的二维码缓存版本号

        //requestBody
        UnifiedOrderRequestBody bodyBean = new UnifiedOrderRequestBody();
        // rechargeAmount is the only numeric argument and is passed as an int with no range check,
        // so zero or negative amounts reach the request as given.
        bodyBean.setRechargeAmount(rechargeAmount);
        bodyBean.setPayPurpose(payPurpose);
        bodyBean.setCardNo(cardNo);
        bodyBean.setPayWay(payWay);
        bodyBean.setPhoneNum(phoneNum);
        bodyBean.setCardArea(cardArea);
        bodyBean.setReadWay(readWay);
        // The balance is passed as a string, unlike rechargeAmount, and is copied without
        // conversion.
        bodyBean.setBalance(balance);

        // Each call starts its own thread and request, so calling twice places two orders.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .unifiedOrder(head, bodyBean)
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String strResponse) {
                                handleOrderResult(strResponse);
                            }

                            public void handleOrderResult(String strResponse) {
                                Log.e("YC", "统一下单="+strResponse);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Parsing runs in the UI runnable, so it happens on the UI
                                        // thread just before the callback.
                                        ArrayList<String> result = ResponseParser.parseResponse(strResponse);
                                        callback.showOrderResult(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Errors go to showError2, so a UnifiedOrderCallback
                                        // implementation must handle failures under that name;
                                        // getMessage() may be null.
                                        callback.showError2(e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }).start();
    }

    /**
     * Both methods are invoked on the UI thread through runOnUiThread.
     */
    public interface UnifiedOrderCallback {
        void showOrderResult(ArrayList<String> result);

        void showError2(String errorInfo);
    }
}
