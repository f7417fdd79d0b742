/*
 * Hands share requests to WXEntryActivity by writing its static fields and then starting it.
 * configDeveloperInfo stores the app id there. share sets the title, text, URL, the friend flag
 * and a pending-request flag, then launches the activity. The latest constructed instance is kept
 * in s_socialWeChat, and its Activity in mContext.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirolix.tdk.wxapi.WXEntryActivity;

import java.util.Hashtable;

/**
 * 微信分享接口
 */
public class SocialWeChat implements InterfaceSocial {

	private static final String LOG_TAG = "SocialWeChat";

	private static Activity mContext = null;
	private static boolean bDebug = true;
	public static SocialWeChat s_socialWeChat = null;

	public SocialWeChat(Context context) {
		// The cast requires an Activity, since mContext is later used to start WXEntryActivity.
		mContext = (Activity) context;
		System.out.println("SocialWeChat=============");
		s_socialWeChat = this;
	}

	/**
	 * Output exception and information in Logcat with "SocialWeChat" tag
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Output Log in Logcat with "SocialWeChat" tag
	 */
	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("SocialWeChat configDeveloperInfo:" + cpInfo.toString());
		try {

			WXEntryActivity.strAppId = cpInfo.get("weixinAppId");

		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}
	}

	@Override
	public void share(Hashtable<String, String> cpInfo) {
        LogD("SocialWeChat share:" + cpInfo.toString());
        try {
            WXEntryActivity.bNeedSendReq   = true;
            WXEntryActivity.strTitle       = cpInfo.get("weixinTitle");
            WXEntryActivity.strSharedText  = cpInfo.get("weixinShareText");
            WXEntryActivity.strDownloadUrl = cpInfo.get("weixinURL");
            // Only the exact text "true" selects friends. A missing weixinToFriend key throws
            // NullPointerException, which the catch logs, so the activity is not started even
            // though the earlier fields are already set.
            WXEntryActivity.bToFriends	   = cpInfo.get("weixinToFriend").equals("true");
            mContext.startActivity(new Intent(mContext, WXEntryActivity.class));
            
        } catch (Exception e) {
            LogE("share info is wrong!", e);
        }
		
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public String getSDKVersion() {
		return "v1.0";
	}

	@Override
	public String getPluginVersion() {
		return "v1.0";
	}

}
