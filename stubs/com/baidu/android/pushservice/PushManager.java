/*
 * Stand-in for the Baidu push SDK's PushManager, not the SDK: it binds to no push service, logs
 * the call and keeps what it was given.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static int loginType = -1;
	public static String apiKey = null;

	public static void startWork(Context context, int type, String key) {
		Log.d("PushManager", "startWork:" + type + "," + key);
		loginType = type;
		apiKey = key;
	}
}
