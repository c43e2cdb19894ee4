/*
 * Keeps downloaded bitmaps in a process-wide LRU map keyed by URL and can return a scaled-down
 * version on read; saving stores a copy, so the cached bitmap does not depend on the caller's.
 */
package cn.egame.terminal.snsforgame.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 网络图片的内存缓存，以图片地址为键
 */
public class ImageCacheUtils {
	/**
	 * The 4 MiB limit is counted in bytes because sizeOf returns each bitmap's byte count; the
	 * least recently used entries are evicted first.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * 取缓存的图片，给出宽高时按比例缩小到其内
	 */
	public static Bitmap getBitmapFormCache(String url, int outWidth, int outHeight) {
		Bitmap bm = CACHE.get(url);
		if (bm == null) {
			return null;
		}
		if (outWidth > 0 && outHeight > 0 && (bm.getWidth() > outWidth || bm.getHeight() > outHeight)) {
			// Scales by the tighter ratio to keep proportions: 200x100 into 50x50 gives min(0.25,
			// 0.5) = 0.25, so 50x25; Math.max keeps each side at least 1.
			float scale = Math.min((float) outWidth / bm.getWidth(), (float) outHeight / bm.getHeight());
			return Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
					Math.max(1, (int) (bm.getHeight() * scale)), true);
		}
		return bm;
	}

	/**
	 * 缓存一份副本，调用者之后可以回收原图
	 */
	public static void saveBitmapToCache(String url, Bitmap bm) {
		if (url != null && bm != null && !bm.isRecycled()) {
			CACHE.put(url, bm.copy(bm.getConfig(), false));
		}
	}
}
