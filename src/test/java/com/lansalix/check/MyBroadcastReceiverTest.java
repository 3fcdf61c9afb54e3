/*
 * Checks that boot, unlock, screen-on and time-tick broadcasts start PushService unless the
 * activity manager reports it as running. Started services are read from the shadow of the
 * application. The path through NativeRuntime is checked by two signs: the package-named folder on
 * external storage, and the failure line logged under yh_push. Screen-on and time-tick are sent
 * only while a created PushService is running.
 */
package com.lansalix.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper runs the receivers before the next started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the next service start intent, or null when none was started.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void broadcastsStartPushServiceWhenItIsNotRunning() throws Exception {
		ComponentName pushService = new ComponentName(app, PushService.class);
		Intent started = broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(pushService, started.getComponent());
		// The package-named folder on external storage must exist after a boot broadcast.
		assertTrue(new File(Environment.getExternalStorageDirectory(), app.getPackageName()).isDirectory());
		// The am start of package/PushService through NativeRuntime must have been tried and
		// logged as failed; the direct start checked above still happens.
		assertTrue(ShadowLog.getLogsForTag("yh_push").stream().anyMatch(item -> item.msg.startsWith(
				"NativeRuntime.startService " + app.getPackageName() + "/com.lansalix.check.PushService failed")));
		assertEquals(pushService, broadcast(Intent.ACTION_USER_PRESENT).getComponent());

		// SCREEN_ON and TIME_TICK reach the receiver that the running service registers.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		assertEquals(pushService, broadcast(Intent.ACTION_SCREEN_ON).getComponent());
		assertEquals(pushService, broadcast(Intent.ACTION_TIME_TICK).getComponent());
		service.destroy();
		Thread.sleep(1200); // the service's thread ends after its current tick
	}

	@Test
	public void aRunningPushServiceIsNotStartedAgain() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PushService.class);
		// Listing PushService among the running services must stop the receiver from starting it
		// again.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		assertNull(broadcast(Intent.ACTION_USER_PRESENT));
	}
}
