// Stand-in for the Duoku SDK: keeps its callbacks for the game's side to answer.
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;

public class DkPlatform {
	public static IDKSDKCallBack suspendWindowCallBack;
	public static IDKSDKCallBack activityCallBack;

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		activityCallBack = callBack;
		context.startActivity(intent);
	}

	public static void destroy(Context context) {
		suspendWindowCallBack = null;
		activityCallBack = null;
	}

	public static void doDKUserLogout() {
	}
}
