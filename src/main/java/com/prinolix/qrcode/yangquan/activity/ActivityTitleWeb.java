/*
 * Shows a web page under a title. The webtitle extra becomes the title, and the weburl extra is
 * loaded in a web view with JavaScript enabled.
 */
package com.prinolix.qrcode.yangquan.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;

/** A title and a web page: extras webtitle and weburl. */
public class ActivityTitleWeb extends NormalTitleActivity {

    private WebView webView;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_title_web);
    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        webView = findViewById(R.id.wv_title_web);
    }

    @Override
    protected void onCreateInitView() {
        setTitle(getIntent().getStringExtra("webtitle"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing the
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("weburl"));
    }
}
