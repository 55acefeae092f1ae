package com.syvotix.cfph.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** For example "2015-06-03 14:05"; "" for no date. */
	public static String getTime(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm");
	}

	/** "" for no date. */
	public static String formatDate(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Null when the text is empty or does not match the pattern. */
	public static Date parseDate(String text, String pattern) {
		if (StringUtil.isEmpty(text))
			return null;
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A "yyyy-MM-dd" birthday in milliseconds; 0 when it cannot be read.
	 */
	public static long converBirthday(String birthday) {
		Date date = parseDate(birthday, "yyyy-MM-dd");
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Age in whole years today of a "yyyy-MM-dd" birthday, e.g. "45"; "" when there is none.
	 */
	public static String getAge(String birthday) {
		Date date = parseDate(birthday, "yyyy-MM-dd");
		if (date == null)
			return "";
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// not yet had this year's birthday
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(age);
	}

	/**
	 * The service period of an order and its shift: [0] the text, e.g. "06-01 08:00 至 06-10 20:00";
	 * [1] "0" day shift (it ends later in the day than it starts), "2" night shift (it starts later
	 * in the day than it ends, so it runs over midnight), "1" day and night (it starts and ends at
	 * the same time of day: round the clock). Null when a date is missing.
	 */
	public static String[] converTowTime(Date begin, Date end) {
		if (begin == null || end == null)
			return null;
		String text = formatDate(begin, "MM-dd HH:mm") + " 至 " + formatDate(end, "MM-dd HH:mm");
		int b = minuteOfDay(begin);
		int e = minuteOfDay(end);
		String shift;
		if (b == e)
			shift = "1";
		else if (b < e)
			shift = "0";
		else
			shift = "2";
		return new String[] { text, shift };
	}

	private static int minuteOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * The day label of the timeline: "今天", "昨天", else the date as "MM/dd" (e.g. "06/03");
	 * "" for no date.
	 */
	public static String ConvertSimpleTime(Date date) {
		if (date == null)
			return "";
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (isSameDay(day, today))
			return "今天";
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(day, today))
			return "昨天";
		return formatDate(date, "MM/dd");
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Splits a "MM/dd" label from ConvertSimpleTime into the day and the month, e.g. "06/03" gives
	 * {"03", "6月"}. Null when the text has no "/".
	 */
	public static String[] ConvertMonthTimeStr(String monthDay) {
		if (StringUtil.isEmpty(monthDay) || monthDay.indexOf("/") < 0)
			return null;
		String[] parts = monthDay.split("/");
		if (parts.length < 2)
			return null;
		String month = parts[0];
		try {
			month = String.valueOf(Integer.parseInt(month));
		} catch (NumberFormatException e) {
			// keep the text as it is
		}
		return new String[] { parts[1], month + "月" };
	}
}
