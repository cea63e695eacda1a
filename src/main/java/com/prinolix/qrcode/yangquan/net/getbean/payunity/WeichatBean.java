/*
 * Read-only answer for a WeChat payment: the merchant order number and the parameters
 * WechatPayLauncher copies one to one into a PayReq.
 */
package com.prinolix.qrcode.yangquan.net.getbean.payunity;

import com.google.gson.annotations.SerializedName;

/** A unified order paid through WeChat: the order and WeChat's pay parameters. */
public class WeichatBean {
    private String merchantOrderNo;
    private PayParamBean payParam;

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public PayParamBean getPayParam() {
        return payParam;
    }

    public static class PayParamBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword and can't name a field, so this annotation maps the JSON key
         * package onto packageValue.
         */
        @SerializedName("package")
        private String packageValue;
        private String noncestr;
        /**
         * Kept as a string, because PayReq.timeStamp is a String and is passed on unchanged.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
