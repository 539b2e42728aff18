package com.lormeria.cbod.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * First and last day of the month that a date names. The date is read as "yyyy-MM" or
 * "yyyy-MM-dd" (or with "/" between the parts); the result is "yyyy-MM-dd".
 */
public class MonthReportDateUtil {

	public MonthReportDateUtil() {
	}

	public String getFirstDay(String date) {
		Calendar calendar = monthOf(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	public String getLastDay(String date) {
		Calendar calendar = monthOf(date);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	private Calendar monthOf(String date) {
		String[] parts = date.trim().split("[-/]");
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, Integer.parseInt(parts[0].trim()));
		calendar.set(Calendar.MONTH, Integer.parseInt(parts[1].trim()) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar;
	}
}
