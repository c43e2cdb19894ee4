/*
 * Static helpers for the community features: cropping a bitmap to a circle, stopping an
 * icon-loading task, checking whether a package is installed, and queuing a download with the
 * system download manager. None of them keep state; each works only on its arguments and the given
 * Context.
 */
package cn.egame.terminal.snsforgame.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.tasks.BaseIconTask;

public class CommunityUtils {

	/**
	 * 裁成圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The circle's diameter is the shorter side, so a 100x60 source gives a 60x60 output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque disc is drawn first; SRC_IN then keeps source pixels only where the disc
		// already is, leaving the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop: for 100x60, left = (100 - 60) / 2 = 20 and top = 0, so source
		// columns 20 to 80 are used.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 停止正在加载的图标任务
	 */
	public static void cancelIconTask(BaseIconTask task) {
		// A null task is ignored; otherwise the task's own stop() runs before cancel(true).
		if (task != null) {
			task.stop();
			task.cancel(true);
		}
	}

	/**
	 * 包名为packageName的应用是否已安装
	 */
	public static boolean isApkInstalled(Context context, String packageName) {
		// Null or empty names answer false without touching the package manager.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 asks only for basic info; an absent package throws NameNotFoundException,
			// which maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 交给系统下载管理器下载
	 */
	public static void intentToDown(Context context, String url, String name) {
		// The URL is parsed without checks; the title is what the download notification shows, and
		// the id returned by enqueue is dropped.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
