// Stand-in for the Unity engine's UnityPlayer, which no registry serves: it keeps the running
// Unity activity and, in place of delivering to the game, logs each message under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
