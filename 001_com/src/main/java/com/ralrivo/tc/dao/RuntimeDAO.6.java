package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.SetStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Runtime DAO that writes case, requirement and component logs and reads run statistics over the
 * JDBC connection taken from the Hibernate session.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
	// Hibernate session.
	protected Session session = null;

	static Logger logger = Logger.getLogger(RuntimeDAO.class);

	/**
	 * Generate the requirement log data from the case log.
	 * 
	 * @param sourceDatabase
	 *            the source database
	 * @param runtimeDatabase
	 *            the run-time database
	 * @param projectId
	 *            the project id
	 * @return the highest requirement level, or -1 if there is none above 0
	 * @throws SQLException
	 *             the sQL exception
	 */
	protected int genReqLogData(Connection conn, String sourceDatabase,
			String runtimeDatabase, Integer projectId) throws SQLException,
			Exception {
		// Statement
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null, caseLog, reqLog, cGroupTable;
		int maxLevel = -1;

		try {
			caseLog = "allrun_CaseLog";
			reqLog = "allrun_RequirementLog";
			cGroupTable = "requirement";

			// One level-0 row per rqid from type-0 case rows; totalCase is the case count and the
			// ready, success and failed columns start at 0 and are filled by the updates below.
			sqlstr = "insert into " + reqLog + " select "
					+ " project_Id, 0,rqid,count(*),0,0,0,"
					+ "sum(checkfailed),sum(checkTotal),0,"
					+ "sum(total),sum(ready),sum(success),sum(failed),"
					+ "?" + " run_name from " + caseLog
					+ " where type=" + 0 + " and project_Id= '"
					+ projectId + "' and set_name=?"
					+ " group by rqid order by rqid";
			// The runtimeDatabase value fills every '?', so it is both the name stored in the new
			// rows and the set_name filter in every later step.
			int row = executeForSet(conn, sqlstr, runtimeDatabase);

			// The exists clause limits each update to requirements that have at least one case in
			// that state, so the others keep the 0 from the insert.
			sqlstr = "update " + reqLog + " a set readyCase=(select count(*) "
					+ "from " + caseLog + " b where a.rqid = b.rqid"
					+ " and project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and b.state = " + 0 + " and "
					+ " b.type = " + 0 + ")" + " where project_Id= '"
					+ projectId + "'" + " and set_name=?"
					+ " and exists" + " (select 1 from " + caseLog
					+ " c" + " where" + " project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and c.state = " + 0
					+ " and c.rqid = a.rqid" + " and" + " c.type = "
					+ 0 + ")";
			row = executeForSet(conn, sqlstr, runtimeDatabase);

			sqlstr = "update " + reqLog
					+ " a set successCase=(select count(*)" + " from " + caseLog
					+ " b" + " where project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and  a.rqid = b.rqid and" + " b.state = "
					+ 2 + " and " + " b.type = " + 0
					+ ")" + " where project_Id= '" + projectId + "'"
					+ " and set_name=?" + " and exists"
					+ " (select 1 from " + caseLog + " c" + " where"
					+ " project_Id= '" + projectId + "'" + " and set_name=?"
					+ " and c.state = "
					+ 2 + " and c.rqid = a.rqid and"
					+ " c.type = " + 0 + ")";
			row = executeForSet(conn, sqlstr, runtimeDatabase);

			// Failed counts states 3 and 1 together.
			sqlstr = "update " + reqLog
					+ " a set failedCase=(select count(*)" + " from " + caseLog
					+ " b" + " where project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and a.rqid = b.rqid" + " and" + " b.state in ( "
					+ 3 + "," + 1 + ") and "
					+ " b.type = " + 0 + ")" + " where project_Id= '"
					+ projectId + "'" + " and set_name=?"
					+ " and exists (select 1 from " + caseLog + " c"
					+ " where" + " project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and c.state in (" + 3 + ","
					+ 1 + ")" + " and" + " c.rqid = a.rqid" + " and"
					+ " c.type = " + 0 + ")";
			row = executeForSet(conn, sqlstr, runtimeDatabase);

			sqlstr = "update " + reqLog + " a set checkfailedCase="
					+ "(select count(*) from " + caseLog + " b"
					+ " where project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and a.rqid = b.rqid and" + " b.state = "
					+ 4 + " and" + " b.type = "
					+ 0 + ")" + " where project_Id= '" + projectId
					+ "'" + " and set_name=?"
					+ " and exists" + " (select 1 from " + caseLog + " c"
					+ " where" + " project_Id= '" + projectId + "'"
					+ " and set_name=?"
					+ " and c.state = " + 4
					+ " and c.rqid = a.rqid and c.type = " + 0
					+ ")";
			row = executeForSet(conn, sqlstr, runtimeDatabase);

			// Take the level of each requirement from the requirement table.
			sqlstr = "update " + reqLog + " a set level = (select level from "
					+ cGroupTable + " b where " + "project_Id= '" + projectId
					+ "'" + " and  set_name=?"
					+ " and a.rqid = b.rqid)" + " where project_Id= '"
					+ projectId + "'" + " and set_name=?"
					+ " and exists" + " (select 1 from " + cGroupTable
					+ " c" + " where" + " project_Id= '" + projectId + "'"
					+ " and  set_name=?"
					+ " and c.rqid = a.rqid)";
			// Rows whose rqid is not in the requirement table keep level 0.
			executeForSet(conn, sqlstr, runtimeDatabase);

			sqlstr = "select max(level) from " + reqLog
					+ " where project_Id= '" + projectId + "'" + " and set_name=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runtimeDatabase);
			rset = stmt.executeQuery();
			int level;
			// max(level) over no rows is NULL, which getInt reads as 0, so an empty log also
			// returns -1 below.
			if ((rset != null) && rset.next()) {
				level = rset.getInt(1);
				maxLevel = level;
			} else {
				return -1;
			}

			if (level <= 0)
				return -1;

			int updateRow = 0;
			// Sum each level into its parent requirement, down to the
			// overall total at level -1.
			do {
				// Each pass sums level L into parent rows at L-1, and the next pass reads those
				// rows back, so levels must go from deepest to 0. For max level 3: 3 into 2, 2
				// into 1, 1 into 0, then 0 into the total at -1; the loop stops once level reaches
				// -1.
				if (level > 0) {
					sqlstr = "insert into "
							+ reqLog
							+ " select a.project_Id,"
							+ (level - 1)
							+ " level,b.parent_id rqid,"
							+ "sum(totalCase),"
							+ "sum(readyCase),"
							+ "sum(successCase),"
							+ "sum(failedCase),"
							+ "sum(checkfailedCase),"
							+ "sum(checkTotal),"
							+ "sum(checkFailed),"
							+ "sum(totalCom),"
							+ "sum(readyCom),"
							+ "sum(successCom),"
							+ "sum(failedCom),"
							+ "?"
							+ " set_name "
							+ " from "
							+ reqLog
							+ " a,"
							+ cGroupTable
							+ " b"
							+ " where a.project_id= '"
							+ projectId
							+ "'"
							+ " and a.set_name=?"
							+ " and a.level = "
							+ level
							+ " and "
							+ " a.rqid = b.rqid group by level,rqid order by level,rqid";
				} else {
					// Level 0 is the last pass: it writes a single total row with level -1 and
					// rqid 0.
					sqlstr = "insert into " + reqLog
							+ " select a.project_Id,"
							+ "-1 level,0 rqid,"
							+ "sum(totalCase)," + "sum(readyCase),"
							+ "sum(successCase)," + "sum(failedCase),"
							+ "sum(checkfailedCase)," + "sum(checkTotal),"
							+ "sum(checkFailed)," + "sum(totalCom),"
							+ "sum(readyCom)," + "sum(successCom),"
							+ "sum(failedCom)," + "? "
							+ "set_name " + " from " + reqLog
							+ " a where a.project_Id= '" + projectId + "'"
							+ " and a.set_name=?"
							+ " and a.level = " + level
							+ " group by level order by level";
				}
				executeForSet(conn, sqlstr, runtimeDatabase);

			} while ((level-- > 0));

		} finally {
			closeConnection(rset, stmt, null);
		}

		return maxLevel;
	}

	/**
	 * Execute an update whose parameters all take the given set name.
	 */
	private int executeForSet(Connection conn, String sql, String setName)
			throws SQLException {
		// Binds setName to every '?' character in the text, in order, so each placeholder in the
		// SQL must take the set name; a '?' inside a quoted literal would also be counted.
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			int index = 0;
			for (int i = 0; i < sql.length(); i++) {
				if (sql.charAt(i) == '?')
					ps.setString(++index, setName);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 添加组件执行结果的错误、日志和图片信息到数据库.
	 * 
	 * @param runName
	 *            the run name
	 * @param setName
	 *            the set name
	 * @param projectId
	 *            the project id
	 * @param comResult
	 *            the com result
	 */
	private void logComResult(Connection conn, String runName, String setName,
			ComResult comResult, Integer projectId) {
		// setDatabase runs even when comResult is null.
		String database = setDatabase(projectId);
		String sqlstr = null;
		PreparedStatement pstmt = null;
		if (comResult == null)
			return;
		// Results with auto type 3 are not recorded at all.
		if (comResult.getAutoType() == 3)
			return;
		try {
			// All rows of this result share one timestamp, which holds only the date part.
			Date now = new java.sql.Date(System.currentTimeMillis());
			String comName = comResult.getCom().getName();

			// 错误信息
			Vector<String> msgs = comResult.getErrmsgs();
			if (msgs != null && msgs.size() > 0) {
				// 添加错误信息到allrun_set_err表中
				sqlstr = "insert into " + database
						+ ".allrun_set_err values (?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sqlstr);
				for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
					pstmt.setInt(1, projectId);
					pstmt.setString(2, comName);
					pstmt.setDate(3, now);
					pstmt.setString(4, msgs.get(i));
					pstmt.setString(5, setName);
					pstmt.setString(6, runName);
					pstmt.execute();
				}
				pstmt.close();
			}

			// 日志信息
			msgs = comResult.getLogmsgs();
			if (msgs != null && msgs.size() > 0) {
				// 添加日志信息到allrun_set_log表中
				sqlstr = "insert into " + database
						+ ".allrun_set_log values (?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sqlstr);
				for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
					pstmt.setInt(1, projectId);
					pstmt.setString(2, comName);
					pstmt.setDate(3, now);
					pstmt.setString(4, msgs.get(i));
					pstmt.setString(5, setName);
					pstmt.setString(6, runName);
					pstmt.execute();
				}
				pstmt.close();
			}

			// 图片名
			comResult.setLogmsgs(null);
			msgs = comResult.getImgnames();
			String imgPath = comResult.getImgpath();

			if (msgs != null && msgs.size() > 0) {

				comResult.getImages();
				// 添加图片信息到allrun_set_img表中
				sqlstr = "insert into " + database
						+ ".allrun_set_img values (?,?,?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sqlstr);
				for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
					pstmt.setInt(1, projectId);
					pstmt.setString(2, comName);
					pstmt.setDate(3, now);
					pstmt.setString(4, msgs.get(i));
					pstmt.setBytes(5, null);
					pstmt.setString(6, setName);
					pstmt.setString(7, runName);
					// The stored path is the result's image directory joined with the image name;
					// the bytes column is left null.
					pstmt.setString(8, imgPath + File.separator + msgs.get(i));
					pstmt.addBatch();
				}
				pstmt.executeBatch();

				comResult.setImgnames(null);
				comResult.setImages(null);
			}
		} catch (Exception e) {
			// Failures are only logged, not rethrown; rows inserted before the failure stay.
			e.printStackTrace();
			logger.error("log com result failed", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrivo.tc.dao.IRuntimeDAO#updateUserState(java.lang.String,
	 * java.lang.String, int, java.lang.Integer)
	 */
	@Override
	public void updateUserState(String roleName, String userName, int state,
			Integer projectId) {
		String database = setDatabase(projectId);
		Connection conn = null;
		PreparedStatement pstmt = null;

		// Get the actual role name and user name.
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		if (userName != null && userName.length() > 0) {
			if (userName.startsWith("lv_") || userName.startsWith("en_")) {
				userName = userName.substring(3);
			}
		}

		// Update the state of user.
		try {
			conn = session.connection();
			String sqlstr = "update " + database
					+ ".allrun_roleuser set state = ?"
					+ " where roleName = ? and userName = ? "
					+ "and project_id= ? ";
			logger.debug("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, state);
			pstmt.setString(2, roleName);
			pstmt.setString(3, userName);
			pstmt.setInt(4, projectId);

			pstmt.execute();

		} catch (Exception e) {
			// Errors are printed and swallowed, so callers cannot tell whether the state changed.
			e.printStackTrace();
		} finally {
			closeConnection(null, pstmt, conn);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrivo.tc.dao.IRuntimeDAO#getRunStatistic2(com.ralrivo.tc.tester
	 * .RunEnvInfo, java.sql.Connection, java.lang.Integer)
	 */
	@Override
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Connection conn,
			Integer projectId) throws Exception {

		// The statement.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null, database = setDatabase(projectId);

		RunStatistics rs = new RunStatistics(rei);

		try {
			// 统计case的状态

			sqlstr = "select state,count(case_name) case_count from "
					+ database + ".allrun_caselog where " + "project_id='"
					+ projectId + "' " + "and runname=? "
					+ "and type="
					+ 0 + " " + "group by state";
			rs.setCaseTotal(0);
			rs.setCaseReady(0);
			rs.setCaseSuccess(0);
			rs.setCaseFailed(0);
			rs.setCaseCheckFailed(0);

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			// States 0, 1 and 5 count as ready. Every row adds to the total, whatever its state,
			// so a state outside 0 to 5 shows only in the total.
			while (rset.next()) {
				int count = 0;
				switch (rset.getInt("state")) {
				case 0:
				case 1:
				case 5:
					count = rs.getCaseReady() + rset.getInt("case_count");
					rs.setCaseReady(count);
					break;
				case 2:
					count = rs.getCaseSuccess() + rset.getInt("case_count");
					rs.setCaseSuccess(count);
					break;
				case 3:
					count = rs.getCaseFailed() + rset.getInt("case_count");
					rs.setCaseFailed(count);
					break;
				// State 4 falls into default, which only breaks.
				case 4:
					count = rs.getCaseCheckFailed() + rset.getInt("case_count");
					rs.setCaseCheckFailed(count);
				default:
					break;
				}
				count = rs.getCaseTotal() + rset.getInt("case_count");
				rs.setCaseTotal(count);
			}
			rset.close();

			// 统计checkpoint的状态
			sqlstr = "select sum(checkfailed) check_failed, sum(checktotal) check_total "
					+ "from "
					+ database
					+ ".allrun_caselog where "
					+ "project_id='"
					+ projectId
					+ "' "
					+ "and runname=? ";

			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			// Sums over no rows are NULL and read as 0. Check success is total minus failed, for
			// example 10 total and 3 failed give 7.
			if (rset.next()) {
				rs.setCheckFailed(rset.getInt("check_failed"));
				rs.setCheckTotal(rset.getInt("check_total"));
				rs.setCheckSuccess(rs.getCheckTotal() - rs.getCheckFailed());
			}
			rset.close();

			// 统计com的状态
			sqlstr = "select state,count(case_name) case_count from "
					+ database + ".allrun_caselog where " + "project_id='"
					+ projectId + "' " + "and runname=? "
					+ "and type="
					+ 2 + " " + "group by state";

			rs.setComTotal(0);
			rs.setComReady(0);
			rs.setComSuccess(0);
			rs.setComFailed(0);

			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();

			while (rset.next()) {
				int count = 0;
				switch (rset.getInt("state")) {
				case 0:
				case 1:
				case 5:
					count = rs.getComReady() + rset.getInt("case_count");
					rs.setComReady(count);
					break;
				case 2:
					count = rs.getComSuccess() + rset.getInt("case_count");
					rs.setComSuccess(count);
					break;
				case 3:
					count = rs.getComFailed() + rset.getInt("case_count");
					rs.setComFailed(count);
				// State 3 falls through to a break, and state 4 adds only to the component total.
				case 4:
				default:
					break;
				}
				count = rs.getComTotal() + rset.getInt("case_count");
				rs.setComTotal(count);
			}
		} finally {
			// The caller's connection is left open; only the result set and statement are closed.
			closeConnection(rset, stmt, null);
		}

		return rs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrivo.tc.dao.IRuntimeDAO#getRunStatistic2(com.ralrivo.tc.tester.RunEnvInfo
	 * , java.lang.Integer)
	 */
	@Override
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Integer projectId)
			throws Exception {
		Connection conn = null;
		RunStatistics rs = null;

		try {

			conn = session.connection();
			rs = this.getRunStatistic2(rei, conn, projectId);

			return rs;

		} finally {
			// Closes the session connection even when the query throws.
			closeConnection(null, null, conn);
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrivo.tc.dao.IRuntimeDAO#getRunStatistic(com.ralrivo.tc.tester.RunEnvInfo
	 * , java.lang.Integer)
	 */
	@Override
	public RunStatistics getRunStatistic(RunEnvInfo rei, Integer projectId)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;

		RunStatistics rs = new RunStatistics(rei);

		try {
			conn = session.connection();

			String db = rei.getRuntimeDB();
			String table = db + ".requirementlog";

			// The level -1 row is the overall total; when it is missing, the level 0 row with rqid
			// -1 is used. With neither, the statistics keep their defaults.
			sqlstr = "select * from " + table + " where level = -1";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// Set the statistics.
				rs.setCaseTotal(rset.getInt(3));
				rs.setCaseReady(rset.getInt(4));
				rs.setCaseSuccess(rset.getInt(5));
				rs.setCaseFailed(rset.getInt(6));
				rs.setCaseCheckFailed(rset.getInt(7));
				rs.setCheckTotal(rset.getInt(8));
				// Column 9 is taken as check success, and check failed is derived from it.
				rs.setCheckSuccess(rset.getInt(9));
				rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
				rs.setComTotal(rset.getInt(10));
				rs.setComReady(rset.getInt(11));
				rs.setComSuccess(rset.getInt(12));
				rs.setComFailed(rset.getInt(13));
			} else {
				rset.close();

				sqlstr = "select * from " + table
						+ " where level = 0 and rqid = -1";
				pstmt = conn.prepareStatement(sqlstr);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					// Set the statistics.
					rs.setCaseTotal(rset.getInt(3));
					rs.setCaseReady(rset.getInt(4));
					rs.setCaseSuccess(rset.getInt(5));
					rs.setCaseFailed(rset.getInt(6));
					rs.setCaseCheckFailed(rset.getInt(7));
					rs.setCheckTotal(rset.getInt(8));
					rs.setCheckSuccess(rset.getInt(9));
					rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
					rs.setComTotal(rset.getInt(10));
					rs.setComReady(rset.getInt(11));
					rs.setComSuccess(rset.getInt(12));
					rs.setComFailed(rset.getInt(13));
				}
			}
		} finally {
			closeConnection(rset, pstmt, conn);
		}

		return rs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrivo.tc.dao.IRuntimeDAO#logUnFinishedCases1(java.util.List)
	 */
	@Override
	public void logUnFinishedCases1(List<TestSet> setsToRun) throws Exception {
		Connection conn = null;

		try {

			if (session == null)
				session = openSession();

			conn = session.connection();
			// Auto-commit is off so the case logs of all sets commit together or not at all.
			conn.setAutoCommit(false);
			logUnFinishedCases1(conn, setsToRun);
			conn.commit();

		} catch (SQLException sqle) {
			sqle.printStackTrace();

			try {
				// Only SQLException triggers rollback; a rollback failure is ignored so the
				// original error is the one reported.
				conn.rollback();
			} catch (Exception e) {
			}

			throw new Exception("记录未执行用例数失败：" + sqle.getMessage());
		} finally {
			// The session and its connection are closed whether or not logging succeeded.
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Log the unfinished cases of every set.
	 * 
	 * @param setsToRun
	 *            the to be run sets.
	 * @throws Exception
	 *             the exception if it happens.
	 */
	protected void logUnFinishedCases1(Connection conn, List<TestSet> setsToRun)
			throws Exception {
		AbstractCase ac;

		// Works one level of the set tree per call: each set's direct cases are logged now, and
		// its subsets are collected and handled by a recursive call.
		Iterator<TestSet> tss = setsToRun.iterator();
		TestSet ts, ats;
		List<TestSet> newSets = new ArrayList<TestSet>();

		// 遍历每个集合
		while (tss.hasNext()) {
			ts = tss.next();

			// 将该集合下的case添加到caselog表，子集合留到下一轮处理
			if (ts.getChildren() != null) {
				Enumeration tsEnum = ts.children();
				while (tsEnum.hasMoreElements()) {
					ac = (AbstractCase) tsEnum.nextElement();
					// Type 2 children are skipped and type 0 children are logged once, unless
					// already added. Every other type is treated as a subset.
					if (ac.getType() == 2)
						continue;

					if (ac.getType() == 0) {
						ats = (TestSet) ac;
						if (ats.isIsaddToDb())
							continue;
						addCaseLog1(conn, ats, ats.getProjectId());
						continue;
					}

					ats = (TestSet) ac;
					// An initialized subset already in this pass is skipped; an uninitialized one
					// is initialized before it is queued.
					if (ats.isInitialized()) {
						if (setsToRun.contains(ats))
							continue;
					} else {
						initTestSet(conn, ats, null);
					}

					newSets.add(ats);
				}
			}

			// A set already added to the database is not logged again.
			if(ts.isIsaddToDb()) continue;
			addCaseLog1(conn, ts, ts.getProjectId());
		}

		// Recursion ends when a pass finds no new subsets.
		if (newSets.size() > 0){
			logUnFinishedCases1(conn, newSets);
		}
	}

	/**
	 * Analyze the run environment of one set.
	 * 
	 * @param set
	 *            the set to be analyzed.
	 * @param comProtoType
	 *            the component prototypes.
	 * @param rs
	 *            the runtime statistics to be updated.
	 * @param projectId
	 *            the project id.
	 * @throws Exception
	 *             the exception if it happens.
	 */
	@Override
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType,
			RuntimeStatistics rs, Integer projectId) throws Exception {
		Connection conn = null;
		Statement stmt = null;

		try {
			conn = session.connection();

			this.analyzeRunEnv(set, comProtoType, rs, projectId, conn);

		} finally {
			closeConnection(null, stmt, conn);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrivo.tc.dao.IRuntimeDAO#analyzeRunEnv(com.ralrivo.tc.testcase.
	 * TestSet, java.util.Map, com.ralrivo.tc.runner.RuntimeStatistics,
	 * java.lang.Integer, java.sql.Connection)
	 */
	@Override
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType,
			RuntimeStatistics rs, Integer projectId, Connection conn)
			throws Exception {
		Statement stmt = null;
		SetStatistics vi;
		Map<Integer, Integer> wlmii;

		try {
			stmt = conn.createStatement();

			vi = analyzeRunEnvInternal(stmt, set, comProtoType, projectId);

			// Case and component counts accumulate over calls, while the role count is overwritten
			// by the last set analyzed.
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());

			wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next().intValue());
			}
		} finally {
			// Only the statement is closed; the connection belongs to the caller.
			closeConnection(null, stmt, null);
		}
	}
}
