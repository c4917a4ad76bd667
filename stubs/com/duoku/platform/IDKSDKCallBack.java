// Stand-in for the Duoku SDK: the callback its screens answer.
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
