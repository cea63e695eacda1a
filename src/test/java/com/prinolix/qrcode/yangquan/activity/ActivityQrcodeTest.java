/*
 * Robolectric tests of the ride QR screen against the stub. Without a login the screen hands over
 * to login. With a card opened from the screen, the shown image is decoded and must match the code
 * content, which expires and is replaced on tap. A balance under the minimum sends the user to the
 * purse.
 */
package com.prinolix.qrcode.yangquan.activity;

import static com.prinolix.qrcode.yangquan.activity.ActivityMainTest.waitFor;
import static com.prinolix.qrcode.yangquan.activity.AppUser.dialogText;
import static com.prinolix.qrcode.yangquan.activity.AppUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import appserver.AppServer;
import appserver.TestServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prinolix.qrcode.yangquan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityQrcodeTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** The text of the QR code the screen shows, or null. */
    private static String shownCode(ActivityQrcode qr) {
        ImageView image = qr.findViewById(R.id.iv_qrcode);
        // Returns null when the view is missing or holds no bitmap, so the waits below can compare
        // without throwing.
        if (image == null || !(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels, row by row, in the form RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // PURE_BARCODE tells the reader the image holds only the code. Any decode failure
            // gives null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void withoutLoginItOpensLogin() throws Exception {
        ActivityQrcode qr = AppUser.open(AppUser.start(), R.id.btn_main_qrcode, ActivityQrcode.class).get();
        // Without a saved login, the screen finishes itself and starts ActivityLogin.
        assertTrue(qr.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheCardShowsACodeOfTheStubAndRefreshes() throws Exception {
        String phone = "13800000201";
        ActivityQrcode qr = AppUser.open(AppUser.startLoggedIn(phone), R.id.btn_main_qrcode, ActivityQrcode.class).get();
        // A user with no card first sees the open-button label.
        waitFor(() -> text(qr, R.id.btn_submit).equals("立即开通"));
        qr.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogText().equals("乘车码开通成功"));
        // The stub balance is set while the success dialog is still up, before it is dismissed.
        // The code fetched next therefore sees 500 hundredths, above the 2-yuan minimum.
        server.card(phone).balance = 500;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the decoded image equals the screen's code content, which proves the image
        // shows it.
        waitFor(() -> qr.getQrcodeContent() != null && qr.getQrcodeContent().equals(shownCode(qr)));
        String first = qr.getQrcodeContent();
        // The content starts with "01" followed by the stub's card number.
        assertTrue(first, first.startsWith("01" + server.card(phone).qrCardNo));
        assertEquals("卡号：" + server.card(phone).qrCardNo, text(qr, R.id.tv_qrcode_cardnum));

        // Advancing the main looper's clock by 3 seconds is enough for the code to be shown as
        // expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("二维码已失效，请点击二维码刷新", text(qr, R.id.tv_refresh));
        // Tapping the image fetches a new code, which must differ from the first and be the one
        // shown.
        qr.findViewById(R.id.iv_qrcode).performClick();
        waitFor(() -> !first.equals(qr.getQrcodeContent()) && qr.getQrcodeContent().equals(shownCode(qr)));
    }

    @Test
    public void balanceBelowTheLowestGoesToRecharge() throws Exception {
        ActivityMain main = AppUser.startLoggedIn("13800000202");
        // 199 hundredths is 1.99, under the 2-yuan minimum the message names.
        AppUser.openCard("13800000202", 199);
        ActivityQrcode qr = AppUser.open(main, R.id.btn_main_qrcode, ActivityQrcode.class).get();
        waitFor(() -> text(qr, R.id.tv_exception_info).endsWith("最低余额为2元"));
        // The submit button then leads to the purse.
        qr.findViewById(R.id.btn_submit).performClick();
        assertEquals(ActivityPayPurse.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }
}
