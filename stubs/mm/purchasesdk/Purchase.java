/*
 * Stand-in for the China Mobile (MM) billing SDK's Purchase: just what
 * IAPCMCC / IAPListener call, for tests and local runs. Not the real SDK;
 * it never charges anything. order() answers "not paid" (403) unless a
 * test called setNextBillingCode() first.
 */
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
	private static final String TAG = "Purchase(stand-in)";

	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_OK_AUTH = 104;
	public static final int USER_CANCEL = 401;
	public static final int NOT_PAID = 403;

	private static Purchase sInstance = null;
	private static int sNextBillingCode = NOT_PAID;
	private static long sIdCount = 0;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	/** For tests: the answer of the next order() only. */
	public static synchronized void setNextBillingCode(int code) {
		sNextBillingCode = code;
	}

	private static synchronized int takeNextBillingCode() {
		int code = sNextBillingCode;
		sNextBillingCode = NOT_PAID;
		return code;
	}

	private static synchronized String newId() {
		sIdCount++;
		return String.valueOf(System.currentTimeMillis()) + sIdCount;
	}

	public void init(Context context, OnPurchaseListener listener) {
		Log.d(TAG, "init");
		listener.onInitFinish(INIT_OK);
	}

	public void setAppInfo(String appId, String appKey) {
		Log.d(TAG, "setAppInfo " + appId);
	}

	public void order(Context context, String payCode, int count, String userData,
			boolean b, OnPurchaseListener listener) {
		int code = takeNextBillingCode();
		Log.d(TAG, "order " + payCode + " -> " + code);
		HashMap<String, String> info = null;
		if (code == ORDER_OK || code == ORDER_OK_AUTH) {
			info = new HashMap<String, String>();
			info.put("OrderId", newId());
			info.put("Paycode", payCode);
			info.put("TradeID", newId());
		}
		listener.onBillingFinish(code, info);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
		case ORDER_OK_AUTH:
			return "订购成功";
		case USER_CANCEL:
			return "用户取消";
		case NOT_PAID:
			return "订购失败";
		default:
			return "错误码" + code;
		}
	}
}
