/*
 * Renders text as a QR code bitmap. zxing's QRCodeWriter produces a BitMatrix at the requested
 * size, including its quiet-zone margin. Each cell is then copied into an ARGB pixel array and set
 * on a new bitmap.
 */
package com.prinolix.qrcode.yangquan.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Draws text as a QR code (zxing). */
public class QrBitmapUtil {
    /** A width x height bitmap of the QR code, black on white; null if the content can't be encoded. */
    public static Bitmap createQrBitmap(String content, int width, int height) {
        try {
            // Only WriterException leads to null. zxing throws IllegalArgumentException for empty
            // content or a non-positive size, and that isn't caught here.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // Row-major: pixel (x, y) sits at y * width + x. A 300 x 300 code needs 90,000 ints.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A true cell is a dark module and becomes black; everything else becomes
                    // white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
