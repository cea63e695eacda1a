/*
 * An immutable outcome of a WeChat payment: whether it succeeded and a message. Both are set once
 * in the constructor.
 */
package com.prinolix.qrcode.yangquan.toolbean;

/** WeChat's answer to a pay request, posted on EventBus by WXPayEntryActivity. */
public class WechatPayEvent {
    private boolean success;
    private String message;

    public WechatPayEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
