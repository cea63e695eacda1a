/*
 * Starts a refund on the ticket screen.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.view.View;

/** The refund button: asks for the refund, with the progress shown until the answer. */
class RefundClickListener implements View.OnClickListener {
    private final CustomTicketToShowActivity activity;

    RefundClickListener(CustomTicketToShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The progress is shown before requestRefund starts the request.
        activity.showProgress();
        activity.requestRefund();
    }
}
