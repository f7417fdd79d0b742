package com.brirolix.common;

public final class R {
	public static final class id {
		public static final int webviewBack=2131296445;
		public static final int btnForward=2131296448;
        public static final int loadingbar=2131296451;
        public static final int title=2131296447;
        public static final int webView=2131296450; 
        public static final int webViewFrameLayout=2131296449;
        public static final int webViewRelativeLayout=2131296446;
        
	}
	public static final class layout {
		public static final int webview=2130903054;
	}
	
}
