/*
 * Checks, under Robolectric, how MainActivity answers the game's JSON calls. The calls covered are
 * init, login, account switching, payment, values and named functions. Results are read from the
 * messages sent back to Unity through GameHarness and from the Toasts shown. Each test starts from
 * a freshly launched activity, and login() signs in first where a test needs a current user.
 */
package com.example.efunfunplatformbasesdk;

import static com.example.efunfunplatformbasesdk.GameHarness.lastReceived;
import static com.example.efunfunplatformbasesdk.GameHarness.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void launch() {
		activity = GameHarness.launch();
	}

	/**
	 * Returns the payload of the latest OnSdkLoginSuccess as JSON, so a missing login answer makes
	 * the calling test fail.
	 */
	private JSONObject login() throws Exception {
		activity.SdkLogin("{}");
		return new JSONObject(lastReceived("OnSdkLoginSuccess"));
	}

	@Test
	public void startKeepsRunningAndLogsTheSigningDigest() throws Exception {
		// The expected line is the Base64 text of the SHA digest of GameHarness.CERTIFICATE.
		// Base64.DEFAULT ends that text with a newline, so the logged message must match that
		// exact form.
		String digest = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(GameHarness.CERTIFICATE), Base64.DEFAULT);
		assertFalse(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("TW").stream().anyMatch(item -> item.msg.equals(digest)));
	}

	@Test
	public void initAnswersOnSdkInit() {
		activity.SdkInit("{}");
		// Expects an empty payload, which is distinct from null; null would mean OnSdkInit never
		// arrived.
		assertEquals("", lastReceived("OnSdkInit"));
	}

	@Test
	public void loginSendsTheSignedInUser() throws Exception {
		JSONObject user = login();
		// The login payload carries a non-empty userid and a non-empty ck.
		assertFalse(user.getString("userid").isEmpty());
		assertFalse(user.getString("ck").isEmpty());
	}

	@Test
	public void switchAccountSendsAnotherAccount() throws Exception {
		String first = login().getString("userid");
		activity.SdkSwitchAccount("{}");
		// Expects two success messages, one from login and one from the switch. The second must
		// carry a different userid.
		assertEquals(2, received("OnSdkLoginSuccess").size());
		assertNotEquals(first, new JSONObject(lastReceived("OnSdkLoginSuccess")).getString("userid"));
	}

	@Test
	public void payOpensThePayPageForTheRoleOnlyWithBothFields() throws Exception {
		String userid = login().getString("userid");
		activity.SdkPay("{\"PlayerId\":\"42\"}");
		// Without PlayerName, no pay page may appear.
		assertNull(ShadowToast.getLatestToast());

		activity.SdkPay("{\"PlayerName\":\"Hero\",\"PlayerId\":\"42\"}");
		String page = ShadowToast.getTextOfLatestToast();
		// The page text must name the role and id, the signed-in userid and serverid=1, which is
		// the server in use after login.
		assertTrue(page, page.contains("role Hero (42)") && page.contains(userid) && page.contains("serverid=1"));
	}

	@Test
	public void getValueExAnswersIsGuestOnly() throws Exception {
		login();
		// A fresh login is a guest, so IsGuest answers "true". Unknown names and input that is not
		// JSON both answer "".
		assertEquals("true", activity.SdkGetValueEx("{\"fun_name\":\"IsGuest\"}"));
		assertEquals("", activity.SdkGetValueEx("{\"fun_name\":\"Other\"}"));
		assertEquals("", activity.SdkGetValueEx("not json"));
	}

	@Test
	public void bindPhoneReplacesTheGuestWithTheBoundUser() throws Exception {
		String userid = login().getString("userid");
		activity.SdkFunctionEx("{\"fun_name\":\"BindPhone\"}");
		// After binding, IsGuest turns false, and the pay page below still shows the same userid.
		assertEquals("false", activity.SdkGetValueEx("{\"fun_name\":\"IsGuest\"}"));
		activity.SdkPay("{\"PlayerName\":\"Hero\",\"PlayerId\":\"42\"}");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(userid));
	}

	@Test
	public void contactCustomerOpensForTheRoleOnlyWithRoleName() throws Exception {
		login();
		activity.SdkFunctionEx("{\"fun_name\":\"ContactCustomer\",\"args\":{}}");
		// ContactCustomer without role_name shows nothing.
		assertNull(ShadowToast.getLatestToast());

		activity.SdkFunctionEx("{\"fun_name\":\"ContactCustomer\",\"args\":{\"role_name\":\"Hero\"}}");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("role Hero"));
	}

	@Test
	public void selectServerMakesTheAnsweredServerCurrentOrFails() throws Exception {
		login();
		activity.SdkFunctionEx("{\"fun_name\":\"SelectServer\",\"args\":{\"server_id\":\"7\",\"server_name\":\"Seven\"}}");
		// The success payload is the chosen server id. That server, with its name, must then
		// appear on later pay pages.
		assertEquals("7", lastReceived("OnSdkSelectServerSuccess"));
		activity.SdkPay("{\"PlayerName\":\"Hero\",\"PlayerId\":\"42\"}");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("serverid=7, name=Seven"));

		activity.SdkFunctionEx("{\"fun_name\":\"SelectServer\",\"args\":{\"server_id\":\"\",\"server_name\":\"None\"}}");
		// An empty server_id sends one OnSdkSelectServerFail and no second success.
		assertEquals(1, received("OnSdkSelectServerFail").size());
		assertEquals(1, received("OnSdkSelectServerSuccess").size());
	}
}
