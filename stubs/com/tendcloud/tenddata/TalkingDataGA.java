/*
 * Stand-in for the TalkingData game analytics SDK, not the SDK: it sends nothing, logs each call
 * and keeps what it was given.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static int sPlatformType = 0;
	public static String appId = null;
	public static String channelId = null;
	public static Activity resumed = null;
	public static Activity paused = null;

	public static void init(Context context, String strAppId, String strChannelId) {
		Log.d("TalkingDataGA", "init:" + strAppId + "," + strChannelId);
		appId = strAppId;
		channelId = strChannelId;
	}

	public static void onResume(Activity activity) {
		Log.d("TalkingDataGA", "onResume");
		resumed = activity;
	}

	public static void onPause(Activity activity) {
		Log.d("TalkingDataGA", "onPause");
		paused = activity;
	}
}
