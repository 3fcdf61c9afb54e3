// Stand-in for the game platform's sign-in and billing SDK, which no registry serves. It signs in
// guests at once with ids and tokens it makes, binds a guest by clearing its guest state, answers
// every payment unpaid, shows its pages as Toasts and accepts any server with an id.
package com.efunfun.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.widget.Toast;

import com.efunfun.efunfunplatformbasesdk.dto.EfunfunServerInfo;
import com.efunfun.efunfunplatformbasesdk.dto.EfunfunUser;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunBindListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunCheckVersionListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunLoginListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunPageCloseListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunUserServiceListener;

import java.util.UUID;

public class EfunfunBasePlatform {
	private static final String GUEST_STATE = "1";
	private static final String BOUND_STATE = "0";
	private static final int VERSION_OK = 200;
	private static final int PAGE_CLOSED_UNPAID = 0;
	private static final int SERVICE_OK = 0;
	private static final int SERVICE_NO_SERVER = 1;

	private static EfunfunBasePlatform instance;

	private EfunfunLoginListener loginListener;

	public static void initPlatform(Activity activity) {
		instance = new EfunfunBasePlatform();
	}

	public static EfunfunBasePlatform getInstance() {
		return instance;
	}

	public void efunfunAdAndVersion(Activity activity, EfunfunCheckVersionListener listener) {
		listener.onCheckVersionResult(VERSION_OK, true);
	}

	public void efunfunLogin(Activity activity, EfunfunLoginListener listener) {
		loginListener = listener;
		EfunfunUser guest = new EfunfunUser("guest-" + UUID.randomUUID().toString().substring(0, 8),
				UUID.randomUUID().toString(), GUEST_STATE);
		listener.onLoginResult(guest, new EfunfunServerInfo("1", "server 1"));
	}

	public void efunfunSwitchAccount(Activity activity) {
		efunfunLogin(activity, loginListener);
	}

	public void efunfunBindGuestUser(Activity activity, EfunfunBindListener listener, EfunfunUser user) {
		listener.onBindResult(new EfunfunUser(user.getLoginId(), user.getValue(), BOUND_STATE));
	}

	public void efunfunPay(Activity activity, EfunfunUser user, EfunfunServerInfo serverInfo, String roleName,
			String roleId, EfunfunLoginListener loginListener, EfunfunPageCloseListener closeListener) {
		Toast.makeText(activity, "pay page: role " + roleName + " (" + roleId + "), " + user + ", " + serverInfo,
				Toast.LENGTH_SHORT).show();
		closeListener.onPageClosed(PAGE_CLOSED_UNPAID);
	}

	public void efunfunCSCenter(Activity activity, EfunfunUser user, EfunfunServerInfo serverInfo, String roleName,
			EfunfunLoginListener loginListener) {
		Toast.makeText(activity, "customer service: role " + roleName + ", " + user + ", " + serverInfo,
				Toast.LENGTH_SHORT).show();
	}

	public void efunfunUserServiceLogin(Activity activity, EfunfunUser user, EfunfunServerInfo serverInfo,
			EfunfunUserServiceListener listener) {
		if (serverInfo.getServerid().isEmpty()) {
			listener.onUserServiceResult(SERVICE_NO_SERVER, "no server id", null);
		} else {
			listener.onUserServiceResult(SERVICE_OK, serverInfo.getServerid(), serverInfo);
		}
	}
}
