/*
 * Asks the server to send an SMS verification code to a phone number and reports the reply to a
 * callback on the UI thread. The constructor parses the cached parameter JSON from the hosting
 * ParentActivity once. querySms builds a Head without uid or token but with the current time, and
 * a body that carries the phone number and a check value derived from that same time. The request
 * is issued from a new background thread, and replies and errors are posted back through
 * runOnUiThread.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QuerySmsRequestBody;
import com.prinolix.qrcode.yangquan.util.HashUtil;
import com.prinolix.qrcode.yangquan.util.TimeUtil;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 获取短信验证码
 */
public class QuerySmsRequester {

    public Activity activity;
    public QuerySmsCallback callback;

    /**
     * 参数信息，在此作为全局变量，能够在任意方法中使用它。不要每个用到的地方再去解析json串
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();

    /**
     * The activity must be a ParentActivity, or the casts throw ClassCastException.
     */
    public QuerySmsRequester(Activity activity, QuerySmsCallback callback) {
        this.callback = callback;
        this.activity = activity;

        /**
         * 解析参数信息（用gson解析json串，返回bean对象）
         */
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity)(this.activity)).sharePreferenceParam.getParamInfos(), paramBean);
    }

    public void querySms(String phoneNum) {
        Head head = new Head();
        head.setAppId("");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("");
        // Read once so that the head and the check value use the same timestamp; two separate
        // reads could differ.
        String currentTime = TimeUtil.getCurrentTime();
        head.setCurrentTime(currentTime);
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());

        QuerySmsRequestBody body = new QuerySmsRequestBody();
        body.setPhoneNum(phoneNum);
        // 校验值：手机号的哈希 + 当前时间哈希的前5位
        body.setCheckvalue(HashUtil.hash("" + phoneNum) + HashUtil.hash(currentTime).substring(0, 5));

        // Head and body are complete before the thread starts; the thread only subscribes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion.getInstance("").querySms(head, body).subscribe(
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
                                        // A null result means the reply was not JSON or lacked
                                        // respCode, respMsg or data; onSuccess receives it either
                                        // way.
                                        ArrayList<String> result = ResponseParser.parseResponse(response);
                                        callback.onSuccess(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(final Throwable e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Only the message is forwarded, and it may be null.
                                        callback.onError2(e.getMessage());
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


    public interface QuerySmsCallback {
        public void onSuccess(ArrayList<String> result);
        public void onError2(String error);
    }

}
