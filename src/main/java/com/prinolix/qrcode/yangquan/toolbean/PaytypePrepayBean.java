/*
 * A mutable code and name for one row of the pay-type list. It has setters so the row can be
 * filled from a city parameter PayWayBean, and getters for the list.
 */
package com.prinolix.qrcode.yangquan.toolbean;

/** One row of the pay-type list: a pay way of the city parameters. */
public class PaytypePrepayBean {
    private String payWayCode;
    private String payWayName;

    public String getPayWayCode() {
        return payWayCode;
    }

    public void setPayWayCode(String payWayCode) {
        this.payWayCode = payWayCode;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public void setPayWayName(String payWayName) {
        this.payWayName = payWayName;
    }
}
