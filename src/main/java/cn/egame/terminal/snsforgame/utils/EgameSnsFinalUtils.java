/*
 * Holds format strings that wrap values in HTML font tags for coloured display, plus the folder
 * where screenshots are stored. Each template takes its value through String.format.
 */
package cn.egame.terminal.snsforgame.utils;

import android.os.Environment;

/**
 * SDK中的固定文字和路径
 */
public class EgameSnsFinalUtils {
	public static final String BLUE_HTML = "<font color=#429fff>%s</font>";
	public static final String RED_HTML = "<font color=#ff642e>%s</font>";

	/**
	 * The score template takes an integer through %d, while the rank template takes a ready-made
	 * string through %s.
	 */
	public static final String WELCOME_SCORE = "<font color=#888888>最高成绩：</font><font color=#ff642e>%d</font>";
	public static final String WELCOME_RANK = "<font color=#888888>全站排名：</font><font color=#ff642e>%s</font>";

	public static final String THEY_ALSO_PLAY_NUMBER_TXT = "<font color=#888888>已有</font><font color=#ff642e>%d</font><font color=#888888>位玩家在玩</font>";

	/** 截图保存目录，以分隔符结尾 **/
	public static final String SNS_PLATFORM_SCREENTSHOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/DCIM/egame/";
}
