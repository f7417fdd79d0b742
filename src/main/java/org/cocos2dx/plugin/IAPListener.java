/*
 * Receives callbacks from the purchase SDK and turns them into results for the game. Init results
 * are posted as a message to the IAPHandler. Billing results go through payResult to
 * IAPCMCC.payResult. On the success codes, the order details are first wrapped in an XML sync
 * request and posted to the callback server by generatePayment, and the reported result depends on
 * that post. Query and unsubscribe results are only built into text and printed. Every server
 * parameter comes from static fields on IAPCMCC, so those must be set before a purchase finishes.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.brirolix.common.AndroidApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 购买结果侦听器。
 */
public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private Activity context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The cast requires the passed Context to be an Activity; any other Context throws
		// ClassCastException here.
		this.context = (Activity) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// The message is obtained from iapHandler, so sendToTarget delivers it to that handler,
		// carrying the readable reason for the status code in obj.
		Message message = iapHandler
				.obtainMessage(IAPCMCC.INIT_FINISH);
		String result = "初始化结果："+Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(IAPCMCC.BILL_FINISH);
		// Only codes 102 and 104 take this path; if arg1 is null here, nothing is passed to
		// payResult and result stays the default text.
		if (code == 102 || code == 104) {
			if (arg1 != null) {
				// Each optional field is appended only when present and non-blank, e.g. a LeftDay
				// of "30" adds ",剩余时间 ： 30".
				String leftDay = (String) arg1.get("LeftDay");
				if ((leftDay != null) && leftDay.trim().length() != 0) {
					result = result + "," + "剩余时间 ： " + leftDay;
				}
				String orderID = (String) arg1.get("OrderId");
				if ((orderID != null) && orderID.trim().length() != 0) {
					result = result + "," + "OrderID ： " + orderID;
				}
				String paycode = (String) arg1.get("Paycode");
				if ((paycode != null) && paycode.trim().length() != 0) {
					result = result + "," + "Paycode:" + paycode;
				}
				String tradeID = (String) arg1.get("TradeID");
				if ((tradeID != null) && tradeID.trim().length() != 0) {
					result = result + "," + "tradeID:" + tradeID;
				}
				String ordertype = (String) arg1.get("OrderType");
				if ((ordertype != null) && ordertype.trim().length() != 0) {
					result = result + "," + "ORDERTYPE:" + ordertype;
				}
				
				String xmlformat = "<!--?xml version=\"1.0\" encoding=\"UTF-8\"?-->" 
						+"<SyncAppOrderReq xmlns=\"http://www.monternet.com/dsmp/schemas/\">" 
						+"<OrderID>%s</OrderID>" 
						+"<AppID>%s</AppID>" 
						+"<PayCode>%s</PayCode>" 
						+"<TradeID>%s</TradeID>"
						+"<TotalPrice>%d</TotalPrice>" 
						+"<ExData>%s</ExData>" 
						+"</SyncAppOrderReq>";
			
				// The digest is taken over the key, user id and trade id joined with no separator,
				// while exdata below joins the user id and trade id with commas and then appends
				// the digest.
				String md5 = Md5Encrypt.md5(IAPCMCC.DAZUI_KEY+IAPCMCC.USER_ID+IAPCMCC.DZ_TRADE_ID); 
				
				String exdata=IAPCMCC.USER_ID+","+IAPCMCC.DZ_TRADE_ID+","+ md5;
				// TotalPrice is PAY_CODE_PRICE times 100, e.g. "6" becomes 600. A non-numeric
				// price throws NumberFormatException before anything is sent, and a null field is
				// written by String.format as "null".
				String payment = String.format(xmlformat, orderID, IAPCMCC.APP_ID, paycode, tradeID,
						Integer.parseInt(IAPCMCC.PAY_CODE_PRICE)*100, exdata);
				Log.d("TopupActivity","payment xml:  "+payment);
				// The outcome reported here depends only on the server post: 0 when it answers
				// HTTP 200, 1 otherwise.
				if (generatePayment(payment))
					payResult(0, "支付成功");
				else
					payResult(1, "支付结果提交服务器失败");
			}
		} else {
			result = "订购结果：" + Purchase.getReason(code);
			/** 用户取消订购,不进行重试购买 */
			if (code == 401){
				payResult(2, "支付取消");								
			}else{
				payResult(1, "支付失败  ["+code+"]");
			}		
		}
		System.out.println(result);
	}
	// 账户充值
    public boolean generatePayment(String paymentRequest) { 
    	HttpClient httpclient = new DefaultHttpClient();
    	
    	
    	// User name, token and id are escaped with encodeParam; the game id and the device values
    	// are appended as they are.
    	String url = IAPCMCC.CALLBACK_URL
    			+"?tokenUserName="+IAPCMCC.encodeParam(IAPCMCC.USER_NAME)+"&token="+IAPCMCC.encodeParam(IAPCMCC.USER_TOKEN)
    			+"&tokenId="+IAPCMCC.encodeParam(IAPCMCC.USER_ID)+"&gameId="+IAPCMCC.GAME_ID
    			+"&mobile="+AndroidApi.getPhoneNum()
    			+"&uuid="+AndroidApi.getDeviceId()
    			+"&imei="+AndroidApi.getIMEI();
    	
    	HttpPost httppost = new HttpPost(url);
        Log.d("TopupActivity","post CMCC url:"+IAPCMCC.CALLBACK_URL);
        boolean ret = false;
        try {           
            httppost.setEntity(new StringEntity(paymentRequest));
            HttpResponse response;
            response = httpclient.execute(httppost);
            ret = response.getStatusLine().getStatusCode() == 200;
            // ret is already fixed by the status code; the first line of the body is read and
            // dropped, and the stream is closed in finally whether or not reading fails.
            if (response.getEntity() != null) {
                InputStream inputStream = response.getEntity().getContent();
                try {
                    BufferedReader reader2 = new BufferedReader(
                            new InputStreamReader(inputStream));
                    reader2.readLine();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                	inputStream.close();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(IAPCMCC.QUERY_FINISH);
		 String result ="查询成功,该商品已购买";
		// Only code 101 counts as already purchased, and on that path arg1 is read without a null
		// check.
		if (code != 101) {
		                result ="查询结果："+ Purchase.getReason(code);
		} else {
			String leftDay = (String) arg1
					.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {
				result = result + "," + "剩余时间 ： " + leftDay;
			}
			String orderID = (String) arg1
					.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result = result + "," + "OrderID ： " + orderID;
			}
			String paycode = (String) arg1
					.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result = result + "," + "Paycode:" + paycode;
			}
		}
		System.out.println(result);
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		// The unsubscribe outcome is only printed; no result reaches the game.
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);

	}
	/**
	 * The codes used in this class are 0 for success, 1 for failure and 2 for a user cancel.
	 */
	private void payResult(int ret,String msg){		
		IAPCMCC.payResult(ret, msg);
		Log.d(TAG,"CMCC IAPListener result : "+ret +" msg : " + msg);
	}

}
