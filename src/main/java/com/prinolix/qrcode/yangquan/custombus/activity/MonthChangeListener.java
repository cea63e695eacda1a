/*
 * Keeps the month label in step with the calendar as the user pages between months.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import com.haibin.calendarview.CalendarView;

/** The month paged to shows as yyyy-MM above the calendar. */
class MonthChangeListener implements CalendarView.OnMonthChangeListener {
    private final CustomBusBuyTicketActivity activity;

    MonthChangeListener(CustomBusBuyTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMonthChange(int year, int month) {
        // The month is padded to two digits: month 3 shows as the year followed by -03, while
        // month 11 shows as the year followed by -11.
        activity.monthText.setText(year + "-" + (month < 10 ? "0" + month : "" + month));
    }
}
