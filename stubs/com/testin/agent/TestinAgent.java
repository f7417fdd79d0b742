/*
 * Stand-in for the Testin crash-reporting SDK, not the SDK: it reports nothing, logs each call
 * and keeps what it was given.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
	public static Context inited = null;
	public static Context resumed = null;
	public static Context stopped = null;
	public static String userInfo = null;

	public static void init(Context context) {
		Log.d("TestinAgent", "init");
		inited = context;
	}

	public static void onResume(Context context) {
		Log.d("TestinAgent", "onResume");
		resumed = context;
	}

	public static void onStop(Context context) {
		Log.d("TestinAgent", "onStop");
		stopped = context;
	}

	public static void setUserInfo(String strUserInfo) {
		Log.d("TestinAgent", "setUserInfo:" + strUserInfo);
		userInfo = strUserInfo;
	}
}
