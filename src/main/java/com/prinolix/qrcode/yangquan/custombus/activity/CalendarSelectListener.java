/*
 * Filters calendar taps by scheme. Days without one are ignored; other days are stored in the
 * activity's static selectedCalendar and passed to showSelectedDate.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

/** A tapped run date (a day with a scheme) becomes the selected date and its runs are asked for. */
class CalendarSelectListener implements CalendarView.OnCalendarSelectListener {
    private final CustomBusBuyTicketActivity activity;

    CalendarSelectListener(CustomBusBuyTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // A day without a scheme leaves the previous selection in place.
        if (calendar.getScheme() == null) {
            return;
        }
        // The field is static, so the selection belongs to the class rather than to one activity
        // instance.
        CustomBusBuyTicketActivity.selectedCalendar = calendar;
        activity.showSelectedDate(calendar);
    }
}
