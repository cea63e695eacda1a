/*
 * Wraps the "login" preferences file. The status is stored as a plain boolean, while phone, uid
 * and token go through DataEncrypt on save and read. BusCall reads uid and token at each start.
 */
package com.prinolix.qrcode.yangquan.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The login: status, phone, uid and token, the last three kept encrypted. */
public class SharePreferenceLogin {
	private static final String SHAREDATA = "login";

	private static final String KEY_STATUS = "status";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";

	/**
	 * The Context is kept because DataEncrypt needs it for every encode and decode.
	 */
	private Context context;
	private SharedPreferences mShare;

	public SharePreferenceLogin(Context context) {
		this.context = context;
		mShare = context.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE);
	}

	public boolean saveLoginStatus(boolean status) {
		// commit writes synchronously and returns whether the write succeeded.
		return mShare.edit().putBoolean(KEY_STATUS, status).commit();
	}

	public boolean getLoginStatus() {
		// Reads false until a status has been saved.
		return mShare.getBoolean(KEY_STATUS, false);
	}

	public boolean saveLoginPhone(String phone) {
		return save(KEY_PHONE, phone);
	}

	public String getLoginPhone() {
		return read(KEY_PHONE);
	}

	public boolean saveUid(String uid) {
		return save(KEY_UID, uid);
	}

	public String getUid() {
		return read(KEY_UID);
	}

	public boolean saveToken(String token) {
		return save(KEY_TOKEN, token);
	}

	public String getToken() {
		return read(KEY_TOKEN);
	}

	public boolean clear() {
		// This also removes the status, so getLoginStatus reads false afterwards.
		return mShare.edit().clear().commit();
	}

	private boolean save(String key, String value) {
		return mShare.edit().putString(key, DataEncrypt.encode(context, value)).commit();
	}

	private String read(String key) {
		// For a key that was never saved, what comes back depends on DataEncrypt.decode.
		return DataEncrypt.decode(context, mShare.getString(key, ""));
	}
}
