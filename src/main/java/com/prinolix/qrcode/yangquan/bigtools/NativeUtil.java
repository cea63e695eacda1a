/*
 * Loads the native-lib library when the class initializes, then exposes a native signature check
 * that takes a Context.
 */
package com.prinolix.qrcode.yangquan.bigtools;

import android.content.Context;

public class NativeUtil {
    static {
        System.loadLibrary("native-lib");
    }

    public static native String checkSignature(Context context);
}
