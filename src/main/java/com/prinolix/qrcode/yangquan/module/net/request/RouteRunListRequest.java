/*
 * Fetches the runs of one route on one date through queryTicketByLineId, with queryType fixed to
 * "2". The caller constructs it and calls send, which calls BusCall's start. call fills the body
 * from the stored route id and date. onAnswer and onFailure hand the outcome to the
 * RouteRunListCallback: element 2 of the result on success, otherwise element 0 together with the
 * whole list.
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

/** The runs of one date (yyyy-MM-dd): queryTicketByLineId with queryType "2". */
public class RouteRunListRequest extends BusCall {
    private final String routeId;
    private final String runDate;
    private final RouteRunListCallback callback;

    /**
     * Unlike LockTicketRequest and RunDateListRequest, routeId comes before version here. All of
     * these are Strings, so a swapped argument still compiles.
     */
    public RouteRunListRequest(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String routeId,
                               String version, String runDate, RouteRunListCallback callback) {
        super(paramBean, login, version);
        this.routeId = routeId;
        this.runDate = runDate;
        this.callback = callback;
    }

    public void send() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        QueryTicketByLineIdRequestBody body = new QueryTicketByLineIdRequestBody();
        body.setRouteId(routeId);
        // Fixed at "2", which asks for runs, not dates. RunDateListRequest sends its queryType
        // through this same body.
        body.setQueryType("2");
        body.setRunDate(runDate);
        return request.queryTicketByLineId(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        if (isSuccess(result)) {
            callback.onRouteRunsLoaded(result.get(2));
        } else {
            // Any answer that isSuccess rejects lands here, including ones with fewer than three
            // elements, since only the success branch reads element 2.
            callback.onUpdateCheck(result.get(0), result);
        }
    }

    @Override
    protected void onFailure(String message) {
        callback.onRequestFailed(message);
    }

    /** Answers on the UI thread. */
    public interface RouteRunListCallback {
        /** The data JSON (QueryRouteRunListInfo). */
        void onRouteRunsLoaded(String jsonData);

        /**
         * The first argument is element 0 of the answer and the second is the full list, ready for
         * ParentActivity.checkAllUpadate.
         */
        void onUpdateCheck(String code, ArrayList<String> result);

        void onRequestFailed(String message);
    }
}
