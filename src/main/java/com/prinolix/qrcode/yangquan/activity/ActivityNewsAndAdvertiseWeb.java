/*
 * Shows one news item or notice. The title extra becomes the screen title, then
 * NewsContentRequester asks for the content by the contentid extra while a progress shows. The
 * callback either renders the content in the web view or dismisses the progress and shows the
 * error dialog.
 */
package com.prinolix.qrcode.yangquan.activity;

import android.webkit.WebView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.net.request.NewsContentRequester;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody;
import com.valteren.whpe.qrcode.utils.RichText2Html;

/** One news item or notice (extras title and contentid): its content from the server, shown as html. */
public class ActivityNewsAndAdvertiseWeb extends NormalTitleActivity implements NewsContentRequester.NewsContentCallback {

    private WebView webView;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_news_advertise_web);
    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        webView = findViewById(R.id.wv_news);
    }

    @Override
    protected void onCreateInitView() {
        setTitle(getIntent().getStringExtra("title"));
        showProgress();
        new NewsContentRequester(this, this).queryNewsContent(getIntent().getStringExtra("contentid"));
    }

    @Override
    public void showContent(QueryNewsContentAckBody bodyBean) {
        dismissProgress();
        // RichText2Html turns the rich-text content into html, which is loaded as a string with a
        // null base URL and utf-8 encoding rather than fetched from an address.
        webView.loadDataWithBaseURL(null, RichText2Html.INSTANCE.transContent(bodyBean.getContent()),
                "text/html", "utf-8", null);
    }

    @Override
    public void showError(String errorInfo) {
        dismissProgress();
        showExceptionAlertDialog();
    }
}
