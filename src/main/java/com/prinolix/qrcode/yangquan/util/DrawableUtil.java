/*
 * Loads a drawable resource through ContextCompat, which picks the right call for the device's API
 * level.
 */
package com.prinolix.qrcode.yangquan.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtil {
    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }
}
