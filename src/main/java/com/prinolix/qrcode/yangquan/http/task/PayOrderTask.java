/*
 * Asks the server to create the pay order for seats already locked. request fills the one body
 * field and calls start, and the BusCall base runs the call off the UI thread and hands the answer
 * or the failure to the callback on the UI thread.
 */
package com.prinolix.qrcode.yangquan.http.task;

import android.app.Activity;

import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.prinolix.qrcode.yangquan.parent.ParentActivity;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.UnifiedOrderRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * The pay order of locked tickets: unifiedOrder, its body carrying the preOrderId. The activity
 * must be a ParentActivity (login, parameters and version are read from it).
 */
public class PayOrderTask extends BusCall {
    private final PayOrderCallback callback;
    /**
     * One body per task, so a second request overwrites the first's values before its own start.
     */
    private final UnifiedOrderRequestBody body = new UnifiedOrderRequestBody();

    /**
     * A non-ParentActivity fails the cast here. The parameters are parsed now, while uid and token
     * are read only at start.
     */
    public PayOrderTask(Activity activity, PayOrderCallback callback) {
        super((LoadQrcodeParamBean) ResponseParser.parseJson(
                        ((ParentActivity) activity).sharePreferenceParam.getParamInfos(), new LoadQrcodeParamBean()),
                ((ParentActivity) activity).sharePreferenceLogin,
                ((ParentActivity) activity).getLocalVersionName());
        this.callback = callback;
    }

    /** rechargeAmount in fen. */
    public void request(int rechargeAmount, String payPurpose, String cardNo, String payWay, String phoneNum,
                        String cardArea, String readWay, String balance, String preOrderId) {
        body.setRechargeAmount(rechargeAmount);
        body.setPayPurpose(payPurpose);
        body.setCardNo(cardNo);
        body.setPayWay(payWay);
        body.setPhoneNum(phoneNum);
        body.setCardArea(cardArea);
        body.setReadWay(readWay);
        body.setBalance(balance);
        body.setPreOrderId(preOrderId);
        // The body must be complete before start, because call() reads it on the worker thread.
        start();
    }

    @Override
    protected Observable<String> call(QrcodeRequest request, Head head) {
        return request.unifiedOrder(head, body);
    }

    @Override
    protected void onAnswer(ArrayList<String> result) {
        // Every parsed answer is passed on; the respCode check is left to the callback.
        callback.onPayResult(result);
    }

    @Override
    protected void onFailure(String message) {
        // The message is null when the answer could not be parsed.
        callback.onPayError(message);
    }

    /** Answers on the UI thread. */
    public interface PayOrderCallback {
        /** The parsed answer, whatever its code: {respCode, respMsg, data}. */
        void onPayResult(ArrayList<String> orderpayinfo);

        /**
         * Called when there was no answer or the answer was unreadable; message may be null.
         */
        void onPayError(String message);
    }
}
