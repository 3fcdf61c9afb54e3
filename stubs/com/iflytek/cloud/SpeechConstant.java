// Stand-in for the cloud speech SDK, which no registry reachable here serves: its parameter names.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String PARAMS = "params";
	public static final String ENGINE_TYPE = "engine_type";
	public static final String RESULT_TYPE = "result_type";
	public static final String DOMAIN = "domain";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String AUDIO_SOURCE = "audio_source";
	public static final String SAMPLE_RATE = "sample_rate";
}
