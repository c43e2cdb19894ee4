/*
 * Measures free external storage through StatFs, checking the mount state first so that StatFs is
 * never built for an absent volume.
 */
package cn.egame.terminal.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

	/**
	 * 外部存储的可用空间，单位字节；未挂载时为0
	 */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The count is a long, so sizes above 2 GiB do not overflow.
		return stat.getAvailableBytes();
	}
}
