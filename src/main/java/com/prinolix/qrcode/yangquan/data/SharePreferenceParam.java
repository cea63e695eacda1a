/*
 * Wraps the "param" preferences file that holds the server's parameter JSON as a single string,
 * which the callers parse with ResponseParser.parseJson.
 */
package com.prinolix.qrcode.yangquan.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The city parameter configuration, as the JSON text the server sent. */
public class SharePreferenceParam {
	private static final String SHAREDATA = "param";
	private static final String KEY_PARAMINFOS = "paramInfos";

	private SharedPreferences mShare;

	public SharePreferenceParam(Context context) {
		mShare = context.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE);
	}

	public boolean saveParamInfos(String paramInfos) {
		// Synchronous write; the returned value reports success.
		return mShare.edit().putString(KEY_PARAMINFOS, paramInfos).commit();
	}

	public String getParamInfos() {
		// Before any save this returns the default.
		return mShare.getString(KEY_PARAMINFOS, "");
	}
}
