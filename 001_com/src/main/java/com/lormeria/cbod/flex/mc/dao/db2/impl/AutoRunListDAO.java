/*
 * Reads and deletes the records of automated test runs for a project, prefixing every table with
 * the schema name returned by setDatabase or DefaultSchema.getDatabase for that project. Most
 * public methods open their own Hibernate session, build the SQL, map rows into model objects,
 * lists, maps or JSON, and release everything through closeSession in a finally block. Arguments
 * named condition, and runName or runname in several queries, are spliced in as raw predicate text
 * inside parentheses, so callers pass a SQL condition rather than a bare value. getDemRunData
 * turns a requirement-to-tables map and a case-log list, the shapes the Statement-taking methods
 * return, into requirement statistics on a LogReportForm.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.LogReportForm;
import com.lormeria.cbod.flex.dao.db2.impl.ReportCommanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Keeps no per-call state in fields; each method below acquires its own session or uses a
 * statement handed in, and releases what it opened before returning.
 */
public class AutoRunListDAO extends ReportCommanDAO implements IAutoRunListDAO {
	/**
	 * Used for error and debug output by some methods; others print stack traces instead.
	 */
	Logger log = Logger.getLogger(AutoRunListDAO.class);

	/**
	 * Returns the name column of the project_table row whose id matches, or null when no row
	 * matches or the query throws; a SQLException is printed and swallowed rather than propagated.
	 * If several rows matched, the last one read would win.
	 */
	public String getProjectName(int projectId) {
		String projectName = null;
		Session session = openSession();
		Connection con = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		StringBuffer strb = new StringBuffer();
		strb.append("SELECT `name` FROM ");
		strb.append(database);
		strb.append(".project_table WHERE id=?;");
		String sql = strb.toString();
		try {
			sta = con.prepareStatement(sql);
			sta.setInt(1, projectId);
			rs = sta.executeQuery();
			while (rs.next()) {
				projectName = rs.getString(1);
			}
			// The early return still runs the finally block, so the session is closed before the
			// caller receives the name.
			return projectName;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeSession(rs,sta,con,session);
		}
		return projectName;
	}

	/**
	 * COUNT(*) yields exactly one row, so num ends as the number of allcase rows for the project.
	 * Unlike getProjectName, a SQLException is wrapped in a RuntimeException after printing, so
	 * callers never see a silent 0 from a failed query.
	 */
	public int getProjectCaseNum(int projectId) {
		Session session = openSession();
		Connection con = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		StringBuffer strb = new StringBuffer();
		strb.append("SELECT COUNT(*) AS num FROM ");
		strb.append(database);
		strb.append(".allcase WHERE PROJECT_ID=?;");
		String sql = strb.toString();
		int num = 0;
		try {
			sta = con.prepareStatement(sql);
			sta.setInt(1, projectId);
			rs = sta.executeQuery();
			while (rs.next()) {
				num = rs.getInt("num");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			closeSession(rs,sta,con,session);
		}
		return num;
	}

	/**
	 * flag selects the slice of the requirement table: root returns rows with PARENT_ID 0, child
	 * rows with PARENT_ID above 0, and any other value the whole table; flag must not be null
	 * because equals is called on it. There is no project filter beyond the schema chosen by
	 * setDatabase. On SQLException the rows read so far are returned after the trace is printed.
	 */
	public List<Requirement> getRequirements(int projectId, String flag) {
		List<Requirement> list = new ArrayList<Requirement>();
		Session session = openSession();
		Connection con = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		String database = setDatabase(projectId);
		StringBuffer strb = new StringBuffer();
		if (flag.equals("root")) {
			strb.append("SELECT RQID,`NAME`,PARENT_ID FROM ");
			strb.append(database);
			strb.append(".requirement WHERE PARENT_ID = 0");
		}else if (flag.equals("child")) {
			strb.append("SELECT RQID,`NAME`,PARENT_ID FROM ");
			strb.append(database);
			strb.append(".requirement WHERE PARENT_ID > 0");
		}else {
			strb.append("SELECT RQID,`NAME`,PARENT_ID FROM ");
			strb.append(database);
			strb.append(".requirement");
		}
		String sql = strb.toString();
		try {
			sta = con.prepareStatement(sql);
			rs = sta.executeQuery();
			while (rs.next()) {
				Requirement requirementModel = new Requirement();
				requirementModel.setRqid(rs.getInt("RQID"));
				requirementModel.setName(rs.getString("NAME"));
				requirementModel.setParentId(rs.getInt("PARENT_ID"));
				list.add(requirementModel);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, sta, con, session);
		}
		return list;
	}

	/**
	 * Returns one page of allrun rows for the project, newest start first, or null rather than an
	 * empty list when the page has no rows. condition is inserted verbatim in parentheses and must
	 * be a valid predicate, while runner, startTime and endTime from conditionMap are bound as
	 * parameters only when their keys are present.
	 */
	public List<Allrun> getAll(int pageIndex,int pageCount, int projectId, 
			String condition, final Map<String, String> conditionMap) throws SQLException {
		List<Allrun> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from (select tmp.*, rownumber()over() as rownumber_ from (select r.project_id,r.sourcedb,r.runtimetable,r.runname,r.runner,r.setname,r.setversion,r.description,r.maxreqlevel,r.start,r.finish,r.state from ");
			sb.append(DefaultSchema.getDatabase(projectId));
			sb.append(".allrun as r where  r.PROJECT_ID="+projectId+" and (");
			sb.append(condition.toString()).append(")");

			if (conditionMap.containsKey("runner")) {
				sb.append(" and r.runner like ?");
			}
			if (conditionMap.containsKey("startTime")) {
				sb.append(" and r.start >=?");
			}
			if (conditionMap.containsKey("endTime")) {
				sb.append(" and r.finish <=?");
			}
			// The inner query sorts, the middle one numbers the sorted rows with rownumber()
			// over(), and the outer one filters on that number, so the sort must stay inside the
			// numbered query for pages to follow start order.
			sb.append(" order by r.start desc) as tmp)  tmp1  where  tmp1.PROJECT_ID=?");
			// 分页处理，利用rownumber大于等于最小值且小于等于最大值
			sb.append(" and rownumber_ between ? and ?");
			// Placeholders are bound in the same order the optional clauses were appended above,
			// then the project id and the two page bounds; a new filter has to be added in both
			// places at the same position.
			int i=1;
			ps = conn.prepareStatement(sb.toString());
			if (conditionMap.containsKey("runner")) {
				// The runner value is wrapped in percent signs for a substring match, so runner ab
				// becomes the pattern %ab%.
				ps.setString(i++,"%".concat(conditionMap.get("runner")).concat("%"));
			}
			if (conditionMap.containsKey("startTime")) {
				ps.setString(i++, conditionMap.get("startTime"));
			}
			if (conditionMap.containsKey("endTime")) {
				ps.setString(i++, conditionMap.get("endTime"));
			}
			ps.setInt(i++, projectId);
			// Both bounds are inclusive and pageIndex starts at 1: pageIndex 3 with pageCount 10
			// binds 21 and 30, returning rows 21 through 30.
			ps.setInt(i++, (pageIndex-1)*pageCount+1);
			ps.setInt(i++, (pageCount*pageIndex));
			rs = ps.executeQuery();
			while (rs.next()) {
				if(list==null)
					list = new ArrayList<Allrun>();
				Allrun ar= new Allrun();
				ar.setDescription(rs.getString("description").trim());
				ar.setFinish(rs.getDate("finish"));
				ar.setMaxreqlevel(rs.getInt("maxreqlevel"));
				// The column is read as an Object and turned into text because setProjectId takes
				// a string.
				ar.setProjectId(rs.getObject("project_Id").toString());
				ar.setRunname(rs.getString("runname").trim());
				ar.setRunner(rs.getString("runner").trim());
				ar.setRuntimetable(rs.getString("runtimetable").trim());
				ar.setSetname(rs.getString("setname").trim());
				ar.setSetversion(rs.getString("setversion"));
				ar.setSourcedb(rs.getString("sourcedb"));
				ar.setStart(rs.getDate("start"));
				ar.setState(rs.getInt("state"));
				list.add(ar);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			// The prepared statement is closed on its own first; the second call closes the result
			// set, the plain statement created at the start, the connection and the session.
			closeSession(null,ps, null, null);
			closeSession(rs,stmt,conn, session);
		}
		return list;
	}

	/**
	 * Counts the rows matching the same project, conditionMap and condition filters that getAll
	 * pages through. Here the project id is the first placeholder, the optional runner, startTime
	 * and endTime follow from index 2, and condition is appended last as raw text with no
	 * placeholders of its own.
	 */
	public int getAllCount(int projectId,final Map<String, String> conditionMap,
			String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer total = 0;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) num from " + database + ".allrun as r where  r.PROJECT_ID=?");
			if (conditionMap.containsKey("runner")) {
				sb.append(" and r.runner like ?");
			}
			if (conditionMap.containsKey("startTime")) {
				sb.append(" and r.start >=?");
			}
			if (conditionMap.containsKey("endTime")) {
				sb.append(" and r.finish <=?");
			}
			sb.append(" and (" + condition + ")");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, projectId);
			int i = 2;
			if (conditionMap.containsKey("runner")) {
				pstmt.setString(i++, "%".concat(conditionMap.get("runner")).concat("%"));
			}
			if (conditionMap.containsKey("startTime")) {
				pstmt.setString(i++, conditionMap.get("startTime"));
			}
			if (conditionMap.containsKey("endTime")) {
				pstmt.setString(i++, conditionMap.get("endTime"));
			}
			rset = pstmt.executeQuery();

			// total stays 0 if no count row comes back; with no catch block, exceptions propagate
			// after resources are closed.
			if (rset.next()) {
				total = rset.getInt(1);
			}
		}  finally {
			closeSession(rset,pstmt, conn, session);
		}
		return total;
	}

	/**
	 * Loads every Allrun_Caselog row of the project that satisfies runName, which is pasted into
	 * parentheses as a predicate such as runname='r1' or runname='r2'. Returns null when nothing
	 * matches and rethrows any exception after printing it.
	 */
	public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId,
			String runName) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sb
			.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId).append(" and (").append(runName).append(")");
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				if(list==null)
					list = new ArrayList<AllrunCaselog>();
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				// Unlike the Statement-taking overload further down, string columns are stored
				// untrimmed here.
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset,stmt, conn, session);
		}
		return list;
	}

	/**
	 * Type 0 caselog rows satisfying runName are joined on table name with allrun_req_scene rows
	 * satisfying the same predicate, giving one map per match with keys runReqId, runReqName and
	 * runCaseState. runName appears twice in the SQL, so it must be a predicate valid against both
	 * tables. Returns an empty list, not null, when nothing matches; errors are wrapped in
	 * RuntimeException.
	 */
	public List<Map<String, String>> getAutoRunReq(int projectId, String runName) {
		Session session = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<Map<String, String>> runReqList = new ArrayList<Map<String, String>>();
		try {
			session = openSession();
			con = session.connection();
			stmt = con.createStatement();
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("select req_id,reqname,state from" 
					+ " (select state,table_name from ").append(database)
			.append(".allrun_caselog where type = 0 and (").append(runName)
			.append(") and project_id = ").append(projectId)
			.append(") a")
			.append(" inner join (")
			.append(" select req_id,reqname,case_table_name from ")
			.append(database).append(".allrun_req_scene where (")
			.append(runName).append(") and project_id = ").append(projectId)
			.append(") b on a.table_name = b.case_table_name");
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				Map<String, String> runReq = new HashMap<String, String>();
				runReq.put("runReqId", rs.getString("req_id").trim());
				// The label reqName finds the reqname column because JDBC compares column labels
				// case-insensitively.
				runReq.put("runReqName", rs.getString("reqName").trim());
				runReq.put("runCaseState", rs.getString("state").trim());
				runReqList.add(runReq);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			closeSession(rs,stmt, con, session);
		}
		return runReqList;
	}

	/**
	 * Returns distinct pk_id and name pairs of allcase rows whose type 0 caselog entries in the
	 * run have state 3, matched through table_name, as JSON objects with keys runCaseId and
	 * runCaseName. An empty JSONArray comes back when nothing matches; errors are wrapped in
	 * RuntimeException.
	 */
	public JSONArray getAutoRunCase(int projectId, String runName) {
		Session session = openSession();
		Connection con = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		JSONArray runCaseList = new JSONArray();
		try {
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct c.pk_id,c.name FROM ")
			.append(database).append(".allrun_caselog as rc inner join ")
			.append(database).append(".allcase as c on rc.table_name = c.table_name ")
			.append("where (").append(runName)
			.append(") and rc.type = 0 and rc.state = 3 and rc.project_id = ")
			.append(projectId)
			.append(" and c.project_id = ").append(projectId);
			sta = con.prepareStatement(sql.toString());
			rs = sta.executeQuery();
			while (rs.next()) {
				JSONObject runCase = new JSONObject();
				runCase.put("runCaseId", rs.getString("pk_id").trim());
				runCase.put("runCaseName", rs.getString("name").trim());
				runCaseList.add(runCase);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			closeSession(rs,sta, con, session);
		}
		return runCaseList;
	}

	/**
	 * Groups allrun_req_scene rows of the run by req_id: each key maps to its case_table_name
	 * values in row order, so a requirement linked to tables t1 and t2 yields the entry id to [t1,
	 * t2]. Returns an empty map when nothing matches; SQLException propagates.
	 */
	public Map<Integer,List<String>> getDemTotal(String runname, Integer projectId) throws SQLException{
		Map<Integer, List<String>> reqMap = new HashMap<Integer, List<String>>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("select req_id,case_table_name from ")
			   .append(database).append(".allrun_req_scene where project_id = ")
			   .append(projectId).append(" and (")
			   .append(runname).append(") order by req_id");
			rset = stmt.executeQuery(sql.toString());
			while(rset.next()) {
				// Column 1 and req_id name the same column, so the containsKey check and the put
				// use the same key.
				if(reqMap.containsKey(rset.getInt("req_id"))){
					List<String> list = reqMap.get(rset.getInt("req_id"));
					list.add(rset.getString(2));
				} else {
					List<String> list = new ArrayList<String>();
					list.add(rset.getString(2));
					reqMap.put(rset.getInt(1), list);
				}
			}
		} finally {
			closeSession(rset,stmt, conn, session);
		}
		return reqMap;
	}

	/**
	 * Uses a Hibernate native query mapped onto AllrunCaselog, with runName bound as positional
	 * parameter 0. Passing -1 for type or state leaves that filter out, so type 0 with state -1
	 * returns every type 0 row of the run whatever its state.
	 */
	public List<AllrunCaselog> getCaseLogByRunTable(int projectId, int type, String runName, int state) throws Exception {
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(database).append(".allrun_caselog as a where PROJECT_ID=").append(projectId).append(" and a.RUNNAME=?");
			if (type != -1) {
				sb.append(" and type =").append(type);
			}
			if (state != -1) {
				sb.append(" and state=").append(state);
			}
			list = session.createSQLQuery(sb.toString()).addEntity(
					AllrunCaselog.class).setString(0, runName).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Only the session is closed because this method never takes a raw connection or
			// statement.
			closeSession(session);
		}
		return list;
	}

	/**
	 * A call with an Integer project id resolves to this overload rather than the int one below;
	 * it matches comName exactly. It returns a RunLogInfo even when no rows match: image rows from
	 * allrun_set_img joined with case_type 2 rows of allrun_set feed setImageInfos, and io rows
	 * feed setExpressInfos.
	 */
	public RunLogInfo getRunLogInfos(Integer projectId, String setName,
			String runName, String comName) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		RunLogInfo runInfo = new RunLogInfo();
		RunLogInfo info = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ")
			.append(database).append(".allrun_set_img a inner join ")
			.append(database).append(".allrun_set b on a.project_id = b.project_Id " +
					"and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=")
					.append(projectId).append(" and a.SET_NAME=? and a.RUNNAME=? and a.COMNAME = ? and b.case_type =2");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, comName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2).trim());
				info.setCase_clazz(rset.getString(3).trim());
				info.setName(rset.getString(4).trim());
				info.setSetName(rset.getString(5).trim());
				info.setRunName(rset.getString(6).trim());
				runInfo.setImageInfos(info);
			}
			// The first result set and statement are closed here because the variables are reused;
			// the finally block closes only the second pair.
			rset.close();
			stmt.close();
			StringBuffer hql = new StringBuffer();
			hql.append("select name,assign,value from ").append(database).append(".allrun_set_io where PROJECT_ID=").append(projectId)
			.append(" and SET_NAME=? and RUNNAME=? and name like ?")
			.append(" and type = 2");
			stmt = conn.prepareStatement(hql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			// Io names are matched by comName plus a dot as prefix, so comName c1 matches c1.x but
			// not c10.x.
			stmt.setString(3, comName + ".%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				String name = rset.getString(1);
				// Keeps the text after the last #; a name without # stays whole because
				// lastIndexOf returns -1. In this overload the value column becomes the expression
				// and the assign column the result, the reverse of the int overload.
				info.setName(name.substring(name.lastIndexOf("#")+1));
				info.setExpress(rset.getString(3));
				info.setExpressResult(rset.getString(2));
				runInfo.setExpressInfos(info);
			}
		}catch (SQLException e) {
			runInfo = null;
			throw e;
		}
		finally {
			closeSession(rset,stmt, conn, session);
		}
		return runInfo;
	}

	/**
	 * The int overload matches comName as a prefix followed by %, and returns null unless at least
	 * one image or io row is found. Its io query filters only by project, set, run and type 2, so
	 * every such io row of the set is added, not only those belonging to comName.
	 */
	public RunLogInfo getRunLogInfos(int projectId, String setName,
			String runName, String comName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		RunLogInfo runInfo = null;
		RunLogInfo info = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ")
			.append(database).append(".allrun_set_img a inner join ")
			.append(database).append(".allrun_set b on a.project_id = b.project_Id " +
					"and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=")
					.append(projectId).append(" and a.SET_NAME=? and a.RUNNAME=? and a.COMNAME like ? and b.case_type =2");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, comName + "%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2).trim());
				info.setCase_clazz(rset.getString(3).trim());
				info.setName(rset.getString(4).trim());
				info.setSetName(rset.getString(5).trim());
				info.setRunName(rset.getString(6).trim());
				if (runInfo == null) {
					runInfo = new RunLogInfo();
				}
				runInfo.setImageInfos(info);
			}
			rset.close();
			stmt.close();
			StringBuffer hql = new StringBuffer();
			hql.append("select name,assign,value from ").append(database).append(".allrun_set_io where PROJECT_ID=").append(projectId)
			.append(" and SET_NAME=? and RUNNAME=? and type = 2");
			stmt = conn.prepareStatement(hql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				String name = rset.getString(1);
				String assign = rset.getString(2);
				// A trailing # is stripped before taking the last segment: assign a#b# becomes a#b
				// and yields b, the same as a#b; a non-empty assign without # is kept whole.
				int lastindex = assign.lastIndexOf("#");
				if (lastindex == assign.length() - 1) {
					assign = assign.substring(0, lastindex);
					lastindex = assign.lastIndexOf("#");
				}
				info.setName(name.substring(name.lastIndexOf("#")+1));
				info.setExpress(assign.substring(lastindex + 1));
				info.setExpressResult(rset.getString(3));
				if(runInfo==null){
					runInfo = new RunLogInfo();
				}
				runInfo.setExpressInfos(info);
			}

		}catch (SQLException e) {
			runInfo = null;
			e.printStackTrace();
			throw e;
		}
		finally {
			closeSession(rset,stmt, conn, session);
		}
		return runInfo;
	}

	/**
	 * Returns the bytes of the image blob for the matching allrun_set_img row, or null when none
	 * matches; if several rows match, the last one read wins.
	 */
	public byte[] getImgByteByName(int projectId, String setName,
			String runName, String name, String comName) throws IOException,SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		byte[] data = null;
		InputStream inStream = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select image from ").append(database).append(".allrun_set_img where PROJECT_ID=").append(projectId)
			.append(" and SET_NAME=? and RUNNAME=? and NAME = ? and comName = ?");
			log.debug(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			stmt.setString(3, name);
			stmt.setString(4, comName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Blob blob = rs.getBlob("image");
				inStream = blob.getBinaryStream();
				long nLen = blob.length();
				// The blob length is cast to int, so an image must fit in a single Java array.
				int nSize = (int) nLen;
				data = new byte[nSize];
				int off = 0;
				// read may return fewer bytes than asked, so the loop keeps reading at the
				// advancing offset until the array is full or the stream ends; a 5000-byte blob
				// read as 4096 then 904 bytes stops with off at 5000.
				while (off < nSize) {
					int n = inStream.read(data, off, nSize - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				inStream.close();
			}
		} catch (IOException e) {
			log.error("获取图片数据失败,原因:"+e.getMessage());
			throw e;
		} catch (SQLException e) {
			log.error("SQL:"+e.getMessage());
			throw e;
		} finally {
			if(inStream!=null){
				inStream.close();
			}
			closeSession(rs,stmt, conn, session);
		}
		return data;
	}

	/**
	 * Returns the pk_Id of the first allcase row with this table name in the project, or 0 when
	 * none exists.
	 */
	public int getCaseIdByTableName(int projectId, String tableName) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int pkId = 0;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			con = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select pk_Id from ").append(database).append(".allcase where project_id = ? and table_name =?");
			pstmt = con.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				pkId = rs.getInt(1);
			}
		}catch (SQLException ex) 
		{
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(rs,pstmt, con, session);
		}
		return pkId;
	}

	/**
	 * Finds case_type 2 rows of allrun_set whose case_name starts with caseName and #, in the set
	 * named by tableName and the given run. Each hit becomes a trimmed array of case_name,
	 * case_clazz, case_state and table_name; null is returned when nothing matches.
	 */
	public List<String[]> getRunComByCase(String caseName,
			String runName, String tableName, int projectId, String deviceId) throws SQLException {
		List<String[]> dependCom = null;
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT case_name,case_clazz,case_state,table_name FROM ").append(database).append(".allrun_set where case_type = 2 and case_name like ?")
			.append(" and project_id = ? and set_name=? and runname = ?");
			pstmt = conn.prepareStatement(sql.toString());
			// caseName c1 becomes the pattern c1#%, so c1#step matches but c10#step does not.
			pstmt.setString(1, caseName.concat("#%"));
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			pstmt.setString(4, runName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (dependCom == null) {
					dependCom = new ArrayList<String[]>();
				}
				dependCom.add(new String[] { rset.getString(1).trim(),
						rset.getString(2).trim(), rset.getString(3).trim(),rset.getString(4).trim() });
			}
		} catch (SQLException e) 
		{
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset,pstmt, conn, session);
		}
		return dependCom;
	}

	/**
	 * Reads type 4 io rows of the run whose names start with comName and a dot, in sequence order,
	 * as field and value pairs, or null when none exist. The SQL keeps the part of name after the
	 * first dot, so comA.field1 yields field1.
	 */
	public List<String[]> getRunComDatas(Integer projectId, String runName, String comName, String setName) throws SQLException {
		List<String[]> dataList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT rtrim(substr(name,posstr(name,'.')+1)),value FROM ").append(database).append(".allrun_set_io where type = 4 and name like ? and runname = ? and project_id = ? order by sequence");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, comName.concat(".%"));
			pstmt.setString(2, runName);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (dataList == null) {
					dataList = new ArrayList<String[]>();
				}
				dataList.add(new String[] { rset.getString(1).trim(),
						rset.getString(2).trim() });
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset,pstmt, conn, session);
		}
		return dataList;
	}


	/**
	 * Deletes the records of the listed runs from eight tables of the project schema. runNames is
	 * a comma-separated string and each name adds one placeholder, so r1,r2 gives and (runname=?
	 * or runname=?) for the log tables and the same on RUNTIMETABLE for allrun. All deletes use
	 * one connection and commit is issued once after the last; on any failure rollback is called
	 * and the error rethrown as RuntimeException.
	 */
	public void deleteAutoLog(JSONObject params){
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = params.getInt("projectId");
		String database = setDatabase(projectId);
		String[] runNames = params.getString("runNames").split(",");
		String sql;
		StringBuffer valueSql = new StringBuffer();
		StringBuffer allRunSql = new StringBuffer();
		for (String runName : runNames) {
			if (valueSql.length() == 0) {
				valueSql.append(" and (runname=?");
				allRunSql.append(" and (RUNTIMETABLE=?");
			} else {
				valueSql.append(" or runname=?");
				allRunSql.append(" or RUNTIMETABLE=?");
			}
		}
		if (runNames.length > 0) {
			valueSql.append(")");
			allRunSql.append(")");
		}
		try {
			session = openSession();
			conn = session.connection();
			
			// The allrun table identifies runs by RUNTIMETABLE, so it gets allRunSql; the other
			// seven tables use valueSql on runname.
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun where project_Id=").append(projectId).append(allRunSql.toString()).toString();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun_caselog where project_Id=").append(projectId).append(valueSql.toString()).toString();
			// Each previous statement is closed before its variable is replaced; the finally block
			// closes only the last one.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun_req_scene where project_Id=").append(projectId).append(valueSql.toString()).toString();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun_set where project_Id=").append(projectId).append(valueSql.toString()).toString();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun_set_err where project_Id=").append(projectId).append(valueSql.toString()).toString();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun_set_img where project_Id=").append(projectId).append(valueSql.toString()).toString();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(database)
			.append(".allrun_set_io where project_Id=").append(projectId).append(valueSql.toString()).toString();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();

			sql = new StringBuilder("delete from ").append(database)
					.append(".allrun_set_log where project_Id=").append(projectId).append(valueSql.toString()).toString();
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			setRunNames(pstmt, runNames);
			pstmt.execute();
			
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(null,pstmt, conn, session);
		}
	}

	// 依次绑定运行名称参数
	private void setRunNames(PreparedStatement pstmt, String[] runNames) throws SQLException {
		// The project id is written into the SQL as text, so the run names are the only
		// placeholders and are numbered from 1 in the order the clauses were built.
		for (int i = 0; i < runNames.length; i++) {
			pstmt.setString(i + 1, runNames[i]);
		}
	}

	/**
	 * Removes the records of the cases in caseArr from one run across seven tables and reports the
	 * outcome in the flag field of the returned JSON instead of throwing. Each case adds clauses
	 * joined by or: allrun_caselog matches table_name or set_name to the case's tableName,
	 * allrun_req_scene matches case_table_name, allrun_set matches table_name, allrun_set_err and
	 * allrun_set_img match comName to caseName followed by #, and allrun_set_io and allrun_set_log
	 * match set_name.
	 */
	public JSONObject deleteRunCaseInfo(String username, String runName, Integer projectId, JSONArray caseArr) {
		Session session = null;
		Connection conn = null;
		String database = setDatabase(projectId);
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer condition = new StringBuffer();
			List<String> values = new ArrayList<String>();
			for(int i=0; i<caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0) {
					condition.append(" or ");
				}
				// Both placeholders take the same tableName, so two cases give table_name = ? or
				// set_name = ? or table_name = ? or set_name = ? with four values, followed by
				// runName.
				condition.append("table_name = ? or set_name = ?");
				values.add(String.valueOf(json.get("tableName")));
				values.add(String.valueOf(json.get("tableName")));
			}
			String sql = new StringBuilder("delete from ").append(database)
				.append(".allrun_caselog").append(" where project_Id=").append(projectId)
				.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);
			
			// The buffer and value list are cleared before each rebuild so clauses from the
			// previous table are not carried into the next delete.
			condition.delete(0, condition.length());
			values.clear();
			for(int i=0; i<caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0) {
					condition.append(" or ");
				}
				condition.append("case_table_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}
			sql = new StringBuilder("delete from ").append(database)
				.append(".allrun_req_scene").append(" where project_Id=").append(projectId)
				.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);
			
			condition.delete(0, condition.length());
			values.clear();
			for(int i=0; i<caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0) {
					condition.append(" or ");
				}
				condition.append("table_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}
			sql = new StringBuilder("delete from ").append(database)
				.append(".allrun_set").append(" where project_Id=").append(projectId)
				.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);
			
			condition.delete(0,condition.length());
			values.clear();
			for(int i=0; i<caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0) {
					condition.append(" or ");
				}
				condition.append("comName like ?");
				// The # suffix makes caseName c1 match comName c1#x without also matching c10#x.
				values.add(String.valueOf(json.get("caseName")) + "#%");
			}
			
			sql = new StringBuilder("delete from ").append(database)
				.append(".allrun_set_err").append(" where project_Id=").append(projectId)
				.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);
			
			// allrun_set_img reuses the comName condition and values built for allrun_set_err.
			sql = new StringBuilder("delete from ").append(database)
				.append(".allrun_set_img").append(" where project_Id=").append(projectId)
				.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);
			
			condition.delete(0,condition.length());
			values.clear();
			for(int i=0; i<caseArr.size(); i++) {
				JSONObject json = caseArr.getJSONObject(i);
				if(condition.length()>0) {
					condition.append(" or ");
				}
				condition.append("set_name = ?");
				values.add(String.valueOf(json.get("tableName")));
			}
			sql = new StringBuilder("delete from ").append(database)
				.append(".allrun_set_io").append(" where project_Id=").append(projectId)
				.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);

			// allrun_set_log reuses the set_name condition and values built for allrun_set_io.
			sql = new StringBuilder("delete from ").append(database)
					.append(".allrun_set_log").append(" where project_Id=").append(projectId)
					.append(" and (").append(condition.toString()).append(") and runname = ?").toString();
			executeDelete(conn, sql, values, runName);
			
			conn.commit();
			returnJson.put("flag", true);
			return returnJson;
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			returnJson.put("flag", false);
			return returnJson;
		} finally {
			// Each statement was already closed by executeDelete, so only the connection and
			// session remain.
			closeSession(null,null, conn, session);
		}
	}

	// 绑定条件参数，最后一个参数为运行名称
	private void executeDelete(Connection conn, String sql, List<String> values, String runName) throws SQLException {
		// The statement is closed in finally even when binding or execution fails, so a failed
		// delete leaves no statement open when the caller rolls back.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			int i = 1;
			for (String value : values) {
				pstmt.setString(i++, value);
			}
			pstmt.setString(i, runName);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Same query and row mapping as the session-based overload, but it runs on the caller's
	 * Statement and closes only its own result set, leaving statement, connection and session to
	 * the caller. case_clazz, set_name and runname are trimmed here, and a null table_name becomes
	 * an empty string.
	 */
	public List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId,
			String runName, Statement stmt) throws Exception {
		ResultSet rset = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb = new StringBuffer();
		try {
			sb
			.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId).append(" and (").append(runName).append(")");
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				if(list==null)
					list = new ArrayList<AllrunCaselog>();
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz").trim());
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name").trim());
				ac.setRunname(rset.getString("runname").trim());
				ac.setTableName(rset.getString("table_name") == null ? "" 
						: rset.getString("table_name").trim());
				list.add(ac);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset,null, null, null);
		}
		return list;
	}


	/**
	 * Builds the same req_id to case_table_name grouping as getDemTotal, on the caller's
	 * Statement, storing each group in a Vector.
	 */
	public Map<Integer, List<String>> getDemTotal2ByCycle(String runname,
			Integer projectid, Statement stmt) throws SQLException {
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			List<String> tables = null;
			sql.append("select req_id,case_table_name from ")
			.append(DefaultSchema.getDatabase(projectid)).append(".allrun_req_scene where project_id = ")
			.append(projectid).append(" and (").append(runname)
			.append(") order by req_id");
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				// tables is replaced only when a new req_id appears, so later rows append to the
				// list last created; this relies on the order by req_id keeping each id's rows
				// together.
				if (!map.containsKey(rs.getInt(1))) {
					tables = new Vector<String>();
					map.put(rs.getInt(1), tables);
				}
				tables.add(rs.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs,null, null, null);
		}
		return map;
	}

	/**
	 * Fills requirement statistics into logForm. For each requirement its tables are scanned in
	 * order against the logs in list order, and the first type 0 log whose table matches and whose
	 * state is not 2 decides: state 4 counts as check-failed, any other state as failed.
	 * Requirements without such a log count as successes, so each requirement is counted at most
	 * once.
	 */
	public void getDemRunData(Map<Integer, List<String>> map,
			List<AllrunCaselog> logList, int demAllTotal,LogReportForm logForm) {
		int demsuccess = 0;
		int demfail = 0;
		int demcheckfail = 0;
		int demread = 0;
		int demTotal = map.size();
		Iterator iter = map.entrySet().iterator();
		boolean flag = false;   //判断该需求里体步骤是否已经执行已经成功或者失败，
		//true表示存在此需求下有步骤被执行
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (entry.getKey().equals("")) {
				continue;
			}
			List<String> tableNames = (List<String>) entry.getValue();
			for (String tableName : tableNames) {
				int i = 0;
				while (i < logList.size()) {
					AllrunCaselog objAllRunLog = logList.get(i);
					// Only type 0 entries for the current table are considered; others just
					// advance i.
					if (objAllRunLog.getType().toString().equals("0")) {
						if (tableName.equals(objAllRunLog.getTableName())) {

							// State 2 entries are passed over so the scan continues to the next
							// log of the same table.
							if (objAllRunLog.getState().toString().equals("2")) {
								i++;
								continue;
							} else if (objAllRunLog.getState().toString()
									.equals("3")) 
							{
								demfail++;
								flag = true;
							} else if (objAllRunLog.getState().toString()
									.equals("4")) 
							{
								demcheckfail++;
								flag = true;
							} else 
							{
								demfail++;
								flag = true;
							}
						}
					}
					// Once a requirement is classified both loops stop, so later tables or logs
					// cannot count it again; flag is reset before the next requirement.
					if (flag) {
						break;
					}
					i++;
				}
				if (flag) {
					break;
				}

			}
			flag = false;
		}
		logForm.setDemFail(demfail);
		logForm.setDemCheckFail(demcheckfail);
		// Success is derived by subtraction: 5 requirements with 1 failed and 1 check-failed give
		// 3 successes.
		demsuccess = demTotal - demfail -demcheckfail;
		logForm.setDemSuccess(demsuccess);
		logForm.setDemRead(demread);

		// Coverage is demTotal over demAllTotal as a percentage, 0 when demAllTotal is 0 and
		// capped at 100: 4 of 8 gives 50.0, 9 of 8 gives 100.
		if(demAllTotal ==0){
			logForm.setDemfugaiRate(new Double(0.000));
		} else {
			if(demTotal>demAllTotal) {
				logForm.setDemfugaiRate(100D);
			}else {
				logForm.setDemfugaiRate( new Double((double)Integer.valueOf(demTotal)
						/ Integer.valueOf(demAllTotal) * 100));
			}
		}
		// The success rate is 0 for an empty map; otherwise 3 successes out of 5 requirements
		// gives 60.0.
		if(demTotal > 0){
			logForm.setDemSuccessRate(new Double(Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100));
		} else {
			logForm.setDemSuccessRate(0.000);
		}
		logForm.setDembyProjecttotal(demAllTotal);
		logForm.setDembyRuntotal(demTotal);
	}

	private void fillAllrunLogForm(List<AllrunCaselog> caseList,LogReportForm objLogReportForm) {
		int casesuccess = 0, casefail = 0, casecheckfail = 0, caseread = 0;
		int comsuccess = 0, comfail = 0, comcheckfail = 0, comread = 0;
		//按类型和状态统计用例与组件的执行结果
		for (AllrunCaselog objMcmRunLog : caseList) {
			if (objMcmRunLog.getType().intValue() == 0) {
				if (objMcmRunLog.getState().intValue() == 2) {
					casesuccess++;
				} else if (objMcmRunLog.getState().intValue() == 3) {
					casefail++;
				} else if (objMcmRunLog.getState().intValue() == 4) {
					casecheckfail++;
				} else {
					caseread++;
				}
			} else if (objMcmRunLog.getType().intValue() == 2) {
				if (objMcmRunLog.getState().intValue() == 2) {
					comsuccess++;
				} else if (objMcmRunLog.getState().intValue() == 3) {
					comfail++;
				} else if (objMcmRunLog.getState().intValue() == 4) {
					comcheckfail++;
				} else {
					comread++;
				}
			}
		}
		//组件
		objLogReportForm.setComFail(comfail);
		objLogReportForm.setComCheckFail(comcheckfail);
		objLogReportForm.setComSuccess(comsuccess);
		objLogReportForm.setComRead(comread);
		objLogReportForm.setComSuccessRate(new Double(Integer
				.valueOf(comsuccess).doubleValue()
				/ Integer.valueOf(comfail + comcheckfail + comsuccess + comread).doubleValue()
				* 100));
		//用例
		objLogReportForm.setCaseFail(casefail);
		objLogReportForm.setCaseCheckFail(casecheckfail);
		objLogReportForm.setCaseSuccess(casesuccess);
		objLogReportForm.setCaseRead(caseread);
		objLogReportForm.setCaseSuccessRate(new Double(Integer
				.valueOf(casesuccess).doubleValue()
				/ Integer.valueOf(casefail + casecheckfail +casesuccess + caseread).doubleValue()* 100));
	}

	public String getCaseErrorInfoByTableName(int projectId, String runName, String tableName, String caseName) throws SQLException {
		return null;
	}

	public JSONObject getCaseLogByRunTable(int projectId, int type,	String runName, String state, int pageIndex, int pageCount, String condition) 
	throws Exception {
		return null;
	}

	public void geneErrorSets(Integer projectId, String runner, Integer cycleId, String userName) {
	}

	public List<String[]> returncomdetail(String caseName, String runName, String tableName, int projectId) throws SQLException {
		return null;
	}

	public List<AllrunCaselog> returnSpecalWrongCase(JSONObject param, int projectId) throws SQLException {
		return null;
	}

	public void QueryCase_IoValue(List<JSONObject> list, int projectId) throws Exception {
	}

	public List<JSONObject> get_ModuleCase(int projectId, String runName, int cycle) throws Exception {
		return null;
	}

	public List<JSONObject> get_Than_CaseLogByRunTable(int projectId, String runName) throws Exception {
		return null;
	}

	public void insertCaseModule(int cycle, List<JSONObject> list, int projectId) throws Exception {
	}

	public List getcombyrunName(JSONObject param, int projectId) throws SQLException {
		return null;
	}

	public List getcombyrunName(JSONObject param, int projectId, List<AllrunCaselog> caseTableNameList) throws SQLException {
		return null;
	}

	public Map<String, Object> getRunWrongComByCase(JSONObject param, int projectId,
			List<AllrunCaselog> caseTableNameList) throws SQLException {
		return null;
	}

	public JSONObject canclefluencetoreport(String username, String runName,
			Integer ProjectID, JSONArray deleteStr) {
		return null;
	}

	public JSONObject resetfluencetoreport(String username, String runName, Integer projectId, JSONArray caseArr){
		return null;
	}

	@Override
	public void deleteTaskLog(JSONObject params) throws SQLException {
		
	}

    @Override
    public String getImgPath(int projectId, String setName, String runName, String name, String comName)
            throws SQLException {
        return null;
    }

    @Override
    public RunLogInfo getRunLogInfos(Integer projectId, String setName, String runName, String comName, String deviceId)
            throws SQLException {
        return null;
    }
}
