/*
 * Moves the "payment ended" signal onto the UI thread, where the pay screen queries the order.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Its message says a payment has ended: the pay screen then asks for the order's state. */
class PayHandler extends Handler {
    private final ActivityCustomBusToPay activity;

    PayHandler(ActivityCustomBusToPay activity) {
        // The handler is bound to the main looper, so queryOrderStatus runs on the UI thread
        // whichever thread sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message triggers the query, whatever its what or its contents.
        activity.queryOrderStatus();
    }
}
