/*
 * Gives each test a new user on the shared stub server, logged in through the same network client
 * the app uses, and saves that login and the QR parameters in the app's preferences. The
 * constructor must finish before any activity starts, so that the saved login and parameters are
 * already there. The instance helpers chain the stub's calls and all send the shared head, which
 * carries this user's uid and token. Every answer goes through data, which requires respCode "01".
 * The static helpers start activities and pump the main looper, because answers arrive from other
 * threads.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;
import appserver.TestServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.data.SharePreferenceParam;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.*;

import io.reactivex.Observable;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A new user logged in (saved as the app saves it) and the stub set up through the app's network client. */
class BusFixture {
    /**
     * Static, so it counts every fixture in the test JVM and each one gets its own phone: the
     * first gets 13900000001, the second 13900000002.
     */
    private static int users;
    final AppServer server = TestServer.get();
    final QrcodeRequest client = QrcodeRequest.Companion.getInstance("");
    /**
     * A single header shared by every request: the constructor fills the city code and time, then
     * adds uid and token once login succeeds.
     */
    final Head head = new Head();

    BusFixture() {
        String phone = "1390000" + String.format("%04d", ++users);
        head.setCityCode("02991650");
        head.setCurrentTime("20240101120000");
        QuerySmsRequestBody sms = new QuerySmsRequestBody();
        sms.setPhoneNum(phone);
        // The SMS request must come first, because it makes the server hold a code for this phone,
        // which smsCode reads on the next step.
        data(client.querySms(head, sms));
        LoginRequestBody login = new LoginRequestBody();
        login.setPhoneNum(phone);
        login.setCheckCode(server.smsCode(phone));
        JsonObject user = data(client.login(head, login));
        // Copying uid and token into head makes every later call in this fixture go out as this
        // user.
        head.setUid(user.get("uid").getAsString());
        head.setToken(user.get("token").getAsString());
        // These are written through the app's own preference class, so activities started later
        // find a logged-in user.
        SharePreferenceLogin prefs = new SharePreferenceLogin(RuntimeEnvironment.getApplication());
        prefs.saveLoginStatus(true);
        prefs.saveLoginPhone(phone);
        prefs.saveUid(head.getUid());
        prefs.saveToken(head.getToken());
        // The QR parameter answer is stored as its JSON text, the form saveParamInfos takes.
        new SharePreferenceParam(RuntimeEnvironment.getApplication())
                .saveParamInfos(data(client.loadQrParam(head, new LoadQrParamConfigRequestBody())).toString());
    }

    static JsonObject data(Observable<String> call) {
        // blockingFirst blocks the calling thread until the first emission, so callers get the
        // answer synchronously. The assertion message is the whole answer, so a failing code shows
        // what the server sent.
        JsonObject answer = JsonParser.parseString(call.blockingFirst()).getAsJsonObject();
        assertEquals(answer.toString(), "01", answer.get("respCode").getAsString());
        return answer.getAsJsonObject("data");
    }

    JsonElement line(String routeId, String queryType, LocalDate runDate) {
        QueryTicketByLineIdRequestBody body = new QueryTicketByLineIdRequestBody();
        body.setRouteId(routeId);
        body.setQueryType(queryType);
        // A null runDate is sent as an empty string. Otherwise the ISO form is sent, for example
        // 2024-01-02.
        body.setRunDate(runDate == null ? "" : runDate.toString());
        JsonObject data = data(client.queryTicketByLineId(head, body));
        // Query type "0" answers with a single route object. Every other type answers with "list",
        // which lock reads as an array of runs.
        return "0".equals(queryType) ? data.get("customRouteInfo") : data.get("list");
    }

    /** Locks tickets of the run of routeId leaving at runTime tomorrow. */
    JsonObject lock(String routeId, String runTime, int count) {
        // Reads the type "2" run list for tomorrow and picks the run whose runTime text matches
        // exactly, for example "06:30".
        for (JsonElement run : (JsonArray) line(routeId, "2", LocalDate.now().plusDays(1))) {
            if (run.getAsJsonObject().get("runTime").getAsString().equals(runTime)) {
                GenerateTicketOrderInfoRequestBody body = new GenerateTicketOrderInfoRequestBody();
                body.setRouteRunId(run.getAsJsonObject().get("routeRunId").getAsString());
                body.setTicketCount("" + count);
                return data(client.generateTicketOrderInfo(head, body));
            }
        }
        // No run at that time ends the test, with the route and time in the message.
        throw new AssertionError(routeId + " " + runTime);
    }

    JsonObject order(String preOrderId) {
        OrderQueryRequestBody body = new OrderQueryRequestBody();
        // Type "02" makes selectPram be read as the preOrderId.
        body.setSelectPramType("02");
        body.setSelectPram(preOrderId);
        return data(client.queryOder(head, body));
    }

    /** A paid ticket (the billing stand-in marks its pay order paid); its ticketId. */
    String ticket(String routeId, String runTime) {
        // Locks one seat, places a pay order for the lock's amount and preOrderId, marks that
        // merchant order paid on the server, and then reads the ticketId back from the order
        // query.
        JsonObject lock = lock(routeId, runTime, 1);
        UnifiedOrderRequestBody body = new UnifiedOrderRequestBody();
        body.setRechargeAmount(lock.get("ticketAmount").getAsInt());
        body.setPayPurpose("09");
        body.setPayWay("20");
        body.setPreOrderId(lock.get("preOrderId").getAsString());
        server.markPaid(data(client.unifiedOrder(head, body)).get("merchantOrderNo").getAsString());
        return order(body.getPreOrderId()).get("ticketId").getAsString();
    }

    JsonObject ticketInfo(String ticketId) {
        QueryTicketByTicketIdRequestBody body = new QueryTicketByTicketIdRequestBody();
        body.setTicketId(ticketId);
        return data(client.queryTicketByTicketId(head, body));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through its startup calls. The following idle runs whatever
        // that startup posted to the main looper. The intent may be null.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only tasks already queued on the main looper. Work on background threads is not
        // waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (answers come from threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep plus an idle, about five seconds in all. The
        // condition is checked once more at the end, so a timeout fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
