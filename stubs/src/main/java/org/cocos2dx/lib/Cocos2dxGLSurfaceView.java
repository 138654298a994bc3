// Stand-in for the cocos2d-x engine's GL surface view, not the engine: it renders nothing, and
// the events queued for the GL thread run on the main thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * GLSurfaceView runs queued events on its render thread, but here they wait until the main
	 * looper is idled.
	 */
	@Override
	public void queueEvent(Runnable event) {
		handler.post(event);
	}
}
