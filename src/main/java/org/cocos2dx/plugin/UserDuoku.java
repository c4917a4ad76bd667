/*
 * Connects the plugin framework's user interface to the Duoku SDK on Android. The constructor
 * stores the Activity and the instance in static fields that every other method reads, so it must
 * run before callLogin, reboot or the exit helpers. login opens the SDK login screen. On success
 * it builds a query URL from the session data and the values given to configDeveloperInfo, asks
 * the server through DuokuWrapper, and reports a derived string through
 * UserWrapper.onActionResult. Several interface methods are reused for other actions, and cancel,
 * expiry or a suspend-window state of 2005 end or restart the process.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDuoku implements InterfaceUser {
	private static final String LOG_TAG = "UserDuoku";
	private static final String returnErrorCode = "0&0";
	/**
	 * Shared by all instances and static helpers; each constructor call overwrites it, so the most
	 * recently constructed instance's Activity is used.
	 */
	private static Activity mContext = null;
	private static UserDuoku mUserDuoku = null;
	private static boolean bDebug = true;
	private static String imei = "123456789";
	private static String ip = "127.0.0.1";
	/**
	 * Filled by configDeveloperInfo; login appends "sessionid=" directly to it, so it must already
	 * end with a separator such as '?' or '&'.
	 */
	public static String login_url = "";
	public static String optype = "";
	public static String serverid = "";
	private static boolean isToolbarVisible = false;
	private static final String password_add_str = "fspwd";
    /**
     * Set from the last login response and read when the server URL is built.
     */
    private static String strSessionID;
    private static String strUin;
    private static String strNickName;

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) Log.d(LOG_TAG, msg);
	}

	public UserDuoku(Context context) {
		mContext = (Activity) context;
		mUserDuoku = this;
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				// If the response is not JSON or lacks state_code, the code stays 0 and no action
				// is taken.
				int _stateCode = 0;
				try {
					_stateCode = new JSONObject(response).getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (_stateCode == 2005) {
					rebootAndroid();
				}
			}
		});
	}

	public static void reboot() {
		// Posting to the main looper lets this be called from any thread; it relaunches the app's
		// launch activity with CLEAR_TOP without killing the process.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent i = mContext.getBaseContext().getPackageManager().getLaunchIntentForPackage(
						mContext.getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
			}
		});
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo 接收到数据="+cpInfo.toString());
		// configtype must be present, otherwise equals is called on null; values other than init
		// or login are ignored.
		if (cpInfo.get("configtype").equals("init")) {
			login_url = cpInfo.get("LoginUrl");
		} else if (cpInfo.get("configtype").equals("login")) {
			optype = cpInfo.get("optype");
			serverid = cpInfo.get("serverid");
		}
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		// 借用此接口打开网页视图
		DuokuWrapper.openWebview(mContext);
		return "";
	}

	@Override
	public String getPluginVersion() {
		LogD("java getPluginVersion begin");
	   // 借用此接口注销多酷账号
	   new Handler(Looper.getMainLooper()).post(new Runnable() {
	       public void run(){
	            DkPlatform.doDKUserLogout();
	            DuokuWrapper.logined = false;
	       }
	   });
	   LogD("java getPluginVersion end");
	   return "";
	}

	public static void callLogin() {
		mUserDuoku.login();
	}

	public Intent getLoginIntent(){
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001);
		// function_code 1001 is the request passed to DKContainerActivity through the Intent
		// extras.
		Intent intent = new Intent(mContext,DKContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void login() {
		LogD("#####java call login");
		PluginWrapper.runOnMainThread(new Runnable() {
		@Override
			public void run() {
			DkPlatform.invokeActivity(mContext ,getLoginIntent(), new IDKSDKCallBack(){
						@Override
						public void onResponse(String response) {
							LogD("#####paramString received");
							int _loginState = 0;
							try {
								JSONObject jsonObj =  new JSONObject(response);
								// state_code is read before the name fields, so if a later field
								// is missing, the parsed state survives and the session fields
								// keep their earlier values.
								_loginState = jsonObj.getInt("state_code");
								String _userName = jsonObj.getString("user_name");
								String _userId = jsonObj.getString("user_id");
								String _userSessionId = jsonObj.getString("user_sessionid");
								strSessionID =  _userSessionId;
								strUin =  _userId;
								strNickName =  _userName;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							LogD("###########_loginState="
									+ _loginState);
							if (1021 == _loginState) {//登陆成功
								DuokuWrapper.logined = true;
								StringBuilder url=new StringBuilder();
									url.append(login_url);
									url.append("sessionid=");
									url.append(strSessionID);
									url.append("&uid=");
									url.append(strUin);
									url.append("&imei=");
									url.append(DuokuWrapper.getDeviceImei(mContext));
									url.append("&ip=");
									url.append(DuokuWrapper.getLocalIpAddress());
									url.append("&serverid=");
									url.append(serverid);
									url.append("&optype=");
									url.append(optype);
									String returnStr = "Unknown Error";
									LogD("url:"+login_url);
									// The reply is expected as '&'-separated segments; a null,
									// empty or "0&0" reply leaves returnStr as "Unknown Error",
									// which is still reported with code 0.
									String strParList = DuokuWrapper.GetInfoByServerUrl(url.toString());
									LogD("strParList received");
									if ((strParList != null) && (!strParList.equals(""))
											&& (!strParList.equals(returnErrorCode))) {
										String strInfoList[] = strParList.split("&");
										// Example: a reply of "abc123&x" gives "abc123&123fspwd",
										// which is the first segment, '&', that segment without
										// its first three characters, then password_add_str; a
										// first segment shorter than three characters throws
										// StringIndexOutOfBoundsException.
										returnStr = strInfoList[0] + "&" + strInfoList[0].substring(3) + password_add_str;
									}
									LogD("returnStr built");
									UserWrapper.onActionResult(mUserDuoku, 0, returnStr);
							} else if (1106 == _loginState) {//登陆取消
									LogD("多酷登录取消");
									exitAndroid();
							} else if (1004 == _loginState) {//登录状态失效
									LogD("多酷登录状态失效");
									rebootAndroid();
							}
						}

				});
			}
		});
	}

	@Override
	public void logout() {
		LogD("java logout begin");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	LogD("DkPlatform.destroy(mContext) begin");
				// Releases the SDK before exitAndroid sends the user home and kills the process.
				DkPlatform.destroy(mContext);	
				exitAndroid();
				LogD("DkPlatform.destroy(mContext) end");
            }
        });
        LogD("java logout begin");
	}

	@Override
	public boolean isLogined() {
		return DuokuWrapper.isLogined();
	}

	@Override
	public String getSessionID() {
		// Reused to restart the app; it returns an empty string rather than a session ID.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				rebootAndroid();
			}
		});
		return "";
	}
	
	public static void exitAndroid(){
		LogD("killProcess begin");
		// Brings the home screen forward, then kills this process.
		Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		LogD("killProcess end");
	}

	public static void rebootAndroid() {
		// Shows the home screen, starts the app's own launch activity, then kills the current
		// process; needs mContext set by the constructor.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		Intent i = mContext.getBaseContext().getPackageManager()
		.getLaunchIntentForPackage(
				mContext.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
