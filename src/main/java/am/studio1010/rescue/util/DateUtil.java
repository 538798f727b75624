/*
 * Converts between Date and text, by default with a year-month-day hour:minute:second pattern, or
 * else with a pattern the caller gives; null input yields null or an empty string instead of an
 * exception.
 */
package am.studio1010.rescue.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final String PATTERN_OF_DATE = "yyyy-MM-dd";
	private static final String PATTERN_DEFAULT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 根据指定字符串解析成日期
	 * 
	 * @param str
	 *            日期字符串
	 * @return 返回日期
	 */
	public static Date parse(String str) {
		// A new formatter is made per call, since SimpleDateFormat instances are not safe to share
		// between threads.
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_DEFAULT);
		Date date = null;
		if (str != null) {
			try {
				date = format.parse(str);
			} catch (ParseException e) {
				// An unparseable string is logged and null is returned, the same as for null
				// input.
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 格式化成相应格式的字符串
	 * 
	 * @param date
	 *            日期
	 * @return 返回日期的字符串
	 */
	public static String format(Date date) {
		String str = "";
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(PATTERN_DEFAULT);
			str = format.format(date);
		}
		return str;
	}

	/**
	 * 根据指定格式格式化日期
	 * 
	 * @param date
	 *            日期
	 * @param pattern
	 *            格式
	 * @return 返回日期字符串
	 */
	public static String format(Date date, String pattern) {
		String str = "";
		if (date != null && pattern != null) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			str = format.format(date);
		}
		return str;
	}
}
