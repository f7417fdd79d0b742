// Stand-in for the WeChat SDK's BaseReq class, not the real SDK.
// The whole package stands in for the WeChat sign-in/share service, which is not rebuilt here:
// it only lets the project's code run and lets tests see what was sent.
package com.tencent.mm.sdk.openapi;

public class BaseReq {

	public int type;

	public BaseReq() {
	}

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
