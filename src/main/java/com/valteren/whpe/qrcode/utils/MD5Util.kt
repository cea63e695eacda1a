/*
 * Hashes UTF-8 text with MD5 into 32 lower-case hex characters, two per byte, so a byte of -1
 * gives "ff".
 */
package com.valteren.whpe.qrcode.utils

import java.security.MessageDigest

class MD5Util {
    /** Lower-case hex of the MD5 of the UTF-8 bytes. */
    fun md5Digest(src: String): String =
        MessageDigest.getInstance("MD5").digest(src.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
}
