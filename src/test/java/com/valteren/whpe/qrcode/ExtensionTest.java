/*
 * Checks the Kotlin helpers of utils/extension through their Java facades StringExtKt and
 * ListExtKt.
 */
package com.valteren.whpe.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valteren.whpe.qrcode.utils.extension.ListExtKt;
import com.valteren.whpe.qrcode.utils.extension.StringExtKt;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** The rules of utils/extension: hex strings of even length, zero padding, a short last list group. */
public class ExtensionTest {
    @Test
    public void hexStringsNeedAnEvenLength() {
        // Indexes count bytes of two hex characters, and the end is exclusive and clamped: (1, 2)
        // gives B2 and (1, 9) gives B2C3.
        assertEquals("B2", StringExtKt.subByte("A1B2C3", 1, 2));
        assertEquals("B2C3", StringExtKt.subByte("A1B2C3", 1, 9));
        try {
            StringExtKt.subByte("A1B", 0, 1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("only support even length", expected.getMessage());
        }
        // The hex is read as UTF-8: 41 and 42 give A and B, and the last three bytes give one
        // character.
        assertEquals("AB\u4e58", StringExtKt.ascii2Str("4142e4b998"));
        // Odd length here yields an empty string rather than the exception subByte throws.
        assertEquals("", StringExtKt.ascii2Str("41424"));
        assertEquals("\u4e58A", StringExtKt.unicodeToString(StringExtKt.toUnicode("\u4e58A")));
    }

    @Test
    public void stringGroupsArePaddedWithZerosAndListGroupsEndShort() {
        // The string version pads its last group with zeros, so 12345 in fours gives 1234 and
        // 5000. The list version below leaves the last group short, and an empty list gives no
        // groups.
        assertEquals(Arrays.asList("1234", "5000"), StringExtKt.splitByLen("12345", 4));
        assertEquals(Arrays.asList("12", "34"), StringExtKt.splitByLen("1234", 2));
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Collections.singletonList(5)),
                ListExtKt.splitByLen(Arrays.asList(1, 2, 3, 4, 5), 2));
        assertEquals(Collections.singletonList(Arrays.asList(1, 2)), ListExtKt.splitByLen(Arrays.asList(1, 2), 3));
        assertTrue(ListExtKt.splitByLen(Collections.emptyList(), 3).isEmpty());
    }
}
