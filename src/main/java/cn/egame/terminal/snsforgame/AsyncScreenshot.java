/*
 * Lets the game capture its screen on its own schedule and hand the bitmap back through a callback
 * object.
 */
package cn.egame.terminal.snsforgame;

import android.graphics.Bitmap;

/**
 * 游戏实现的异步截屏，截好后通过ShotCallback交回截图
 */
public interface AsyncScreenshot {

	public void notifyScreenshot(ShotCallback callback);

	public interface ShotCallback {
		public void cbSendBitmap(Bitmap bitmap);
	}
}
