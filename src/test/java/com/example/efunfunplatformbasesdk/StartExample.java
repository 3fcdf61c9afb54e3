/*
 * Starts the whole app once under Robolectric and prints what comes back instead of asserting.
 * First it drives the platform calls in the order the game uses them: init, login, guest check,
 * bind, server choice, customer service, pay and switch. Then it feeds a battery broadcast, speech
 * audio and a due push slot, and finally prints every message logged for Unity.
 */
package com.example.efunfunplatformbasesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lansalix.battery.BatteryPlugin;
import com.lansalix.check.PushService;
import com.lansalix.check.SpeechSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** Starts the app under Robolectric and does Unity's part: README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity activity = GameHarness.launch();

		// The platform bridge.
		activity.SdkInit("{}");
		activity.SdkLogin("{}");
		System.out.println("IsGuest: " + activity.SdkGetValueEx("{\"fun_name\":\"IsGuest\"}"));
		activity.SdkFunctionEx("{\"fun_name\":\"BindPhone\"}");
		System.out.println("IsGuest after BindPhone: " + activity.SdkGetValueEx("{\"fun_name\":\"IsGuest\"}"));
		activity.SdkFunctionEx("{\"fun_name\":\"SelectServer\",\"args\":{\"server_id\":\"2\",\"server_name\":\"Two\"}}");
		activity.SdkFunctionEx("{\"fun_name\":\"ContactCustomer\",\"args\":{\"role_name\":\"Hero\"}}");
		System.out.println("Shown: " + ShadowToast.getTextOfLatestToast());
		activity.SdkPay("{\"PlayerName\":\"Hero\",\"PlayerId\":\"42\"}");
		System.out.println("Shown: " + ShadowToast.getTextOfLatestToast());
		activity.SdkSwitchAccount("{}");

		// The battery plug-in, with Unity's listener; Android then sends a battery broadcast.
		new BatteryPlugin();
		// The listener is set after BatteryPlugin is constructed. By BatteryPluginTest, level 2 of
		// scale 3 is then reported as 67.
		BatteryPlugin.SetBatteryLifeChangeListener(percent -> System.out.println("BatteryLifeChange " + percent));
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2).putExtra("scale", 3));
		// Idling the main looper delivers the broadcast to the registered receivers before
		// GetBatteryLife is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GetBatteryLife: " + BatteryPlugin.GetBatteryLife());

		// The speech plug-in: a recording made from text, and Add.
		SpeechSDK speech = new SpeechSDK(activity, "appid");
		// By SpeechSDKTest, this sends WorkResult "1:" followed by the recognised text, and Add(2,
		// 3) sends AddCallBack "5:".
		speech.WriteAudio("你好世界".getBytes(StandardCharsets.UTF_8), 1);
		speech.Add(2, 3);
		speech.onDestroy();

		// The push settings, with slot 1 of today due five seconds ago; Android then runs PushService.
		Calendar now = Calendar.getInstance();
		// Seconds since midnight, five seconds ago. At 10:00:30 this is 36000 + 0 + 30 - 5 =
		// 36025.
		int due = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) - 5;
		// The key ends with Calendar's day of week (Sunday is 1), so the slot belongs to today.
		// The value is title, content and the due second, separated by semicolons.
		activity.getSharedPreferences("lmgzs_yh", Context.MODE_PRIVATE).edit().putBoolean("active", true)
				.putString("yh_push_1_" + now.get(Calendar.DAY_OF_WEEK), "title=Tea;content=Tea time;day=" + due).commit();
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		// Gives the service's own thread time to see the due slot and post its notification before
		// the service is destroyed and the notifications are listed.
		Thread.sleep(2500);
		service.destroy();
		for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		System.out.println("What Unity received:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("  " + item.msg);
		}
		Thread.sleep(1200); // the service's thread ends after its current tick
	}
}
