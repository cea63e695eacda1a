/*
 * One listener type serves two screens; the constructor used decides which screen's request a pull
 * repeats.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.support.v4.widget.SwipeRefreshLayout;

/** A pull asks again: the run dates on the purchase screen, the ticket on the ticket screen. */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Exactly one of these two fields is set, chosen by the constructor that was called.
     */
    private CustomBusBuyTicketActivity buyActivity;
    private CustomTicketToShowActivity ticketActivity;

    RefreshListener(CustomBusBuyTicketActivity activity) {
        this.buyActivity = activity;
    }

    RefreshListener(CustomTicketToShowActivity activity) {
        this.ticketActivity = activity;
    }

    @Override
    public void onRefresh() {
        // buyActivity is checked first; if it is null, the ticket screen's field is the one the
        // other constructor set.
        if (buyActivity != null) {
            buyActivity.queryRouteRuns("");
        } else {
            ticketActivity.requestTicket();
        }
    }
}
