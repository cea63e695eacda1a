/*
 * Stores and reads one boolean flag, whether the user agreed to the electronic QR code payment
 * service terms, in a private SharedPreferences file. The constructor opens the file and creates
 * one Editor, and every write and clear() reuses that Editor and commits synchronously.
 */
package com.prinolix.qrcode.yangquan.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceOther {
	private static final String SHAREDATA = "";// 共享preferences关键字

	private Context context = null;
	private SharedPreferences mShare = null;// 公共的数据
	/**
	 * Shared by every method. Each change is committed before its method returns, so no edit stays
	 * pending between calls.
	 */
	private SharedPreferences.Editor mEditor = null;// 公共的Editor

	//是否同意了电子二维码支付服务协议
	private final static String KEY_QRCODEPAYSTATUS = "";
	
	public SharePreferenceOther(Context context) {
		if(context == null) {
			throw new NullPointerException("context cannot be null!");
		}
		this.context = context;
		mShare = context.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE);
		mEditor = mShare.edit();
	}


	/**
	 * 保存是否同意电子二维码
	 */
	public boolean saveAgreeQrcodePayStatus(boolean agreeQrcodePay) {
		if(mShare == null) {
			throw new NullPointerException("sharepreference error");
		}
		if(mEditor == null) {
			throw new NullPointerException("must have a SharePreferenceLogin instance first");
		}
		mEditor.putBoolean(KEY_QRCODEPAYSTATUS, agreeQrcodePay);
		return mEditor.commit();
	}

	/**
	 * 获取是否同意电子二维码
	 */
	public boolean getAgreeQrcodePayStatus() {
		if(mShare == null) {
			throw new NullPointerException("sharepreference error");
		}
		if(mEditor == null) {
			throw new NullPointerException("must have a SharePreferenceLogin instance first");
		}
		// Returns false when the flag was never saved or after clear().
		return mShare.getBoolean(KEY_QRCODEPAYSTATUS, false);
	}



	public boolean clear() {
		if(mShare == null) {
			throw new NullPointerException("sharepreference error");
		}
		if(mEditor == null) {
			throw new NullPointerException("must have a SharePreferenceLogin instance first");
		}
		// Removes every key in this preferences file, not only the agreement flag.
		mEditor.clear();
		return mEditor.commit();
	}
}
