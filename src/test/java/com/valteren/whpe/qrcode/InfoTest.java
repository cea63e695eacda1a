/*
 * Tests the QrcodeRequest calls that need no card: the version check, the Meituan url,
 * pass-through, the news list and detail, and main. Each test gets the server and a client in
 * setUp. The news list and detail calls return typed ack bodies instead of JSON strings. The last
 * test points main at the server through the qrcode.baseurl property and at a temporary folder
 * through user.dir, then checks the html files written there against the list and the details.
 */
package com.valteren.whpe.qrcode;

import static com.valteren.whpe.qrcode.AccountTest.head;
import static com.valteren.whpe.qrcode.AccountTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import appserver.TestServer;
import com.google.gson.JsonObject;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsContentAckBody;
import com.valteren.whpe.qrcode.bean.ack.QueryNewsListAckBody;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.MTHtmlRequestBody;
import com.valteren.whpe.qrcode.bean.request.QueryNewsContentRequestBody;
import com.valteren.whpe.qrcode.bean.request.QueryNewsListRequestBody;
import com.valteren.whpe.qrcode.bean.request.TransparentRequestBody;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Version check, Meituan url, pass-through, news list and detail, and main writing the news as html files. */
public class InfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private QrcodeRequest client;

    @Before
    public void setUp() {
        server = TestServer.get();
        client = QrcodeRequest.Companion.getInstance(server.baseUrl());
    }

    private QueryNewsListAckBody news(String pageChoose) {
        QueryNewsListRequestBody body = new QueryNewsListRequestBody();
        body.setSpaceId("111");
        body.setPageChoose(pageChoose);
        // Unlike AccountTest's helpers, this blocks on a typed observable and returns the parsed
        // ack body itself.
        return client.queryNewsList(head(), body).blockingFirst();
    }

    private QueryNewsContentRequestBody content(String contentId) {
        QueryNewsContentRequestBody body = new QueryNewsContentRequestBody();
        body.setContentId(contentId);
        return body;
    }

    @Test
    public void versionCheckForcesAnUpdateBelowTheLowestVersionOnly() {
        Head head = head();
        // 0.9.8 forces an update; 1.1.10 needs one but does not force it; 1.2.0, head()'s own
        // version, needs none.
        head.setAppVersion("0.9.8");
        JsonObject old = ok(client.versionCheck(head));
        assertEquals("1", old.get("forceUpdate").getAsString());
        head.setAppVersion("1.1.10");
        JsonObject usable = ok(client.versionCheck(head));
        assertEquals("1", usable.get("needUpdate").getAsString());
        assertEquals("0", usable.get("forceUpdate").getAsString());
        head.setAppVersion("1.2.0");
        assertEquals("0", ok(client.versionCheck(head)).get("needUpdate").getAsString());
    }

    @Test
    public void meituanUrlNamesThePhoneAndPassThroughComesBackAsSent() {
        MTHtmlRequestBody mt = new MTHtmlRequestBody();
        mt.setPhoneNum("13800000021");
        // The url starts with the server's base url, the mtHtml/back path and the phone, and more
        // parameters follow after the ampersand.
        assertTrue(ok(client.meiTuanHtml(head(), mt)).get("url").getAsString()
                .startsWith(server.baseUrl() + "mtHtml/back?phoneNum=13800000021&"));
        TransparentRequestBody body = new TransparentRequestBody();
        // Non-ASCII text, quotes, an ampersand and a trailing newline must come back unchanged, so
        // nothing on the way escapes or trims the content.
        body.setContent("{\"卡\":\"a&b\"}\n");
        assertEquals(body.getContent(), ok(client.transparent(head(), body)).get("content").getAsString());
    }

    @Test
    public void newsListPagesAndDetailAreTypedAndAnUnknownItemEndsInOnError() {
        // The first page holds 10 items and the last page holds 2.
        QueryNewsListAckBody first = news("firstPage");
        assertEquals(10, first.getContentList().size());
        assertEquals(2, news("lastPage").getContentList().size());
        QueryNewsContentAckBody detail = client.queryNewsDetail(head(), content(first.getContentList().get(0).getContentId())).blockingFirst();
        assertEquals("html", detail.getContentType());
        // The detail's html contains the item's name, which ties it to the listed item.
        assertTrue(detail.getContent().contains(first.getContentList().get(0).getContentName()));
        // test() subscribes a TestObserver. An unknown id gives no value and ends in onError
        // carrying the server's message.
        client.queryNewsDetail(head(), content("nosuch")).test().assertNoValues()
                .assertError(e -> e.getMessage().equals("内容不存在：nosuch"));
    }

    @Test
    public void mainWritesEachNewsItemOfTheFirstPageAsHtml() throws Exception {
        File dir = tmp.newFolder();
        // user.dir is saved, and the finally restores it and clears the base url property, so
        // later tests see the JVM's own values even if main fails.
        String userDir = System.getProperty("user.dir");
        System.setProperty("qrcode.baseurl", server.baseUrl());
        System.setProperty("user.dir", dir.getPath());
        try {
            QrcodeRequest.main(new String[0]);
        } finally {
            System.setProperty("user.dir", userDir);
            System.clearProperty("qrcode.baseurl");
        }
        QueryNewsListAckBody first = news("firstPage");
        // One file for each of the 10 first-page items, named after the item.
        assertEquals(10, new File(dir, "html").list().length);
        // Item 9 is the last one of the first page.
        String name = first.getContentList().get(9).getContentName();
        String content = client.queryNewsDetail(head(), content(first.getContentList().get(9).getContentId())).blockingFirst().getContent();
        String html = new String(Files.readAllBytes(new File(dir, "html/" + name + ".html").toPath()), StandardCharsets.UTF_8);
        // The file wraps the detail content unchanged inside the html and body tags.
        assertTrue(html.startsWith("<html>") && html.contains("<body>" + content + "</body>"));
    }
}
