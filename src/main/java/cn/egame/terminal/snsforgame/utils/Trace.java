/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null",
 * and lazy logs under the shared LogParams.TAG.
 */
package cn.egame.terminal.snsforgame.utils;

import android.util.Log;

import cn.egame.terminal.utils.LogParams;

/**
 * SDK日志，消息可以为null
 */
public class Trace {

	public static void lazy(String msg) {
		Log.d(LogParams.TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
