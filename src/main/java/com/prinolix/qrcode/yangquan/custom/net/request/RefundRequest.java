/*
 * A BusCall whose call sends removeTicketOrderInfo with only the ticket id set. Its answer goes to
 * one of three RefundCallback methods: the data element on 01, the code with the whole answer for
 * any other code, or the message when the request failed. request only starts the call, so the
 * callback is the only way to learn the result.
 */
package com.prinolix.qrcode.yangquan.custom.net.request;

import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.RemoveTicketOrderInfoRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/** Refunds a ticket: removeTicketOrderInfo with its ticketId. */
public class RefundRequest extends BusCall {
    private final RefundCallback callback;
    private final String ticketId;

    public RefundRequest(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, RefundCallback callback,
                         String version, String ticketId) {
        super(paramBean, login, version);
        this.callback = callback;
        this.ticketId = ticketId;
    }

    public void request() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        RemoveTicketOrderInfoRequestBody body = new RemoveTicketOrderInfoRequestBody();
        // QueryOrderTask sends the same request with a preOrderId set instead.
        body.setTicketId(ticketId);
        return request.removeTicketOrderInfo(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        if (isSuccess(result)) {
            callback.onRefundSuccess(result.get(2));
        } else {
            callback.onUpdateCheckDone(result.get(0), result);
        }
    }

    @Override
    protected void onFailure(String message) {
        callback.onError(message);
    }

    /** Answers on the UI thread. */
    public interface RefundCallback {
        void onRefundSuccess(String str);

        /**
         * Gets the answer's code first and the whole parsed answer second.
         */
        void onUpdateCheckDone(String msg, ArrayList<String> datas);

        /**
         * The failure message, given when no answer came at all.
         */
        void onError(String msg);
    }
}
