/*
 * Builds bug-report statistics for one project, or for all projects when the id is 0: reporter
 * tallies, per-status and per-severity counts, and bug counts per day or per week. Callers must
 * first call setDateindex, then getDefaultDate, getDayDate or getWeekDate. Those fill bug_date
 * with bucket labels, allocate the per-bucket arrays and set flag to daily or weekly mode. getData
 * then runs four queries and fills the public arrays and maps that the getters return. All results
 * live in instance fields that each call overwrites, so one instance holds one report at a time.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.norvono.dbi.dbbean;
import com.norvono.webteller.appbean.BeginOfDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RptDataDAO extends UserInfoDAO implements IRptDataDAO {
	/**
	 * Parallel arrays: slot k holds a reporter's real name, username and bug count, and only the
	 * first typenum slots are valid. They start at 100 slots and double in getData when full.
	 */
	public String[] bug_reporter = new String[100];
	public String[] bug_reporterId = new String[100];
	public int[] bug_rep_num = new int[100];

	/**
	 * Indexed by status value minus one and by severity value minus one. A row must have status
	 * 1..130 and severity 1..80, or getData throws ArrayIndexOutOfBoundsException.
	 */
	public int[] bug_status = new int[130];
	public int[] bug_severity = new int[80];
	/**
	 * Number of date buckets. setDateindex sets it, and the date methods read it as the day or
	 * week count before they adjust it.
	 */
	public int dateindex;
	/**
	 * One label per bucket, "yy-MM-dd" in daily mode or "yy-MM-dd~yy-MM-dd 23:59:59" in weekly
	 * mode. bug_date_data counts submitted bugs at the same index.
	 */
	public String[] bug_date;
	public int[] bug_date_data;

	public String[] bug_allstatus;
	public int[] bug_allstatus_data;

	/**
	 * Scratch values in getData: the current row's submitted and last-updated days, cut to
	 * yy-MM-dd.
	 */
	public String startDatedata = new String();
	public String endDatedata = new String();
	public long distan;

	public HashMap<Integer, Object[]> AllstatusMap;// 用来保存状态的
	public HashMap<Integer, Object[]> AllServirityMap;// 用来保存所有问题严重程度的
	public int[] allopen;// 用来存每周open的bug的累计和
	public int[] allclose;// 用来存每周close的bug的累计和
	public int[] dayopen;// 每周新增bug数
	public int[] dayclose;// 每周关闭的bug数
	public int[] allcount;// 存所有bug的累计和
	public int typenum;
	/**
	 * Set by the date methods; it tells getData which label format to parse.
	 */
	public boolean flag = false;// 判断时间是否超过31天的flag

	Logger log = Logger.getLogger(RptDataDAO.class);

	@Override
	public void getData(int projectId, String startTime, String endTime)
			throws SQLException {
		// bug_date_data and the other per-bucket arrays must already be allocated by
		// setArrayLength, or Arrays.fill throws NullPointerException. That is why a date method
		// must run first.
		Arrays.fill(this.bug_reporter, "");
		Arrays.fill(this.bug_rep_num, 0);
		Arrays.fill(this.bug_status, 0);
		Arrays.fill(this.bug_severity, 0);
		Arrays.fill(this.bug_date_data, 0);
		Arrays.fill(this.allopen, 0);
		Arrays.fill(this.allclose, 0);
		Arrays.fill(this.dayopen, 0);
		Arrays.fill(this.dayclose, 0);
		Arrays.fill(this.allcount, 0);
		
		Session session = null;
		Connection conn = null;
		Statement stmt=null;
		PreparedStatement pstmt = null;
		ResultSet rs=null;

		String startTime1 = "";
		String endTime1 = "";
		// Only null falls back to the default range here. Empty strings are bound to the query as
		// they are.
		if (startTime != null && endTime != null) {
			startTime1 = startTime;
			endTime1 = endTime;
		} else {
			startTime1 = BeginOfDate.getBeginFirstOfDate();
			endTime1 = BeginOfDate.getBeginLastOfDate();
		}

		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			String sql = "";
			// The dates are bound as parameters, but the project id and schema name are joined
			// into the SQL text.
			if (projectId == 0) {
				sql = "select * from " + database + ".user_table a , "
						+ database + ".bug_table b where a.id=b.reporter_id"
						+ " and b.date_submitted>=?"
						+ " and b.date_submitted<=?";
			} else {
				sql = "select * from " + database + ".user_table a , "
						+ database + ".bug_table b where a.id=b.reporter_id"
						+ " and b.project_id=" + projectId
						+ " and b.date_submitted>=?"
						+ " and b.date_submitted<=?";

			}
			log.debug("..............sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, startTime1);
			pstmt.setString(2, endTime1);
			rs = pstmt.executeQuery();

			int i = 0, statusindex, severityindex;
			typenum = 0;
			String nametemp = "";
			boolean ifexitrepid = true;
			String username = "";
			while (rs.next()) {
				statusindex = rs.getInt("status");
				severityindex = rs.getInt("severity");

				startDatedata = rs.getString("date_submitted");
				// Cuts "2011-04-26 09:30:00" to "11-04-26", the same form as the labels. The
				// column value needs at least 10 characters.
				startDatedata = startDatedata.substring(2, 10);
				endDatedata = rs.getString("last_updated");

				endDatedata = endDatedata.substring(2, 10);
				// Every row is checked against every bucket. Slots the date method left null are
				// skipped in weekly mode and never match in daily mode.
				for (i = 0; i < dateindex; i++) {
					if (flag == true) {
						if (bug_date[i] == null || 0 == bug_date[i].length())
							continue;
						// For the label "11-04-26~11-05-03 23:59:59", begin is "11-04-26 23:59:59"
						// and end is "11-05-03 23:59:59".
						String begin = bug_date[i].substring(0, 8) + " 23:59:59";
						String end = bug_date[i].substring(9, 17) + " 23:59:59";
						// The strings are compared by text, and "11-04-26" sorts before "11-04-26
						// 23:59:59". So the bucket's first day is excluded and its last day is
						// included. Since the next bucket starts on that last day, each day is
						// counted once. The first bucket takes every row when its ends are equal.
						if ((startDatedata.compareTo(begin)>0&&startDatedata.compareTo(end)<=0) || (i == 0 && begin.equals(end))) {
							bug_date_data[i]++;
							dayopen[i]++;
						}
						// In weekly mode a row with status 8 counts as closed in the week it was
						// submitted. In daily mode it counts on its last_updated day instead.
						if (((startDatedata.compareTo(begin)>0 && startDatedata.compareTo(end)<=0) || (i == 0 && begin.equals(end))) && statusindex == 8) {
							dayclose[i]++;
						}
					} else {
						// Exact match on the day. Rows on days without a label add nothing to any
						// bucket.
						if (startDatedata.equals(bug_date[i])) {
							bug_date_data[i]++;
							dayopen[i]++;
						}
						if (endDatedata.equals(bug_date[i])&& statusindex == 8) {
							dayclose[i]++;
						}
					}
				}

				// Status and severity are counted for every row, including rows that fell in no
				// bucket.
				bug_severity[severityindex - 1] = bug_severity[severityindex - 1] + 1;
				bug_status[statusindex - 1] = bug_status[statusindex - 1] + 1;
				nametemp = rs.getString("realname");
				username = rs.getString("username");

				// The first row seeds slot 0 with a count of 0. The loop below then finds it and
				// adds 1.
				if (typenum == 0) {
					bug_reporter[typenum] = nametemp;
					bug_reporterId[typenum] = username;
					typenum++;
				}
				// ifexitrepid ends false only when no valid slot has this username.
				for (int k = 0; k < typenum; k++) {
					if (bug_reporterId[k].equals(username)) {
						bug_rep_num[k] = bug_rep_num[k] + 1;
						ifexitrepid = true;
						break;
					}
					ifexitrepid = false;
				}
				// An unseen username goes in the next slot. Reporters are matched by username, not
				// by real name, and the arrays grow when full.
				if (!ifexitrepid) {
					if (typenum == bug_reporter.length) {
						bug_reporter = Arrays.copyOf(bug_reporter, typenum * 2);
						bug_reporterId = Arrays.copyOf(bug_reporterId, typenum * 2);
						bug_rep_num = Arrays.copyOf(bug_rep_num, typenum * 2);
					}
					typenum++;
					bug_reporter[typenum - 1] = nametemp;
					bug_reporterId[typenum - 1] = username;
					bug_rep_num[typenum - 1] = bug_rep_num[typenum - 1] + 1;
				}
			}

			// Turns the per-bucket counts into running totals. For example, [2,0,3] becomes
			// [2,2,5].
			System.arraycopy(bug_date_data, 0, allcount, 0, dateindex);
			for (i = 1; i < dateindex; i++) {
				allcount[i] = allcount[i] + allcount[i - 1];
			}

			// 获得所有状态及其所对应的问题数
			sql = "select count(*) count,name from "
					+ database
					+ ".bug_table a left join (select distinct id,name from "
					+ database
					+ ".status ) b on a.status = b.id where "
					+ (projectId == 0 ? "" : "a.project_Id='" + projectId + "' and ")
					+ "a.date_submitted>=?"
					+ " and a.date_submitted<=?"
					+ " group by name";

			// The first statement is closed before the variable is reused, because the finally
			// block closes only the last one.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, startTime1);
			pstmt.setString(2, endTime1);
			rs = pstmt.executeQuery();
			// 将结果转换成一个map存储起来
			HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
			while (rs.next()) {
				statusMap.put(rs.getString("name"), rs.getInt("count"));
			}

			// Entries come out in HashMap order, not in query order. When there are no rows, both
			// arrays are empty.
			int len = statusMap.size();
			bug_allstatus = new String[len];
			bug_allstatus_data = new int[len];
			if (len > 0) {
				Iterator iter = statusMap.entrySet().iterator();
				int j = 0;
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();

					bug_allstatus[j] = entry.getKey().toString();
					bug_allstatus_data[j] = Integer.parseInt(entry.getValue()
							.toString());
					j++;
				}
			}

			// The status list is read through the plain Statement and is not filtered by project.
			sql = "SELECT * FROM " + database
					+ ".tx_pklistmemo t where plname = 'bug_table_status' order by tx_value";
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				// The map is created on the first row and kept across calls. Keys are tx_value
				// minus one, so a later call overwrites matching keys and leaves the others in
				// place.
				if (AllstatusMap == null) {
					AllstatusMap = new HashMap<Integer, Object[]>();
				}
				// Each value is {description, count}, with the count read from bug_status.
				// tx_value must be 1..130.
				Object[] o = { rs.getString("tx_desc"),
						bug_status[rs.getInt("tx_value") - 1] };
				AllstatusMap.put(rs.getInt("tx_value") - 1, o);
			}

			sql = "SELECT * FROM "
					+ database
					+ ".tx_pklistmemo t where plname = 'bug_table_severity' and project_id="
					+ Integer.parseInt("-1") + " order by tx_value";
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				if (AllServirityMap == null) {
					AllServirityMap = new HashMap<Integer, Object[]>();
				}
				Object[] o = { rs.getString("tx_desc"),
						bug_severity[rs.getInt("tx_value") - 1] };
				AllServirityMap.put(rs.getInt("tx_value") - 1, o);
			}
		} finally {
			// pstmt is closed here because closeSession only receives the plain Statement.
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(rs,stmt,conn,session);
		}
	}

	@Override
	public void getDefaultDate(String startTime, String endTime) {
		// Labels and the start date use the two-digit-year pattern. The end date is parsed with
		// the four-digit pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		int dayDistance = 31;

		if (endTime != null && !endTime.equals("") && startTime != null
				&& !startTime.equals("")) {
			startdate = startTime;
			enddate = endTime;
		} else {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		}
		// A span of more than 31 days switches to weekly buckets. For example, 2011-04-01 to
		// 2011-05-03 is 32 days, so flag is true.
		flag = this.showDayDistance(startdate, enddate) > 31;
		// The bucket count comes from the dateindex set earlier, not from the two dates.
		dayDistance = getDateindex();

		try {
			// Parsing "2011-04-26" with "yy" reads the four digits literally as year 2011.
			// getCalendar then holds the parsed date, and a failed parse is only printed.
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

		// In daily mode a range with distinct ends gets one extra slot so that both end days are
		// labelled. For example, dateindex 9 becomes 10 for 04-01..04-10.
		if (!flag && !startdate.equals(enddate)) {
			dateindex++;
		}
		if (dateindex < 0) {
			dateindex = 30;
		}
		// Reallocating drops any earlier per-bucket results.
		setArrayLength(dateindex);
		int i = 0;
		for (; i < dateindex; i++) {

			// Once the start passes the end, the remaining slots stay null.
			if (!(startdateTime.compareTo(enddateTime) > 0)) {

				// From 2011-04-26 this gives "11-04-26~11-05-03 23:59:59". The next label starts
				// on 11-05-03, and the last label's second date is clipped to the end date.
				if (flag) {
					Date d1 = startdateTime.getTime();
					startdateTime.add(Calendar.DATE, 7);
					Date d2 = startdateTime.getTime();
					if (enddateTime.compareTo(startdateTime) <= 0) {
						d2 = enddateTime.getTime();
					}
					bug_date[i] = formatter.format(d1) + "~"
							+ formatter.format(d2) + " 23:59:59";
				} else {
					bug_date[i] = formatter.format(startdateTime.getTime());
					startdateTime.add(Calendar.DATE, 1);
				}

				startdateTime
						.set(Calendar.DATE, startdateTime.get(Calendar.DATE));
			}
		}
	}

	@Override
	public void getDayDate(String startTime, String endTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		int dayDistance = 31;

		if (endTime != null && !endTime.equals("") && startTime != null
				&& !startTime.equals("")) {
			startdate = startTime;
			enddate = endTime;
		} else {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		}

		dayDistance = getDateindex();
		// This method forces daily labels whatever the span, and it has no fallback for a negative
		// count.
		flag = false;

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

		if (!flag && !startdate.equals(enddate)) {
			dateindex++;
		}
		setArrayLength(dateindex);
		
		int i = 0;
		for (; i < dateindex; i++) {

			if (!(startdateTime.compareTo(enddateTime) > 0)) {

				bug_date[i] = formatter.format(startdateTime.getTime());
				startdateTime.add(Calendar.DATE, 1);
			}

			startdateTime
					.set(Calendar.DATE, startdateTime.get(Calendar.DATE));
		}
	}

	@Override
	public void getWeekDate(String startTime, String endTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		String startdate = "";
		String enddate = "";
		int dayDistance = 31;
		if (endTime != null && !endTime.equals("") && startTime != null
				&& !startTime.equals("")) {
			startdate = startTime;
			enddate = endTime;
		} else {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		}
		// This method forces weekly labels. The !flag branch below never runs, so the count stays
		// as set.
		flag = true;
		dayDistance = getDateindex();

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

		if (!flag) {
			dateindex++;
		}
		setArrayLength(dateindex);
		// There is no end check, so every one of the dateindex slots gets a label. When d2 passes
		// the end date, it is clipped to that date.
		for (int i = 0; i < dateindex; i++) {

			Date d1 = startdateTime.getTime();
			startdateTime.add(Calendar.DATE, 7);
			Date d2 = startdateTime.getTime();
			if (enddateTime.compareTo(startdateTime) <= 0) {
				d2 = enddateTime.getTime();
			}
			bug_date[i] = formatter.format(d1) + "~" + formatter.format(d2)
					+ " 23:59:59";

			startdateTime.set(Calendar.DATE, startdateTime.get(Calendar.DATE));
		}
	}
	/**
	 * All seven per-bucket arrays get the same length, which getData relies on when it indexes
	 * them by bucket.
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

	@Override
	public int showDayDistance(String date1, String date2)// 时间相差几天
	{
		// Returns 1 for equal dates and 0 when either date fails to parse. Otherwise it returns
		// whole days, truncated, which are negative when date2 is earlier. For example, 2011-04-01
		// to 2011-05-03 gives 32.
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

	@Override
	public String getProjectCreateDate(int projectId) {

		// Returns null when no project row is found or the query fails. Otherwise it returns the
		// date in yyyy-mm-dd form from java.sql.Date.toString.
		String date = null;
		dbbean report = new dbbean();
		String database = setDatabase(projectId);
		try {
			ResultSet rs = report
					.executeQuery("select createDate from " + database
							+ ".project_table where id=" + projectId);
			if (rs.next()) {
				date = rs.getDate("createDate").toString();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return date;
	}

	public int getDateindex() {
		return dateindex;
	}

	@Override
	public void setDateindex(int dateindex) {
		this.dateindex = dateindex;
	}

	@Override
	public String[] getBug_date() {
		return bug_date;
	}

	public void setBug_date(String[] bug_date) {
		this.bug_date = bug_date;
	}

	@Override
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

	@Override
	public int[] getDayclose() {
		return dayclose;
	}

	@Override
	public int[] getAllcount() {
		return allcount;
	}

	public void setAllcount(int[] allcount) {
		this.allcount = allcount;
	}

	public void setDayclose(int[] dayclose) {
		this.dayclose = dayclose;
	}

	@Override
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

	@Override
	public HashMap<Integer, Object[]> getAllstatusMap() {
		// Never returns null. Before any status rows are loaded it returns a fresh empty map, and
		// changes to that map are not kept.
		return AllstatusMap == null ? new HashMap<Integer, Object[]>()
				: AllstatusMap;
	}

	@Override
	public HashMap<Integer, Object[]> getAllServirityMap() {
		return AllServirityMap == null ? new HashMap<Integer, Object[]>()
				: AllServirityMap;
	}

	@Override
	public int getTypenum() {
		return typenum;
	}

	@Override
	public String[] getBug_reporter() {
		return bug_reporter;
	}

	@Override
	public String[] getBug_reporterId() {
		return bug_reporterId;
	}

	@Override
	public int[] getBug_rep_num() {
		return bug_rep_num;
	}

	@Override
	public boolean getFlag() {
		return flag;
	}

	/**
	 * Prints parse and compare results for sample dates. DateFormat.getDateInstance uses the
	 * default locale's style, so whether these strings parse depends on that locale.
	 */
	public static void main(String[] args) {
		String date_str = "2011-04-26";
		DateFormat dateFormat = DateFormat.getDateInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = dateFormat.parse(date_str);
			System.out.println(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			System.out.println(format.format(calendar.getTime()));
			calendar.add(Calendar.DATE, 7);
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

	public JSONObject getQSData(int projectId) throws SQLException {

		JSONObject returnObj = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		String s = "select * from bug_table";

		closeSession(rs, ps, conn, session);

		return returnObj;
	}
	
	@Override
	public String getMinBugDateSubmit(Integer projectId){
		// Returns the earliest submission date in the project's bug table as a short date string.
		// It returns "" when there is no row or any exception occurs. The schema comes from
		// DefaultSchema.getDatabase, not from setDatabase.
		Session session = null;
		Connection conn = null;
		Statement stmt=null;
		ResultSet rset=null;
		try{
			session=openSession();
			conn=session.connection();
			stmt=conn.createStatement();
			String sql="select min(date_submitted) from "+DefaultSchema.getDatabase(projectId)+".bug_table";
			rset=stmt.executeQuery(sql);
			if(!rset.next())return "";
			return StringUtil.getFormatShortDate(rset.getDate(1));
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return "";
	}
}
