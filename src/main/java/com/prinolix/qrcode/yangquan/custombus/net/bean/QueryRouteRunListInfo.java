/*
 * Mirrors one date's run list. RouteRunCallback stores it as routeRunInfo, and a tapped time picks
 * one entry from it.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

import java.util.List;

/** The runs of one date (queryTicketsByLineId, queryType "2"). */
public class QueryRouteRunListInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String routeRunId;
        private String runTime;
        /**
         * The counts are declared double, so whole numbers come back as, for example, 12.0 and
         * need a cast wherever an int is used.
         */
        private double seatCount;
        private double limitCount;
        /** In fen. */
        private double ticketPrice;
        /** 00 not on sale, 01 on sale, 02 paused. */
        private String saleStatus;

        public String getRouteRunId() {
            return routeRunId;
        }

        public String getRunTime() {
            return runTime;
        }

        public double getSeatCount() {
            return seatCount;
        }

        public double getLimitCount() {
            return limitCount;
        }

        public double getTicketPrice() {
            return ticketPrice;
        }

        public String getSaleStatus() {
            return saleStatus;
        }
    }
}
