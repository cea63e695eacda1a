/*
 * Hashes text with the qrcode library's MD5Util, making a new instance for each call.
 */
package com.prinolix.qrcode.yangquan.util;

import com.valteren.whpe.qrcode.utils.MD5Util;

public class HashUtil {
    /** Lower-case hex MD5 of the text. */
    public static String hash(String text) {
        return new MD5Util().md5Digest(text);
    }
}
