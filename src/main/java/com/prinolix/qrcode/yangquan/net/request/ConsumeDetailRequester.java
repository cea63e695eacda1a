/*
 * Queries the QR-code consumption records for a user and hands the parsed result back to an
 * activity. The constructor reads the parameter cache once. queryConsumeDetail then builds a Head
 * from fixed app values, the login uid and token, and the cached parameter version, builds a body
 * from its four arguments, and subscribes to consumeDetailQuery on a new thread. Each response
 * string and any error are posted to the UI thread, so both ConsumeDetailCallback methods run
 * there. The activity must be a ParentActivity because every cast assumes it.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.ConsumeDetailRequestBody;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class ConsumeDetailRequester {
    /**
     * The callback is read inside the UI runnable, not when the request starts, so replacing this
     * field before a response arrives sends that response to the new callback.
     */
    public ConsumeDetailCallback callback;
    public Activity activity;

    /**
     * Replaced in the constructor by the parsed cache; queryConsumeDetail reads only its QR
     * parameter version from it.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public ConsumeDetailRequester(Activity activity, ConsumeDetailCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的参数缓存信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //二维码记录查询接口
    public void queryConsumeDetail(String phoneNum, String platformUserId, String qrCardNo, String sourceType) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // uid and token are read from the login cache at each call, not at construction, so a
        // login that finishes after this requester was built is still picked up.
        head.setUid(((ParentActivity) activity).sharePreferenceLogin.getUid());
        head.setToken(((ParentActivity) activity).sharePreferenceLogin.getToken());
        // getCityQrParamConfig() is dereferenced directly, so the cached parameters must include
        // that config before this method is called.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());//本地的二维码缓存版本号

        //requestBody
        ConsumeDetailRequestBody bodyBean = new ConsumeDetailRequestBody();
        bodyBean.setPhoneNum(phoneNum);
        bodyBean.setPlatformUserId(platformUserId);
        bodyBean.setSourceType(sourceType);
        bodyBean.setQrCardNo(qrCardNo);

        // Subscribing on a fresh thread keeps the caller, usually on the UI thread, from blocking;
        // head and bodyBean are captured by the runnable and not changed afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .consumeDetailQuery(head, bodyBean)
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String strResponse) {
                                handleConsumeDetails(strResponse);
                            }

                            public void handleConsumeDetails(String strResponse) {
                                Log.e("YC", "二维码记录查询="+strResponse);

                                // The parse runs inside the UI runnable, so
                                // ResponseParser.parseResponse executes on the UI thread rather
                                // than on the worker thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<String> result = ResponseParser.parseResponse(strResponse);
                                        callback.showConsumeDetails(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Throwable.getMessage() may return null, so showError can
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
     * Both methods are invoked through runOnUiThread, so implementations may touch views directly.
     */
    public interface ConsumeDetailCallback {
        void showConsumeDetails(ArrayList<String> result);

        void showError(String errorInfo);
    }
}
