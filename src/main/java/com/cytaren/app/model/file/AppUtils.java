/*
 * Static helpers for converting screen units, formatting dates and checking input. The three
 * formatters are shared static instances that use the device's default time zone.
 * formatRelativeTime parses its input with DATE_TIME_FORMAT through parseDateTime, compares
 * calendar days through DATE_FORMAT, and falls back to full DATE_TIME_FORMAT output for older
 * times.
 */
package com.cytaren.app.model.file;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class AppUtils {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private static final SimpleDateFormat DATE_TIME_ZONE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss Z", Locale.CHINA);

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to the nearest whole number: 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5 px, where truncation alone would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getCurrentDateTimeWithZone() {
		Date now = new Date();
		return DATE_TIME_ZONE_FORMAT.format(now);
	}

	public static String formatRelativeTime(String dateTimeString) {
		Date dateTime = parseDateTime(dateTimeString);
		if (dateTime == null) {
			return dateTimeString;
		}
		String relativeTimeString = "";
		Calendar now = Calendar.getInstance();
		String currentDateString = DATE_FORMAT.format(now.getTime());
		String paramDateString = DATE_FORMAT.format(dateTime);

		// On the same calendar date, elapsed time is counted in whole hours, truncated: 09:00 seen
		// at 11:30 is 150 minutes, so hour is 2 and the label shows 2 hours.
		if (currentDateString.equals(paramDateString)) {
			int hour = (int) ((now.getTimeInMillis() - dateTime.getTime()) / DateUtils.HOUR_IN_MILLIS);
			if (hour == 0) {
				// Under an hour, minutes are shown instead, floored at 1, so a time from a few
				// seconds ago shows 1 rather than 0.
				relativeTimeString = Math.max((now.getTimeInMillis() - dateTime.getTime()) / DateUtils.MINUTE_IN_MILLIS, 1) + "分钟前";
			} else {
				relativeTimeString = hour + "小时前";
			}
		} else {
			// Days here are whole local days: the zone offset of the dates compared above is added
			// before dividing by DAY_IN_MILLIS.
			long cDay = (now.getTimeInMillis()
					+ DATE_FORMAT.getTimeZone().getOffset(now.getTimeInMillis())) / DateUtils.DAY_IN_MILLIS;
			long pDay = (dateTime.getTime()
					+ DATE_FORMAT.getTimeZone().getOffset(dateTime.getTime())) / DateUtils.DAY_IN_MILLIS;
			// Example: 23:00 yesterday seen at 01:00 today gives day 1 and the yesterday label,
			// even though only two hours have passed.
			int day = (int) (cDay - pDay);
			if (day == 0) {
				int hour = (int) ((now.getTimeInMillis() - dateTime.getTime()) / DateUtils.HOUR_IN_MILLIS);
				if(hour == 0){
					relativeTimeString = Math.max((now.getTimeInMillis() - dateTime.getTime()) / DateUtils.MINUTE_IN_MILLIS, 1) + "分钟前";
				}
				else{
					relativeTimeString = hour + "小时前";
				}	
			} else if (day == 1) {
				relativeTimeString = "昨天";
			} else if (day == 2) {
				relativeTimeString = "前天";
			} else if (day > 2 && day <= 10) {
				relativeTimeString = day + "天前";
			} else if (day > 10) {
				relativeTimeString = DATE_TIME_FORMAT.format(dateTime);
			}
		}
		// A day count below zero, meaning a time on a later local date, matches no branch, so the
		// empty string is returned.
		return relativeTimeString;
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static String getCurrentDateTime() {
		Date now = new Date();
		return DATE_TIME_FORMAT.format(now);
	}

	// Only space, tab, carriage return and line feed count as blank.
	public static boolean isBlank(final String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			char ch = str.charAt(i);
			if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmail(final String paramValue) {
		// The blank test trims the value, but the pattern sees the raw value, so leading or
		// trailing spaces make the match fail.
		if (paramValue == null || paramValue.trim().length() == 0) {
			return false;
		} else {
			return EMAIL_PATTERN.matcher(paramValue).matches();
		}
	}

	private static Date parseDateTime(String dateTimeString) {
		try {
			return DATE_TIME_FORMAT.parse(dateTimeString);
		} catch (ParseException ex) {
			return null;
		}
	}

}
