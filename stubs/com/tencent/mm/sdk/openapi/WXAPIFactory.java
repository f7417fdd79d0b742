// Stand-in for the WeChat SDK's WXAPIFactory class, not the real SDK.
// The whole package stands in for the WeChat sign-in/share service, which is not rebuilt here:
// it only lets the project's code run and lets tests see what was sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context, appId);
	}
}
