/*
 * Receives WeChat's callback intents, whether on a fresh start or a redelivery to a running
 * instance. Both go through handle, which passes the intent to the SDK so it can call onReq or
 * onResp on this activity.
 */
package com.prinolix.qrcode.yangquan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prinolix.qrcode.yangquan.toolbean.WechatPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/** WeChat opens this with its answer to a pay request; the answer goes out on EventBus as a WechatPayEvent. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the one that first
        // started the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // A new API object is made for each intent. When handleIntent reports it did not handle
        // the intent, no callback will come, so the activity closes here rather than staying open
        // with nothing to show.
        if (!WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode ERR_OK counts as success; cancel and every other code give false, and
            // errStr is passed on unchanged.
            EventBus.getDefault().post(new WechatPayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errStr));
        }
        // Every response ends the activity, whether or not it is a pay result.
        finish();
    }
}
