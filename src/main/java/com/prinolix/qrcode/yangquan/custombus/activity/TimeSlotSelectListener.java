/*
 * Links a tap in the run-time grid to the purchase screen's selected run.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import com.prinolix.qrcode.yangquan.module.adapter.TimeSlotAdapter;

/** A tapped run time becomes the selected run: its seats, limit and price are read again. */
class TimeSlotSelectListener implements TimeSlotAdapter.OnTimeSlotSelectedListener {
    private final CustomBusBuyTicketActivity activity;

    TimeSlotSelectListener(CustomBusBuyTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSlotSelected(String time) {
        activity.selectedRunTime = time;
        activity.busTimeText.setText(time);
        // This runs on every tap, including a tap on the time that is already selected.
        activity.refreshSelectedRun();
    }
}
