/*
 * Builds bug-report statistics for a date range: a label for each day or week bucket, per-bucket
 * and running counts of opened and closed bugs, and totals per status, severity and reporter. A
 * caller first runs getDefaultDate, getDayDate or getWeekDate. These read the bucket count from
 * the static dateindex, set the static flag for daily or weekly mode, size the bucket arrays and
 * fill bug_date. getData then queries the bug tables and counts rows against those labels.
 * Reporter, status and severity tallies, dateindex and flag are static, so every instance shares
 * them and the last call wins.
 */
package com.lormeria.cbod.rptdata;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.norvono.dbi.dbbean;
import com.norvono.webteller.appbean.BeginOfDate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class RptData extends UserInfoDAO {
	/**
	 * Reporter real names and usernames by slot, paired with bug_rep_num at the same index;
	 * typenum says how many slots are in use, and at most 100 distinct reporters fit.
	 */
	public static String[] bug_reporter = new String[100];
	public static String[] bug_reporterId = new String[100];
	public static int[] bug_rep_num = new int[100];
	/**
	 * A row with status s adds to index s-1, so status values 1 to 130 fit; bug_severity works the
	 * same way for values 1 to 80.
	 */
	public static int[] bug_status = new int[130];
	public static int[] bug_severity = new int[80];
	/**
	 * Static bucket count, set through setDateindex before a date method reads it and then
	 * rewritten by that method.
	 */
	public static int dateindex;

	/**
	 * One label per bucket: "yy-MM-dd" in daily mode, "yy-MM-dd~yy-MM-dd 23:59:59" in weekly mode;
	 * bug_date_data[i] counts bugs submitted in bucket i.
	 */
	public String[] bug_date;
	public int[] bug_date_data;
	
	/**
	 * Status names and their counts, index-aligned, in HashMap iteration order rather than sorted.
	 */
	public String[] bug_allstatus;
	public int[] bug_allstatus_data;
	
	/*
	 * newDate 保存BUG的提交日期，closeDate 保存BUG的最后更新日期
	 */
	public String newDate = new String();
	public String closeDate = new String();
	/*
	 * 定义一个记录两个时间比较后的距离日期（int）
	 */
	public static long distan;

	public HashMap AllstatusMap; // 根据projectId和最后状态值对状态进行分组统计
	public HashMap AllServirityMap; // 存放servirity
	/**
	 * allopen, allclose and allcount become running totals of dayopen, dayclose and bug_date_data;
	 * setArrayLength sizes all of them together.
	 */
	public int[] allopen;
	public int[] allclose;
	public int[] dayopen;
	public int[] dayclose;
	public int[] allcount;

	public static int typenum; // 用来保存执行数据库时哪种类型类型的Bug,数量是多少时使用
	/**
	 * True selects weekly buckets, false daily; the date methods set it and getData reads it.
	 */
	public static boolean flag = false;

	Logger log = Logger.getLogger(RptData.class);

	/**
	 * Needs a date method to run first: the Arrays.fill calls below need the bucket arrays, and
	 * the scan matches rows against bug_date. bug_reporterId is not cleared, but typenum restarts
	 * at 0 and a slot is always written before it is read.
	 */
	public void getData(Integer projectId, String startTime, String endTime) {
		
		Arrays.fill(bug_reporter, "");
		Arrays.fill(bug_rep_num, 0);
		Arrays.fill(bug_status, 0);
		Arrays.fill(bug_severity, 0);
		Arrays.fill(bug_date_data, 0);

		Arrays.fill(allopen, 0);
		Arrays.fill(allclose, 0);
		Arrays.fill(dayopen, 0);
		Arrays.fill(dayclose, 0);
		Arrays.fill(allcount, 0);
		
		/**开始时间，结束时间*/
		String startTime1 = "";
		String endTime1 = "";
		
		// Given bounds are used only when both are non-null; otherwise both come from BeginOfDate.
		if(startTime!=null&&endTime!=null){
			startTime1 = startTime;
			endTime1 = endTime;
		}else{
			startTime1 = BeginOfDate.getBeginFirstOfDate();
			endTime1 = BeginOfDate.getBeginLastOfDate();
		}
		// Backslashes and single quotes are doubled so the dates can sit inside the quoted SQL
		// literals below.
		startTime1 = escapeLiteral(startTime1);
		endTime1 = escapeLiteral(endTime1);
		
		// -1 stands for all projects and drops the project filter from both bug queries.
		if (projectId==null || projectId.equals(""))
			projectId=-1;
		
		dbbean report = new dbbean();
		try {

			String database = this.setDatabase(projectId);
			String sql = "";
			if (projectId.intValue()==-1)
				sql = "select * from "+database+".user_table a , "+database+".bug_table b where a.id=b.reporter_id" +
						" and b.date_submitted>='"+startTime1+"' and b.date_submitted<='"+endTime1+"'";
			else
				sql = "select * from "+database+".user_table a , "+database+".bug_table b where a.id=b.reporter_id" +
						" and b.project_id="+projectId+" and b.date_submitted>='"+startTime1+"' and b.date_submitted<='"+endTime1+"'";
			log.debug("..............sql:"+sql);
						
			ResultSet rs = report.executeQuery(sql);
			
			// Reset before the scan; it counts the distinct reporters seen so far.
			typenum = 0;
			// 判断这两个变量，没有存在同一个id对应不同的名字(尽量不重复查询)
			String nametemp = "";
			boolean ifexitrepid = true;
			int idtemp = 0;
			String username = "";	

			while (rs.next()) {
				int statusindex = rs.getInt("status");

				int severityindex = rs.getInt("severity");

				/*
				 * 截取提交日期和最后更新日期为 yy-MM-dd 形式
				 */
				newDate = rs.getString("date_submitted");
				// Keeps characters 2 to 9 of a "yyyy-MM-dd ..." timestamp, giving "yy-MM-dd" to
				// match the bucket labels; the value needs at least 10 characters.
				newDate = newDate.substring(2, 10);

				closeDate = rs.getString("last_updated");
				closeDate = closeDate.substring(2, 10);

				for (int i = 0; i < dateindex; i++) {
					if (flag) {
						if (bug_date[i] == null || bug_date[i].length() == 0) {
							continue;
						}
						// A weekly label is "yy-MM-dd~yy-MM-dd 23:59:59", so 0..8 is the start and
						// 9..17 the end. A bare "yy-MM-dd" sorts below the same day plus "
						// 23:59:59", so the start day is excluded, except in the first bucket, and
						// the end day included. A week end that is also the next week's start
						// therefore falls in one bucket only.
						String begin = bug_date[i].substring(0, 8);
						String end = bug_date[i].substring(9, 17) + " 23:59:59";
						boolean inWeek = (i == 0 ? newDate.compareTo(begin) >= 0 : newDate.compareTo(begin + " 23:59:59") > 0) && newDate.compareTo(end) <= 0;
						if (inWeek) {
							bug_date_data[i]++;
							dayopen[i]++;
						}
						// In weekly mode a bug with status 8 counts as closed in the week it was
						// submitted, because only newDate is compared; the daily branch uses the
						// last-updated date instead.
						if (inWeek && statusindex == 8) {
							dayclose[i]++;
						}

					} else {
						// Exact label match; slots left null never equal a date.
						if (newDate.equals(bug_date[i])) {
							bug_date_data[i]++;
							dayopen[i]++;
						}
						if (closeDate.equals(bug_date[i]) && statusindex == 8) {
							dayclose[i]++;
						}
					}
				}

				// Status and severity values index the tallies directly, shifted down by one.
				bug_severity[severityindex - 1]++;

				bug_status[statusindex - 1]++;
				nametemp = rs.getString("realname");
				idtemp = rs.getInt("id");
				username = rs.getString("username");
				// The first row seeds slot 0 with a count of 0; the loop below then matches it and
				// raises the count to 1, so that row is counted once.
				if (typenum == 0) {
					bug_reporter[typenum] = nametemp;
					bug_reporterId[typenum] = username;
					typenum++;
				}
				// Reporters are matched by username, not real name; a match breaks out at once, so
				// ifexitrepid ends true only when some slot matched.
				for (int i = 0; i < typenum; i++) {
					if (bug_reporterId[i].equals(username)) {
						bug_rep_num[i]++;
						ifexitrepid = true;
						break;
					} else {
						ifexitrepid = false;
						continue;
					}
				}
				//如果不存在
				if (!ifexitrepid) {
					typenum++;
					bug_reporter[typenum - 1] = nametemp;
					bug_reporterId[typenum - 1] = username;
					bug_rep_num[typenum - 1]++;
				}
			}

			// 按天累加
			for (int i = 0; i < dateindex; i++) {
				allcount[i] = bug_date_data[i];
				allopen[i] = dayopen[i];
				allclose[i] = dayclose[i];
			}
			for (int i = 1; i < dateindex; i++) {
				allcount[i] += allcount[i - 1];
				allopen[i] += allopen[i - 1];
				allclose[i] += allclose[i - 1];
			}
			
			// Like the first query, this one leaves out the project filter for -1, and it groups
			// the counts by status name.
			sql = "select count(*) count,name from "+database+
				".bug_table a left join (select distinct id,name from "+database+
				".status ) b on a.status = b.id where "+(projectId.intValue()==-1 ? "1=1" : "a.project_Id="+projectId)+
				" and a.date_submitted>='"+startTime1+"' and a.date_submitted<='"+endTime1+
				"' group by name";
			rs = report.executeQuery(sql);
			
			// Keyed by status name, so the arrays below hold one entry per distinct name.
			HashMap statusMap = new HashMap();
			while (rs.next()) {
				statusMap.put(rs.getString("name"), rs.getInt("count"));
			}

			 int len = statusMap.size();

			// With no rows, bug_allstatus and bug_allstatus_data keep whatever an earlier call
			// left in them.
			if(len>0){
				bug_allstatus = new String[len];
				bug_allstatus_data = new int[len];
				Iterator iter = statusMap.entrySet().iterator();
				int j = 0;
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					bug_allstatus[j]=entry.getKey().toString();
					bug_allstatus_data[j] = Integer.parseInt(entry.getValue().toString());
					j++;
				}
			 }
			
			// Each status picklist row maps tx_value-1 to {tx_desc, its tally in bug_status}, the
			// same index the scan used.
			sql="SELECT * FROM "+database+".tx_pklistmemo t where plname = 'bug_table_status' order by tx_value";
			
			rs = report.executeQuery(sql);
			
			while (rs.next()) {
				// Created lazily and never cleared, so keys from earlier calls stay unless the
				// same key is written again.
				if(AllstatusMap==null){
					AllstatusMap = new HashMap();
				}
				
				Object [] o = new Object [2];
				o[0] = rs.getString("tx_desc");
				o[1] = bug_status[rs.getInt("tx_value")-1];
			
				AllstatusMap.put(rs.getInt("tx_value")-1, o);
			}
			// 查询严重程度的状态
			sql="SELECT * FROM "+database+".tx_pklistmemo t where plname = 'bug_table_severity' and project_id=-1 order by tx_value";
			
			rs = report.executeQuery(sql);
			
			while (rs.next()) {
				if(AllServirityMap==null){
					AllServirityMap = new HashMap();
				}
				
				Object [] o = new Object [2];
				o[0] = rs.getString("tx_desc");
				o[1] = bug_severity[rs.getInt("tx_value")-1];
				
				AllServirityMap.put(rs.getInt("tx_value")-1, o);
			}
			
			rs.close();
		} catch (SQLException E) {
			E.printStackTrace();
		}finally {
			report.closeConn();
		}
	}

	/**
	 * 默认的统计,相差超过31天按周统计,否则按天统计
	 */
	public void getDefaultDate(String startTime, String endTime) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		String dateString = formatter.format(currentTime);
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		Date dateget = new Date();
		
		String startdate = "";
		String enddate = "";
		int i;
		int dayDistance = 31;
		if (endTime == null || endTime.equals("") || startTime == null
				|| startTime.equals("")) {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		} else {
			startdate = startTime;
			enddate = endTime;
		}
		
		/*--获得取出日期数据的方式--- 如果开始日期与结束日期相差大于31天 则按周存储 否则 按照天存储*/
		flag = showDayDistance(startdate,enddate) > 31;

		dayDistance = this.getDateindex();
		try {
			// The parse is called for its effect on the formatter's Calendar, which then holds the
			// start date; a parse failure is only printed.
			formatter.parse(startdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A copy of the formatter's Calendar, holding the parsed start date, so later
		// formatter.format calls do not move it. Under "yy" a four-digit year is parsed literally.
		Calendar startdateTime = (Calendar) formatter.getCalendar().clone();

		try {
			sdfEnd.parse(enddate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Not copied, but sdfEnd is not used again, so this Calendar keeps the end date.
		Calendar enddateTime = sdfEnd.getCalendar();
		this.dateindex = dayDistance;
		// Example: with dateindex 2 and different start and end, three daily buckets are made: the
		// start day and the two days after it, each filled only if it is not past the end.
		if (!flag) {
			if(!startdate.equals(enddate)){
				this.dateindex++;
			}	
		}
		
		//日期数无效时默认30
		if(dateindex<0){
			this.dateindex = 30;
		}
		
		setArrayLength(dateindex);
		// Slots whose start has passed the end date stay null, and getData skips them.
		for (i = 0; i < this.dateindex; i++) {
			if (startdateTime.compareTo(enddateTime) <= 0) {
				if (flag) {
					Date d1 = startdateTime.getTime();
					// The next week starts on the day this one ends, and the weekly test in
					// getData keeps that shared day in one bucket; the last week is cut at the end
					// date.
					startdateTime.add(startdateTime.DATE, 7);
					Date d2 = startdateTime.getTime();
					if(enddateTime.compareTo(startdateTime)<=0){
						d2 = enddateTime.getTime();
					}
					bug_date[i] = formatter.format(d1) + "~" + formatter.format(d2) + " 23:59:59";
				} else {
					bug_date[i] = formatter.format(startdateTime.getTime());
					startdateTime.add(startdateTime.DATE, 1);
				}
				startdateTime.set(startdateTime.DATE, startdateTime
						.get(startdateTime.DATE));
			}
		}
	}
	
	/**
	 * 天显示
	 */
	public void getDayDate(String startTime, String endTime) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		String dateString = formatter.format(currentTime);
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		Date dateget = new Date();
		
		String startdate = "";
		String enddate = "";
		int i;
		int dayDistance = 31;
		if (endTime == null || endTime.equals("") || startTime == null
				|| startTime.equals("")) {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		} else {
			startdate = startTime;
			enddate = endTime;
		}
		
		/*--按照天存储*/
		dayDistance = this.getDateindex();
		flag = false;
		
		try {
			formatter.parse(startdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Not cloned: only this Calendar's own time is formatted, which sets it to the same
		// instant, so its position is kept.
		Calendar startdateTime = formatter.getCalendar();

		try {
			sdfEnd.parse(enddate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Calendar enddateTime = sdfEnd.getCalendar();
		this.dateindex = dayDistance;
		
		/*
		 * 开始日期与结束日期相同时 不加一天
		 */
		if (!flag) {
			if(!startdate.equals(enddate)){
				this.dateindex++;
			}	
		}
		
		setArrayLength(dateindex);
		for (i = 0; i < this.dateindex; i++) {
			if (startdateTime.compareTo(enddateTime) <= 0) {
				bug_date[i] = formatter.format(startdateTime.getTime());
				startdateTime.add(startdateTime.DATE, 1);
				
			}
			startdateTime.set(startdateTime.DATE, startdateTime.get(startdateTime.DATE));
		}
	}

	/**
	 * 周显示
	 */
	public void getWeekDate(String startTime, String endTime) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		Date dateget = new Date();
		
		String startdate = "";
		String enddate = "";
		int i;
		int dayDistance = 31;
		if (endTime == null || endTime.equals("") || startTime == null
				|| startTime.equals("")) {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		} else {
			startdate = startTime;
			enddate = endTime;
		}
		
		/*--按周存储*/
		flag = true;
		
		dayDistance = this.getDateindex();
		try {
			formatter.parse(startdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar startdateTime = (Calendar) formatter.getCalendar().clone();

		try {
			sdfEnd.parse(enddate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Calendar enddateTime = sdfEnd.getCalendar();
		this.dateindex = dayDistance;
		if (!flag) {
			this.dateindex++;
		}
		setArrayLength(dateindex);
		for (i = 0; i < this.dateindex; i++) {
			
			Date d1 = startdateTime.getTime();
			startdateTime.add(startdateTime.DATE, 7);
			Date d2 = startdateTime.getTime();
			if(enddateTime.compareTo(startdateTime)<=0){
				d2 = enddateTime.getTime();
			}
			bug_date[i] = formatter.format(d1) + "~" + formatter.format(d2) + " 23:59:59";
			
			startdateTime.set(startdateTime.DATE, startdateTime.get(startdateTime.DATE));
		}
	}

	/**
	 * Example: O'B becomes O''B and a single backslash becomes two; null passes through unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * <p>Description: 根据日期长度创建数组</p>
	 * @param i 数组长度
	 */
	private void setArrayLength(int i) {
		this.bug_date = new String[i];
		this.bug_date_data = new int[i];
		this.allopen = new int[i];
		this.allclose = new int[i];
		this.dayopen = new int[i];
		this.dayclose = new int[i];
		this.allcount = new int[i];
	}
	   
	   /**
	    *    
	    * 计算两个日期之间相差的天数    
	    * @param date1
	    * @param date2
	    * @return    
	    * int    
	    *    
	    */    
	   public static int showDayDistance(String date1,String date2) { 
		   int day = 0;
	       SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");   
	       try {   
	           Date date = myFormatter.parse(date1);   
	           Date mydate = myFormatter.parse(date2);   
	           if(mydate.getTime()==date.getTime()){
	        	   day = 1;
	           }else{
	        	   day =(int) ((mydate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000));   
	           }
	       } catch (ParseException e) {   
	       }    
	       return day;
	   } 
 
	   
	   /**
	    * Reads project_table with no database prefix and returns the date as yyyy-mm-dd text, or
	    * null when projectId is not a number or no row matches.
	    */
	   public String getProjectCreateDate(String projectId) {
		   
		   String date = null;
		   
		   dbbean report = new dbbean();
		   
		   try {
			String sql = "select createDate from project_table where id="+Integer.parseInt(projectId);
			ResultSet rs = report.executeQuery(sql);
			if (rs.next()) {
				date = rs.getDate("createDate").toString();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			report.closeConn();
		}
		   
		   return date;
		   
	   }

	/**
	 * Reads the static bucket count shared by every instance.
	 */
	public int getDateindex() {
		return dateindex;
	}

	public void setDateindex(int dateindex) {
		this.dateindex = dateindex;
	}

	public String[] getBug_date() {
		return bug_date;
	}

	public void setBug_date(String[] bug_date) {
		this.bug_date = bug_date;
	}

	public int[] getBug_date_data() {
		return bug_date_data;
	}

	public void setBug_date_data(int[] bug_date_data) {
		this.bug_date_data = bug_date_data;
	}

	public int[] getAllclose() {
		return allclose;
	}

	public void setAllclose(int[] allclose) {
		this.allclose = allclose;
	}

	public int[] getAllopen() {
		return allopen;
	}

	public void setAllopen(int[] allopen) {
		this.allopen = allopen;
	}

	public int[] getDayclose() {
		return dayclose;
	}

	public int[] getAllcount() {
		return allcount;
	}

	public void setAllcount(int[] allcount) {
		this.allcount = allcount;
	}

	public void setDayclose(int[] dayclose) {
		this.dayclose = dayclose;
	}

	public int[] getDayopen() {
		return dayopen;
	}

	public void setDayopen(int[] dayopen) {
		this.dayopen = dayopen;
	}

	public String[] getBug_allstatus() {
		return bug_allstatus;
	}

	public int[] getBug_allstatus_data() {
		return bug_allstatus_data;
	}
	/**
	 * Returns a new empty map, which is not stored, until getData has read a status picklist row.
	 */
	public HashMap getAllstatusMap() {
		
		if(this.AllstatusMap==null){
			return new HashMap();
		}
		return AllstatusMap;
	}
	public HashMap getAllServirityMap() {
		
		if(this.AllServirityMap==null){
			return new HashMap();
		}
		return AllServirityMap;
	}

}
