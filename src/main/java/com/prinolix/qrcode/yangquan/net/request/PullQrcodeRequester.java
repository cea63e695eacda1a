/*
 * Requests the current payment QR code for a card and hands the server reply to a callback on the
 * UI thread. The constructor parses the parameter JSON cached by the hosting ParentActivity once.
 * pullQrcode combines the parameter version with the app version, login uid and token in a Head,
 * and puts the phone number, platform user id, card number and pay way in the body. The call runs
 * on a new background thread, and each reply or error is passed back through runOnUiThread.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.PullQrcodeRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class PullQrcodeRequester {

    public Activity activity;
    public PullQrcodeCallback callback;

    /**
     * 参数信息，在此作为全局变量，能够在任意方法中使用它。不要每个用到的地方再去解析json串
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();

    /**
     * Requires a ParentActivity; the cast throws ClassCastException for any other Activity.
     */
    public PullQrcodeRequester(Activity activity, PullQrcodeCallback callback) {
        this.callback = callback;
        this.activity = activity;

        /**
         * 解析参数信息（用gson解析json串，返回bean对象）
         */
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity)(this.activity)).sharePreferenceParam.getParamInfos(), paramBean);
    }


    /**
     * 请求二维码
     */
    public void pullQrcode(String phoneNum, String platformUserId, String qrCardNo, String payWay) {
        Head head = new Head();
        head.setAppId("");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("");
        head.setUid(((ParentActivity) activity).sharePreferenceLogin.getUid());
        head.setToken(((ParentActivity) activity).sharePreferenceLogin.getToken());
        // Uses the bean parsed at construction time, so each instance keeps the parameter version
        // it started with.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());

        PullQrcodeRequestBody body = new PullQrcodeRequestBody();
        body.setPayWay(payWay);
        body.setPhoneNum(phoneNum);
        body.setPlatformUserId(platformUserId);
        body.setQrCardNo(qrCardNo);

        // Head and body are effectively final once built here; the new thread only subscribes and
        // never changes them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion.getInstance("https://mobileqrcode.example/AppServer/").pullQrcode(head, body).subscribe(
                        new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String response) {
                                handleResponse(response);
                            }

                            public void handleResponse(final String response) {
                                Log.e("", "" + response);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Index 0 is respCode, 1 is respMsg and 2 is data. The
                                        // list is null when the reply is not parseable JSON with
                                        // all three keys.
                                        ArrayList<String> result = ResponseParser.parseResponse(response);
                                        callback.onSuccess(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(final Throwable e) {
                                // Like replies, errors reach the callback on the UI thread, where
                                // it can touch views.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // onError5 gets only the message text, which can be null.
                                        callback.onError5(e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
            }
        }).start();
    }


    public interface PullQrcodeCallback {
        public void onSuccess(ArrayList<String> result);
        public void onError5(String error);
    }


}
