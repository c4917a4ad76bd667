/*
 * Robolectric tests that drive UserDuoku the way the Duoku SDK would. Each test starts from
 * DuokuExample.start and feeds JSON replies to the callbacks the DkPlatform stub stores. It then
 * idles the main looper and checks the started intents, the process kill, the UserWrapper log
 * lines and the query the login server recorded. Much of the plug-in's work is posted to the main
 * thread, so assertions made before an idle see the state from before that work.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.DuokuExample.PLAYER;
import static org.cocos2dx.plugin.DuokuExample.activity;
import static org.cocos2dx.plugin.DuokuExample.answer;
import static org.cocos2dx.plugin.DuokuExample.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UserDuokuTest {
	UserDuoku user;

	@Before
	public void start() throws Exception {
		user = DuokuExample.start();
	}

	static Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads the i-th result logged by the UserWrapper stub as "class return-code message".
	 */
	static String received(int i) {
		return ShadowLog.getLogsForTag("UserWrapper").get(i).msg;
	}

	/**
	 * Leaving means a HOME intent was started and the process was killed; getNextStartedActivity
	 * consumes each intent it returns, so the order of these checks matters.
	 */
	static void assertLeft() {
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * A restart starts the launcher activity first and then leaves, so the two intents are taken
	 * in that order.
	 */
	static void assertRestarted() {
		assertEquals(activity.getComponentName(), started().getComponent());
		assertLeft();
	}

	@Test
	public void loginSignsThePlayerInThroughTheLoginServer() {
		// Fixes the IMEI so the expected query can spell it out.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860001");
		UserDuoku.callLogin();
		// Nothing is started until answer idles the looper.
		assertNull(started());
		answer(PLAYER);
		Intent duoku = started();
		assertEquals(DKContainerActivity.class.getName(), duoku.getComponent().getClassName());
		assertEquals(1001, duoku.getIntExtra("function_code", 0));
		// LoginServer's regex only matches when sessionid and uid lead the query, as they do here.
		assertEquals("sessionid=s1&uid=42&imei=860001&ip=" + DuokuWrapper.getLocalIpAddress() + "&serverid=7&optype=1",
				DuokuExample.server.query);
		assertEquals("UserDuoku 0 dk_42&42fspwd", received(0));
		assertTrue(user.isLogined());
	}

	@Test
	public void loginFailsWhenTheServerRefusesOrCannotBeReached() {
		user.login();
		// Blanking "s1" leaves an empty session id, which the server's regex cannot match, so it
		// replies "0&0". The second attempt points login_url at port 1, where the request is
		// expected to fail, and both failures are expected to log code 0 with "Unknown Error".
		answer(PLAYER.replace("s1", ""));
		UserDuoku.login_url = "http://localhost:1/?";
		user.login();
		answer(PLAYER);
		assertEquals("UserDuoku 0 Unknown Error", received(0));
		assertEquals("UserDuoku 0 Unknown Error", received(1));
	}

	@Test
	public void cancelledLoginLeavesTheGame() {
		user.login();
		answer("{\"state_code\":1106}");
		assertLeft();
	}

	@Test
	public void expiredLoginRestartsTheGame() {
		user.login();
		answer("{\"state_code\":1004}");
		assertRestarted();
	}

	@Test
	public void suspendWindowRestartsTheGameOn2005Only() {
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2004}");
		assertNull(started());
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2005}");
		assertRestarted();
	}

	@Test
	public void getSDKVersionOpensTheLoginPage() {
		assertEquals("", user.getSDKVersion());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(UserDuoku.login_url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void getPluginVersionLogsTheAccountOut() {
		user.login();
		answer(PLAYER);
		assertEquals("", user.getPluginVersion());
		// Still logged in right after the call; the logout only shows once the posted main-thread
		// work has run.
		assertTrue(user.isLogined());
		idle();
		assertFalse(user.isLogined());
	}

	@Test
	public void logoutDestroysDuokuAndLeavesTheGame() {
		user.logout();
		idle();
		// The stub's destroy nulls the callbacks, so a null suspend-window callback shows destroy
		// ran.
		assertNull(DkPlatform.suspendWindowCallBack);
		assertLeft();
	}

	@Test
	public void getSessionIDRestartsTheGame() {
		assertEquals("", user.getSessionID());
		// The restart is posted, so nothing has started before the idle.
		assertNull(started());
		idle();
		assertRestarted();
	}

	@Test
	public void rebootStartsTheGameAgain() {
		UserDuoku.reboot();
		idle();
		// Masking isolates CLEAR_TOP, so other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void debugModeSilencesTheLogWhileOff() {
		user.setDebugMode(false);
		user.login();
		user.setDebugMode(true);
		// Counts every UserDuoku entry since the test began, including any from start's
		// configuration, so this total depends on what start logs as well.
		assertEquals(2, ShadowLog.getLogsForTag("UserDuoku").size());
	}
}
