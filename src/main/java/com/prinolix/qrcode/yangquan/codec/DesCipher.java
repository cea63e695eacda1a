/*
 * Encrypts strings to Base64 text and back using DES in CBC mode with PKCS5 padding, with
 * Base64Util providing the text form. Both methods build the key the same way from passWord's
 * bytes in the platform default charset and use the same fixed IV, so a string from encrypt
 * decrypts only with the same passWord. Neither method throws: a failure prints a stack trace and
 * falls back to a return value.
 */
package com.prinolix.qrcode.yangquan.codec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    /**
     * Returns null for null content or on any failure, such as a null passWord or one shorter than
     * 8 bytes, which DESKeySpec rejects. Only the first 8 key bytes are used.
     */
    public static String encrypt(String content, String passWord) {
        String result = null;
        if (content != null) {
            try {
                DESKeySpec dks = new DESKeySpec(passWord.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(dks);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                // Content is encoded as UTF-8 before encryption, which matches the UTF-8 decoding
                // in decrypt.
                byte[] encryptedData = cipher.doFinal(content.getBytes("UTF-8"));
                result = Base64Util.encode(encryptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String decrypt(String content, String passWord) {
        // on failure the input is returned unchanged
        String result = content;

        if (content != null) {
            try {

                DESKeySpec dks = new DESKeySpec(passWord.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(dks);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
                cipher.init(Cipher.DECRYPT_MODE, key, iv);

                // For malformed Base64, decode returns null and the cipher call rejects it, so the
                // catch leaves the input as the result.
                byte[] dataRaw = Base64Util.decode(content);
                result = new String(cipher.doFinal(dataRaw), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
