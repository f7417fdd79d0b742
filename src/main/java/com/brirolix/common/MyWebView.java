/*
 * Shows web pages inside a full-screen dialog hosted by a Cocos2dxActivity, with a title bar, a
 * loading bar and a back button sized from the screen height. onCreate builds the views and wires
 * the page, chrome, download and touch callbacks, and LoadURL then sets the title and loads a
 * page. Page-load events toggle the loading bar through handlerMsg on the main looper and post
 * start, finish and quit messages to AndroidApi.handlerMsg. g_iPageIndex counts links followed in
 * the view, so back steps through history before the close request is sent.
 */
package com.brirolix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MyWebView extends Dialog {
	private WebView webView;
    public ProgressBar proBar = null;
    public String strNeedRotate="";
    public String strTitle="";
    
    public boolean bQuitReqIsSend=false;
    public boolean bPageIsLoaded=false;
    /**
     * Number of links followed inside the view. onKeyBack goes back only while this is above zero,
     * and onCreate resets it.
     */
    private Integer g_iPageIndex = 0;
	/**
	 * Pages started but not yet finished. onPageFinished clamps it so it never drops below zero.
	 */
	private Integer g_iPageLoadUrls = 0;
	public String g_strWebViewType = "";
	private Cocos2dxActivity mainActivity = null;
	
	/**
	 * The context must be a Cocos2dxActivity or the cast throws ClassCastException. Its window
	 * manager and startActivity are used later.
	 */
	public MyWebView(Context context) 
    { 
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen); 
        mainActivity=(Cocos2dxActivity)context;
    } 
	
	public Handler handlerMsg=null;
	/**
	 * Must run after onCreate, because webView is only assigned there. strTitle is kept so
	 * onPageFinished can restore it after the loading text.
	 */
	public void LoadURL(String strType, String strURL, String strTitle, String strNeedRotate,int color)
	{
		this.strNeedRotate=strNeedRotate;
		this.strTitle=strTitle;
		g_strWebViewType=strType;
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(strTitle);
		webView.clearHistory();
		webView.setBackgroundColor(color); // 设置背景色 
		
		webView.loadUrl(strURL);
        System.out.println("MyWebView  LoadURL:"+strURL);
	}
	
	FrameLayout layout_webview;
	RelativeLayout layout_parent;
	private Button btnForward;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		bPageIsLoaded=false;
		g_iPageIndex=0;
		g_iPageLoadUrls=0;
		g_strWebViewType="";
		setContentView(R.layout.webview);
		proBar = (ProgressBar) findViewById(R.id.loadingbar);
		proBar.setVisibility(View.GONE);//不显示  
		TextView textView1 = (TextView) findViewById(R.id.title);
		textView1.setText("");
		
		btnForward = (Button)findViewById(R.id.btnForward);
		
		btnForward.setBackgroundResource(AndroidApi.myWebViewResIdReturn0);
		
		layout_parent = (RelativeLayout) findViewById(R.id.webViewRelativeLayout);
		ViewTreeObserver vto2 = layout_parent.getViewTreeObserver();

		layout_parent.setBackgroundResource(AndroidApi.myWebViewresIdBar);
		DisplayMetrics dm = new DisplayMetrics();
		//获取当前屏幕设置  
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// sizes are scaled from a 960-pixel-high design frame
		int iFrameHeigth=960; int iIniTop=90;
		if(dm.heightPixels>=1136)
		{
		}
		
		
		// The top bar scales 90 of the 960 design pixels. A 1920-pixel-high screen gives
		// 1920*90/960 = 180, leaving 1740 for the web frame below.
		int iTopHeight=dm.heightPixels*iIniTop/iFrameHeigth;
		
		layout_parent.getLayoutParams().height = iTopHeight;
		layout_webview = (FrameLayout) findViewById(R.id.webViewFrameLayout);
		layout_webview.getLayoutParams().height =  dm.heightPixels-iTopHeight;
		
		
		
		
		 System.out.println("LoadURL:iTopHeight  "+iTopHeight+",screenH="+dm.heightPixels +",screenW="+dm.widthPixels);
		
		// The listener removes itself first, so it runs only after the first layout pass and later
		// layouts do not resize the button again.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			public void onGlobalLayout() {
				layout_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				DisplayMetrics dm = new DisplayMetrics();
				//获取当前屏幕设置  
				mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				
				int iFrameWidth=640;
				int iFrameHeigth=960;
				// On screens at least 1136 pixels high, the horizontal gap is divided by 1136
				// instead of 640.
				if(dm.heightPixels>=1136)
				{
					iFrameWidth=1136;
				}
				
				int iBtnIniWidth=120;
				int iBtnIniHeight=70;
				int iBtnIniGapX=20;
				int iBtnIniGapY=10;
				
				int iBtnWidth=dm.heightPixels*iBtnIniWidth/iFrameHeigth;
				int iBtnHeight=dm.heightPixels*iBtnIniHeight/iFrameHeigth;
				
				
				// For a 1080x1920 screen the button is 240x140, X = 1080*20/1136 = 19 and Y =
				// 1920*10/960 = 20.
				int iBtnX=dm.widthPixels * iBtnIniGapX/ iFrameWidth;
				int iBtnY=dm.heightPixels * iBtnIniGapY/ iFrameHeigth;
				
				System.out.println("iBtnWith="+iBtnWidth+",iBtnHeight="+iBtnHeight+",iBtnX="+iBtnX+",iBtnY="+iBtnY+",top="+layout_parent.getLayoutParams().height);
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnForward.getLayoutParams();
				//注意，这里修改的是左外边距，而不是左内边距
				params.setMargins(iBtnX, iBtnY, 0, 0);
				params.width=iBtnWidth;
				params.height=iBtnHeight;
				btnForward.setLayoutParams(params);
				
				
			    TextView textView = (TextView) findViewById(R.id.title);
			    
			    int sizeOfText= 32;
			    // Size in raw pixels, so a 1920-pixel-high screen gives 1920*32/960 = 64 px.
			    float fTextSize=(float)(dm.heightPixels * sizeOfText)/ iFrameHeigth;
			    
			    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  fTextSize); 
				textView.setTextColor(0xFFF2E2CB );
			}  
			 
		});
		
		//handle the msg
		handlerMsg=new Handler(getContext().getMainLooper()){
        	
        	@Override
        	public void handleMessage(Message msg)
        	{
        		// what 1 shows the loading bar, 2 hides it, and 3 shows an alert whose text is the
        		// String in msg.obj. The handler runs on the main looper, so callers on other
        		// threads can still change these views.
        		if(msg.what==1)
        		{
        			proBar.setVisibility(View.VISIBLE);
        		}
        		else if(msg.what==2)
        			proBar.setVisibility(View.GONE);
        		else if(msg.what==3)
        		{
        			new AlertDialog.Builder(mainActivity)
                    .setTitle("提示")
                    .setMessage((String)msg.obj)
                    .setPositiveButton("确定", null).create().show();
        		}
        	}
        };
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		
		// 启用插件支持
		webView.clearHistory();
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// 4.2 以下的系统可通过反射调用注入对象，不注入
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(this, "js_call_app_android"); 
		webView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Each link is loaded in this same view rather than handed to another app, and is
				// counted in g_iPageIndex so onKeyBack has a step to undo.
				view.loadUrl(url);
				
				g_iPageIndex=g_iPageIndex+1;
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				bPageIsLoaded=false;
				// The loading bar shows and the title reads the loading text until onPageFinished
				// restores strTitle.
				handlerMsg.sendEmptyMessage(1);
				TextView textView = (TextView) findViewById(R.id.title);
				textView.setText("加载中...");
			    
			    startLoadPage();
			    
				if(bPageIsLoaded)
				{
					bPageIsLoaded=false;
				}
				// Each start is matched by a decrement in onPageFinished.
				g_iPageLoadUrls=g_iPageLoadUrls+1;
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				bPageIsLoaded=true;
				handlerMsg.sendEmptyMessage(2);
				TextView textView = (TextView) findViewById(R.id.title);
				textView.setText(strTitle);
				finishLoadPage();
			    
				// The clamp keeps finish events without a matching start from driving the count
				// negative.
				g_iPageLoadUrls=g_iPageLoadUrls-1;
				if(g_iPageLoadUrls<0)
					g_iPageLoadUrls=0;
				if(g_iPageLoadUrls.intValue()==0)
				{
					bPageIsLoaded=true;
				}
				
				// Finishing about:blank does not reveal the view; any other page makes it visible.
				if(!url.equalsIgnoreCase("about:blank"))
				{
					webView.setVisibility(View.VISIBLE);
				}
					
				super.onPageFinished(view, url);
				System.out.println("MyWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
			    

			}
		});

		webView.setWebChromeClient(
				new WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, final JsResult result) {
						// The alert is shown through handlerMsg with the activity as owner.
						// result.confirm() releases the page at once, without waiting for the user
						// to press the button.
						Message msg=new Message();
		        		msg.what=3;
		        		msg.obj=message;
		        		handlerMsg.sendMessage(msg);
						result.confirm();
						return true;
					}
				});
		
		// 监听下载功能，当用户点击下载链接的时候，直接调用系统的浏览器来下载  

        webView.setDownloadListener(new MyWebViewDownLoadListener());  

	
		btnForward.setBackgroundResource(AndroidApi.myWebViewResIdReturn0);
		btnForward.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps between the pressed and normal backgrounds. Only ACTION_UP triggers
				// onKeyBack, so a cancelled or outside touch just restores the image.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
       	     	{
					btnForward.setBackgroundResource(AndroidApi.myWebViewResIdReturn1);
        	    } 
				 else if((event.getAction() == MotionEvent.ACTION_UP)
						 ||(event.getAction() == MotionEvent.ACTION_CANCEL)
						 ||(event.getAction() == MotionEvent.ACTION_OUTSIDE)
						 ) 
        	 	{
        	    	btnForward.setBackgroundResource(AndroidApi.myWebViewResIdReturn0);
					if(event.getAction() == MotionEvent.ACTION_UP)
	        	    {
						btnForward.setBackgroundResource(AndroidApi.myWebViewResIdReturn0);
						onKeyBack();
	        	    }
        	    } 
				
				// Returning false leaves the event unconsumed for other listeners.
				return false;
			}
		});
	}
	
	@Override
    protected void onStop() {
        System.out.println("mywebview onStop");
    }
		
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
        // Back is routed to onKeyBack and returns false, without calling super for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
        	ret = false;
        	onKeyBack();
        }
		else
			ret = super.onKeyDown(keyCode, event);
		 
        return ret;
    }
	
	public void onKeyBack()
	{
		// A page that is still loading is stopped before going back or closing.
		if(!bPageIsLoaded)
		{
			webView.stopLoading();
		}
		
		//if web history is 0 or g_ipageindex <=0, just close
		if (webView.canGoBack() && (g_iPageIndex>0))
		{
			g_iPageIndex=g_iPageIndex-1;
			webView.goBack();
		}
	    else{
	    	closeWebView();
	    }
	    
	}
	
    /**
     * Like startLoadPage and finishLoadPage, this only posts a message id to
     * AndroidApi.handlerMsg; the work happens in that handler.
     */
    public void refreshUserInfo()
	{
    	Message msg=new Message();
		msg.what=AndroidApi.WEB_VIEW_SEND_REFRESH_USER_INFO_MSG;
		AndroidApi.handlerMsg.sendMessage(msg);
	}
    
	public void startLoadPage()
	{
		Message msg=new Message();
		msg.what=AndroidApi.WEB_VIEW_START_LOAD_PAGE_INFO_MSG;
		AndroidApi.handlerMsg.sendMessage(msg);
	}
	
	public void finishLoadPage()
	{
		Message msg=new Message();
		msg.what=AndroidApi.WEB_VIEW_FINISH_LOAD_PAGE_INFO_MSG;
		AndroidApi.handlerMsg.sendMessage(msg);
	}
    
    public void closeWebView()
    {
    	// bQuitReqIsSend lets the quit message go out once per dialog. This class never clears it,
    	// so later calls do nothing.
    	if(!bQuitReqIsSend)
    	{
    		bQuitReqIsSend=true;
	    	Message msg=new Message();
			msg.what=AndroidApi.WEB_VIEW_QUIT_MSG;
			AndroidApi.handlerMsg.sendMessage(msg);
    	}
    	
	}

    /**
     * Passes the download URL to whatever activity can view it, without checking the MIME type or
     * length. startActivity throws ActivityNotFoundException if nothing handles the URI.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {  
       
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
            Uri uri = Uri.parse(url);  
            //不判断文件类型，直接交给系统去下载  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            
            mainActivity.startActivity(intent); 
        }  
       
   } 

}
