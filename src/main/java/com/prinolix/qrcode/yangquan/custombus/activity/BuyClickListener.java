/*
 * Reads the detail activity's from and customRouteInfo fields when the button is tapped, so the
 * listener can be attached before the detail has loaded.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.os.Bundle;
import android.view.View;

import com.prinolix.qrcode.yangquan.R;

/**
 * The line detail's buy button: once the detail has loaded, opens the purchase screen with the line
 * under "routeId". A line still gathering votes has no purchase: that function is not open.
 */
class BuyClickListener implements View.OnClickListener {
    private final CustomLineDetailActivity activity;

    BuyClickListener(CustomLineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if ("vote".equals(activity.from)) {
            activity.showExceptionAlertDialog(activity.getString(R.string.app_function_notopen));
        } else if (activity.customRouteInfo != null) {
            Bundle bundle = new Bundle();
            // The whole route object travels as a Serializable under the routeId key.
            bundle.putSerializable("routeId", activity.customRouteInfo);
            activity.transAty(CustomBusBuyTicketActivity.class, bundle);
        }
    }
}
