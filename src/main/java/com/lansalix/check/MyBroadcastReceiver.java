/*
 * Keeps PushService running by reacting to system broadcasts. Screen-on, user-present, time-tick
 * and boot-completed each lead to a running-service check that starts PushService when it is
 * absent. On boot, the package-qualified service name and a path from FileUtils.createRootPath are
 * first handed to NativeRuntime. isServiceRunning matches class names from ActivityManager's
 * running-services list against that name.
 */
package com.lansalix.check;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alritra.pushhelper.FileUtils;
import com.alritra.pushhelper.NativeRuntime;

import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {

	final static String				LOGTAG			= "yh_push";
	/**
	 * Must equal PushService's fully qualified class name, because isServiceRunning compares it
	 * with ComponentName.getClassName().
	 */
	final static String				mServiceName	= "com.lansalix.check.PushService";

	public boolean isServiceRunning(Context context, String serviceName) {
		boolean bRun = false;
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 128 running services are searched, so a match beyond that count reads as not
		// running.
		List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(128);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String name = myList.get(i).service.getClassName();
			if (name.equals(serviceName)) {
				bRun = true;
				break;
			}
		}
		return bRun;
	}

	public void StartServiceIfNotRunning(Context context) {
		if (!isServiceRunning(context, mServiceName)) {
			Log.i(LOGTAG, "StartServiceIfNotRunning, start it");
			Intent intent = new Intent(context, PushService.class);
			context.startService(intent);
		} else {
			Log.i(LOGTAG, "StartServiceIfNotRunning, service is running!!");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOGTAG, "MyBroadcastReceiver onReceive intent = " + intent.getAction());

		// A broadcast with this action is deliberately left unhandled.
		if (intent.getAction().equals("com.lansalix.check.PushServic.destroy")) {
			// 服务销毁广播不做处理
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			StartServiceIfNotRunning(context);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			String pckName = context.getPackageName();
			Log.i(LOGTAG, "MyBroadcastReceiver onReceive - ACTION_BOOT_COMPLETED, pkgName = " + pckName);
			// The service is named in "package/fully.qualified.Class" form. The Java-side check
			// below still runs after this call.
			NativeRuntime.getInstance().startService(pckName + "/" + PushService.class.getCanonicalName(), FileUtils.createRootPath(pckName));
			Log.i(LOGTAG, "MyBroadcastReceiver onReceive - NR.start finish");
			StartServiceIfNotRunning(context);
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			StartServiceIfNotRunning(context);
		} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			// TIME_TICK arrives once a minute, so the check repeats each minute while this
			// receiver is registered by PushService.
			StartServiceIfNotRunning(context);
		}
	}

}
