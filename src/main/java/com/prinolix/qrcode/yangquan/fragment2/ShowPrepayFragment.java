/*
 * Displays the QR payment code with the card number, and after three seconds prompts the user to
 * tap the code to refresh it. onViewCreated runs findViews, then setupCardNum (which also draws
 * the code and checks the bound payment way), then starts the countdown. The code content, the
 * status bean and navigation all come from the host, which must be an ActivityQrcode. Tapping the
 * code works only after the countdown's onFinish makes it clickable, and onDestroy cancels the
 * timer.
 */
package com.prinolix.qrcode.yangquan.fragment2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.util.DrawableUtil;
import com.prinolix.qrcode.yangquan.util.QrBitmapUtil;
import com.prinolix.qrcode.yangquan.activity.ActivityPayPurse;
import com.prinolix.qrcode.yangquan.activity.ActivityQrcode;
import com.prinolix.qrcode.yangquan.net.getbean.QrcodeStatusBean;

import java.util.List;

public class ShowPrepayFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context context;
    private ActivityQrcode activity;

    private ImageView qrcodeImage;
    private TextView cardNumText;
    private TextView payTypeText;
    private TextView refreshText;

    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_qrcode_show_prepay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        context = getContext();
        activity = (ActivityQrcode) getActivity();

        findViews();
        setupCardNum();
        startCountDown();
    }

    private void setupCardNum() {
        Bundle bundle = getArguments();
        // CARDNO is appended as is, so a missing value shows as the text null.
        String cardNum = bundle.getString("CARDNO");
        cardNumText.setText(getString(R.string.frg_qrcode_cardnum) + cardNum);
        payTypeText.setOnClickListener(this);

        showQrcode();
        checkPayWay();
    }

    private void checkPayWay() {
        // Only the first bind way is checked, and the list must not be empty. A code other than 00
        // shows the generic exception dialog while the QR code stays on screen.
        List<QrcodeStatusBean.BindWayBean> bindwordArr = activity.qrcodeStatusBean.getBindWay();
        String payWayType = bindwordArr.get(0).getPayWayCode();
        if (!payWayType.equals("00")) {
            activity.showExceptionAlertDialog();
        }
    }

    private void showQrcode() {
        qrcodeImage.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickable must be turned off after it;
        // taps are ignored until the countdown finishes.
        qrcodeImage.setClickable(false);
        // The code is drawn as a square as wide as the display in pixels.
        int width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap bitmap = QrBitmapUtil.createQrBitmap(activity.getQrcodeContent(), width, width);
        qrcodeImage.setImageBitmap(bitmap);
    }

    private void findViews() {
        cardNumText = rootView.findViewById(R.id.tv_qrcode_cardnum);
        qrcodeImage = rootView.findViewById(R.id.iv_qrcode);
        payTypeText = rootView.findViewById(R.id.tv_qrcode_paytype);
        refreshText = rootView.findViewById(R.id.tv_refresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qrcode_paytype:
                activity.transAty(ActivityPayPurse.class);
                break;
            case R.id.iv_qrcode:
                activity.refreshQrcode();
                break;
        }
    }

    private void startCountDown() {

        // Runs once for 3000 ms; the one-second ticks do nothing, and only onFinish has an effect.
        countDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                refreshText.setText(getString(R.string.frg_qrcode_please_refresh));
                refreshText.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.getDrawable(activity, R.drawable.frg_qrcode_pleaserefresh), null, null, null);
                // From here on, a tap on the code calls refreshQrcode on the activity.
                qrcodeImage.setClickable(true);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from touching views after the fragment is destroyed.
        countDownTimer.cancel();
        countDownTimer = null;
    }
}
