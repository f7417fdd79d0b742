/*
 * Bridges purchase requests to the Utils SDK, with state again kept in static fields. The
 * constructor only records the first instance and its Activity. configDeveloperInfo stores the
 * keys and initialises the SDK on the main thread, so it must run before any payment.
 * payForProduct checks the network, builds an XML order and sends it synchronously with
 * HttpsUtils3; only after a JSON answer with result Y does it post the SDK pay call to the main
 * thread. The SDK's outcome comes back through PayResultListener, which maps it to the codes
 * passed to IAPWrapper.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brirolix.common.AndroidApi;
import com.unicom.dcLoader.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPCUCC implements InterfaceIAP 
{
    public static String APP_ID = null;
    public static String APP_KEY = null;  
    public static String DAZUI_KEY = null;
    public static String PAY_CODE = null;
    public static String PAY_CODE_CUSTOM = null;
    public static String PAY_CODE_PRICE = null;
    public static String USER_ID = null;
    public static String USER_TOKEN = null;	
    private final static String LOG_TAG = "IAPCUCC";

    private static Activity mContext = null;
    
    private static boolean bDebug = false;    
    
    private static IAPCUCC s_iapCUCC = null;

    /**
     * Developer settings, overwritten on every configDeveloperInfo call.
     */
    static private String cpId;
    static private String cpCode;
    static private String appId;
    static private String company;
    static private String phone;
    static private String appName;
    static private String callbackURL;
    static private String orderURL;
    static private String gameId;
    static private String userName;
    /**
     * Per-purchase values set by payForProduct.
     */
    static private String outTradeNo;  
    static private String productName;
    
	/**
	 * Built locally for the order request, then replaced by the server's orderId before the SDK
	 * pay call.
	 */
	private static String orderId;
    
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Same UTF-8 query encoding as elsewhere; a null value is sent as the text null.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Formats order timestamps as 14 digits, from year down to second.
     */
    Format f = new SimpleDateFormat("yyyyMMddHHmmss");
    
    /**
     * Only the first instance is recorded; the SDK is not touched until configDeveloperInfo runs.
     */
    public IAPCUCC(Context context) {
    	if (s_iapCUCC == null)
    	{
	    	s_iapCUCC = this;
	        mContext = (Activity)context;
	        LogD("IAPCUCC  new");
    	}
    }


    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo)
    {
        LogD("Developer info is configDeveloperInfo!");
        LogD("initDeveloperInfo invoked " + devInfo.toString());
		cpId         = devInfo.get("CUCCCpID");
		cpCode       = devInfo.get("CUCCCpCode");
		appId        = devInfo.get("CUCCAppID");
		company      = devInfo.get("CUCCCompanyName");
		phone        = devInfo.get("CUCCC400Phone");
		appName      = devInfo.get("CUCCGameName");
		callbackURL  = devInfo.get("CUCCCallbackURL");
		orderURL     = devInfo.get("CUCCOrderURL");
		gameId       = devInfo.get("GameID");
        // Init runs on the main thread with a new PayResultListener; init errors are printed and
        // swallowed.
        PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				LogD("IAPCUCC  configDeveloperInfo");
				try {
					Utils.getInstances().init(mContext, appId, cpCode, cpId, company, phone, appName, new PayResultListener());
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
        });  
    }

	@Override
	public void payForProduct(Hashtable<String, String> info) {			
		LogD("payForProduct invoked " + info.toString());		
		// No network ends the purchase with code 1 and sends no order request.
		if(!networkReachable()) {			 
			payResult(1, "网络不可用");
		}  else {
			USER_ID = info.get("productUserID");
	    	USER_TOKEN = info.get("productUserToken");
	    	PAY_CODE = info.get("productPayCode");	  
	    	PAY_CODE_CUSTOM = info.get("productPayCodeCustom");	
	    	PAY_CODE_PRICE = info.get("productPrice");
	    	userName = info.get("productUserName");
	    	outTradeNo = info.get("productOutTradeNo");
	    	productName = info.get("productName");
	
	       // The local order id is the 14-digit timestamp followed by ten zeros, 24 characters in
	       // all.
	       String sysTransactionId = f.format(new Date());
	       orderId = sysTransactionId + "0000000000";
	       String xmlPattern =
	       		"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + 
	               "<paymessages>" +
	               "<appid>%s</appid>" +
	               "<appname>%s</appname>" +
	               "<appversion>%s</appversion>" +
	               "<channelid>123456</channelid>" +
	               "<cpid>%s</cpid>" +
	               "<gameaccount>%s</gameaccount>" +
	               "<imei>%s</imei>" +
	               "<ipaddress>%s</ipaddress>" +
	               "<macaddress>%s</macaddress>" +
	               "<ordertime>%s</ordertime>" +
	               "<payfee>%s</payfee>" +
	               "<serviceid>%s</serviceid>" +
	               "<orderId>%s</orderId>" +
	               "</paymessages>";	   
		   String payment = String.format(xmlPattern,
                   	appId,
                   	gameId,
                   	"1.0.0", 			                                     
                   	cpId, 
                   	USER_ID,
                   	AndroidApi.getIMEI(),
                   	"192168000001",
                   	AndroidApi.getMacAddress(),
                   	sysTransactionId,                                   
                   	PAY_CODE_PRICE,
                   	PAY_CODE,
                   	orderId);
		   
			// Sent on the caller's thread before anything is posted to the main thread; the query
			// carries buyer and device fields, each URL-encoded.
			String xml = HttpsUtils3.sendHttps(payment, orderURL + "?tokenUserName=" + encodeParam(userName) + "&token=" + encodeParam(USER_TOKEN) + "&tokenId=" + encodeParam(USER_ID) + 
			"&gameId=" + encodeParam(gameId) + "&mobile=" + encodeParam(AndroidApi.getPhoneNum()) + "&uuid=" + encodeParam(AndroidApi.getDeviceId()) + "&imei=" + encodeParam(AndroidApi.getIMEI()));							
			LogD("responseString " + xml);					
			
			boolean ret = false;
			// Result Y is the only success. Any other value reports the server message; unparsable
			// JSON or a missing result, message or orderId key reports a generic failure. Both
			// report code 1, and neither makes a pay call.
			try {
				JSONObject object = new JSONObject(xml);
				final String result = object.getString("result");
				final String msg    = object.getString("message");	
				if (result.equals("Y"))	
				{				
					orderId = object.getString("orderId");
					ret = true;
				}
				else
				{
					payResult(1,msg);
				}
			} catch (JSONException e) {
				payResult(1,"生成订单失败，稍候重试");
				LogE("payForProduct: res", e);
			}		
			// setBaseInfo runs before each pay. The pay uses the server's orderId and a new
			// listener, and an exception here is reported as code 1.
			if (ret)
			{
			    PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					try {
	            		Utils.getInstances().setBaseInfo(mContext, true, false, "");
					    Utils.getInstances().pay(mContext, PAY_CODE, PAY_CODE_CUSTOM, productName, PAY_CODE_PRICE, orderId, USER_ID, Utils.VacMode.single, new PayResultListener());
					} catch (Exception ex) {
						LogE("UNIPAY call failed", ex);
						payResult(1,"支付出错");
					}
				}
    		  });
			}
		  }					
	}

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "V1.2.0";
    }

    @Override
    public String getPluginVersion() {
        return "V1.2.0";
    }

	private boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) 
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	 * Logs the result and forwards it to IAPWrapper under the first instance; no progress display
	 * is closed here.
	 */
	public static void payResult(int ret, String msg) {
		LogD("CUCC result : " + ret + " msg : " + msg);
	    IAPWrapper.onPayResult(s_iapCUCC, ret, msg);
	}
    /**
     * Maps the SDK flag to plugin codes: 1 becomes 0, 2 becomes 1 and 3 becomes 2. flag2 and error
     * appear only in the debug log on failure.
     */
    public class PayResultListener implements Utils.UnipayPayResultListener
    {
    	@Override
    	public void PayResult(String paycode, int flag, int flag2, String error) {
    		// flag: 1 success, 2 failure, 3 cancelled
    		switch(flag)
    		{
    		case 0x1:
    			payResult(0,"支付成功");
    			break;
    		case 0x2:
    			LogD("flag="+flag+" flag2="+flag2+";code="+paycode+";error="+error);
    			payResult(1,"支付失败");
    			break;
    		case 0x3:
    			payResult(2,"支付取消");
    			break;
    		// Any other flag is ignored, so no result reaches IAPWrapper.
    		default:
    		        break;
    		}
    	}
    	}	
}
