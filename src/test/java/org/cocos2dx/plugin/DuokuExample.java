// The start: plays the game's part, signing a player in through UserDuoku.
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.duoku.platform.DkPlatform;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DuokuExample {
	/**
	 * A successful reply with session id "s1" and user id "42"; tests derive failing variants by
	 * editing it, such as blanking the session id.
	 */
	static final String PLAYER = "{\"state_code\":1021,\"user_name\":\"p\",\"user_id\":\"42\",\"user_sessionid\":\"s1\"}";
	static Activity activity;
	/**
	 * Created once and kept in a static, so every test in the JVM shares one server on one port.
	 */
	static LoginServer server;

	static UserDuoku start() throws IOException {
		if (server == null) server = new LoginServer();
		activity = Robolectric.setupActivity(Activity.class);
		// Gives the package manager a MAIN/LAUNCHER entry for this activity, whose component
		// assertRestarted compares with the restart intent.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(activity.getComponentName(), launcher);
		UserDuoku user = new UserDuoku(activity);
		// Init comes first and points LoginUrl at the local server; the login step's optype 1 and
		// serverid 7 then appear in the query the server records.
		user.configDeveloperInfo(new Hashtable<>(Map.of("configtype", "init", "LoginUrl", server.url())));
		user.configDeveloperInfo(new Hashtable<>(Map.of("configtype", "login", "optype", "1", "serverid", "7")));
		return user;
	}

	static void idle() {
		// Runs everything queued on the main looper, such as work posted through
		// PluginWrapper.runOnMainThread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void answer(String json) {
		// Idles first so the posted login work reaches invokeActivity, which stores the callback
		// before it is called here.
		idle();
		DkPlatform.activityCallBack.onResponse(json);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		UserDuoku user = start();
		user.login();
		answer(PLAYER);
		System.out.println("isLogined: " + user.isLogined());
	}
}
