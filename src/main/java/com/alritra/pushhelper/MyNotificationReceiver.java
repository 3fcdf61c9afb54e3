/*
 * Reacts to a broadcast by bringing the app to the front. It reads its own package name and logs
 * it, then starts either the class of the activity held by YHUnityActivity or the package's
 * launcher activity. It keeps no state between broadcasts.
 */
package com.alritra.pushhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alritra.yh.YHUnityActivity;

public class MyNotificationReceiver extends BroadcastReceiver {
	
	public static boolean isAppAlive(Context context, String packageName){
		boolean isAppRunning = false;
		
		return isAppRunning;
		}
	
	final static String LOGTAG = "yh_push";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String pckName = context.getPackageName(); 
		Log.i(LOGTAG,"pckName = "+pckName);
		
                
		if(isAppAlive(context, pckName)){
			Log.i(LOGTAG,"the app process is alive");
                        Intent activityIntent = new Intent(context, YHUnityActivity.getUnityActivity().getClass());
                        // A receiver's context has no activity task of its own, so starting an
                        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent[] intents = {activityIntent};
                        context.startActivities(intents);
		}else{
			Log.i(LOGTAG,"begin to startup app process");
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pckName);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}

}
