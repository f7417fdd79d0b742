/*
 * Stand-in for the Cocos2d-x plug-in framework's PluginWrapper, not the framework: it keeps the
 * activity and the GL view it is given and runs plug-in work on the main thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static Activity sContext = null;
	private static GLSurfaceView sGLSurfaceView = null;
	private static Handler sMainThreadHandler = null;

	public static void init(Activity context) {
		sContext = context;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static void setGLSurfaceView(GLSurfaceView value) {
		sGLSurfaceView = value;
	}

	public static void runOnMainThread(Runnable r) {
		sMainThreadHandler.post(r);
	}
}
