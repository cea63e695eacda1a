/*
 * Receives the run list of the chosen date for the purchase screen: on success it stores the
 * parsed list and shows it, and every other outcome goes to the activity's shared handlers.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.custombus.net.bean.QueryRouteRunListInfo;
import com.prinolix.qrcode.yangquan.module.net.request.RouteRunListRequest;

import java.util.ArrayList;

/** The runs of the selected date: kept as routeRunInfo (read by refreshSelectedRun) and shown. */
class RouteRunCallback implements RouteRunListRequest.RouteRunListCallback {
    private final CustomBusBuyTicketActivity activity;

    RouteRunCallback(CustomBusBuyTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRouteRunsLoaded(String jsonData) {
        // The list is stored before showRouteRuns so that refreshSelectedRun, which runs later on
        // a time tap, reads the same list that is shown. A failure leaves the previous list in
        // place.
        activity.routeRunInfo = new Gson().fromJson(jsonData, QueryRouteRunListInfo.class);
        activity.showRouteRuns(activity.routeRunInfo);
    }

    @Override
    public void onUpdateCheck(String code, ArrayList<String> result) {
        // A non-success code and a failure are handled the same way as the purchase screen's other
        // requests.
        activity.onUpdateCheck(code, result);
    }

    @Override
    public void onRequestFailed(String message) {
        activity.onRequestFailed(message);
    }
}
