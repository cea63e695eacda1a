/*
 * Shows a pay agreement web page in a Dialog with agree and not-agree buttons. builder() must run
 * before any other method, since it inflates the view and creates the dialog. Every button
 * listener is wrapped by closing, so a tap always dismisses the dialog first and then calls the
 * caller's listener, if any. builder installs wrappers with null listeners, so both buttons close
 * the dialog even if no listener is set.
 */
package com.prinolix.qrcode.yangquan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinolix.qrcode.yangquan.R;

/** The QR-code pay agreement: its web page with "not agree" and "agree"; either button closes it. */
public class QrcodePayAgreementDialog {
    private Context context;
    private Dialog dialog;
    private WebView webView;
    private View btnAgree;
    private View btnNotAgree;

    public QrcodePayAgreementDialog(Context context) {
        this.context = context;
    }

    public QrcodePayAgreementDialog builder() {
        // The inflate uses a null parent, so the root's layout parameters come from the Dialog's
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_qrcodepay_agreement, null);
        webView = view.findViewById(R.id.wv_agreement);
        // With a WebViewClient set, links in the page load inside this WebView rather than in an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        btnAgree = view.findViewById(R.id.btn_agree);
        btnNotAgree = view.findViewById(R.id.btn_notagree);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        setAgreeClickListner(null);
        setNotAgreeClickListner(null);
        return this;
    }

    public QrcodePayAgreementDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public QrcodePayAgreementDialog setWebAgreement(String url) {
        // Loads the page asynchronously; the dialog can be shown before the page finishes.
        webView.loadUrl(url);
        return this;
    }

    public QrcodePayAgreementDialog setAgreeClickListner(View.OnClickListener listener) {
        // Replaces any earlier listener. The new one is wrapped, so a tap still closes the dialog.
        btnAgree.setOnClickListener(closing(listener));
        return this;
    }

    public QrcodePayAgreementDialog setNotAgreeClickListner(View.OnClickListener listener) {
        btnNotAgree.setOnClickListener(closing(listener));
        return this;
    }

    private View.OnClickListener closing(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    public void show() {
        dialog.show();
    }
}
