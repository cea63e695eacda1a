/*
 * Requests a page of news for a space and returns the typed list reply to an activity. It sends
 * the same queryNewsList call, with the same empty uid, token and parameter version, as
 * NewsListRequester. It differs only in its callback interface and in naming its reply ackBody.
 * The constructor parses the parameter cache. queryNewsListAlt builds the body from its three
 * arguments and subscribes on a new thread. The QueryNewsListAckBody, or the error message, is
 * then posted to the UI thread.
 */
package com.prinolix.qrcode.yangquan.net.request;

import android.app.Activity;
import android.util.Log;

import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryNewsListRequestBody;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class NewsListAltRequester {
    public NewsListAltCallback callback;
    public Activity activity;

    /**
     * Parsed in the constructor, but this request sends an empty parameter version and does not
     * read it.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public NewsListAltRequester(Activity activity, NewsListAltCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的参数缓存信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //新闻列表2
    public void queryNewsListAlt(String pageChoose, String phoneNum, String spaceId) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        // No login data is sent, so the list can be fetched before the user has logged in.
        head.setUid("");
        head.setToken("");
        head.setCityQrParamVersion("");

        //requestBody
        QueryNewsListRequestBody bodyBean = new QueryNewsListRequestBody();
        // All three values are strings passed through unchanged; the reply echoes spaceId and
        // pageChoose, which the log line below prints.
        bodyBean.setPageChoose(pageChoose);
        bodyBean.setPhoneNum(phoneNum);
        bodyBean.setSpaceId(spaceId);

        // Each call starts its own thread, so two quick calls produce two independent requests
        // whose replies may arrive in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion
                        .getInstance("https://qrcode-api.example/AppServer/")
                        .queryNewsList(head, bodyBean)
                        .subscribe(new Observer<QueryNewsListAckBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(QueryNewsListAckBody ackBody) {
                                handleNewsList(ackBody);
                            }

                            public void handleNewsList(QueryNewsListAckBody ackBody) {
                                // The spaceId, the pageChoose and the content list are logged
                                // together under tag YC, with no separator.
                                Log.e("YC", "新闻列表获取=" + ackBody.getSpaceId() + ackBody.getPageChoose() + ackBody.getContentList());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reply reaches the callback unchanged; no
                                        // ResponseParser step applies to this typed response.
                                        callback.showNewsList(ackBody);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getMessage() may be null, so showError can get null.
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
     * Both methods run on the UI thread because each is posted through runOnUiThread.
     */
    public interface NewsListAltCallback {
        void showNewsList(QueryNewsListAckBody ackBody);

        void showError(String errorInfo);
    }
}
