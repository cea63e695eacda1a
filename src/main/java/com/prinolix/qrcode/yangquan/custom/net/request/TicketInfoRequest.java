/*
 * Fetches one ticket by its id through queryTicketByTicketId and hands the result to
 * TicketInfoCallback along one of three paths. A failed call is reported through onRefreshDone, so
 * the caller ends its refresh with the message rather than through an error method.
 */
package com.prinolix.qrcode.yangquan.custom.net.request;

import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryTicketByTicketIdRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/** One ticket with its QR content: queryTicketByTicketId. */
public class TicketInfoRequest extends BusCall {
    private final String ticketId;
    private final TicketInfoCallback callback;

    public TicketInfoRequest(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String version,
                             String ticketId, TicketInfoCallback callback) {
        super(paramBean, login, version);
        this.ticketId = ticketId;
        this.callback = callback;
    }

    public void request() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        QueryTicketByTicketIdRequestBody body = new QueryTicketByTicketIdRequestBody();
        body.setTicketId(ticketId);
        return request.queryTicketByTicketId(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        if (isSuccess(result)) {
            // Only the data element goes on, as the JSON string the caller parses.
            callback.onTicketInfoLoaded(result.get(2));
        } else {
            callback.onUpdateCheckFailed(result.get(0), result);
        }
    }

    @Override
    protected void onFailure(String message) {
        // No answer came, so the message goes to onRefreshDone.
        callback.onRefreshDone(message);
    }

    /** Answers on the UI thread. */
    public interface TicketInfoCallback {
        /** The data JSON (ShowTicketInfo). */
        void onTicketInfoLoaded(String str);

        /**
         * Called for any answer code other than 01, with that code and the whole parsed answer.
         */
        void onUpdateCheckFailed(String msg, ArrayList<String> datas);

        /** No answer: the refresh ends. */
        void onRefreshDone(String str);
    }
}
