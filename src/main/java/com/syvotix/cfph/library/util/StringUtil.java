package com.syvotix.cfph.library.util;

import android.text.Html;

import java.util.regex.Pattern;

public class StringUtil {

	/** 大陆手机号：11位，1开头，第二位3-9 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getString(int resId) {
		return AppUtil.getAppContext().getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return AppUtil.getAppContext().getString(resId, formatArgs);
	}

	public static boolean checkPhoneNumber(String phone) {
		return !isEmpty(phone) && PHONE.matcher(phone).matches();
	}

	/**
	 * Hours, minutes and seconds as "HH:mm:ss"; overflowing seconds and minutes carry over, so
	 * (0, 0, 75) gives "00:01:15".
	 */
	public static String formatDuration(int hour, int minute, int second) {
		int total = hour * 3600 + minute * 60 + second;
		return String.format("%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
	}

	/**
	 * Text for a TextView: the content may carry simple HTML markup; its line breaks are kept.
	 */
	public static CharSequence getSpannable(String content) {
		if (isEmpty(content))
			return "";
		return Html.fromHtml(content.replace("\r\n", "\n").replace("\n", "<br/>"));
	}
}
