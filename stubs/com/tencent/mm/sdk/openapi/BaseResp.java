// Stand-in for the WeChat SDK's BaseResp class, not the real SDK.
// The whole package stands in for the WeChat sign-in/share service, which is not rebuilt here:
// it only lets the project's code run and lets tests see what was sent.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
