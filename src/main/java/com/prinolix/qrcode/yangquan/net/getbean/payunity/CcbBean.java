/*
 * Read-only answer for a bank payment, holding the pay page html.
 */
package com.prinolix.qrcode.yangquan.net.getbean.payunity;

/** A unified order paid through the bank: its pay page as html. */
public class CcbBean {
    private PayParamBean payParam;

    /** The html of the bank's pay page. */
    public String getPayParam() {
        // Throws NullPointerException when the answer had no payParam object.
        return payParam.html;
    }

    private static class PayParamBean {
        private String html;
    }
}
