// Stand-in for the WeChat SDK's IWXAPI class, not the real SDK.
// The whole package stands in for the WeChat sign-in/share service, which is not rebuilt here:
// it only lets the project's code run and lets tests see what was sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A plain class here (the real SDK has an interface). Nothing is sent anywhere: requests are
 * recorded in {@link #sentReqs}, and answers or requests from WeChat are read from intent extras.
 */
public class IWXAPI {

	/** Package name of the WeChat app. */
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** Int extra: an intent that has it carries an answer with this errCode. */
	public static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";

	/** Int extra: an intent that has it carries a request of this type. */
	public static final String EXTRA_REQ_TYPE = "wx_req_type";

	/** Every request given to sendReq, in order, from every instance. */
	public static final List<BaseReq> sentReqs = Collections.synchronizedList(new ArrayList<BaseReq>());

	// Registration is kept for the whole process, as the app is registered with WeChat and not
	// with one api object: an instance created with the same appId but never registered itself
	// (like WXEntryActivity's apiSend) still counts as registered.
	private static final Set<String> registeredAppIds = Collections.synchronizedSet(new HashSet<String>());

	private final Context context;
	private final String appId;

	IWXAPI(Context context, String appId) {
		Context app = (context != null) ? context.getApplicationContext() : null;
		this.context = (app != null) ? app : context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		if (appId == null || appId.length() == 0) {
			return false;
		}
		registeredAppIds.add(appId);
		return true;
	}

	public boolean isWXAppInstalled() {
		return getWeChatPackageInfo() != null;
	}

	@SuppressWarnings("deprecation")
	public int getWXAppSupportAPI() {
		PackageInfo info = getWeChatPackageInfo();
		return (info == null) ? 0 : info.versionCode;
	}

	public boolean sendReq(BaseReq req) {
		if (req == null) {
			return false;
		}
		sentReqs.add(req);
		return isWXAppInstalled() && appId != null && registeredAppIds.contains(appId);
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		if (intent.hasExtra(EXTRA_RESP_ERRCODE)) {
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
			handler.onResp(resp);
			return true;
		}
		if (intent.hasExtra(EXTRA_REQ_TYPE)) {
			BaseReq req = new BaseReq(intent.getIntExtra(EXTRA_REQ_TYPE, 0));
			handler.onReq(req);
			return true;
		}
		return false;
	}

	private PackageInfo getWeChatPackageInfo() {
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return null;
		}
		try {
			return pm.getPackageInfo(WECHAT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
