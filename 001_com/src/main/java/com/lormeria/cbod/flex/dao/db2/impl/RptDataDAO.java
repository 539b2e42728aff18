/*
 * Collects bug-report statistics for one project, or for all projects, over a date range, and
 * keeps every result in public instance fields that callers read through getters. A caller first
 * sets dateindex through setDateindex, then calls getDefaultDate, getDayDate or getWeekDate. These
 * choose daily or weekly periods, size the per-period arrays and write the period labels into
 * bug_date. getData then queries the bug tables and counts rows per period, per reporter, per
 * status and per severity, reading flag and those labels. getBugChart works on its own: it returns
 * daily or weekly rows of new, closed and reopened counts with a running net total. Because all
 * state is shared through fields, each call replaces what the previous one left.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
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
import com.ixvavex.testcenter.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on UserInfoDAO for openSession, closeSession and setDatabase. Results sit in instance
 * fields, so concurrent calls on one instance would overwrite each other's output.
 */
public class RptDataDAO extends UserInfoDAO implements IRptDataDAO {

	/**
	 * Starts with 100 slots and is doubled by getData when full. It stays index-parallel with
	 * bug_reporterId and bug_rep_num, and only the first typenum slots are meaningful.
	 */
	public String[] bug_reporter = new String[100];// 报告者的真实姓名

	public String[] bug_reporterId = new String[100];// 报告者的id [登录名]

	public int[] bug_rep_num = new int[100];// 每个报告者的BUG数

	/**
	 * Indexed by status value minus 1, so status values 1 to 130 fit; bug_severity likewise takes
	 * severity values 1 to 80.
	 */
	public int[] bug_status = new int[130];// 状态
	public int[] bug_severity = new int[80];

	/**
	 * Number of periods. The caller sets it, the date methods recompute it, and it bounds every
	 * per-period loop in getData.
	 */
	public int dateindex;
	/** 上报时间 */
	public String[] bug_date;
	/**
	 * Count of bugs submitted in each period. setArrayLength gives it the same length as bug_date.
	 */
	public int[] bug_date_data;
	/** 实时状态 */
	public String[] bug_allstatus;
	public int[] bug_allstatus_data;

	/**
	 * Hold the current row's dates, cut to their yy-MM-dd part so they compare directly with the
	 * bug_date labels.
	 */
	public String startDatedata = new String();// 开始时间

	public String endDatedata = new String();// 关闭时间

	public long distan;
	/** 状态 */
	public HashMap<Integer, Object[]> AllstatusMap;
	/** 严重性 */
	public HashMap<Integer, Object[]> AllServirityMap;
	/** 新开BUG */
	public int[] allopen;
	/** 累计关闭BUG */
	public int[] allclose;

	/** 新开BUG */
	public int[] dayopen;
	/** 关闭BUG */
	public int[] dayclose;

	/**
	 * 累计BUG数
	 */
	public int[] allcount;
	/**
	 * 上报人数
	 */
	public int typenum;

	/**
	 * Set by the date methods and read by getData to pick between week-window matching and
	 * exact-day matching.
	 */
	public boolean flag = false; // 统计方式: true 为按周, false 为按天

	Logger log = Logger.getLogger(RptDataDAO.class);

	@Override
	public void getData(int projectId, String startTime, String endTime)
			throws SQLException {

		// 初始化数组
		Arrays.fill(bug_reporter, "");
		// These fills need setArrayLength to have run first; a null per-period array throws
		// NullPointerException here. bug_reporterId is not cleared, but resetting typenum makes
		// its old entries unreachable.
		Arrays.fill(bug_rep_num, 0);
		Arrays.fill(bug_status, 0);
		Arrays.fill(bug_severity, 0);
		Arrays.fill(bug_date_data, 0);
		Arrays.fill(allopen, 0);
		Arrays.fill(allclose, 0);
		Arrays.fill(dayopen, 0);
		Arrays.fill(dayclose, 0);
		Arrays.fill(allcount, 0);


		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String startTime1 = "";
		String endTime1 = "";

		// The given bounds are used only when both are non-null; otherwise both come from
		// BeginOfDate.
		if (startTime != null && endTime != null) {
			startTime1 = startTime;
			endTime1 = endTime;
		} else {
			startTime1 = BeginOfDate.getBeginFirstOfDate();
			endTime1 = BeginOfDate.getBeginLastOfDate();
		}

		try {
			// The schema name from setDatabase and the project id are concatenated into the SQL,
			// while the two dates are bound as parameters.
			String database=setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			String sql = "";

			// Project id 0 drops the project filter, so bugs from every project are counted.
			if (projectId == 0) {// 全部项目

				sql = "select * from "+database+".user_table a , "+database+".bug_table b where a.id=b.reporter_id and b.date_submitted>=?"
						+ " and b.date_submitted<=?";
			} else {

				sql = "select * from "+database+".user_table a , "+database+".bug_table b where a.id=b.reporter_id and b.project_id="
						+ projectId + " and " + "b.date_submitted>=?"
						+ " and b.date_submitted<=?";
			}


			log.debug("..............sql:" + sql);

			ps = conn.prepareStatement(sql);
			ps.setString(1, startTime1);
			ps.setString(2, endTime1);
			rs = ps.executeQuery();

			// Resetting typenum makes the reporter arrays refill from slot 0 on each call.
			typenum = 0;
			String nametemp = "";

			boolean ifexitrepid = true;
			String username = "";

			while (rs.next()) {
				/** 状态值 */
				int statusindex = rs.getInt("status");
				/** 严重性 */
				int severityindex = rs.getInt("severity");
				/** 开始日期 */
				this.startDatedata = rs.getString("date_submitted");
				// substring(2, 10) reduces a yyyy-MM-dd HH:mm:ss value to yy-MM-dd, the same form
				// as the daily labels.
				startDatedata = startDatedata.substring(2, 10);
				/** 结束日期 */
				this.endDatedata = rs.getString("last_updated");
				endDatedata = endDatedata.substring(2, 10);
				for (int i = 0; i < dateindex; i++) {
					if (flag) {
						if (bug_date[i] != null && bug_date[i].length() != 0) {
							// A week label has the form yy-MM-dd~yy-MM-dd 23:59:59. Characters 0
							// to 8 hold the start date and 9 to 17 the end date, and each gets
							// 23:59:59 appended for the comparison.
							String begin = bug_date[i].substring(0, 8)
									+ " 23:59:59";
							String end = bug_date[i].substring(9, 17)
									+ " 23:59:59";
							/** 按时间段开单分析 */
							if((startDatedata.compareTo(begin) > 0 && startDatedata.compareTo(end)<=0) || (i == 0 && begin.equals(end))){
								// A bug lands in week i when its date is after begin and not after
								// end. When the first label's start and end are equal, every row
								// is counted in period 0.
								bug_date_data[i]++;

								dayopen[i]++;
							}

							if(((startDatedata.compareTo(begin) > 0 && startDatedata.compareTo(end)<=0) || (i == 0 && begin.equals(end))) && statusindex == 8){

								// A bug counts as closed in a week only when it falls in the same
								// window as its opening and its status value is 8.
								dayclose[i]++;
							}
						}
					} else {
						/** 按时间段开单分析 ：按天统计时 */
						if (startDatedata.equals(bug_date[i])) {

							// In daily mode the submission date must equal the label exactly.
							// Closing, below, is matched on last_updated instead, and again needs
							// status value 8.
							bug_date_data[i]++;

							dayopen[i]++;
						}

						/** 按时间段关闭分析 */
						if (endDatedata.equals(bug_date[i]) && statusindex == 8) {

							dayclose[i]++;
						}
					}
				}
				/** 严重性 数组值加1 */
				bug_severity[severityindex - 1] = bug_severity[severityindex - 1] + 1;

				/** 状态量值加1 */
				bug_status[statusindex - 1] = bug_status[statusindex - 1] + 1;

				nametemp = rs.getString("realname");

				username = rs.getString("username");

				/** 填充bug_reporter数组 */
				if (typenum == 0) {
					// The first row seeds slot 0 without counting. The loop below then finds that
					// username and raises its count to 1, so the first reporter is not counted
					// twice.
					bug_reporter[typenum] = nametemp;

					bug_reporterId[typenum] = username;

					typenum++;
				}
				// Reporters are distinct by username, with realname kept alongside. The arrays
				// grow when full, and typenum holds how many slots are used.
				for (int i = 0; i < typenum; i++) {
					if (bug_reporterId[i].equals(username)) {
						bug_rep_num[i]++;
						ifexitrepid = true;
						break;

					} else {
						ifexitrepid = false;
					}

				}
				if (!ifexitrepid) {
					// All three parallel arrays are doubled together so their indexes stay
					// aligned, for example from 100 to 200 slots when the 101st reporter appears.
					if (typenum == bug_reporter.length) {
						bug_reporter = Arrays.copyOf(bug_reporter, typenum * 2);
						bug_reporterId = Arrays.copyOf(bug_reporterId, typenum * 2);
						bug_rep_num = Arrays.copyOf(bug_rep_num, typenum * 2);
					}
					typenum++;
					bug_reporter[typenum - 1] = nametemp;

					bug_reporterId[typenum - 1] = username;

					bug_rep_num[typenum - 1]++;
				}

			}
			// Turns per-period counts into a running total; for example, period counts 2, 0, 3
			// give allcount 2, 2, 5.
			System.arraycopy(bug_date_data, 0, allcount, 0, dateindex);
			for (int i = 1; i < dateindex; i++) {
				allcount[i] = allcount[i] + allcount[i - 1];
			}
			// 实时状态
			sql = "select count(*) count,name from "
					+ database
					+ ".bug_table a left join (select distinct id,name from "
					+ database
					+ ".status ) b on a.status = b.id where "
					+ (projectId == 0 ? "" : "a.project_Id=" + projectId + " and ")
					+ "a.date_submitted>=?"
					+ " and a.date_submitted<=?"
					+ " group by name";

			// The first statement is closed before ps is reused; closing a JDBC statement also
			// closes its result set.
			ps.close();
			ps = conn.prepareStatement(sql);
			ps.setString(1, startTime1);
			ps.setString(2, endTime1);
			rs = ps.executeQuery();
			HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
			while (rs.next()) {
				statusMap.put(rs.getString("name"), rs.getInt("count"));
			}
			// With no rows the arrays are empty.
			int len = statusMap.size();
			bug_allstatus = new String[len];
			bug_allstatus_data = new int[len];

			// HashMap iteration order decides the order of the two arrays. It is not sorted, but
			// name and count share the same index j.
			Iterator iter = statusMap.entrySet().iterator();
			int j = 0;

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				bug_allstatus[j] = entry.getKey().toString();
				bug_allstatus_data[j] = Integer.parseInt(entry.getValue()
						.toString());
				j++;
			}
			// 状态
			sql = "SELECT * FROM "+database+".tx_pklistmemo t where plname = 'bug_table_status' order by tx_value";

			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				if (this.AllstatusMap == null)
					this.AllstatusMap = new HashMap<Integer, Object[]>();
				Object[] o = { rs.getString("tx_desc"),
						bug_status[rs.getInt("tx_value") - 1] };

				this.AllstatusMap.put(rs.getInt("tx_value") - 1, o);
			}

			// 严重性bug_table_severity
			sql = "SELECT * FROM "+database+".tx_pklistmemo t where plname = 'bug_table_severity' and project_id="
				+ Integer.parseInt("-1")+ " order by tx_value";

			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				if (this.AllServirityMap == null)
					this.AllServirityMap = new HashMap<Integer, Object[]>();
				Object[] o = { rs.getString("tx_desc"),
						bug_severity[rs.getInt("tx_value") - 1] };

				this.AllServirityMap.put(rs.getInt("tx_value") - 1, o);
			}


		} finally {
			// The nested finally makes closeSession run even when closing ps throws.
			try {
				if (ps != null) {
					ps.close();
				}
			} finally {
				this.closeSession(rs, stmt, conn, session);
			}
		}
	}

	/**
	 * 按天统计时间段<br>
	 *
	 * 超过31天按周统计，否则按天统计。<br>
	 */
	@Override
	public void getDefaultDate(String startTime, String endTime) {

		// The start date is parsed with a two-digit-year pattern and the end date with a
		// four-digit one. Each calendar is read back from its formatter after parsing. A parse
		// failure is only printed, and the method carries on.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		// 开始结束时间
		String startdate = "";
		String enddate = "";
		// 相差的天数
		int dayDistance = 31;

		if (endTime != null && !endTime.equals("") && startTime != null
				&& !startTime.equals("")) {
			startdate = startTime;
			enddate = endTime;
		} else {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		}

		// 设置flag的值
		this.flag = this.showDayDistance(startdate, enddate) > 31;

		// dayDistance is whatever dateindex the caller set through setDateindex. flag above is
		// decided from the dates chosen above, fallback dates included.
		dayDistance = this.getDateindex();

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
		// In daily mode with distinct dates one slot is added so both end days get a label; for
		// example, dateindex 30 gives 31 labels.
		if (!flag && !startdate.equals(enddate)) {
			dateindex++;
		}

		// A negative period count falls back to 30.
		if (dateindex < 0) {
			dateindex = 30;
		}

		setArrayLength(dateindex);

		for (int i = 0; i < dateindex; i++) {

			// Labels are written only while the start has not passed the end date. Later slots
			// stay null, and getData's week branch skips them.
			if (startdateTime.compareTo(enddateTime) <= 0) {

				if (flag) { // 以周分析
					Date d1 = startdateTime.getTime();

					// Each week window starts at d1 and ends 7 days later, or at the end date if
					// that comes first.
					startdateTime.add(Calendar.DATE, 7);
					Date d2 = startdateTime.getTime();
					if (enddateTime.compareTo(startdateTime) <= 0) {
						d2 = enddateTime.getTime();
					}

					bug_date[i] = formatter.format(d1) + "~"
							+ formatter.format(d2) + " 23:59:59";

				} else { // 以天分析
					bug_date[i] = formatter.format(startdateTime.getTime());
					startdateTime.add(Calendar.DATE, 1);

				}
				startdateTime.set(Calendar.DATE, startdateTime
						.get(Calendar.DATE));

			}
		}
	}

	/**
	 * 按天统计时间段
	 */
	@Override
	public void getDayDate(String startTime, String endTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		// 开始结束时间
		String startdate = "";
		String enddate = "";
		// 相差的天数
		int dayDistance = 31;

		if (endTime != null && !endTime.equals("") && startTime != null
				&& !startTime.equals("")) {
			startdate = startTime;
			enddate = endTime;
		} else {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		}

		dayDistance = this.getDateindex();// 日期(天数)

		// 设置flag的值
		this.flag = false;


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
		// flag was just cleared, so the extra slot depends only on the two dates differing.
		if (!flag && !startdate.equals(enddate)) {
			dateindex++;
		}

		setArrayLength(dateindex);

		for (int i = 0; i < dateindex; i++) {

			if (startdateTime.compareTo(enddateTime) <= 0) {

				// Each day gets a yy-MM-dd label, and the calendar then advances one day.
				bug_date[i] = formatter.format(startdateTime.getTime());
				startdateTime.add(Calendar.DATE, 1);

			}
			startdateTime.set(Calendar.DATE, startdateTime.get(Calendar.DATE));
		}

	}

	/**
	 * 按每周分析
	 */
	@Override
	public void getWeekDate(String startTime, String endTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd");
		// 开始结束时间
		String startdate = "";
		String enddate = "";
		// 相差的天数
		int dayDistance = 31;

		if (endTime != null && !endTime.equals("") && startTime != null
				&& !startTime.equals("")) {
			startdate = startTime;
			enddate = endTime;
		} else {
			startdate = BeginOfDate.getBeginFirstOfDate();
			enddate = BeginOfDate.getBeginLastOfDate();
		}

		// 设置flag的值
		this.flag = true;

		dayDistance = this.getDateindex();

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

		// Unlike getDefaultDate, this loop has no end-date check, so all dateindex slots get a
		// label, with d2 capped at the end date.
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
	 * Replaces every per-period array with a new zero-filled array of length i. bug_date entries
	 * stay null until a date method writes them.
	 */
	private void setArrayLength(int i) {
		// 设置数组大小(天)
		this.bug_date = new String[i];
		this.bug_date_data = new int[i];
		this.allopen = new int[i];
		this.allclose = new int[i];
		this.dayopen = new int[i];
		this.dayclose = new int[i];
		this.allcount = new int[i];// 累计bug数
	}

	/**
	 * 相隔几天
	 * 
	 * @param date1
	 *            (开始日期)
	 * @param date2
	 *            (结束日期)
	 */
	@Override
	public int showDayDistance(String date1, String date2) {

		// Returns whole days between the two yyyy-MM-dd dates: 1 when they are equal, otherwise
		// the millisecond gap divided by 86,400,000 and truncated. For example, dates ten days
		// apart give 10, an end before the start gives a negative value, and a parse failure
		// leaves 0.
		int day = 0;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			java.util.Date date = myFormatter.parse(date1);
			java.util.Date mydate = myFormatter.parse(date2);
			if (mydate.getTime() == date.getTime()) {
				day = 1;
			} else {
				day = (int) ((mydate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000));
			}

		} catch (ParseException e) {
		}
		return day;
	}

	/**
	 * 查询当前工程的创建时间
	 */
	@Override
	public String getProjectCreateDate(int projectId) {

		String date = null;

		// Uses dbbean directly rather than the Hibernate session that the other queries use.
		dbbean report = new dbbean();
		String database=setDatabase(projectId);
		try {
			ResultSet rs = report
					.executeQuery("select createDate from "+database+".project_table where id="
							+ projectId);

			if (rs.next()) {
				// java.sql.Date.toString yields yyyy-MM-dd. The method returns null when no row
				// matches or an SQLException is printed.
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
		// Returns an empty map rather than null when getData found no rows or has not run.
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
		return this.flag;
	}

	/**
	 * Standalone console check of default-locale date parsing and comparison; no other method in
	 * the class calls it.
	 */
	public static void main(String[] args) {
		String date_str = "2011-04-26";

		// DateFormat.getDateInstance() 使用默认区域的日期格式
		DateFormat dateFormat = DateFormat.getDateInstance();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// 解析日期
			Date date = dateFormat.parse(date_str);

			System.out.println(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			System.out.println(format.format(calendar.getTime()));

			calendar.add(Calendar.DATE, +7);
			System.out.println(format.format(calendar.getTime()));

			String date_str1 = "2011-04-28 23:59:59";

			Date date1 = dateFormat.parse(date_str1);

			String date_str2 = "2011-04-29 23:59:59";

			Date date2 = dateFormat.parse(date_str2);

			String date_str3 = "2011-04-30";

			Date date3 = dateFormat.parse(date_str3);

			System.out.println(date1.compareTo(date2));

			System.out.println(date3.compareTo(date2));

			System.out
					.println((date1.compareTo(date2)) <= (date3.compareTo(date2)));

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public JSONObject getQSData(int projectId) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String s = "select * from bug_table";


		this.closeSession(rs, ps, conn, session);
		return returnObj;
	}

	@Override
	public String getMinBugDateSubmit(Integer projectId) {

		return null;
	}

@SuppressWarnings("deprecation")
public List<String[]> getBugChart(String startTime,String endTime,String type,String projectId){
	Session session = null;
	Connection conn = null;
	PreparedStatement ps = null;
	ResultSet rset = null;
	// All counts are kept as strings; index 4 is new plus reopened minus closed.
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
	// History rows are grouped per day, status and remark and ordered by modification time, so
	// rows for one day arrive together.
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
			// A row from a new day stores the current accumulator and starts a fresh one from this
			// row. A row from the same day adds into the current accumulator.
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
		// The last accumulator is always added, so dataList holds at least one entry even when the
		// query returns nothing.
		dataList.add(dataStr);
		// The output rows follow the dates StringUtil.findDates gives for the range, not the days
		// found by the query.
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
				if(returnList.size() > 0){
					// Adds the previous row's net to make column 4 cumulative; for example, daily
					// nets 2, -1, 3 become 2, 1, 4.
					dataStr[4] = (Integer.parseInt(dataStr[4]) + Integer.parseInt(returnList.get(returnList.size()-1)[4]))+"";
				}
				returnList.add(dataStr);
			}
		}else{//type = 3
			// count starts at 7 so the first date opens a block. After that every seventh date
			// opens one, and each block's window ends 7 days after its first date.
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
							// Any daily row dated before the window end is summed into this block,
							// including rows earlier than the block start. It is then removed so
							// later blocks cannot count it again.
							if(cal2.before(cal1)){
								dataStr[1] = (Integer.parseInt(dataStr[1]) + Integer.parseInt(dataList.get(j)[1]))+"";
								dataStr[2] = (Integer.parseInt(dataStr[2]) + Integer.parseInt(dataList.get(j)[2]))+"";
								dataStr[3] = (Integer.parseInt(dataStr[3]) + Integer.parseInt(dataList.get(j)[3]))+"";
								dataStr[4] = (Integer.parseInt(dataStr[4]) + Integer.parseInt(dataList.get(j)[4]))+"";
								dataList.remove(j);
								// Stepping j back keeps the loop on the element that shifted into
								// the removed slot.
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
		// Any exception, including a parse error, is only printed, and the rows built so far are
		// still returned after the session is closed.
		ex.printStackTrace();
	}finally{
		closeSession(rset, ps, conn, session);
	}
	return returnList;	
}

}
