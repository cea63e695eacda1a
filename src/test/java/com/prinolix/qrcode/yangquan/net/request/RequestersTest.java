/*
 * Calls every network requester against the stub server and checks that each one hands its answer,
 * or its error, to its callback on the main thread. A stopped server must produce each requester's
 * own error callback, and an expired token must lead to the login screen. setUp starts the main
 * activity, accepts the privacy prompt and waits for the parameters to be saved. Callbacks are
 * dynamic proxies that record each call, answer waits for the next record, and logIn runs the SMS
 * and login requests and stores the result.
 */
package com.prinolix.qrcode.yangquan.net.request;

import static com.prinolix.qrcode.yangquan.activity.ActivityMainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;
import appserver.TestServer;

import com.prinolix.qrcode.yangquan.activity.ActivityLogin;
import com.prinolix.qrcode.yangquan.activity.ActivityMain;
import com.prinolix.qrcode.yangquan.net.getbean.LoginBean;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Each requester hands its parsed answer, or its error, to its callback on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class RequestersTest {
    private AppServer server;
    private ActivityMain activity;
    /** "method arg0" of each callback call, in order. */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Builds and shows the main activity, then runs what its startup posted to the main
        // looper.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks the privacy box and presses its confirm button, then polls until parameter info
        // has been saved.
        activity.popRequestPrivacy.cb_privacy.setChecked(true);
        activity.popRequestPrivacy.btn_pos.performClick();
        waitFor(() -> !activity.sharePreferenceParam.getParamInfos().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private <T> T callback(Class<T> type) {
        // Implements any callback interface. Each callback method must take at least one argument,
        // because args[0] is read. It must return void or an object, because the handler returns
        // null. A call off the main thread fails the assertion inside the handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(new Object[]{method.getName(), args[0]});
            return null;
        });
    }

    /** Waits for the next callback call and checks its method. */
    private Object answer(String method) throws Exception {
        // n is the count before waiting, so calls.get(n) is the first call recorded after it.
        int n = calls.size();
        waitFor(() -> calls.size() > n);
        assertEquals(method, calls.get(n)[0]);
        return calls.get(n)[1];
    }

    @SuppressWarnings("unchecked")
    private String code(String method) throws Exception {
        // For these callbacks the first argument is a string list whose element 0 is the response
        // code, for example "01".
        return ((ArrayList<String>) answer(method)).get(0);
    }

    private void logIn(String phone) throws Exception {
        new QuerySmsRequester(activity, callback(QuerySmsRequester.QuerySmsCallback.class)).querySms(phone);
        assertEquals("01", code("onSuccess"));
        // The check code is the one the server holds for this phone after the SMS request.
        new LoginRequester(activity, callback(LoginRequester.LoginCallback.class)).login(phone, server.smsCode(phone));
        ArrayList<String> login = (ArrayList<String>) answer("showLoginResult");
        // Element 2 of the login result is the JSON body, parsed into a LoginBean for uid and
        // token.
        LoginBean bean = (LoginBean) ResponseParser.parseJson(login.get(2), new LoginBean());
        // Saves phone, uid and token where the requesters look for them. Unlike BusFixture, the
        // login status flag is not saved.
        activity.sharePreferenceLogin.saveLoginPhone(phone);
        activity.sharePreferenceLogin.saveUid(bean.getUid());
        activity.sharePreferenceLogin.saveToken(bean.getToken());
    }

    @Test
    public void everyRequesterAnswersOnTheUiThread() throws Exception {
        // Each test uses its own phone, and the fixture's numbers start 1390000, so server state
        // for one user never reaches another.
        String phone = "13912340002";
        logIn(phone);
        new QrcodeStatusRequester(activity, callback(QrcodeStatusRequester.QrcodeStatusCallback.class)).queryQrcodeStatus(phone, "01");
        assertEquals("01", code("showCardInfo"));
        new ApplyQrcodeRequester(activity, callback(ApplyQrcodeRequester.ApplyQrcodeCallback.class)).applyQrcode(phone, "01");
        assertEquals("01", code("onSuccess"));
        // The card only exists after the apply step, and its balance is set before the pull
        // request.
        String cardNo = server.card(phone).qrCardNo;
        server.card(phone).balance = 1000;
        new PullQrcodeRequester(activity, callback(PullQrcodeRequester.PullQrcodeCallback.class))
                .pullQrcode(phone, server.card(phone).platformUserId, cardNo, "00");
        assertEquals("01", code("onSuccess"));
        new ConsumeDetailRequester(activity, callback(ConsumeDetailRequester.ConsumeDetailCallback.class))
                .queryConsumeDetail(phone, server.card(phone).platformUserId, cardNo, "tradeData");
        assertEquals("01", code("showConsumeDetails"));
        new UnifiedOrderRequester(activity, callback(UnifiedOrderRequester.UnifiedOrderCallback.class))
                .requestUnifiedOrder(1000, "00", cardNo, "20", phone, "", "", "");
        assertEquals("01", code("showOrderResult"));
        new OrderQueryRequester(activity, callback(OrderQueryRequester.OrderQueryCallback.class)).queryOrder("", "03", "");
        assertEquals("01", code("showOrders"));
        new VersionCheckRequester(activity, callback(VersionCheckRequester.VersionCheckCallback.class)).checkVersion();
        assertEquals("01", code("onSuccess"));
        new NewsListRequester(activity, callback(NewsListRequester.NewsListCallback.class)).queryNewsList("firstPage", phone, "111");
        // The list answer is kept so that the first item's contentId can be used in the content
        // request.
        QueryNewsListAckBody news = (QueryNewsListAckBody) answer("showNewsList");
        new NewsListAltRequester(activity, callback(NewsListAltRequester.NewsListAltCallback.class)).queryNewsListAlt("firstPage", phone, "14");
        assertNotNull(answer("showNewsList"));
        new NewsContentRequester(activity, callback(NewsContentRequester.NewsContentCallback.class))
                .queryNewsContent(news.getContentList().get(0).getContentId());
        assertEquals("html", ((QueryNewsContentAckBody) answer("showContent")).getContentType());
        // a typed answer with an error code ends in the error callback
        new NewsContentRequester(activity, callback(NewsContentRequester.NewsContentCallback.class)).queryNewsContent("nothing");
        answer("showError");
    }

    @Test
    public void everyRequesterReportsAnUnreachableServer() throws Exception {
        String phone = "13912340003";
        logIn(phone);
        // The finally block restarts the server even when an assertion fails, so later tests still
        // find it running.
        server.stop();
        try {
            new QuerySmsRequester(activity, callback(QuerySmsRequester.QuerySmsCallback.class)).querySms(phone);
            // Each requester reports errors through a callback with its own name, and answer
            // checks that name.
            answer("onError2");
            new LoginRequester(activity, callback(LoginRequester.LoginCallback.class)).login(phone, "123456");
            answer("showError");
            new QrcodeStatusRequester(activity, callback(QrcodeStatusRequester.QrcodeStatusCallback.class)).queryQrcodeStatus(phone, "01");
            answer("showError");
            new ApplyQrcodeRequester(activity, callback(ApplyQrcodeRequester.ApplyQrcodeCallback.class)).applyQrcode(phone, "01");
            answer("onError3");
            new PullQrcodeRequester(activity, callback(PullQrcodeRequester.PullQrcodeCallback.class)).pullQrcode(phone, "", "", "00");
            answer("onError5");
            new ConsumeDetailRequester(activity, callback(ConsumeDetailRequester.ConsumeDetailCallback.class)).queryConsumeDetail(phone, "", "", "busData");
            answer("showError");
            new UnifiedOrderRequester(activity, callback(UnifiedOrderRequester.UnifiedOrderCallback.class)).requestUnifiedOrder(1000, "00", "", "20", phone, "", "", "");
            answer("showError2");
            new OrderQueryRequester(activity, callback(OrderQueryRequester.OrderQueryCallback.class)).queryOrder("", "03", "");
            answer("showError");
            new VersionCheckRequester(activity, callback(VersionCheckRequester.VersionCheckCallback.class)).checkVersion();
            answer("onError4");
            new NewsListRequester(activity, callback(NewsListRequester.NewsListCallback.class)).queryNewsList("firstPage", phone, "111");
            answer("showError");
            new NewsListAltRequester(activity, callback(NewsListAltRequester.NewsListAltCallback.class)).queryNewsListAlt("firstPage", phone, "14");
            answer("showError");
        } finally {
            TestServer.restart();
        }
    }

    @Test
    public void anExpiredLoginLeadsToTheLoginScreen() throws Exception {
        String phone = "13912340004";
        logIn(phone);
        // With the token expired, the status answer still arrives through showCardInfo.
        server.expireToken(phone);
        new QrcodeStatusRequester(activity, callback(QrcodeStatusRequester.QrcodeStatusCallback.class)).queryQrcodeStatus(phone, "01");
        ArrayList<String> result = (ArrayList<String>) answer("showCardInfo");
        // Passing the result code and list to checkAllUpadate must start the login screen and
        // clear the saved uid.
        activity.checkAllUpadate(result.get(0), result);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("", activity.sharePreferenceLogin.getUid());
    }
}
