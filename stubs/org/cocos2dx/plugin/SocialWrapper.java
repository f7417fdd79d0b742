/*
 * Stand-in for the Cocos2d-x plug-in framework's SocialWrapper, not the framework: it stands for
 * the game receiving a share result, logs it and keeps the last one.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class SocialWrapper {
	public static InterfaceSocial lastPlugin = null;
	public static int lastRet = -1;
	public static String lastMsg = null;

	public static void onShareResult(InterfaceSocial obj, int ret, String msg) {
		Log.d("SocialWrapper", "onShareResult:" + ret + " " + msg);
		lastPlugin = obj;
		lastRet = ret;
		lastMsg = msg;
	}
}
