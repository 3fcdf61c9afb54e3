package com.lansalix.check;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.alritra.pushhelper.MyNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Posts local notifications on a daily schedule from a background loop. onCreate registers a
 * receiver and starts a thread that calls Run about once per second until onDestroy clears
 * mThreadRunning. Each Run works out today's midnight, polls the "center_url" address and posts
 * due items that HttpOnResponse stored in mCenterPush. When the "active" preference is true, it
 * also posts per-weekday entries kept in the "lmgzs_yh" preferences. All times are seconds after
 * local midnight.
 */
public class PushService extends Service {

	final static String				LOGTAG			= "yh_push";
	public final String				SERVICE_NAME	= "org.develop.client.NotificationService";
	/**
	 * Base id for scheduled entries: entry i posts as 1000 + i, so a later post of the same entry
	 * replaces the earlier notification.
	 */
	private int						mNotificationID	= 1000;
	private String					title			= "";
	private NotificationManager		mNotificationManager	= null;

	private SharedPreferences		mSp				= null;
	private SharedPreferences.Editor	mEd				= null;
	private final static String		spName			= "lmgzs_yh";
	private final static String		lastPushTime	= "last_push_time";

	private boolean					mSendFlag		= false;
	private int						iCount			= 0;
	/**
	 * Written by onDestroy on the main thread and read by the loop thread, hence volatile.
	 */
	private volatile boolean			mThreadRunning	= false;
	private MyBroadcastReceiver		mReceiver		= null;

	private YhHttpHelper			mHttpHelper		= null;
	private YhHttpHelper.OnHttpResponseListener	mListener		= null;

	/**
	 * Lower bound in milliseconds between center polls.
	 */
	private final int				HTTP_CENTER_INTERVAL	= 20000;
	/**
	 * Starts at 0, so the first Run that finds a center URL polls at once.
	 */
	private long					mLastCenterTime	= 0;

	/**
	 * Keyed by the item id as a decimal string; created in onCreate before the loop starts.
	 */
	private HashMap<String, CenterPushDataItem>	mCenterPush	= null;
	/** Ids of center items already notified, so an item the center keeps serving fires once. */
	private HashSet<String>			mCenterSent	= new HashSet<String>();

	/**
	 * One center item; push_time is seconds after midnight and send marks it as already posted.
	 */
	public class CenterPushDataItem {
		public int		id			= 0;
		public String	title		= "";
		public String	content		= "";
		public int		push_time	= 0;
		boolean		send	= false;
	}

	/**
	 * Center item id N posts as notification 1200 + N.
	 */
	private int			mCenterNotifyID	= 1200;

	public Intent getIntent() { // 返回当前服务的intent
		return new Intent(this, PushService.class);
	}

	public String GetSpString(String key) {
		return GetSpString(key, "");
	}

	@SuppressLint("WorldWriteableFiles")
	public String GetSpString(String key, String defaultValue) {
		String ret = "";
		// The preferences are fetched on each call with MODE_MULTI_PROCESS rather than through
		// mSp, so values written by another process are reloaded.
		SharedPreferences sp = getApplicationContext().getSharedPreferences(spName, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		if (sp != null) {
			ret = sp.getString(key, defaultValue);
		}
		return ret;
	}

	/**
	 * A missing key reads as "0" and gives 0; a non-numeric value such as "abc" is logged and also
	 * gives 0.
	 */
	public int GetSpInt(String key) {
		int ret = 0;
		try {
			String v = GetSpString(key, "0");
			ret = Integer.parseInt(v);
		} catch (Exception e) {
			MyLog.i(e.getMessage());
		}
		return ret;
	}

	/**
	 * The default is a string; when the key is missing and the default is not numeric, the result
	 * is 0.
	 */
	public int GetSpInt(String key, String defaultValue) {
		int ret = 0;
		try {
			String v = GetSpString(key, defaultValue);
			ret = Integer.parseInt(v);
		} catch (Exception e) {
			MyLog.i(e.getMessage());
		}
		return ret;
	}

	/**
	 * Only transport code 0 with a JSON "code" of 0 is used. Items with no id, or an id of 0 or
	 * less, are skipped. A repeated id replaces the older entry; send stays true for an id already
	 * notified, so it does not fire again. An exception stops the loop, but items added before it
	 * are kept.
	 */
	private void HttpOnResponse(int code, String body) {
		if (code == 0) {
			YhJsonHelper js = new YhJsonHelper();
			js.ParseFromString(body);
			if (js.hasKey("code") && js.GetInt("code") == 0) {
				JSONArray dataList = js.GetJSONArray("data");
				if (dataList != null) {
					try {
						int len = dataList.length();

						for (int i = 0; i < len; i++) {
							Object jo = dataList.get(i);
							YhJsonHelper item = new YhJsonHelper();
							item.SetFromJSONObject(jo);
							if (item.hasKey("id")) {
								CenterPushDataItem ci = new CenterPushDataItem();

								ci.id = item.GetInt("id");
								if (ci.id > 0) {
									String id = Integer.toString(ci.id);
									ci.title = item.GetString("title");
									ci.content = item.GetString("content");
									ci.push_time = item.GetInt("push_time");
									ci.send = mCenterSent.contains(id);

									if (mCenterPush.containsKey(id)) {
										mCenterPush.remove(id);
									}
									mCenterPush.put(id, ci);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	@SuppressLint("WorldWriteableFiles")
	public void onCreate() {

		super.onCreate();
		Log.i(LOGTAG, "PushService:onCreate");
		// 取得通知对象
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mSp = getApplicationContext().getSharedPreferences(spName, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		mEd = mSp.edit();

		// 监听时间变化和亮屏广播
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);

		mReceiver = new MyBroadcastReceiver();// 动态注册广播
		// TIME_TICK and SCREEN_ON reach only receivers registered at runtime, so a manifest entry
		// would not get them. onDestroy unregisters it.
		registerReceiver(mReceiver, intentFilter);

		mListener = new YhHttpHelper.OnHttpResponseListener() {

			@Override
			public void OnResponse(int code, String body) {
				HttpOnResponse(code, body);
			}

		};

		mHttpHelper = new YhHttpHelper();
		// Created before the thread starts, because Run reaches handleCenterPush, which reads this
		// map on the first tick.
		mCenterPush = new HashMap<String, CenterPushDataItem>();

		// Calls Run about once per second until onDestroy clears mThreadRunning. An exception
		// thrown out of Run ends the loop for good.
		mThreadRunning = true;
		Thread serviceThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (mThreadRunning) {
						PushService.this.Run();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Log.d(LOGTAG, e.toString());
						}
					}
				} catch (Exception e) {
					Log.d(LOGTAG, e.toString());
				}
			}
		});
		serviceThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation returns START_STICKY, so the system may recreate the service
		// after killing it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding is refused.
		return null;
	}

	// 摧毁服务时执行一次
	@Override
	public void onDestroy() {
		MyLog.i(LOGTAG, "PushService onDestroy!!!!!!!!!!");

		// The loop sees this after its current sleep, so Run may execute once more after
		// onDestroy.
		mThreadRunning = false;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	/**
	 * Loads packageName + ".R" by reflection and picks the nested class whose name after "$"
	 * equals className; for example, "drawable" matches R$drawable. It then reads the static int
	 * field called name. Any lookup failure is printed and yields 0.
	 */
	public static int getResourceIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
			Class<?> desiredClass = null;
			Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desiredClass = classes[i];
					break;
				}
			}
			if (desiredClass != null)
				id = desiredClass.getField(name).getInt(desiredClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

	// 发出通知(notificationId:同一个id会覆盖以前的通知，不同id会在通知栏重新添加一项)
	public void sendNotification(int notificationID, String stitle, String title, String text) {
		if (mNotificationManager != null) {
			Notification notification = new Notification();

			int iconId = getResourceIdByName(getApplicationContext().getPackageName(), "drawable", "app_icon");

			int nIconId = getResourceIdByName(getApplicationContext().getPackageName(), "drawable", "n_app_icon");

			// When both icons exist, n_app_icon wins because it is assigned last; when neither
			// exists, the icon stays 0.
			if (iconId != 0)
				notification.icon = iconId;
			if (nIconId != 0) {
				notification.icon = nIconId;
				Log.e(LOGTAG, "nIconId:" + Integer.toHexString(notification.icon));
			}

			notification.tickerText = "new message";
			notification.defaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
			notification.defaults |= Notification.DEFAULT_VIBRATE; // 设置为默认震动
			notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后,通知消失

			// 点击通知栏后发出广播
			Intent broadcastIntent = new Intent(this, MyNotificationReceiver.class);
			// Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same
			// PendingIntent to MyNotificationReceiver.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// recoverBuilder rebuilds from the legacy object, so icon, ticker, defaults and flags
			// carry over before title, text and intent are added.
			notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification)
					.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();

			mNotificationManager.notify(notificationID, notification);
			MyLog.i(LOGTAG, "notify. id = " + notificationID + ", title = " + title + ", text = " + text);
		}
	}

	/**
	 * txt has the form "title=Hi;content=Go;day=43200@72000", where each day value is seconds
	 * after midnight (here 12:00 and 20:00). A slot posts while now is 0 to 80 seconds past it.
	 * Because the slot's epoch second is then stored under "last_push_time_<pushId>", the roughly
	 * 80 ticks inside the window post it only once.
	 */
	private void handleOneNotify(int pushId, int dayOfWeek, String txt, long curTime, Date myZero) {
		String splits[] = txt.split(";");
		String title = "";
		String content = "";
		// Missing parts stay empty; an empty day splits into one empty string, which fails
		// parseInt and is logged by the catch below.
		String day = "";

		for (int i = 0; i < splits.length; i++) {
			String s = splits[i];
			if (s.startsWith("title=")) {
				title = s.substring(6);
			} else if (s.startsWith("content=")) {
				content = s.substring(8);
			} else if (s.startsWith("day=")) {
				day = s.substring(4);
			}
		}

		String lpt = "last_push_time_" + pushId;
		long last_push_time = 0;
		// With no stored time, last_push_time stays 0 and the first-push branch runs.
		if (mSp.contains(lpt)) {
			last_push_time = mSp.getLong(lpt, 0);
		}

		MyLog.i(LOGTAG, "title = " + title + ", content = " + content + ", day = " + day);

		String ds[] = day.split("@");

		for (int i = 0; i < ds.length; i++) {

			try {
				String s = ds[i];
				int t = Integer.parseInt(s);
				if (t > 0) {
					Date curDay = new Date(curTime);
					Date d = new Date(myZero.getTime() + t * 1000);
					long d1 = d.getTime() / 1000;
					long deltaT = (curDay.getTime() - d.getTime()) / 1000;

					MyLog.i(LOGTAG, "IsPush. last_push_time = " + last_push_time + ", now = " + d1 + ", deltaT = " + deltaT +
								", title = " + title);

					if (deltaT >= 0 && deltaT <= 80) { // 只在到点后80秒内推送
						if (last_push_time <= 0) {
							MyLog.i(LOGTAG, "IsPush, first push. last_push_time = " + last_push_time + ", now = " + d1);
							SharedPreferences.Editor ed = mSp.edit();
							ed.putLong(lpt, d1);
							ed.commit();
							sendNotification(mNotificationID + pushId, title, title, content);
						} else if (last_push_time < d1) {
							SharedPreferences.Editor ed = mSp.edit();
							ed.putLong(lpt, d1);
							ed.commit();
							MyLog.i(LOGTAG, "IsPush, found new push info. last_push_time = " + last_push_time + ", now = " + d1);
							sendNotification(mNotificationID + pushId, title, title, content);
						}
					}

				}
			} catch (Exception e) {
				MyLog.e(LOGTAG, "handleOneNotify except:" + e.getMessage());
			}
		}
	}

	private void MakeNotification(long curTime, Date myZero) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); on Monday, entry 3 is read from key
		// "yh_push_3_2".
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		// A non-numeric "push_count" throws out of Run and ends the loop thread.
		int pushCount = Integer.parseInt(mSp.getString("push_count", "10"));
		for (int i = 1; i <= pushCount; i++) {
			String key = "yh_push_" + i + "_" + dayOfWeek;

			String v = mSp.getString(key, "");
			if (v != null && v.length() > 0) {
				handleOneNotify(i, dayOfWeek, v, curTime, myZero);
			}
		}
	}

	private void Run() {
		// Re-read every tick, so logging follows the preference within about a second.
		MyLog.SetEnable(GetSpInt("log_enable") == 1);

		long curTime = System.currentTimeMillis();
		Date curDay = new Date(curTime);
		// Builds today's local midnight from the current date with the hour, minute and second
		// fields set to zero.
		Date myZero = new Date();
		// 取当天零点
		myZero.setYear(curDay.getYear());
		myZero.setMonth(curDay.getMonth());
		myZero.setDate(curDay.getDate());
		myZero.setHours(0);
		myZero.setMinutes(0);
		myZero.setSeconds(0);

		int pid = android.os.Process.myPid();
		int uid = android.os.Process.myUid();
		int tid = android.os.Process.myTid();
		MyLog.i(LOGTAG, "PushService.Run pid = " + pid + ", uid = " + uid + ", tid = " + tid + ", iCount = " + iCount);

		if (!mSendFlag) {
			mSendFlag = true;
		}

		// Every 120 ticks (about two minutes), one line is logged through Log regardless of the
		// log flag.
		if (iCount >= 120) {
			Log.i(LOGTAG, "PushService.Run pid = " + pid + ", uid = " + uid + ", tid = " + tid + ", iCount = " + iCount);
			iCount = 0;
			mSendFlag = false;
		}

		iCount++;

		// Center items are handled whether or not "active" is set.
		handleCenterPush(curTime, myZero);
		// With no "active" key, scheduled entries are neither posted nor cancelled.
		if (mSp.contains("active")) {
			if (mSp.getBoolean("active", false)) {
				MakeNotification(curTime, myZero);
			} else {
				// cancelAll also removes notifications posted from the center.
				mNotificationManager.cancelAll();
			}
		}
	}

	private void handleCenterPush(long curTime, Date myZero) {
		String centerUrl = GetSpString("center_url");
		if (centerUrl != null && centerUrl.length() > 0) {
			// The preference is in seconds; for example, "5" gives 5000 ms, clamped to 20000,
			// while "60" gives 60000. A missing key gives 0, which is also clamped.
			long httpInterval = GetSpInt("http_center_interval") * 1000;
			if (httpInterval < HTTP_CENTER_INTERVAL) {
				httpInterval = HTTP_CENTER_INTERVAL;
			}

			MyLog.i(LOGTAG, "mCenterPush.size = " + mCenterPush.size() + ", httpInterval = " + httpInterval);
			if (curTime - mLastCenterTime >= httpInterval) {
				mLastCenterTime = curTime;
				MyLog.i(LOGTAG, "centerUrl = " + centerUrl);
				// Items from this request reach mCenterPush through mListener and HttpOnResponse.
				mHttpHelper.Get(centerUrl, mListener);
			}

			// 判断是否有已到时间的
			List<String> removeList = new ArrayList<String>();

			Set<String> set = mCenterPush.keySet();
			for (Iterator<String> itr = set.iterator(); itr.hasNext();) {
				try {
					String key = itr.next();
					CenterPushDataItem value = mCenterPush.get(key);

					if (value != null) {
						// For example, a push_time of 3600 means 01:00 today.
						long push_time = myZero.getTime() + value.push_time * 1000;
						if (push_time <= curTime) {
							// An id already in mCenterSent comes back from a later poll with send
							// true, so it is removed below without posting again.
							if (!value.send) {
								value.send = true;
								mCenterSent.add(key);
								sendNotification(mCenterNotifyID + value.id, value.title, value.title, value.content);
							}
							removeList.add(key);
						}
					}
				} catch (Exception e) {
				}
			}

			// Keys are removed after the keySet iteration ends, which avoids changing the map
			// while iterating it.
			for (int i = 0; i < removeList.size(); i++) {
				try {
					String key = removeList.get(i);
					mCenterPush.remove(key);
				} catch (Exception e) {
				}
			}
		}
	}
}
