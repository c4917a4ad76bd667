// Stand-in for the engine's plugin framework: logs the result it hands to the game.
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
	public static void onActionResult(InterfaceUser obj, int ret, String msg) {
		Log.d("UserWrapper", obj.getClass().getSimpleName() + " " + ret + " " + msg);
	}
}
