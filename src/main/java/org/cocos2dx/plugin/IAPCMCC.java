/*
 * Bridges a game's in-app purchase requests to the Purchase SDK, keeping all state in static
 * fields shared by every instance. The constructor registers the first instance and, on the main
 * thread, builds the handler, the listener and the Purchase object. configDeveloperInfo stores the
 * keys once and passes the app id and key to that Purchase object. payForProduct checks the
 * network, records the buyer's fields, and on the main thread posts an XML order to ORDER_URL
 * through generatePayment. Only when the server answers with result Y and a payment id does it
 * call Purchase.order, and the failure paths shown report code 1 through payResult to IAPWrapper.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brirolix.common.AndroidApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import mm.purchasesdk.Purchase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class IAPCMCC implements InterfaceIAP 
{
    /**
     * Configuration comes from devInfo, while the per-purchase values are overwritten by each
     * payForProduct; all are static, so every instance sees the same values.
     */
    public static String APP_ID = null;
    public static String APP_KEY = null;  
    public static String DAZUI_KEY = null;
    public static String PAY_CODE = null;
    public static String ORDER_URL = null;
    public static String CALLBACK_URL = null;
    public static String PAY_CODE_PRICE = null;
    /**
     * Payment id from the order server; it is cleared at the start of each purchase, set only when
     * generatePayment succeeds, and then signed into the SDK order's extra data.
     */
    public static String DZ_TRADE_ID = null;
    public static String USER_NAME = null;
    public static String USER_ID = null;
    public static String USER_TOKEN = null;	
    public static String GAME_ID = null;
    public static final int INIT_FINISH  = 10000;
    public static final int BILL_FINISH   = 10001;
    public static final int QUERY_FINISH = 10002;
    public static final int UNSUB_FINISH = 10003;	
    private final static String LOG_TAG = "IAPCMCC";

    private static Activity mContext = null;
    private static boolean bDebug = false;
    private static IAPHandler mHandler = null;
    /**
     * The first constructed instance; payResult reports under it, and later constructors find it
     * non-null and do nothing.
     */
    private static IAPCMCC s_iapCMCC = null;
    private static IAPListener mListener = null;
    public  static Purchase mPurchase = null;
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
     * URL-encodes a query value as UTF-8. String.valueOf turns null into the text null, so a
     * missing value is sent as null instead of failing; UTF-8 is a required charset, so the catch
     * only satisfies the checked exception.
     */
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public IAPCMCC(Context context) {
    	// Only the first instance sets up shared state. The SDK setup is posted to the main
    	// thread, so mHandler, mListener and mPurchase stay null until that task runs. The context
    	// must be an Activity or the cast throws.
    	if (s_iapCMCC == null)
		{
	        s_iapCMCC = this;
	        mContext = (Activity)context;
	        LogD("IAPCMCC  new");	        
        	PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					mHandler   = new IAPHandler(mContext);
					mListener  = new IAPListener(mContext, mHandler);
					LogD("IAPCMCC  new");
		        	// Init errors are printed and swallowed, so construction never fails because
		        	// of the SDK.
		        	try {
		        		mPurchase  = Purchase.getInstance();
		                mPurchase.init(mContext, mListener);	     
						LogD("IAPCMCC  new1");
		        	} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
		}
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        LogD("Developer info is configDeveloperInfo!");
        LogD("initDeveloperInfo invoked " + devInfo.toString());
        try {
        	// Keys are read only on the first call; later calls keep the first values but still
        	// repeat setAppInfo.
        	if(APP_ID == null) {
	        	APP_ID         = devInfo.get("CMCCAppID");
				APP_KEY        = devInfo.get("CMCCAppKey");	
				DAZUI_KEY      = devInfo.get("CMCCDazuiKey");
				CALLBACK_URL   = devInfo.get("CMCCCallbackURL");
				ORDER_URL      = devInfo.get("CMCCOrderURL");
				GAME_ID        = devInfo.get("GameID");			
        	}
        	// Uses the mPurchase created by the constructor's main-thread task, so the constructor
        	// must have run first.
        	PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					LogD("mPurchase.setAppInfo");
					mPurchase.setAppInfo(APP_ID, APP_KEY);
				}
			});

        } catch (Exception e) {
        	LogE("Developer info is wrong!", e);
            e.printStackTrace();
        }
    }

	@Override
	public void payForProduct(Hashtable<String, String> info) {			
		LogD("payForProduct invoked " + info.toString());		
		// With no network the purchase ends at once with code 1 and no request is sent.
		if(!networkReachable()) {			 
			payResult(1, "网络不可用");
		}  else {
			// Cleared so that a payment id from an earlier purchase cannot be signed into this
			// order.
			DZ_TRADE_ID = null;
			USER_ID = info.get("productUserID");
	    	USER_TOKEN = info.get("productUserToken");
	    	PAY_CODE = info.get("productPayCode");	
	    	PAY_CODE_PRICE = info.get("productPrice");
	    	USER_NAME = info.get("productUserName");

	        PluginWrapper.runOnMainThread(new Runnable() {
	        @Override
				public void run() {	        
		        String sysTransactionId = "123";
		        String xmlPattern =
		        		"<!--?xml version=\"1.0\" encoding=\"UTF-8\"?-->" + 
		                "<SyncAppOrderReq xmlns=\"http://www.monternet.com/dsmp/schemas/\">"+
		                "<OrderID>%s</OrderID>" +
		                "<AppID>%s</AppID>" +
		                "<PayCode>%s</PayCode>" +
		                "<TradeID>%s</TradeID>" +
		                "<TotalPrice>%d</TotalPrice>" +
		                "<ExData>%s</ExData>" + "</SyncAppOrderReq>";	        
		        // The price is parsed as a whole number and multiplied by 100, so productPrice 6
		        // gives TotalPrice 600; a missing or non-numeric price makes parseInt throw before
		        // any request. The same transaction value fills OrderID, TradeID and ExData.
		        String payment = String.format(xmlPattern,
		                                       sysTransactionId,
		                                       APP_ID,
		                                       PAY_CODE,
		                                       sysTransactionId,
		                                       Integer.parseInt(PAY_CODE_PRICE)*100, 			                                     
		                                       sysTransactionId);
		       
				Log.d("payForProduct CMCC", "payment xml:  " + payment);			        
				 // generatePayment has already reported any failure it handled, so false simply
				 // skips the order.
				 if (generatePayment(payment))
				 {
				  	try {
			        	// The extra data joins user id, payment id and an MD5 of key, user and
			        	// payment with commas; for key K, user 42 and payment P7 it is 42,P7,
			        	// followed by the MD5 of K42P7.
			        	String signStr = DAZUI_KEY + USER_ID + DZ_TRADE_ID;		        
			            String userData = USER_ID + "," + DZ_TRADE_ID + "," + Md5Encrypt.md5(signStr);	            
			        	LogD("order: userId:" + USER_ID + ",payCode:" + PAY_CODE + ",extra:" + userData);	            
						// Orders one unit of PAY_CODE; the final result arrives through mListener.
						mPurchase.order(mContext, PAY_CODE, 1, userData, false, mListener);
					} catch (Exception e) {
						LogE("Remote call failed", e);
						payResult(1,"支付失败");						 
					}
				 }
	        }
		  });

		  }				
	}

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "V2.4.0";
    }

    @Override
    public String getPluginVersion() {
        return "V2.4.0";
    }

	/**
	 * Returns false when there is no active network, or when the check throws, for example with a
	 * null mContext.
	 */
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
	 * Closes the progress shown by mHandler, then forwards the code and message to IAPWrapper
	 * under the first instance.
	 */
	public static void payResult(int ret, String msg) {
		mHandler.closeProgress();
		LogD("CMCC result : " + ret + " msg : " + msg);
	    IAPWrapper.onPayResult(s_iapCMCC, ret, msg);
	}
	
	/**
	 * Posts the XML to ORDER_URL with buyer and device fields as encoded query parameters, then
	 * parses the first response line as JSON. Returns true only when result is Y, storing
	 * paymentId in DZ_TRADE_ID. Any other result reports the server's message, and any exception
	 * (network, bad JSON, missing key) reports a generic failure, both with code 1. A response
	 * with no entity returns false without a report.
	 */
	public boolean generatePayment(String xml) {
        HttpClient httpclient = new DefaultHttpClient();
        String url = ORDER_URL + "?tokenUserName=" + encodeParam(USER_NAME) + "&token=" + encodeParam(USER_TOKEN) + "&tokenId=" + encodeParam(USER_ID) + "&gameId=" + encodeParam(GAME_ID) + "&mobile=" +
        encodeParam(AndroidApi.getPhoneNum()) + "&uuid=" + encodeParam(AndroidApi.getDeviceId()) + "&imei=" + encodeParam(AndroidApi.getIMEI());
        HttpPost httppost = new HttpPost(url);
        Log.d(LOG_TAG, "post CMCC url:" + ORDER_URL);
        HttpEntity entity;
        InputStream instream = null;
        boolean ret = false;
        try {
       	 httppost.setEntity(new StringEntity(xml));
            HttpResponse response = httpclient.execute(httppost);
            
           entity = response.getEntity();	

            if (entity != null) {
                instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));                    
				String responseString = reader.readLine();
				
				JSONObject object = new JSONObject(responseString);
				final String result = object.getString("result");
				final String msg    = object.getString("message");	
				if (result.equals("Y"))	
				{				
					DZ_TRADE_ID = object.getString("paymentId");
					ret = true;
				}
				else
				{
					payResult(1,msg);
				}				
            }           
        } 
        catch(Exception e)
        {
        	payResult(1,"生成订单失败，请稍候重试");
        	LogE("generatePayment: res", e);   
            e.printStackTrace();
        }
        finally {
            // Closing the stream in finally runs on every path; a close error is only printed.
            try {if (instream != null) {instream.close();}
            } catch (IOException e) {e.printStackTrace();}
        }		
		return ret;
	}
}
