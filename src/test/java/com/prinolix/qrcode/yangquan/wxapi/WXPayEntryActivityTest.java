/*
 * Checks that WXPayEntryActivity turns a WeChat payment answer into exactly one WechatPayEvent on
 * EventBus and then finishes itself. deliver packs a PayResp into a Bundle and sends it through
 * the SDK's MMessageActV2 channel. Under Robolectric the activity start that results is only
 * recorded, so the test takes that Intent and builds the activity from it. The test is subscribed
 * to the default bus only while the activity is created, so the events list holds just what that
 * creation posted.
 */
package com.prinolix.qrcode.yangquan.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import appserver.TestServer;

import com.prinolix.qrcode.yangquan.toolbean.WechatPayEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in each test and
     * deliver can read its first entry.
     */
    private final List<WechatPayEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.get();
    }

    /**
     * With no thread mode given, EventBus calls this synchronously on the posting thread, so the
     * event is already in the list when create returns.
     */
    @Subscribe
    public void onEvent(WechatPayEvent event) {
        events.add(event);
    }

    /** WeChat's answer, sent the way WeChat sends it (the SDK's message channel), reaches EventBus. */
    private WechatPayEvent deliver(int errCode, String errStr) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.prepayId = "wx123";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Robolectric's shadow records the start that the channel makes, and
        // getNextStartedActivity then reads it.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The test registers just around create, and the finally unregisters even when the
        // assertion fails, so the shared default bus never keeps this instance.
        EventBus.getDefault().register(this);
        try {
            WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // A second post for the same answer fails here.
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void success() {
        // Success is sent with a null errStr.
        assertTrue(deliver(BaseResp.ErrCode.ERR_OK, null).isSuccess());
    }

    @Test
    public void cancel() {
        WechatPayEvent event = deliver(BaseResp.ErrCode.ERR_USER_CANCEL, "取消");
        assertFalse(event.isSuccess());
        assertEquals("取消", event.getMessage());
    }
}
