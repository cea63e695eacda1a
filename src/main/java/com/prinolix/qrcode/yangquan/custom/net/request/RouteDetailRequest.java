/*
 * Asks queryTicketByLineId for one route by its id with query type 0, and routes the result to
 * RouteDetailCallback. Success passes the data JSON to onRouteDetailLoaded. Any other code passes
 * the code and the whole answer to onUpdateCheck, and a failed call passes its message to
 * onRouteDetailFailed.
 */
package com.prinolix.qrcode.yangquan.custom.net.request;

import com.prinolix.qrcode.yangquan.custom.callback.RouteDetailCallback;
import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryTicketByLineIdRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/** A line's detail and stations: queryTicketByLineId with queryType "0". */
public class RouteDetailRequest extends BusCall {
    private final String routeId;
    private final RouteDetailCallback callback;

    public RouteDetailRequest(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String routeId,
                              String version, RouteDetailCallback callback) {
        super(paramBean, login, version);
        this.routeId = routeId;
        this.callback = callback;
    }

    public void request() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        QueryTicketByLineIdRequestBody body = new QueryTicketByLineIdRequestBody();
        body.setRouteId(routeId);
        body.setQueryType("0");
        return request.queryTicketByLineId(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        if (isSuccess(result)) {
            // Only element 2 goes on; on success the code and the rest of the answer are dropped.
            callback.onRouteDetailLoaded(result.get(2));
        } else {
            callback.onUpdateCheck(result.get(0), result);
        }
    }

    @Override
    protected void onFailure(String message) {
        callback.onRouteDetailFailed(message);
    }
}
