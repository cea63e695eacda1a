/*
 * Checks that DataEncrypt round-trips a phone number with the app's own key, that DesCipher with
 * another key does not recover it, and that an empty string and null both give an empty string.
 */
package com.prinolix.qrcode.yangquan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.prinolix.qrcode.yangquan.codec.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataEncryptTest {

    @Test
    public void encodesAndDecodesWithTheAppKeyOnly() {
        Context context = RuntimeEnvironment.getApplication();
        String encoded = DataEncrypt.encode(context, "13912340001");
        assertNotEquals("13912340001", encoded);
        assertEquals("13912340001", DataEncrypt.decode(context, encoded));
        // A key other than the app's must not give back the plain number.
        assertNotEquals("13912340001", DesCipher.decrypt(encoded, "otherkey"));
        assertEquals("", DataEncrypt.encode(context, ""));
        assertEquals("", DataEncrypt.decode(context, null));
    }
}
