/*
 * Stand-in for the Cocos2d-x plug-in framework's IAPWrapper, not the framework: it stands for the
 * game receiving a pay result, logs it and keeps the last one.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
	public static InterfaceIAP lastPlugin = null;
	public static int lastRet = -1;
	public static String lastMsg = null;

	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.d("IAPWrapper", "onPayResult:" + ret + " " + msg);
		lastPlugin = obj;
		lastRet = ret;
		lastMsg = msg;
	}
}
