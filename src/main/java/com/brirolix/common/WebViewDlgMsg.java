/*
 * Packs the web view dialog parameters into an android.os.Message posted to AndroidApi.handlerMsg,
 * so the request can be made from any thread and is handled by that handler.
 */
package com.brirolix.common;

import android.os.Message;

class WebViewDlgMsg {
	public String strType,strTitle,strUrl,strNeedRotate;
	public int color;
	public WebViewDlgMsg(String msgType,String msgTitle, String msgURL,String msgNeedRotate,int msgColor)
	{
		strType=msgType;strTitle=msgTitle;strUrl=msgURL;strNeedRotate=msgNeedRotate;color=msgColor;
	}
	
	static void ShowWebViewDlg(String msgType,String msgTitle, String msgURL,String msgNeedRotate,int msgColor)
	{
		Message msg=new Message();
		msg.what=AndroidApi.SHOW_WEB_VIEW_MSG;
		msg.obj=new WebViewDlgMsg(msgType,msgTitle,msgURL,msgNeedRotate,msgColor);
		
		AndroidApi.handlerMsg.sendMessage(msg);
	}
}
