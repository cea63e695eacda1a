/*
 * Handles phone-number login with an SMS verification code. onClick checks the phone and code
 * boxes, then starts a QuerySmsRequester or a LoginRequester with this activity as the callback.
 * Each request shows a progress indicator, which the matching success or error callback dismisses.
 * Both success callbacks read a string list whose first entry is a status, and "01" counts as
 * success. A successful login stores the login flag, phone, uid and token in sharePreferenceLogin
 * and closes the activity.
 */
package com.prinolix.qrcode.yangquan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoginBean;
import com.prinolix.qrcode.yangquan.net.request.LoginRequester;
import com.prinolix.qrcode.yangquan.net.request.QuerySmsRequester;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;
import com.prinolix.qrcode.yangquan.utils.PhoneValidator;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.prinolix.qrcode.yangquan.view.CountDownTimerUtils;
import com.prinolix.qrcode.yangquan.view.listener.LoginPhoneEditextChangeListner;

import java.util.ArrayList;

/**
 * The activity is its own click listener and the callback for both requesters, so server responses
 * come back to the methods below.
 */
public class ActivityLogin extends ParentActivity implements View.OnClickListener, QuerySmsRequester.QuerySmsCallback, LoginRequester.LoginCallback {

    static final String PRIVACY_TITLE = "隐私声明";
    static final String PRIVACY_URL = "http://app-server.example:8080/AppServerManage/toSecretPage.do?appId=YOUR_APP_ID";

    private TextView    privacyText;//隐私声明
    private Button      submitButton;//提交按钮
    private TextView    getVerifyButton;//获取验证码按钮

    private EditText    phoneEditText;//用户输入手机号输入框
    private ImageView   deletePhoneImage;//删除手机号图标
    private EditText    verifyEditText;//输入验证码输入框

    /**
     * Set from the phone box on every click, including clicks on the delete icon or privacy text,
     * so it holds whatever the box showed at the most recent click.
     */
    private  String   phoneNumber;//手机号
    @Override
    protected void beforeLayout() {

    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void afterLayout() {

    }

    @Override
    protected void onCreateInitView() {
        // These calls use the fields that onCreatebindView assigns, so that method must run first
        // or they fail on null views.
        phoneEditText.addTextChangedListener(new LoginPhoneEditextChangeListner(this, submitButton, deletePhoneImage));
        deletePhoneImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getVerifyButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    protected void onCreatebindView() {
        getVerifyButton = findViewById(R.id.btn_getverify);
        phoneEditText = findViewById(R.id.et_mobile);
        verifyEditText = findViewById(R.id.et_verify);
        deletePhoneImage = findViewById(R.id.iv_delete_phone);
        submitButton = findViewById(R.id.btn_submit);
        privacyText = findViewById(R.id.tv_private_tim);
        // The app name resource is placed inside the consent sentence at runtime.
        privacyText.setText("登录代表您已同意《“"+getResources().getString(R.string.app_name)+"”隐私政策》");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both boxes are read before the id is checked, even when the delete icon or privacy text
        // was clicked.
        phoneNumber = phoneEditText.getText().toString();
        String verifyString = verifyEditText.getText().toString();
        if (id == R.id.iv_delete_phone) {
            phoneEditText.setText("");
        } else if (id == R.id.btn_submit) {//提交(登录)
            // Checks run in this order: both boxes filled, then phone format, then a code of
            // exactly six characters. For example, "12345" fails the length check and no request
            // is sent.
            if ((!TextUtils.isEmpty(phoneNumber)) && (!TextUtils.isEmpty(verifyString))) {
                if (!PhoneValidator.isMobile(phoneNumber)){
                    ToastUtils.showToast(this, getString(R.string.login_promt_phoneform_error));
                    return;
                }else if (verifyString.length()!=6){
                    ToastUtils.showToast(this, getString(R.string.login_promt_vertifyform_error));
                    return;
                }
                // showLoginResult or showError dismisses this indicator.
                showProgress();
                new LoginRequester(this, this).login(phoneNumber, verifyString);
            } else {
                ToastUtils.showToast(ActivityLogin.this, getString(R.string.login_promt_notinputinfo));
            }
        } else if (id == R.id.btn_getverify) {//获取验证码按钮
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.showToast(this, getString(R.string.login_promt_notinputphone));
            } else if (!PhoneValidator.isMobile(phoneNumber)) {
                ToastUtils.showToast(this, getString(R.string.login_promt_phoneform_error));
            } else {
                //验证码倒计时
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(getVerifyButton, 60000, 1000);
                countDownTimerUtils.start();
                showProgress();
                new QuerySmsRequester(this, this).querySms(phoneNumber);
            }
        }else if (id == R.id.tv_private_tim){//观看隐私声明
            Intent intent = new Intent(ActivityLogin.this,ActivityTitleWeb.class);
            intent.putExtra("webtitle",PRIVACY_TITLE);
            intent.putExtra("weburl",PRIVACY_URL);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(ArrayList<String> result) {
        dissmissProgress();
        try {
            if (result.get(0).equals("01")) {
                ToastUtils.showToast(ActivityLogin.this, getString(R.string.login_sendsms_true));
            } else {
                ToastUtils.showToast(ActivityLogin.this, result.get(1));
                // After the message is shown, the status and the full list are passed on for
                // further handling.
                loginCheckAllUpadate(result.get(0),result);
            }
        } catch (Exception e) {
            showExceptionAlertDialog();
        }
    }

    @Override
    public void onError2(String errorMsg) {
        dissmissProgress();
        ToastUtils.showToast(ActivityLogin.this, getString(R.string.login_sendsms_false));
    }

    @Override
    public void showLoginResult(ArrayList<String> result) {
        dissmissProgress();
        try {
            String loginResult = result.get(0);
            if (loginResult.equals("01")) {
                LoginBean loginBean = new LoginBean();
                // Index 2 holds JSON, which is parsed into the LoginBean passed as the target.
                loginBean = (LoginBean) ResponseParser.parseJson(result.get(2), loginBean);
                sharePreferenceLogin.saveLoginStatus(true);
                sharePreferenceLogin.saveLoginPhone(phoneNumber);
                sharePreferenceLogin.saveUid(loginBean.getUid());
                sharePreferenceLogin.saveToken(loginBean.getToken());
                // The activity finishes only on this path. Every other outcome keeps the user on
                // the login screen.
                ActivityLogin.this.finish();
            } else if (!TextUtils.isEmpty(result.get(1))) {
                ToastUtils.showToast(ActivityLogin.this, result.get(1));
                loginCheckAllUpadate(loginResult, result);
            } else {
                ToastUtils.showToast(ActivityLogin.this, getString(R.string.login_login_false));
            }
        } catch (Exception e) {
            showExceptionAlertDialog();
        }
    }

    @Override
    public void showError(String errorMsg) {
        // errorMsg is ignored and a fixed failure text is shown, just as in onError2.
        dissmissProgress();
        ToastUtils.showToast(ActivityLogin.this, getString(R.string.login_login_false));
    }
}
