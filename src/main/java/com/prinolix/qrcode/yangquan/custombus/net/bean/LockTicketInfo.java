/*
 * Holds the lock answer: the preOrderId later given to PayOrderTask.request, and the pay wait.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

/** Seats locked for the pay wait (generateTicketOrderInfo). */
public class LockTicketInfo {
    private String preOrderId;
    /**
     * The wait is text, not a number.
     */
    private String payWaitMinute;

    public String getPreOrderId() {
        return preOrderId;
    }

    public String getPayWaitMinute() {
        return payWaitMinute;
    }
}
