// Stand-in for the cloud speech SDK, which no registry reachable here serves: its set-up with the
// application's appid, which the stand-in needs for nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
