/*
 * Holds the app's first screen behind the privacy popup. Refusing closes the screen. Agreeing
 * creates the request client with the server address, loads the city parameters on a background
 * thread, saves them, enables the four screen buttons and only then starts the version check. Both
 * answers come back as parsed lists: element 0 is the code and element 2 the data, and a code
 * other than 01 goes to checkAllUpadate with the whole list. The privacy link opens
 * ActivityTitleWeb with the title and address constants from ActivityLogin.
 */
package com.prinolix.qrcode.yangquan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.custombus.activity.CustomBusLineActivity;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.request.VersionCheckRequester;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.prinolix.qrcode.yangquan.view.PopRequestPrivacy;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.LoadQrParamConfigRequestBody;

import io.reactivex.Observer;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * The start: the privacy popup; on agreement the server setting, the city parameters and the
 * version check; then one button a screen.
 */
public class ActivityMain extends ParentActivity implements View.OnClickListener, VersionCheckRequester.VersionCheckCallback {

    /**
     * Built in onCreateInitView. onClick compares the clicked view with this popup's buttons by
     * reference, so it must exist before any click arrives.
     */
    public PopRequestPrivacy popRequestPrivacy;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onCreateInitView() {
        findViewById(R.id.btn_main_login).setOnClickListener(this);
        findViewById(R.id.btn_main_qrcode).setOnClickListener(this);
        findViewById(R.id.btn_main_paypurse).setOnClickListener(this);
        findViewById(R.id.btn_main_custombus).setOnClickListener(this);
        // Every screen reads the city parameters, so the buttons wait until they are saved.
        enableScreenButtons(!sharePreferenceParam.getParamInfos().isEmpty());
        popRequestPrivacy = new PopRequestPrivacy(this);
        // The agree button starts disabled and follows the checkbox, so the box must be ticked
        // before agreeing does anything.
        popRequestPrivacy.btn_pos.setEnabled(false);
        popRequestPrivacy.cb_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                popRequestPrivacy.btn_pos.setEnabled(isChecked);
            }
        });
        popRequestPrivacy.btn_neg.setOnClickListener(this);
        popRequestPrivacy.btn_pos.setOnClickListener(this);
        popRequestPrivacy.tv_privacy.setOnClickListener(this);
        // Posted so the popup is shown only after the decor view is attached to its window, not
        // while onCreate is still running.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                popRequestPrivacy.show(ActivityMain.this);
            }
        });
    }

    /**
     * Popup views are matched by reference and the screen buttons by id. A click on any other view
     * falls through every branch and does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == popRequestPrivacy.btn_neg) {
            popRequestPrivacy.dismiss();
            // Refusing the privacy terms closes this screen, which is the start of the app.
            finish();
        } else if (view == popRequestPrivacy.btn_pos) {
            popRequestPrivacy.dismiss();
            // Called with the server address before any request is made. loadQrParam calls it
            // again with the same address on its own thread.
            QrcodeRequest.Companion.getInstance(getString(R.string.server_url));
            loadQrParam();
        } else if (view == popRequestPrivacy.tv_privacy) {
            Intent intent = new Intent(this, ActivityTitleWeb.class);
            intent.putExtra("webtitle", ActivityLogin.PRIVACY_TITLE);
            intent.putExtra("weburl", ActivityLogin.PRIVACY_URL);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_main_login) {
            transAty(ActivityLogin.class);
        } else if (view.getId() == R.id.btn_main_qrcode) {
            transAty(ActivityQrcode.class);
        } else if (view.getId() == R.id.btn_main_paypurse) {
            transAty(ActivityPayPurse.class);
        } else if (view.getId() == R.id.btn_main_custombus) {
            transAty(CustomBusLineActivity.class);
        }
    }

    /**
     * Switches all four screen buttons together. It is called with the saved-parameter state when
     * the screen opens, and with true once new parameters are saved.
     */
    private void enableScreenButtons(boolean enabled) {
        for (int id : new int[]{R.id.btn_main_login, R.id.btn_main_qrcode, R.id.btn_main_paypurse, R.id.btn_main_custombus}) {
            findViewById(id).setEnabled(enabled);
        }
    }

    /**
     * Builds the request head from the app id, this app's version name and the city code, then
     * subscribes on a new thread. Both outcomes go back through runOnUiThread because showParam
     * and the dialogs touch views. The progress shown here is dismissed either by showParam or by
     * the onError branch.
     */
    private void loadQrParam() {
        final Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(getLocalVersionName());
        head.setCityCode("02991650");
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                QrcodeRequest.Companion.getInstance(getString(R.string.server_url))
                        .loadQrParam(head, new LoadQrParamConfigRequestBody())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(final String response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showParam(ResponseParser.parseResponse(response));
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissmissProgress();
                                        showExceptionAlertDialog();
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
     * A null list shows the error dialog. For code 01, element 2 is saved as the parameter JSON
     * that the other screens parse, for example ActivityQrcode in beforeLayout. The buttons are
     * then enabled and the version check starts. Any other code goes to checkAllUpadate with the
     * whole list.
     */
    private void showParam(ArrayList<String> result) {
        dissmissProgress();
        if (result == null) {
            showExceptionAlertDialog();
        } else if (result.get(0).equals("01")) {
            sharePreferenceParam.saveParamInfos(result.get(2));
            enableScreenButtons(true);
            new VersionCheckRequester(this, this).checkVersion();
        } else {
            checkAllUpadate(result.get(0), result);
        }
    }

    /**
     * The version answer. A null list shows the error dialog, and a code other than 01 goes to
     * checkAllUpadate. For 01, the data element is parsed as a JSON object, and only needUpdate
     * equal to the string "1" shows the dialog. That dialog fills version and updateDesc into
     * aty_main_newversion and has no action on its button. optString gives "" for a missing key,
     * so a missing needUpdate shows nothing.
     */
    @Override
    public void onSuccess(ArrayList<String> result) {
        if (result == null) {
            showExceptionAlertDialog();
        } else if (!result.get(0).equals("01")) {
            checkAllUpadate(result.get(0), result);
        } else {
            try {
                JSONObject version = new JSONObject(result.get(2));
                if ("1".equals(version.optString("needUpdate"))) {
                    showAlertDialog(getString(R.string.aty_main_newversion, version.optString("version"),
                            version.optString("updateDesc")), null);
                }
            } catch (JSONException e) {
                // Data that is not a JSON object is reported the same way as a failed request.
                showExceptionAlertDialog();
            }
        }
    }

    @Override
    public void onError4(String e) {
        // A failed version check only shows a toast. The buttons stay enabled because the
        // parameters were saved before the check began.
        ToastUtils.showToast(this, getString(R.string.aty_main_versioncheck_false));
    }
}
