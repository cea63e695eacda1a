/*
 * Looks up the type or status of a user's QR code and returns the parsed answer to an activity.
 * The constructor parses the parameter cache. queryQrcodeStatus builds a Head with fixed app
 * values, the current login uid and token, and the cached parameter version, and a body of phone
 * number and pay type. It then subscribes to queryCardInfo on a new thread. The response string is
 * parsed on the UI thread and given to showCardInfo, and errors go to showError.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QrcodeStatusQueryRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class QrcodeStatusRequester {
    public QrcodeStatusCallback callback;
    public Activity activity;

    /**
     * Only the QR parameter version is read from this bean, when the header is built.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public QrcodeStatusRequester(Activity activity, QrcodeStatusCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //查询二维码类型或状态
    public void queryQrcodeStatus(String phoneNum, String qrPayType) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // Login uid and token are read when the query is made, so a token refreshed after
        // construction is still used.
        head.setUid(((ParentActivity) activity).sharePreferenceLogin.getUid());
        head.setToken(((ParentActivity) activity).sharePreferenceLogin.getToken());
        // The config is dereferenced without a check, so the cached parameters must contain it
        // before the query runs.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());//本地的二维码缓存版本号

        //requestBody
        QrcodeStatusQueryRequestBody bodyBean = new QrcodeStatusQueryRequestBody();
        // phoneNum and qrPayType are passed through as strings; neither is validated here.
        bodyBean.setPhoneNum(phoneNum);
        bodyBean.setQrPayType(qrPayType);

        // A new thread per call keeps the caller from blocking; each call is a separate request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .queryCardInfo(head, bodyBean)
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String strResponse) {
                                handleCardInfo(strResponse);
                            }

                            public void handleCardInfo(String strResponse) {
                                // The raw response string is logged under tag YC before it is
                                // parsed.
                                Log.e("YC", "查询二维码用户信息="+strResponse);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // ResponseParser.parseResponse runs inside the UI
                                        // runnable, so the parse happens on the UI thread.
                                        ArrayList<String> result = ResponseParser.parseResponse(strResponse);
                                        callback.showCardInfo(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getMessage() may be null, so showError can receive null.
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
     * Both callbacks are delivered through runOnUiThread, so they run on the UI thread.
     */
    public interface QrcodeStatusCallback {
        void showCardInfo(ArrayList<String> result);

        void showError(String errorInfo);
    }
}
