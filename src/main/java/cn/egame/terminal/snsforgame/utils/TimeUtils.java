/*
 * Formats times for display: a past timestamp becomes a relative phrase in days, hours or minutes,
 * or a full date after 30 days, and a "yyyy-MM-dd" birthday becomes an age in whole years. The
 * formatter and calendar are shared statics reused by every call.
 */
package cn.egame.terminal.snsforgame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";
	private static final SimpleDateFormat FORMATER = new SimpleDateFormat(
			DATE_FORMAT);
	private static final Calendar CALENDAR = Calendar.getInstance();

	/**
	 * 获取相对当前时间的描述文字
	 * 
	 * @param targetTime
	 *            目标时间的毫秒数
	 * 
	 * @return
	 */
	public static String computeTimeText(long targetTime) {
		String timeText = "";
		// Zero or negative input yields an empty string.
		if (targetTime <= 0) {
			return timeText;
		}
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数

		// 获得当前系统时间
		long now = System.currentTimeMillis();

		// 计算时间差
		long diff = now - targetTime;

		// Future timestamps are shown as zero minutes ago.
		if (diff < 0) {
			timeText = "0分钟前";
		} else {
			long day = diff / nd;// 计算差多少天
			// Example: a 26-hour difference gives day 1, so "1天前"; from 31 days on, the absolute
			// "yyyy/MM/dd HH:mm" form is used.
			if (day > 0 && day <= 30) {
				timeText = String.valueOf(day) + "天前";
			} else if (day > 30) {
				CALENDAR.setTimeInMillis(targetTime);
				timeText = FORMATER.format(CALENDAR.getTime());
			} else {
				// Reached only when the difference is under one day. Example: 90 minutes gives
				// hour 1, so "1小时前"; 45 minutes gives hour 0 and then "45分钟前".
				long hour = diff % nd / nh;// 计算差多少小时
				if (hour > 0) {
					timeText = String.valueOf(hour) + "小时前";
				} else {
					long min = diff % nd % nh / nm;
					timeText = String.valueOf(min) + "分钟前";
				}
			}
		}

		return timeText;
	}
	
	/** 
     * 得到当前年龄
     *  
     * @param birthday 
     *            yyyy-MM-dd 
     * @return 
     */
	public static int computeAge (String birthday) {

        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Date mydate = null;
        try {
        	mydate = myFormatter.parse(birthday);
        } catch (ParseException e) {
        	// Unparseable birthdays yield age 0.
        	return 0;
        }
        
        // Whole days elapsed plus one, divided by 365, ignoring leap days. Example: 10000 days
        // gives (10000 + 1) / 365 = 27.
        return (int) (((date.getTime() - mydate.getTime()) / (3600 * 24 * 1000) + 1) / 365);
    }
}
