/*
 * Holds one shared instance whose only job is to start an Android service by running the am
 * command in a separate process, with a given folder as that process's working directory.
 */
package com.alritra.pushhelper;

import android.util.Log;

import java.io.File;

/**
 * Starts a service from a process of its own, outside the app's, so that it comes up after boot.
 */
public class NativeRuntime {

	/**
	 * MyBroadcastReceiverTest searches the log under this tag for the failure line written below.
	 */
	final static String LOGTAG = "yh_push";

	private static final NativeRuntime instance = new NativeRuntime();

	public static NativeRuntime getInstance() {
		return instance;
	}

	/**
	 * Runs the system's "am startservice -n componentName" ("package/class") in rootPath. A
	 * failure is logged, never thrown.
	 */
	public void startService(String componentName, String rootPath) {
		try {
			// ProcessBuilder.start() returns as soon as the process is launched, without waiting
			// for am to finish. Only a failure to launch the process reaches the catch; an error
			// that am itself reports is never seen here.
			new ProcessBuilder("am", "startservice", "-n", componentName).directory(new File(rootPath)).start();
		} catch (Exception e) {
			Log.e(LOGTAG, "NativeRuntime.startService " + componentName + " failed: " + e);
		}
	}
}
