/*
 * Mirrors the data JSON of the lines list. LineFragmentCallback parses it with Gson and binds each
 * RouteInfoListBean to a row.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

import java.io.Serializable;
import java.util.List;

/** A page of custom-bus lines (queryBusLinePage). */
public class CustomLineListInfo {
    /**
     * Gson leaves this null when the JSON has no routeInfoList.
     */
    private List<RouteInfoListBean> routeInfoList;

    public List<RouteInfoListBean> getRouteInfoList() {
        return routeInfoList;
    }

    /** One line; handed to the detail screen as an extra, so it is Serializable. */
    public static class RouteInfoListBean implements Serializable {
        /**
         * The stream id is fixed at 1, so the id of the extra does not follow field changes by
         * itself.
         */
        private static final long serialVersionUID = 1L;
        private String routeId;
        private String routeName;
        /** "route" (on sale) or "vote" (gathering passengers). */
        private String lineType;
        private String startStation;
        private String endStation;
        /**
         * Shown as it is in the lines tab's extra column.
         */
        private String startTime;

        public String getRouteId() {
            return routeId;
        }

        public String getRouteName() {
            return routeName;
        }

        public String getLineType() {
            return lineType;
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
    }
}
