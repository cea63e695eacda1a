/*
 * Queries a user's gateway orders and returns the parsed response to an activity. The constructor
 * reads the parameter cache once. queryOrder builds a Head with fixed app values, the login uid
 * and token, and the cached parameter version, and puts its three selection arguments in the body.
 * It then subscribes to queryOder on a new thread. The response string is parsed on the UI thread
 * and passed to showOrders, while errors go to showError there.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.OrderQueryRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class OrderQueryRequester {
    public OrderQueryCallback callback;
    public Activity activity;

    /**
     * Replaced by the parsed cache in the constructor; only its QR parameter version is read
     * later.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public OrderQueryRequester(Activity activity, OrderQueryCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //用户网关订单查询
    public void queryOrder(String selectType, String selectPramType, String selectPram) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // The uid and token come from the login cache at call time, so the query carries whatever
        // login is current when queryOrder runs.
        head.setUid(((ParentActivity) activity).sharePreferenceLogin.getUid());
        head.setToken(((ParentActivity) activity).sharePreferenceLogin.getToken());
        // getCityQrParamConfig() is used without a null check, so the parameter cache must contain
        // that config first.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());//本地的二维码缓存版本号

        //requestBody
        OrderQueryRequestBody bodyBean = new OrderQueryRequestBody();
        // The three selection values are strings sent through unchanged; what combinations the
        // server accepts is not checked here.
        bodyBean.setSelectType(selectType);
        bodyBean.setSelectPramType(selectPramType);
        bodyBean.setSelectPram(selectPram);

        // Subscribing from a fresh thread lets queryOrder return at once; repeated calls start
        // separate requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .queryOder(head, bodyBean)
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String strResponse) {
                                handleOrders(strResponse);
                            }

                            public void handleOrders(String strResponse) {
                                // The raw response is logged under tag YC before parsing.
                                Log.e("YC", "用户网关订单查询="+strResponse);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Parsing sits inside the UI runnable, so it runs on the
                                        // UI thread together with the callback.
                                        ArrayList<String> result = ResponseParser.parseResponse(strResponse);
                                        callback.showOrders(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Throwable.getMessage() can be null, so showError may
                                        // receive null.
                                        callback.showError(e.getMessage());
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
     * Both methods run on the UI thread, so they can update views directly.
     */
    public interface OrderQueryCallback {
        void showOrders(ArrayList<String> result);

        void showError(String errorInfo);
    }
}
