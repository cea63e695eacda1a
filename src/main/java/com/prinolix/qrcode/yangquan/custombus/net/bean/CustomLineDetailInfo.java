/*
 * Mirrors the data JSON of a line's detail: one route bean plus the list of its stations. It has
 * no setters, so the fields get their values only from reflective JSON parsing.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

import java.io.Serializable;
import java.util.List;

/** A line's detail (queryTicketsByLineId, queryType "0"): the line and its stations. */
public class CustomLineDetailInfo {
    /**
     * Null if the JSON has no customRouteInfo.
     */
    private CustomRouteInfoBean customRouteInfo;
    private List<StationInfoListBean> stationInfoList;

    public CustomRouteInfoBean getCustomRouteInfo() {
        return customRouteInfo;
    }

    public List<StationInfoListBean> getStationInfoList() {
        return stationInfoList;
    }

    /** The line; handed to the purchase screen as an extra, so it is Serializable. Price in fen. */
    public static class CustomRouteInfoBean implements Serializable {
        /**
         * The stream id is fixed at 1, so a field change does not by itself alter the id of the
         * serialized extra.
         */
        private static final long serialVersionUID = 1L;
        private String routeId;
        private String routeName;
        private String startStation;
        private String endStation;
        private String startTime;
        /**
         * The price is a long in fen, so 1250 stands for 12.50 yuan.
         */
        private long ticketPrice;
        private String routeDesc;

        public String getRouteId() {
            return routeId;
        }

        public String getRouteName() {
            return routeName;
        }

        public String getStartStation() {
            return startStation;
        }

        public String getEndStation() {
            return endStation;
        }

        public String getStartTime() {
            return startTime;
        }

        public long getTicketPrice() {
            return ticketPrice;
        }

        public String getRouteDesc() {
            return routeDesc;
        }
    }

    /** A station; arriveTime holds one time a run, joined by '&'. */
    public static class StationInfoListBean {
        private String stationName;
        /**
         * For example, three runs give "07:30&07:45&08:00" at a station, one time per run in
         * order.
         */
        private String arriveTime;

        public String getStationName() {
            return stationName;
        }

        public String getArriveTime() {
            return arriveTime;
        }
    }
}
