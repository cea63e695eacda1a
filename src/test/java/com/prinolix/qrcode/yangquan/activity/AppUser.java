/*
 * Test helpers shared by the activity tests. start and startLoggedIn bring the app to its main
 * screen, open taps a button and builds the screen it started, text and dialogText read views
 * without throwing, and openCard edits the stub's card record directly. All of them use the one
 * server from TestServer, so each test picks its own phone number.
 */
package com.prinolix.qrcode.yangquan.activity;

import static com.prinolix.qrcode.yangquan.activity.ActivityMainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import appserver.TestServer;

import com.prinolix.qrcode.yangquan.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app from its start as a user does: agree, then log in with the SMS code the stub issued. */
class AppUser {

    static ActivityMain start() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.popRequestPrivacy.cb_privacy.setChecked(true);
        main.popRequestPrivacy.btn_pos.performClick();
        // Waits for the dialog holding "1.2.0", which the main screen test also sees after
        // agreeing.
        waitFor(() -> dialogText().contains("1.2.0"));
        return main;
    }

    static ActivityMain startLoggedIn(String phone) throws Exception {
        ActivityMain main = start();
        // Opened through open(), so the login screen is built from the intent the main button
        // started.
        ActivityLogin login = open(main, R.id.btn_main_login, ActivityLogin.class).get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
        login.findViewById(R.id.btn_getverify).performClick();
        AppServer server = TestServer.get();
        // Polls until the stub has recorded a code for this phone, instead of waiting for the
        // toast.
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_verify)).setText(server.smsCode(phone));
        login.findViewById(R.id.btn_submit).performClick();
        // The login screen finishing marks success. main is returned, since later screens open
        // from its buttons.
        waitFor(login::isFinishing);
        return main;
    }

    /** Taps the button and builds the screen it started. */
    static <T extends Activity> ActivityController<T> open(Activity from, int buttonId, Class<T> cls) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the tap started a different screen; setup() then runs create, start
        // and resume.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as "", so wait conditions do not throw.
        return view == null ? "" : view.getText().toString();
    }

    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no alert exists or it is hidden; String.valueOf turns a null message
        // into "null".
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A user whose card the stub has opened, paying from the purse. */
    static void openCard(String phone, long balance) {
        appserver.Card card = TestServer.get().card(phone);
        // Edits the stub record in place. For phone 13800000101 the card number is
        // 88881380000010100000, and the balance is in hundredths, so 1234 shows as 12.34.
        card.qrCardStatus = "01";
        card.qrCardNo = "8888" + phone + "00000";
        // add appends, so two calls for one phone would leave "00" twice.
        card.bindWay.add("00");
        card.balance = balance;
    }
}
