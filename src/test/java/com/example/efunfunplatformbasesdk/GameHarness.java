/*
 * Does the installer's and the launcher's part for Robolectric tests: it signs the package, then
 * starts MainActivity from its launch intent. It reads what the game side was sent by scanning the
 * UnitySendMessage lines logged under the tag Unity. received() and lastReceived() only see
 * messages logged after something has run.
 */
package com.example.efunfunplatformbasesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Does the installer's and Android's part, and reads what Unity receives. */
public class GameHarness {
	/** The certificate that the installed package is signed with. */
	public static final byte[] CERTIFICATE = {0x30, 0x03, 0x02, 0x01, 0x01};

	/** Signs the installed package, as an installer would, and launches it from its launch intent. */
	public static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The signature must be on the package info before the activity starts. MainActivityTest
		// expects startup to log the SHA digest of exactly this certificate under the tag TW.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] {new Signature(CERTIFICATE)};
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through creation to a resumed, visible state, so startup work
		// has already run when this returns.
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The messages delivered to "Main Camera" for method, oldest first. */
	public static List<String> received(String method) {
		// Each matching line has the form UnitySendMessage(Main Camera, method, payload).
		String prefix = "UnitySendMessage(Main Camera, " + method + ", ";
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				// Drops the prefix and the closing parenthesis. For example,
				// "UnitySendMessage(Main Camera, AddCallBack, 5:)" gives "5:".
				messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
			}
		}
		return messages;
	}

	public static String lastReceived(String method) {
		List<String> messages = received(method);
		// null means nothing was sent for method; "" means an empty message was sent.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
