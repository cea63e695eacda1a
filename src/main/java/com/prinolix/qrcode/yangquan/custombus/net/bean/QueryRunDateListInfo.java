/*
 * Mirrors a line's run dates, which RunDateCallback parses with Gson and passes to showRunDates.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

import java.util.List;

/** A line's run dates (queryTicketsByLineId, queryType "1"). */
public class QueryRunDateListInfo {
    /**
     * Gson leaves this null when the JSON has no dateList.
     */
    private List<DateListBean> dateList;

    public List<DateListBean> getDateList() {
        return dateList;
    }

    public static class DateListBean {
        /** yyyy-MM-dd */
        private String runDate;
        /** Seats left over the date's runs on sale; 0 = sold out. */
        private int seatCount;

        public String getRunDate() {
            return runDate;
        }

        public int getSeatCount() {
            return seatCount;
        }
    }
}
