/*
 * Builds the news screen straight from an intent carrying a title and the content id "111003",
 * after the usual agreeing start. It checks that the stub's item appears as HTML data in the web
 * view and the title appears in the title view.
 */
package com.prinolix.qrcode.yangquan.activity;

import static com.prinolix.qrcode.yangquan.activity.ActivityMainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import appserver.TestServer;

import com.prinolix.qrcode.yangquan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewsAndAdvertiseWebTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void showsTheStubItemAsHtml() throws Exception {
        ActivityMain main = AppUser.start();
        Intent intent = new Intent(main, ActivityNewsAndAdvertiseWeb.class)
                .putExtra("title", "乘车码使用说明").putExtra("contentid", "111003");
        ActivityNewsAndAdvertiseWeb news = Robolectric.buildActivity(ActivityNewsAndAdvertiseWeb.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) news.findViewById(R.id.wv_news));
        // The content arrives over the network, so the test polls until the web view has received
        // data through loadDataWithBaseURL rather than a URL.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>乘车码使用说明</h3>"));
        assertEquals("乘车码使用说明", AppUser.text(news, R.id.tv_title));
    }
}
