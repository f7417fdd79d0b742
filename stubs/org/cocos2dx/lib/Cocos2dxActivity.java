/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, not the engine: an Activity that sets a
 * Cocos2dxGLSurfaceView as its content so that the project's activity can run without the engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
