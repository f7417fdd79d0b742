/*
 * Runs the game's Cocos2d-x activity. onCreate loads its setup in order: the plugin wrapper, the
 * AndroidApi drawable IDs, TalkingData analytics and the Testin agent. It then adds a home-screen
 * shortcut once, guarded by a preference flag. Lifecycle callbacks forward resume, pause and stop
 * to analytics and error collection. Intents aimed at an explicit component are started after a
 * 100 ms delay on a background thread. onNewIntent sends push-service intents to handleIntent,
 * which stores bind results in the default shared preferences, starts push work on login, or shows
 * a received message in a dialog.
 */
package com.brirolix.tdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.brirolix.common.AndroidApi;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class TDKClient extends Cocos2dxActivity {
	/**
	 * Set to this activity as the last step of onCreate and null before the first onCreate; being
	 * static, it holds the most recently created instance.
	 */
	public static Context context;

	static {
		// Runs once when the class is first initialized, before any instance method, loading the
		// three native libraries in this order; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("game");
		System.loadLibrary("identifyapp");
		System.loadLibrary("casdkjni");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("TDKClientCocos2dxActivity", "onCreate");
		 // Called after super.onCreate, which sets up the Cocos2d-x GL surface view that
		 // getInstance returns to the plugin wrapper.
		 PluginWrapper.init(this);
         PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());

         AndroidApi.IniAndroidApi(this);
         // Hands drawable IDs to AndroidApi's static fields; the mission and return buttons share
         // the same two images.
         AndroidApi.myWebViewresIdBar=R.drawable.web_bar;
         AndroidApi.myWebViewResIdMission0=R.drawable.web_return_0;
         AndroidApi.myWebViewResIdMission1=R.drawable.web_return_1;
         AndroidApi.myWebViewResIdReturn0=R.drawable.web_return_0;
         AndroidApi.myWebViewResIdReturn1=R.drawable.web_return_1;
         
         //初始化TalkingData
         String strAppId=AndroidApi.getAndroidManifestValue(this, "TDGA_APP_ID");
         String strChannelInfo=AndroidApi.getChannelInfo();
         Log.d("TalkingDataGA","APP ID:"+strAppId);
         Log.d("TalkingDataGA","CHANNEL INFO:"+strChannelInfo);
         // App ID comes from the manifest meta-data key TDGA_APP_ID; the channel string comes from
         // AndroidApi.
         TalkingDataGA.init(this, strAppId, strChannelInfo);
         //将Android平台添加到统计中
         TalkingDataGA.sPlatformType=1;
         
         
         // These two manifest values are only logged here; InitTestinAgent receives just the
         // activity.
         String strTestinID=AndroidApi.getAndroidManifestValue(this, "TESTIN_APPKEY");
         String strTestinChannel=AndroidApi.getAndroidManifestValue(this, "TESTIN_CHANNEL");
         
         Log.d("TestinAgent","TESTIN_APPKEY:"+strTestinID);
         Log.d("TestinAgent", "TESTIN_CHANNEL:"+strTestinChannel);
         
         //初始化Testin错误收集
         AndroidApi.InitTestinAgent(this);
         
    
//添加桌面快捷方式
                 try {
        		// The flag defaults to 0, so only a first run broadcasts the shortcut. It is
        		// committed as 1 before addShortCut runs, so a throw from addShortCut is not
        		// retried on later launches. Any exception is printed and onCreate carries on.
        		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    	
        			
        			sharedPreferences.getInt("dztdk_shortcut", 0);
        			if (sharedPreferences.getInt("dztdk_shortcut", 0)==0) {
        				SharedPreferences.Editor editor = sharedPreferences.edit();
                  	editor.putInt("dztdk_shortcut", 1);
                  	editor.commit();
           					addShortCut(this);
        			} 
        	
        	} catch (Exception e) {
        		System.out.println("addShortCut  error");
        		e.printStackTrace();
        		}
        
        	Log.d("DEVICE DETAIL", "{\ngetDeviceId:"+AndroidApi.getDeviceId()+"\ngetIMEI:"+
        		AndroidApi.getIMEI()+"\ngetPhoneNum:"+AndroidApi.getPhoneNum()+"\n}");
        
 	
    	Bundle bundle = this.getIntent().getExtras();
    	if(bundle!=null)
    	{
    		bundle.getString("userName");//读出数据
    		bundle.getString("password");//读出数据
    	}
    	context=this;
            	
	}
    
	@Override
	public void onStart(){
	    super.onStart();
	}

	@Override
	protected void onResume() {
		// AndroidApi is notified before super.onResume; TalkingData and the Testin agent after it.
		AndroidApi.onResume();
		super.onResume();
		
		Log.d("TDKClientCocos2dxActivity", "onResume");
		TalkingDataGA.onResume(this);
		
		//开始监听错误信息
		AndroidApi.ResumeTestinAgent(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d("TDKClientCocos2dxActivity", "onPause");
		TalkingDataGA.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		//停止接收错误信息
		AndroidApi.StopTestinAgent(this);
	}

	 
	@Override
	public void startActivity(final Intent intent ){ 

		// Only intents with an explicit component are delayed; implicit ones go straight to the
		// platform.
		if (intent.getComponent()!=null){
			new Thread() {   
				public void run() {
					try {   
						Thread.currentThread();
						// An interrupt only prints its trace; the intent is still started.
						Thread.sleep(100);// 毫秒
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
					// Calls myStartActivity rather than startActivity so the delayed start does
					// not come back into this override and delay itself again.
					myStartActivity(intent);
					
				}

			}.start(); 
		}else{
			super.startActivity(intent );
		}

	}

	/**
	 * Calls Activity.startActivity directly with no delay or component check, from whatever thread
	 * calls it.
	 */
	public void myStartActivity(final Intent theIntent ){  
		super.startActivity(theIntent );
	}

	 

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("TDKClientCocos2dxActivity", "onNewIntent");
		// Replaces the stored intent so later getIntent calls return this one; handleIntent runs
		// only from here, not from onCreate.
		setIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
    	String action = intent.getAction();
    	
    	if ("bccsclient.action.RESPONSE".equals(action)) {
    		String method = intent.getStringExtra("method");
    		
    		if ("method_bind".equals(method)) {
    			// A missing errcode extra reads as 0 and is treated as a successful bind.
    			int errorCode = intent.getIntExtra("errcode", 0);
    			if (errorCode == 0) {
    				String content = intent.getStringExtra("content");
    				
    				String appid = "";
    	        	String channelid = "";
    	        	String userid = "";
    	        	// getString and getJSONObject throw when a key is missing, which ends parsing
    	        	// there. Fields read before the throw keep their values and the rest stay "":
    	        	// if only user_id is absent, appid and channel_id are still stored and user_id
    	        	// is saved as "".
    	        	try {
    	        		JSONObject jsonContent = new JSONObject(content);
    	                JSONObject params = jsonContent.getJSONObject("response_params");
    	                appid = params.getString("appid");
    	        		channelid = params.getString("channel_id");
    	        		userid = params.getString("user_id");
    	        	} catch (JSONException e) {
    	        		Log.e("PushTDKActivity", "Parse bind json infos error: " + e);
    	        	}
    	        	
    	        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("appid", appid);
                    editor.putString("channel_id", channelid);
                    editor.putString("user_id", userid);
                    // commit writes synchronously, so showChannelIds reads the values just stored.
                    editor.commit();
    				
    	        	showChannelIds();
    	        	
    			} else {
    			  // This error code is only logged; other failures do nothing.
    			  if (errorCode == 30607) {
    				  Log.d("Bind Fail", "update channel token-----!");
    				  
    			    }
    				
    			}
    		}
    		
    	} else if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
    		String accessToken = intent.getStringExtra("access_token");
    		PushManager.startWork(getApplicationContext(),
			    		1, 
			    		accessToken);
    	} else if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
    		String message = intent.getStringExtra("message");
    		String summary = "Receive message from server:\n\t";
    		Log.e("PushTDKActivity", summary + message);
    		String contentStr = message;
    		try {
    			JSONObject contentJson = new JSONObject(message);
    			// Re-indents valid JSON by four spaces; when parsing fails, contentStr keeps the
    			// raw message.
    			contentStr = contentJson.toString(4);
    		} catch (JSONException e) {
    			Log.d("PushTDKActivity", "Parse message json exception.");
    		}
    		summary += contentStr;
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(summary);
			// The dialog can be dismissed with back or by touching outside it; it has no buttons.
			builder.setCancelable(true);
			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
    	} else {
    		Log.i("PushTDKActivity", "Activity normally start!");
    	}
		
    }
    
    /**
     * Reads back the three bind values, using "" for any key not yet stored, and only logs them.
     */
    private void showChannelIds() {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String appId = sp.getString("appid", "");
        String channelId = sp.getString("channel_id", "");
        String clientId = sp.getString("user_id", "");
    	
    	this.getResources();
		this.getPackageName();
        String text = "\tApp ID: " + appId 
        		+ "\n\tChannel ID: " + channelId
        		+ "\n\tUser ID: " + clientId
        		+ "\n\t";
       	Log.i("PushTDKActivity", "showChannelIds:" + text);
    }
    
    /**
     * Splits on every comma and keeps empty pieces and the remainder: "a,,b" gives [a, "", b],
     * "a," gives [a, ""], and "" gives [""]. A null argument throws NullPointerException.
     */
    private List<String> getTagsList(String originalText) {
    	List<String> tags = new ArrayList<String>();
    	int indexOfComma = originalText.indexOf(',');
    	String tag;
    	while (indexOfComma != -1) {
    		tag = originalText.substring(0, indexOfComma);
    		tags.add(tag);
    		
    		originalText = originalText.substring(indexOfComma+1);
    		indexOfComma = originalText.indexOf(',');
    	}
    	
    	tags.add(originalText);
    	return tags;
    }
    
	/**
	 * Asks the launcher by broadcast to create a shortcut with the app name and icon. The
	 * duplicate extra is false, and the shortcut launches this activity's own class as a
	 * MAIN/LAUNCHER intent.
	 */
	private void addShortCut( Activity activity ) {  
	    //快捷方式的启动  
	    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
	    //快捷方式的名称  
	    String strAppName = activity.getResources().getString(R.string.app_name);
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);  
	    //快捷方式的图标  
	    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext( activity, R.drawable.icon);  
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);  
	    
	    shortcut.putExtra("duplicate", false); // 设置是否重复创建  
	    Intent intent2 = new Intent(Intent.ACTION_MAIN);  
	    // setFlags replaces any flags, and addFlags then adds to them, so the launch intent
	    // carries exactly these two.
	    intent2.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
	    intent2.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);  
	    intent2.addCategory(Intent.CATEGORY_LAUNCHER);  
	    intent2.setClass(activity, activity.getClass());  
	    
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);  
	    activity.sendBroadcast(shortcut);  
	 }  

}
