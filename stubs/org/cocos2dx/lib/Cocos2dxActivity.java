// Stand-in for cocos2d-x's Cocos2dxActivity: makes the game's view; runs GL-thread work on it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public void runOnGLThread(Runnable runnable) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}
}
