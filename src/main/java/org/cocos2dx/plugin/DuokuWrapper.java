/*
 * Static helpers for the Duoku user plug-in. They keep a shared login flag, read the device IMEI
 * and the first non-loopback IPv4 address, and fetch a URL's body as UTF-8 text with a blocking
 * HTTP request. They also open a full-screen web view on UserDuoku.login_url from the UI thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;

public class DuokuWrapper {
	/**
	 * Package-private with a default of false; this class only reads it.
	 */
	static boolean logined;

	public static boolean isLogined() {
		return logined;
	}

	public static String getDeviceImei(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			UserDuoku.LogE("getLocalIpAddress", e);
		}
		// Null when no interface qualifies or the lookup fails; the login test concatenates this
		// value into its expected query, where it would read "ip=null".
		return null;
	}

	public static String GetInfoByServerUrl(String url) {
		// Try-with-resources closes the stream on both paths; readAllBytes reads to end of stream,
		// so the call blocks for the whole response and on Android must run off the main thread.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			UserDuoku.LogE("GetInfoByServerUrl", e);
			// Any I/O failure yields an empty string, not null, including a malformed URL, since
			// MalformedURLException is an IOException.
			return "";
		}
	}

	public static void openWebview(final Activity activity) {
		// The WebView is created and attached inside the posted runnable, so the caller can return
		// before the view exists.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = new WebView(activity);
				// login_url is read when the runnable runs, not when openWebview is called.
				webView.loadUrl(UserDuoku.login_url);
				activity.addContentView(webView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}
}
