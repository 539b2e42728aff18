/*
 * Builds bug statistics for a project's report page from bug_table over a date range. One of
 * getDefaultDate, getDayDate or getWeekDate must run first: it sets dateindex and flag, allocates
 * the bucket arrays and writes the bucket labels into bug_date. getData then counts bugs into
 * those buckets and into per-status, per-severity and per-reporter tallies, and callers read the
 * results back through the getters. getBugChart separately builds a day-by-day or seven-day series
 * of new, closed and reopened counts, and the remaining methods are small date and lookup helpers.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.norvono.webteller.appbean.BeginOfDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.norvono.dbi.dbbean;
import org.apache.log4j.Logger;

/**
 * Gets its Hibernate sessions from UserInfoDAO's openSession and hands them back through
 * closeSession.
 */
public class  RptDataDAO extends UserInfoDAO implements IRptDataDAO
{
   /**
    * The reporter arrays grow when full. bug_status takes status values 1..130 and bug_severity takes
    * severity values 1..80, each stored at value-1.
    */
   public String[] bug_reporter = new String[100];
   public String[] bug_reporterId = new String[100];//用户id
   /**
    * Count of bugs per reporter, index-aligned with bug_reporter and bug_reporterId over slots
    * 0..typenum-1.
    */
   public int[] bug_rep_num = new int[100];
   public int[] bug_status = new int[130];
   public int[] bug_severity = new int[80];
   /**
    * Number of date buckets and the length of every array allocated by setArrayLength.
    */
   public int dateindex;//时间长度
   /**
    * Bucket labels: "yy-MM-dd" in day mode, or "yy-MM-dd~yy-MM-dd 23:59:59" in week mode.
    */
   public String[] bug_date;//日期
   public int []bug_date_data;
   public int []bugclosedata;
   public String[] bug_allstatus;//bug 状态
   public int[] bug_allstatus_data;
   /**
    * Current row's submit and last-update dates, cut to yy-MM-dd while getData scans.
    */
   public String startDatedata=new String();
   public String endDatedata=new String();
   public long distan;
   /**
    * Keyed by status value minus one, each entry holding {description, bug count}; the severity
    * map has the same shape.
    */
   public HashMap<Integer,Object[]> AllstatusMap;
   public HashMap<Integer,Object[]> AllServirityMap;
   public int allopen[];
   public int allclose[];
   public int dayopen[];
   public int dayclose[];
   public int allcount[];
   /**
    * Number of distinct reporters found by the last getData call.
    */
   public int typenum;
   /**
    * True selects seven-day buckets in getData, false selects one-day buckets.
    */
   public boolean flag = false;
   static Log log = LogFactory.getLog(RptDataDAO.class);
   
   /**
    * Runs the bug query for the range, then fills bucket counts, cumulative totals, status and
    * severity tallies and reporter counts; each call overwrites the previous results.
    */
   public void getData(int projectId,String startTime,String endTime) throws SQLException
   {
	   // Resets all tallies; the bucket arrays are only allocated by setArrayLength, so calling
	   // this before a date method throws NullPointerException.
	   Arrays.fill(bug_reporter,"");
	   Arrays.fill(bug_rep_num,0);
	   Arrays.fill(bug_status,0);
	   Arrays.fill(bug_severity,0);
	   Arrays.fill(bug_date_data,0);
	   Arrays.fill(allopen,0);
	   Arrays.fill(allclose,0);
	   Arrays.fill(dayopen,0);
	   Arrays.fill(dayclose,0);
	   Arrays.fill(allcount, 0);
	   Session session = null;
	   Connection conn = null;
	   Statement stmt = null;
	   PreparedStatement ps = null;
	   ResultSet rs = null ;
	   //项目统计分析中使用的时间范围
	   String sql;
	   String startTime1 = "";
	   String endTime1 = "";
	   // Both bounds must be non-null to be used; otherwise the range falls back to BeginOfDate's
	   // values.
	   if(startTime != null && endTime != null){
		   startTime1 = startTime;
		   endTime1 = endTime;
	   }else{
		   startTime1 = BeginOfDate.getBeginFirstOfDate();
		   endTime1 = BeginOfDate.getBeginLastOfDate();			   
	   }
	   
	   try{
		   session = openSession();
		   conn = session.connection();
		   stmt = conn.createStatement();
		   // Project 0 means all projects and joins user_table; any other id joins sys_user and
		   // filters on project_id.
		   if(projectId == 0)
		   {
			sql = new StringBuilder("select * from user_table a , bug_table b where a.id=b.reporter_id and ")
				   .append("b.date_submitted>=? and ")
				   .append("b.date_submitted<=?").toString();				   
		   }
		   else
		   {
			sql = new StringBuilder("select * from sys_user a , bug_table b ")
			   .append("where a.id=b.reporter_id and b.project_id=")
			   .append(projectId)
			   .append(" and b.date_submitted>=?")
			   .append(" and b.date_submitted<=?")
			   .toString();
		   }
		   log.debug(new StringBuilder("..............sql:").append(sql).toString());
		   ps = conn.prepareStatement(sql);
		   ps.setString(1, startTime1);
		   ps.setString(2, endTime1);
		   rs = ps.executeQuery();
		   typenum = 0;
		   String nametemp="";
		   boolean ifexitrepid=true;//是否已经存在该报告人
		   String username="";//报告人id
		   while(rs.next())
		   {
			int statusindex = rs.getInt("status");
			int severityindex = rs.getInt("severity");
			startDatedata = rs.getString("date_submitted");
			// "2011-04-26 10:00:00" becomes "11-04-26", the same form as the bucket labels, so
			// plain string comparison orders dates within one century.
			startDatedata = startDatedata.substring(2,10);
			endDatedata = rs.getString("last_updated");
			endDatedata = endDatedata.substring(2,10);
			for(int i = 0; i < dateindex; i++)
			{
				if(flag)//flag判断日期长度小于或者大于31
				{
					if(bug_date[ i ] == null || bug_date[ i ].length() == 0){//初始化时,单独处理区间
						continue;
					}
					// For "11-04-26~11-05-02 23:59:59", begin is "11-04-26" and end is "11-05-02".
					String begin = bug_date[ i ].substring(0, 8);
					String end = bug_date[ i ].substring(9, 17);
					
					// The first bucket, when its begin equals its end, matches every row,
					// whatever the row's date.
					if((startDatedata.compareTo(begin) >= 0 
							&&startDatedata.compareTo(end) <= 0)||
							(i == 0 && begin.equals(end)))
					{//开始时间在当前时间段之中
						// Status 8 is counted as closed and every other status as open, in both
						// bucket modes.
						if(statusindex == 8){//开始时间在范围之内，判断大于范围的哪个方式更好
							dayclose[i] ++;
						}else{
							bug_date_data[i]++;//当天submit
							dayopen[i]++;
						}
					}
					
					
				}else{
					// In day mode, a bug counts on its submit day and again on its last-update day
					// when the two fall in different buckets.
					if((startDatedata.equals(bug_date[i])) || endDatedata.equals(bug_date[i])){//此判断使得处于范围内的开始，结束时间都统计到bug_date_data中
						if(statusindex != 8)
						{
							bug_date_data[i]++;//当天submit
							dayopen[i]++;
						}else{
							dayclose[i]++;
						}
					}
				}
			}
			// A status outside 1..130 or a severity outside 1..80 throws
			// ArrayIndexOutOfBoundsException.
			bug_severity[severityindex-1] = bug_severity[severityindex-1] + 1;
			bug_status[statusindex-1] = bug_status[statusindex-1] + 1;
			nametemp=rs.getString("user_name");
			username=rs.getString("login_id");
			// Seeds slot 0 with the first reporter; the lookup loop below then finds it and gives
			// it its first count.
			if(typenum==0)
			{
				bug_reporter[typenum]=nametemp;
				bug_reporterId[typenum]=username;
				typenum ++;
			}
			// The flag ends true only if a slot matched; each non-matching slot sets it false.
			for(int i = 0; i < typenum; i++)
			{
				if(bug_reporterId[i].equals(username))
				{
					bug_rep_num[i]++;
					ifexitrepid=true;
					break;
				}
				ifexitrepid=false;
			}
			if(!ifexitrepid)
			{
				// Doubles the three parallel reporter arrays together when full, e.g. the 101st
				// reporter grows them from 100 to 200.
				if(typenum == bug_reporter.length){
					bug_reporter = Arrays.copyOf(bug_reporter, typenum * 2);
					bug_reporterId = Arrays.copyOf(bug_reporterId, typenum * 2);
					bug_rep_num = Arrays.copyOf(bug_rep_num, typenum * 2);
				}
				++typenum;
				bug_reporter[typenum-1]=nametemp;
				bug_reporterId[typenum-1] = username;
				bug_rep_num[typenum-1]++;
			}		
	}
	   
	   // Turns per-bucket submits into a running total, e.g. [2,0,3] becomes [2,2,5].
	   System.arraycopy(bug_date_data, 0, allcount, 0, dateindex);
	   for(int i = 1; i < dateindex; i++){//累积数值
		 allcount[i] += allcount[i-1];  
	   }
	   //bug曲线图 所有数据统计
	   sql = new StringBuilder("select count(*) count,name from bug_table a ")
	   		.append("left join (select tx_value id,tx_desc name from tx_pklistmemo where plname = 'bug_table_status' ")
	   		.append(") b on a.status = b.id where ")
	   		.append(projectId == 0 ? "" : "a.project_Id='" + projectId + "' and ")
	   		.append("a.date_submitted>=?")
	   		.append(" and a.date_submitted<=?")
	   		.append(" group by name ")
	   		.toString();
	   ps.close();
	   ps = conn.prepareStatement(sql);
	   ps.setString(1, startTime1);
	   ps.setString(2, endTime1);
	   rs = ps.executeQuery();
	   // Entries come out in HashMap iteration order, not the query's order, but bug_allstatus[k]
	   // and bug_allstatus_data[k] stay paired.
	   HashMap<String,Integer>statusMap = new HashMap<String,Integer>();
	   while(rs.next()){
		   statusMap.put(rs.getString("name"), rs.getInt("count")); 
	   }
	   // When no group comes back, bug_allstatus and bug_allstatus_data are empty.
	   int len = statusMap.size();
	   bug_allstatus = new String[len];
	   bug_allstatus_data = new int[len];
	   if(len > 0 ){
		   Iterator iter= statusMap.entrySet().iterator();
		   int j = 0;
		   while(iter.hasNext()){
			   Map.Entry entry = ( Map.Entry )iter.next();
			   bug_allstatus[j] = entry.getKey().toString();
			   bug_allstatus_data[j] = Integer.parseInt(entry.getValue().toString());
			   j ++;
		   }
	   }
	   
	   // Pairs each status description with the bug_status tally for its value. The maps are
	   // created only when rows exist and are never cleared, so entries from earlier calls remain
	   // unless the same key is overwritten.
	   sql = "SELECT * FROM tx_pklistmemo t where plname = 'bug_table_status' order by tx_value";
	   rs = stmt.executeQuery(sql);
	   while(rs.next()){
		   if(AllstatusMap == null)  //如果取不可以没数据，那么这个结果集就取不到，或者取到为空的结果集已经达到了需要的效果，中断的可能性就相当小
			   AllstatusMap = new HashMap<Integer,Object[]>();
		   Object[] o = new Object[]{rs.getString("tx_desc"),bug_status[rs.getInt("tx_value")-1]};
		   AllstatusMap.put(rs.getInt("tx_value")-1, o);
	   }
	   sql = "SELECT * FROM tx_pklistmemo t where plname = 'bug_table_severity' order by tx_value";
	   rs = stmt.executeQuery(sql);
	   while(rs.next()){
		   if(AllServirityMap == null)  //如果取不可以没数据，那么这个结果集就取不到，或者取到为空的结果集已经达到了需要的效果，中断的可能性就相当小
			   AllServirityMap = new HashMap<Integer,Object[]>();
		   Object[] o = new Object[]{rs.getString("tx_desc"),bug_severity[rs.getInt("tx_value")-1]};
		   AllServirityMap.put(rs.getInt("tx_value")-1, o);
	   }	   
   }finally
   {
	  if(ps != null){
		  try{
			  ps.close();
		  }catch(SQLException e){
			  e.printStackTrace();
		  }
	  }
   	  // Passes the last result set, the plain statement, the connection and the session to
   	  // closeSession.
   	  closeSession(rs,stmt,conn,session);
   }
}
   
   /*
    * 中间三段时间表示天数：>30天,7天(一周)；0~30天,
    */
   public void getDefaultDate(String startTime,String endTime){
	   // Chooses day or week buckets by range length and writes their labels into bug_date.
	   SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
	   SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
	   String startdate = "";
	   String enddate = "";
	   int dayDistance = 31;
	   if(endTime == null || endTime.equals("") || startTime == null || startTime.equals("")){
		   startdate = BeginOfDate.getBeginFirstOfDate();
		   enddate = BeginOfDate.getBeginLastOfDate();
	   }else{
		   startdate = startTime;
		   enddate = endTime;
	   }
	   // Week mode is chosen when StringUtil.showDayDistance reports more than 31 days.
	   flag = StringUtil.showDayDistance(startdate, enddate) > 31 ? true : false;
	   // The bucket count is read from the dateindex field, so it comes from setDateindex or an
	   // earlier call, not from the dates passed in.
	   dayDistance = getDateindex();//两个日期之间的时间长度
	   try {
		   formatter.parse(startdate);
	   } catch (Exception e) {
			e.printStackTrace();
	   }
	   // This is a copy of the formatter's calendar, so later formatter.format calls leave it
	   // where it is.
	   Calendar startdateTime = (Calendar) formatter.getCalendar().clone();
	   try {
		   sdfEnd.parse(enddate);
	   } catch (Exception ex) {
			ex.printStackTrace();
	   }
	   Calendar enddateTime = sdfEnd.getCalendar();
	   dateindex = dayDistance; 
	   // Day mode adds one slot so that both ends of the range get a label.
	   if(!flag && !startdate.equals(enddate)){
		   dateindex += 1;//和条件的条数配套 
	   }
	   if(dateindex < 0){
		   dateindex = 30;
	   }
	   setArrayLength(dateindex);
	   // Labels stop once the start passes the end; later slots stay null, and getData skips them
	   // in week mode. Example: 26 April to 10 May gives "11-04-26~11-05-02 23:59:59", then
	   // "11-05-03~11-05-09 23:59:59", then "11-05-10~11-05-10 23:59:59".
	   for(int i = 0;i < dateindex;i++){
		   if(startdateTime.compareTo(enddateTime) <= 0){
			   if(flag){
				   Date d1 = startdateTime.getTime();
				   startdateTime.add(Calendar.DAY_OF_MONTH, 6);
				   Date d2 = startdateTime.getTime();
				   // The last week is clipped to the end date.
				   if(enddateTime.compareTo(startdateTime) <= 0){//到达结束时间
					   d2 = enddateTime.getTime();
				   }
				   // Each bucket covers seven days inclusive, and the next bucket starts on the
				   // following day.
				   bug_date[i] = formatter.format(d1) +"~"+ formatter.format(d2) +" 23:59:59";  //加时分秒 
				   startdateTime.add(Calendar.DAY_OF_MONTH, 1);
			   }else{
				   bug_date[i] = formatter.format(startdateTime.getTime());  
				   startdateTime.add(Calendar.DAY_OF_MONTH,1);
			   }
			   startdateTime.set(Calendar.DAY_OF_MONTH, startdateTime.get(Calendar.DAY_OF_MONTH));
		   }
		   
	   }
   }
   /**
    * Fills one "yy-MM-dd" label per day from start to end and forces day mode.
    */
   public void getDayDate(String startTime,String endTime){
	   SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
	   SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
	   String startdate = "";
	   String enddate = "";
	   int dayDistance = 31;
	   if(endTime == null || endTime.equals("") || startTime == null || startTime.equals("")){
		   startdate = BeginOfDate.getBeginFirstOfDate();
		   enddate = BeginOfDate.getBeginLastOfDate();
	   }else{
		   startdate = startTime;
		   enddate = endTime;
	   }
	   dayDistance = getDateindex();//两个日期之间的时间长度
	   flag = false;		  
	   try {
		   formatter.parse(startdate);
	   } catch (Exception e) {
			e.printStackTrace();
	   }
	   // This is the formatter's own calendar, not a copy.
	   Calendar startdateTime = formatter.getCalendar();
	   try {
		   sdfEnd.parse(enddate);
	   } catch (Exception ex) {
			ex.printStackTrace();
	   }
	   Calendar enddateTime = sdfEnd.getCalendar();
	   dateindex = dayDistance;
	   if(!flag && !startdate.equals(enddate)){//开始时间小于结束时间,数组条数加1
		   dateindex ++;
	   }
	   setArrayLength(dateindex);
	   for(int i = 0;i < dateindex;i++){
		   // When the end is passed, the remaining slots are left null.
		   if(startdateTime.compareTo(enddateTime) <= 0){//开始时间小于结束时间
			   bug_date[i] = formatter.format(startdateTime.getTime());  
			   startdateTime.add(Calendar.DAY_OF_MONTH,1);
		   }
		   startdateTime.set(Calendar.DAY_OF_MONTH, startdateTime.get(Calendar.DAY_OF_MONTH));  
	   }
   }
   /**
    * Fills seven-day labels and forces week mode; the bucket count is the stored dateindex
    * unchanged.
    */
   public void getWeekDate(String startTime,String endTime){
	   SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
	   SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
	   String startdate = "";
	   String enddate = "";
	   int dayDistance = 31;
	   if(endTime == null || endTime.equals("") || startTime == null || startTime.equals("")){
		   startdate = BeginOfDate.getBeginFirstOfDate();
		   enddate = BeginOfDate.getBeginLastOfDate();
	   }else{
		   startdate = startTime;
		   enddate = endTime;
		   
	   }
	   flag = true;
	   dayDistance = getDateindex();//两个日期之间的时间长度
	   try {
		   formatter.parse(startdate);
	   } catch (Exception e) {
			e.printStackTrace();
	   }
	   Calendar startdateTime = formatter.getCalendar();
	   try {
		   sdfEnd.parse(enddate);
	   } catch (Exception ex) {
			ex.printStackTrace();
	   }
	   Calendar enddateTime = sdfEnd.getCalendar();
	   dateindex = dayDistance;
	   if(!flag){
		   dateindex += 1;
	   }
	   setArrayLength(dateindex);
	   // Unlike getDefaultDate, this loop does not stop at the end date. Once the end is passed,
	   // each later label runs from the current day to the end date.
	   for(int i = 0;i < dateindex;i++){
		   
			   Date d1 = startdateTime.getTime();
			   startdateTime.add(Calendar.DAY_OF_MONTH, 6);
			   Date d2 = startdateTime.getTime();
			   if(enddateTime.compareTo(startdateTime) <= 0){//到达结束时间
				   d2 = enddateTime.getTime();
			   }
			   // startdateTime is the formatter's own calendar, so these format calls also move it
			   // to d2 before the day is advanced below.
			   bug_date[i] = formatter.format(d1) +"~"+ formatter.format(d2) +" 23:59:59";  //加时分秒 
		   
			   startdateTime.set(Calendar.DAY_OF_MONTH, startdateTime.get(Calendar.DAY_OF_MONTH)+1);
	   }
   }
   /**
    * Allocates every per-bucket array with the same length, so one index addresses the same bucket
    * in all of them.
    */
   private void setArrayLength(int i){
	    bug_date = new String[i];
		bug_date_data = new int[i];
		allopen = new int[i];
		allclose = new int[i];
		dayopen = new int[i];
		dayclose = new int[i];
		allcount = new int[i];
   }
   /**
	 * 取项目创建时间
	 * @param projectId
	 * @return java.lang.String
	 */
	public String getProjectCreateDate(int projectId){
		// Returns the project's actual_start_date as yyyy-mm-dd, or null when no row matches, the
		// column is null or the query fails.
		String date = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			session = openSession();
			conn =  session.connection();
			String sql = new StringBuilder("select actual_start_date from pm_eps where id=").append(projectId).toString();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			if(rs.next()){
				java.sql.Date startDate = rs.getDate("actual_start_date");
				if(startDate != null){
					date = startDate.toString();
				}
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return date;
	}
	
   /**
    * Returns the stored bucket count, which the date methods also read as their starting length.
    */
   public int getDateindex()
   {
	   return dateindex;
   }
   public void setDateindex(int dateindex){
	   this.dateindex=dateindex;
   }
   public String[] getBug_date()
   {
 	  return bug_date;
   }
   public void setBug_date(String[] bug_date)
   {
 	  this.bug_date=bug_date;
   }
   public int[] getBug_date_data()
   {
 	   return bug_date_data;
   }
   public void setBug_date_data(int[] bug_date_data)
   {
	   this.bug_date_data = bug_date_data;
   }
   
   public int[] getAllclose(){
		return allclose; 
   }
   public void setAllclose(int[] allclose){
	   this.allclose = allclose;
   }
  public int[] getAllopen(){
	  return allopen; 
  }
  public void setAllopen(int[] allopen){
	  this.allopen = allopen;
  }
   
  public int[] getDayclose(){
	  return dayclose;
  }	 
  public int[] getAllcount() {
	return allcount;
}
public void setAllcount(int[] allcount) {
	this.allcount = allcount;
}
public void setDayclose(int[] dayclose){
	  this.dayclose = dayclose;
  }
  public int[] getDayopen(){
	  return dayopen;
  }	 
  
  public void setDayopen(int[] dayopen){
	this.dayopen = dayopen;  
  }
  
   //获取项目总体bug状态信息及其数值的接口方法
   public String[] getBug_allstatus(){
	  return bug_allstatus; 
   }
   public int[] getBug_allstatus_data(){
	   return bug_allstatus_data;
   }
   /**
    * Returns an empty map rather than null when getData found no status rows.
    */
   public HashMap<Integer,Object[]> getAllstatusMap(){
	   return AllstatusMap == null ? new HashMap<Integer,Object[]>() : AllstatusMap;
   }
   public HashMap<Integer,Object[]> getAllServirityMap(){
	   return AllServirityMap == null ? new HashMap<Integer,Object[]>() : AllServirityMap;
   }
   /**
    * Only the first typenum slots of the reporter arrays are filled; the arrays themselves can be
    * longer.
    */
   public int getTypenum() {
	
	   return typenum;
	}

	public String[] getBug_reporter() {
		return bug_reporter;
	}

	public String[] getBug_reporterId() {
		return bug_reporterId;
	}

	public int[] getBug_rep_num() {
		return bug_rep_num;
	}

	public boolean getFlag(){
		   return flag;
	   }
   public static void main(String [] args){
	   
	   String date_str = "2011-04-26";
	   DateFormat dateFormat = DateFormat.getDateInstance();
	   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	   try {
		Date date = dateFormat.parse(date_str);
		System.out.println(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		System.out.println(format.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		System.out.println(format.format(calendar.getTime()));
		
		
		String date_str1 = "2011-04-28 23:59:59";
		Date date1 = dateFormat.parse(date_str1);
		String date_str2 = "2011-04-29 23:59:59";
		Date date2 = dateFormat.parse(date_str2);
		String date_str3 = "2011-04-30";
		Date date3 = dateFormat.parse(date_str3);
		System.out.println(date1.compareTo(date2));
		System.out.println(date3.compareTo(date2));
		System.out.println(date1.compareTo(date2) <= date3.compareTo(date2));
	} catch (ParseException e) {
		e.printStackTrace();
	}
	   
   
   }

@Override
public JSONObject getQSData(int projectId) throws SQLException {
	JSONObject returnObj = new JSONObject();
	Session session = openSession() ;
	Connection conn = session.connection();
	PreparedStatement ps = null;
	ResultSet rs = null;
	String sql = "select * from bug_table";
	closeSession(rs, ps, conn, session);
	return returnObj;
}

/**
 * Takes the earliest submit date of the project's bugs, or over all of bug_table when projectId
 * is null or 0.
 * Returns "" if anything throws.
 */
@Override
public String getMinBugDateSubmit(Integer projectId) {
	Session session = null;
	Connection conn = null;
	Statement stmt = null;
	ResultSet rset = null;
	try {
		session = openSession();
		conn = session.connection();
		String sql = "select min(date_submitted) from bug_table";
		if(projectId != null && projectId != 0){
			sql += " where project_id=?";
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		// The statement is also held in stmt so that the finally block closes it.
		stmt = ps;
		if(projectId != null && projectId != 0){
			ps.setInt(1, projectId);
		}
		rset = ps.executeQuery();
		// The aggregate query yields one row, so this returns on its first pass; with no row the
		// method falls through to "".
		while(rset.next())
		return StringUtil.getFormatShortDate(rset.getDate(1));
	} catch (Exception ex) {
		ex.printStackTrace();
	}finally{
		closeSession(rset, stmt, conn, session);
	}
	return "";
}

/**
 * Returns rows of {date, new, closed, reopened, running net open} over the range. Type "1" or "2"
 * gives one row per day; any other type gives one row per seven days. On any exception it returns
 * whatever rows were built so far.
 */
@SuppressWarnings("deprecation")
public List<String[]> getBugChart(String startTime,String endTime,String type,String projectId){
	Session session = null;
	Connection conn = null;
	PreparedStatement ps = null;
	ResultSet rset = null;
	String[] dataStr = new String[5];//新建,关闭size,重开size,未解决
	dataStr[0] = "";
	dataStr[1] = "0";
	dataStr[2] = "0";
	dataStr[3] = "0";
	dataStr[4] = "0";
	String date = "";
	List<String[]> returnList = new ArrayList<String[]>();
	List<String[]> dataList = new ArrayList<String[]>();
	List<Date> dateList = null;
	// Counts the project's history entries per day, status and remark, keeping only entries that
	// mean new, closed or reopened, in date order.
	String sql = "select COUNT(bt.id) count,bhr.newStatus,bhr.remark,bhr.date_modified from bug_table bt "+
				 " LEFT JOIN bug_history_remark bhr on bhr.bug_id = bt.id and bhr.project_Id = bt.project_id "+
				 " where bt.project_id = ? and (bhr.newStatus = '新建' or bhr.newStatus = '关闭' or bhr.newStatus = '重开' or (bhr.newStatus = '修改缺陷状态' and bhr.remark = '修改缺陷状态为:关闭') or (bhr.newStatus = '修改缺陷状态' and bhr.remark = '修改缺陷状态为:重开')) "+
				 " and bhr.date_modified >= ? and bhr.date_modified <= ? "+
				 " GROUP BY DATE_FORMAT(bhr.date_modified,'%y-%m-%d'),bhr.newStatus,bhr.remark "+
				 " ORDER BY bhr.date_modified";
	try {
		session = openSession();
		conn = session.connection();
		ps = conn.prepareStatement(sql);
		ps.setString(1, projectId);
		ps.setString(2, startTime);
		ps.setString(3, endTime);
		rset = ps.executeQuery();
		while(rset.next()){
			// Rows arrive sorted by day, so a change of day closes the current record; rows for
			// the same day merge into one record.
			if(!date.equals("") && !date.equals(rset.getString("date_modified").substring(0, 10))){//新的日期 增加一条数据
				dataList.add(dataStr);
				dataStr = new String[5];
				dataStr[0] = rset.getString("date_modified").substring(0, 10);
				dataStr[1] = "0";
				dataStr[2] = "0";
				dataStr[3] = "0";
				dataStr[4] = "0";
				if(rset.getString("newStatus").equals("新建")){
					dataStr[1] = rset.getString("count");
				}else if(rset.getString("newStatus").equals("关闭") || (rset.getString("newStatus").equals("修改缺陷状态") && rset.getString("remark").equals("修改缺陷状态为:关闭"))){
					dataStr[2] = rset.getString("count");
				}else{
					dataStr[3] = rset.getString("count");//重开 
				}
				// Example: 3 new, 1 closed and 0 reopened on one day gives a net of 2.
				dataStr[4] = (Integer.parseInt(dataStr[1]) + Integer.parseInt(dataStr[3]) - Integer.parseInt(dataStr[2]))+"";//新建 + 重开 - 关闭
			}else{
				dataStr[0] = rset.getString("date_modified").substring(0, 10);
				if(rset.getString("newStatus").equals("新建")){
					dataStr[1] = (rset.getInt("count")+Integer.parseInt(dataStr[1]))+"";
				}else if(rset.getString("newStatus").equals("关闭") || (rset.getString("newStatus").equals("修改缺陷状态") && rset.getString("remark").equals("修改缺陷状态为:关闭"))){
					dataStr[2] = (rset.getInt("count")+Integer.parseInt(dataStr[2]))+"";
				}else{
					dataStr[3] = (rset.getInt("count")+Integer.parseInt(dataStr[3]))+"";//重开 
				}
				dataStr[4] = (Integer.parseInt(dataStr[1]) + Integer.parseInt(dataStr[3]) - Integer.parseInt(dataStr[2]))+"";//新建 + 重开 - 关闭
			}
			date = rset.getString("date_modified").substring(0, 10);
		}
		// Stores the last day's record; with no rows this is a record with an empty date and zero
		// counts, which matches no day label.
		dataList.add(dataStr);
		dateList = StringUtil.findDates(StringUtil.parse(startTime), StringUtil.parse(endTime));
		if(type.equals("1") || type.equals("2")){//1 天 2 月
			Date objDate = null;
			for(int i = 0;i < dateList.size();i++){
				objDate = dateList.get(i);
				dataStr = new String[5];
				dataStr[0] = StringUtil.getFormatShortDate(objDate);
				dataStr[1] = "0";
				dataStr[2] = "0";
				dataStr[3] = "0";
				dataStr[4] = "0";
				for(int j = 0;j < dataList.size();j++){
					if(dataStr[0].equals(dataList.get(j)[0])){
						dataStr[1] = dataList.get(j)[1];
						dataStr[2] = dataList.get(j)[2];
						dataStr[3] = dataList.get(j)[3];
						dataStr[4] = dataList.get(j)[4];//累积数字
					}
				}
				// Makes slot 4 cumulative, e.g. daily nets of 2 then -1 become 2 then 1.
				if(returnList.size() > 0){
					dataStr[4] = (Integer.parseInt(dataStr[4]) + Integer.parseInt(returnList.get(returnList.size()-1)[4]))+"";
				}
				returnList.add(dataStr);
			}
		}else{//type = 3
			// Starting at 7 makes index 0 open a bucket, and a new bucket opens every seventh date
			// after it, e.g. 15 dates give buckets at indexes 0, 7 and 14.
			int count = 7;//7天显示
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			for(int i = 0;i < dateList.size();i++){
				if(count == 7){
					dataStr = new String[5];
					dataStr[0] = StringUtil.getFormatShortDate(dateList.get(i));
					dataStr[1] = "0";
					dataStr[2] = "0";
					dataStr[3] = "0";
					dataStr[4] = "0";
					cal1.setTime(StringUtil.parse(dataStr[0]));
					cal1.add(Calendar.DAY_OF_MONTH, 7);
					if(dataList.size() > 0){
						for(int j = 0;j < dataList.size();j++){
							cal2.setTime(StringUtil.parse(dataList.get(j)[0]));
							// Sums every remaining record dated before the label plus seven days,
							// then removes it so that no day is counted in two buckets; the j--
							// keeps the index on the element that shifted down.
							if(cal2.before(cal1)){
								dataStr[1] = (Integer.parseInt(dataStr[1]) + Integer.parseInt(dataList.get(j)[1]))+"";
								dataStr[2] = (Integer.parseInt(dataStr[2]) + Integer.parseInt(dataList.get(j)[2]))+"";
								dataStr[3] = (Integer.parseInt(dataStr[3]) + Integer.parseInt(dataList.get(j)[3]))+"";
								dataStr[4] = (Integer.parseInt(dataStr[4]) + Integer.parseInt(dataList.get(j)[4]))+"";
								dataList.remove(j);
								j--;
							}
						}
					}
					if(returnList.size() > 0){
						dataStr[4] = (Integer.parseInt(dataStr[4]) + Integer.parseInt(returnList.get(returnList.size()-1)[4]))+"";
					}
					returnList.add(dataStr);
					count = 0;
				}
				count++;
			}
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}finally{
		closeSession(rset, ps, conn, session);
	}
	return returnList;	
}

	/**
	 * Whole days from date1 to date2, both yyyy-MM-dd: equal dates give 1, 2011-04-26 to
	 * 2011-04-28 gives 2, an earlier date2 gives a negative value, and a parse failure gives 0.
	 */
	@Override
	public int showDayDistance(String date1, String date2)// 时间相差几天
	{
		int day = 0;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = myFormatter.parse(date1);
			Date mydate = myFormatter.parse(date2);
			if (mydate.getTime() == date.getTime())
				day = 1;
			else

				day = (int) ((mydate.getTime() - date.getTime()) / (60 * 60
						* 24 * 1000));
		} catch (ParseException e) {
		}
		return day;
	}
    
}
