/*
 * Stand-in for the Cocos2d-x engine's GL view (the engine and its renderer are not part of this
 * project). It keeps the calls the game makes: getInstance() gives the view the engine's activity
 * created, and queueEvent runs each event in order on the view's own thread.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Not a View, unlike Cocos2d-x's GLSurfaceView subclass.
 */
public class Cocos2dxGLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;

	private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});

	public Cocos2dxGLSurfaceView() {
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void queueEvent(Runnable r) {
		glThread.execute(r);
	}
}
