// Stand-in for the WeChat SDK's SendMessageToWX class, not the real SDK.
// The whole package stands in for the WeChat sign-in/share service, which is not rebuilt here:
// it only lets the project's code run and lets tests see what was sent.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
			super(2);
		}
	}
}
