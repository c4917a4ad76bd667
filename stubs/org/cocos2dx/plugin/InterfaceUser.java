// Stand-in for the engine's plugin framework: the user plug-in's interface.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);
	void setDebugMode(boolean debug);
	String getSDKVersion();
	String getPluginVersion();
	void login();
	void logout();
	boolean isLogined();
	String getSessionID();
}
