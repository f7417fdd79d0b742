/*
 * Static bridge between the game's native layer and Android. IniAndroidApi stores the Cocos2dx
 * activity and builds the two handlers that most other members rely on, so it must run before any
 * call that touches mainActivity, handlerMsg or runOnMainThread. Query methods read device,
 * network, screen, package and channel data directly and return strings for the native side. UI
 * work such as dialogs, web views, downloads and exit is posted as Message codes to DZMsgHandler,
 * which runs it on the thread that called IniAndroidApi. The open web view is shared through the
 * static myWebView, and the channel ID and Wi-Fi MAC are cached in static fields.
 */
package com.brirolix.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.testin.agent.TestinAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AndroidApi 
{
	private static final String LOG_TAG = "AndroidApi";

	/**
	 * Writes to logcat under the class tag and also prints the stack trace to standard error.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		Log.d(LOG_TAG, msg);
	}

	/**
	 * Walks every interface and each of its addresses in enumeration order and returns the first
	 * non-loopback address as text. That address may be IPv6 as well as IPv4. Returns an empty
	 * string when no such address exists or the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress()
	{
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) 
					{
						String strIp = inetAddress.getHostAddress().toString();
						AndroidApi.LogD("getLocalIpAddress:" + strIp);
						return strIp;
					}
				}
			}
		} 
		catch (SocketException ex) 
		{
			// Errors while listing interfaces are logged under a separate tag, and the method then
			// falls through to the empty result.
			Log.e("WifiPreference IpAddress", ex.toString());
		}

		return "";
	}
	
	 
     /**
      * Cached MAC address, where null means not looked up yet. An empty string is also kept as a
      * cached answer, so later calls return it without asking the Wi-Fi service again, unless the
      * background thread in getMacAddress overwrites it.
      */
     public static String strWifiMac = null ;



	
	/**
	 * Returns the cached value when present, otherwise reads the MAC from the current Wi-Fi
	 * connection info. When that gives null while Wi-Fi is off, a background thread is started.
	 * This call does not wait for the thread and returns an empty string, and later calls see
	 * whatever the thread last stored.
	 */
	public static String getMacAddress() 
	{
		try 
		{
			if(strWifiMac != null){
				return strWifiMac;
			}
			Context context = mainActivity;
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifi == null){
				strWifiMac = "";
				return strWifiMac;
			}
			WifiInfo info = wifi.getConnectionInfo();
			strWifiMac = info.getMacAddress();
			if(strWifiMac == null && !wifi.isWifiEnabled()){
				// The thread switches Wi-Fi on and then polls the connection info up to ten times,
				// 500 ms apart (about five seconds), for a MAC. It switches Wi-Fi off again
				// afterwards, whether or not a MAC was found.
				new Thread( ){
				       public void run() {
				    	    wifi.setWifiEnabled(true);
				    	    for(int i = 0; i<10; i++)
				    	    {
				    	       WifiInfo info = wifi.getConnectionInfo();
				    	       strWifiMac = info.getMacAddress();
				    	       if(strWifiMac != null){
				    	    	   break;
				    	       }
				    	       try {
							       Thread.sleep(500);
						       } catch (InterruptedException e) {
							      e.printStackTrace();
						       }
				    	    }
				    	    wifi.setWifiEnabled(false);
				       }
				}.start();
			}
			
			// Normalises null to an empty string so getDeviceId can test the length without a null
			// check. This also caches the empty result.
			if(strWifiMac == null){
				strWifiMac = "";
			}
			
			return strWifiMac;
		} 
		catch (Exception e) 
		{
			// Any exception while reading the Wi-Fi state, for example from a null connection
			// info, yields an empty string.
			return "";
		}
	}
	
	
	
	/**
	 * Maps the SIM operator code to a short label: three codes give "CMCC", one gives "CUCC" and
	 * one gives "CT". Any other code, including an empty one, is returned unchanged, and a null
	 * operator code is returned as null.
	 */
	public static String getNetWorkOperator() 
	{
		  String NetWorkOperator = "";
		  TelephonyManager telManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		  String operator = telManager.getSimOperator();
		  if (operator != null) 
		  {
		   if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
		    // 中国移动
			   NetWorkOperator = "CMCC";
		   } else if (operator.equals("46001")) {
		    // 中国联通
			   NetWorkOperator = "CUCC";
		   } else if (operator.equals("46003")) {
		    // 中国电信
			   NetWorkOperator = "CT";  
		   }
		  }
		  
		  // An empty label means no code matched, so the raw operator code is kept.
		  if(!NetWorkOperator.equals("")){
			  operator = NetWorkOperator;
		  }
		  
		  return operator;
	}

	/**
	 * Returns "WIFI" for an active Wi-Fi network that is both available and connected. Any other
	 * connected network type returns "3G/GPRS". "NO NETWORK" is returned when there is no active
	 * network or it fails either check.
	 */
	public static String getNetStatusName() 
	{
		ConnectivityManager conMan = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);//这是获得连接管理器，为判断连接状态使用

		TelephonyManager systemService = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);//只有普通电话卡才有使用

		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) 
        {
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
               return "WIFI";
            }
            else
            {
            
               return "3G/GPRS";
            }
            
        } 
        
        return "NO NETWORK";

	}
	
	/**
	 * Same test as getNetStatusName, but with numeric codes for the native side: "1" for Wi-Fi,
	 * "3" for any other connected network and "0" for none.
	 */
	public static String getNetStatusNameNum() 
	{
		ConnectivityManager conMan = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);//这是获得连接管理器，为判断连接状态使用

		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) 
        {
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
               return "1";
            }
            else
            {
            
               return "3";
            }
            
        } 
        
        return "0";

	}
	
	/**
	 * Set only by IniAndroidApi. Methods that dereference it fail with a NullPointerException if
	 * called before that.
	 */
	private static Cocos2dxActivity mainActivity = null;
	
	/**
	 * Forwards the title, the message and the confirm label to CoutionDlgMsg.ShowCoutionDlg; only
	 * the confirm label reaches the dialog.
	 */
	public static void ShowOSMsg(String strTitle,String strMsg,String strBtnConfirm,String strBtnCancel)
	{
		CoutionDlgMsg.ShowCoutionDlg(strTitle, strMsg, strBtnConfirm);
	}
	
	/**
	 * Caps the release string at 31 characters before adding the "Android" prefix, so the result
	 * is at most 38 characters. For example, release "4.4.2" gives "Android4.4.2".
	 */
	public static String getOsVersion()
	{
		String str = Build.VERSION.RELEASE;
		if(str.length() > 31){
			str = str.substring(0,31);
		}
		return "Android" + str;
	}
	
	/**
	 * Returns the device model, cut to its first 31 characters when it is longer.
	 */
	public static String getDeviceType()
	{
		String str = Build.MODEL;
		if(str.length() > 31){
			str = str.substring(0,31);
		}
		
		return str;
	}
	
	/**
	 * Posts SHOW_UPDATE_DLG_MSG with the URL, so DownLoadApk.Download runs later on the handler's
	 * thread rather than on the caller's.
	 */
	public static void UpdateApkByUrl(String strURL)
	{
	    
	    System.out.println("UpdateApkByUrl  "+strURL);

	    
		Message msg = new Message();
		msg.what = SHOW_UPDATE_DLG_MSG;
		msg.obj = strURL;
		
		handlerMsg.sendMessage(msg);
	}
	
	/**
	 * strColor must be a decimal integer string, or Integer.parseInt throws NumberFormatException,
	 * already in the log line. ShowWebViewDlg receives the title before the URL and a fixed
	 * rotation flag of "0".
	 */
	public static void openWebView(String strType,String strURL,String strTitile,String strColor)
	{
	    System.out.println("openWebView   "+strType+" "+strURL+" "+strTitile+" "+Integer.parseInt(strColor));

		WebViewDlgMsg.ShowWebViewDlg(strType, strTitile, strURL, "0", Integer.parseInt(strColor));
	}
	
	/**
	 * Posts WEB_VIEW_QUIT_MSG. The handler ignores it when no web view is open, so a second call
	 * has no effect.
	 */
	public static void closeWebView()
	{
		AndroidApi.LogD("closeWebView");
		
		Message msg = new Message();
		msg.what = WEB_VIEW_QUIT_MSG;
		handlerMsg.sendMessage(msg);
	}
	
	/**
	 * Runs the UI requests posted by the static methods, switching on msg.what. msg.obj is cast to
	 * the type each code expects: CoutionDlgMsg for the dialog, WebViewDlgMsg for the web view,
	 * and String for the tip, download, update, install, delete and version codes. Codes not
	 * listed in the switch are ignored.
	 */
	static class DZMsgHandler extends Handler 
	{
	       WeakReference<Cocos2dxActivity> mActivity;
		        
	       DZMsgHandler(Cocos2dxActivity activity) {
                 mActivity = new WeakReference<Cocos2dxActivity>(activity);
	       }
		        
	       public void handleMessage(Message msg) 
	       {
                 switch (msg.what) 
                 {
	               case SHOW_COUTION_DLG_MSG:
	               {
	            	  CoutionDlgMsg dlgMsg = (CoutionDlgMsg)msg.obj;
	            	  
                      // The dialog has only a positive button with no listener, so pressing it
                      // just dismisses the dialog. Touches outside it do not cancel it.
                      AlertDialog alert = new AlertDialog.Builder(mainActivity).setTitle(dlgMsg.strTitle).setMessage(dlgMsg.strMsg).setPositiveButton(dlgMsg.strBtnConfirm,null).create();
                      alert.setCanceledOnTouchOutside(false);
                      alert.show();
	               }
	               break;
                   case SHOW_DOWNLOAD_DLG_MSG:
                   {
                	  // Same download path as the update case; only the dialog title text differs.
                	  DownLoadApk.Download((String)msg.obj, "下载程序", mainActivity);  
	               }
                   break;
                   case SHOW_WEB_VIEW_MSG:
                   {
                	   WebViewDlgMsg dlgMsg = (WebViewDlgMsg)msg.obj;
                	   // A rotation flag of "1" forces portrait while the page is shown. The quit
                	   // case restores landscape when the view's own strNeedRotate is "1".
                	   if(dlgMsg.strNeedRotate.equalsIgnoreCase("1")){
                		   mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                	   }
                       // One web view is reused across show requests; only the quit case drops it.
                       if(myWebView == null){
                		   myWebView = new MyWebView(mainActivity);
                	   }
                       myWebView.show();
            		   myWebView.LoadURL(dlgMsg.strType, dlgMsg.strUrl, dlgMsg.strTitle, dlgMsg.strNeedRotate, dlgMsg.color);
                    }
                   break;
                   case GAME_EXIT_MSG:
                   {
                	  // finish() only starts closing the activity, and the process is killed
                	  // straight after, so code in the activity's later lifecycle callbacks may
                	  // not run.
                	  mainActivity.finish();
            		  android.os.Process.killProcess(android.os.Process.myPid()); 
          			} 
                   break;
                   case WEB_VIEW_QUIT_MSG:
                   {
                	   // The field is cleared before nativeWebViewClose is called. Refresh and
                	   // page-load messages handled after this point are therefore ignored.
                	   if(myWebView != null){
                		    if(myWebView.strNeedRotate.equalsIgnoreCase("1")){
                		       mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                		    }
                		    System.out.println("dismiss webView");
                		    myWebView.dismiss();
                		    myWebView = null;
                		    nativeWebViewClose();

                	   }      
                	   
                    }
                   break;
                   case SHOW_TIPS_MSG:
                   {
                	  String strTips = (String)msg.obj;
                	  Toast toast = Toast.makeText(mainActivity, strTips, Toast.LENGTH_LONG);
					  toast.show();
                    }
                   break;
                   case SHOW_UPDATE_DLG_MSG:
                   {
                	  DownLoadApk.Download((String)msg.obj, "更新程序", mainActivity);  
	               }
                   break;
                   case INSTALL_GAME_MSG:
                   {
                	  DownLoadApk.InstallGame((String)msg.obj, mainActivity);  
	               }
                   break;
                   case DELETE_GAME_MSG:
                   {
                	  DownLoadApk.DeleteGame((String)msg.obj, mainActivity);  
	               }
                   break;
                   case GET_APP_VERSION:
                   {
                	  DownLoadApk.GetAppVersion(mainActivity,(String)msg.obj);  
	               }
                   break;
                   case WEB_VIEW_SEND_REFRESH_USER_INFO_MSG:
                   {
                	  // Refresh and page-load notifications reach native code only while a web
                	  // view exists; otherwise they are dropped.
                	  if (myWebView != null) {
                		  System.out.println("send refresh user info");
                		  nativeWebSendRefreshUserInfo();
                	  }
	               }
                   break;
                   case WEB_VIEW_START_LOAD_PAGE_INFO_MSG:
                   {
                	  if (myWebView != null) {
                		  System.out.println("start load webview page");
                		  // The view's g_strWebViewType is passed along with the start and finish
                		  // events.
                		  startLoadWebView(myWebView.g_strWebViewType);
                	  }
	               }
                   break;
                   case WEB_VIEW_FINISH_LOAD_PAGE_INFO_MSG:
                   {
                	  if (myWebView != null) {
                		  System.out.println("finish load webview page");
                		  finishLoadWebView(myWebView.g_strWebViewType);
                	  }
	               }
                   break;
	            }
	         }
	}

	private static Rect Rect() {
		return null;
	}
	
	/**
	 * The single open web view, read and written only in DZMsgHandler; null when none is shown.
	 */
	private static MyWebView myWebView = null;
	
	/**
	 * Values of msg.what understood by DZMsgHandler. Each must stay distinct from every other code
	 * posted to handlerMsg.
	 */
	public static final int SHOW_COUTION_DLG_MSG=161; 
	public static final int SHOW_DOWNLOAD_DLG_MSG=162;
	public static final int SHOW_WEB_VIEW_MSG=163;
	public static final int GAME_EXIT_MSG=164;
	public static final int WEB_VIEW_QUIT_MSG=165;
	public static final int SHOW_TIPS_MSG=166;
	public static final int SHOW_UPDATE_DLG_MSG=167;
	public static final int WEB_VIEW_SEND_REFRESH_USER_INFO_MSG=168;
	public static final int WEB_VIEW_START_LOAD_PAGE_INFO_MSG=169;
	public static final int WEB_VIEW_FINISH_LOAD_PAGE_INFO_MSG=170;
	
	/**
	 * Codes for the install, delete and app-version requests, which the handler passes to
	 * DownLoadApk.
	 */
	public static final int INSTALL_GAME_MSG=193; 
	public static final int DELETE_GAME_MSG=194; 
	public static final int GET_APP_VERSION=195;
	
	public static int myWebViewresIdBar = 0;
	public static int myWebViewResIdReturn0 = 0;
	public static int myWebViewResIdReturn1 = 0;
	public static int myWebViewResIdMission0 = 0;
	public static int myWebViewResIdMission1 = 0;
	public static int webCommonViewVersionUpdate = 0;
	

	/**
	 * Keeps only 11-character numbers. A 14-character value starting with "+86" keeps its last 11
	 * characters. Any other length, and a null line number, give an empty string. The characters
	 * themselves are not checked.
	 */
	public static String getPhoneNum() 
	{
		String strPhoneNum = "";

		TelephonyManager teleManage = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		strPhoneNum = teleManage.getLine1Number();
		if(strPhoneNum == null){
			strPhoneNum = "";
		}
		else{
			if(strPhoneNum.length() == 14 && strPhoneNum.startsWith("+86")){
				strPhoneNum = strPhoneNum.substring(3);
			}
			else{
				if(strPhoneNum.length() != 11){
					strPhoneNum = "";
				}
			}
					
		}
				
		System.out.println("GetPhoneNum:  "+strPhoneNum);

		return strPhoneNum;
	}
	
	/**
	 * Returns the telephony device ID cut to 30 characters. It returns an empty string when there
	 * is no telephony service or no ID, and getDeviceId treats that empty string as failure.
	 */
	public static String getIMEI() 
	{
		String strDeviceID = "";

		Context context = mainActivity;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null)
			strDeviceID = "";
		else 
		{
			strDeviceID = tm.getDeviceId();
			if (strDeviceID == null)
				strDeviceID = "";
			else{
				if(strDeviceID.length() > 30){
					strDeviceID = strDeviceID.substring(0,30);
				}
			}
		}

		return strDeviceID;
	}
	
	/**
	 * Falls back to the Wi-Fi MAC when the device ID is empty, so the result is empty when both
	 * lookups fail. On a first call with Wi-Fi off, the fallback is also empty while the
	 * background MAC lookup runs.
	 */
	public static String getDeviceId()
	{
		  System.out.println("null length: " + "".length());
		  
		  String str = getIMEI();

		  if(str.length() < 1)
		  {
			  LogD("getDeviceId getIMEI fail:" + str);
			  
			  
			  str = getMacAddress();
		  }
		  
		  LogD("getDeviceId:" + str);
		  
		  return str;
	}
	
	/**
	 * Accepts 2 to 10 characters. The first two must be CJK ideographs in the range U+4E00 to
	 * U+9FA5, followed by up to eight more such ideographs, ASCII letters, digits or underscores.
	 * For example, two ideographs plus "ab_1" gives "1", while a name that starts with a letter
	 * gives "0".
	 */
	public static String CheckNickNameCorrect(String strName)
	{
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5][\u4e00-\u9fa5][\u4e00-\u9fa5A-Za-z0-9\\_]{0,8}$");
		Matcher mc = pattern.matcher(strName);  
		if (mc.matches()) 
		{
			return "1";
		}
		else
		{
			return "0";
		}
	}
	
	/**
	 * Only the text "true", in any case, means portrait. Any other value, including "1", requests
	 * landscape. The orientation is set only when the requested one differs, and exceptions are
	 * printed and ignored.
	 */
	public static void setScreenPortrait(String strPortrait)
	{
		if(strPortrait.equalsIgnoreCase("true"))
		{
			if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				try 
				{
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.d("setScreenPortrait","设置竖屏");
				} 
				catch (Exception e) {
						    			   e.printStackTrace();
				}
			}
		}
		else
		{
			if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				try 
				{
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.d("setScreenPortrait","设置横屏");
				} 
				catch (Exception e) {
						    			   e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reads the requested orientation, not the current display state, so an activity whose
	 * requested orientation is unspecified or sensor-based reports "false".
	 */
	public static String getIsScreenPortrait(){
	     if(mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
		     return "true";
	     }
	     else{
	    	 return "false";
		 }
	}
	
	
	/**
	 * Pixel height from the default display's metrics, returned as a decimal string;
	 * getScreenWidth does the same for the width.
	 */
	public static String getScreenHeight()
	{
		 DisplayMetrics dm = new DisplayMetrics();
		 mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		 return String.valueOf(dm.heightPixels);
	}
	
	public static String getScreenWidth()
	{
		 DisplayMetrics dm = new DisplayMetrics();
		 mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		 return String.valueOf(dm.widthPixels);
	}
	
	/**
	 * Posts SHOW_DOWNLOAD_DLG_MSG, and the download itself runs later in the handler through
	 * DownLoadApk.Download.
	 */
	public static void downloadGame(String strUrl)
	{
		Message msg = new Message();
		msg.what = SHOW_DOWNLOAD_DLG_MSG;
		msg.obj = strUrl;
		
		handlerMsg.sendMessage(msg);
	}

	/**
	 * InstallGame, DeleteGame and GetAppVersion, like downloadGame, only queue a message carrying
	 * their string. Results are read later through GetAppVersionRt and GetInstallRt rather than
	 * returned here.
	 */
	public static void InstallGame(String strUrl)
	{
		Message msg = new Message();
		msg.what = INSTALL_GAME_MSG;
		msg.obj = strUrl;
		
		handlerMsg.sendMessage(msg);
	}
	
	public static void DeleteGame(String strUrl)
	{
		Message msg = new Message();
		msg.what = DELETE_GAME_MSG;
		msg.obj = strUrl;
		
		handlerMsg.sendMessage(msg);
	}
	
	public static void GetAppVersion(String strAppName)
	{
		Message msg = new Message();
		msg.what = GET_APP_VERSION;
		msg.obj = strAppName;
		
		handlerMsg.sendMessage(msg);
	}
	
	/**
	 * GetAppVersion is asynchronous, so calling this right after it can return a value recorded
	 * before that request was handled.
	 */
	public static String GetAppVersionRt()
	{
		return DownLoadApk.GetAppVersionRt();
	}
	
	/**
	 * Returns "0" when strAppName equals DownLoadApk.m_strLastInstallApp, and "-4" otherwise.
	 */
	public static String GetInstallRt(String strAppName)
	{
		String rt = "-4";
		if(DownLoadApk.m_strLastInstallApp.equals(strAppName))
		{
		   rt = "0";		
		}
		return rt;
	}

	
	/**
	 * Implemented in the native library. parseIntent calls nativeSetCommandLine; the handler calls
	 * the web view close, refresh and page-load methods.
	 */
	public native static void nativeSetCommandLine(String strCommandLine);
	public native static void nativeWebViewClose();
	
	public native static void nativeWebSendRefreshUserInfo();
	public native static void startLoadWebView(String strWebViewType);
	public native static void finishLoadWebView(String strWebViewType);
	
	
	/**
	 * First targets the stock browser activity by class name. If starting it throws, for example
	 * ActivityNotFoundException when that package is absent, a plain VIEW intent lets the system
	 * pick a handler. An exception from that second attempt is not caught.
	 */
	public static void openURL(String strUrl)
	{
		Intent intent;
		
		try 
		{
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(strUrl);
			intent.setData(content_url);
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
			mainActivity.startActivity(intent);
		}
		catch (Exception e) 
		{
			Uri uri = Uri.parse(strUrl); 
			intent = new Intent("android.intent.action.VIEW", uri);
			mainActivity.startActivity(intent);
		}
	}
	
	/**
	 * strUrl is looked up as a package name. The method returns true only when PackageManager
	 * finds it; NameNotFoundException is printed and gives false.
	 */
	public static boolean canOpenApp(String strUrl)
	{
		PackageInfo packageInfo = null;  
		System.out.println("canOpenApp strUrl="+strUrl);
		try 
		{  
			packageInfo = mainActivity.getPackageManager().getPackageInfo(strUrl, 0);  
        } 
		catch (PackageManager.NameNotFoundException e) 
		{  
           packageInfo = null;  
             e.printStackTrace();  
        }  
        if(packageInfo ==null)
        {  
             return false;  
        } 
        else
        {  
             return true;  
        }  
	}
	
	/**
	 * Builds an explicit ACTION_SEND intent for package strUrl and activity strActivityName,
	 * started in a new task. The intent is started only when queryIntentActivities finds a match,
	 * so a missing app or activity is logged and skipped.
	 */
	public static void openApp(String strUrl,String strCommandLine, String strActivityName)
	{
		Intent intent;
		boolean isIntentSafe = false;
		
		System.out.println("strUrl:"+strUrl);
		System.out.println("strActivityName:"+strActivityName);
		System.out.println("strCommandLine:"+strCommandLine);
		
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(strUrl,strActivityName));
		intent.setAction(Intent.ACTION_SEND);
		
		// A non-empty command line goes into the "commandLine" extra, the same key parseIntent
		// reads, with type text/plain. An empty one sends the intent with no extra and no MIME
		// type.
		if(!strCommandLine.equals(""))
		{
		    intent.putExtra("commandLine", strCommandLine);
		    intent.setType("text/plain");
		}
		
		PackageManager packageManager = mainActivity.getPackageManager(); 
	    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0); 
	    isIntentSafe = activities.size() > 0; 
	    
		if (isIntentSafe) 
		{ 
			System.out.println("isIntentSafe:"+isIntentSafe+" startActivity"); 
			mainActivity.startActivity (intent); 
		} 
		else
		{ 
			System.out.println("isIntentSafe:"+isIntentSafe+" notStartActivity !"); 

		} 
	}
	
	/**
	 * Closes nothing itself: it launches the home screen in a new task, which sends this app to
	 * the background.
	 */
	public static void closeAllApp()
	{
		LogD("--------------closeAllApp-----------");
	    Intent intentHome = new Intent(Intent.ACTION_MAIN); 
		intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    intentHome.addCategory(Intent.CATEGORY_HOME); 
	    mainActivity.startActivity(intentHome);

	}

	/**
	 * True when the window's FLAG_FULLSCREEN bit is set.
	 */
	public static boolean getIsFullScreen(){
		WindowManager.LayoutParams attr = mainActivity.getWindow().getAttributes();
		
		return (attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
	}
	
	/**
	 * Checks the current flag first and only posts work when a change is needed. The runnable
	 * re-reads the attributes so that the window is changed on the main thread. runOnMainThread
	 * drops the request if IniAndroidApi has not run.
	 */
	public static void setFullScreen1(String strScreen){
		LogD("setFullScreen:" + strScreen);
		
		WindowManager.LayoutParams attr = mainActivity.getWindow().getAttributes();
		if(strScreen.equalsIgnoreCase("true")){
			if((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) <= 0){
				runOnMainThread(new Runnable() {  
				    public void run() 
				    {  
				    	try 
				    	{
				    		WindowManager.LayoutParams attr = mainActivity.getWindow().getAttributes();
							attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							mainActivity.getWindow().setAttributes(attr);
							Log.d("setAttributes","设置全屏");
						} 
				    	catch (Exception e) 
						{
				    		e.printStackTrace();
						}
				    }  
				}); 
			}
		}
		else{
			if((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0){
				runOnMainThread(new Runnable() {  
				    public void run() 
				    {  
				    	try 
				    	{
				    		WindowManager.LayoutParams attr = mainActivity.getWindow().getAttributes();
							attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
							mainActivity.getWindow().setAttributes(attr);
							Log.d("setAttributes","取消全屏");
						} 
				    	catch (Exception e) 
						{
				    		e.printStackTrace();
						}
				    }  
				}); 
			}
		}
		
		
	}
	
	public static void setFullScreen(String strScreen){
		LogD("setFullScreen:" + strScreen);
	}
	
	//得到状态栏的高度

	public static String getStatusBarHeight()

	{
		Rect frame = new Rect();

		mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// The top edge of the visible frame is taken as the status bar height. It is 0 when the
		// window is laid out with no status bar above it, for example in full screen.
		int statusBarHeight = frame.top;

		return String.valueOf(statusBarHeight);

	}
	
	/**
	 * Opens the installed APK as a zip and looks for the first entry whose name starts with
	 * "META-INF/" plus strKey, then returns the rest of that name. For example, key "channel_" and
	 * an entry "META-INF/channel_abc" give "abc". No match or a read error gives an empty string.
	 * The finally block closes the zip on every path.
	 */
	public static String getMetaInfo(String strKey){
		String strRt = "";
		ApplicationInfo appinfo = mainActivity.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String strRetName = "";
		
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				strRetName = "META-INF/" + strKey;
				
				if (entry.getName().startsWith(strRetName)) {
					String result = entry.getName();
					strRt = result.substring(strRetName.length());
					System.out.println("getMetaInfo:result="+strRt+",strKey="+strKey);
					break;
				}
		    }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			
			return strRt;
		}   
		finally 
		{
			if (zipfile != null) 
			{
				try {
					zipfile.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				zipfile = null;
			}
	    }

		return strRt;
	}
	
	public static void setLoginUserName(String userName)
	{
		// 设置用户名称统计
        TestinAgent.setUserInfo(userName);
	}
	
	/**
	 * ACTION_CALL dials at once rather than opening the dialer. Without the CALL_PHONE permission,
	 * startActivity throws SecurityException.
	 */
	public static void callPhone(String phoneNum){
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));  
        mainActivity.startActivity(intent);
	}
	
	
	public static void InitTestinAgent(Cocos2dxActivity mainAct){
        TestinAgent.init(mainAct);				//TestIn推广统计代码
	}
	
	
	public static void ResumeTestinAgent(Cocos2dxActivity mainAct){
		TestinAgent.onResume(mainAct);	    // Testin推广统计代码
	}
	
	public static void StopTestinAgent(Cocos2dxActivity mainAct){
		TestinAgent.onStop(mainAct);		// Testin推广统计代码
	}
	//渠道读取

    private static final String CHANNEL_FILE = "mmiap.xml";
    /**
     * Fallback channel returned whenever mmiap.xml is missing or cannot be parsed.
     */
    private static final String CHANNEL_ID_DEFAULT = "android_mm";
    /**
     * Cached channel text, null until a parse of mmiap.xml finds a <channel> tag.
     */
    private static String CHANNEL_ID = null;
    
    /**
     * Loads the named resource through the context's class loader and returns its lines joined
     * with no separators. It returns null when the resource is absent or reading throws
     * IOException.
     */
    public static String getResFileContent(String filename, Context context) {
        String content = null;
        //获取类的ClassLoader。（获取当前类的对象可以使用this.getClass()。
        //getClassLoader()获取该类的ClassLoader）
        ClassLoader loader = context.getClass().getClassLoader();
        //调用ClassLoader对象的getResourceAsStream()方法，根据资源文件的名字找到并返回该资源文件的输入流
        InputStream is = loader.getResourceAsStream(filename);
        if (is != null) {
            StringBuilder builder = new StringBuilder();
            //BufferedReader能从字符输入流中读取文本，从而缓冲各个字符，实现字符、数组和行的高效读取
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(is));
            try {
               // The loop runs while ready() reports data available without blocking, and readLine
               // drops line breaks, so multi-line text is concatenated directly.
               while(bufferedReader.ready()) {
                   String line = bufferedReader.readLine();
                   builder.append(line);
               }
               bufferedReader.close();
               content = builder.toString();
                } catch (IOException e) {
                }
        }

        return content;
    }
    
    /**
     * The first successful result is cached. When several <channel> tags exist, the last one wins.
     * Returns null if none exists. A missing file, parse and read errors return CHANNEL_ID_DEFAULT without
     * caching, so the next call parses again.
     */
    public static String loadChannelID(Context context) {
        if (CHANNEL_ID != null) {
            return CHANNEL_ID;
        }

        String channleStr = getResFileContent(CHANNEL_FILE, context);
        if (channleStr == null) {
            return CHANNEL_ID_DEFAULT;
        }
        try {
             //XmlPullParserFactory.newInstance()创建实例
             XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
             //接口 XmlPullParser 取得工厂的新实例。newPullParser()存取XmlPullParser对象
             XmlPullParser parser = factory.newPullParser();
             // The text is encoded with the platform default charset and then parsed as UTF-8; on
             // Android the default is UTF-8, so the two agree.
             byte data[] = channleStr.getBytes();
             ByteArrayInputStream bais = new ByteArrayInputStream(data);
             //将输入流添加到输入
             parser.setInput(bais, "utf-8");
             //取得输入事件的事件类型
             int event = parser.getEventType();
             while (event != XmlPullParser.END_DOCUMENT) {
                 //获取输入后的不同标签
                 switch (event) {
                     case XmlPullParser.START_DOCUMENT:
                          break;
                     case XmlPullParser.START_TAG:
                             String tag = parser.getName();
                             if ("channel".equals(tag))
                             {
                                 // nextText() returns the element's text and leaves the parser on
                                 // its end tag, so the loop continues with the next event.
                                 CHANNEL_ID = parser.nextText();
                             }
                             break;
                     case XmlPullParser.END_TAG:
                            break;
                     case XmlPullParser.TEXT:
                            break;
                     }
                 //判断下一个事件
                 event = parser.next();
               }
            }
        catch(XmlPullParserException e) {
                CHANNEL_ID = null;
                return CHANNEL_ID_DEFAULT;
        } catch (IOException e) {
                CHANNEL_ID = null;
               return CHANNEL_ID_DEFAULT;
        }

       return CHANNEL_ID;
    }
    
    /**
     * Known channel IDs map to fixed names. Any other value is returned unchanged; no channel ID gives
     * CHANNEL_ID_DEFAULT.
     */
    public static String getChannelInfo() 
    {   
    	 String strInfo = "";
         // Passes the stored activity as the context, so IniAndroidApi must have run first.
         strInfo = loadChannelID(mainActivity);
         if (strInfo == null)
         {
        	 return CHANNEL_ID_DEFAULT;
         }
         // Exact string comparisons against fixed ID values. Whitespace around the ID in the XML
         // would make a known ID fall through unchanged.
         if (strInfo.equals("0000000000"))
         {
        	 Log.d(LOG_TAG,"0000000000 is android_mm");
        	 strInfo = "android_mm";
         }
         else if (strInfo.equals("3000064786"))
         {
        	 strInfo = "android_brirolix";       	 
         }
         else if (strInfo.equals("3003910651"))
         {
        	 strInfo = "android_wandoujia";
         }
         else if (strInfo.equals("3000213070"))
         {
        	 strInfo = "android_163";
         }
         else if (strInfo.equals("3003909484"))
         {
        	 strInfo = "android_huiyong";
         }
         else if (strInfo.equals("3003860572"))
         {
        	 strInfo = "android_jike";
         }
         else if (strInfo.equals("3000169396"))
         {
        	 strInfo = "android_youyishichang";
         }
         else if (strInfo.equals("3000001455"))
         {
        	 strInfo = "android_google";
         }
         else if (strInfo.equals("3003847666"))
         {
        	 strInfo = "android_mumayi";
         }
         else if (strInfo.equals("3000020387"))
         {
        	 strInfo = "android_tencent";
         }
         else if (strInfo.equals("3002219899"))
         {
        	 strInfo = "android_nduoa";
         }   
         else if (strInfo.equals("3000184893"))
         {
        	 strInfo = "android_unipay";
         }    	  	
         return strInfo;
    }
    
    //读取Manifest文件中配置的args值
    public static String getAndroidManifestValue(Context context, String metaKey) 
    {
           // Returns null for a null context or key, for a missing key, or for a value stored as a
           // non-string type such as an integer. It returns an empty string when the application
           // info or its metaData bundle is absent, or when the package lookup fails.
           String strValue = "";
           if (null == context || null == metaKey) 
           {
                  strValue = null;
                  return strValue;
           }

           try 
           {
                  ApplicationInfo ai = context.getPackageManager()
                                 .getApplicationInfo(context.getPackageName(),
                                               PackageManager.GET_META_DATA);
                  Bundle metaData = null;
                  if (null != ai) 
                  {
                         metaData = ai.metaData;
                  }
                  if (null != metaData) 
                  {
                         strValue = metaData.getString(metaKey);
                  }
           }
           catch (PackageManager.NameNotFoundException e) {
           }
           
           return strValue;
    }

	
	/**
	 * Both handlers bind to the calling thread's Looper, so this must run on a thread that has
	 * one, or Handler throws. The method also keeps the screen on. Among the running processes, it
	 * kills the listed sibling packages other than this app's own.
	 */
	public static void IniAndroidApi(Cocos2dxActivity mainAct)
	{
		mainActivity = mainAct;
		handlerMsg = new DZMsgHandler(mainActivity);
		// Created only once, so a later call keeps the first handler, while handlerMsg is rebuilt
		// on every call.
		if(sMainThreadHandler == null){
			sMainThreadHandler = new Handler();
		}
		mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ActivityManager am = (ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : infos) 
		{ 
			String strDazuiPackage = runningAppProcessInfo.processName;
			if(strDazuiPackage.startsWith("com.brirolix.")){
				AndroidApi.LogD("-----------has dazui app:"+ strDazuiPackage + "-----------");
			}
			    
			    // Only the exact package names listed are targeted; other names with the same
			    // prefix are only logged. The running app's own package is skipped.
			    if( runningAppProcessInfo.processName.equals("com.brirolix.lymj") || runningAppProcessInfo.processName.equals("com.brirolix.py") || runningAppProcessInfo.processName.equals("com.brirolix.tdk") || runningAppProcessInfo.processName.equals("com.brirolix.ermj") || runningAppProcessInfo.processName.equals("com.brirolix.ddz") || runningAppProcessInfo.processName.equals("com.brirolix.nn") || runningAppProcessInfo.processName.equals("com.brirolix.pdw") || runningAppProcessInfo.processName.equals("com.brirolix.mhmj") || runningAppProcessInfo.processName.equals("com.brirolix.spmj") || runningAppProcessInfo.processName.equals("com.brirolix.thmj") || runningAppProcessInfo.processName.equals("com.brirolix.bsmj")) {
			System.out.println("11processName: " + runningAppProcessInfo.processName);
				if (! runningAppProcessInfo.processName.equals(mainActivity.getPackageName())) 
				{        
					android.os.Process.killProcess(runningAppProcessInfo.pid);    //通过调用android.os.Process的killProcess(int pid)方法杀死与指定ID对应的进程
					// Build.VERSION.SDK holds the API level as a string. Below FROYO,
					// restartPackage is used; otherwise killBackgroundProcesses runs after the
					// direct killProcess.
					if(Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.FROYO) 
					{
						am.restartPackage(runningAppProcessInfo.processName);
				    }
					else
					{
						am.killBackgroundProcesses(runningAppProcessInfo.processName); 
					}
				}
			}
		}

	}
	
	
	/**
	 * Target of every posted UI request. It is null until IniAndroidApi runs, so posting earlier
	 * throws NullPointerException.
	 */
	public static Handler handlerMsg = null;
	private static Handler sMainThreadHandler = null;
	
	/**
	 * Silently drops the runnable when IniAndroidApi has not run yet.
	 */
	public static void runOnMainThread(Runnable r) {
        if (sMainThreadHandler != null) {
        	sMainThreadHandler.post(r);
        }
	}

	/**
	 * Hands the launch intent's "commandLine" extra to native code, or an empty string when the
	 * extra is absent or empty. It then clears the intent's extras, so a later call, such as from
	 * onResume, sends an empty command line instead of repeating the old one.
	 */
	public static void parseIntent(){
		Bundle bundle = mainActivity.getIntent().getExtras();

		if (bundle != null) {
			String strCommandLine = bundle.getString("commandLine");
			LogD("parseIntent:" + strCommandLine);
			
			if (strCommandLine != null && !strCommandLine.equals("")) {
				nativeSetCommandLine(strCommandLine);
			}
			else{
				nativeSetCommandLine("");
			}
			LogD("---clear cmd line---");
			bundle = null;
			mainActivity.getIntent().replaceExtras(bundle);
		}
		else{
			LogD("parseIntent is null");
			nativeSetCommandLine("");
		}
	}
	public static String getKeyboardHeight()
	{
		//屏幕的高度
		 DisplayMetrics dm = new DisplayMetrics();
		 mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 //屏幕的尺寸
		 Rect frame = new Rect();

		 mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		 
		 // Estimates the keyboard as the gap between the display height and the bottom of the
		 // visible frame. For example, a 1920-pixel display whose visible frame ends at 1200 gives
		 // "720". The result is 0 when nothing covers the bottom of the window.
		 int keyboardHeight = dm.heightPixels - frame.bottom;
		 String str = "getKeybordHeight=";
		 str =str + keyboardHeight+" dm.heightPixels"+dm.heightPixels+" frame.bottom"+frame.bottom+" frame.top"+frame.top;
		 System.out.println(str);
	 
		 return String.valueOf(keyboardHeight);//点击输入框后返回键盘的高度
	}
	
	/**
	 * Runs parseIntent on each resume. Because parseIntent clears the extras, an intent's command
	 * line reaches native code only the first time.
	 */
	public static void onResume(){
		LogD("AndroidApi onResume");
		parseIntent();

	}
}
