/*
 * Joins the first candidate word of each ws entry of a dictation result into one string.
 */
package com.tordalor.plan;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音听写结果
 */
public class JsonParser {

	//结果为{"ws":[{"cw":[{"w":"词"}]}...]}，取每个ws的第一个候选词
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// A parse failure keeps the words appended so far, so "not json" gives an empty
			// string.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
