/*
 * Checks PushService's background loop against settings in the lmgzs_yh preferences. The settings
 * covered are the weekly slots keyed yh_push_<n>_<day of week>, the active switch, a notice center
 * fetched over HTTP from a local server, the tap action of the notifications, and log_enable. The
 * loop runs on its own thread, so tests poll or sleep on real time. tearDown destroys the service
 * and waits for that thread before stopping the server.
 */
package com.lansalix.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.efunfunplatformbasesdk.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private Application app;
	private SharedPreferences sp;
	private ShadowNotificationManager notifications;
	private ServiceController<PushService> service;
	private HttpServer center;
	private final AtomicInteger fetches = new AtomicInteger();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("lmgzs_yh", Context.MODE_PRIVATE);
		// With log_enable set to "1", MyLog writes the yh_push lines that the tests count.
		sp.edit().putString("log_enable", "1").commit();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() throws InterruptedException {
		if (service != null) {
			service.destroy();
			Thread.sleep(1200); // the service's thread ends after its current tick
		}
		if (center != null) {
			center.stop(0);
		}
	}

	private void startService() {
		service = Robolectric.buildService(PushService.class).create();
	}

	/** Seconds after midnight, secondsAgo seconds ago. */
	private static int secondsAfterMidnight(int secondsAgo) {
		Calendar now = Calendar.getInstance();
		// At 09:00:10 with secondsAgo 5 this gives 32400 + 0 + 10 - 5 = 32405. A negative
		// secondsAgo gives a time later today.
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) - secondsAgo;
	}

	/**
	 * Polls every 50 ms until the condition holds or millis pass. It then checks once more, so a
	 * condition met right at the deadline still counts.
	 */
	private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return condition.getAsBoolean();
	}

	private static long logged(String start) {
		// Counts the yh_push lines that start with start, for example how many times one
		// notification id was posted.
		return ShadowLog.getLogsForTag("yh_push").stream().filter(item -> item.msg.startsWith(start)).count();
	}

	private void serveCenter(String body) throws Exception {
		// Port 0 lets the system pick a free local port.
		center = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with status 200 and body, counting each request in fetches.
		center.createContext("/center", exchange -> {
			fetches.incrementAndGet();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		center.start();
		// Points the service at this server and sets http_center_interval to "1".
		sp.edit().putString("center_url", "http://127.0.0.1:" + center.getAddress().getPort() + "/center")
				.putString("http_center_interval", "1").commit();
	}

	@Test
	public void aDueSlotOfTodayNotifiesOnceWithinItsWindow() throws Exception {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Slot 1 carries day=start@end, with start 100 seconds ago and end 5 seconds ago, and must
		// notify as id 1001. Slot 2 has only a start 100 seconds ago and must not produce 1002.
		sp.edit().putBoolean("active", true).putString("push_count", "2")
				.putString("yh_push_1_" + day, "title=Tea;content=Tea time;day=" + secondsAfterMidnight(100) + "@" + secondsAfterMidnight(5))
				.putString("yh_push_2_" + day, "title=Late;content=Too late;day=" + secondsAfterMidnight(100)).commit();
		startService();

		assertTrue(waitFor(() -> notifications.getNotification(1001) != null, 3000));
		Thread.sleep(2500);
		// The extra 2.5 s lets the loop run more ticks, so a single notify line for 1001 proves
		// the slot fires once rather than on every tick.
		assertEquals(1, logged("notify. id = 1001,"));
		assertNull(notifications.getNotification(1002));
		assertEquals("Tea time", notifications.getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void inactiveCancelsEveryNotification() throws Exception {
		// The notification posted here must be cancelled once the service reads active as false.
		app.getSystemService(NotificationManager.class).notify(5, new Notification());
		sp.edit().putBoolean("active", false).commit();
		startService();
		assertTrue(waitFor(() -> notifications.size() == 0, 3000));
	}

	@Test
	public void centerItemsNotifyOnceWhenDueAndTheCenterIsFetchedAtMostEvery20Seconds() throws Exception {
		// The center answers four items: id 3 due five seconds ago, id 4 due in an hour, one with
		// id 0 and one without an id. Only id 3 may notify, as notification 1203.
		serveCenter("{\"code\":0,\"data\":["
				+ "{\"id\":3,\"title\":\"News\",\"content\":\"Due now\",\"push_time\":" + secondsAfterMidnight(5) + "},"
				+ "{\"id\":4,\"title\":\"Later\",\"content\":\"Not yet\",\"push_time\":" + secondsAfterMidnight(-3600) + "},"
				+ "{\"id\":0,\"title\":\"Zero\",\"content\":\"Bad id\",\"push_time\":0},"
				+ "{\"title\":\"None\",\"content\":\"No id\",\"push_time\":0}]}");
		startService();

		assertTrue(waitFor(() -> notifications.getNotification(1203) != null, 3000));
		Thread.sleep(2500);
		// Exactly one fetch is made in the first seconds, even though http_center_interval is "1".
		assertEquals(1, fetches.get());
		assertEquals(1, logged("notify. id = 1203,"));
		assertEquals(1, notifications.size());

		// The center still serves item 3, which has been notified: it does not fire again.
		assertTrue(waitFor(() -> fetches.get() == 2, 25000));
		Thread.sleep(2500);
		assertEquals(1, logged("notify. id = 1203,"));
	}

	@Test
	public void aCenterAnswerWithANonZeroCodeIsSkipped() throws Exception {
		// A non-zero code must leave the item unused, even though its push_time of 0 (midnight)
		// has already passed today.
		serveCenter("{\"code\":1,\"data\":[{\"id\":3,\"title\":\"News\",\"content\":\"Due\",\"push_time\":0}]}");
		startService();

		assertTrue(waitFor(() -> fetches.get() == 1, 3000));
		Thread.sleep(1500);
		// The extra 1.5 s after the fetch gives the loop time to act on the answer before the
		// check.
		assertEquals(0, notifications.size());
	}

	@Test
	public void tappingANotificationStartsTheLaunchIntent() throws Exception {
		startService();
		service.get().sendNotification(1001, "Tea", "Tea", "Tea time");
		Notification notification = notifications.getNotification(1001);
		assertEquals("Tea", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// Sending the content intent acts as the user's tap. The started activity must be
		// MainActivity with exactly RESET_TASK_IF_NEEDED and NEW_TASK.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void logEnableOneTurnsMyLogOnAndAnythingElseOff() throws Exception {
		startService();
		assertTrue(waitFor(() -> logged("PushService.Run") > 0, 3000));

		// Any value other than "1", even "true", turns MyLog off. After 1.5 s for the loop to read
		// the change, the count of PushService.Run lines must stop growing.
		sp.edit().putString("log_enable", "true").commit();
		Thread.sleep(1500);
		long before = logged("PushService.Run");
		Thread.sleep(1500);
		assertEquals(before, logged("PushService.Run"));
	}
}
