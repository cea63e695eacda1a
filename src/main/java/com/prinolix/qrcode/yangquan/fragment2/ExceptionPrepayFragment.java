/*
 * Shows why the QR payment code cannot be displayed and offers one action for that case. The
 * arguments supply an int type under QRCODE_TYPE_KEY and a card number under CARDNO.
 * initExceptionView picks the button text, message and image by type, and onClick acts on the same
 * type. The host must be an ActivityQrcode, because its loadQrcodeParamBean and
 * sharePreferenceLogin are read. For type 1 an apply request is sent, and its answer comes back
 * through onSuccess or onError3.
 */
package com.prinolix.qrcode.yangquan.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.util.DrawableUtil;
import com.prinolix.qrcode.yangquan.activity.ActivityPayPurse;
import com.prinolix.qrcode.yangquan.activity.ActivityQrcode;
import com.prinolix.qrcode.yangquan.net.request.ApplyQrcodeRequester;
import com.prinolix.qrcode.yangquan.net.request.UnifiedOrderRequester;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ExceptionPrepayFragment extends Fragment implements View.OnClickListener, ApplyQrcodeRequester.ApplyQrcodeCallback, UnifiedOrderRequester.UnifiedOrderCallback {
    private View rootView;
    private Context context;
    private ActivityQrcode activity;

    private TextView infoText;
    private ImageView exceptionImage;
    private TextView submitButton;
    private TextView cardNumText;

    private String cardNo;
    /**
     * Set from the arguments in initExceptionView, where 1 to 5 each select a case. Any other
     * value, including the 0 returned when the key is missing, keeps the layout's defaults and
     * leaves the button doing nothing.
     */
    private int exceptionType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_qrcode_exception_prepay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Views must be looked up before initExceptionView writes to them.
        context = getContext();
        activity = (ActivityQrcode) getActivity();
        findViews();

        initExceptionView();
    }

    private void initExceptionView() {
        // getArguments must not be null here, so the fragment has to be created with arguments.
        Bundle bundle = getArguments();
        exceptionType = bundle.getInt("QRCODE_TYPE_KEY");
        cardNo = bundle.getString("CARDNO");
        if (!TextUtils.isEmpty(cardNo)) {
            cardNumText.setText(getString(R.string.frg_qrcode_cardnum) + cardNo);
        }
        if (exceptionType == 1) {
            submitButton.setText(getString(R.string.frg_qrcodeexception_buttoninfo_notopen));
            infoText.setText(getString(R.string.frg_qrcodeexception_textinfo_notopen));
            exceptionImage.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.frg_notopen_qrcode_prompt));
        } else if (exceptionType == 5) {
            submitButton.setText(getString(R.string.frg_qrcodeexception_buttoninfo_notbindpaytype));
            infoText.setText(getString(R.string.frg_qrcodeexception_textinfo_notbindpaytype));
            exceptionImage.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.frg_qrcode_exception));
        } else if (exceptionType == 4) {
            submitButton.setText(getString(R.string.frg_qrcodeexception_buttoninfo_deposit));
            infoText.setText(getString(R.string.frg_qrcodeexception_textinfo_deposit));
            exceptionImage.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.frg_qrcode_exception));
        } else if (exceptionType == 2) {
            submitButton.setText(getString(R.string.frg_qrcodeexception_buttoninfo_balancecantuse));
            // The lowest allowed amount is divided by 100 for display, so 150 becomes 1.5 and 500
            // becomes 5, and the yuan sign is appended.
            BigDecimal temp = new BigDecimal(activity.loadQrcodeParamBean.getCityQrParamConfig().getAllowLowestAmt()).divide(new BigDecimal(100));
            String changeMoney = temp.toString();
            infoText.setText(getString(R.string.frg_qrcodeexception_textinfo_balancecantuse) + changeMoney + "元");
            exceptionImage.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.frg_qrcode_exception));
        } else if (exceptionType == 3) {
            submitButton.setText(getString(R.string.frg_qrcodeexception_buttoninfo_arrear));
            infoText.setText(getString(R.string.frg_qrcodeexception_textinfo_arrear));
            exceptionImage.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.frg_qrcode_exception));
        }
    }

    private void findViews() {
        submitButton = rootView.findViewById(R.id.btn_submit);
        exceptionImage = rootView.findViewById(R.id.iv_qrcode_exception);
        infoText = rootView.findViewById(R.id.tv_exception_info);
        cardNumText = rootView.findViewById(R.id.tv_qrcode_cardnum);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The two if-chains never both act, since each type appears in only one of them.
                // Types 3, 4 and 5 only show a not-open notice.
                if (exceptionType == 2) {
                    activity.transAty(ActivityPayPurse.class);
                } else if (exceptionType == 3) {
                    activity.showExceptionAlertDialog(getString(R.string.app_function_notopen));
                }
                if (exceptionType == 4) {
                    //TODO 缴纳押金
                    activity.showExceptionAlertDialog(getString(R.string.app_function_notopen));
                } else if (exceptionType == 1) {
                    // The progress shown here is dismissed in onSuccess or in onError3, whichever
                    // the requester calls.
                    activity.showProgress();
                    ApplyQrcodeRequester applyQrcodeRequester = new ApplyQrcodeRequester(activity, this);
                    applyQrcodeRequester.applyQrcode(activity.sharePreferenceLogin.getLoginPhone(), activity.loadQrcodeParamBean.getCityQrParamConfig().getQrPayType());
                } else if (exceptionType == 5) {
                    //TODO 绑定支付渠道
                    activity.showExceptionAlertDialog(getString(R.string.app_function_notopen));
                }
                break;
        }
    }

    @Override
    public void onSuccess(ArrayList<String> certInfoArr) {
        activity.dismissProgress();
        try {
            String resultCode = certInfoArr.get(0);
            if (resultCode.equals("01")) {
                activity.showAlertDialog(getString(R.string.frg_qrcodeexception_opensuccess), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.checkQrcodeStatus();
                    }
                });
            } else if (resultCode.equals("09")) {
                activity.showAlertDialog(getString(R.string.frg_qrcodeexception_openfaild), (View.OnClickListener) null);
            } else if (resultCode.equals("99")) {
                activity.showExceptionAlertDialog(certInfoArr.get(1));
            } else {
                activity.checkAllUpadate(resultCode, certInfoArr);
            }
        } catch (Exception e) {
            // A null or too-short list, or a null code, ends up here and shows the generic
            // exception dialog; progress was already dismissed above.
            activity.showExceptionAlertDialog();
        }
    }

    @Override
    public void showError2(String errorCode) {

    }

    @Override
    public void onError3(String errorCode) {
        // On a request failure, progress is cleared and the open-failed message is shown.
        activity.dismissProgress();
        activity.showExceptionAlertDialog(getString(R.string.frg_qrcodeexception_openfaild));
    }

    @Override
    public void showOrderResult(ArrayList<String> orderResultArr) {

    }
}
