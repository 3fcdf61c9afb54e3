/*
 * Tracks the battery charge as a whole-number percentage string, registering itself for
 * battery-change broadcasts as soon as it is constructed. Each broadcast recomputes the value and
 * stores it for GetBatteryLife. If a listener is set, the value is passed to it, with a toast
 * shown first in debug mode.
 */
package com.lansalix.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

public class BatteryController extends BroadcastReceiver {

    private boolean isDebug = false;
    /**
     * Null until the first broadcast arrives, so GetBatteryLife returns null before then.
     */
    private String batteryLife;
    private IBattery ibattery = null;
    private Activity activity = null;

    public BatteryController(Activity a) {
        activity = a;
        activity.registerReceiver(this,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void SetBatteryLifeChangeListener(IBattery listener) {
        ibattery = listener;
    }
    public void SetDebug(boolean _isDebug){
        isDebug = _isDebug;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // Level 57 of scale 100 gives "57"; 2 of 3 gives 66.67, formatted as "67". A missing scale
        // defaults to 0, which makes the double division yield NaN or Infinity.
        double batlife = (double) level / scale * 100;
        batteryLife = String.format("%.0f", batlife);
        if (ibattery != null) {
            if (isDebug)
                Toast.makeText(activity,
                        "onBatteryLifeChange percent: " + batteryLife,
                        Toast.LENGTH_SHORT).show();
            ibattery.BatteryLifeChange(batteryLife);
        }
    }

    public String GetBatteryLife() {
        return batteryLife;
    }
}
