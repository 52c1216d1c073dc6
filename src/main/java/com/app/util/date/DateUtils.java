/*
 * Formats millisecond timestamps and server date strings as display text, either relative or
 * absolute. String input is parsed against a fixed pattern list, then handled by the millisecond
 * path.
 */
package com.app.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** 服务器以文本返回时间时可能的格式 */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	/**
	 * 显示时间：一天内显示“n秒前/n分钟前/n小时前”，今年内显示“MM-dd HH:mm”，更早显示“yyyy-MM-dd HH:mm”
	 * 
	 * @param millis 毫秒时间
	 */
	public static String getTimeDisplay(long millis) {
		long diff = System.currentTimeMillis() - millis;
		// Only past times under 24 hours get relative text; a future timestamp (negative diff)
		// falls through to absolute formatting.
		if (diff >= 0 && diff < DAY) {
			if (diff < MINUTE) {
				// Clamped to at least 1, so a diff of 0 to 999 ms shows "1秒前".
				return Math.max(1, diff / SECOND) + "秒前";
			} else if (diff < HOUR) {
				// Integer division floors, so 90,000 ms gives 1 and 3,599,999 ms gives 59.
				return diff / MINUTE + "分钟前";
			}
			return diff / HOUR + "小时前";
		}
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Years are compared in the default time zone; the year is shown only for dates outside
		// the current year.
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			return formatDate(millis, "MM-dd HH:mm");
		}
		return formatDate(millis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 显示文本时间，能解析时同 getTimeDisplay(long)，否则原样返回
	 * 
	 * @param date 如“yyyy-MM-dd HH:mm:ss”
	 */
	public static String getTimeDisplay(String date) {
		// Longer patterns come first because parse accepts a prefix match. If "yyyy-MM-dd" were
		// tried first, a full date-time would come out as midnight.
		for (String pattern : DATE_PATTERNS) {
			try {
				Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
				return getTimeDisplay(d.getTime());
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return date;
	}

	/**
	 * 当前时间按格式输出
	 */
	public static String getNowDateFormat(String pattern) {
		return formatDate(System.currentTimeMillis(), pattern);
	}

	/**
	 * 毫秒时间按格式输出
	 */
	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
