// Stands in for the billing side of the app's server (the real server and the payment channels
// cannot be had here): pay orders (appUnifiedOrder) with WeChat pay parameters or a bank html form,
// order queries (queryOrder), and the CPU-card supplement flow (querySupplementOrder, cpuSupplement,
// cpuResultMakeSure, cpuExceptionBack). No payment ever happens: an order stays unpaid until a test
// calls AppServer.markPaid(merchantOrderNo).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Orders {
    static final String WECHAT_APPID = "wx00stubappserver";
    static final String WECHAT_PARTNERID = "1000000001";
    private static final String WECHAT_KEY = "appserverstubwechatpaykey0000000";

    /** One pay order. Fields left null are not answered. */
    static class Order {
        String merchantOrderNo;
        /** 00 purse recharge, 01 CPU-card recharge, 02 deposit, 09 custom-bus tickets. */
        String payPurpose;
        String payWay;
        long amount;
        String cardNo;
        /** 00 unpaid, 01 paid, 02 closed (not paid, given up), 03 refunded. */
        String orderStatus = "00";
        String createTime;
        String payTime;
        /** CPU-card recharge only: 00 waiting to be written, 01 being written, 02 written. */
        String supplementStatus;
        /** Custom-bus orders only. */
        String preOrderId;
        String ticketId;
        transient String uid;
        transient String tradeTime;
        transient String mac2;
    }

    private final AppServer server;
    final Map<String, Order> byNo = new LinkedHashMap<String, Order>();

    Orders(AppServer server) {
        this.server = server;
    }

    /** appUnifiedOrder: body rechargeAmount, payPurpose, cardNo, payWay, phoneNum, preOrderId (for 09). */
    JsonObject unifiedOrder(AppServer.Req req, AppServer.User user) {
        long amount = req.num("rechargeAmount", 0);
        String payWay = req.str("payWay");
        String purpose = req.str("payPurpose");
        if (!server.isPrepayWay(payWay) || !("20".equals(payWay) || "25".equals(payWay))) {
            throw new AppServer.Refused("31", "不支持的支付方式：" + payWay);
        }
        if (amount <= 0) {
            throw new AppServer.Refused("31", "支付金额必须大于0");
        }
        Order order = new Order();
        Card card = user.card;
        String cardNo = req.str("cardNo");
        if ("00".equals(purpose) || "02".equals(purpose)) {
            if ("00".equals(card.qrCardStatus)) {
                throw new AppServer.Refused("31", "二维码卡未开通");
            }
            if (!cardNo.isEmpty() && !cardNo.equals(card.qrCardNo)) {
                throw new AppServer.Refused("31", "卡号与账户不符");
            }
            cardNo = card.qrCardNo;
        } else if ("01".equals(purpose)) {
            if (cardNo.isEmpty()) {
                throw new AppServer.Refused("31", "请提供要充值的卡号");
            }
            order.supplementStatus = "00";
        } else if ("09".equals(purpose)) {
            server.bus.checkPayOrder(req, user, amount, order);
        } else {
            throw new AppServer.Refused("31", "不支持的支付用途：" + purpose);
        }
        order.merchantOrderNo = server.time("yyyyMMddHHmmss") + String.format("%06d", server.nextSeq());
        order.payPurpose = purpose;
        order.payWay = payWay;
        order.amount = amount;
        order.cardNo = cardNo;
        order.createTime = server.time("yyyyMMddHHmmss");
        order.uid = user.uid;
        byNo.put(order.merchantOrderNo, order);

        JsonObject data = new JsonObject();
        data.addProperty("merchantOrderNo", order.merchantOrderNo);
        data.addProperty("cardNo", cardNo);
        data.addProperty("payWay", payWay);
        data.addProperty("payPurpose", purpose);
        data.addProperty("rechargeAmount", amount);
        data.addProperty("orderStatus", order.orderStatus);
        if (order.preOrderId != null) {
            data.addProperty("preOrderId", order.preOrderId);
        }
        data.add("payParam", "20".equals(payWay) ? wechatPayParam(order) : bankPayParam(order));
        System.out.println("[AppServer] order " + order.merchantOrderNo + " created, " + amount
                + " fen by " + payWay + ", unpaid (billing stand-in)");
        return data;
    }

    /** The WeChat pay request (what the WeChat SDK's PayReq needs), signed as WeChat signs it. */
    private JsonObject wechatPayParam(Order order) {
        Map<String, String> p = new TreeMap<String, String>();
        p.put("appid", WECHAT_APPID);
        p.put("partnerid", WECHAT_PARTNERID);
        // The prepay id is built here from the order's create time and random hex, whereas in
        // WeChat app pay the prepay id comes back from WeChat's own unified-order call. So no
        // WeChat transaction stands behind this request, and the order turns paid only through
        // markPaid.
        p.put("prepayid", "wx" + order.createTime + server.randomHex(8));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", server.randomHex(16));
        p.put("timestamp", String.valueOf(server.nowMillis() / 1000));
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            toSign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        toSign.append("key=").append(WECHAT_KEY);
        JsonObject param = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            param.addProperty(e.getKey(), e.getValue());
        }
        param.addProperty("sign", AppServer.md5(toSign.toString()).toUpperCase());
        return param;
    }

    /** The bank's pay page: a form posting the order to this server's bankPay page. */
    private JsonObject bankPayParam(Order order) {
        String sign = AppServer.md5(order.merchantOrderNo + order.amount + WECHAT_KEY);
        String html = "<html><head><meta charset=\"utf-8\"><title>中国银行</title></head>"
                + "<body onload=\"document.forms[0].submit()\">"
                + "<form action=\"" + server.baseUrl() + "bankPay\" method=\"post\">"
                + "<input type=\"hidden\" name=\"merchantOrderNo\" value=\"" + order.merchantOrderNo + "\"/>"
                + "<input type=\"hidden\" name=\"amount\" value=\"" + order.amount + "\"/>"
                + "<input type=\"hidden\" name=\"sign\" value=\"" + sign + "\"/>"
                + "<p>订单 " + order.merchantOrderNo + " 金额 " + order.amount / 100.0 + " 元</p>"
                + "<input type=\"submit\" value=\"去支付\"/>"
                + "</form></body></html>";
        JsonObject param = new JsonObject();
        param.addProperty("html", html);
        return param;
    }

    /** Billing stand-in: the order is paid. */
    void markPaid(String merchantOrderNo) {
        Order order = byNo.get(merchantOrderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + merchantOrderNo);
        }
        if (!"00".equals(order.orderStatus)) {
            throw new IllegalStateException("order " + merchantOrderNo + " has status " + order.orderStatus);
        }
        order.orderStatus = "01";
        order.payTime = server.time("yyyyMMddHHmmss");
        AppServer.User user = server.userByUid(order.uid);
        Card card = user.card;
        if ("00".equals(order.payPurpose)) {
            card.balance += order.amount;
            card.trades.add(new Card.TradeItem(order.payTime, "00", order.payWay, order.amount));
            card.settleOwes();
        } else if ("02".equals(order.payPurpose)) {
            card.deposit += order.amount;
            card.trades.add(new Card.TradeItem(order.payTime, "01", order.payWay, order.amount));
            if ("04".equals(card.qrCardStatus)) {
                card.qrCardStatus = card.owes().isEmpty() ? "01" : "03";
            }
        } else if ("09".equals(order.payPurpose)) {
            server.bus.paid(order);
        }
        System.out.println("[AppServer] order " + merchantOrderNo + " marked paid");
    }

    /**
     * queryOrder: body selectType (payPurpose filter, empty = all), selectPramType (01 merchant order
     * number, 02 preOrderId, 03 the user's orders; empty = guess from selectPram), selectPram.
     */
    JsonObject query(AppServer.Req req, AppServer.User user) {
        String selectType = req.str("selectType");
        String pramType = req.str("selectPramType");
        String pram = req.str("selectPram");
        if (pramType.isEmpty()) {
            if (byNo.containsKey(pram)) {
                pramType = "01";
            } else if (!pram.isEmpty() && !pram.equals(user.uid) && !pram.equals(user.phone)) {
                pramType = "02";
            } else {
                pramType = "03";
            }
        }
        List<Order> found = new ArrayList<Order>();
        for (Order order : byNo.values()) {
            if (!order.uid.equals(user.uid)) {
                continue;
            }
            if (!selectType.isEmpty() && !selectType.equals(order.payPurpose)) {
                continue;
            }
            if (("01".equals(pramType) || "merchantOrderNo".equals(pramType)) && !order.merchantOrderNo.equals(pram)) {
                continue;
            }
            if (("02".equals(pramType) || "preOrderId".equals(pramType)) && !pram.equals(order.preOrderId)) {
                continue;
            }
            found.add(0, order);
        }
        boolean single = !"03".equals(pramType) && !"uid".equals(pramType);
        if (single && found.isEmpty()) {
            throw new AppServer.Refused("03", "订单不存在：" + pram);
        }
        JsonObject data = single ? AppServer.GSON.toJsonTree(found.get(0)).getAsJsonObject() : new JsonObject();
        data.add("orderList", AppServer.GSON.toJsonTree(found));
        return data;
    }

    // ---- CPU-card supplement: a paid order of purpose 01 is written onto the physical card ----

    private Order supplement(AppServer.Req req, AppServer.User user, String neededStatus) {
        String cardNo = req.str("cardNo");
        String orderNo = req.str("orderNo");
        if (orderNo.isEmpty()) {
            orderNo = req.str("merchantOrderNo");
        }
        if (cardNo.isEmpty()) {
            throw new AppServer.Refused("03", "请提供卡号");
        }
        for (Order order : byNo.values()) {
            if (order.uid.equals(user.uid) && "01".equals(order.payPurpose) && "01".equals(order.orderStatus)
                    && cardNo.equals(order.cardNo)
                    && (orderNo.isEmpty() ? neededStatus.equals(order.supplementStatus) : orderNo.equals(order.merchantOrderNo))) {
                if (!neededStatus.equals(order.supplementStatus)) {
                    throw new AppServer.Refused("03", "订单 " + order.merchantOrderNo + " 补款状态为 "
                            + order.supplementStatus + "，不能进行此操作");
                }
                return order;
            }
        }
        throw new AppServer.Refused("03", orderNo.isEmpty() ? "卡 " + cardNo + " 没有待处理的补款订单"
                : "卡 " + cardNo + " 没有已支付的补款订单 " + orderNo);
    }

    private static JsonObject supplementJson(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", order.merchantOrderNo);
        o.addProperty("cardNo", order.cardNo);
        o.addProperty("amount", order.amount);
        o.addProperty("supplementStatus", order.supplementStatus);
        o.addProperty("payTime", order.payTime);
        return o;
    }

    /** querySupplementOrder: body cardNo. The card's paid recharges not yet written onto it. */
    JsonObject querySupplement(AppServer.Req req, AppServer.User user) {
        String cardNo = req.str("cardNo");
        if (cardNo.isEmpty()) {
            throw new AppServer.Refused("03", "请提供卡号");
        }
        JsonArray list = new JsonArray();
        long total = 0;
        for (Order order : byNo.values()) {
            if (order.uid.equals(user.uid) && "01".equals(order.payPurpose) && "01".equals(order.orderStatus)
                    && cardNo.equals(order.cardNo) && !"02".equals(order.supplementStatus)) {
                list.add(supplementJson(order));
                total += order.amount;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("cardNo", cardNo);
        data.addProperty("amount", total);
        data.add("orderList", list);
        return data;
    }

    /** cpuSupplement: body cardNo, orderNo (empty = the oldest waiting one). Starts writing it. */
    JsonObject cpuSupplement(AppServer.Req req, AppServer.User user) {
        Order order = supplement(req, user, "00");
        order.supplementStatus = "01";
        order.tradeTime = server.time("yyyyMMddHHmmss");
        order.mac2 = AppServer.md5(order.cardNo + order.merchantOrderNo + order.amount + order.tradeTime)
                .substring(0, 8).toUpperCase();
        JsonObject data = supplementJson(order);
        data.addProperty("tradeTime", order.tradeTime);
        data.addProperty("mac2", order.mac2);
        return data;
    }

    /** cpuResultMakeSure: body cardNo, orderNo. The card was written: the supplement is done. */
    JsonObject cpuConfirm(AppServer.Req req, AppServer.User user) {
        Order order = supplement(req, user, "01");
        order.supplementStatus = "02";
        return supplementJson(order);
    }

    /** cpuExceptionBack: body cardNo, orderNo. Writing failed: the supplement waits again. */
    JsonObject cpuExceptionBack(AppServer.Req req, AppServer.User user) {
        Order order = supplement(req, user, "01");
        order.supplementStatus = "00";
        order.mac2 = null;
        return supplementJson(order);
    }
}
