/*
 * Shows a purchased custom-bus ticket with its QR code and supports refresh and refund. The ticket
 * id is read from the intent in onCreatebindView, and onStart requests the ticket details. The
 * reply fills the text fields and draws either a QR bitmap or a grey placeholder. Pull-to-refresh,
 * the refresh text and the refund button are wired to listener objects given this activity, which
 * reach the package-visible requestTicket and requestRefund. A successful refund shows a toast and
 * closes the screen.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.custom.net.request.RefundRequest.RefundCallback;
import com.prinolix.qrcode.yangquan.custom.net.request.TicketInfoRequest;
import com.prinolix.qrcode.yangquan.custom.net.request.RefundRequest;
import com.prinolix.qrcode.yangquan.codec.Base64Util;
import com.prinolix.qrcode.yangquan.util.QrBitmapUtil;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.prinolix.qrcode.yangquan.custombus.net.bean.ShowTicketInfo;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.NormalTitleActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class CustomTicketToShowActivity extends NormalTitleActivity implements TicketInfoRequest.TicketInfoCallback, RefundCallback {

    private TextView lineText;
    private TextView dateText;
    private TextView timeText;
    private TextView inDateText;
    private TextView orderIdText;
    private TextView noticeCodeText;
    private TextView refundNoticeText;
    private TextView refreshText;
    private TextView priceText;

    private ImageView codeImage;
    private Button refundButton;

    /**
     * Package-visible. Its spinner is stopped by the ticket-loaded, refresh-done and
     * update-check-failed callbacks.
     */
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreateInitView() {
        super.onCreateInitView();
        this.setTitle("定制公交");

        refundButton.setOnClickListener(new RefundClickListener(this));
        refreshText.setOnClickListener(new RefreshClickListener(this));

        refreshLayout.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    protected void onCreatebindView() {
        super.onCreatebindView();
        Bundle extras = this.getIntent().getExtras();
        // Falls back to "" when the extra is absent, so the requests below send an empty ticket id
        // rather than null.
        ticketId = extras.getString("ticketId", "");

        lineText = this.findViewById(R.id.tv_line);
        dateText = this.findViewById(R.id.tv_date);
        timeText = this.findViewById(R.id.tv_time);
        inDateText = this.findViewById(R.id.tv_indate);
        orderIdText = this.findViewById(R.id.tv_order_id);
        noticeCodeText = this.findViewById(R.id.tv_notice_code);
        refundNoticeText = this.findViewById(R.id.tv_refund_notice);
        refreshText = this.findViewById(R.id.tv_refresh);
        priceText = this.findViewById(R.id.tv_price);
        codeImage = this.findViewById(R.id.iv_code);
        refundButton = this.findViewById(R.id.tv_refund);
        refreshLayout = this.findViewById(R.id.sfl);
    }

    @Override
    protected void onStart() {
        // onStart runs every time the activity becomes visible again, not only on first creation,
        // so returning to this screen reloads the ticket.
        super.onStart();
        //拉取
        requestTicket();
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
    }

    @Override
    protected void setActivityLayout() {
        super.setActivityLayout();
        setContentView(R.layout.activity_custom_ticket_to_show);
    }


    /**
     * Hides the progress dialog and shows the server or network message as a toast.
     */
    @Override
    public void onError(String msg) {
        this.dissmissProgress();
        ToastUtils.showToast(this, msg);
    }


    private String ticketId;

    /**
     * Builds the parameter bean from stored JSON, just as requestRefund does, and sends the
     * current ticketId. The reply arrives through onTicketInfoLoaded or the update-check
     * callbacks.
     */
    final void requestTicket() {
        LoadQrcodeParamBean loadQrcodeParamBean = new LoadQrcodeParamBean();
        loadQrcodeParamBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), loadQrcodeParamBean);
        new TicketInfoRequest(loadQrcodeParamBean, sharePreferenceLogin, getLocalVersionName(), ticketId, this).request();
    }

    /**
     * Refunds the same ticketId shown on screen. The result comes back through the RefundCallback
     * methods, and on success onRefundSuccess closes the activity.
     */
    final void requestRefund() {
        LoadQrcodeParamBean loadQrcodeParamBean = new LoadQrcodeParamBean();
        loadQrcodeParamBean = (LoadQrcodeParamBean) ResponseParser.parseJson(sharePreferenceParam.getParamInfos(), loadQrcodeParamBean);
        new RefundRequest(loadQrcodeParamBean, sharePreferenceLogin, this, getLocalVersionName(), ticketId).request();
    }


    @Override
    public void onUpdateCheckDone(String msg, ArrayList<String> datas) {
        this.dissmissProgress();
        this.checkAllUpadate(msg, datas);
    }

    @Override
    public void onUpdateCheckFailed(String msg, ArrayList<String> datas) {
        // Even when the check fails, the spinner is stopped and the message and data are still
        // passed to checkAllUpadate.
        refreshLayout.setRefreshing(false);
        checkAllUpadate(msg, datas);
    }

    @Override
    public void onRefreshDone(String str) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onTicketInfoLoaded(String str) {
        refreshLayout.setRefreshing(false);
        // Gson maps the reply into ShowTicketInfo. Each text field below takes one property
        // directly.
        ShowTicketInfo ticketInfo = new Gson().fromJson(str, ShowTicketInfo.class);

        //线路名称
        lineText.setText(ticketInfo.getRouteName());
        //日期
        dateText.setText(ticketInfo.getRunDate());
        //时间
        timeText.setText(ticketInfo.getRunTime());
        //失效时间
        inDateText.setText(ticketInfo.getExpireTime());
        //得到订单号
        orderIdText.setText(ticketInfo.getTicketId());
        //得到 金额
        priceText.setText(ticketInfo.getAmount()/100.0+"元");
        //描述代码
        noticeCodeText.setText(ticketInfo.getQrCodeDesc());
        //退票说明
        refundNoticeText.setText(ticketInfo.getRefundDesc());

        //展示二维码
        showQrCode(ticketInfo.getQrcodeContent());
    }

    @Override
    public void onRefundSuccess(String str) {
        //退票成功
        ToastUtils.showToast(this, "退票成功");
        // After a successful refund the ticket is no longer valid, so the screen is closed instead
        // of being refreshed.
        this.finish();
    }

    /**
     * Shows the real QR code when content is present, otherwise a greyed placeholder with the
     * notice text visible. Any exception is printed, and the image is left as it was.
     */
    private void showQrCode(String qrCodeString) {
        try {
            //判断二维码内容是否为空
            if (TextUtils.isEmpty(qrCodeString)) {
                //显示文字提示
                noticeCodeText.setVisibility(View.VISIBLE);
                //使用假的二维码来显示
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.iv_fake_code);
                // Bitmaps decoded from resources are immutable, but a Canvas needs a mutable
                // bitmap. An ARGB_8888 copy is therefore made before drawing.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // drawColor paints the code_surface colour across the whole bitmap to grey out the
                // placeholder.
                Canvas canvas = new Canvas(bitmap);
                //灰色处理
                canvas.drawColor(ContextCompat.getColor(this, R.color.code_surface));
                //显示二维码
                codeImage.setImageBitmap(bitmap);
            } else {
                // With content present, the notice is hidden but still takes up space. The Base64
                // text is decoded, and each decoded byte is mapped to exactly one char through
                // ISO-8859-1, so all 256 byte values pass unchanged into the QR encoder.
                noticeCodeText.setVisibility(View.INVISIBLE);
                //把Base64字符串转成byte[]类型,再转成二维码
                byte[] result = Base64Util.decode(qrCodeString);
                //这步不能忘记
                qrCodeString = new String(result, StandardCharsets.ISO_8859_1);
                // The display width is used for both dimensions, so the QR bitmap is a square as
                // wide as the screen, for example 1080 by 1080.
                int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                //生成二维码
                Bitmap codeBitmap = QrBitmapUtil.createQrBitmap(qrCodeString, width, width);
                codeImage.setImageBitmap(codeBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
