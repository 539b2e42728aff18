/*
 * Builds date strings for the previous calendar month. getBeginOfDate formats the current time
 * moved back one month as yyyy-MM-dd and keeps the "yyyy-MM-" prefix. The other two methods append
 * "01" or that month's last day.
 */
package com.norvono.webteller.appbean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BeginOfDate {
	//取得上个月的月初
	public static String getBeginFirstOfDate(){
		String firstDate = "";
	    firstDate = getBeginOfDate()+"01";
		return firstDate;
	}
	public static String getBeginLastOfDate(){
		String lastdate = "";
		String day = "";
		Calendar c = Calendar.getInstance();
	    c.add(Calendar.MONTH, -1);
	    // getActualMaximum is at least 28, so the day is always two digits without padding; a
	    // 30-day month gives "30".
	    day = Integer.toString(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	    lastdate = getBeginOfDate()+day;
		return lastdate;
	}
	public static String getBeginOfDate(){
		String currentDate = "";
		String day = "";
		String newDate = "";
		 Calendar c = Calendar.getInstance();
	     c.add(Calendar.MONTH, -1);
	     Date d = c.getTime();
	     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	     currentDate = sdf.format(d);
	     // Dropping the last two characters removes the day and keeps the trailing hyphen, so
	     // callers append a day directly.
	     newDate = currentDate.substring(0, currentDate.length()-2);
	     return newDate;
	     
	}
	
}
