/*
 * Turns server JSON replies into either a three-field list or a bean built by Gson.
 */
package com.prinolix.qrcode.yangquan.net;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	public static ArrayList<String> parseResponse(String response) {
		ArrayList<String> result = new ArrayList<String>();

		JSONObject jo = null;
		try {
			jo = new JSONObject(response);
			result.add(jo.getString("respCode"));
			result.add(jo.getString("respMsg"));
			// The order is fixed: index 0 is respCode, 1 is respMsg and 2 is data. A missing key
			// or malformed text throws JSONException, and the method then returns null.
			result.add(jo.getString("data"));

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * 用gson解析json，返回某个bean对象
	 */
	public static Object parseJson(String responseParam, Object clazz) {
		Gson gson = new Gson();
		Object bean = null;
		try {
			// Targets the runtime class of the passed instance. Any parse failure is swallowed and
			// null is returned.
			bean = gson.fromJson(responseParam, clazz.getClass());

		} catch(Exception e) {
		}
		return bean;
	}
}
