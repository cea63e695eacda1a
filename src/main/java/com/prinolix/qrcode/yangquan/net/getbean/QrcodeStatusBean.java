/*
 * Read-only model of the user's QR card, filled by field name from the server's JSON. All values
 * are strings.
 */
package com.prinolix.qrcode.yangquan.net.getbean;

import java.util.List;

/** The user's QR card (cardInfoCheck): number, status, purse balance in fen and bound pay ways. */
public class QrcodeStatusBean {
    private String platformUserId;
    private String qrCardNo;
    private String qrCardStatus;
    /**
     * A string in fen, so "1050" means 10.50 yuan. Parse it with BigDecimal, as MoneyGridAdapter
     * does, to avoid rounding.
     */
    private String balance;
    /**
     * Null if the JSON has no bindWay. Each entry carries only a pay way code.
     */
    private List<BindWayBean> bindWay;

    public String getPlatformUserId() {
        return platformUserId;
    }

    public String getQrCardNo() {
        return qrCardNo;
    }

    public String getQrCardStatus() {
        return qrCardStatus;
    }

    public String getBalance() {
        return balance;
    }

    public List<BindWayBean> getBindWay() {
        return bindWay;
    }

    public static class BindWayBean {
        private String payWayCode;

        public String getPayWayCode() {
            return payWayCode;
        }
    }
}
