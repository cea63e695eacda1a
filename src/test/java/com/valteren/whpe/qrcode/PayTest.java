/*
 * Tests ordering, order queries, the deposit refund with its trade records, and the CPU-card
 * supplement against the AppServer from TestServer. The order helper builds each order with pay
 * way 20, and the tests change the way or amount to reach other cases. The server's markPaid moves
 * an order to paid from the test side, and card(phone).balance and expireToken read or change
 * server state directly. Purpose 02 is the deposit and 01 the CPU-card recharge, as the tests use
 * them; the CPU card is never opened, only logged in for.
 */
package com.valteren.whpe.qrcode;

import static com.valteren.whpe.qrcode.AccountTest.code;
import static com.valteren.whpe.qrcode.AccountTest.login;
import static com.valteren.whpe.qrcode.AccountTest.ok;
import static com.valteren.whpe.qrcode.AccountTest.openCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import appserver.TestServer;
import com.google.gson.JsonObject;
import com.valteren.whpe.qrcode.bean.ack.Ack;
import com.valteren.whpe.qrcode.bean.ack.CardAmountCircleExceptionRotationAckBody;
import com.valteren.whpe.qrcode.bean.request.CardAmountCircleConfirmRequestBody;
import com.valteren.whpe.qrcode.bean.request.CardAmountCircleExceptionRotationRequestBody;
import com.valteren.whpe.qrcode.bean.request.CardAmountCircleRequestBody;
import com.valteren.whpe.qrcode.bean.request.ConsumeDetailRequestBody;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.OrderQueryRequestBody;
import com.valteren.whpe.qrcode.bean.request.QueryCardOrderRequestBody;
import com.valteren.whpe.qrcode.bean.request.RefundRequestBody;
import com.valteren.whpe.qrcode.bean.request.UnifiedOrderRequestBody;
import org.junit.Before;
import org.junit.Test;

/** Pay orders (WeChat, bank page, refused), order query, deposit refund with its records, CPU-card supplement. */
public class PayTest {
    private AppServer server;
    private QrcodeRequest client;

    @Before
    public void setUp() {
        server = TestServer.get();
        client = QrcodeRequest.Companion.getInstance(server.baseUrl());
    }

    /**
     * The amount is an int. The tests use 1000, 2000 and 3000, and 0 to get a refusal.
     */
    private UnifiedOrderRequestBody order(String phone, String purpose, String cardNo, int amount) {
        UnifiedOrderRequestBody body = new UnifiedOrderRequestBody();
        body.setPhoneNum(phone);
        body.setPayPurpose(purpose);
        body.setCardNo(cardNo);
        body.setRechargeAmount(amount);
        body.setPayWay("20");
        return body;
    }

    @Test
    public void orderGivesWechatParamsOrABankFormAndStaysUnpaidUntilPaid() {
        String phone = "13800000011";
        Head head = login(phone);
        String cardNo = openCard(head, phone);
        UnifiedOrderRequestBody body = order(phone, "00", cardNo, 1000);
        JsonObject wechat = ok(client.unifiedOrder(head, body));
        // Way 20 answers with WeChat parameters, whose package is Sign=WXPay.
        assertEquals("Sign=WXPay", wechat.getAsJsonObject("payParam").get("package").getAsString());
        String orderNo = wechat.get("merchantOrderNo").getAsString();
        body.setPayWay("25");
        JsonObject bank = ok(client.unifiedOrder(head, body));
        // Way 25 answers with a bank page whose form carries the new order number as a value.
        assertTrue(bank.getAsJsonObject("payParam").get("html").getAsString()
                .contains("value=\"" + bank.get("merchantOrderNo").getAsString() + "\""));
        body.setPayWay("99");
        // An unknown way and a zero amount are both refused with 31.
        assertEquals("31", code(client.unifiedOrder(head, body)));
        body.setPayWay("20");
        body.setRechargeAmount(0);
        assertEquals("31", code(client.unifiedOrder(head, body)));

        OrderQueryRequestBody query = new OrderQueryRequestBody();
        // Type 01 selects the order by its merchant order number.
        query.setSelectPramType("01");
        query.setSelectPram(orderNo);
        // The order stays 00 until markPaid, then reads 01, and the card balance is then exactly
        // the 1000 of that order.
        assertEquals("00", ok(client.queryOder(head, query)).get("orderStatus").getAsString());
        server.markPaid(orderNo);
        assertEquals("01", ok(client.queryOder(head, query)).get("orderStatus").getAsString());
        assertEquals(1000, server.card(phone).balance);
    }

    @Test
    public void paidDepositIsRefundedOnceAndBothShowInTheTradeRecords() {
        String phone = "13800000012";
        Head head = login(phone);
        String cardNo = openCard(head, phone);
        // A deposit order of 2000 is made and marked paid at once.
        server.markPaid(ok(client.unifiedOrder(head, order(phone, "02", cardNo, 2000))).get("merchantOrderNo").getAsString());
        RefundRequestBody refund = new RefundRequestBody();
        refund.setPhoneNum(phone);
        refund.setQrCardNo(cardNo);
        JsonObject refunded = ok(client.refund(head, refund));
        // The refund returns the full 2000 and leaves the card at status 04; a second refund gets
        // 03.
        assertEquals(2000, refunded.get("refundAmount").getAsInt());
        assertEquals("04", refunded.get("qrCardStatus").getAsString());
        assertEquals("03", code(client.refund(head, refund)));

        ConsumeDetailRequestBody detail = new ConsumeDetailRequestBody();
        detail.setPhoneNum(phone);
        detail.setQrCardNo(cardNo);
        detail.setSourceType("tradeData");
        JsonObject records = ok(client.consumeDetailQuery(head, detail));
        // The refund (02) is listed before the deposit payment (01), and there are no bus records.
        assertEquals("02", records.getAsJsonArray("tradeData").get(0).getAsJsonObject().get("tradeType").getAsString());
        assertEquals("01", records.getAsJsonArray("tradeData").get(1).getAsJsonObject().get("tradeType").getAsString());
        assertEquals(0, records.getAsJsonArray("busData").size());
    }

    @Test
    public void paidCpuRechargeIsWrittenAfterARetryAndThenLeavesTheList() {
        String phone = "13800000013";
        // A CPU card number is set directly, because this flow needs no opened QR card.
        String cardNo = "3100000000000001";
        Head head = login(phone);
        String orderNo = ok(client.unifiedOrder(head, order(phone, "01", cardNo, 3000))).get("merchantOrderNo").getAsString();
        QueryCardOrderRequestBody list = new QueryCardOrderRequestBody();
        list.setCardNo(cardNo);
        // Before payment the list shows amount 0, so unpaid orders do not count.
        assertEquals(0, client.queryCardOrder(head, list).blockingFirst().getData().getAsJsonObject().get("amount").getAsInt());
        server.markPaid(orderNo);
        // Once paid, the order is listed as waiting to be written to the card.
        Ack waiting = client.queryCardOrder(head, list).blockingFirst();
        assertEquals(orderNo, waiting.getData().getAsJsonObject().getAsJsonArray("orderList")
                .get(0).getAsJsonObject().get("orderNo").getAsString());

        CardAmountCircleRequestBody write = new CardAmountCircleRequestBody();
        write.setCardNo(cardNo);
        // A write request gives supplement status 01 and a non-empty mac2.
        JsonObject writing = client.cardAmountCircleRequest(head, write).blockingFirst().getData().getAsJsonObject();
        assertEquals("01", writing.get("supplementStatus").getAsString());
        assertFalse(writing.get("mac2").getAsString().isEmpty());
        CardAmountCircleExceptionRotationRequestBody back = new CardAmountCircleExceptionRotationRequestBody();
        back.setCardNo(cardNo);
        // The retry call returns the same order number and its 3000 amount.
        CardAmountCircleExceptionRotationAckBody again = client.cardAmountCircleExceptionRatation(head, back).blockingFirst();
        assertEquals(orderNo, again.getOrderNo());
        assertEquals(3000, again.getAmount());
        client.cardAmountCircleRequest(head, write).blockingFirst();
        CardAmountCircleConfirmRequestBody confirm = new CardAmountCircleConfirmRequestBody();
        confirm.setCardNo(cardNo);
        confirm.setOrderNo(orderNo);
        // The confirm takes the order off the list.
        assertTrue(client.cpuAmountCircleConfirm(head, confirm).blockingFirst());
        assertEquals(0, client.queryCardOrder(head, list).blockingFirst().getData().getAsJsonObject()
                .getAsJsonArray("orderList").size());
        // written already: the typed observable ends in onError with the server's respMsg
        client.cpuAmountCircleConfirm(head, confirm).test().assertNoValues()
                .assertError(e -> e.getMessage().contains(orderNo + " 补款状态为 02"));
        // After the server expires the token, the next call ends in onError with the login-expired
        // message.
        server.expireToken(phone);
        client.queryCardOrder(head, list).test().assertError(e -> e.getMessage().equals("登录已失效，请重新登录"));
    }
}
