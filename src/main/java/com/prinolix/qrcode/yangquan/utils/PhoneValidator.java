package com.prinolix.qrcode.yangquan.utils;

import java.util.regex.Pattern;

public class PhoneValidator {
    /**
     * A 1, then a digit from 3 to 9, then nine more digits: 11 digits in all. A number starting
     * with 12, or one with spaces or +86, fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
