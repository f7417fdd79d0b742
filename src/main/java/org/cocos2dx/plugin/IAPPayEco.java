/*
 * Runs a payment through an external payment plugin activity and reports the outcome to
 * IAPWrapper. payForProduct stores the user fields, URL-decodes the server's order response passed
 * in info, parses it into a SubmitOrder and calls payOrder. payOrder copies the order into an
 * UpPay request XML and starts the plugin's loading activity. The plugin answers with a broadcast,
 * which PayecoBroadcastReceiver (registered in the constructor) maps to a result code. The newest
 * instance is kept in mAdapter and its Activity in mMainActivity, and the static payResult reports
 * on behalf of that instance.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brirolix.common.AndroidApi;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * 易联支付接口
 */
public class IAPPayEco implements InterfaceIAP {

	private static final String LOG_TAG = "IAPPayEco";
	/**
	 * The same string serves as the receiver's filter action and as UpPay's back action, which
	 * links the plugin's reply to the receiver registered in the constructor.
	 */
	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.payeco.plugin.payend.broadcast";
	// 只收本应用（同签名）发出的支付结果广播
	private static final String PAYECO_PLUGIN_PAYEND_PERMISSION = "com.brirolix.tdk.permission.PAYECO_PAYEND";
	/**
	 * USER_* are set by payForProduct and GAME_ID by configDeveloperInfo; they are static, so
	 * every instance shares them, and payecoOrder reads them to build its URL.
	 */
	public static String USER_NAME = null;
	public static String USER_ID = null;
	public static String USER_TOKEN = null;
	public static String GAME_ID = null;
	private String URL_IDZ_SERVER = null;
	private PayecoBroadcastReceiver mPayecoPayEndReceiver;
	private SubmitOrder orderResult;

	/**
	 * Only the constructor assigns mMainActivity and mAdapter, so they always refer to the most
	 * recently constructed instance.
	 */
	private static Activity mMainActivity = null;
	private static boolean bDebug = false;
	private static IAPPayEco mAdapter = null;

	public IAPPayEco(Context context) {
		if (mAdapter != null) {
			// The old receiver must be unregistered before mMainActivity is replaced, because it
			// was registered on the old Activity. This leaves a single registered receiver, and
			// IllegalArgumentException means it was already gone.
			try {
				mMainActivity.unregisterReceiver(mAdapter.mPayecoPayEndReceiver);
			} catch (IllegalArgumentException e) {
				// 旧的 Activity 销毁时已注销
			}
		}
		mMainActivity = (Activity) context;
		mAdapter = this;
		
		mPayecoPayEndReceiver = new PayecoBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAYECO_PLUGIN_PAYEND_ACTION);// 返回结果广播
		// Because a permission is given at registration, only senders holding it can deliver the
		// pay-end broadcast.
		mMainActivity.registerReceiver(mPayecoPayEndReceiver,filter,PAYECO_PLUGIN_PAYEND_PERMISSION,null);

	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("Developer info is configDeveloperInfo!");
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
         
		try {
			// Hashtable.get returns null for a missing key, so absent entries leave these fields
			// null instead of throwing.
			URL_IDZ_SERVER = cpInfo.get("PayEcoURL");
			GAME_ID = cpInfo.get("GameID");
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
			e.printStackTrace();
		}
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
			
		// With no usable network, failure 1 is reported and no user field is touched.
		if (networkReachable() == false) {
			payResult(1, "网络不可用");
		} else {
			// A missing or non-numeric productPrice throws NumberFormatException here, before any
			// user field is stored.
			Integer.parseInt(info.get("productPrice"));
			
			USER_ID = info.get("productUserID");
			USER_TOKEN = info.get("productUserToken");
			USER_NAME = info.get("productUserName");
			
			String rspData  = info.get("productPayecoResponse");
			String decodeRspData = null;
			// An absent or empty order response is reported as failure 1 without starting the
			// plugin.
			if(rspData==null || rspData.length()<=0){
				Log.d("=====请求订单  返回报文======","null");
				payResult(1, "服务器繁忙请稍候再尝试[2]");
			}
			else{  
				try {
					// If decoding throws, decodeRspData stays null and no result is reported.
					decodeRspData = URLDecoder.decode(rspData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			if (decodeRspData != null) {
				Log.d("=====请求订单  返回报文======", decodeRspData);
				orderResult = (SubmitOrder) XmlTool.xmlToObject(decodeRspData,
						SubmitOrder.class, 1);
				payOrder();
			}
			}

			

		}
	}


	/**
	 * Requires orderResult to have been set by payForProduct. The merchant, order, timeout, sign
	 * and certificate fields are copied into an UpPay with the fixed application "UpPay.Req",
	 * serialized, and passed to the plugin activity under the extra key "upPay.Req". The outcome
	 * arrives later as the pay-end broadcast.
	 */
	public void payOrder() {
		
		String orderId = orderResult.getMerchantOrderId();
		UpPay upPay = new UpPay();		
		upPay.setApplication("UpPay.Req");
		upPay.setMerchantName(orderResult.getMerchantName());
		upPay.setMerchantId(orderResult.getMerchantId());
		upPay.setMerchantOrderTime(orderResult.getMerchantOrderTime());
		upPay.setMerchantOrderId(orderResult.getMerchantOrderId());
		upPay.setMerchantOrderAmt(orderResult.getMerchantOrderAmt());
		upPay.setMerchantOrderDesc(orderResult.getMerchantOrderDesc());
		upPay.setTransTimeout(orderResult.getTransTimeout());
		upPay.setBackAction(PAYECO_PLUGIN_PAYEND_ACTION);
		upPay.setSign(orderResult.getSign());
		upPay.setMerchantPublicCert(orderResult.getMerchantPublicCert());
		
		Log.i("======orderId:=====", orderId);
		Intent intent = new Intent(mMainActivity, PayecoPluginLoadingActivity.class);
		if (upPay != null) {
			String xmlStr = XmlTool.objectToXml(upPay);
			intent.putExtra("upPay.Req", xmlStr);
			mMainActivity.startActivity(intent);
		} else {
			Toast.makeText(mMainActivity, "请重新获取订单", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "V1.1.0";
	}

	
	/**
	 * 检测当前网络是否可用
	 */
	private boolean networkReachable() {
		// Returns true only when an active network exists and reports isAvailable; a null network
		// or any exception gives false.
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mMainActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {

				bRet = false;

			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			LogE("Fail to check network status", e);
		}
		LogD("NetWork reachable : " + bRet);
		return bRet;
	}

	/**
	 * The method is static so the receiver and payForProduct can both call it, and each result is
	 * attributed to mAdapter, the latest instance.
	 */
	public static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("PayEco result : " + ret + " msg : " + msg);
	}

	@Override
	public String getPluginVersion() {
		return "V1.1.0";
	}

	/**
	 * Formats a user id and an amount into an XML order and posts it over HTTPS to URL_IDZ_SERVER,
	 * with user token, device identifiers and type=1 as query parameters, returning the raw
	 * response. URL_IDZ_SERVER and the user fields must be set first.
	 */
	private String payecoOrder(int userId, int amount) throws IOException {

		
		String xmlOrder = "<!--?xml version=\"1.0\" encoding=\"UTF-8\"?-->"
				+ "<order>"
				+ "<userId>%d</userId>"
				+ "<amount>%d</amount>"
				+ "</order>";
		
		xmlOrder = String.format(xmlOrder, userId, amount);
		
		Log.d("==1===请求订单  返回报文======", "");
			    
		String urlOrder = URL_IDZ_SERVER+"?tokenUserName="+IAPCMCC.encodeParam(USER_NAME)+"&token="+IAPCMCC.encodeParam(USER_TOKEN)+"&tokenId="+IAPCMCC.encodeParam(USER_ID)+
			"&gameId="+GAME_ID+"&mobile="+AndroidApi.getPhoneNum()
			+"&uuid="+AndroidApi.getDeviceId()
			+"&imei="+AndroidApi.getIMEI()+"&type=1";

		Log.d("pay URL  : ", URL_IDZ_SERVER);
		Log.d("pay param  : ", xmlOrder);
		
		String rspData = HttpsUtils3.sendHttps(xmlOrder, urlOrder);

		return rspData;

	}
	/**
	 * Pads to nine integer digits with two decimals, e.g. "12.5" gives "000000012.50". Null or
	 * empty input returns null, and non-numeric input throws NumberFormatException.
	 */
	public static String fomatAmount(String amount) {
		if (!TextUtils.isEmpty(amount)) {
	        double RechargeNum = Double.parseDouble(amount);
	        DecimalFormat myformat = new DecimalFormat();
	        myformat.applyPattern("000000000.00");
	        return myformat.format(RechargeNum);
	    }
	    return null;
	}
	public class PayecoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "0000" reports success (0). Cancel, pending and every other code report 1 with
			// their message, an unknown code is appended to its text, and a broadcast with any
			// other action also reports 1.
			if (PAYECO_PLUGIN_PAYEND_ACTION.equals(action)) {
				Bundle b = intent.getExtras();
				String upPayrspXML = b.getString("upPay.Rsp");
				UpPay upPayRespObj = (UpPay) XmlTool.xmlToObject(upPayrspXML,
						UpPay.class, 1);// 收银台支付返回对象

				String strCode = upPayRespObj.getRespCode();
				if (strCode.equals("0000")) {
					payResult(0, "支付成功");
				} else if (strCode.equals("0001")) {
					payResult(1, "支付失败");
				} else if (strCode.equals("0002")) {
					payResult(1, "支付取消");
				} else if (strCode.equals("0003")) {
					payResult(1, "支付请求已提交，等待验证");
				} else if (strCode.equals("0004")) {
					payResult(1, "支付插件异常退出");
				} else {
					payResult(1, "支付失败："+ strCode);
				}
			} else {
				Log.i("PayecoBroadcastReceiver:", "支付失败");
				payResult(1, "支付失败");
			}
		}
	}
}
