/*
 * Sends a phone-number and check-code login request and returns the parsed response to an
 * activity. The constructor parses the parameter cache. login fills a Head with fixed app values
 * and the cached QR parameter version, puts the two arguments in a LoginRequestBody, and
 * subscribes to the login stream from a new thread. The response string is parsed and passed to
 * showLoginResult, and any error message goes to showError; both are posted through runOnUiThread.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.LoginRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class LoginRequester {
    public LoginCallback callback;
    public Activity activity;

    /**
     * Only its QR parameter version is read, when login builds the header.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    /**
     * The activity must be a ParentActivity, or the casts here and in login throw
     * ClassCastException. Cached parameters are parsed once, so later cache updates are not seen
     * by this instance.
     */
    public LoginRequester(Activity activity, LoginCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的参数缓存信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //登录
    public void login(String phoneNum, String checkCode) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // No uid or token is set on this head, unlike the queries that read them from the login
        // cache. getCityQrParamConfig() is dereferenced directly, so the cache must contain that
        // config.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());//本地的二维码缓存版本号

        //requestBody
        LoginRequestBody bodyBean = new LoginRequestBody();
        // Both values are passed through unchanged; empty or null arguments are not checked here
        // and reach the request as given.
        bodyBean.setCheckCode(checkCode);
        bodyBean.setPhoneNum(phoneNum);

        // Each call starts its own thread, so login returns at once. Calling it twice sends two
        // independent requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .login(head, bodyBean)
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String strResponse) {
                                handleLogin(strResponse);
                            }

                            public void handleLogin(String strResponse) {
                                // The full response is logged at error level under tag YC before
                                // it is parsed.
                                Log.e("YC", "登录="+strResponse);

                                // Parsing and the callback both run on the UI thread, so the
                                // callback sees the parsed list and never the raw string.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<String> result = ResponseParser.parseResponse(strResponse);
                                        callback.showLoginResult(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getMessage() may be null for some Throwables, so
                                        // showError must accept null.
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
     * The caller implements this, and both methods are always called on the UI thread.
     */
    public interface LoginCallback {
        void showLoginResult(ArrayList<String> result);

        void showError(String errorInfo);
    }
}
