/*
 * Read-only uid and token from a login answer, filled by field name.
 */
package com.prinolix.qrcode.yangquan.net.getbean;

public class LoginBean {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
