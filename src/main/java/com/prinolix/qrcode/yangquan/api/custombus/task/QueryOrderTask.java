/*
 * Chains two BusCall requests. The first is the order query selected by preOrderId. When that
 * order's orderStatus is 00, the inner Unlock call removes the pre-order. Both calls need the same
 * parameters, login and version, which is why the constructor also keeps them in fields. Each
 * handler here ends in exactly one callback: onQueryComplete, onOrderCancelled or onUnlockFailed.
 */
package com.prinolix.qrcode.yangquan.api.custombus.task;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.OrderQueryRequestBody;
import com.valteren.whpe.qrcode.bean.request.RemoveTicketOrderInfoRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * After a payment has ended: the state of the pay order of a pre-order (queryOder, by preOrderId).
 * An order still unpaid gives its locked tickets back (removeTicketOrderInfo with the preOrderId).
 */
public class QueryOrderTask extends BusCall {
    /**
     * Kept so that Unlock can build its own BusCall with the same values.
     */
    private final LoadQrcodeParamBean paramBean;
    private final SharePreferenceLogin login;
    private final String version;
    private final String preOrderId;
    private final QueryOrderCallback callback;

    public QueryOrderTask(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String version,
                          String preOrderId, QueryOrderCallback callback) {
        super(paramBean, login, version);
        this.paramBean = paramBean;
        this.login = login;
        this.version = version;
        this.preOrderId = preOrderId;
        this.callback = callback;
    }

    public void request() {
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        OrderQueryRequestBody body = new OrderQueryRequestBody();
        body.setSelectType("09");
        body.setSelectPramType("02");
        body.setSelectPram(preOrderId);
        return request.queryOder(head, body);
    }

    /** 01 with an unpaid order: unlock; any other answer ends with onQueryComplete(code or orderStatus). */
    @Override
    protected void onAnswer(ArrayList<String> result) {
        if (!isSuccess(result)) {
            callback.onQueryComplete(result.get(0), result);
            return;
        }
        // Reads orderStatus from the data JSON. A missing key becomes "", which reaches
        // onQueryComplete with state "".
        JsonObject order = JsonParser.parseString(result.get(2)).getAsJsonObject();
        String state = order.has("orderStatus") ? order.get("orderStatus").getAsString() : "";
        if ("00".equals(state)) {
            // An unpaid order reports nothing yet; the Unlock answer decides which callback runs.
            new Unlock().start();
        } else {
            callback.onQueryComplete(state, result);
        }
    }

    @Override
    protected void onFailure(String message) {
        // No answer came, so both arguments are null. This is how a caller tells it apart from an
        // answer carrying a code.
        callback.onQueryComplete(null, null);
    }

    /** Cancels the pre-order, which frees its seats. */
    private class Unlock extends BusCall {
        /**
         * A non-static inner class, so it reads the outer task's preOrderId and callback directly.
         */
        Unlock() {
            super(paramBean, login, version);
        }

        @Override
        protected Observable<String> call(QrcodeRequest request, Head head) {
            RemoveTicketOrderInfoRequestBody body = new RemoveTicketOrderInfoRequestBody();
            body.setPreOrderId(preOrderId);
            return request.removeTicketOrderInfo(head, body);
        }

        @Override
        protected void onAnswer(ArrayList<String> result) {
            // In both outcomes, element 1 of the answer is passed on as the message.
            if (isSuccess(result)) {
                callback.onOrderCancelled(result.get(1));
            } else {
                callback.onUnlockFailed(result.get(1));
            }
        }

        @Override
        protected void onFailure(String message) {
            callback.onUnlockFailed(message);
        }
    }

    /** Answers on the UI thread. */
    public interface QueryOrderCallback {
        /** state: the order's orderStatus, the answer's code if not 01, or null without an answer. */
        void onQueryComplete(String state, ArrayList<String> orderpayinfo);

        /** The unpaid pre-order was cancelled and its tickets freed. */
        void onOrderCancelled(String message);

        /**
         * Gets element 1 of the unlock answer, or the failure message when no answer came.
         */
        void onUnlockFailed(String message);
    }
}
