/*
 * Fetches one news item by content id and passes the typed reply to an activity. The constructor
 * parses the parameter cache like the other requesters. queryNewsContent sends a header with empty
 * uid, token and parameter version, so the request does not depend on login state. The stream
 * emits a QueryNewsContentAckBody rather than a string, so no ResponseParser step is applied. The
 * ack is handed unchanged to showContent on the UI thread, and errors go to showError there as
 * well.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryNewsContentRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class NewsContentRequester {
    public NewsContentCallback callback;
    public Activity activity;

    /**
     * Parsed in the constructor; queryNewsContent sends an empty parameter version instead of
     * reading this bean.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public NewsContentRequester(Activity activity, NewsContentCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的参数缓存信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //新闻独条内容新闻
    public void queryNewsContent(String contentId) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // Empty uid, token and parameter version mean this request works before login and without
        // a usable parameter cache.
        head.setUid("");
        head.setToken("");
        head.setCityQrParamVersion("");

        //requestBody
        QueryNewsContentRequestBody bodyBean = new QueryNewsContentRequestBody();
        // contentId is sent as given; null or empty ids are not rejected here.
        bodyBean.setContentId(contentId);

        // The subscription runs on a new thread so the calling thread returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .queryNewsDetail(head, bodyBean)
                        .subscribe(new Observer<QueryNewsContentAckBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(QueryNewsContentAckBody bodyBean) {
                                handleContent(bodyBean);
                            }

                            public void handleContent(QueryNewsContentAckBody bodyBean) {
                                // The content type and content are concatenated into one log line
                                // under tag YC.
                                Log.e("YC", "新闻独条内容获取="+bodyBean.getContentType()+bodyBean.getContent());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The ack object is passed on as received, with no copy or
                                        // parsing.
                                        callback.showContent(bodyBean);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getMessage() can be null, so showError may receive null.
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
     * Both methods are posted through runOnUiThread, so implementations run on the UI thread.
     */
    public interface NewsContentCallback {
        void showContent(QueryNewsContentAckBody bodyBean);

        void showError(String errorInfo);
    }
}
