/*
 * Checks BatteryPlugin by sending real battery broadcasts to the launched app. It covers the
 * percentage each broadcast reports to the registered listener, the last value GetBatteryLife
 * gives, and the Toasts that SetDebug turns on and off.
 */
package com.lansalix.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.efunfunplatformbasesdk.GameHarness;
import com.example.efunfunplatformbasesdk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryPluginTest {
	private MainActivity activity;
	private final List<String> changes = new ArrayList<String>();

	@Before
	public void launch() {
		activity = GameHarness.launch();
	}

	private void battery(int level, int scale) {
		// Idling the main looper makes the receivers handle the broadcast before the test checks
		// anything.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachBroadcastSendsTheRoundedPercentage() {
		new BatteryPlugin();
		BatteryPlugin.SetBatteryLifeChangeListener(changes::add);
		battery(2, 3);
		battery(1, 2);
		// Each value is level/scale as a rounded whole percent: 2/3 is 66.67 and gives "67", 1/2
		// gives "50".
		assertEquals(List.of("67", "50"), changes);
	}

	@Test
	public void getBatteryLifeGivesTheLastPercentage() {
		new BatteryPlugin();
		battery(1, 2);
		assertEquals("50", BatteryPlugin.GetBatteryLife());
	}

	@Test
	public void setDebugShowsTheToastsUntilZero() {
		new BatteryPlugin();
		BatteryPlugin.SetDebug(1);
		// The debug Toast names the level it was set to.
		assertEquals("[BatteryPlugin] enable debug 1", ShadowToast.getTextOfLatestToast());
		BatteryPlugin.SetBatteryLifeChangeListener(changes::add);
		battery(2, 3);
		assertEquals("onBatteryLifeChange percent: 67", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		BatteryPlugin.SetDebug(0);
		BatteryPlugin.SetBatteryLifeChangeListener(changes::add);
		battery(1, 3);
		BatteryPlugin.GetBatteryLife();
		// With debug at 0, neither the broadcast nor GetBatteryLife may show a Toast.
		assertNull(ShadowToast.getLatestToast());
	}
}
