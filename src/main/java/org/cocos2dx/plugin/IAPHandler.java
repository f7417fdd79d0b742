/*
 * Handles billing messages on the main looper: INIT_FINISH's text from obj is logged and shown as
 * a short toast, and other codes are ignored.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/**
 * 计费结果消息处理，运行在主线程。
 */
public class IAPHandler extends Handler {
	private static final String TAG = "IAPHandler";
	private Activity context;
	private ProgressDialog mProgressDialog = null;

	public IAPHandler(Activity context) {
		// Binding to the main looper puts toast and dialog work on the UI thread, whichever thread
		// constructs the handler.
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case IAPCMCC.INIT_FINISH:
			String text = (String) msg.obj;
			Log.d(TAG, "init finish: " + text);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public void closeProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
