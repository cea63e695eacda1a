/*
 * Sends a WeChat pay order to WeChat through its open SDK. It builds an IWXAPI for the order's
 * appid, registers it, copies the seven pay parameters into a PayReq and sends it. The boolean
 * only says whether WeChat took the request. The payment's outcome arrives later as a
 * WechatPayEvent from WXPayEntryActivity.
 */
package com.prinolix.qrcode.yangquan.util;

import android.app.Activity;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.net.getbean.payunity.WeichatBean;
import com.prinolix.qrcode.yangquan.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Hands a WeChat pay order to WeChat (open SDK); its answer comes back through wxapi.WXPayEntryActivity. */
public class WechatPayLauncher {
    /** True if the request reached WeChat; false (with a toast) if WeChat could not take it. */
    public static boolean launch(Activity activity, WeichatBean bean) {
        // Throws NullPointerException when the answer had no payParam.
        WeichatBean.PayParamBean param = bean.getPayParam();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, param.getAppid());
        // Registers the order's appid before sendReq, so the request is sent under that app.
        api.registerApp(param.getAppid());
        PayReq req = new PayReq();
        req.appId = param.getAppid();
        req.partnerId = param.getPartnerid();
        req.prepayId = param.getPrepayid();
        req.packageValue = param.getPackageValue();
        req.nonceStr = param.getNoncestr();
        req.timeStamp = param.getTimestamp();
        req.sign = param.getSign();
        // True means WeChat accepted the request, not that the payment was made.
        boolean sent = api.sendReq(req);
        if (!sent) {
            ToastUtils.showToast(activity, activity.getString(R.string.wechat_pay_notsent));
        }
        return sent;
    }
}
