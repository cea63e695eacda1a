/*
 * Receives a line's run dates for the purchase screen's calendar and passes errors to the
 * activity's shared handlers.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.custombus.net.bean.QueryRunDateListInfo;
import com.prinolix.qrcode.yangquan.module.net.request.RunDateListRequest;

import java.util.ArrayList;

/** The run dates: marked on the calendar; the refresh ends whatever the answer. */
class RunDateCallback implements RunDateListRequest.RunDateListCallback {
    private final CustomBusBuyTicketActivity activity;

    RunDateCallback(CustomBusBuyTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRunDatesLoaded(String jsonData) {
        // All three outcomes stop the spinner before anything else, so neither a parse error in
        // showRunDates nor a dialog can leave it spinning.
        activity.swipeRefresh.setRefreshing(false);
        // Gson turns the data JSON into dateList entries of runDate and seatCount.
        activity.showRunDates(new Gson().fromJson(jsonData, QueryRunDateListInfo.class));
    }

    @Override
    public void onUpdateCheck(String code, ArrayList<String> result) {
        activity.swipeRefresh.setRefreshing(false);
        activity.onUpdateCheck(code, result);
    }

    @Override
    public void onRequestFailed(String message) {
        activity.swipeRefresh.setRefreshing(false);
        activity.onRequestFailed(message);
    }
}
