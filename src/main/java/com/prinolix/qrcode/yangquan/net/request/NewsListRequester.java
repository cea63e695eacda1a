/*
 * Fetches a page of news items for a space and returns the typed reply to an activity. The
 * constructor parses the parameter cache. queryNewsList sends a header without login data or
 * parameter version and a body of page, phone and space, and subscribes to queryNewsList on a new
 * thread. The QueryNewsListAckBody goes to showNewsList unchanged, and any error message goes to
 * showError; both are posted through runOnUiThread so they run on the UI thread.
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

public class NewsListRequester {
    public NewsListCallback callback;
    public Activity activity;

    /**
     * Filled from the cache in the constructor; queryNewsList sends an empty parameter version
     * instead of reading it.
     */
    private LoadQrcodeParamBean paramBean = new LoadQrcodeParamBean();//参数信息

    public NewsListRequester(Activity activity, NewsListCallback callback) {
        this.callback = callback;
        this.activity = activity;

        // 获取本地的参数缓存信息
        paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                ((ParentActivity) this.activity).sharePreferenceParam.getParamInfos(),
                paramBean);
    }

    //新闻列表
    public void queryNewsList(String pageChoose, String phoneNum, String spaceId) {
        //header
        Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(((ParentActivity) activity).getLocalVersionName());
        head.setCityCode("02991650");//城市编码
        head.setUid("");//获取新闻列表时无token和uid
        head.setToken("");
        // The empty parameter version means the request does not rely on the local parameter cache
        // having been loaded.
        head.setCityQrParamVersion("");
        //requestBody
        QueryNewsListRequestBody bodyBean = new QueryNewsListRequestBody();
        // pageChoose, phoneNum and spaceId are strings sent as given; no paging arithmetic or
        // validation happens here.
        bodyBean.setPageChoose(pageChoose);
        bodyBean.setPhoneNum(phoneNum);
        bodyBean.setSpaceId(spaceId);

        // A new thread per call keeps the caller from blocking; replies to overlapping calls can
        // arrive in any order.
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
                            public void onNext(QueryNewsListAckBody bodyBean) {
                                handleNewsList(bodyBean);
                            }

                            public void handleNewsList(QueryNewsListAckBody bodyBean) {
                                // The log joins spaceId, pageChoose and the content list with no
                                // separator.
                                Log.e("YC", "新闻列表获取="+bodyBean.getSpaceId()+bodyBean.getPageChoose()+bodyBean.getContentList());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reply object is forwarded as received, with no
                                        // parsing or copy.
                                        callback.showNewsList(bodyBean);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getMessage() may return null, so showError must handle
                                        // null.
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
     * Implemented by the caller; each method is posted to the UI thread.
     */
    public interface NewsListCallback {
        void showNewsList(QueryNewsListAckBody bodyBean);

        void showError(String errorInfo);
    }
}
