/*
 * Carries a dialog's title, message and confirm-button text to AndroidApi's handler as the message
 * object, so the dialog is built on that handler's thread.
 */
package com.brirolix.common;

import android.os.Message;

class CoutionDlgMsg {
	public String strTitle,strMsg,strBtnConfirm;
	public CoutionDlgMsg(String msgTitle,String msgMsg,String msgBtnConfirm)
	{
		strTitle=msgTitle;strMsg=msgMsg;strBtnConfirm=msgBtnConfirm;
	}
	
	static void ShowCoutionDlg(String msgTitle,String msgMsg,String msgBtnConfirm)
	{
		Message msg=new Message();
		msg.what=AndroidApi.SHOW_COUTION_DLG_MSG;
		msg.obj=new CoutionDlgMsg(msgTitle,msgMsg,msgBtnConfirm);
		
		AndroidApi.handlerMsg.sendMessage(msg);
	}
}
