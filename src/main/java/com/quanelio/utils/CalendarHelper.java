/*
 * Converts between dd/MM/yyyy date strings and their parts, returning an empty string instead of
 * failing on a zero year, blank input or unparsable text.
 */
package com.quanelio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: CalendarHelper
 */
public class CalendarHelper {

	/**
	 * Format the date as dd/MM/yyyy
	 *
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 * @return
	 */
	public static String formatDate(int year, int month, int dayOfMonth) {
		// Year 0 is treated as unset and yields "".
		if (year == 0)
			return "";

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		// month is zero-based, as Calendar expects: formatDate(2020, 0, 5) gives 05/01/2020.
		cal.set(year, month, dayOfMonth);
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Get the year
	 *
	 * @param str
	 * @return
	 */
	public static String getDateYear(String str) {
		if (StringUtils.isBlank(str)) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String retStr = "";
		try {
			// A parse failure leaves retStr empty; for example, 2021-03-15 returns "".
			Date date = formatter.parse(str);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			retStr = String.valueOf(cal.get(Calendar.YEAR));
		} catch (ParseException e) {

		}
		return retStr;
	}

	/**
	 * Get month
	 *
	 * @param str
	 * @return
	 */
	public static String getDateMonth(String str) {
		if (StringUtils.isBlank(str)) {
			return "";
		}

		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String retStr = "";
		try {
			Date date = formatter.parse(str);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is zero-based, so 15/03/2021 yields "2", not "3".
			retStr = String.valueOf(cal.get(Calendar.MONTH));
		} catch (ParseException e) {

		}
		return retStr;
	}
}
