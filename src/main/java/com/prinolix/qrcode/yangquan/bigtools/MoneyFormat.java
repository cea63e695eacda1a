/*
 * The 0.00 pattern keeps a leading zero and two places, so 0.5 gives "0.50".
 */
package com.prinolix.qrcode.yangquan.bigtools;

import java.text.DecimalFormat;

/** Yuan amounts as shown: two decimals, so 2.5 gives "2.50". */
public class MoneyFormat {
    public static String format(double yuan) {
        return new DecimalFormat("0.00").format(yuan);
    }
}
