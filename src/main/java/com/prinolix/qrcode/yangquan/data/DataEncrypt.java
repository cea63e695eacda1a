/*
 * Encrypts and decrypts strings with DesCipher, using the key read from the data_password string
 * resource; null or empty input returns an empty string without calling the cipher.
 */
package com.prinolix.qrcode.yangquan.data;

import android.content.Context;
import android.text.TextUtils;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.codec.DesCipher;

public class DataEncrypt {

	/**
	 * 加密
	 * @param src 源数据
	 */
	public static String encode(Context context, String src) {
		if(TextUtils.isEmpty(src)) {
			return "";
		}
		return DesCipher.encrypt(src, context.getString(R.string.data_password));

	}
	
	/**
	 * 解密
	 * @param encPassword 已加密的数据
	 */
	public static String decode(Context context, String encPassword) {
		if(TextUtils.isEmpty(encPassword)) {
			return "";
		}
		return DesCipher.decrypt(encPassword, context.getString(R.string.data_password));
	}

}
