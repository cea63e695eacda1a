/*
 * Lets RouteDetailRequest return one of three outcomes: the data on 01, the code with the whole
 * answer otherwise, or a message when no answer came.
 */
package com.prinolix.qrcode.yangquan.custom.callback;

import java.util.ArrayList;

/** Answers of RouteDetailRequest, on the UI thread. */
public interface RouteDetailCallback {
    /** The detail's data JSON (CustomLineDetailInfo). */
    void onRouteDetailLoaded(String responseData);

    /** An answer other than 01: its code and the parsed answer. */
    void onUpdateCheck(String msg, ArrayList<String> datas);

    void onRouteDetailFailed(String msg);
}
