/*
 * Gates Log.i and Log.e behind a process-wide flag that starts off; PushService.Run resets it each
 * second from the "log_enable" preference, and the one-argument forms use the tag "yh_mylog".
 */
package com.lansalix.check;

import android.util.Log;

public class MyLog {
	static final String LOGTAG     = "yh_mylog";

	private static boolean mLogEnable = false;

	public static void SetEnable(boolean enable) {
		mLogEnable = enable;
	}

	public static void i(String txt) {
		if (mLogEnable) {
			Log.i(LOGTAG, txt);
		}
	}

	public static void i(String tag, String txt) {
		if (mLogEnable) {
			Log.i(tag, txt);
		}
	}

	public static void e(String txt) {
		if (mLogEnable) {
			Log.e(LOGTAG, txt);
		}
	}

	public static void e(String tag, String txt) {
		if (mLogEnable) {
			Log.e(tag, txt);
		}
	}
}
