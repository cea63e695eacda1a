/*
 * Lets a tap do what a pull does on the ticket screen.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.view.View;

/** The refresh text: fetches the ticket again, with the pull spinner shown until the answer. */
class RefreshClickListener implements View.OnClickListener {
    private final CustomTicketToShowActivity activity;

    RefreshClickListener(CustomTicketToShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The spinner is switched on by hand because setRefreshing(true) called from code does not
        // call the OnRefreshListener, so requestTicket is called directly next.
        activity.refreshLayout.setRefreshing(true);
        activity.requestTicket();
    }
}
