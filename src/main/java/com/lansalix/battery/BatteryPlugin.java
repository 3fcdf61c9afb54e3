/*
 * Static entry points through which Unity reads the battery charge and subscribes to its changes,
 * backed by one BatteryController. Constructing a BatteryPlugin sets the shared activity and
 * controller, so it must happen before any static method runs. Each construction registers a new
 * controller and replaces the previous one. The static methods do their work on the activity's UI
 * thread.
 */
package com.lansalix.battery;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BatteryPlugin {

    private static Activity activity = null;
    /**
     * Copied to the controller only when SetBatteryLifeChangeListener runs, so a later change
     * reaches the controller's toasts only after the listener is set again.
     */
    private static boolean isDebug = false;
    private static BatteryController batteryController = null;

    public BatteryPlugin() {
        activity = UnityPlayer.currentActivity;
        batteryController = new BatteryController(activity);
    }

    /**
     * 0 turns debug toasts off; any other value turns them on and shows a toast with that value.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity,
                            "[BatteryPlugin] enable debug " + val,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 手機電池電量變化時，透過BatteryController 監聽並通知Unity更新電量
    public static void SetBatteryLifeChangeListener(final IBattery ibattery) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                batteryController.SetBatteryLifeChangeListener(ibattery);
                batteryController.SetDebug(isDebug);
                if (isDebug)
                    Toast.makeText(activity,
                            "[BatteryPlugin] setBatteryLifeChangeListener",
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 由Unity呼叫，向BatteryController取得手機電池電量資訊，並將資訊回傳Unity
    public static String GetBatteryLife() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getting BatteryLife...",
                            Toast.LENGTH_SHORT).show();
            }
        });

        String lifeLeft = "0";
        FutureTask<String> futureResult = new FutureTask<String>(
                new Callable<String>() {
                    public String call() throws Exception {
                        return batteryController.GetBatteryLife();
                    }
                });
        // The read runs on the UI thread, where the broadcasts write the controller's field. get
        // blocks the caller until the task has run, and when called on the UI thread itself the
        // task runs at once.
        activity.runOnUiThread(futureResult);
        try {
            // An interruption or a failed task keeps the default "0".
            lifeLeft = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return lifeLeft;
    }
}
