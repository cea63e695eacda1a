/*
 * Runs the SMS, login, city parameter, QR card, QR pull and pay-way calls of QrcodeRequest against
 * the AppServer from TestServer and checks their respCode and data. The static helpers build a
 * Head, block on each call's Observable<String> and parse the JSON answer. InfoTest and PayTest
 * import these helpers. Calls must come in order: sendSms before server.smsCode can give the code,
 * login for the uid and token that card calls need, and openCard before pulling or binding. Each
 * test uses its own phone number, so state the shared server keeps per phone does not cross
 * between tests.
 */
package com.valteren.whpe.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import appserver.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valteren.whpe.qrcode.bean.request.ApplyQrcodeRequestBody;
import com.valteren.whpe.qrcode.bean.request.BindUnBindPayWayRequestBody;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.LoadQrParamConfigRequestBody;
import com.valteren.whpe.qrcode.bean.request.LoginRequestBody;
import com.valteren.whpe.qrcode.bean.request.PullQrcodeRequestBody;
import com.valteren.whpe.qrcode.bean.request.QrcodeStatusQueryRequestBody;
import com.valteren.whpe.qrcode.bean.request.QuerySmsRequestBody;
import io.reactivex.Observable;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

/** SMS login, the city parameters and the QR card: open, pull the QR code, bind pay ways. */
public class AccountTest {
    // set when the class loads, so that the other classes' calls of the helpers below find them too
    static final AppServer server = TestServer.get();
    /**
     * Built once for the class on the server's base url.
     */
    static final QrcodeRequest client = QrcodeRequest.Companion.getInstance(server.baseUrl());

    /**
     * A new Head on each call, with no uid or token, so it only suits calls made before login;
     * login copies the answer's uid and token onto a fresh one.
     */
    static Head head() {
        Head head = new Head();
        head.setAppId("test");
        head.setAppVersion("1.2.0");
        head.setCityCode("02991650");
        head.setCurrentTime(String.valueOf(System.currentTimeMillis()));
        return head;
    }

    /**
     * blockingFirst waits for the first string; it rethrows an error the observable ends in, and
     * throws if it completes without a value.
     */
    static JsonObject answer(Observable<String> call) {
        return JsonParser.parseString(call.blockingFirst()).getAsJsonObject();
    }

    static String code(Observable<String> call) {
        return answer(call).get("respCode").getAsString();
    }

    /** The answer's data; fails unless respCode is 01. */
    static JsonObject ok(Observable<String> call) {
        JsonObject answer = answer(call);
        // The whole answer is the failure message, so a refused call shows the server's respMsg.
        assertEquals(answer.toString(), "01", answer.get("respCode").getAsString());
        return answer.getAsJsonObject("data");
    }

    static void sendSms(String phone) {
        QuerySmsRequestBody sms = new QuerySmsRequestBody();
        sms.setPhoneNum(phone);
        ok(client.querySms(head(), sms));
    }

    /** SMS code (the client computes the checkvalue), then login: a head with the answer's uid and token. */
    static Head login(String phone) {
        sendSms(phone);
        LoginRequestBody body = new LoginRequestBody();
        body.setPhoneNum(phone);
        // Reads the code the server issued for this phone, which only exists after the sendSms
        // above.
        body.setCheckCode(server.smsCode(phone));
        JsonObject data = ok(client.login(head(), body));
        Head head = head();
        head.setUid(data.get("uid").getAsString());
        head.setToken(data.get("token").getAsString());
        return head;
    }

    /** Opens the QR card of the logged-in phone; returns its number. */
    static String openCard(Head head, String phone) {
        ApplyQrcodeRequestBody apply = new ApplyQrcodeRequestBody();
        apply.setPhoneNum(phone);
        // 01 is the pay type the city config names; the cardOpens test shows 02 answered with 09.
        apply.setQrPayType("01");
        return ok(client.applyQrCard(head, apply)).get("qrCardNo").getAsString();
    }

    @Test
    public void loginRefusesAWrongCodeAndANewLoginRetiresTheOldToken() {
        String phone = "13800000001";
        sendSms(phone);
        LoginRequestBody wrong = new LoginRequestBody();
        wrong.setPhoneNum(phone);
        // Picks a code sure to differ from the real one: 654321 if the server sent 123456,
        // otherwise 123456.
        wrong.setCheckCode("123456".equals(server.smsCode(phone)) ? "654321" : "123456");
        assertEquals("03", code(client.login(head(), wrong)));

        Head old = login(phone);
        Head now = login(phone);
        QrcodeStatusQueryRequestBody query = new QrcodeStatusQueryRequestBody();
        query.setPhoneNum(phone);
        // After the second login the first token gets 02, while the new one works and shows status
        // 00, which the card has before it is opened.
        assertEquals("02", code(client.queryCardInfo(old, query)));
        assertEquals("00", ok(client.queryCardInfo(now, query)).get("qrCardStatus").getAsString());
    }

    /** The client's own lines and okhttp's log name the command, never the phone or the SMS code. */
    @Test
    public void loginLeavesNeitherPhoneNorCodeInTheLogs() {
        String phone = "13800000004";
        StringBuilder logged = new StringBuilder();
        // okhttp logs through java.util.logging under this logger name on the JVM, so a handler
        // added here sees its request lines.
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        okhttp.addHandler(handler);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is redirected with autoflush to catch the client's own printed lines; the
        // finally restores it and removes the handler even when login fails.
        System.setOut(new PrintStream(printed, true));
        try {
            login(phone);
        } finally {
            System.setOut(out);
            okhttp.removeHandler(handler);
        }
        // Proves the handler really received okhttp's log, so the check below cannot pass on an
        // empty log.
        assertTrue(logged.toString(), logged.toString().contains("--> POST"));
        String code = server.smsCode(phone);
        for (String line : (printed + "\n" + logged).split("\n")) {
            // Lines starting with [AppServer] are the server's own and may name the phone; every
            // other line, printed or logged, must contain neither the phone nor the code.
            assertFalse(line, !line.startsWith("[AppServer]") && (line.contains(phone) || line.contains(code)));
        }
    }

    @Test
    public void cardOpensOnceWithTheConfigPayTypeAndPullsAQrCodeFromTheLowestBalance() {
        // The city config needs no login, so a plain head is enough.
        JsonObject config = ok(client.loadQrParam(head(), new LoadQrParamConfigRequestBody()))
                .getAsJsonObject("cityQrParamConfig");
        assertEquals("01", config.get("qrPayType").getAsString());
        assertEquals("20", config.getAsJsonArray("payWay").get(0).getAsJsonObject().get("payWayCode").getAsString());
        String phone = "13800000002";
        Head head = login(phone);
        ApplyQrcodeRequestBody apply = new ApplyQrcodeRequestBody();
        apply.setPhoneNum(phone);
        apply.setQrPayType("02");
        // Pay type 02 is refused with 09. After the card is opened, a second apply also gets 09,
        // so a phone has only one card.
        assertEquals("09", code(client.applyQrCard(head, apply)));
        String cardNo = openCard(head, phone);
        assertEquals("09", code(client.applyQrCard(head, apply)));

        QrcodeStatusQueryRequestBody query = new QrcodeStatusQueryRequestBody();
        query.setPhoneNum(phone);
        JsonObject card = ok(client.queryCardInfo(head, query));
        assertEquals("01", card.get("qrCardStatus").getAsString());
        // A newly opened card is bound only to way 00.
        assertEquals("[{\"payWayCode\":\"00\"}]", card.get("bindWay").toString());

        PullQrcodeRequestBody pull = new PullQrcodeRequestBody();
        pull.setPhoneNum(phone);
        pull.setPlatformUserId(card.get("platformUserId").getAsString());
        pull.setQrCardNo(cardNo);
        // With the balance one below allowLowestAmt the pull is refused with 03. The increment
        // brings it to exactly allowLowestAmt, which passes, so the lowest amount itself is
        // allowed.
        server.card(phone).balance = config.get("allowLowestAmt").getAsLong() - 1;
        assertEquals("03", code(client.pullQrcode(head, pull)));
        server.card(phone).balance++;
        // The QR data begins with 01 followed by the card number.
        assertTrue(ok(client.pullQrcode(head, pull)).get("qrData").getAsString().startsWith("01" + cardNo));
    }

    @Test
    public void boundWechatPayLetsAnEmptyPurseRideAndUnknownWaysAreRefused() {
        String phone = "13800000003";
        Head head = login(phone);
        String cardNo = openCard(head, phone);
        BindUnBindPayWayRequestBody way = new BindUnBindPayWayRequestBody();
        way.setPhoneNum(phone);
        way.setPayWayCode("20");
        way.setOperateType("01");
        // Binding way 20 comes first, so the card is never left without a way when 00 is unbound;
        // the answer then lists only 20.
        ok(client.bindOrUnbindPayWay(head, way));
        way.setPayWayCode("00");
        way.setOperateType("02");
        assertEquals("[{\"payWayCode\":\"20\"}]", ok(client.bindOrUnbindPayWay(head, way)).get("bindWay").toString());
        // Unbinding a way that is no longer bound gets 03, as does binding the unknown way 99.
        assertEquals("03", code(client.bindOrUnbindPayWay(head, way)));
        way.setPayWayCode("99");
        way.setOperateType("01");
        assertEquals("03", code(client.bindOrUnbindPayWay(head, way)));

        PullQrcodeRequestBody pull = new PullQrcodeRequestBody();
        pull.setPhoneNum(phone);
        pull.setQrCardNo(cardNo);
        pull.setPayWay("20");
        // No balance is set for this card, yet the pull with bound way 20 succeeds; the pull with
        // the unbound way 00 is refused with 03.
        ok(client.pullQrcode(head, pull));
        pull.setPayWay("00");
        assertEquals("03", code(client.pullQrcode(head, pull)));
    }
}
