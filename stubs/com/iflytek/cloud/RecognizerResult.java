// Stand-in for the cloud speech SDK, which no registry reachable here serves: one dictation result
// as the cloud's JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
