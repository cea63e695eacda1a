/*
 * Checks the screen that shows a bought ticket's QR code. It covers the line, price and code
 * shown, what the screen shows after the ticket is refunded on the server and refreshed, and the
 * refund button. setUp buys a ticket on the 12:00 run of CB002 and opens the screen with that
 * ticketId. It waits until the order id text shows that ticket, which means the ticket answer has
 * been applied to the views.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import static com.prinolix.qrcode.yangquan.custombus.activity.BusFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prinolix.qrcode.yangquan.R;
import com.valteren.whpe.qrcode.bean.request.RemoveTicketOrderInfoRequestBody;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomTicketToShowActivityTest {
    private BusFixture fx;
    private String ticketId;
    private CustomTicketToShowActivity activity;

    @Before
    public void setUp() throws Exception {
        fx = new BusFixture();
        ticketId = fx.ticket("CB002", "12:00");
        activity = BusFixture.start(CustomTicketToShowActivity.class, new Intent().putExtra("ticketId", ticketId));
        await(() -> text(R.id.tv_order_id).equals(ticketId));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Bitmap code() {
        // The cast assumes the image view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
    }

    @Test
    public void qrDecodesToTheStubContentRefreshShowsTheFakeCode() throws Exception {
        assertEquals("定制2号线", text(R.id.tv_line));
        assertEquals("1.15元", text(R.id.tv_price));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_notice_code).getVisibility());
        Bitmap qr = code();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code, so it decodes without searching
        // for it.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The stub's qrcodeContent is Base64. Decoding it as ISO-8859-1 maps each byte to one
        // char, so it can be compared with the decoded text.
        assertEquals(new String(Base64.getDecoder().decode(fx.ticketInfo(ticketId).get("qrcodeContent")
                .getAsString()), StandardCharsets.ISO_8859_1), decoded);

        RemoveTicketOrderInfoRequestBody refund = new RemoveTicketOrderInfoRequestBody();
        refund.setTicketId(ticketId);
        // The refund goes straight through the client, so the screen still shows the valid ticket
        // until it is refreshed.
        BusFixture.data(fx.client.removeTicketOrderInfo(fx.head, refund));
        activity.findViewById(R.id.tv_refresh).performClick();
        await(() -> activity.findViewById(R.id.tv_notice_code).getVisibility() == View.VISIBLE);
        assertEquals("车票已退，乘车码已失效", text(R.id.tv_notice_code));
        // After the refresh the image shown is 200 pixels wide, and the notice says the code is
        // void.
        assertEquals(200, code().getWidth());

        activity.findViewById(R.id.tv_refund).performClick();
        // Refunding a ticket that is already refunded brings up a dialog. The wait ends only when
        // that dialog carries the server's "车票已退" message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "车票已退".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void refundClosesTheTicket() throws Exception {
        activity.findViewById(R.id.tv_refund).performClick();
        // Refunding from the screen finishes it with a success toast, and the server then reports
        // status "02" for the ticket.
        await(activity::isFinishing);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());
        assertEquals("02", fx.ticketInfo(ticketId).get("ticketStatus").getAsString());
    }
}
