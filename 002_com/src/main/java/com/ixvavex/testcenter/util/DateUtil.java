/*
 * Builds yyyy-MM-dd date strings for report ranges: the current and previous month's bounds, day
 * gaps, and the Sunday-to-Saturday week around given dates. getDefaultDate, getDayDate and
 * getWeekDate share instance state. The caller sets dateindex to a slot count, and each method
 * reads it, adjusts it and reallocates bug_date and the parallel count arrays through
 * setArrayLength. Each then fills bug_date with one daily date or one "start~end" week label per
 * slot until the end date is passed. Blank start or end input falls back to the previous calendar
 * month, and the fields keep only the latest call's result.
 */
package com.ixvavex.testcenter.util;

import com.lormeria.cbod.bean.DateDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 时间转化
 */
public class DateUtil {
	
	/**
	 * Slot count: callers set it before a range call, which then overwrites it with the adjusted
	 * length it allocated.
	 */
	public int dateindex;
	
	public int getDateindex() {
		return dateindex;
	}
	public void setDateindex(int dateindex) {
		this.dateindex = dateindex;
	}
	
	/**
	 * The last day comes from rolling day 1 back by one, which wraps within the same month instead
	 * of entering the previous one, so a 30-day month yields day 30.
	 */
	public String[] getCurrentMonthFirstAndLastDate(){
		  String date[]= new String[2];
	   	  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		  Calendar calendar = Calendar.getInstance();
		  //设置月份1号
		  calendar.set(Calendar.DAY_OF_MONTH, 1);
		  date[0]=format.format(calendar.getTime());
		  //设置月份本月最大天数
		  calendar.roll(Calendar.DATE, -1);
		  date[1]=format.format(calendar.getTime());
		  
		  return date;
		}
	
	/**
	 * Reallocated by setArrayLength to the same length as bug_date on every range call.
	 */
	private int[] bug_date_data;
	private int[] allopen;
	private int[] allclose;
	private int[] dayopen;
	private int[] dayclose;
	private int[] allcount;
	private static Log log = LogFactory.getLog(DateUtil.class);
	
	/**
	 * Appends "01" to getBeginOfDate's "yyyy-MM-" prefix, giving the previous month's first day.
	 */
	public static String getBeginFirstOfDate() {
		String firstDate = "";
		firstDate = getBeginOfDate() + "01";
		return firstDate;
	}

	/**
	 * Appends the previous month's actual maximum day to the prefix, so a 28-day month yields a
	 * date ending in "-28".
	 */
	public static String getBeginLastOfDate() {
		String lastdate = "";
		String day = "";
		Calendar c = Calendar.getInstance();
		//前一个月
		c.add(Calendar.MONTH, -1);
		int maxDay = c.getActualMaximum(Calendar.DATE);
		day = Integer.toString(maxDay);
		lastdate = getBeginOfDate() + day;
		return lastdate;
	}

	/**
	 * Formats the date one month back and cuts the two day digits, leaving the "yyyy-MM-" prefix
	 * the two methods above build on.
	 */
	public static String getBeginOfDate() {
		String currentDate = "";
		String newDate = "";
		Calendar c = Calendar.getInstance();
		//前一个月
		c.add(Calendar.MONTH, -1);
		Date d = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sdf.format(d);
		newDate = currentDate
				.substring(0, currentDate.length() - 2);
		return newDate;
	}

	/**
	 * 计算两个日期相差的天数，同一天时返回1
	 */
	public int showDayDistance(String date1, String date2) {
		// Divides the millisecond difference by one day and truncates toward zero, so ten days
		// apart gives 10 and the reversed order gives -10; a parse failure is logged and 0 is
		// returned.
		int day = 0;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = myFormatter.parse(date1);
			Date mydate = myFormatter.parse(date2);

			// 1000 * 60 * 60 * 24 毫秒数 换为一天
			if(mydate.getTime() == date.getTime()){
				day =1;
			}else{
				day = (int) ((mydate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
			}

		} catch (ParseException e) {
			log.error(e.getMessage());
		}
		return day;
	}

	/*
	 * 决定显示范围：默认按天，setDateindex为显示天数；
	 * 当查询时间过长时,按周显示
	 */
	public String[] bug_date;
	/**
	 * True when the latest range call laid out weeks rather than days.
	 */
	public boolean flag = false;

	/**
	 * A span over 31 days by showDayDistance switches to weekly labels, but the slot count comes
	 * from dateindex, not from the span; only the first ten characters decide whether start and
	 * end share a day.
	 */
	public String[] getDefaultDate(String startTime, String endTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		int dayDistance = 31;

		if (endTime == null || endTime.equals("") || startTime == null
				|| startTime.equals("")) {
			startdate = getBeginFirstOfDate(); // 默认时间第一个近一个月开始
			enddate = getBeginLastOfDate(); // 默认时间结束时间 最后一个近一月
		} else if (startTime.substring(0, 10).equals(endTime.substring(0, 10))) {
			startdate=startTime;
			enddate=endTime;			
		} else {
			startdate = startTime;
			enddate = endTime;
		}

		dayDistance = showDayDistance(startdate, enddate);
		// 所选择日期相隔天数 超过一月时,按周显示
		if ((dayDistance) > 31)
			flag = true;
		else
			flag = false;

		// The computed span is discarded here and only decides flag; the caller's dateindex
		// becomes the base slot count.
		dayDistance = getDateindex();

		try {
			formatter.parse(startdate);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		// getCalendar returns the formatter's own calendar holding the parsed date, so start and
		// end need separate formatters or both variables would be one calendar.
		Calendar startdateTime = formatter.getCalendar();
		try {
			sdfEnd.parse(enddate);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		Calendar enddateTime = sdfEnd.getCalendar();
		dateindex = dayDistance;
		// Daily layouts over different days get one extra slot so both ends fit, e.g. dateindex 5
		// becomes 6.
		if (!flag) {
			if (!startdate.substring(0, 10).equals(enddate.substring(0, 10))) {
			dateindex += 1;
			}
		}
		// A negative count falls back to 30 slots; zero leaves empty arrays and no labels.
		if (dateindex < 0)
		{
			dateindex = 30;
		}
		setArrayLength(dateindex);

		// Slots left after the calendar passes the end date stay null.
		for (int i = 0; i < dateindex; i++) {
			if (startdateTime.compareTo(enddateTime) > 0)
				continue; // 超过结束日期后不再填充
			if (flag) {
				Date d1 = startdateTime.getTime();
				// Each weekly step is 7 days, so a label's end date repeats as the next label's
				// start.
				startdateTime.add(Calendar.DATE, 7); // 按周前进7天
				Date d2 = startdateTime.getTime();
				if (enddateTime.compareTo(startdateTime) <= 0) {
					d2 = enddateTime.getTime();
				}
				bug_date[i] = formatter.format(d1) + "~" + formatter.format(d2);
				// Once the end is reached, one more day puts the calendar past it so every later
				// slot is skipped.
				if (enddateTime.compareTo(startdateTime) <= 0) {
					startdateTime.add(Calendar.DATE, 1);
				}
			} else {
				bug_date[i] = formatter.format((startdateTime.getTime()));
				startdateTime.add(Calendar.DATE, 1);
			}
			// Re-sets the day field to its current value; the date itself does not change.
			startdateTime.set(Calendar.DATE, startdateTime.get(Calendar.DATE));

		}
		return bug_date;
	}
	
	//获取某几天
	public void getDayDate(String startTime, String endTime) {
		// Input is parsed with a two-digit year pattern, which still reads a four-digit year
		// literally, but labels come out as yy-MM-dd. Nothing is returned; callers read the
		// bug_date field.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		int dayDistance = 31;

		
		if (endTime == null || endTime.equals("") || startTime == null
				|| startTime.equals("")) {
			startdate = getBeginFirstOfDate(); // 默认时间第一个近一个月开始
			enddate = getBeginLastOfDate(); // 默认时间结束时间 最后一个近一月
		} else {
			startdate = startTime;
			enddate = endTime;
		}

		dayDistance = getDateindex();

		flag = false;

		try {
			formatter.parse(startdate);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		Calendar startdateTime = formatter.getCalendar();
		try {
			sdfEnd.parse(enddate);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		Calendar enddateTime = sdfEnd.getCalendar();
		dateindex = dayDistance;
		if (!flag) {
			// Whole strings are compared here, so same-day inputs with different time suffixes
			// still get the extra slot, and no fallback guards a negative count.
			if (!startdate.equals(enddate))
				dateindex += 1;
		}

		setArrayLength(dateindex);

		for (int i = 0; i < dateindex; i++) {
			if (startdateTime.compareTo(enddateTime) <= 0) { // 超过结束日期后不再填充

				bug_date[i] = formatter.format((startdateTime.getTime()));

				startdateTime.add(Calendar.DATE, 1);
			}
			
			startdateTime.set(Calendar.DATE, startdateTime.get(Calendar.DATE));

		}


	}
	
	
	// 某几周 显示问题
	public String[] getWeekDate(String startTime, String endTime) {
		// Always weekly: each label runs from a start day to six days later, clipped to the end
		// date, and flag stays true so the slot count is exactly dateindex.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		int dayDistance = 31;

		if (endTime == null || endTime.equals("") || startTime == null
				|| startTime.equals("")) {
			startdate = getBeginFirstOfDate(); // 默认时间第一个近一个月开始
			enddate = getBeginLastOfDate(); // 默认时间结束时间 最后一个近一月
		} else {
			startdate = startTime;
			enddate = endTime;
		}

		// 按周显示
		flag = true;

		dayDistance = getDateindex();

		try {
			formatter.parse(startdate);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		Calendar startdateTime = formatter.getCalendar();
		try {
			sdfEnd.parse(enddate);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		Calendar enddateTime = sdfEnd.getCalendar();
		dateindex = dayDistance;
		if (!flag)
			dateindex += 1;

		setArrayLength(dateindex);

		for (int i = 0; i < dateindex; i++) {
			if (startdateTime.compareTo(enddateTime) > 0)
				continue;

			Date d1 = startdateTime.getTime();
			startdateTime.add(Calendar.DATE, 6); // 一周的最后一天
			Date d2 = startdateTime.getTime();
			if (enddateTime.compareTo(startdateTime) <= 0) {
				d2 = enddateTime.getTime();
			}
			bug_date[i] = formatter.format(d1) + "~"
					+ formatter.format(d2);
			startdateTime.set(Calendar.DATE, startdateTime.get(Calendar.DATE));
			// Moves to the day after this week's last day so labels never overlap; after a clipped
			// week the calendar lies past the end and later slots stay null.
			startdateTime.add(Calendar.DATE, 1);

		}

		return bug_date;
	}

	/**
	 * Replaces every array with a fresh one of length i, discarding earlier contents; a negative i
	 * throws NegativeArraySizeException.
	 */
	private void setArrayLength(int i) {
		bug_date = new String[i]; // bug列表时间元素
		bug_date_data = new int[i]; // bug总数元素
		allopen = new int[i]; // 所有open bug 数
		allclose = new int[i]; // 所有close bug 数
		dayopen = new int[i]; // 每天open bug 数
		dayclose = new int[i]; // 每天close bug 数
		allcount = new int[i]; // 每天bug总数
	}
	
	
	/**
	 * 根据传入的日期生成该日期所在一周的第一天和最后一天
	 */
	public DateDto getOneMonth(String dateTime){
		
		// DAY_OF_WEEK 1 and 7 are Calendar.SUNDAY and SATURDAY, resolved within the calendar's
		// week, whose first day follows the default locale. On a parse failure the current date's
		// week is used.
		SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar c = Calendar.getInstance(); 
		try {
			c.setTime(tempFormat.parse(dateTime));
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
        c.set(Calendar.DAY_OF_WEEK, 1);   
        String first = tempFormat.format(c.getTime());   
       
        c.set(Calendar.DAY_OF_WEEK, 7);   
        String last = tempFormat.format(c.getTime());   
      
        DateDto dto=new DateDto();
        dto.setFirstDate(first);
        dto.setLastDate(last);
        
        return dto;
	}
	
	
	
	
	
	/**
	 * Runs getTwoDate on two fixed sample dates; its println calls show the result.
	 */
	public static void main(String[] args) {
		  new DateUtil().getTwoDate("2014-09-15", "2014-10-25");
		}


	/**
	 * 根据传入的两个日期生成第一个日期所在周的第一天和第二个日期所在周的最后一天
	 */
	public DateDto getTwoDate(String firstDate,String lastDate){
		// One calendar is reused: set to firstDate and moved to that week's Sunday, then set to
		// lastDate and moved to its Saturday. If lastDate fails to parse, the calendar still holds
		// that Sunday, so last becomes the same week's Saturday.
		SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar c = Calendar.getInstance(); 
		try {
			c.setTime(tempFormat.parse(firstDate));
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
        c.set(Calendar.DAY_OF_WEEK, 1);   
        String first = tempFormat.format(c.getTime());   
       
        try{
        	c.setTime(tempFormat.parse(lastDate));
        }catch(ParseException e){
        	log.error(e.getMessage());
			e.printStackTrace();
        }
        c.set(Calendar.DAY_OF_WEEK, 7);   
        String last = tempFormat.format(c.getTime());   
        // Prints both bounds to standard output as well as returning them.
        System.out.println("first==="+first);
        System.out.println("last"+last); 
        DateDto dto=new DateDto();
        dto.setFirstDate(first);
        dto.setLastDate(last);
        
        return dto;

	}
}
