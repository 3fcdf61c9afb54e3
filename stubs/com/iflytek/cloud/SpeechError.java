// Stand-in for the cloud speech SDK, which no registry reachable here serves: an error of a
// dictation session.
package com.iflytek.cloud;

public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + " (" + code + ")" : description;
	}
}
