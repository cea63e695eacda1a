// Stands in for the QR-card accounts of the app's server (the real server cannot be had here):
// one user's QR card with its state, purse balance, deposit, bound pay ways and records. Tests get
// it through AppServer.card(phone) and may change its public fields (arrears, deposit, ...).
package appserver;

import java.util.ArrayList;
import java.util.List;

public class Card {
    /** The user's id on the platform (16 digits), given when the user is created. */
    public String platformUserId = "";
    /** The QR card number (20 digits), given by openQrCard; empty while not opened. */
    public String qrCardNo = "";
    /** 00 not opened, 01 normal, 03 in arrears, 04 deposit unpaid. */
    public String qrCardStatus = "00";
    /** Purse balance in fen. */
    public long balance;
    /** Deposit held in fen. */
    public long deposit;
    /** Bound pay way codes ("00" = pay from the purse); answered as [{payWayCode}]. */
    public final List<String> bindWay = new ArrayList<String>();

    /** Purse records (recharges, deposit paid and refunded): sourceType tradeData. */
    final List<TradeItem> trades = new ArrayList<TradeItem>();
    /** Every ride: sourceType busData. */
    final List<ConsumeItem> rides = new ArrayList<ConsumeItem>();

    /** Rides not paid yet (orderStatus 01): sourceType oweData. */
    List<ConsumeItem> owes() {
        List<ConsumeItem> owes = new ArrayList<ConsumeItem>();
        for (ConsumeItem ride : rides) {
            if ("01".equals(ride.orderStatus)) {
                owes.add(ride);
            }
        }
        return owes;
    }

    /** Pays owed rides from the balance, oldest first; a card without debts leaves arrears. */
    void settleOwes() {
        for (ConsumeItem owe : owes()) {
            if (balance < owe.amount) {
                break;
            }
            balance -= owe.amount;
            owe.orderStatus = "00";
        }
        if (owes().isEmpty() && "03".equals(qrCardStatus)) {
            qrCardStatus = "01";
        }
    }

    /** One purse record (sourceType tradeData). tradeType 00 recharge, 01 deposit paid, 02 deposit refunded. */
    static class TradeItem {
        String tradeTime;
        String tradeType;
        String tradePayWay;
        long tradeAmount;

        TradeItem(String tradeTime, String tradeType, String tradePayWay, long tradeAmount) {
            this.tradeTime = tradeTime;
            this.tradeType = tradeType;
            this.tradePayWay = tradePayWay;
            this.tradeAmount = tradeAmount;
        }
    }

    /** One ride (sourceType busData / oweData). orderStatus 00 paid, 01 owed. */
    static class ConsumeItem {
        String tableTradeNo;
        long amount;
        String orderStatus;
        String consumeTime;
        String routeNo;
        String terminalNo;
        String cityCode;
    }
}
