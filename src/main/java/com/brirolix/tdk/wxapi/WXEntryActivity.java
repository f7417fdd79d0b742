/*
 * Handles WeChat sharing through the WeChat SDK. Callers set the static fields (app ID, title,
 * text, URL, target scene and the pending-send flag) and then start this activity. onCreate
 * creates the shared IWXAPI instances once and checks that WeChat is installed, and for Timeline
 * that it is new enough. It passes its intent to the SDK and, if a send is pending, sends a
 * webpage message with a shrunken thumbnail and finishes. Replies from WeChat come back through
 * the SDK to onResp, which shows a toast, reports a numeric result to SocialWrapper and finishes.
 */
package com.brirolix.tdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Toast;

import com.brirolix.tdk.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.plugin.SocialWeChat;
import org.cocos2dx.plugin.SocialWrapper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * One-shot request flag, cleared in onCreate before sending so a later start of this activity
	 * does not resend.
	 */
	public static boolean bNeedSendReq=false;
	public static String strTitle="";
	public static String strSharedText="";
	public static String strDownloadUrl="";
	public static String strAppId="";
	/**
	 * True sends to WXSceneTimeline and triggers the version check; false sends to WXSceneSession.
	 */
	public static boolean bToFriends=false;
	//WX消息发送
	private static IWXAPI api=null;
	/**
	 * Created once, with whatever strAppId held at the first onCreate; later changes to strAppId
	 * do not reach either instance. Only api is registered with registerApp.
	 */
	private static IWXAPI apiSend=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("WXEntryActivity  in----- appid  "+strAppId+"  "+bNeedSendReq);
		if (api==null){
			api = WXAPIFactory.createWXAPI(this, strAppId);
			boolean b = api.registerApp(strAppId);	
			System.out.println("registerApp-----"+b);			
		}
		if (apiSend==null){
	 		apiSend = WXAPIFactory.createWXAPI(this, strAppId);
		}

	    // On this early return bNeedSendReq is left true.
	    if(!api.isWXAppInstalled()) {
	    	Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_LONG).show();
	    	finish();
	    	return;
	    }
       
        if (bToFriends){
        	if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
		    	Toast.makeText(getApplicationContext(), "微信版本过低,不支持朋友圈分享", Toast.LENGTH_LONG).show();
		    	finish();
	    	     return;
        	}
        }
 
        // Lets the SDK read the launching intent and call onReq or onResp when it carries a WeChat
        // request or reply.
        api.handleIntent(getIntent(), this);

        
        if (bNeedSendReq){
        	bNeedSendReq=false;

 			WXWebpageObject webpage = new WXWebpageObject();
 			webpage.webpageUrl =strDownloadUrl;
 			WXMediaMessage msg = new WXMediaMessage(webpage);
 			msg.title = strTitle;
 			msg.description  =strSharedText;
 					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wx
); 
 					// The decoded icon is shrunk by imageZoom to about 30 KB and then turned into
 					// bytes with Util.bmpToByteArray.
 					msg.thumbData = Util.bmpToByteArray(imageZoom(thumb, 30),true);				
 			SendMessageToWX.Req req = new SendMessageToWX.Req();
 			req.transaction = buildTransaction("webpage");
 			req.message = msg;
 			req.scene = bToFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
 			boolean bSendOk=apiSend.sendReq(req);
 			System.out.println("bSendOk="+bSendOk);		        		   
            // Finishes after the send whether or not sendReq returned true; the outcome arrives
            // later through onResp.
            finish();
        }   
        
        System.out.println("WXEntryActivity  out----- ");		
	}
	
	@Override 
	public void startActivity(final Intent intent) { 
  
		// Unlike the game activity's override, this one delays every intent by 100 ms on a new
		// thread, whatever its target.
		new Thread() { 
			public void run() { 
				try { 
					Thread.currentThread();
					Thread.sleep(100);// 毫秒 
				} catch(InterruptedException e) { 
					e.printStackTrace(); 
				} 
			myStartActivity(intent); 

			} 

			}.start(); 
		} 


	public void myStartActivity(final Intent theIntent) {  

		super.startActivity(theIntent); 
	} 
	         

	@Override 
	protected void onNewIntent(Intent intent) { 

		super.onNewIntent(intent); 
		System.out.println("WXEntryActivity  onNewIntent----- ");	
		setIntent(intent); 
		// api is non-null here because onNewIntent only follows an earlier onCreate.
		api.handleIntent(intent, this); 

	} 

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Types 3 and 4, and any other type, are only logged; no response is sent back.
		switch (req.getType()) {
		case 3:
			System.out.println("WXEntryActivity  COMMAND_GETMESSAGE_FROM_WX-----");	
			break;
		case 4:
			System.out.println("WXEntryActivity  COMMAND_SHOWMESSAGE_FROM_WX-----");	
			
			break;
		default:
			System.out.println("WXEntryActivity  onReq(BaseReq req)  unknow type -----"+req.getType());	
			break;
		}
	}

	
	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WXEntryActivity   onResp  resp.errCode="+resp.errCode);	
		
		// Result codes sent to SocialWrapper: success 0, user cancel 2, denial and every other
		// code 1.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:		
			System.out.println("WXEntryActivity   onResp  ERR_OK");	
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
			shareResult(0, "分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			System.out.println("WXEntryActivity   onResp  ERR_USER_CANCEL");	
			Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_LONG).show();
			shareResult(2, "分享取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			System.out.println("WXEntryActivity   onResp  ERR_AUTH_DENIED");	
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
			shareResult(1, "分享被拒绝");
			break;
		default:
			System.out.println("WXEntryActivity   onResp  unknow");	
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
			shareResult(1, "分享失败");
			break;
		}	
		
		// Finishes after every reply, so the activity closes once WeChat answers.
		finish();
	}
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	
	public static void shareResult(int ret,String msg){
   	 	System.out.println("WeChat result : " + ret+" msg : "+msg);
		// Forwards the result to the plugin layer using the static SocialWeChat.s_socialWeChat
		// instance.
		SocialWrapper.onShareResult(SocialWeChat.s_socialWeChat, ret, msg);		
	}	

	public  Bitmap createBitmapThumbnail(Bitmap bitMap) {
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		int newWidth = 96;
		int newHeight = 96;

		// 计算缩放比例
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		// Scales to 96×96 only when one side exceeds 96 and does not keep the aspect ratio. 200×50
		// gets factors 0.48 and 1.92, so the height is enlarged. When both sides are 96 or less
		// the same bitmap is returned.
		if (newWidth < width || newHeight < height) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
					matrix, true);
			return newBitMap;
		}
		return bitMap;
	}	
	
	
	
	//压缩图片
	private Bitmap imageZoom(Bitmap bitMap, double maxSize) {
		// 将bitmap放至数组中，意在 bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// 将字节换成KB
		byte[] b = baos.toByteArray();
		// Integer division happens before widening, so the size counts whole KB: 2047 bytes counts
		// as 1.
		double mid = b.length / 1024;
		System.out.println("imageZoom:mid[%d]=" + mid + ",maxSize[%d]" + maxSize);
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		while (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// Dividing each side by the square root of the ratio shrinks the area by that ratio.
			// At 120 KB with a 30 KB cap the ratio is 4 and each side is halved. The loop then
			// measures again, because the encoded size does not follow the area exactly.
			bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
				bitMap.getHeight() / Math.sqrt(i));

			mid = Util.bmpToByteArray(bitMap, false).length / 1024;
		}
		return bitMap;
	}

	// 图片按比例大小压缩方法
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片的用matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// Applies the scale factors with filtering to the full source rectangle, so the result has
		// roughly newWidth by newHeight pixels.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}
	
	private String buildTransaction(final String type) {
		// Appends the current milliseconds to the type, for example "webpage" followed by digits,
		// and uses the milliseconds alone when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
