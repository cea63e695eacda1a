/*
 * Formats the current time as 14 digits on the 24-hour clock, in the device's default time zone. A
 * new SimpleDateFormat is made per call, so no formatter is shared between threads.
 */
package com.prinolix.qrcode.yangquan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** Now as yyyyMMddHHmmss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
