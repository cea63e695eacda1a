/*
 * Mirrors one ticket for the tickets tab rows and the ticket screen, filled by Gson from the data
 * JSON.
 */
package com.prinolix.qrcode.yangquan.custombus.net.bean;

/** A ticket (querTicketByTicketId, and the rows of queryUserTicketInfo). Amount in fen. */
public class ShowTicketInfo {
    private String ticketId;
    private String routeName;
    private String runDate;
    private String runTime;
    /**
     * Kept as text, exactly as sent.
     */
    private String expireTime;
    /**
     * In the tickets tab, 1250 is divided by 100.0 to 12.5, then formatted and given 元.
     */
    private long amount;
    /** Base64 of the QR text; empty unless the ticket is valid. */
    private String qrcodeContent;
    private String qrCodeDesc;
    private String refundDesc;

    public String getTicketId() {
        return ticketId;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRunDate() {
        return runDate;
    }

    public String getRunTime() {
        return runTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public long getAmount() {
        return amount;
    }

    public String getQrcodeContent() {
        return qrcodeContent;
    }

    public String getQrCodeDesc() {
        return qrCodeDesc;
    }

    public String getRefundDesc() {
        return refundDesc;
    }
}
