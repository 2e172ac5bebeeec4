/*
 * Joins the first candidate word of each segment of a speech-recognition result into one string.
 */
package com.torrotor.hr.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析语音听写的 JSON 结果
 */
public class JsonParser {

	/** 连接 ws[i].cw[0].w */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		// Any parse error or missing key ends the loop and returns what was gathered so far, so
		// bad input gives an empty or partial string.
		try {
			JSONObject joResult = new JSONObject(new JSONTokener(json));
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
