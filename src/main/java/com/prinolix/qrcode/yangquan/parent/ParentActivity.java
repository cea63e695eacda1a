/*
 * Base of the app's activities. It creates the two preference stores, then runs the layout hooks
 * in a fixed order, and offers shared helpers: opening screens, one reused progress dialog,
 * non-cancelable alert dialogs, and handling of server answer codes. The preference stores exist
 * before any hook runs, so every hook can use them. Subclasses set their layout in
 * setActivityLayout and find views only in the hooks after it.
 */
package com.prinolix.qrcode.yangquan.parent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.activity.ActivityLogin;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.data.SharePreferenceParam;

import java.util.ArrayList;

/**
 * Base of the app's screens. onCreate runs beforeLayout, setActivityLayout, afterLayout,
 * onCreatebindView and onCreateInitView in that order.
 */
public abstract class ParentActivity extends FragmentActivity {

    /**
     * Public and set in onCreate, so both stores are null until onCreate runs.
     */
    public SharePreferenceLogin sharePreferenceLogin;
    public SharePreferenceParam sharePreferenceParam;
    /**
     * Created on the first showProgress and reused after that, so there is at most one per screen.
     */
    private ProgressDialog progressDialog;

    /** Answer of the app's dialogs: 0 the left (or only) button, 1 the right one. */
    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePreferenceLogin = new SharePreferenceLogin(this);
        sharePreferenceParam = new SharePreferenceParam(this);
        beforeLayout();
        // Runs before onCreatebindView, so findViewById there sees the screen's layout.
        setActivityLayout();
        afterLayout();
        onCreatebindView();
        onCreateInitView();
    }

    protected void beforeLayout() {
    }

    protected void setActivityLayout() {
    }

    protected void afterLayout() {
    }

    protected void onCreatebindView() {
    }

    protected void onCreateInitView() {
    }

    /**
     * Returns "" if the package can't be found, so callers get a string, never null.
     */
    public String getLocalVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void transAty(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void transAty(Class<?> cls, Bundle bundle) {
        // The bundle's extras are copied into the intent. The receiving screen reads them from
        // getIntent().
        startActivity(new Intent(this, cls).putExtras(bundle));
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.app_loading));
            // Not cancelable, so the user can't dismiss it; every showProgress needs a matching
            // dismissProgress.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was made or it is already hidden, so answer paths can call it
     * unconditionally.
     */
    public void dissmissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same as dissmissProgress; either spelling works.
     */
    public void dismissProgress() {
        dissmissProgress();
    }

    public void showExceptionAlertDialog() {
        showExceptionAlertDialog(getString(R.string.app_exception));
    }

    public void showExceptionAlertDialog(String message) {
        // With a null listener, the OK button only closes the dialog.
        showAlertDialog(message, null);
    }

    public void showAlertDialog(String message, final OnAlertSelectId listener) {
        // Not cancelable, so only the OK button closes it. It reports 0.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.app_ok, answer(listener, 0)).show();
    }

    public void showTwoButtonAlertDialog(String message, final OnAlertSelectId listener) {
        // OK sits on the negative button and reports 0; cancel sits on the positive button and
        // reports 1. So 0 means OK here, not the positive button.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setNegativeButton(R.string.app_ok, answer(listener, 0))
                .setPositiveButton(R.string.app_cancel, answer(listener, 1)).show();
    }

    /**
     * Android's own which value is ignored; each button reports the fixed number it was built
     * with. A null listener just lets the click close the dialog.
     */
    private DialogInterface.OnClickListener answer(final OnAlertSelectId listener, final int whichButton) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(whichButton);
                }
            }
        };
    }

    /** After a server answer: 02 clears the login and opens the login screen, 09/31/99 and others show respMsg. */
    public void checkAllUpadate(String code, ArrayList<String> result) {
        // "01" is handled without any dialog or navigation.
        if ("01".equals(code)) {
            return;
        }
        if ("02".equals(code)) {
            sharePreferenceLogin.clear();
            // Opens the login screen without finishing this one, so back returns here.
            transAty(ActivityLogin.class);
        } else {
            // Shows element 1 when the list has at least two entries. For example, ["09","text"]
            // shows "text", while null or ["09"] shows the app_exception message.
            showExceptionAlertDialog(result != null && result.size() > 1 ? result.get(1) : getString(R.string.app_exception));
        }
    }

    /** The login screen's check: there an expired login only clears the saved one. */
    public void loginCheckAllUpadate(String code, ArrayList<String> result) {
        // Here "02" only clears the stored login; no new login screen is opened. Every other code
        // goes through checkAllUpadate.
        if ("02".equals(code)) {
            sharePreferenceLogin.clear();
        } else {
            checkAllUpadate(code, result);
        }
    }
}
