/*
 * Turns dictation JSON into plain text. It walks the ws array with YhJsonHelper and appends the
 * first candidate word of each element.
 */
package com.lansalix.check;

import org.json.JSONArray;

/**
 * Reads the text out of the cloud's dictation JSON.
 */
public class JsonParser {

	/**
	 * Joins the first candidate word ("w" of the first "cw") of each element of "ws". Bad JSON
	 * gives "".
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		YhJsonHelper js = new YhJsonHelper();
		// A fresh helper that fails to parse stays empty, so GetJSONArray gives null and the
		// result is "", as SpeechSDKTest expects for "not json".
		js.ParseFromString(json);
		JSONArray words = js.GetJSONArray("ws");
		if (words != null) {
			for (int i = 0; i < words.length(); i++) {
				YhJsonHelper word = new YhJsonHelper();
				word.SetFromJSONObject(words.opt(i));
				JSONArray candidates = word.GetJSONArray("cw");
				if (candidates != null) {
					YhJsonHelper first = new YhJsonHelper();
					first.SetFromJSONObject(candidates.opt(0));
					// For ws [{cw:[{w:你},{w:泥}]},{cw:[{w:好}]}] this appends 你 and then 好, giving
					// 你好. Later candidates such as 泥 are ignored.
					ret.append(first.GetString("w"));
				}
			}
		}
		return ret.toString();
	}
}
