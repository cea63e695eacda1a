/*
 * Fetches the dates on which a route runs through queryTicketByLineId. Unlike RouteRunListRequest,
 * the caller supplies queryType. The caller constructs it and calls send, which calls BusCall's
 * start. call copies routeId, queryType and runDate into the body as given. onAnswer and onFailure
 * pass the result to the RunDateListCallback: element 2 on success, otherwise element 0 together
 * with the whole list.
 */
package com.prinolix.qrcode.yangquan.module.net.request;

import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryTicketByLineIdRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * A line's run dates: queryTicketByLineId with the given queryType ("1"); runDate "" asks for all
 * dates, "yyyy-MM" for one month.
 */
public class RunDateListRequest extends BusCall {
    private final String routeId;
    private final String runDate;
    private final String queryType;
    private final RunDateListCallback callback;

    /**
     * Argument order is version, routeId, runDate, queryType. All of them are Strings, so callers
     * must keep that order.
     */
    public RunDateListRequest(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String version,
                              String routeId, String runDate, String queryType, RunDateListCallback callback) {
        super(paramBean, login, version);
        this.routeId = routeId;
        this.runDate = runDate;
        this.queryType = queryType;
        this.callback = callback;
    }

    public void send() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        QueryTicketByLineIdRequestBody body = new QueryTicketByLineIdRequestBody();
        body.setRouteId(routeId);
        // Sent as given with no check. The class comment names "1" for this query;
        // RouteRunListRequest fixes "2" on the same body.
        body.setQueryType(queryType);
        // Sent unchanged, so "" and "yyyy-MM" reach the server exactly as the caller passed them.
        body.setRunDate(runDate);
        return request.queryTicketByLineId(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        if (isSuccess(result)) {
            callback.onRunDatesLoaded(result.get(2));
        } else {
            // Element 0 and the whole list go to the callback, which usually passes them to
            // checkAllUpadate for the code handling.
            callback.onUpdateCheck(result.get(0), result);
        }
    }

    @Override
    protected void onFailure(String message) {
        callback.onRequestFailed(message);
    }

    /** Answers on the UI thread. */
    public interface RunDateListCallback {
        /** The data JSON (QueryRunDateListInfo). */
        void onRunDatesLoaded(String jsonData);

        void onUpdateCheck(String code, ArrayList<String> result);

        void onRequestFailed(String message);
    }
}
