/*
 * Stand-in for the PayEco (易联) payment plugin's loading Activity: reads the
 * "upPay.Req" XML, then broadcasts an "upPay.Rsp" answer to its backAction and
 * finishes. Not the real plugin; it never charges anything. The answer is
 * respCode "0001" (not paid) unless a test called setNextRespCode() first.
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class PayecoPluginLoadingActivity extends Activity {
	private static final String TAG = "Payeco(stand-in)";
	private static final String NOT_PAID = "0001";

	private static String sNextRespCode = NOT_PAID;

	/** For tests: the respCode of the next answer only. */
	public static synchronized void setNextRespCode(String code) {
		sNextRespCode = code;
	}

	private static synchronized String takeNextRespCode() {
		String code = sNextRespCode;
		sNextRespCode = NOT_PAID;
		return code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String req = getIntent().getStringExtra("upPay.Req");
		String backAction = null;
		String orderId = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(req));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("backAction".equals(name)) {
						backAction = parser.nextText();
					} else if ("merchantOrderId".equals(name)) {
						orderId = parser.nextText();
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "bad upPay.Req", e);
		}

		if (backAction != null && backAction.length() > 0) {
			String rsp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upPay>"
					+ "<application>UpPay.Rsp</application>"
					+ "<merchantOrderId>" + TextUtils.htmlEncode(orderId == null ? "" : orderId) + "</merchantOrderId>"
					+ "<respCode>" + TextUtils.htmlEncode(takeNextRespCode()) + "</respCode>"
					+ "</upPay>";
			Intent intent = new Intent(backAction);
			intent.putExtra("upPay.Rsp", rsp);
			sendBroadcast(intent);
		} else {
			Log.e(TAG, "no backAction, no answer sent");
		}
		finish();
	}
}
