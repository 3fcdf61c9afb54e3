/*
 * Extends Unity's player activity and gives callers the activity that UnityPlayer currently
 * records, whichever instance that is.
 */
package com.alritra.yh;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's activity, whose running instance the plug-ins reach through
 * getUnityActivity().
 */
public class YHUnityActivity extends UnityPlayerActivity {

	public static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}
}
