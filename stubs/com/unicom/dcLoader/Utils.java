/*
 * Stand-in for the China Unicom billing SDK's Utils: just what IAPCUCC
 * calls, for tests and local runs. Not the real SDK; it never charges
 * anything. pay() answers flag 2 "未支付" (failed) unless a test called
 * setNextPayFlag() first.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	private static final String TAG = "Utils(stand-in)";

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public enum VacMode {
		single
	}

	private static Utils sInstance = null;
	private static int sNextPayFlag = 2;

	private Utils() {
	}

	public static synchronized Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	/** For tests: 1 = paid, 3 = cancelled, for the next pay() only. */
	public static synchronized void setNextPayFlag(int flag) {
		sNextPayFlag = flag;
	}

	private static synchronized int takeNextPayFlag() {
		int flag = sNextPayFlag;
		sNextPayFlag = 2;
		return flag;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String phone, String appName, UnipayPayResultListener listener) {
		Log.d(TAG, "init " + appId);
	}

	public void setBaseInfo(Context context, boolean b1, boolean b2, String s) {
	}

	public void pay(Context context, String payCode, String payCodeCustom, String productName,
			String price, String orderId, String userId, VacMode mode,
			UnipayPayResultListener listener) {
		int flag = takeNextPayFlag();
		String error;
		if (flag == 1) {
			error = "";
		} else if (flag == 3) {
			error = "用户取消";
		} else {
			error = "未支付";
		}
		Log.d(TAG, "pay " + payCode + " order " + orderId + " -> " + flag);
		listener.PayResult(payCode, flag, 0, error);
	}
}
