/*
 * Stand-in for the Cocos2d-x plug-in framework's PluginWrapper, not the framework: it runs plug-in
 * work on the main thread; the GL view it is given is not used, as nothing renders here.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static Handler sMainThreadHandler = null;

	public static void init(Activity context) {
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static void setGLSurfaceView(GLSurfaceView value) {
	}

	public static void runOnMainThread(Runnable r) {
		sMainThreadHandler.post(r);
	}
}
