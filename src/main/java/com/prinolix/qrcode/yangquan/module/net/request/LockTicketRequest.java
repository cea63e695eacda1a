/*
 * Asks the server to lock ticketCount tickets of one route run through generateTicketOrderInfo.
 * The caller builds it with the city parameters, the login and the app version, then calls send,
 * which calls BusCall's start. call builds the request body from the stored run id and count.
 * onAnswer and onFailure pass the outcome to the LockTicketCallback. On success the callback gets
 * element 2 of the result list as JSON; otherwise it gets element 0 together with the whole list.
 */
package com.prinolix.qrcode.yangquan.module.net.request;

import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.GenerateTicketOrderInfoRequestBody;
import com.valteren.whpe.qrcode.bean.request.Head;

import io.reactivex.Observable;

import java.util.ArrayList;

/** Locks tickets of a run for the pay wait: generateTicketOrderInfo. */
public class LockTicketRequest extends BusCall {
    private final String routeRunId;
    /**
     * Kept and sent as a string exactly as the caller gave it, with no parsing or range check
     * here.
     */
    private final String ticketCount;
    private final LockTicketCallback callback;

    public LockTicketRequest(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String version,
                             String routeRunId, String ticketCount, LockTicketCallback callback) {
        super(paramBean, login, version);
        this.routeRunId = routeRunId;
        this.ticketCount = ticketCount;
        this.callback = callback;
    }

    public void send() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        GenerateTicketOrderInfoRequestBody body = new GenerateTicketOrderInfoRequestBody();
        body.setRouteRunId(routeRunId);
        body.setTicketCount(ticketCount);
        return request.generateTicketOrderInfo(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        // isSuccess decides the branch. Only on success is element 2 read as the data JSON.
        if (isSuccess(result)) {
            callback.onOrderLocked(result.get(2));
        } else {
            // Element 0 goes out as the first argument. ParentActivity.checkAllUpadate takes that
            // value as the code and shows element 1 when one exists.
            callback.onUpdateCheck(result.get(0), result);
        }
    }

    @Override
    protected void onFailure(String message) {
        callback.onRequestFailed(message);
    }

    /** Answers on the UI thread. */
    public interface LockTicketCallback {
        /** The data JSON (LockTicketInfo). */
        void onOrderLocked(String jsonData);

        /**
         * Receives element 0 of the answer and the full list, unchanged.
         */
        void onUpdateCheck(String message, ArrayList<String> result);

        void onRequestFailed(String message);
    }
}
