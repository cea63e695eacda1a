/*
 * Plain holder for one timetable row: a getter and setter for each field and no logic.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

import java.util.List;

/** One row of the line detail's timetable: a station and the times the runs reach it. */
public class BusTimeTableInfo {
    private String stationName;
    /**
     * Nothing defaults this to an empty list, so it stays null until setBusTimes is called.
     */
    private List<String> busTimes;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public List<String> getBusTimes() {
        return busTimes;
    }

    public void setBusTimes(List<String> busTimes) {
        this.busTimes = busTimes;
    }
}
