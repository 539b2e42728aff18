/*
 * Stores and reads a project's test-case tree over JDBC, partly in per-project schemas named by
 * setDatabase and partly in unqualified tables such as allcase, sceneallcase and cycle_case. Most
 * methods open their own session, take its connection, run prepared statements and close
 * everything in finally, so no connection is shared between calls. A node's place in the tree is
 * its tier string, one three-digit segment per level chosen by getTier, so subtrees are selected
 * with tier LIKE prefix + '%' and moves rewrite that prefix on every row below. Group and case
 * copies build CaseDataItems trees, reserve ids from sysdao counters and copy rows across allcase
 * and its set, io, dependency and manualcase tables in batches. Run and review statistics fold
 * grouped cycle_case counts into JSON objects per plan, cycle or user.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.io.File;
import java.util.Iterator;
import com.hibernate.mapping.FileManage;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import java.util.regex.Pattern;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.lormeria.cbod.flex.Factory.TCDAOFactroy;
import com.lormeria.cbod.flex.tcd.util.TCUtil;
import java.util.Collection;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO {
	Logger log = Logger.getLogger(TestCaseDAO.class);
	/**
	 * Runtime DAO taken from the factory when this DAO is built; getAllCaseParamsFromDefine gives
	 * it a freshly opened session before each call and closes that session afterwards.
	 */
	private IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();
	/**
	 * Run-list DAO used by addManualCase to write its own copy of the steps through the same
	 * connection as the manualcase rows, so both are committed together.
	 */
	private IRunListDAO runListDAO = McDAOFactory.getInstance()
			.getRunListDAO();

	public TestCaseDAO() {
		// ALLTABLE, an inherited field, is set to "allcase"; the group-removal, copy and structure
		// queries build table names from it, e.g. ALLTABLE + "_set_io" gives allcase_set_io.
		ALLTABLE = "allcase";
	}

	/**
	 * Returns tree rows for one level: with an empty queryStr, the direct children of parentId;
	 * otherwise, every case of the project whose name contains queryStr, at any depth. Each row
	 * carries the case columns plus scene name and requirement id and name, which the two nested
	 * joins supply; a case without a scene or requirement gets nulls there.
	 */
	public JSONArray loadCaseTree(JSONObject param) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			// projectId is read with getInt, so it is a number both when it names the schema and
			// when it is written into the SQL text.
			Integer projectId = param.getInt("projectId");
			session = openSession();
			conn = session.connection();
			sqlstr.append("SELECT pk_id,project_Id," + "fk_scene_id"
					+ "," + "group_name" + "," + "name,"
					+ "table_name" + "," + "version,"
					+ "description,auditing_state,precondition,level,tier,"
					+ "case_req_impact" + "," + "parent_id"
					+ " from ").append(setDatabase(projectId)).append(
					".allcase where project_id=").append(
					param.getInt("projectId"));
			// checkIsNull on queryStr decides which filter is appended here and, further down,
			// whether the one placeholder is bound; the two tests must stay mirror images, or the
			// parameter count will not match the bindings.
			if (StringUtil.checkIsNull(param.getString("queryStr"))) {
				sqlstr.append(" and parent_id = ").append(
						param.getInt("parentId"));
			} else {
				sqlstr.append(" and (name like ?)");
			}

			// The base query becomes derived table a and is left-joined to tc_req_Scene on scene
			// id and project for scene_name and fk_req_id. That result is wrapped once more and
			// left-joined to requirement, so every case row survives both joins.
			String sqlScene = "select a.*,b.scene_name,b.fk_req_id from ("
					+ sqlstr.toString() + ") a left join "
					+ setDatabase(projectId)
					+ ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
			String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from ("
					+ sqlScene + ") a left join " + setDatabase(projectId)
					+ ".requirement b on a.fk_req_id = b.rqId and "
					+ "a.project_Id = b.project_Id";
			// Rows come back in ascending pk_id order rather than by name.
			sqlReq += " order by a.pk_id";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			if (!StringUtil.checkIsNull(param.getString("queryStr"))) {
				// The search text is wrapped in % on both sides, so "log" matches both "login" and
				// "catalog".
				pstmt.setString(1, "%" + param.getString("queryStr") + "%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("group_name", rSet.getString("group_name"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("version", rSet.getString("version"));
				json.put("description", rSet.getString("description"));
				json
						.put("auditing_state", rSet
								.getInt("auditing_state"));
				json.put("precondition", rSet
						.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet
						.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet
						.getInt("case_req_impact"));
				json.put("parentId", rSet
						.getInt("parent_id"));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Lists id, name and creator of the direct children of parentId, optionally narrowed by a text
	 * match on name or pk_id and by level, and wraps them as {success: true, rows}. Unlike
	 * loadCaseTree, the search stays within parentId.
	 */
	public JSONObject loadCaseList(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			Integer projectId = param.getInt("projectId");
			session = openSession();
			conn = session.connection();
			sqlstr.append(
					"SELECT pk_id,name,created_User from ").append(
					setDatabase(projectId)).append(
					".allcase where project_id=").append(
					param.getInt("projectId"));
			sqlstr.append(" and parent_id = ").append(param.getInt("parentId"));
			if (!StringUtil.checkIsNull(param.getString("queryStr"))) {
				// Both placeholders receive the same %text% value, and LIKE compares pk_id as
				// text, so "12" matches ids 12, 112 and 120.
				sqlstr.append(" and (name like ? or pk_id like ?)");
			}
			if (param.containsKey("level")) {
				// level is read with getInt, so only a number is appended to the SQL text; when
				// the key is absent, all levels are listed.
				sqlstr.append(" and level=").append(param.getInt("level"));
			}
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!StringUtil.checkIsNull(param.getString("queryStr"))) {
				pstmt.setString(1, "%" + param.getString("queryStr") + "%");
				pstmt.setString(2, "%" + param.getString("queryStr") + "%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("createUserName", rSet
						.getString("created_User"));
				jsonArr.add(json);
			}
			returnJson.put("success", true);
			returnJson.put("rows", jsonArr);
			return returnJson;
		} catch (Exception ex) {
			// success is set to false, but the exception is rethrown, so the caller never receives
			// this object.
			returnJson.put("success", false);
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Returns id, name, level and tier of the children of parentId that belong to no scene; both a
	 * NULL fk_scene_id and a value below 1 count as no scene. Both ids are ints, so appending them
	 * keeps the SQL text numeric.
	 */
	public JSONArray getChildrenByParentId(int parentId, int projectId)
			throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr.append(
					"SELECT pk_id,name,level,tier from ").append(
					setDatabase(projectId)).append(
					".allcase where project_id=").append(projectId).append(
					" and (fk_scene_id is null or fk_scene_id<1) and parent_Id=").append(
					parentId);
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("level", rSet.getInt("level"));
				json.put("tier", rSet.getString("tier"));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Exports every case under a tier prefix together with its manual steps, one map per joined
	 * row, so a case with three steps yields three maps. Each map also gets a backslash-separated
	 * path of names, built from the paths of rows read earlier.
	 */
	public List<HashMap<String, String>> outportdCaseByTier(Integer projectId,
			String tier, String parentPath) throws SQLException {
		// The session is opened before try, so only failures after this point reach the finally
		// that closes it.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HashMap<String, String>> caseList = new ArrayList<HashMap<String, String>>();
		// The left join keeps cases without steps, and the mc.project_id IS NULL test keeps those
		// rows through the WHERE; their step columns are null. Rows arrive ordered by parent_id,
		// pk_id and step seq.
		String sql = "SELECT c.pk_id, c.table_name, c.name, c.parent_id,c.table_name, mc.seq, mc.contant, mc.table_name, mc.expected_result "
				+ "FROM " + setDatabase(projectId) + ".allcase as c "
				+ "left join " + setDatabase(projectId) + ".manualcase as mc "
				+ "on c.table_name = mc.table_name "
				+ "where c.project_id = ? "
				+ "and (mc.project_id = ? or mc.project_id is null) and c.tier like ? "
				+ "order by c.parent_id,c.pk_id,mc.seq";
		try {
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		// tier + "%" matches the node with exactly that tier and every node whose tier starts with
		// it, e.g. "001" matches "001" and "001004000".
		ps.setString(3, tier + "%");
		rs = ps.executeQuery();
		HashMap<Integer, String> casePath = new HashMap<Integer, String>();
		while (rs.next()) {
			HashMap<String, String> caseObj = new HashMap<String, String>();
			caseObj.put("id", rs.getString("c.pk_id"));
			caseObj.put("name", rs.getString("c.name"));
			caseObj.put("caseTableName", rs.getString("c.table_name"));
			caseObj.put("parentId", rs.getString("c.parent_id"));
			caseObj.put("seq", rs.getString("mc.seq"));
			caseObj.put("contant", rs.getString("mc.contant"));
			caseObj.put("stepTableName", rs.getString("mc.table_name"));
			caseObj.put("expResult", rs.getString("mc.expected_result"));
			// casePath maps pk_id to path. A row whose parent was not read earlier starts a path
			// from its own name; otherwise the path is the parent's path, a backslash and the
			// name, e.g. group "A" read first and then case "b" gives "A\b".
			if (!casePath.containsKey(rs.getInt("parent_id"))) {
				caseObj.put("path", rs.getString("name"));
			} else {
				caseObj.put("path", casePath.get(rs.getInt("parent_id"))
						+ "\\" + rs.getString("name"));
			}
			// Every row stores its path, groups included, so later rows can extend it; the
			// repeated rows of a case with several steps store the same value again.
			casePath.put(rs.getInt("pk_id"), caseObj.get("path"));
			// Rows with no case table name, as group rows have, help build paths but are not
			// exported.
			if (caseObj.get("caseTableName") == null
					|| caseObj.get("caseTableName").equals("")) {
				continue;
			}
			caseList.add(caseObj);
		}
		return caseList;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Returns the component references of one case set (its allcase_set rows). Each gets its
	 * dependency string from getCaseDepends and, when one is stored, its refresh state label.
	 */
	public JSONArray queryTestCaseDepend(JSONObject param) throws SQLException {
		JSONArray jsonArr = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// queryDependCom always returns a new array, so a set with no references gives an
			// empty array here.
			jsonArr = queryDependCom(stmt, param);
			if (jsonArr != null) {
				// getRefleshState is asked for object type 4 on this set and returns states keyed
				// by component id and case name; addDependCom and refleshDependCom pass the same
				// type value.
				Map<String, Integer> stateMap = getRefleshState(param
						.getString("tableName"),
						4, conn, param
								.getInt("projectId"));
				int size = jsonArr.size();
				String dependStr = null;
				for (int i = 0; i < size; i++) {
					JSONObject json = jsonArr.getJSONObject(i);

					if (json.getInt("type") == -1) {
						json.put("stateDepend",
								IFINALNAME.refleshStates[2]);
						continue;
					}

					// Dependencies are fetched one reference at a time on the shared Statement, so
					// a set with n references runs n extra queries.
					dependStr = getCaseDepends(
							json.getString("case_name"), param
									.getString("tableName"),
							DEP_TYPE.DEPEND, stmt, param.getInt("projectId"));
					json.put("comDepends", dependStr);
					// The key is fk_com_id followed directly by case_name with no separator, e.g.
					// 12 and "login" give "12login".
					String key = json.getString("fk_com_id").concat(
							json.getString("case_name"));
					if (stateMap.get(key) != null) {
						json.put("stateDepend",
								IFINALNAME.refleshStates[Integer.parseInt(stateMap
										.get(key).toString())]);
					}
				}
				return jsonArr;
			}

		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Looks up one case's scene and requirement and returns them under both reqSceneObj and
	 * reqObj, which hold the same JSON object; an unknown case gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> queryCaseComParamInfo(JSONObject param)
			throws SQLException {
		JSONObject json = new JSONObject();
		Map<String, Object> map = new HashMap<String, Object>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			String table_name = "";
			// The innermost select picks the case by project and pk_id, both ints read with
			// getInt, before the scene and requirement left joins; only the first returned row is
			// used.
			String sqlReq = "select c.table_name,c.scene_name,b.name ReqName,b.RQID reqID from ("
					+ "select a.*,b.scene_name,b.fk_req_id from (SELECT pk_id,project_Id,fk_scene_id,table_name from "
					+ setDatabase(projectId)
					+ ".allcase where project_id="
					+ projectId
					+ " and pk_id = "
					+ caseId
					+ ") a left join "
					+ setDatabase(projectId)
					+ ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id"
					+ ") c left join "
					+ setDatabase(projectId)
					+ ".requirement "
					+ "b on c.fk_req_id = b.rqId and c.project_Id = b.project_Id";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			rSet = pstmt.executeQuery();
			if (rSet.next()) {
				json.put("sceneName", rSet.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				map.put("reqSceneObj", json);
				map.put("reqObj", json);
				table_name = rSet.getString("table_name");
			}
			if ((table_name != "") && (json.containsKey("sceneName"))
					&& (!json.get("sceneName").equals(""))) {
				map.put("correlationReqName", "");
			}

		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return map;
	}

	/**
	 * Reads the allcase_set rows of the set named by param.tableName, left-joined to component for
	 * module name, runner and script, ordered by wl_action, and maps each to JSON. It runs on the
	 * caller's connection through stmt and closes only its own statement and result set.
	 */
	private JSONArray queryDependCom(Statement stmt, JSONObject param)
			throws SQLException {
		Integer projectId = param.getInt("projectId");
		JSONArray jsonArr = new JSONArray();
		ResultSet rs = null;
		StringBuffer sqlstr = new StringBuffer();
		sqlstr
				.append(
						"SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data,"
								+ "a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver,b.runnerid runnerid,b.scriptname,a.fk_com_id "
								+ "FROM ").append(setDatabase(projectId)).append(
						".allcase_set").append(
						" a left join ").append(setDatabase(projectId)).append(
						".component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id").append(
						" where a.project_id=").append(
						param.getInt("projectId")).append(" and set_Name=?")
				.append(" order by wl_action");
		log.info("sql:" + sqlstr.toString());
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(
				sqlstr.toString());
		pstmt.setString(1, param.getString("tableName"));
		rs = pstmt.executeQuery();
		// Every row gets type 2. Null role, description and script name become "" and the others
		// are trimmed. A runner id of 0, which getInt also returns for SQL NULL, becomes -1.
		while (rs != null && rs.next()) {
			JSONObject json = new JSONObject();
			json.put("case_name", rs.getString("name").trim());
			json.put("type", 2);
			json.put("modulename", rs.getString("protype"));
			json.put("case_role", rs.getString("role") == null ? "" : rs
					.getString("role").trim());
			json.put("version", rs.getString("ver"));
			json.put("description", rs.getString("descrp") == null ? "" : rs
					.getString("descrp").trim());
			json.put("scriptName", rs.getString("scriptname") == null ? "" : rs
					.getString("scriptname").trim());
			json.put("runnerid", rs.getInt("runnerid") == 0 ? -1 : rs
					.getInt("runnerid"));

			// fk_com_id is kept so queryTestCaseDepend can build its state key from it.
			json.put("fk_com_id", rs.getInt("fk_com_id"));
			jsonArr.add(json);
		}
		rs.close();
		pstmt.close();
		return jsonArr;
	}

	/**
	 * Adds one component reference to a case set in one transaction. It takes the next wl_action,
	 * inserts the allcase_set row, then adds dependencies, io arguments and the refresh relation,
	 * and commits only after all four succeed.
	 */
	public void addDependCom(Allcase acase, List<String> depends,
			List<Argument> ioList) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		try {
			Integer projectId = acase.getProjectId();
			session = openSession();
			conn = session.connection();
			// Auto-commit is switched off so the insert here and the writes in the helper calls
			// share one commit or one rollback.
			conn.setAutoCommit(false);
			StringBuffer sqlstr = new StringBuffer();
			int wl_action = 0;
			// max(wl_action) always returns one row. For an empty set it is NULL, which getInt
			// reads as 0, so the first reference gets 1 and later ones get the maximum plus one,
			// e.g. actions 1 to 3 give 4.
			sqlstr
					.append("select max(wl_action) from ")
					.append(setDatabase(projectId))
					.append(
							".allcase_set where project_Id = ? and table_name = ?");
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setInt(1, acase.getProjectId());
			stmt.setString(2, acase.getTableName());
			rset = stmt.executeQuery();
			if (rset.next()) {
				wl_action = rset.getInt(1);
				wl_action++;
			}
			sqlstr = new StringBuffer();
			// No column list is given, so values fill the table's columns in order. Two columns
			// are fixed to 0, case type is 2, three text fields are "", and parameters 7 and 12
			// both take the case's table name.
			sqlstr.append("insert into ").append(setDatabase(projectId)).append(
					".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)");
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setInt(1, acase.getProjectId());
			stmt.setString(2, acase.getCaseName());
			stmt.setString(3, acase.getName());
			stmt.setInt(4, 2);
			stmt.setString(5, acase.getDependRole());
			stmt.setString(6, "");
			stmt.setString(7, acase.getTableName());
			stmt.setInt(8, wl_action);
			stmt.setString(9, "");
			stmt.setString(10, "");
			stmt.setString(11, acase.getDescription());
			stmt.setString(12, acase.getTableName());
			stmt.setInt(13, acase.getFkComId());
			log.info(sqlstr);
			stmt.execute();
			// The helpers receive conn, so a failure in any of them lets the catch below roll back
			// the new set row as well.
			addDepend(acase.getCaseName(), acase.getTableName(), acase
					.getProjectId(), conn, depends);
			addIoArg(0, acase.getTableName(), acase
					.getProjectId(), conn, ioList);
			addRefleshRelation(acase.getTableName(), acase.getFkComId()
					.toString(), acase.getCaseName(),
					4, conn, acase.getProjectId());
			conn.commit();
		} catch (SQLException sex) {
			conn.rollback();
			throw sex;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}

	/**
	 * Replaces one reference in a set. The allcase_set row stored under oldName gets the new name,
	 * component, class, role and description, and its dependency and io rows are deleted and
	 * re-added from the given lists, all in one transaction.
	 */
	public void updateDependCom(Allcase acase, String oldName,
			List<String> depends, List<Argument> ioList) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sqlstr = new StringBuffer();
			sqlstr
					.append(
							"update ")
					.append(setDatabase(acase.getProjectId()))
					.append(
							".allcase_set "
									+ " set case_name=?,fk_com_id=?,case_clazz=?,case_role=?,description=?"
									+ " where project_id=? and case_name = ? and set_Name = ?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, acase.getCaseName());
			stmt.setInt(2, acase.getFkComId());
			stmt.setString(3, acase.getName());
			stmt.setString(4, acase.getDependRole());
			stmt.setString(5, acase.getDescription());
			stmt.setInt(6, acase.getProjectId());
			// The row is found by oldName, so one call can rename the reference and change its
			// component.
			stmt.setString(7, oldName);
			stmt.setString(8, acase.getTableName());
			stmt.execute();

			// Removal uses oldName because the existing dependency and io rows were stored under
			// it; the add calls below use the new name.
			List<String> caseNames = new ArrayList<String>();
			caseNames.add(oldName);
			removeDepend(acase.getTableName(), caseNames, conn, acase
					.getProjectId());
			removeIoArg(4, acase.getTableName(),
					caseNames, conn, acase.getProjectId());

			addDepend(acase.getCaseName(), acase.getTableName(), acase
					.getProjectId(), conn, depends);
			addIoArg(0, acase.getTableName(), acase
					.getProjectId(), conn, ioList);
			conn.commit();
		} catch (SQLException sex) {
			conn.rollback();
			throw sex;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}

	/**
	 * Rebuilds the io arguments of the listed references in one set. Their dependency and io rows
	 * are deleted, io rows are re-added from comData for each entry of param.detail by its
	 * fk_com_id, and their refresh relation is updated, all committed together.
	 */
	public void refleshDependCom(JSONObject param, List<String> caseNames,
			Map<Integer, List<Argument>> comData) throws SQLException {
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			JSONArray jsonArr = param.getJSONArray("detail");
			removeDepend(param.getString("tableName"), caseNames, conn, param
					.getInt("projectId"));
			removeIoArg(-1,
					param.getString("tableName"), caseNames, conn, param
							.getInt("projectId"));
			List<Argument> ioList = null;
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				// comData is keyed by component id; a component absent from the map passes null to
				// addIoArg.
				ioList = comData.get(json.getInt("fk_com_id"));
				addIoArg(4, param
						.getString("tableName"), param.getInt("projectId"),
						conn, ioList);
			}
			// The single set name is wrapped in a list because updateRefleshRelation takes several
			// set names at once.
			List<String> tableNameList = new ArrayList<String>(1);
			tableNameList.add(param.getString("tableName"));
			updateRefleshRelation(tableNameList, null, caseNames, 0,
					4, stmt, param
							.getInt("projectId"));
			conn.commit();
		} catch (SQLException sex) {
			conn.rollback();
			throw sex;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}

	/**
	 * Saves a case's precondition and replaces its manual steps. The allcase row gets the
	 * precondition and run_state 0, old manualcase rows of the table are deleted, and the steps
	 * are batch-inserted. The run-list DAO then writes its own copy on the same connection before
	 * the commit.
	 */
	public void addManualCase(Allcase acase, List<ManualCase> steps,
			String userName) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			String sql = "update " + setDatabase(acase.getProjectId())
					+ ".allcase " + "set precondition = ?, "
					+ "run_state = 0 " + "where pk_id = ? and project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, acase.getPrecondition());
			pstmt.setInt(2, acase.getPkId());
			pstmt.setInt(3, acase.getProjectId());
			pstmt.executeUpdate();
			// Each statement is closed before pstmt is reused for the next one.
			pstmt.close();

			sql = "delete from " + setDatabase(acase.getProjectId())
					+ ".manualcase where table_Name =? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, acase.getTableName());
			pstmt.setInt(2, acase.getProjectId());
			pstmt.execute();
			pstmt.close();

			sql = "insert into " + setDatabase(acase.getProjectId())
					+ ".manualcase "
					+ "(seq,contant,project_id,table_name,expected_result,created_date,designer,description) values (?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			// seq is the position in the list plus one, so three steps get 1, 2 and 3 whatever
			// their own sequence fields hold; importSceneSteps keeps the given sequences instead.
			for (int i = 0; i < steps.size(); i++) {
				int count = 1;
				ManualCase mcase = steps.get(i);
				pstmt.setInt(count++, i + 1);
				pstmt.setString(count++, mcase.getStep());
				pstmt.setInt(count++, acase.getProjectId());
				pstmt.setString(count++, acase.getTableName());
				pstmt.setString(count++, mcase.getExpectedResult());
				// A timestamp is taken for each step, so the rows of one call can carry slightly
				// different times.
				Timestamp time = StringUtil.getNow();
				pstmt.setTimestamp(count++, time);
				pstmt.setString(count++, userName);
				pstmt.setString(count++, mcase.getDescription());
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			runListDAO.addMcmCaseStepsBaseinfo(conn, steps, acase
					.getTableName(), acase.getPrecondition(), acase
					.getProjectId());
			conn.commit();
		} finally {
			// pstmt is closed on its own because the second call uses the statement slot for stmt.
			closeSession(null, pstmt, null, null);
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Returns a case's manual steps ordered by seq, with null texts turned into "" and the others
	 * trimmed. When the case has no steps the result is null rather than an empty list, so callers
	 * must test for null.
	 */
	public List<ManualCase> queryManualCase(String tableName, int projectId)
			throws SQLException {
		List<ManualCase> stepList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select seq,contant,expected_result,description"
					+ " from " + setDatabase(projectId) + ".manualcase"
					+ " where table_name = ?" + " and project_id = ?"
					+ " order by seq";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (stepList == null) {
					stepList = new ArrayList<ManualCase>();
				}
				ManualCase mc = new ManualCase();
				mc.setSequence(rset.getInt(1));
				mc.setStep(rset.getString(2) == null ? "" : rset.getString(2)
						.trim());
				mc.setExpectedResult(rset.getString(3) == null ? "" : rset
						.getString(3).trim());
				mc.setDescription(rset.getString(4) == null ? "" : rset
						.getString(4).trim());
				stepList.add(mc);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return stepList;
	}

	/**
	 * True only when the set row stored under oldName exists and still points at fkComId; a
	 * missing row or a different component gives false.
	 */
	public boolean isNeedToLoadComData(String oldName, String tableName,
			int fkComId, int projectId) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select fk_com_id from "
					+ setDatabase(projectId)
					+ ".allcase_set where case_Name=? and project_Id = ? and set_Name=?";
			log.info(sql);
			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, oldName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				if (rset.getInt(1) == fkComId) {
					flag = true;
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * Delegates to the runtime DAO after giving it a freshly opened session, and closes that
	 * session afterwards. projectid must parse as an int, or NumberFormatException is thrown.
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet set,
			String projectid) throws Exception {
		Session session = null;
		Map<String, String> args = null;
		try {
			session = openSession();
			rtDao.setSession(session);
			args = rtDao.getAllCaseParamsFromDefine(set, Integer
					.parseInt(projectid));
		} finally {
			closeSession(null, null, null, session);
		}
		return args;
	}

	/**
	 * Creates a group node. A pk_id is drawn from the allcase counter, the node is filled from
	 * param with parentTier as its starting tier, and TcCaseDeal.generateCaseGroup writes it. The
	 * method is synchronized on this DAO, so two calls through one instance do not interleave.
	 */
	public synchronized JSONObject addGroup(JSONObject param) throws Exception {
		JSONObject returnInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlstr = null;
		int rqId = -1;
		int id = 0;
		int parent_Id = param.getInt("parentId");
		int projectId = param.getInt("projectId");
		String parentTier = param.getString("parentTier");
		String userName = param.getString("userName");
		try {
			id = sysdao.increaseTranIndex("allcase", projectId);
			Allcase group = new Allcase();
			group.setParentId(parent_Id);
			group.setPkId(id);
			group.setProjectId(projectId);
			group.setName(param.getString("name"));
			group.setGroupName(param.getString("group"));
			group.setDescription(param.getString("desc"));
			group.setTier(param.getString("parentTier"));
			TcCaseDeal.generateCaseGroup(null, group, userName, projectId,
					null, null);
			// The tier is read back from the group after generateCaseGroup runs, so any tier that
			// call sets is the one returned.
			returnInfo.put("pkId", id);
			returnInfo.put("tier", group.getTier());
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return returnInfo;
	}

	/**
	 * Renames a group and sets its description, then writes the new name into group_name of its
	 * direct children; both updates commit together.
	 */
	public void updateGroup(String name, int pkId, int projectId, String desc)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			sqlstr = "update ".concat(setDatabase(projectId)).concat(
					".allcase set name = ?,DESCRIPTION=? where pk_id = ? and project_id = ?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);

			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, desc);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();

			// rename the group on its children
			sqlstr = "update ".concat(setDatabase(projectId)).concat(
					".allcase set group_name = ? where parent_id = ? and project_id = ?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);

			i = 1;
			stmt.setString(i++, name);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();

			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Deletes a group subtree in one transaction. getSelectNode collects every node under tier
	 * plus one entry for the group itself. Each node's allcase row is deleted, and nodes with a
	 * table name also lose their manual steps, set, dependency and io rows and have their refresh
	 * entries updated. Attached files are then removed, and after commit the deleted names are
	 * recorded through saveDeletedDataList.
	 */
	public JSONObject removeCaseGroup(JSONObject param, String lang)
			throws Exception {
		JSONObject returnInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;

		PreparedStatement nodeStmt = null;
		PreparedStatement nodeDependStmt = null;
		PreparedStatement nodeDependDep = null;
		PreparedStatement nodeDependIo = null;
		PreparedStatement manualStmte = null;
		PreparedStatement updateRefleshStmt = null;
		List<String[]> deleteNodeList = new ArrayList<String[]>();
		List<String> deleteNode = new ArrayList<String>();
		int parentId = param.getInt("parentId");
		String tier = param.getString("tier");
		String path = param.getString("path");
		Integer projectId = param.getInt("projectId");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// roleMap is passed as null; lang selects the language of the label given to the group
			// entry.
			getSelectNode(parentId, path, null, deleteNodeList, stmt, projectId,
					lang, tier);
			// getSelectNode always appends the group entry, so after a successful lookup this
			// block always runs, even when no row matched the tier.
			if (deleteNodeList.size() > 0) {
				String updateReflshSql = "update "
						+ setDatabase(projectId.intValue())
						+ ".tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?";
				String deleteManual = "DELETE FROM "
						+ setDatabase(projectId.intValue())
						+ ".manualcase WHERE table_name=? AND project_id=?";
				String deleteCaseDepend = "delete from "
						.concat(setDatabase(projectId)).concat(".").concat(
								ALLTABLE).concat(
								"_set where project_id=? and set_name= ?");
				String deleteCaseDependDep = "delete from "
						.concat(setDatabase(projectId)).concat(".").concat(
								ALLTABLE).concat(
								"_set_dep where project_id=? and set_name= ?");
				String deleteCaseDependIo = "delete from "
						.concat(setDatabase(projectId)).concat(".").concat(
								ALLTABLE).concat(
								"_set_io where project_id=? and set_name= ?");
				String deleteCase = "delete from ".concat(
						setDatabase(projectId)).concat(".").concat(ALLTABLE)
						.concat("  where project_id = ?  and pk_id=?");
				nodeStmt = conn.prepareStatement(deleteCase);

				int caseAndGruopcount = 0;
				int allcaseCount = 0;
				StringBuffer pkid = new StringBuffer();
				// Each entry is {pk_id, name, table_name}; the group entry added last has a null
				// table name, so it only receives the allcase delete.
				for (String[] nodeinfo : deleteNodeList) {
					caseAndGruopcount++;
					deleteNode.add(nodeinfo[1]);
					if (nodeinfo[2] != null) {
						// The five case-only statements are prepared on the first node that has a
						// table name, so a subtree of groups alone prepares none of them.
						if (allcaseCount == 0) {
							updateRefleshStmt = conn
									.prepareStatement(updateReflshSql);
							manualStmte = conn.prepareStatement(deleteManual);
							nodeDependStmt = conn
									.prepareStatement(deleteCaseDepend);
							nodeDependDep = conn
									.prepareStatement(deleteCaseDependDep);
							nodeDependIo = conn
									.prepareStatement(deleteCaseDependIo);
						}
						// The refresh rows are updated, not deleted: rows of obj_type 9 whose
						// depend_obj is this set get update_mode 2.
						updateRefleshStmt.setInt(1, 2);
						updateRefleshStmt.setInt(2, projectId);
						updateRefleshStmt
								.setInt(3, 9);
						updateRefleshStmt.setString(4, nodeinfo[2]);
						updateRefleshStmt.addBatch();

						manualStmte.setString(1, nodeinfo[2]);
						manualStmte.setInt(2, projectId);
						manualStmte.addBatch();

						nodeDependStmt.setInt(1, projectId);
						nodeDependStmt.setString(2, nodeinfo[2]);
						nodeDependStmt.addBatch();

						nodeDependDep.setInt(1, projectId);
						nodeDependDep.setString(2, nodeinfo[2]);
						nodeDependDep.addBatch();

						nodeDependIo.setInt(1, projectId);
						nodeDependIo.setString(2, nodeinfo[2]);
						nodeDependIo.addBatch();

						allcaseCount++;

						// pkid grows into an OR list such as "fk_id = 5 or fk_id = 9" for
						// removeFileByCaseId; the ids pass through parseInt, so only digits enter
						// the text.
						if (pkid.length() > 0) {
							pkid.append(" or ");
						}
						pkid.append("fk_id = ").append(
								Integer.parseInt(nodeinfo[0]));
					}
					nodeStmt.setInt(1, projectId);
					nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt.addBatch();
					// Case-only batches flush every 100 cases and the allcase delete every 100
					// nodes; the counters differ because group entries count only toward the
					// second.
					if (allcaseCount > 0 && (allcaseCount) % 100 == 0) {
						updateRefleshStmt.executeBatch();
						manualStmte.executeBatch();
						nodeDependStmt.executeBatch();
						nodeDependIo.executeBatch();
						nodeDependDep.executeBatch();
					}
					if (caseAndGruopcount % 100 == 0) {
						nodeStmt.executeBatch();
					}

				}

				// What is left in each batch runs here; the case-only statements exist only when
				// at least one case was seen.
				if (allcaseCount > 0) {
					updateRefleshStmt.executeBatch();
					manualStmte.executeBatch();
					nodeDependStmt.executeBatch();
					nodeDependIo.executeBatch();
					nodeDependDep.executeBatch();
				}
				nodeStmt.executeBatch();

				if (pkid.length() > 0) {
					removeFileByCaseId(path, pkid, stmt, projectId);
				}
			}

			conn.commit();
		} finally {
			// Each statement is closed on its own; closeSession is given null for the parts it
			// should leave alone.
			closeSession(null, updateRefleshStmt, null, null);
			closeSession(null, nodeStmt, null, null);
			closeSession(null, nodeDependIo, null, null);
			closeSession(null, nodeDependDep, null, null);
			closeSession(null, manualStmte, null, null);
			closeSession(null, nodeDependStmt, null, null);
			closeSession(null, stmt, conn, session);
		}
		// The deleted names are recorded after the session is closed, so this is not part of the
		// delete transaction and happens only after a successful commit.
		if (deleteNodeList.size() > 0) {
			saveDeletedDataList(4, deleteNode, param
					.getString("userName"), projectId);
		}
		return returnInfo;
	}

	/**
	 * Fills deleteNodeList with {pk_id, name, table_name} for every node whose tier starts with
	 * tier. It then appends one entry for parentId whose name is the localized group label joined
	 * to group_name and whose table name is null. path and roleMap are not read.
	 */
	private void getSelectNode(Integer parentId, String path,
			Map<String, String> roleMap, List<String[]> deleteNodeList,
			Statement stmt, Integer projectId, String lang, String tier)
			throws SQLException, Exception {
		String value = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		List<String[]> groups = new ArrayList<String[]>();
		String group_name = "";
		try {
			sqlstr
					.append("select pk_id,name,table_name,auditing_state,group_name from")
					.append(" ").append(setDatabase(projectId)).append(".")
					.append(ALLTABLE).append(" a where a.project_id=").append(
							projectId).append(
							" and a.tier like ?");
			log.info(sqlstr);
			// The query runs on a statement prepared from the caller's connection, so tier is
			// bound rather than written into the text.
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			pstmt.setString(1, tier + "%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[4];
				tmp[0] = rset.getString(1);// 编号;
				tmp[1] = rset.getString(2);// 名称;
				tmp[2] = rset.getString(3);// table_name;
				tmp[3] = rset.getString(4);// auditing_state;
				// group_name keeps the value of the last row read, so the appended label uses
				// whichever row came last.
				group_name = rset.getString(5);
				groups.add(tmp);
			}
			rset.close();
			// Rows are buffered first and copied after the result set is closed; auditing_state,
			// read into tmp[3], is dropped in the copy.
			for (String[] tmp : groups) {
				deleteNodeList.add(new String[] { tmp[0], tmp[1], tmp[2] });
			}
			value = TCLang.getString("testCaseDao.caseGroup", lang);
			String[] nodeInfo = new String[3];
			nodeInfo[0] = parentId.toString();
			nodeInfo[1] = value + group_name;
			deleteNodeList.add(nodeInfo);
		} finally {
			// Only this method's statement and result set are closed; the caller's connection
			// stays open for the deletes.
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Creates a leaf case. pk_id comes from the allcase counter and the table name is "Set" plus
	 * the next set_allcase value, e.g. 57 gives "Set57". TcCaseDeal.addLeaf writes the rows on a
	 * connection with auto-commit off, and both values are returned after the commit.
	 */
	public synchronized JSONObject addCase(Allcase acase, String userName)
			throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			int id = sysdao.increaseTranIndex("allcase", acase
					.getProjectId());
			acase.setPkId(id);
			String tableName = "Set"
					+ sysdao.increaseTranIndex("set_allcase",
							acase.getProjectId());
			acase.setTableName(tableName);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			TcCaseDeal.addLeaf(acase, userName, conn);
			conn.commit();
			returnJson.put("pkId", id);
			returnJson.put("tableName", tableName);
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * Overwrites name, version and description of one allcase row and commits; a missing row
	 * changes nothing.
	 */
	public void updateCase(String name, String version, String remark,
			int pkId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "update ".concat(setDatabase(projectId)).concat(
					".allcase set name=?,version=?,description=?")
					.concat(" where pk_id = ? and project_id = ?");
			log.info("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, remark);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}

	}

	/**
	 * 更新大属性,0--success,1--名称重复
	 */
	public int saveCaseAttributeInfo(String name, String version,
			String remark, int pkId, int projectId, int parentId,
			List<String[]> attributeValueList) throws SQLException {
		// The duplicate check and the update share one connection with auto-commit off. The early
		// return of 1 leaves before any update, and finally closes the session.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			//如果名称重复则无法插入
			String sqlstr = "select pk_id from ".concat(setDatabase(projectId)).concat(".allcase " +
					"where project_id=? and parent_id=? and name=?");
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setInt(2, parentId);
			stmt.setString(3, name);
			rset = stmt.executeQuery();
			// Only another row with the same name under parentId blocks the save, so saving a case
			// under its unchanged name goes through.
			if(rset.next()){
				if(rset.getInt(1)!=pkId){
					return 1;
				}
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append("update ".concat(setDatabase(projectId)).concat(
					".allcase set name=?,version=?,description=?"));
			// Each attributeValueList entry is {column number, value}; the number becomes part of
			// the column name, e.g. {"3", "high"} adds attribute_3=? and binds "high".
			for(String[] value : attributeValueList){
				sb.append(",attribute_").append(value[0]).append("=?");
			}
			sb.append(" where pk_id = ? and project_id = ?");
			log.debug("sql:" + sb.toString());
			stmt.clearParameters();
			stmt = conn.prepareStatement(sb.toString());
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, remark);
			// Values are bound in the order the columns were appended, after description and
			// before the two WHERE keys.
			for(String[] value : attributeValueList){
				stmt.setString(i++, value[1]);
			}
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * Deletes one case and its manual steps in one transaction, passing one-element name and table
	 * lists to the inherited removeLeaf. The user name is stored in the instance field username
	 * first, a field copyCaseBath also reads. Returns null.
	 */
	public synchronized JSONObject removeCase(JSONObject param)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			String name = param.getString("name");
			String tableName = param
					.getString("tableName");
			int projectId = param.getInt("projectId");
			username = param.getString("userName");
			List<String> nameList = new ArrayList<String>();
			nameList.add(name);
			List<String> tableNameList = new ArrayList<String>();
			tableNameList.add(tableName);
			removeLeaf(nameList, tableNameList, projectId, conn, stmt,
					ALLTABLE);
			removeManualCaseOfCase(tableNameList, projectId, stmt);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return null;
	}
	
	/**
	 * Same steps as removeCase: the case's leaf rows and manual steps are removed and committed
	 * together, and null is returned.
	 */
	public synchronized JSONObject deleteUseCase(JSONObject param)
	throws SQLException {
	Session session = null;
	Connection conn = null;
	Statement stmt = null;
	try {
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		stmt = conn.createStatement();
		String name = param.getString("name");
		String tableName = param
				.getString("tableName");
		int projectId = param.getInt("projectId");
		username = param.getString("userName");
		List<String> nameList = new ArrayList<String>();
		nameList.add(name);
		List<String> tableNameList = new ArrayList<String>();
		tableNameList.add(tableName);
		removeLeaf(nameList, tableNameList, projectId, conn, stmt,
				ALLTABLE);
		removeManualCaseOfCase(tableNameList, projectId, stmt);
		conn.commit();
	} finally {
		closeSession(null, stmt, conn, session);
	}
	return null;
}

	/**
	 * Dispatches on type: 1 copies a group subtree, 2 copies one case, and any other value returns
	 * an empty object.
	 */
	public JSONObject pasteCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		int type = param.getInt("type");
		switch (type) {
		case 1:
			returnJson = copyGroup(param);
			break;
		case 2:
			returnJson = copyCase(param);
			break;
		}
		return returnJson;
	}

	/**
	 * Copies a group subtree under targetId in two phases. First, getCaseStructureByPKID reads the
	 * source subtree into root, counting rows in count[0] and level-1 rows in count[1], and that
	 * session is closed. Then blocks of those sizes are reserved from the allcase and set_allcase
	 * counters, pasteCaseGroup numbers the tree from them, and copyCaseBath writes everything in
	 * one transaction.
	 */
	private JSONObject copyGroup(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		CaseDataItems root = null;
		PreparedStatement pstmt = null;

		try {
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName = param.getString("sourceName");
			// count starts at {1, 0}; each row of the subtree adds 1 to the first and each level-1
			// row adds 1 to the second.
			Integer[] count = new Integer[] { 1, 0 };
			int tableid = 0;
			int pkid = 0;

			session = openSession();
			conn = session.connection();

			String targetGroup = param.getString("targetGroup");
			int targetId = param.getInt("targetId");
			int sourceId = param.getInt("sourceId");
			String tier = param.getString("tier");
			String targetTier = param.getString("targetTier");

			root = new CaseDataItems();
			root.setGroupName(targetGroup);
			root.setParentId(targetId);
			root.setPk_id(sourceId);
			root.setTier(tier);
			root.setTargetTier(targetTier);
			getCaseStructureByPKID(root, conn, projectId, count);
			// The structure read has its own session, closed before the counters advance, so it is
			// not part of the copy transaction.
			closeSession(session);

			// The value returned for each counter is used as the first of the reserved numbers,
			// and pasteCaseGroup hands them out in order from there.
			pkid = sysdao
					.increaseTranLenIndex("allcase", count[0],
							projectId);
			tableid = sysdao.increaseTranLenIndex("set_allcase",
					count[1], projectId);

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			Integer[] ids = new Integer[] { pkid, tableid };
			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();
			// The copied root is named accessory + source name + "_" + first id, e.g. "copy_",
			// "Login" and 120 give "copy_Login_120".
			root.setCaseName(accessory.concat(sourceName + "_" + pkid));
			pasteCaseGroup(ids, root, addCaseInfo, projectId);

			// 复制进入分组表,case表,set表
			copyCaseBath(addCaseInfo, projectId, conn);

			returnJson.put("pkId", pkid);
			returnJson.put("name", root.getCaseName());
			returnJson.put("tier", root.getTier());
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * Copies one case under targetId. A set number and a case id are reserved, the copy's table is
	 * "Set" + set number, and its name is accessory + sourceName + "_" + set number. copyCaseBath
	 * then copies the source rows under these in one transaction.
	 */
	private JSONObject copyCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName = param.getString("sourceName");
			// A copied case takes the target group's tier plus "000", e.g. "001002" gives
			// "001002000", the same suffix cutCase gives a single moved case.
			String targetTier = param.getString("targetTier").concat("000");
			int tableid = sysdao.increaseTranIndex(
					"set_allcase", projectId);
			int pkid = sysdao.increaseTranIndex("allcase",
					projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();
			String newTableName = "Set".concat("" + tableid);
			// The suffix uses tableid while pkId holds the allcase number, so the name shows the
			// set number rather than the case id.
			String newName = accessory + sourceName + '_' + tableid;
			CaseDataItems tmpNode = new CaseDataItems();

			String targetGroup = param.getString("targetGroup");
			int targetId = param.getInt("targetId");
			String tableName = param.getString("tableName");
			tmpNode.setGroupName(targetGroup);
			tmpNode.setPk_id(pkid);
			tmpNode.setCaseName(newName);
			tmpNode.setToTableName(newTableName);
			tmpNode.setParentId(targetId);
			tmpNode.setTableName(tableName);
			tmpNode.setLevel(1);
			tmpNode.setTier(targetTier);

			addCaseInfo.add(tmpNode);
			copyCaseBath(addCaseInfo, projectId, conn);
			conn.commit();

			returnJson.put("tableName", newTableName);
			returnJson.put("name", newName);
			returnJson.put("pkId", tmpNode.getPk_id());
			returnJson.put("tier", targetTier);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	/**
	 * Writes copies of the items in addCaseInfo on the caller's connection and commits nothing
	 * itself. Items with level 0 or less are inserted as group rows and removed from the list.
	 * Each remaining case is completed by getAllcaseList from its source table name and inserted
	 * with its new pk_id and toTableName. Its set, io, dependency and manual rows are read from
	 * the source and inserted under the new table name.
	 */
	@SuppressWarnings("resource")
	private void copyCaseBath(List<CaseDataItems> addCaseInfo, int projectId,
			Connection conn) throws SQLException {

		String database = setDatabase(projectId);
		PreparedStatement groupPstmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement setPstmt = null;
		PreparedStatement manualStmt = null;
		PreparedStatement ioStmt = null;
		PreparedStatement depStmt = null;

		// The case insert fixes rqid to -1 and auditing_state to '0', so copies carry no
		// requirement link and start in review state 0.
		StringBuffer sqlSb = new StringBuffer()
				.append(
						"insert into ")
				.append(database)
				.append(
						".allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,auditing_state,")
				.append(
						"description,is_invalidation,created_user,created_date,parent_id,level,tier,precondition)")
				.append(
						" values (?,?,?,-1,?,?,?,?,'0',?,?,?,?,?,?,?,?)");
		log.info(sqlSb.toString());
		StringBuffer sqlSbSet = new StringBuffer()
				.append(
						"insert into ")
				.append(database)
				.append(
						".allCase_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
				.append(
						" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ")
				.append(
						" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		log.info(sqlSbSet.toString());
		StringBuffer sqlSbio = new StringBuffer()
				.append(
						"insert into ")
				.append(database)
				.append(".allcase_set_io ")
				.append(
						" (project_id,type,name,assign,value,state,set_name,sequence) ")
				.append(
						" values (?,?,?,?,?,?,?,?)");
		log.info(sqlSbio.toString());
		StringBuffer sqlSbmanual = new StringBuffer()
				.append(
						"insert into ")
				.append(database)
				.append(".manualcase ")
				.append(
						" (seq,contant,project_id,table_name,expected_result,description) ")
				.append(
						" values (?,?,?,?,?,?)");
		log.info(sqlSbmanual.toString());
		StringBuffer sqlDep = new StringBuffer().append("insert into ").append(
				database).append(".allcase_set_dep values(?,?,?,?,?)");
		log.info(sqlDep.toString());
		// i is the running parameter index, reset before each row is bound.
		int i = 1;
		try {
			if (addCaseInfo.size() > 0) {
				int count = 0;
				String insertGroup = "insert into " + database
						+ ".allcase "
						+ "(pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,"
						+ "VERSION,auditing_state,DESCRIPTION,"
						+ "created_User,created_date,parent_id,level,tier) "
						+ "values (?,?,?,?,?,NULL,NULL,'0',NULL,?,?,?,0,?)";
				groupPstmt = conn.prepareStatement(insertGroup.toString());
				// The list is edited while it is walked; after remove(k), k-- makes the next pass
				// read the element that moved into position k.
				for (int k = 0; k < addCaseInfo.size(); k++) {
					CaseDataItems caseinfo = addCaseInfo.get(k);
					if (caseinfo.getLevel() <= 0) {
						addCaseInfo.remove(k);
						k--;
						i = 1;
						groupPstmt.setInt(i++, caseinfo.getPk_id());
						groupPstmt.setInt(i++, projectId);
						groupPstmt.setInt(i++, -1);
						groupPstmt.setString(i++, caseinfo.getGroupName());
						groupPstmt.setString(i++, caseinfo.getCaseName());
						// Group rows record the instance field username as creator, not a value
						// passed to this method.
						groupPstmt.setString(i++, this.username);
						groupPstmt.setTimestamp(i++, StringUtil.getNow());
						groupPstmt.setInt(i++, caseinfo.getParentId());
						groupPstmt.setString(i++, caseinfo.getTier());
						groupPstmt.addBatch();
						count++;
						if (count % 100 == 0) {
							groupPstmt.executeBatch();

						}
					}
				}
				// The last partial batch of group rows runs here.
				groupPstmt.executeBatch();
			}
			if (addCaseInfo.size() > 0) {
				// Only cases remain from here on. getAllcaseList copies version, description,
				// level, precondition and creator from each source row into the item before it is
				// bound.
				getAllcaseList(addCaseInfo, projectId, conn);
				int count = 0;
				i = 1;
				pstmt = conn.prepareStatement(sqlSb.toString());
				for (CaseDataItems caseinfo : addCaseInfo) {
					i = 1;
					pstmt.setInt(i++, caseinfo.getPk_id());
					pstmt.setInt(i++, caseinfo.getFk_scene_id());
					pstmt.setInt(i++, projectId);
					pstmt.setString(i++, caseinfo.getGroupName());
					pstmt.setString(i++, caseinfo.getCaseName());
					pstmt.setString(i++, caseinfo.getToTableName());
					pstmt.setString(i++, caseinfo.getVersion());
					pstmt.setString(i++, caseinfo.getDescription());
					pstmt.setInt(i++, caseinfo.getIs_invalidation());
					pstmt.setString(i++, caseinfo.getCreatedUser());
					// Cases get today's date from getNowDate, while group rows above get a full
					// timestamp.
					pstmt.setDate(i++, StringUtil.getNowDate());
					pstmt.setInt(i++, caseinfo.getParentId());
					pstmt.setInt(i++, caseinfo.getLevel());
					pstmt.setString(i++, caseinfo.getTier());
					pstmt.setString(i++, caseinfo.getPrecondition());
					pstmt.addBatch();
					count++;
					if (count % 100 == 0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();

				/* 获取用例set表 */
				List<AllcaseSet> setList = getAllcaseSetList(addCaseInfo,
						projectId, conn);
				// Each reader returns null when it finds nothing, and the matching insert is then
				// skipped.
				if (setList != null) {
					count = 0;
					setPstmt = conn.prepareStatement(sqlSbSet.toString());
					for (AllcaseSet set : setList) {
						i = 1;
						setPstmt.setInt(i++, projectId);
						setPstmt.setString(i++, set.getCaseName());
						setPstmt.setString(i++, set.getClazz());
						setPstmt.setInt(i++, set.getCaseType());
						setPstmt.setString(i++, set.getCaseRole());
						setPstmt.setString(i++, set.getCaseData());
						setPstmt.setString(i++, set.getTableName());
						setPstmt.setInt(i++, set.getWlAction());
						setPstmt.setString(i++, set.getWlCase());
						setPstmt.setString(i++, set.getVersion());
						setPstmt.setString(i++, set.getDescrption());
						setPstmt.setInt(i++, set.getCaseState());
						setPstmt.setString(i++, set.getSetName());
						setPstmt.setInt(i++, set.getFlag());
						setPstmt.setInt(i++, set.getFkComId());
						setPstmt.addBatch();
						count++;
						// Set, io and dependency inserts flush every 30 rows, and the remainder
						// runs after each loop.
						if (count % 30 == 0) {
							setPstmt.executeBatch();
						}
					}
					setPstmt.executeBatch();
				}

				/* 获取用例set表io表 */
				List<Argument> ioList = getAllcaseSetIoList(addCaseInfo,
						projectId, conn);
				if (ioList != null) {
					count = 0;
					ioStmt = conn.prepareStatement(sqlSbio.toString());
					for (Argument arg : ioList) {
						i = 1;
						ioStmt.setInt(i++, projectId);
						ioStmt.setInt(i++, arg.getType());
						ioStmt.setString(i++, arg.getName());
						ioStmt.setString(i++, arg.getAssign());
						// A null io value is stored as ""; any other value is stored through
						// toString.
						ioStmt.setString(i++, arg.getValue() == null ? "" : arg
								.getValue().toString());
						ioStmt.setInt(i++, arg.getState());
						ioStmt.setString(i++, arg.getSetName());
						ioStmt.setInt(i++, arg.getSequence());
						ioStmt.addBatch();
						count++;
						if (count % 30 == 0) {
							ioStmt.executeBatch();
						}
					}
					ioStmt.executeBatch();
				}

				/* 获取用例set表依赖表 */
				List<String[]> dependList = getAllcaseSetDepList(addCaseInfo,
						projectId, conn);
				if (dependList != null) {
					count = 0;
					depStmt = conn.prepareStatement(sqlDep.toString());
					for (String[] dep : dependList) {
						depStmt.setInt(1, projectId);
						depStmt.setString(2, dep[0]);
						depStmt.setString(3, dep[1]);
						depStmt.setString(4, dep[2]);
						depStmt.setString(5, dep[3]);

						depStmt.addBatch();
						count++;
						if (count % 30 == 0) {
							depStmt.executeBatch();
						}
					}
					depStmt.executeBatch();
				}

				/* 获取手工用例表 */
				List<ManualCase> manualList = getAllcaseMenualList(addCaseInfo,
						projectId, conn);
				if (manualList != null) {
					manualStmt = conn.prepareStatement(sqlSbmanual.toString());
					for (ManualCase mc : manualList) {
						manualStmt.setInt(1, mc.getSequence());
						manualStmt.setString(2, mc.getStep());
						manualStmt.setInt(3, projectId);
						manualStmt.setString(4, mc.getTableName());
						manualStmt.setString(5, mc.getExpectedResult());
						manualStmt.setString(6, mc.getDescription());
						manualStmt.addBatch();
						count++;
						if (count % 30 == 0) {
							manualStmt.executeBatch();
						}
					}
					manualStmt.executeBatch();
				}
			}
		} catch (SQLException ex) {
			// The trace is printed and the exception rethrown; finally closes every statement this
			// method prepared.
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(null, groupPstmt, null, null);
			closeSession(null, pstmt, null, null);
			closeSession(null, setPstmt, null, null);
			closeSession(null, manualStmt, null, null);
			closeSession(null, ioStmt, null, null);
			closeSession(null, depStmt, null, null);
		}
	}

	/* 根据复制的table_name获得集合该table_name信息 */
	private void getAllcaseList(List<CaseDataItems> addCaseInfo, int projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Each item is looked up by its source tableName; an item with no matching row keeps
			// its current values, including the level it was given before.
			String sql = "select fk_scene_id,version,description,is_invalidation,"
					+ "created_user,created_date,level,precondition "
					+ "from "
					+ DefaultSchema.getDatabase(projectId)
					+ ".allcase s "
					+ "where s.project_Id = ? "
					+ "and s.table_name =?";
			// One prepared statement is rebound and re-executed for each item instead of being
			// prepared again.
			pstmt = conn.prepareStatement(sql);

			for (CaseDataItems caseInfo : addCaseInfo) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, caseInfo.getTableName());
				rset = pstmt.executeQuery();
				if (rset.next()) {
					// fk_scene_id read from a NULL column becomes 0 through getInt.
					caseInfo.setFk_scene_id(rset.getInt("fk_scene_id"));
					caseInfo.setVersion(rset.getString("version"));
					caseInfo.setDescription(rset.getString("description"));
					caseInfo.setIs_invalidation(rset.getInt("is_invalidation"));
					caseInfo.setLevel(rset.getInt("level"));
					caseInfo.setPrecondition(rset.getString("precondition"));
					caseInfo.setCreatedUser(rset.getString("created_user"));
				}
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/* 获取用例set表信息 */
	private List<AllcaseSet> getAllcaseSetList(List<CaseDataItems> addCaseInfo,
			int projectId, Connection conn) throws SQLException {
		// Collects the allcase_set rows of every item's source set and sets both table_name and
		// set_name to the item's toTableName, so the copies belong to the new set. Returns null,
		// not an empty list, when no item has set rows.
		List<AllcaseSet> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, "
					+ " a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,flag,fk_com_id "
					+ " from "
					+ DefaultSchema.getDatabase(projectId)
					+ ".allCase_set a "
					+ "  where a.project_id = ? and a.set_Name = ?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems caseInfo : addCaseInfo) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, caseInfo.getTableName());

				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (list == null) {
						list = new ArrayList<AllcaseSet>();
					}
					AllcaseSet set = new AllcaseSet();
					set.setCaseName(rset.getString("case_name"));
					set.setClazz(rset.getString("case_clazz"));
					set.setCaseType(rset.getInt("case_type"));
					set.setCaseRole(rset.getString("case_role"));
					set.setCaseData(rset.getString("case_data"));
					// Both table and set name take the new table, whatever the source row held in
					// table_name.
					set.setTableName(caseInfo.getToTableName());
					set.setWlAction(rset.getInt("wl_action"));
					set.setWlCase(rset.getString("wl_case"));
					set.setVersion(rset.getString("version"));
					set.setDescrption(rset.getString("description"));
					set.setCaseState(rset.getInt("case_state"));
					set.setFlag(rset.getInt("flag"));
					set.setFkComId(rset.getInt("fk_com_id"));
					set.setSetName(caseInfo.getToTableName());
					list.add(set);
				}
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/* 获取用例set-io表 */
	private List<Argument> getAllcaseSetIoList(
			List<CaseDataItems> addCaseInfo, int projectId, Connection conn)
			throws SQLException {
		// Same pattern for allcase_set_io: each argument keeps type, name, assign, value, state
		// and sequence and is given the new set name; returns null when nothing is found.
		List<Argument> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = " select a.project_id,a.type,a.name,a.assign,a.value,a.state,sequence "
					+ " from "
					+ DefaultSchema.getDatabase(projectId)
					+ ".allcase_set_io a "
					+ "  where a.project_id = ? and a.set_Name = ?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems caseInfo : addCaseInfo) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, caseInfo.getTableName());

				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (list == null) {
						list = new ArrayList<Argument>();
					}
					Argument arg = new Argument(rset.getInt("type"), rset
							.getString("name"));
					arg.setAssign(rset.getString("assign"));
					arg.setValue(rset.getString("value"));
					arg.setState(rset.getInt("state"));
					arg.setSequence(rset.getInt("sequence"));
					arg.setSetName(caseInfo.getToTableName());
					list.add(arg);
				}
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/* 获取用例set依赖表 */
	private List<String[]> getAllcaseSetDepList(
			List<CaseDataItems> addCaseInfo, int projectId, Connection conn)
			throws SQLException {
		// Returns {case_name, depend, depend_state as text, new set name} rows in the order
		// copyCaseBath binds them after project_id; returns null when nothing is found.
		List<String[]> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = " select case_name,depend,depend_state "
					+ " from "
					+ DefaultSchema.getDatabase(projectId)
					+ ".allcase_set_dep a "
					+ "  where a.project_id = ? and a.set_Name = ?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems caseInfo : addCaseInfo) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, caseInfo.getTableName());

				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (list == null) {
						list = new ArrayList<String[]>();
					}
					String[] depRow = new String[4];
					depRow[0] = rset.getString("case_name");
					depRow[1] = rset.getString("depend");
					// depend_state is read as an int and then turned into text, so a NULL state
					// becomes "0".
					depRow[2] = (rset.getInt("depend_state")) + "";
					depRow[3] = caseInfo.getToTableName();
					list.add(depRow);
				}
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/* 获取手工用例表信息 */
	private List<ManualCase> getAllcaseMenualList(
			List<CaseDataItems> addCaseInfo, int projectId, Connection conn)
			throws SQLException {
		// Reads each source case's manual steps and gives them the new table name. precondition is
		// selected but not set on the step, and the insert in copyCaseBath writes no created_date
		// or designer.
		List<ManualCase> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select m.seq,m.contant,m.expected_result,m.precondition,description from "
					+ DefaultSchema.getDatabase(projectId)
					+ ".manualcase m where m.project_id = ? and m.table_name = ?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems caseInfo : addCaseInfo) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, caseInfo.getTableName());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (list == null) {
						list = new ArrayList<ManualCase>();
					}
					ManualCase mc = new ManualCase();
					mc.setSequence(rset.getInt("seq"));
					mc.setStep(rset.getString("contant"));
					mc.setExpectedResult(rset.getString("expected_result"));
					mc.setDescription(rset.getString("description"));
					mc.setTableName(caseInfo.getToTableName());
					list.add(mc);
				}
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * Numbers a copied subtree depth-first; ids[0] is the next pk_id and ids[1] the next set
	 * number, both advanced in place. The root takes ids[0] and level 0; a level-0 child recurses
	 * with the root as parent, and any other child takes the next pk_id and table "Set" + ids[1].
	 * With ids {100, 40} and a root whose first child is a group holding one case and whose second
	 * child is a case: root 100, group 101, its case 102/Set40, second case 103/Set41.
	 */
	private void pasteCaseGroup(Integer[] ids, CaseDataItems root,
			List<CaseDataItems> addCaseInfo, int projectId) throws SQLException {
		Integer rootId = ids[0];
		ids[0] = rootId + 1;
		root.setPk_id(rootId);
		root.setLevel(0);
		addCaseInfo.add(root);

		List<CaseDataItems> childList = root.getChildren();
		// A group without children ends here after adding itself.
		if (childList == null) {
			return;
		}
		for (CaseDataItems child : childList) {
			if (child.getLevel() == 0) {
				child.setParentId(root.getPk_id());
				pasteCaseGroup(ids, child, addCaseInfo, projectId);
			} else {
				String tableName = new StringBuilder("Set").append(ids[1]++)
						.toString();
				child.setPk_id(ids[0]++);
				child.setParentId(root.getPk_id());
				child.setToTableName(tableName);
				addCaseInfo.add(child);
			}
		}
	}

	/**
	 * Moves a node under targetId in one transaction. The name is made unique among the target's
	 * children, the rows of the moved subtree are read, the node gets its new parent and name, and
	 * each read row has its old tier prefix replaced by the new parent tier.
	 */
	public JSONObject cutCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			int projectId = param.getInt("projectId");
			String tmpAllcase = setDatabase(projectId).concat(".allcase");

			int targetId = param.getInt("targetId");
			int pk_id = param.getInt("caseId");
			String tier = param.getString("tier");
			int tierLen = tier.length();
			String targetTier = param.getString("targetTier");

			List<String> targetNameList = new ArrayList<String>();
			String sql = "select name from " + tmpAllcase
					+ " where parent_Id = ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				targetNameList.add(rset.getString(1));
			}
			String caseName = param.getString("caseName");
			// A clash appends "_" and a counter from 0 to the current name and tests again, until
			// no child of the target has that name.
			while (targetNameList.contains(caseName)) {
				caseName = new StringBuilder(caseName).append("_")
						.append(count++).toString();
			}

			List<CaseDataItems> list = new ArrayList<CaseDataItems>();
			sql = "select pk_id,name,level,tier from " + tmpAllcase
					+ " where project_id =? "
					+ "and tier like ? and (tier <> ? or pk_id = ?) order by parent_id,tier";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, new StringBuilder(tier).append("%").toString());
			// the cases of one group share its tier: of them only the cut one
			pstmt.setString(3, tier);
			pstmt.setInt(4, pk_id);
			rset = pstmt.executeQuery();
			// The list holds the moved node and everything below it, but no sibling case that
			// merely shares its tier.
			while (rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				caseItem.setPk_id(rset.getInt("pk_Id"));
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setLevel(rset.getInt("level"));
				caseItem.setTier(rset.getString("tier"));
				list.add(caseItem);
			}
			rset.close();

			sql = "update " + tmpAllcase
					+ " set parent_id = ?,name=?"
					+ " where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setString(2, caseName);
			pstmt.setInt(3, pk_id);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();

			String parentTier = "";
			// A single level-1 row means a lone case is moving, and it takes targetTier + "000";
			// anything else gets the next free slot under the target from getTier.
			if (list != null && list.size() == 1 && list.get(0).getLevel() == 1) {
				parentTier = targetTier.concat("000");
			} else {
				parentTier = getTier(tmpAllcase, targetId, targetTier, conn,
						projectId);
			}
			count = 0;
			sql = "update " + tmpAllcase
					+ " set tier = ? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems item : list) {
				// The old prefix length is cut off and the new prefix put in front, e.g. tier
				// "001", new tier "004002" and row "001003" give "004002003".
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				count++;
				// Updates run in batches of 20, with the rest after the loop, all before the
				// single commit.
				if (count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
			returnJson.put("name", caseName);
			returnJson.put("tier", parentTier);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * Links a case to a requirement. allcase gets the RQID with AUDITING_STATE reset to 0, and the
	 * sceneallcase row with the same pk_id gets the RQID, both in one commit.
	 */
	public int addCaseToReq(Integer caseId, Integer reqId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int returnInt = -1;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update allcase set RQID=?,AUDITING_STATE=0 where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			returnInt = pstmt.executeUpdate();

			sql = "update sceneallcase set RQID=? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			// returnInt is overwritten here, so the method returns the number of sceneallcase rows
			// updated, not the allcase count.
			returnInt = pstmt.executeUpdate();

			conn.commit();

		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return returnInt;
	}

	/**
	 * Reads the subtree under parentItem's tier into a CaseDataItems tree for copying. The root
	 * row gets a new tier from getTier under its target parent. Every other row is attached to its
	 * parent when that parent was built earlier, and its tier is the new root tier plus its old
	 * suffix. ids[0] counts every row read and ids[1] the level-1 rows, which copyGroup uses to
	 * size its id blocks.
	 */
	@SuppressWarnings("unused")
	private void getCaseStructureByPKID(CaseDataItems parentItem,
			Connection conn, Integer projectId, Integer[] ids)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			Map<Integer, CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();
			int sourceTierLen = parentItem.getTier().length();
			String targetTier = "";
			String tmpAllcase = setDatabase(projectId) + "." + ALLTABLE;
			String sqlstr = "select pk_id,group_name,name,table_name,level,parent_id,tier from "
					+ tmpAllcase
					+ " where project_id = ? and tier like ? order by parent_id, tier";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, parentItem.getTier() + "%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// Rows come ordered by parent_id and tier; a row is attached only when its parent
				// is already in keyMap.
				if (rset.getInt("pk_id") == parentItem.getPk_id()) {
					targetTier = getTier(tmpAllcase, parentItem.getParentId(),
							parentItem.getTargetTier(), conn, projectId);
					parentItem.setCaseName(rset.getString("name"));
					parentItem.setTier(targetTier);
					keyMap.put(rset.getInt("pk_id"), parentItem);
				} else {
					CaseDataItems parent = keyMap
							.get(rset.getInt("parent_id"));
					if (parent != null) {
						CaseDataItems child = new CaseDataItems();
						child.setPk_id(rset.getInt(1));
						child.setGroupName(rset.getString(2));
						child.setCaseName(rset.getString(3));
						child.setTableName(rset.getString(4));
						child.setLevel(rset.getInt(5));
						child.setParentId(parent.getPk_id());

						// The old root tier length is cut from each descendant, e.g. source "001",
						// new "005003" and child "001002" give "005003002".
						String tmpTier = rset.getString("tier").substring(
								sourceTierLen);
						child.setTier(targetTier.concat(tmpTier));

						parent.setChildren(child);
						keyMap.put(child.getPk_id(), child);
					}
				}
				// Both counts are taken for every row read, whether or not it was attached.
				ids[0] = ids[0] + 1;
				if (rset.getInt("level") == 1) {
					ids[1] += 1;
				}
			}
			System.out.println(ids[0] + "___" + ids[1]);
		} finally {
			// conn is passed to closeSession, so the caller's connection is closed here; copyGroup
			// opens a new session afterwards.
			closeSession(rset, pstmt, conn, null);
		}

	}

	/**
	 * Builds a BasicDataSource for the MySQL driver from fixed properties, copying driver, user,
	 * password and URL onto it; test() uses it outside the session machinery.
	 */
	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle", "5");
		props.setProperty("initialSize", "10");
		props.setProperty("maxWait", "-1");

		props.setProperty("url",
				"jdbc:mysql://db.example/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username", "root");
		props.setProperty("password", "YOUR_DB_PASSWORD");
		BasicDataSourceFactory.createDataSource(props);
		ds.setDriverClassName(props.getProperty("driverClassName"));
		ds.setUsername(props.getProperty("username"));
		ds.setPassword(props.getProperty("password"));
		ds.setUrl(props.getProperty("url"));
		return ds;
	}

	/**
	 * Reads the structure for fixed ids through the pooled data source and prints it with test1;
	 * exceptions are printed.
	 */
	public void test() {
		try {
			DataSource ds = setupDataSource();
			Connection conn = ds.getConnection();
			CaseDataItems root = new CaseDataItems();
			root.setGroupName("1111");
			root.setParentId(124);
			root.setPk_id(120);
			root.setTier("000");
			root.setTargetTier("000001");
			Integer[] count = new Integer[2];
			count[0] = 0;
			count[1] = 0;
			getCaseStructureByPKID(root, conn, 1, count);
			test1(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts level-1 rows per creator in a project, leaving out rows with no creator; each map
	 * holds userName and caseNumber, both as text.
	 */
	public List<Map<String, String>> getCaseStatistics(Object param)
			throws SQLException {
		JSONObject obj = (JSONObject) param;
		int projectId = obj.getInt("projectId");
		List<Map<String, String>> returnObj = new ArrayList<Map<String, String>>();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select count(pk_id) as caseNumber, created_User "
				+ "from " + setDatabase(projectId) + ".allcase "
				+ "where project_id = ? and level = ? "
				+ "group by created_User having created_user is not null";
		int index = 1;
		ps = conn.prepareStatement(sql);
		ps.setInt(index++, obj.getInt("projectId"));
		// Level is bound as 1, so cases are counted but group rows, which have level 0, are not.
		ps.setInt(index++, 1);
		rs = ps.executeQuery();
		Map<String, String> mapObj = null;
		while (rs.next()) {
			mapObj = new HashMap<String, String>();
			mapObj.put("userName", rs.getString("created_User"));
			mapObj.put("caseNumber", rs.getString("caseNumber"));
			returnObj.add(mapObj);
		}
		rs.close();
		ps.close();
		conn.close();
		closeSession(session);
		return returnObj;
	}

	/**
	 * Same count as getCaseStatistics with optional filters. A created_Date equality is added
	 * before the grouping, and a user test is appended after the HAVING clause, so it filters the
	 * grouped rows.
	 */
	public List<Map<String, String>> caseStatisticsQuery(Object paramObj)
			throws SQLException {
		JSONObject caseObj = (JSONObject) paramObj;
		List<Map<String, String>> returnObj = new ArrayList<Map<String, String>>();
		Integer projectId = caseObj.getInt("projectId");
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		List<String> sqlParams = new ArrayList<String>();
		sql.append("select count(pk_id) as caseNumber, created_User "
				+ "from " + setDatabase(projectId) + ".allcase "
				+ "where project_id = " + caseObj.getInt("projectId")
				+ " and level = 1 ");
		if (caseObj.getString("createdDate") != null
				&& !caseObj.getString("createdDate").equals("")) {
			sql.append(" and created_Date = ?");
			sqlParams.add(caseObj.getString("createdDate"));
		}
		sql.append(" group by created_User having created_user is not null");
		if (caseObj.getString("userName") != null
				&& !caseObj.getString("userName").equals("")) {
			sql.append(" and created_User = ?");
			sqlParams.add(caseObj.getString("userName"));
		}

		sta = conn.prepareStatement(sql.toString());
		// Parameters are bound in the order their clauses were added, date first and user second.
		for (int i = 0; i < sqlParams.size(); i++) {
			sta.setString(i + 1, sqlParams.get(i));
		}
		rs = sta.executeQuery();
		Map<String, String> mapObj = null;
		while (rs.next()) {
			mapObj = new HashMap<String, String>();
			mapObj.put("userName", rs.getString("created_User"));
			mapObj.put("caseNumber", rs.getString("caseNumber"));
			returnObj.add(mapObj);
		}
		rs.close();
		sta.close();
		conn.close();
		closeSession(session);
		return returnObj;
	}

	/**
	 * Returns every userName from the project schema's user_table, in the order the database
	 * returns them.
	 */
	public List<String> getAllUserName(JSONObject paramObj) throws SQLException {
		List<String> userList = new ArrayList<String>();
		Session session = openSession();
		Connection conn = session.connection();
		Integer projectId = paramObj.getInt("projectId");
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select userName from "
				+ DefaultSchema.getDatabase(projectId) + ".user_table";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			userList.add(rs.getString("userName"));
		}
		rs.close();
		ps.close();
		closeSession(session);
		return userList;
	}

	/**
	 * Returns the AttriButeProject rows of one module type sorted by Ap_order_Id, or null when
	 * there are none. Columns are read by position 1, 3, 4 and 5, so this depends on the table's
	 * column order. A SQLException is printed and the list built so far is returned.
	 */
	public List<AttriButeProject> getCaseAttributes(int moduleType,
			int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<AttriButeProject> list = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + setDatabase(projectId)
					+ ".AttriButeProject where "
					+ "Ap_moduleType = ? and projectId = ? order by Ap_order_Id";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, moduleType);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAttributeId(rset.getInt(1));
				ap.setModuleType(rset.getInt(3));
				ap.setOrderId(rset.getInt(4));
				ap.setColumIndex(rset.getInt(5));
				list.add(ap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Selects attribute_N for each attribute of the module, N being its column index, and returns
	 * {index, value} pairs for one case; e.g. indexes 2 and 5 give "select
	 * attribute_2,attribute_5". Returns null when the module has no attributes and an empty list
	 * when the case row is missing.
	 */
	public List<String[]> getCaseAttributesValues(int moduleType,
			int projectId, int caseId) throws SQLException {
		List<AttriButeProject> list = null;
		List<String[]> valueList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			list = getCaseAttributes(moduleType, projectId);
			if (list != null && list.size() > 0) {
				valueList = new ArrayList<String[]>();
				session = openSession();
				conn = session.connection();
				StringBuffer sb = new StringBuffer();
				int i = 0;
				sb.append("select ");
				for (AttriButeProject ap : list) {
					// i only stops a comma from being written before the first column.
					if (i > 0) {
						sb.append(",");
					} else {
						i++;
					}
					sb.append("attribute_").append(ap.getColumIndex());
				}
				sb.append(" from ").append(setDatabase(projectId)).append(
						".allcase where " + "project_id=? and pk_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, caseId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					for (AttriButeProject ap : list) {
						valueList.add(new String[] {
								ap.getColumIndex().toString(),
								rset.getString("attribute_"
										+ ap.getColumIndex()) });
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return valueList;
	}

	/**
	 * Returns one scene's precondition, or null when the scene is not found.
	 */
	public String getScenePrecondition(int sceneId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select precondition from "
				+ setDatabase(projectId)
				+ ".tc_req_scene where pk_id = ? and project_id = ?";
		String precondition = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			if (rs.next()) {
				precondition = rs.getString("precondition");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return precondition;
	}

	/**
	 * Reads a scene's manual steps into ManualCase objects, using the scene step's name as the
	 * step text. No ORDER BY is given, so rows come in the database's order. Errors are rolled
	 * back and printed, and whatever was read is returned.
	 */
	public List<ManualCase> getSceneSteps(int sceneId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<ManualCase> manualList = new ArrayList<ManualCase>();
		String sql = "select seq,name,expected_result,description from "
				+ setDatabase(projectId)
				+ ".manualscene where fk_scene_id = ? and project_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ManualCase mcase = new ManualCase();
				mcase.setSequence(rs.getInt("seq"));
				mcase.setStep(rs.getString("name"));
				mcase.setDescription(rs.getString("description"));
				mcase.setExpectedResult(rs.getString("expected_result"));
				manualList.add(mcase);
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(null, ps, conn, session);
		}
		return manualList;
	}

	/**
	 * Replaces a case's manual steps and sets its precondition in one transaction: old steps are
	 * deleted, the precondition is updated, and the new steps are batch-inserted with their own
	 * sequence numbers. Any exception rolls back and is rethrown as SQLException.
	 */
	public void importSceneSteps(List<ManualCase> manualList, Allcase acase,
			String userName) throws SQLException {
		Integer projectId = acase.getProjectId();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String delSqlStr = "delete from "
				+ setDatabase(projectId)
				+ ".manualcase where table_name = ? and project_id = ?";
		String preSqlStr = "update "
				+ setDatabase(projectId)
				+ ".allcase set precondition = ? where pk_id = ? and PROJECT_ID = ?";
		String addSqlstr = "insert into "
				+ setDatabase(projectId)
				+ ".manualcase "
				+ "(seq,contant,expected_result,project_id,table_name,created_date,designer,description) "
				+ "values(?,?,?,?,?,?,?,?)";
		log.info("sql:" + delSqlStr);
		log.info("sql:" + addSqlstr);
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(delSqlStr);
			ps.setString(1, acase.getTableName());
			ps.setInt(2, acase.getProjectId());
			ps.executeUpdate();

			ps = conn.prepareStatement(preSqlStr);
			ps.setString(1, acase.getPrecondition());
			ps.setInt(2, acase.getPkId());
			ps.setInt(3, acase.getProjectId());
			ps.executeUpdate();

			ps = conn.prepareStatement(addSqlstr);

			for (int i = 0; i < manualList.size(); i++) {
				ManualCase mcase = manualList.get(i);
				ps.setInt(1, mcase.getSequence());
				ps.setString(2, mcase.getStep());
				ps.setString(3, mcase.getExpectedResult());
				ps.setInt(4, acase.getProjectId());
				ps.setString(5, acase.getTableName());
				ps.setDate(6, StringUtil.getNowDate());
				ps.setString(7, userName);
				ps.setString(8, mcase.getDescription());
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			// SQLExceptions are rethrown as they are; other exceptions are wrapped so the declared
			// type holds.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e);
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Prints the tree depth-first, one node per line as name__tier; every non-root line starts
	 * with a single "_ _ ", whatever its depth.
	 */
	private void test1(CaseDataItems root) {
		System.out.println(root.getCaseName() + "__" + root.getTier());
		List<CaseDataItems> children = root.getChildren();
		if (children != null) {
			for (CaseDataItems child : children) {
				System.out.print("_ _ ");
				test1(child);
			}
		} else {
			return;
		}
	}

	/**
	 * Builds a DAO and runs test().
	 */
	public static void main(String[] args) {

		TestCaseDAO dao = new TestCaseDAO();
		dao.test();
	}

	/**
	 * Resets case_req_impact to 0 in one transaction, for the whole subtree under tier when level
	 * is 0, or for the single row id otherwise. level is unboxed, so null throws
	 * NullPointerException.
	 */
	public void clearReqImpact(Integer projectId, Integer level, Integer id,
			String tier) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		if (level == 0) {
			sql = "update "
					+ setDatabase(projectId)
					+ ".allcase set case_req_impact = 0 where project_id = ? and tier like ?";
		} else {
			sql = "update "
					+ setDatabase(projectId)
					+ ".allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		}
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			if (level == 0) {
				ps.setString(2, tier + "%");
			} else {
				ps.setInt(2, id);
			}
			ps.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Resets case_req_impact for each listed id in batches of 100 and commits once; any failure
	 * rolls back all of them.
	 */
	public void clearReqImpact(List<Integer> caseIds, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		int count = 0;
		sql = "update "
				+ setDatabase(projectId)
				+ ".allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (Integer caseId : caseIds) {
				ps.setInt(1, projectId);
				ps.setInt(2, caseId);
				ps.addBatch();
				count++;
				if (count % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Returns table name, precondition, tier and description of one case with pkId and projectId
	 * filled in, or null when the row is missing.
	 */
	public Allcase getCaseById(Integer pkId, Integer projectId)
			throws SQLException {
		Allcase acase = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "SELECT table_name,precondition,tier,description "
					+ "FROM " + setDatabase(projectId)
					+ ".allcase where project_id=? and pk_Id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pkId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				if (acase == null) {
					acase = new Allcase();
				}
				acase.setTableName(rset.getString(1));
				acase.setPrecondition(rset.getString(2));
				acase.setPkId(pkId);
				acase.setTier(rset.getString(3));
				acase.setProjectId(projectId);
				acase.setDescription(rset.getString(4));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return acase;

	}

	/**
	 * Always returns null.
	 */
	@Override
	public List<String> getcheckPointValue(String fildName) {
		return null;
	}

	/**
	 * Builds the case details shown with a bug: name, table name and precondition, then the steps.
	 * Steps come from manualcase when runCaseId is blank, or otherwise from the recorded run steps
	 * with actual results, together with the data-pool values that run used. The schema is written
	 * as "testcenter_" followed by the project id.
	 */
	public JSONObject getBugCaseInfo(JSONObject param) throws SQLException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject caseObj = new JSONObject();
		caseObj.put("flag", true);
		Session session = null;
		Connection conn = null;

		try {
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			String runCaseId = param.getString("runCaseId");
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			// 获取case基本信息
			sql.append(
					"select name,table_name,precondition from testcenter_")
					.append(projectId).append(
							".allcase where project_id = ? and pk_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, caseId);
			rs = ps.executeQuery();
			// A missing case gives empty strings, so the manual step query then looks for table
			// name "".
			if (rs.next()) {
				caseObj.put("caseName", rs.getString(1));
				caseObj.put("tableName", rs.getString(2));
				caseObj.put("precondition", rs.getString(3));
			} else {
				caseObj.put("caseName", "");
				caseObj.put("tableName", "");
				caseObj.put("precondition", "");
			}
			// The buffer is cleared and reused for the step query.
			sql.delete(0, sql.length());
			// 获取step信息
			JSONArray caseSteps = new JSONArray();
			// runCaseId为空时为手工case
			if ("".equals(runCaseId.trim())) {
				// 拼接get Case步骤信息的sql
				sql.append("SELECT seq,contant,expected_result ")
						.append(" FROM testcenter_").append(projectId).append(
								".manualcase where project_id = ? "
										+ "and table_Name=? order by seq");
				// Manual steps have no actual result, so fact_result is written as "".
				ps = conn.prepareStatement(sql.toString());
				ps.setInt(1, projectId);
				ps.setString(2, caseObj.getString("tableName"));
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject step = new JSONObject();
					step.put("seq", rs.getString(1));
					step.put("contant", rs.getString(2));
					step.put("expected_result", rs.getString(3));
					step.put("fact_result", "");
					caseSteps.add(step);
				}
			} else {
				// 非手工case
				sql
						.append(
								"SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result ")
						.append(" FROM testcenter_").append(projectId).append(
								".mcm_case_steps_baseinfo where case_id = ?");
				ps = conn.prepareStatement(sql.toString());
				ps.setString(1, runCaseId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject step = new JSONObject();
					step.put("seq", rs.getString(1));
					step.put("contant", rs.getString(2));
					step.put("expected_result", rs.getString(3));
					step.put("fact_result", rs.getString(4));
					caseSteps.add(step);
				}
				// 如果查询不到数据，则再次在log库中查询数据
				if (caseSteps.size() == 0) {
					// 清空sql，查询log表数据
					sql.delete(0, sql.length());
					// 获取step信息
					sql.append("SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result ")
							.append(" FROM testcenter_").append(projectId)
							.append(".mcm_case_log_steps_baseinfo where case_id = ?");
					ps = conn.prepareStatement(sql.toString());
					ps.setString(1, runCaseId);
					rs = ps.executeQuery();
					while (rs.next()) {
						JSONObject step = new JSONObject();
						step.put("seq", rs.getString(1));
						step.put("contant", rs.getString(2));
						step.put("expected_result", rs.getString(3));
						step.put("fact_result", rs.getString(4));
						caseSteps.add(step);
					}
				}
				// 获取用例使用的数据池信息
				JSONArray usedDataArr = dataPortExtendDAO.queryCaseUsedData(projectId, caseId, runCaseId, conn);
				caseObj.put("usedDataArr",usedDataArr);
			}
			// Steps go under runHistory whichever table they came from.
			caseObj.put("runHistory", caseSteps);
		} finally {
			closeSession(null, ps, conn, session);
		}
		return caseObj;
	}

	/**
	 * Points one bug at a case by setting its fk_case_id, committed on its own.
	 */
	public void addCaseToBug(int bugId, int caseId, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		try {
			conn.setAutoCommit(false);
			String sql = "update " + setDatabase(projectId)
					+ ".bug_table set fk_case_id=? where id=?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, caseId);
			ps.setInt(2, bugId);
			ps.execute();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * 根据属性别名获得属性在表中的位置id
	 */
	public List<Integer> getColumn_Seq(Integer projectId,
			Integer ad_moduleType, String attributeIdsStr) throws SQLException {
		// attributeIdsStr is a comma list such as "7, 9". One placeholder is made per entry and
		// each entry is bound trimmed, so "7, 9" gives "in (?,?)" bound at indexes 1 and 2, with
		// projectId at 3 and the module type at 4.
		List<Integer> columnsList = new ArrayList<Integer>();
		String[] attributeIds = attributeIdsStr.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int k = 0; k < attributeIds.length; k++) {
			if (k > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String sql = "SELECT column_seq FROM " + setDatabase(projectId)
				+ ".attributeproject a WHERE "
				+ "Fk_Attribute_Id in ("+placeholders+") AND projectId = ? AND AP_ModuleType= ? "
				+ "ORDER BY AP_Order_Id;";
		PreparedStatement columnsStmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			int index = 1;
			for (String attributeId : attributeIds) {
				columnsStmt.setString(index++, attributeId.trim());
			}
			columnsStmt.setInt(index++, projectId);
			columnsStmt.setInt(index++, ad_moduleType);
			res = columnsStmt.executeQuery();
			while (res.next()) {
				columnsList.add(res.getInt("column_seq"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, columnsStmt, conn, session);
		}
		return columnsList;
	}

	/**
	 * Selects the named columns of one case and returns their values in the order given, or null
	 * when no row matches; errors are printed and whatever was built is returned.
	 */
	public String[] getDynAttribute(Integer projectId, String pk_id,
			String columnsName) throws SQLException {
		String[] array = null;
		// quoteColumnNames wraps each name in backticks before it enters the SQL text.
		String sql = "select " + quoteColumnNames(columnsName) + " from "
				+ setDatabase(projectId)
				+ ".allcase a where pk_id = ? and PROJECT_ID = ? ;";
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// pk_id arrives as text and is bound with setObject, leaving any conversion to the
			// driver.
			ps.setObject(1, pk_id);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			String[] columnArray = columnsName.split(",");
			// A new array is made for each row, so when several rows match, the last one is
			// returned.
			while (res.next()) {
				array = new String[columnArray.length];
				for (int j = 0; j < columnArray.length; j++) {
					array[j] = res.getString(j + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(res, ps, conn, session);
		}
		return array;
	}

	/**
	 * Quotes a comma list of column names as MySQL identifiers. Each entry is trimmed and split at
	 * dots, and each part is wrapped in backticks with inner backticks doubled. Example: " a.name,
	 * x`y" becomes "`a`.`name`,`x``y`".
	 */
	private static String quoteColumnNames(String columnsName) {
		StringBuilder sb = new StringBuilder();
		String[] columns = columnsName.split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			String[] parts = columns[i].trim().split("\\.");
			for (int k = 0; k < parts.length; k++) {
				if (k > 0) {
					sb.append(".");
				}
				sb.append("`").append(parts[k].trim().replace("`", "``"))
						.append("`");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Expands a selection into case ids on the caller's connection. A group (level 0) adds every
	 * row without a scene whose tier begins with the group's tier and ends in "000", the suffix a
	 * leaf case has; a case adds its own pk_id. The caller's list is emptied afterwards.
	 */
	private List<Integer> getAllcaseByRoot(List<Allcase> caseList,Integer projectId,Connection conn) throws SQLException{
		List<Integer> idList = new ArrayList<Integer>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "SELECT pk_id FROM "+setDatabase(projectId)+".allcase a where  tier like ? and " +
				"(fk_scene_id is null or fk_scene_id<1) and project_id = ?";
		try{
			pstmt = conn.prepareStatement(sql);
			for(Allcase ac : caseList){
				if(ac.getLevel() == 0){
					// The pattern prefix + "%000", e.g. "001%000", matches both "001000" and
					// "001002000".
					pstmt.setString(1, ac.getTier().concat("%000"));
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					while(rset.next()){
						idList.add(rset.getInt(1));
					}
				}else{
					idList.add(ac.getPkId());
				}
			}
			// removeAll with the list itself clears the caller's list in place.
			caseList.removeAll(caseList);
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return idList;
	}
	
	/**
	 * 添加用例到场景
	 */
	public void addCaseToScene(List<Allcase> caseList, Integer sceneId,Integer projectId) throws SQLException {
		// Attaches the expanded case ids to a scene by setting fk_scene_id, in batches of 30 on
		// one connection. An empty expansion returns early, and finally still closes the session.
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			List<Integer> idsList = getAllcaseByRoot(caseList, projectId,conn);
			if(idsList==null || idsList.size()==0)return;
			String sql = "update "+setDatabase(projectId)+".allcase set fk_scene_id = ? where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			int count = 0;
			for(Integer id : idsList){
				pstmt.setInt(1, sceneId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, id);
				pstmt.addBatch();
				count++;
				if(count % 30 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
	}

	/**
	 * Despite its name, this writes values: each argument's value goes into the allcase_set_io row
	 * of this set with the same type and name, batched and committed. Its body matches
	 * updateCheckPointValue.
	 */
	public void getCaseById(List<Argument> argList, String tableName,
			int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "update "
					+ setDatabase(projectId)
					+ ".allcase_set_io set value = ? where project_id = ? and type = ? " +
					"and name = ? and set_name = ?";
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : argList) {
				pstmt.setString(1, arg.getValue().toString());
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, tableName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Overwrites the value of each io argument of a set, matched by project, type, name and set
	 * name; an argument with no matching row changes nothing.
	 */
	public void updateCheckPointValue(List<Argument> argList, String tableName,
			int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "update "
					+ setDatabase(projectId)
					+ ".allcase_set_io set value = ? where project_id = ? and type = ? " +
					"and name = ? and set_name = ?";
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : argList) {
				pstmt.setString(1, arg.getValue().toString());
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, tableName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Searches the project's non-group rows (level other than 0) by name, and also by pk_id when
	 * value is a positive integer. Returns the same JSON fields as loadCaseTree, with scene and
	 * requirement details, ordered by group name and name.
	 */
	public JSONArray getCaseByIdOrName(int projectId, String value)
			throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr
					.append("SELECT pk_id,project_Id," + "fk_scene_id"
							+ "," + "group_name" + "," + "name,"
							+ "table_name" + ","
							+ "version,description,auditing_state,precondition,"
							+ "level,tier," + "case_req_impact" + ","
							+ "parent_id" + " from ").append(
							setDatabase(projectId)).append(
							".allcase where project_id=").append(projectId)
					.append(" and level !=0");
			// The pattern accepts digit strings with at least one non-zero digit, e.g. "42" or
			// "007" but not "0" or "4a"; only then is value appended, so only digits enter the SQL
			// text.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {// 正整数则根据id或者名称;
				sqlstr.append(" and (pk_id = ").append(value).append(
						" or (name like ?))");
			} else {
				sqlstr.append(" and (name like ?)");
			}
			String sqlScene = "select a.*,b.scene_name,b.fk_req_id from ("
					+ sqlstr.toString() + ") a left join "
					+ setDatabase(projectId)
					+ ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
			String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from ("
					+ sqlScene + ") a left join " + setDatabase(projectId)
					+ ".requirement b on a.fk_req_id = b.rqId and "
					+ "a.project_Id = b.project_Id";
			sqlReq += " order by group_name,name";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			// Both branches contain exactly one placeholder, the %value% name pattern.
			pstmt.setString(1, "%" + value + "%");
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("group_name", rSet.getString("group_name"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("version", rSet.getString("version"));
				json.put("description", rSet.getString("description"));
				json
						.put("auditing_state", rSet
								.getInt("auditing_state"));
				json.put("precondition", rSet
						.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet
						.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet
						.getInt("case_req_impact"));
				json.put("parentId", rSet
						.getInt("parent_id"));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Lists cases of a project on the caller's connection from a map with projectId and optional
	 * parentId and name; a name filter also requires a table name, which leaves groups out. Errors
	 * are printed, the rows read so far are returned, and the connection is left open.
	 */
	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		Map caseMap = (HashMap) allcase;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<Map> cases = new Vector<Map>();
		StringBuffer sqlstr = new StringBuffer();
		List<Object> sqlParams = new ArrayList<Object>();
		try {
			sqlstr
					.append("select pk_id,name,table_name,parent_id,level from ").append(
							"testcenter_").append(caseMap.get("projectId")).append(
							".allcase").append(" where project_id=").append(
							caseMap.get("projectId"));
			// A parent or name counts as absent when it is null or the empty string.
			if (!(caseMap.get("parentId") == null || "".equals(caseMap
					.get("parentId")))) {
				sqlstr.append(" and parent_id =?");
				sqlParams.add(caseMap.get("parentId").toString());
			}
			if (!(caseMap.get("name") == null || "".equals(caseMap.get("name")))) {
				sqlstr.append(" and table_name is not null and name like ?");
				sqlParams.add("%" + caseMap.get("name") + "%");
			}
			sqlstr.append("  order by group_name,name");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			for (int i = 0; i < sqlParams.size(); i++) {
				pstmt.setObject(i + 1, sqlParams.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Map testSet = new HashMap();
				testSet.put("pkId", rset.getString("pk_id"));
				testSet.put("name", rset.getString("name"));
				testSet.put("tableName", rset.getString("table_name"));
				testSet.put("parentId", rset.getString("parent_id"));
				testSet.put("level", rset.getString("level"));
				cases.add(testSet);
			}
		}

		catch (SQLException se) {
			se.printStackTrace();
		} finally {
			// Each close is guarded on its own, since either object can still be null when
			// preparation failed.
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}

	/**
	 * Reads one case joined to its allcase_set rows into a TestSet on the caller's connection.
	 * Each joined row overwrites the fields, so the last set row wins; any exception returns null.
	 */
	public TestSet getCaseInfo(String pkId, Connection conn, Integer projectId) {
		TestSet set = null;
		Statement sta = null;
		ResultSet rs = null;
		String datebase = setDatabase(projectId);
		try {
			sta = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(" select a.*,s.* from ").append(datebase).append(
					".allcase as a left join ").append(datebase).append(
					".allcase_set s ");
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(" where a.project_id = ").append(projectId);
			// pkId is parsed to an int before it enters the SQL text.
			sb.append(" and a.pk_id =").append(Integer.parseInt(pkId));
			rs = sta.executeQuery(sb.toString());
			set = new TestSet();
			log.info(sb.toString());
			while (rs.next()) {
				set.setGroup(rs.getString("a.GROUP_NAME"));
				set.setName(rs.getString("a.NAME"));
				set.setVersion(rs.getString("a.VERSION"));
				set.setDescription(rs.getString("a.DESCRIPTION"));
				set.setTableName(rs.getString("a.TABLE_NAME"));
				set.setType(rs.getInt("s.CASE_TYPE"));
				String comName = rs.getString("s.CASE_CLAZZ");
				set.setSetName(rs.getString("s.SET_NAME"));
				// A case with no class, including one with no set rows under the left join, gets
				// type 2, role and data " ", wl action 1, version "1" and state 0.
				if (comName == null || "".equals(comName)) {
					set.setType(2);
					set.setRole(" ");
					set.setDataName(" ");
					set.setWlAction(1);
					set.setVersion("1");
					set.setState(0);
				} else {
					set.setClazz(comName);
					set.setRole(rs.getString("s.CASE_ROLE"));
					set.setDataName(rs.getString("s.CASE_DATA"));
					set.setWlAction(rs.getInt("s.WL_ACTION"));
					set.setWlActionName(rs.getString("s.WL_CASE"));
					set.setState(rs.getInt("s.CASE_STATE"));
				}
			}
		} catch (Exception se) {
			se.printStackTrace();
			set = null;
		} finally {
			try {
				rs.close();
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return set;
	}

	/**
	 * Returns the filters saved by one user in a project, or null when there are none.
	 */
	@SuppressWarnings("unchecked")
	public Vector<CaseFilter> loadCaseFilter(Integer projectId, Integer userId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilter> caseFilterVector = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select id,filter_Name from " + database
					+ ".case_filter" + " where project_Id = ?"
					+ " and userId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if (caseFilterVector == null) {
					caseFilterVector = new Vector<CaseFilter>();
				}
				CaseFilter filter = new CaseFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				caseFilterVector.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return caseFilterVector;
	}

	/**
	 * Returns id and username of the rows in the project's user_table; errors are printed and the
	 * array built so far is returned.
	 */
	public JSONArray loadAllUsers(JSONObject param) {
		String database = setDatabase(param.getInt("projectId"));
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select id,username from " + database + ".user_table");
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				jsonObj.put("id", rs.getInt(1));
				jsonObj.put("username", rs.getString(2));
				jsonArr.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Returns the conditions saved under one filter, or null when it has none; projectId only
	 * picks the schema.
	 */
	@SuppressWarnings("unchecked")
	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(
			Integer filterId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilterCondition> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select column_name,column_index,filterType,"
					+ "filterValue,filterFlag,showFlag from " + database
					+ ".case_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if (vc == null) {
					vc = new Vector<CaseFilterCondition>();
				}
				CaseFilterCondition condition = new CaseFilterCondition();
				condition.setColumnName(rSet.getString(1));
				condition.setColumnIndex(rSet.getInt(2));
				condition.setFilterType(rSet.getString(3));
				condition.setFilterValue(rSet.getString(4));
				condition.setFilterFlag(rSet.getInt(5));
				condition.setShowFlag(rSet.getInt(6));
				vc.add(condition);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}

	/**
	 * Saves a filter and appends its conditions in one transaction. An id above 0 renames that
	 * filter; otherwise a row is inserted and its generated key becomes the id. Any exception
	 * rolls back and returns 0 instead of throwing.
	 */
	public synchronized Integer addCaseFilter(CaseFilter caseFilter,
			List<CaseFilterCondition> condtionList) {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			String database = setDatabase(caseFilter.getProjectId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = null;
			if (caseFilter.getId() > 0) {
				sql = "update " + database
						+ ".case_filter set filter_Name = ? where id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, caseFilter.getFilterName());
				stmt.setInt(2, caseFilter.getId());
				stmt.executeUpdate();
				filterId = caseFilter.getId();
			} else {
				sql = "insert into "
						+ database
						+ ".case_filter (project_Id,filter_Name,userId)"
						+ " values (?,?,?)";
				stmt = conn.prepareStatement(sql,
						java.sql.Statement.RETURN_GENERATED_KEYS);
				stmt.setInt(1, caseFilter.getProjectId());
				stmt.setString(2, caseFilter.getFilterName());
				stmt.setInt(3, caseFilter.getUserId());
				stmt.execute();

				rSet = stmt.getGeneratedKeys();
				if (rSet.next()) {
					filterId = rSet.getInt(1);
				}
			}

			// Conditions are only added here; deleteCaseFilter with a type other than 0 clears a
			// filter's old conditions while keeping the filter.
			sql = "insert into "
					+ database
					+ ".case_filter_condition (rq_filter_id,column_name,column_index,filterType,"
					+ "filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sql);
			for (CaseFilterCondition condition : condtionList) {
				stmt.setInt(1, filterId);
				stmt.setString(2, condition.getColumnName());
				stmt.setInt(3, condition.getColumnIndex());
				stmt.setString(4, condition.getFilterType());
				// Each '&' in the value is stored as a single quote, e.g. "a&b" becomes "a'b".
				stmt.setString(5, condition.getFilterValue().replaceAll("&",
						"'"));
				stmt.setInt(6, condition.getFilterFlag());
				stmt.setInt(7, condition.getShowFlag());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			filterId = 0;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		return filterId;
	}

	/**
	 * Deletes the conditions of every listed filter, and with type 0 the filter rows too, all in
	 * one transaction; rows are matched by id only.
	 */
	public synchronized void deleteCaseFilter(List<CaseFilter> filterList,
			int type, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from " + database
					+ ".case_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			for (CaseFilter filter : filterList) {
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			if (type == 0) {
				sql = "delete from " + database
						+ ".case_filter where id = ?";
				pstmt = conn.prepareStatement(sql);
				for (CaseFilter filter : filterList) {
					pstmt.setInt(1, filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Runs the case query with each condtionArr entry appended after the project test, wraps it in
	 * the scene and requirement joins, and binds values to the placeholders in order. Returns
	 * Allcase beans ordered by group name and name.
	 */
	public Vector<Allcase> getCaseByFilterCondtion(String[] condtionArr,
			List<String> values, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer sqlScene = new StringBuffer();
		StringBuffer sqlReq = new StringBuffer();
		Connection conn = null;
		Session session = null;
		Allcase allcase = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr
					.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sqlstr
					.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sqlstr.append(database);
			sqlstr.append(".allcase where project_id=");
			sqlstr.append(projectId);
			// Entries are joined with spaces, so each must carry its own connective such as "and".
			if (condtionArr.length > 0) {
				for (int i = 0; i < condtionArr.length; i++) {
					sqlstr.append(" ").append(condtionArr[i]).append(" ");
				}
			}
			sqlScene
					.append("select a.*,b.scene_name,b.fk_req_id from (");
			sqlScene.append(sqlstr.toString());
			sqlScene.append(") a left join ");
			sqlScene.append(database);
			sqlScene
					.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id");
			sqlReq.append("select a.*,b.name ReqName,b.RQID reqID from (");
			sqlReq.append(sqlScene.toString());
			sqlReq.append(") a left join ");
			sqlReq.append(database);
			sqlReq
					.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id");
			sqlReq.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlReq.toString());
			// values must hold one entry per placeholder in the conditions, in the order they
			// appear.
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 1, values.get(i));
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				allcase = new Allcase();
				allcase.setPkId(rSet.getInt("pk_id"));
				allcase.setSceneId(rSet.getInt("fk_scene_id"));
				allcase.setGroupName(rSet.getString("group_name"));
				allcase.setName(rSet.getString("name"));
				allcase.setTableName(rSet.getString("table_name"));
				allcase.setVersion(rSet.getString("version"));
				allcase.setDescription(rSet.getString("description"));
				allcase.setAuditingState(rSet
						.getInt("auditing_state"));
				allcase.setPrecondition(rSet
						.getString("precondition"));
				allcase.setLevel(rSet.getInt("level"));
				allcase.setSceneName(rSet
						.getString("scene_name"));
				// A case without a requirement reads reqID as NULL, which getInt gives as 0.
				allcase.setRqid(rSet.getInt("reqID"));
				allcase.setReqName(rSet.getString("ReqName"));
				allcase.setTier(rSet.getString("tier"));
				allcase.setReqImpact(rSet.getInt("case_req_impact"));
				allcase.setParentId(rSet.getInt("parent_id"));
				allCaseList.add(allcase);
			}
		} catch (Exception ex) {
			// Other exceptions are wrapped so callers deal with SQLException only.
			log.error(ex.getMessage());
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException(ex);
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return allCaseList;
	}

	/**
	 * Reads rows whose tier equals one of the listed tiers and nests them: a row whose parent is
	 * in treeMap becomes that parent's child, otherwise it is returned at top level. Rows come
	 * ordered by parent_id.
	 */
	public Vector<Allcase> getCaseTreeMapByTier(List<String> tierList,
			Integer projectId) throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		Allcase allcase = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			Map<Integer, Allcase> treeMap = new HashMap<Integer, Allcase>();
			StringBuffer sql = new StringBuffer();
			sql
					.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sql
					.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sql.append(database);
			sql.append(".allcase where project_id=?");
			// One "tier = ?" per entry goes inside a single parenthesised OR group, bound from
			// index 2 after projectId.
			int len = tierList.size() - 1;
			for (int i = 0; i <= len; i++) {
				if (i == 0) {
					sql.append(" and (tier = ?");
				} else {
					sql.append(" or tier = ?");
				}
				if (i == len) {
					sql.append(")");
				}
			}
			sql.append(" order by parent_id");
			log.debug(".....sql:" + sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for (int i = 0; i <= len; i++) {
				pstmt.setString(i + 2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				allcase = new Allcase();
				allcase.setPkId(rSet.getInt("pk_id"));
				allcase.setSceneId(rSet.getInt("fk_scene_id"));
				allcase.setGroupName(rSet.getString("group_name"));
				allcase.setName(rSet.getString("name"));
				allcase.setTableName(rSet.getString("table_name"));
				allcase.setVersion(rSet.getString("version"));
				allcase.setDescription(rSet.getString("description"));
				allcase.setAuditingState(rSet
						.getInt("auditing_state"));
				allcase.setPrecondition(rSet
						.getString("precondition"));
				allcase.setLevel(rSet.getInt("level"));
				allcase.setTier(rSet.getString("tier"));
				allcase.setReqImpact(rSet.getInt("case_req_impact"));
				allcase.setParentId(rSet.getInt("parent_id"));
				// Children are not put into treeMap, so a row whose parent is itself a child is
				// returned at top level.
				if (!treeMap.containsKey(allcase.getParentId())) {
					treeMap.put(allcase.getPkId(), allcase);
					allCaseList.add(allcase);
				} else {
					Allcase parentBean = treeMap.get(allcase.getParentId());
					if (parentBean != null) {
						parentBean.setChildren(allcase);
					}
				}
			}
			treeMap.clear();
			treeMap = null;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return allCaseList;
	}

	/**
	 * Always returns false.
	 */
	public boolean checkReviewStatus(int caseId, int projectId) throws Exception {
		return false;
	}

	/**
	 * Lists level-1 cases under a tier with review status, reviewer name, date and remark. The
	 * right join keeps cases without a review, whose status reads 0 through getInt, and a case
	 * reviewed several times appears once per review.
	 */
	public List<Allcase> queryReviewStatistic(JSONObject param) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement st = null;
		ResultSet rs = null;
		List<Allcase> list = new ArrayList<Allcase>();
		// projectId is parsed from its text form and only picks the schema.
		int projectId = Integer.parseInt(param.getString("projectId"));
		String tier = param.getString("tier");
		String datebase = setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("select d.pk_id,d.name,c.`status`,c.username,c.review_datetime,c.remark from");
		sql
				.append(
						" (select a.fk_case_id,b.username,a.`status`,a.review_datetime,a.remark from ")
				.append(datebase)
				.append(
						".tc_allcase_review a INNER JOIN ")
				.append(datebase)
				.append(
						".user_table b on a.reviewer = b.id)c");
		sql.append(" right join ").append(datebase).append(
				".allcase d on c.fk_case_id = d.pk_id");
		sql.append(" where d.tier like ?");
		sql.append(" and d.`level` = 1");
		try {
			st = conn.prepareStatement(sql.toString());
			st.setString(1, tier + "%");
			rs = st.executeQuery();
			while (rs.next()) {
				Allcase allcase = new Allcase();
				allcase.setPkId(rs.getInt(1));
				allcase.setName(rs.getString(2));
				allcase.setStatus(rs.getInt(3));
				allcase.setReviewer(rs.getString(4));
				allcase.setReviewDate(rs.getString(5));
				allcase.setRemark(rs.getString(6));
				list.add(allcase);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, st, conn, session);
		}
		return list;
	}

	/**
	 * Like loadCaseTree, but leaves out cases already in the given run: rows are left-joined to
	 * that run's mcm_case_baseinfo entries, and only those with no match are kept. Results are
	 * ordered by tier, and errors are logged and give the rows read so far.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray loadCaseTreeByRunId(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		String database = setDatabase(Integer.parseInt(param.getString("projectId")));
		try {
			Integer projectId = param.getInt("projectId");
			session = openSession();
			conn = session.connection();
			sqlstr.append("select a.* from ").append(database).append(".allcase a ")
			.append("LEFT JOIN (SELECT b.* from ").append(database).append(".mcm_case_baseinfo b INNER JOIN ")
			.append(database).append(".mcm_run_baseinfo c on c.RUN_ID = b.GROUP_RUN_ID where c.RUN_ID = ?")
			.append(")d on a.pk_id = d.case_source_id where d.case_source_id is null");
			if (StringUtil.checkIsNull(param.getString("queryStr"))) {
				sqlstr.append(" and a.parent_id = ").append(
						param.getInt("parentId"));
			} else {
				sqlstr.append(" and (a.name like ?)");
			}
			
			if (param.containsKey("level")) {
				sqlstr.append(" and a.level=").append(param.getInt("level"));
			}
			
			String sqlScene = "select a.*,b.scene_name,b.fk_req_id from ("
				+ sqlstr.toString() + ") a left join "
				+ setDatabase(projectId)
				+ ".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id";
			String sqlReq = "select a.*,b.name ReqName,b.RQID reqID from ("
				+ sqlScene + ") a left join " + setDatabase(projectId)
				+ ".requirement b on a.fk_req_id = b.rqId and "
				+ "a.project_Id = b.project_Id";
			sqlReq += " order by tier";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			// runId is always parameter 1; the name pattern, when present, is parameter 2.
			pstmt.setString(1, param.getString("runId"));
			if (!StringUtil.checkIsNull(param.getString("queryStr"))) {
				pstmt.setString(2, "%" + param.getString("queryStr") + "%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("group_name", rSet.getString("group_name"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("version", rSet.getString("version"));
				json.put("description", rSet.getString("description"));
				json
						.put("auditing_state", rSet
								.getInt("auditing_state"));
				json.put("precondition", rSet
						.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet
						.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet
						.getInt("case_req_impact"));
				json.put("parentId", rSet
						.getInt("parent_id"));
				jsonArr.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Writes nothing and returns 0.
	 */
	public int saveCaseAttributeInfo(String name, String version,
			String remark, int pkId, int projectId, int parentId,
			List<String[]> attributeValueList, String caseLevel)
			throws SQLException {
		return 0;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public JSONArray loadCaseLevel(JSONObject param) {
		return null;
	}

	/**
	 * Writes nothing and returns true.
	 */
	@Override
	public boolean createScene(Map<String, String> baseInfo, List<ComBean> comList,
			List<TCParameterRelation> paramList,
			List<List<CaseIoBean>> ioDatas, List<CaseBean> caseBeanList, 
			List<String[]> stepInformationList, List<List<String[]>> caseStepInfoList, 
			List<DataPoolRelationBean> dpRelationList, List<String> reqTreePath,
			Map<String, Object[]> testItemMap) throws Exception {
		return true;
	}

	/**
	 * Returns the direct children of parentId from the unqualified allcase table, ordered by
	 * pk_id, with id, name, review state, level, tier and parent.
	 */
	@SuppressWarnings("finally")
	@Override
	public JSONArray loadCaseTreeForTask(JSONObject param) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try {
			// projectId must be numeric before it is put into the query
			Integer.valueOf(param.getInt("projectId"));

			session = this.openSession();
			conn = session.connection();

			sqlstr
					.append(
							"SELECT pk_id,level,name,auditing_state,parent_id,tier from allcase ")
					.append(" where project_id = ?").append(
							" and parent_id = ").append(
							param.getInt("parentId")).append(
							" order by pk_id");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setInt(1, param.getInt("projectId"));

			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("level", rSet.getString("level"));
				json.put("tier", rSet.getString("tier"));
				json.put("parentId", rSet.getInt("parent_id"));
				jsonArr.add(json);
			}

			return jsonArr;

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Returns the children of parentId from allcase with their table names, ordered by pk_id; both
	 * ids are ints placed in the SQL text.
	 */
	@SuppressWarnings("finally")
	public JSONArray loadCaseTreeForCaseFuYong(int projectId, int parentId)
			throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try {

			session = this.openSession();
			conn = session.connection();

			int total = 0;
			String sqlCount = "SELECT count(pk_id) from allcase where project_id = "
					+ projectId;

			sqlstr
					.append(
							"SELECT pk_id,level,name,auditing_state,parent_id,tier,table_name from allcase where project_id = ")
					.append(projectId).append(" and parent_id = ").append(
							parentId).append(" order by pk_id");
			log.info(sqlstr);
			
			pstmt = conn.prepareStatement(sqlCount.toString());

			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				total = rSet.getInt(1);
			}
			// The count covers the whole project, not just parentId. A project with no cases
			// returns an empty array without running the listing query.
			if (total > 0) {
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr.toString());

				rSet = pstmt.executeQuery();
				while (rSet.next()) {
					JSONObject json = new JSONObject();
					json.put("id", rSet.getInt("pk_id"));
					json.put("name", rSet.getString("name"));
					json.put("auditing_state", rSet.getInt("auditing_state"));
					json.put("level", rSet.getString("level"));
					json.put("tier", rSet.getString("tier"));
					json.put("parentId", rSet.getInt("parent_id"));
					json.put("table_name", rSet.getString("table_name"));
					jsonArr.add(json);
				}
			}
			return jsonArr;

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}

	}

	/**
	 * Returns the child groups of parentId ordered by pk_id; both ids are ints written into the
	 * SQL text.
	 */
	@SuppressWarnings("finally")
	public JSONArray loadCaseTreeNode(int projectId, int parentId)
			throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try {

			session = this.openSession();
			conn = session.connection();

			// Only level '0' rows are returned, and parent_id is emitted under the key
			// "parent_id", not "parentId" as the other tree loaders use.
			sqlstr
					.append(
							"select * from (SELECT pk_id,name,parent_id,level,tier from allcase where level = '0' and project_id = ")
					.append(projectId).append(" and parent_id = ").append(
							parentId).append(") ac order by pk_id");
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			rSet = pstmt.executeQuery();
			JSONObject json = null;
			while (rSet.next()) {
				json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("parent_id", rSet.getInt("parent_id"));
				json.put("level", rSet.getInt("level"));
				json.put("tier", rSet.getString("tier"));
				jsonArr.add(json);
			}

			return jsonArr;

		} catch (Exception ex) {
			log.error(ex.getMessage());

			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Returns the tier of every allcase row in the project, or only of rows in review state 2 when
	 * isReview is 1. planId is read, so it must be present, but it filters nothing.
	 */
	@Override
	public List<String> loadCaseDirectory(JSONObject param) throws SQLException {
		List<String> list = new ArrayList<String>();
		Integer.valueOf(param.getInt("planId"));
		int projectId = Integer.valueOf(param.getInt("projectId"));
		int isReview = Integer.valueOf(param.getInt("isReview"));
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();

			StringBuffer sql = new StringBuffer().append(
					"select ac.tier from allcase as ac ").append(
					" where ac.project_id = ? ");
			// isReview = 1 代表取经过复核的目录节点信息
			if (isReview == 1) {
				sql.append(" and ac.auditing_state = 2");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();

			while (rset.next()) {
				list.add(rset.getString(1));
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns the groups whose tier starts with any given tier, nested into trees: each row joins
	 * its parent's node when that was read earlier, otherwise it starts a new root.
	 */
	@Override
	public Vector<Allcase> getTier(Set<String> tierSet, Integer projectId)
			throws SQLException {
		Vector<Allcase> vc = new Vector<Allcase>();
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			// Maps pk_id to the node already built, so later rows can attach to it as children.
			Map<Integer, Allcase> keyMap = new HashMap<Integer, Allcase>();
			StringBuffer sqlcondtion = new StringBuffer();
			// 返回项目中与给定层级匹配的用例目录
			sqlcondtion
					.append(
							"select pk_id,name,parent_id,tier,level from allcase where level=0 and project_id = ")
					.append(projectId).append(" and (");
			// i only marks the first term, so " or " goes between terms and not before the first.
			int i = 0;
			for (String tier : tierSet) {
				if (i > 0) {
					sqlcondtion.append(" or ");
				} else if (i == 0) {
					i++;
				}
				sqlcondtion.append("tier like ?");
			}
			// Rows are attached to a parent only if that parent's row came earlier. Sorting by
			// tier gives that order when a child's tier extends its parent's tier.
			sqlcondtion.append(") order by tier");
			log.debug(new StringBuilder("...sql:").append(
					sqlcondtion.toString()).toString());
			stmt = conn.prepareStatement(sqlcondtion.toString());
			int paramIndex = 1;
			for (String tier : tierSet) {
				// Each tier becomes a prefix match; "001" matches "001" and "001002". Placeholders
				// are bound in the same iteration order of tierSet that built the OR list.
				stmt.setString(paramIndex++, tier + "%");
			}
			rset = stmt.executeQuery();

			while (rset.next()) {
				Allcase tmpAcase = new Allcase();
				tmpAcase.setCaseName(rset.getString(2));
				tmpAcase.setPkId(rset.getInt(1));
				tmpAcase.setParentId(rset.getInt(3));
				tmpAcase.setTier(rset.getString(4));
				tmpAcase.setLevel(rset.getInt(5));

				// Unlike getCaseTreeMapByTier, children are also put into keyMap, so deeper levels
				// attach as well.
				if (keyMap.containsKey(tmpAcase.getParentId())) {
					Allcase parentCase = keyMap.get(tmpAcase.getParentId());
					if (parentCase != null) {
						parentCase.setChildren(tmpAcase);
					}
					keyMap.put(tmpAcase.getPkId(), tmpAcase);

				} else {
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
					vc.add(tmpAcase);
				}
			}
			keyMap.clear();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return vc;
	}

	/**
	 * Returns the level-1 cases exactly one tier segment below tier, leaving out tables listed in
	 * allset_set for tableName; with isReview 1, only cases in review state 2 are kept. planId
	 * does not affect the query.
	 */
	@Override
	public List<Allcase> loadCaseChildren(Integer projectId, String tier,
			String tableName, Integer isReview, Integer planId)
			throws SQLException {
		List<Allcase> list = new ArrayList<Allcase>();
		Allcase item = null;
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql
					.append("select table_name from allset_set where project_id = ? and set_name = ?");
			StringBuilder sb = new StringBuilder();
			List<String> excludedTables = new ArrayList<String>();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// One placeholder is added per table found for this set. They are bound from index
				// 3 in the same order below.
				sb.append(" and table_name <> ?");
				excludedTables.add(rset.getString(1));
			}
			// The first statement and result set are closed here because the variables are reused,
			// and finally only closes the last pair.
			rset.close();
			pstmt.close();

			sql.delete(0, sql.length());
			sql
					.append(
							"select pk_id,name,table_name,AUDITING_STATE from allcase where PROJECT_ID = ? and `LEVEL` = 1 and tier LIKE ?");
			if (sb.length() > 0) {
				sql.append(sb);
			}
			// isReview is unboxed here, so a null value throws NullPointerException.
			if (isReview == 1) {
				sql.append(" and auditing_state = 2 ");
			}
			log.info(sql);

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			// Each _ matches exactly one character, so only tiers three characters longer than the
			// given one match. "001" matches "001002" but not "001002003".
			pstmt.setString(2, tier + "___");
			int paramIndex = 3;
			for (String excluded : excludedTables) {
				pstmt.setString(paramIndex++, excluded);
			}
			rset = pstmt.executeQuery();

			while (rset.next()) {
				item = new Allcase();
				item.setPkId(rset.getInt("pk_id"));
				item.setCaseName(rset.getString("name"));
				item.setTableName(rset.getString("table_name"));
				item.setAuditingState(rset.getInt("AUDITING_STATE"));
				// The query only selects `LEVEL` = 1, so the level is set directly.
				item.setLevel(1);
				list.add(item);
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns the children of parentId with the case columns of loadCaseTree but without the scene
	 * and requirement joins, ordered by pk_id.
	 */
	@SuppressWarnings("finally")
	public JSONArray loadCaseTreeForCycle(JSONObject param) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try {
			Integer.valueOf(param.getInt("projectId"));

			session = this.openSession();
			conn = session.connection();

			sqlstr
					.append("SELECT ac.pk_id,ac.project_Id,ac.fk_scene_id,ac.group_name,ac.name,ac.table_name,ac.version,ac.description,ac.auditing_state,ac.precondition,ac.level,ac.tier,ac.case_req_impact,ac.parent_id from allcase ac  where project_id=")
					.append(param.getInt("projectId")).append(
							" and parent_id = ").append(
							param.getInt("parentId")).append(
							" order by pk_id");
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());

			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("group_name", rSet.getString("group_name"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("version", rSet.getString("version"));
				json.put("description", rSet.getString("description"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet.getInt("case_req_impact"));
				json.put("parentId", rSet.getInt("parent_id"));

				jsonArr.add(json);
			}

			return jsonArr;

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Returns the children of parentId that have no requirement link, with rqid NULL or below 1,
	 * together with their review state.
	 */
	@Override
	public JSONArray getChildrenByParentId(int parentId, int projectId, int isReview) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try {

			session = this.openSession();
			conn = session.connection();

			sqlstr
					.append(
							"SELECT pk_id,name,level,tier,AUDITING_STATE from allcase where project_id=")
					.append(projectId).append(" and (rqid is null or rqid<1) and parent_Id=").append(
							parentId);
			if(isReview == 1){
				// With review filtering, level 1 rows must be approved (state 2), while level 0
				// rows are always kept.
				sqlstr.append(" and ((auditing_state = 2 and level=1) or(level=0))");				
			}
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("level", rSet.getInt("level"));
				json.put("tier", rSet.getString("tier"));
				json.put("review",rSet.getString("AUDITING_STATE"));
				jsonArr.add(json);
			}

			return jsonArr;

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	/**
	 * Same two updates as the schema-qualified updateGroup, run on the unqualified allcase table
	 * in one commit.
	 */
	@Override
	public void updateGroup(String name, String desc, int pkId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlstr = "update allcase set name = ?,DESCRIPTION=? where pk_id = ? and project_id = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, desc);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();

			sqlstr = "update allcase set group_name = ? where parent_id = ? and project_id = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			i = 1;
			stmt.setString(i++, name);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
	}

	// 删除组和目录
	@Override
	public JSONObject removeCaseGroup(JSONObject param) throws Exception {
		// Deletes a subtree from the unqualified tables. Every allcase row whose tier starts with
		// tier loses its allcase, review and task-link rows, and rows with a table name also lose
		// their manual steps, set and dependency rows. Files are removed by Module_Id, and the
		// names are recorded through sysdao after commit. This getSelectNode adds no group entry,
		// so when no row matches, nothing is deleted.
		JSONObject returnInfo = new JSONObject();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement nodeStmt = null;
		PreparedStatement nodeStmt4 = null;
		PreparedStatement nodeStmt5 = null;
		PreparedStatement nodeDependStmt = null;
		PreparedStatement nodeDependDep = null;
		PreparedStatement manualStmte = null;
		List<String[]> deleteNodeList = new ArrayList<String[]>();
		List<String> deleteNode = new ArrayList<String>();
		int parentId = param.getInt("parentId");
		String tier = param.getString("tier");
		String path = param.getString("path");
		Integer projectId = param.getInt("projectId");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			getSelectNode(parentId, path, deleteNodeList, stmt, projectId, tier);
			if (deleteNodeList.size() > 0) {
				String deleteManual = "DELETE FROM manualcase"
						+ " WHERE table_name=? AND project_id=?";
				String deleteCaseDepend = "delete from allcase_set"
						+ " where project_id=? and set_name= ?";
				String deleteCaseDependDep = "delete from "
						+ "allcase_set_dep"
						+ " where project_id=? and set_name= ?";
				String deleteCaseReview = "delete from tc_allcase_review"
						+ " WHERE  PROJECT_ID = ? AND fk_case_id = ?";
				// The extra derived table t lets MySQL read tc_task_links in a subquery of a
				// DELETE on that same table, which it otherwise rejects.
				String deleteCaseTask = " DELETE FROM tc_task_links"
						+ " WHERE id in ( SELECT t.id FROM (SELECT ttl.ID FROM "
						+ "tc_task" + " AS tt INNER JOIN "
						+ "tc_task_links" + " ttl ON tt.ID=ttl."
						+ "TC_TASK_ID" + " AND ttl."
						+ "TC_LINK_TYPE" + "="
						+ "4" + " AND  ";
				deleteCaseTask += "tt." + "Project_Id" + "=? ";
				deleteCaseTask += " WHERE ttl." + "TC_LINK_ID" + "=? "
						+ ")t)";

				String deleteCase = "delete from allcase"
						+ "  where project_id = ?  and pk_id=?";
				nodeStmt = conn.prepareStatement(deleteCase);
				nodeStmt4 = conn.prepareStatement(deleteCaseReview);
				nodeStmt5 = conn.prepareStatement(deleteCaseTask);
				int caseAndGruopcount = 0;
				int allcaseCount = 0;
				StringBuffer pkid = new StringBuffer();
				// Module_Id collects an OR list the same way pkid does and is what
				// removeFileByCaseId receives; pkid only tells whether any case was seen.
				StringBuffer Module_Id = new StringBuffer();
				for (String[] nodeinfo : deleteNodeList) {
					caseAndGruopcount++;
					deleteNode.add(nodeinfo[1]);
					if (nodeinfo[2] != null) {
						if (allcaseCount == 0) {
							manualStmte = conn.prepareStatement(deleteManual);
							nodeDependStmt = conn
									.prepareStatement(deleteCaseDepend);
							nodeDependDep = conn
									.prepareStatement(deleteCaseDependDep);
						}
						// 物理删除手工测试用例
						manualStmte.setString(1, nodeinfo[2]);
						manualStmte.setInt(2, projectId);
						manualStmte.addBatch();
						// 删除用例组级引用
						nodeDependStmt.setInt(1, projectId);
						nodeDependStmt.setString(2, nodeinfo[2]);
						nodeDependStmt.addBatch();
						// 删除用例组级别被引用
						nodeDependDep.setInt(1, projectId);
						nodeDependDep.setString(2, nodeinfo[2]);
						nodeDependDep.addBatch();
						allcaseCount++;
						if (pkid.length() > 0) {
							pkid.append(" or ");
							Module_Id.append(" or ");
						}
						pkid.append("fk_id = ").append(
								Integer.parseInt(nodeinfo[0]));
						Module_Id.append("Module_Id = ").append(
								Integer.parseInt(nodeinfo[0]));
					}
					// 删除/引用用例
					nodeStmt.setInt(1, projectId);
					// Every node, group or case, gets the allcase, review and task-link deletes.
					nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt.addBatch();
					// 删除用例审阅表
					nodeStmt4.setInt(1, projectId);
					nodeStmt4.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt4.addBatch();
					// 删除任务关联
					nodeStmt5.setInt(1, projectId);
					nodeStmt5.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt5.addBatch();
					// 执行批处理
					if (allcaseCount > 0 && allcaseCount % 100 == 0) {
						manualStmte.executeBatch();
						nodeDependStmt.executeBatch();
						nodeDependDep.executeBatch();
					}
					// Node-level batches flush every 100 nodes, and case-level ones every 100
					// cases.
					if (caseAndGruopcount % 100 == 0) {
						nodeStmt.executeBatch();
						nodeStmt4.executeBatch();
						nodeStmt5.executeBatch();
					}
				}
				if (allcaseCount > 0) {
					manualStmte.executeBatch();
					nodeDependStmt.executeBatch();
					nodeDependDep.executeBatch();
				}
				nodeStmt.executeBatch();
				nodeStmt4.executeBatch();
				nodeStmt5.executeBatch();
				if (pkid.length() > 0) {
					this.removeFileByCaseId(path, Module_Id, stmt, projectId);
				}

			}
			conn.commit();
		} finally {
			this.closeSession(null, nodeStmt, null, null);
			this.closeSession(null, nodeStmt4, null, null);
			this.closeSession(null, nodeStmt5, null, null);
			this.closeSession(null, nodeDependDep, null, null);
			this.closeSession(null, manualStmte, null, null);
			this.closeSession(null, nodeDependStmt, null, null);
			this.closeSession(null, stmt, conn, session);
		}

		// Names are recorded after the session is closed, outside the delete transaction, and only
		// when no exception occurred.
		if (deleteNodeList.size() > 0) {
			sysdao.saveDeletedDataList(param.getString("userName"),
					4, deleteNode, projectId); // 增加删除回收站记录
		}
		return returnInfo;
	}

	/**
	 * Updates name, version, description and precondition of one case. When an allset_set row uses
	 * the case's table, the new name is also written into its case_clazz, and all changes are
	 * committed.
	 */
	@Override
	public void updateCase(String name, String version, String remark,
			int pkId, int projectId, String precondition) throws SQLException {
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "update allcase set name=?,version=?,description=?,precondition=? where pk_id = ? and project_id = ?";
			log.info("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, remark);
			stmt.setString(i++, precondition);
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			
			String sqlsel = "SELECT aset.table_name,aset.set_name,aset.project_id from "
					+ " " + "allset_set" + " aset " + "left join "
					+ "allcase" + " acase "
					+ "on aset.table_name=acase.table_name "
					+ "and aset.project_id=acase.project_Id "
					+ "where aset.project_id=? and acase.pk_id=?";
			log.info("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlsel);
			stmt.setInt(1, projectId);
			stmt.setInt(2, pkId);
			rs = stmt.executeQuery();
			// Only the first matching allset_set row is updated.
			if (rs.next()) {
				String sqlupdate = "update allset_set set case_clazz=? where TABLE_NAME = ? and SET_NAME = ? and project_id = ? ";
				stmt = conn.prepareStatement(sqlupdate);
				stmt.setString(1, name);
				stmt.setString(2, rs.getString("table_name"));
				stmt.setString(3, rs.getString("set_name"));
				stmt.setInt(4, projectId);
				stmt.execute();
				conn.commit();
			}

			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Same as the schema-qualified saveCaseAttributeInfo, run on the unqualified allcase table and
	 * also writing precondition. Returns 1 when another row under parentId has the name; otherwise
	 * updates and returns 0.
	 */
	@Override
	public int saveCaseAttributeInfo(String name, String version,
			String preconDition, String remark, int pkId, int projectId,
			int parentId, List<String[]> attributeValueList) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "select pk_id from "
					+ "allcase"
					+ " where project_id=? and parent_id=? and name=?";

			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setInt(2, parentId);
			stmt.setString(3, name);
			rset = stmt.executeQuery();
			if (rset.next() && rset.getInt(1) != pkId) // 检测名称是否已经存在
				return 1;
			StringBuffer sb = new StringBuffer();
			sb.append("update allcase set name=?,version=?,precondition=?,description=?");
			// Each entry is {column number, value}, e.g. {"4", "P1"} adds attribute_4=? bound to
			// "P1".
			for (String[] value : attributeValueList) {
				sb.append(",").append("attribute_").append(value[0]).append("=?");
			}

			sb.append(" where pk_id = ? and project_id = ?");
			log.debug("sql:" + sb.toString());
			stmt.clearParameters();
			stmt = conn.prepareStatement(sb.toString());
			int i = 1;
			stmt.setString(i++, name);
			stmt.setString(i++, version);
			stmt.setString(i++, preconDition);
			stmt.setString(i++, remark);
			for (String[] value : attributeValueList) {
				stmt.setString(i++, value[1]);
			}
			stmt.setInt(i++, pkId);
			stmt.setInt(i++, projectId);
			stmt.execute();
			conn.commit();

		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * Writes attribute_N = value for each map entry when exactly one row has this pk_id in the
	 * project, and moves a case in review state 2 back to 0. Any exception rolls back and is
	 * rethrown as RuntimeException.
	 */
	@Override
	public void saveOrUpdateAttriBute(Map<Integer, AttriButeProject> apMap,
			int pkId, int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The session is opened outside try, so a failure here does not reach the rollback
		// handler.
		session = openSession();
		conn = session.connection();
		try {
			conn.setAutoCommit(false);
			boolean flag = false;
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from allcase where pk_id = ? and project_Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next() && rset.getInt(1) == 1) {
				flag = true;
			}
			if (flag) {
				// The map is walked twice, once for column names and once for values; an unchanged
				// map gives the same order both times, so each value lands on its column.
				Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap
						.entrySet().iterator();
				sb.delete(0, sb.length());
				while (iter.hasNext()) {
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("attribute_").append(entry.getKey())
							.append(" = ?");
				}
				// An empty map builds no SET list, so nothing is updated, but the commit still
				// runs.
				if (sb.length() > 0) {
					sb.append(" where pk_id = ? and project_Id = ?");
					String sql = "update allcase set ".concat(sb.toString());
					log.debug(sql);
					pstmt = conn.prepareStatement(sql);
					int index = 1;
					iter = apMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter
								.next();
						AttriButeProject ap = entry.getValue();
						pstmt.setString(index++, ap.getValue());
					}
					pstmt.setInt(index++, pkId);
					pstmt.setInt(index++, projectId);
					pstmt.execute();
					// 已审核的用例修改属性后重置审核状态
					String sqlReview = "SELECT AUDITING_STATE FROM allcase WHERE pk_id=? AND PROJECT_ID=?";
					pstmt = conn.prepareStatement(sqlReview);
					pstmt.setInt(1, pkId);
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					if (rset.next() && rset.getInt(1) == 2) {
						sqlReview = "UPDATE allcase SET AUDITING_STATE=0 WHERE pk_id=? AND PROJECT_ID=?";
						pstmt = conn.prepareStatement(sqlReview);
						pstmt.setInt(1, pkId);
						pstmt.setInt(2, projectId);
						pstmt.execute();
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (Exception e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	//#粘贴用例
	public JSONObject pasteCase(JSONObject param,Map<Integer,AttriButeProject> attributeMap) throws SQLException {
		JSONObject returnJson = new JSONObject();
		int type = param.getInt("type"); //1分组2用例
		switch (type) {
		case 1:
			returnJson = copyGroup(param);
			break;
		case 2:
			returnJson = copyCase(param,attributeMap);
			break;
		default:
			break;
		}
		return returnJson;
	}

	/**
	 * Same move as cutCase, run on the unqualified allcase table; the new tiers are also written
	 * to the sceneallcase rows with the same pk_ids.
	 */
	@SuppressWarnings("unused")
	public JSONObject pasteCutCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int projectId = param.getInt("projectId");
			String tmpAllcase = "allcase";
			int targetId = param.getInt("targetId");
			int pk_id = param.getInt("caseId");
			String tier = param.getString("tier");
			int tierLen = tier.length();
			String targetTier = param.getString("targetTier");
			// 判重
			List<String> targetNameList = new ArrayList<String>();
			String sql = new StringBuilder("select name from ").append(tmpAllcase).append(" where parent_Id = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				targetNameList.add(rset.getString(1));
			}
			String caseName = param.getString("caseName");
			// A name taken among the target's children gets a counter suffix added to the name
			// built so far. "a" becomes "a_0", and if "a_0" is also taken it becomes "a_0_1", not
			// "a_1".
			while (targetNameList.contains(caseName)) {
				caseName = new StringBuilder(caseName).append("_").append(count++).toString();
			}
			List<CaseDataItems> list = new ArrayList<CaseDataItems>();
			// 获取结构
			sql = new StringBuilder("select pk_id,name,level,tier from ").append(tmpAllcase).append(" where project_id =? and tier like ? and (tier <> ? or pk_id = ?) order by parent_id,tier").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, new StringBuilder(tier).append("%").toString());
			pstmt.setString(3, tier);
			pstmt.setInt(4, pk_id);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				caseItem.setPk_id(rset.getInt("pk_Id"));
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setLevel(rset.getInt("level"));
				caseItem.setTier(rset.getString("tier"));
				list.add(caseItem);
			}
			rset.close();
			// 修改父节点
			sql = new StringBuilder("update ").append(tmpAllcase).append(" set parent_id = ?,name=? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setString(2, caseName);
			pstmt.setInt(3, pk_id);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
			// 修改tier
			String parentTier = "";
			// A single level-1 row means a lone case is moving, and it takes targetTier + "000";
			// otherwise getTier gives the next free slot under the target.
			if (list != null && list.size() == 1 && list.get(0).getLevel() == 1) {
				parentTier = targetTier.concat("000");
			} else {
				parentTier = this.getTier(tmpAllcase, targetId, targetTier, conn, projectId);
			}
			count = 0;
			sql = new StringBuilder("update ").append(tmpAllcase).append(" set tier = ? where pk_id = ? and project_Id =?").toString();
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems item : list) {
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				if (++count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			count = 0;
			// sceneallcase rows are matched by pk_id and project only, so every scene copy of a
			// moved node receives the new tier.
			sql = "update sceneallcase set tier = ? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			for (CaseDataItems item : list) {
				String tmptier = item.getTier().substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, item.getPk_id());
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
				if (++count % 20 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
			returnJson.put("name", caseName);
			returnJson.put("tier", parentTier);

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	public void deleteCaseToReq(Integer caseId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Unlinking sets RQID to '-1' and AUDITING_STATE to 0 in both tables, and both changes
			// are committed together.
			String sql = "update allcase set RQID='-1',AUDITING_STATE=0 where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseId);
			pstmt.setInt(2, projectId);
			pstmt.execute();

			sql = "update sceneallcase set RQID='-1',AUDITING_STATE=0 where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}
	/**
	 * Reads a case's attribute columns from the named table and returns {attribute id, value}
	 * pairs, whereas the three-argument version returns column indexes. The attribute list comes
	 * from getCaseAttributes(moduleType, attributeModule, projectId).
	 */
	public List<String[]> getCaseAttributesValues(int moduleType,int projectId,int attributeModule,int caseId,String table) throws SQLException{
	    List<String[]> valueList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<AttriButeProject> list = getCaseAttributes(moduleType,attributeModule,projectId);
			if(list!=null&&list.size()>0){
				valueList = new ArrayList<String[]>();
				session = this.openSession();
				conn = session.connection();
				StringBuffer sb =new StringBuffer();
				int i = 0;
				sb.append("select ");
				for(AttriButeProject ap:list){
					if(i>0){
						sb.append(",");
					}else{
						i++;
					}
					sb.append("attribute_").append(ap.getColumIndex());
				}
				// The table name is the only caller text placed into the SQL, so it must pass the
				// identifier check first.
				sb.append(" from ").append(checkIdentifier(table)).append(" where project_id=? and pk_id=?");
				pstmt= conn.prepareStatement(sb.toString());
				pstmt.setInt(1,projectId );
				pstmt.setInt(2, caseId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					for(AttriButeProject ap:list){
						valueList.add(new String[]{ap.getAttributeId().toString(),rset.getString("attribute_"+ap.getColumIndex())});
					}
				}
			}
		} catch (SQLException e) {
			 log.error(e.getMessage());
	    	 log.error(e.getMessage());
			throw e;
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return valueList;
	}
	/**
	 * Returns an McmCaseBaseinfo holding only the case's run history across cycles: state, user
	 * with display name, date, cycle and plan name. caseId is bound as text.
	 */
	public McmCaseBaseinfo loadCaseHistory(String caseId,int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		McmCaseBaseinfo mcase = new McmCaseBaseinfo();
		try {
			session = this.openSession();
			conn = session.connection();
			JSONArray arr = new JSONArray();
			String sql = "select a.case_state,a.run_user,a.run_date,pc.name,tp.name planName,s.user_name from cycle_case_history a " +
					"inner join cycle_case b on a.fk_id = b.id " +
					"LEFT JOIN plan_cycle pc on pc.pk_id=b.cycleId " +
					"LEFT JOIN testplan tp on tp.pk_id=pc.Plan_Id " +
					"left join sys_user s on s.login_id=a.run_user "+
					" where b.caseid =? and b.projectid = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, caseId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()) {
				JSONObject json = new JSONObject();
				json.put("run_state", rs.getInt(1));
				// Shown as "login【name】". A missing user name appears as "【null】".
				json.put("run_user", rs.getString(2)+"【"+rs.getString(6)+"】");
				// The stored time text must contain a '.', which is cut off along with what
				// follows, so "10:15:30.0" becomes "10:15:30". Without a '.', substring(0,-1)
				// throws.
				json.put("run_date", rs.getString(3).substring(0,rs.getString(3).lastIndexOf(".")));
				json.put("cycle_name",rs.getString(4));
				json.put("plan_name", rs.getString(5));
				arr.add(json);
			}
			// arr is created above, so the history is always set, as an empty array when nothing
			// matches.
			if(arr != null)
				mcase.setHistory(arr);
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return mcase;
	}
	
	/**
	 * 拼装场景用例的前提条件和步骤文本
	 * @param bugId
	 * @param caseId
	 * @param projectId
	 * @return
	 */
	public String addCaseToBug(int bugId, String caseId,Integer projectId) {
		// Builds bug-report text from the scene tables sceneallcase and scenemanualcase. Each
		// label is followed by ':', a null precondition becomes empty, and each step adds four
		// lines with null fields shown as "".
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		StringBuffer sbuf = new StringBuffer();
		try {
			conn.setAutoCommit(false);
			// Labels are written in array order: the first four with empty values and a blank line
			// after the fourth, then the precondition and the step data.
			String[] strArr = new String[] {"【环境】","【账号】","【密码】","【问题影响】","【前提条件】","【步骤数据】"};
			String sql = "update bug_table set fk_case_id=? where id=?";
			Allcase acase = null;
					sql = "SELECT precondition,table_name FROM sceneallcase where project_id=? and pk_Id = ?";
					ps=conn.prepareStatement(sql);
					ps.setInt(1, projectId);
					ps.setString(2, caseId);
					ResultSet rs=ps.executeQuery();
					if(rs.next()){
						if(acase==null) acase = new Allcase();
						acase.setPrecondition(rs.getString("precondition"));
						acase.setTableName(rs.getString("table_name"));
					}
					// A case missing from sceneallcase returns "" without any label text.
					if (acase == null) {
						return sbuf.toString();
					}
			List<ManualCase> stepList = null;
					sql = "select seq,contant,expected_result,description from scenemanualcase where table_name = ? and project_id = ? order by seq";
					ps = conn.prepareStatement(sql);
					ps.setString(1, acase.getTableName());
					ps.setInt(2, projectId);
					rs=ps.executeQuery();
					while(rs.next()) {
						if(stepList == null) stepList = new ArrayList<ManualCase>();
						ManualCase mc= new ManualCase();
						mc.setSequence(rs.getInt(1));
						mc.setStep(rs.getString(2)==null?"":rs.getString(2));
						mc.setExpectedResult(rs.getString(3)==null?"":rs.getString(3));
						mc.setDescription(rs.getString(4)==null?"":rs.getString(4));
						stepList.add(mc);
					}
				
				sbuf.append(strArr[0]+":\n");
				sbuf.append(strArr[1]+":\n");
				sbuf.append(strArr[2]+":\n");
				sbuf.append(strArr[3]+":\n\n");
				//---- insert allcase data
				sbuf.append(strArr[4]+":"+(acase.getPrecondition() == null? "" : acase.getPrecondition())+"\n");
				sbuf.append(strArr[5]+":\n");
				//---- insert step data
				if(stepList != null) {
					int i=1;
					for(ManualCase mc : stepList) {
						sbuf.append("步骤"+": "+mc.getStep()+"\n");
						sbuf.append("数据"+": "+mc.getDescription()+"\n");
						sbuf.append("预期结果"+": "+mc.getExpectedResult()+"\n");
						sbuf.append("实际结果"+": "+"\n");
						i++;
					}
				}
		
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		return sbuf.toString();
	}

	/**
	 * Every item in param needs "obj" in the form "path/caseId". The method mutates the items and
	 * empties param. reqId must parse as an int. The returned beans have pkId, parentId, tier and
	 * tableName cleared, a group name prefixed with the item's path, and their manualcase steps
	 * attached.
	 */
	@SuppressWarnings("unchecked")
	public List<com.ixvavex.testcenter.FormBean.CaseBean> getCaseList(JSONArray param, Integer projectId,
			String reqId) {
		List<com.ixvavex.testcenter.FormBean.CaseBean> result = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		session = openSession();
		conn = session.connection();

		// Query each case tier attribute value
		String sql = "select tier,pk_id from allcase where pk_id = ? AND PROJECT_ID = "
				+ projectId;
		// Query the case under the tier
		String sqlcase = "select pk_id,name,tier,LEVEL,parent_id,table_name,precondition from allcase where 1=1 and tier like ? and (tier <> ? or pk_id = ?) AND PROJECT_ID = "
				+ projectId + " ORDER BY tier";
		// Query the steps, expected results and descriptions of the use case
		String sqlstep = "select contant,expected_result,description from manualcase"
				+ " where table_name = ? and project_id = ? order by seq";

		// Store the tier attribute values of different use cases
		JSONArray tempArr = new JSONArray();
		JSONObject item = null;
		String value = "";
		List<com.ixvavex.testcenter.FormBean.CaseBean> caseArr = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();
		try {
			// "obj" holds "group/path/caseId"; split it into group path and case id
			for (int i = 0; i < param.size(); i++) {
				item = (JSONObject) param.get(i);
				// Splits at the last slash: "A/B/42" gives obj "A/B" and id "42", and "42" gives
				// obj "" and id "42". A non-numeric id throws NumberFormatException, which the
				// SQLException handler does not catch.
				value = item.getString("obj");
				if (value.contains("/")) {
					item.put("obj", value.substring(0, value.lastIndexOf("/")));
					value = value.substring(value.lastIndexOf("/") + 1, value
							.length());
				} else {
					item.put("obj", "");
				}
				ps = conn.prepareStatement(sql);

				// Find results by tier attribute
				ps.setInt(1, Integer.parseInt(value));
				rs = ps.executeQuery();
				while (rs.next()) {
					item.put("tier", rs.getString(1));
					item.put("pkId", rs.getInt("pk_id"));
					// Only ids found in this project move on to the next stage.
					tempArr.add(item);
				}
			}
			// Clear the input array
			param.removeAll(param);
			com.ixvavex.testcenter.FormBean.CaseBean bean = null;
			for (int i = 0; i < tempArr.size(); i++) {
				item = (JSONObject) tempArr.get(i);

				// Each found item is expanded into its subtree: rows whose tier starts with the
				// item's tier, minus any row that has that exact tier but is not the item, so
				// sibling cases sharing the tier stay out.
				ps = conn.prepareStatement(sqlcase);
				ps.setString(1, item.getString("tier") + "%");
				ps.setString(2, item.getString("tier"));
				ps.setInt(3, item.getInt("pkId"));
				rs = ps.executeQuery();
				// caseArr is reused, so it is cleared for each item.
				caseArr.removeAll(caseArr);

				// Add the queried cases to the temporary array
				while (rs.next()) {
					bean = new com.ixvavex.testcenter.FormBean.CaseBean();
					bean.setPkId(rs.getInt("pk_id"));
					bean.setCaseName(rs.getString("name"));
					bean.setTier(rs.getString("tier"));
					bean.setParentId(rs.getInt("parent_id"));
					bean.setLevel(rs.getInt("level"));
					bean.setTableName(rs.getString("table_name"));
					bean.setPrecondition(rs.getString("precondition"));
					bean.setReqId(Integer.parseInt(reqId));
					caseArr.add(bean);
				}

				// Cases in a Temporary Array
				// Form a tree
				List<com.ixvavex.testcenter.FormBean.CaseBean> child = null;
				for (int x = 0; x < caseArr.size(); x++) {
					bean = caseArr.get(x);
					for (int y = 0; y < caseArr.size(); y++) {
						// Each bean is attached to the first bean whose pkId equals its parentId.
						if (caseArr.get(y).getPkId() == bean.getParentId()) {
							if (caseArr.get(y).getChildren() == null) {
								child = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();
								child.add(bean);
								caseArr.get(y).setChildren(child);
							} else {
								caseArr.get(y).getChildren().add(bean);
							}
							break;
						}
					}
				}

				// Find the root of the tree by its tier attribute
				com.ixvavex.testcenter.FormBean.CaseBean rootCase = null;
				for (int h = 0; h < caseArr.size(); h++) {
					bean = caseArr.get(h);
					// The root is the first bean whose tier equals the looked-up tier. getCaseList
					// needs a non-null root.
					if (bean.getTier().equals(item.getString("tier"))) {
						rootCase = bean;
						break;
					}
				}
				// Collect the leaf cases of the tree with their group names
				List<com.ixvavex.testcenter.FormBean.CaseBean> groupList = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();
				// Leaves are collected with group names made of the names from the root down; a
				// selected case is its own root and gets the group name "".
				getCaseList(rootCase, groupList, "");

				for (int g = 0; g < groupList.size(); g++) {
					bean = groupList.get(g);
					bean.setPkId(null);
					bean.setTier("");
					bean.setParentId(null);
					// The path from obj is prepended by plain concatenation.
					if (!"".equals(item.getString("obj"))) {
						bean.setGroup_Name(item.getString("obj").concat(
								bean.getGroup_Name()));
					}
				}
				// Overlapping selections each add their beans, so a case chosen directly and also
				// through its group appears twice.
				result.addAll(groupList);
			}

			ManualCase manua = null;
			// Find the use case steps, expected results and description
			for (int u = 0; u < result.size(); u++) {
				bean = result.get(u);

				// Steps come from manualcase by the bean's table_name, in seq order.
				ps = conn.prepareStatement(sqlstep);
				ps.setString(1, bean.getTableName());
				ps.setInt(2, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					manua = new ManualCase();
					manua.setStep(rs.getString("contant"));
					manua.setExpectedResult(rs.getString("expected_result"));
					manua.setDescription(rs.getString("description"));

					bean.addChildStep(manua);
				}
				// tableName is blanked only after the step query has used it.
				bean.setTableName("");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * Get the list of cases and assemble them with their user-defined attributes.
	 * @param param
	 * @param projectId
	 * @param reqId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<com.ixvavex.testcenter.FormBean.CaseBean> getCaseListWithAttribute(JSONArray param,
			Integer projectId, String reqId) {
		// Same flow as getCaseList, and each bean also carries attribute_1 to attribute_30 as a
		// map keyed by number.
		List<com.ixvavex.testcenter.FormBean.CaseBean> result = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		session = openSession();
		conn = session.connection();

		// Query each case tier attribute value
		String sql = "select tier,pk_id from allcase where pk_id = ? AND PROJECT_ID = "
				+ projectId;
		// Query the case under the tier
		String sqlcase = "select pk_id,name,tier,LEVEL,parent_id,table_name,precondition,attribute_1,attribute_2,attribute_3,attribute_4,attribute_5,attribute_6,attribute_7,attribute_8,attribute_9,attribute_10,attribute_11,attribute_12,attribute_13,attribute_14,attribute_15,attribute_16,attribute_17,attribute_18,attribute_19,attribute_20,attribute_21,attribute_22,attribute_23,attribute_24,attribute_25,attribute_26,attribute_27,attribute_28,attribute_29,attribute_30 from allcase where 1=1 and tier like ? and (tier <> ? or pk_id = ?) AND PROJECT_ID = "
				+ projectId + " ORDER BY tier";
		// Query the steps, expected results and descriptions of the use case
		String sqlstep = "select contant,expected_result,description from manualcase"
				+ " where table_name = ? and project_id = ? order by seq";

		// Store the tier attribute values of different use cases
		JSONArray tempArr = new JSONArray();
		JSONObject item = null;
		String value = "";
		List<com.ixvavex.testcenter.FormBean.CaseBean> caseArr = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();
		try {
			// "obj" holds "group/path/caseId"; split it into group path and case id
			for (int i = 0; i < param.size(); i++) {
				item = (JSONObject) param.get(i);
				value = item.getString("obj");
				if (value.contains("/")) {
					item.put("obj", value.substring(0, value.lastIndexOf("/")));
					value = value.substring(value.lastIndexOf("/") + 1, value
							.length());
				} else {
					item.put("obj", "");
				}
				ps = conn.prepareStatement(sql);

				// Find results by tier attribute
				ps.setInt(1, Integer.parseInt(value));
				rs = ps.executeQuery();
				while (rs.next()) {
					item.put("tier", rs.getString(1));
					item.put("pkId", rs.getInt("pk_id"));
					tempArr.add(item);
				}
			}
			// Clear the input array
			param.removeAll(param);
			com.ixvavex.testcenter.FormBean.CaseBean bean = null;
			for (int i = 0; i < tempArr.size(); i++) {
				item = (JSONObject) tempArr.get(i);

				// Same subtree query as getCaseList, with attribute_1 to attribute_30 also
				// selected.
				ps = conn.prepareStatement(sqlcase);
				ps.setString(1, item.getString("tier") + "%");
				ps.setString(2, item.getString("tier"));
				ps.setInt(3, item.getInt("pkId"));
				rs = ps.executeQuery();
				caseArr.removeAll(caseArr);

				// Add the queried cases to the temporary array
				while (rs.next()) {
					// Map attribute number to attribute value
					Map<Integer, String> valueMap = new HashMap<Integer, String>(
							30);
					// Keys 1 to 30 match attribute_1 to attribute_30 in sqlcase, so the bound and
					// the column list must change together. A NULL column is stored as a null
					// value.
					for (int j = 1; j <= 30; j++) {
						valueMap.put(j, rs.getString("attribute_" + j));
					}

					bean = new com.ixvavex.testcenter.FormBean.CaseBean();
					bean.setPkId(rs.getInt("pk_id"));
					bean.setCaseName(rs.getString("name"));
					bean.setTier(rs.getString("tier"));
					bean.setParentId(rs.getInt("parent_id"));
					bean.setLevel(rs.getInt("level"));
					bean.setTableName(rs.getString("table_name"));
					bean.setPrecondition(rs.getString("precondition"));
					bean.setReqId(Integer.parseInt(reqId));
					
					bean.setAttributeMap(valueMap);
					
					caseArr.add(bean);
				}

				// Cases in a Temporary Array
				// Form a tree
				List<com.ixvavex.testcenter.FormBean.CaseBean> child = null;
				for (int x = 0; x < caseArr.size(); x++) {
					bean = caseArr.get(x);
					for (int y = 0; y < caseArr.size(); y++) {
						if (caseArr.get(y).getPkId() == bean.getParentId()) {
							if (caseArr.get(y).getChildren() == null) {
								child = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();
								child.add(bean);
								caseArr.get(y).setChildren(child);
							} else {
								caseArr.get(y).getChildren().add(bean);
							}
							break;
						}
					}
				}

				// Find the root of the tree by its tier attribute
				com.ixvavex.testcenter.FormBean.CaseBean rootCase = null;
				for (int h = 0; h < caseArr.size(); h++) {
					bean = caseArr.get(h);
					if (bean.getTier().equals(item.getString("tier"))) {
						rootCase = bean;
						break;
					}
				}
				// Collect the leaf cases of the tree with their group names
				List<com.ixvavex.testcenter.FormBean.CaseBean> groupList = new ArrayList<com.ixvavex.testcenter.FormBean.CaseBean>();
				getCaseList(rootCase, groupList, "");

				for (int g = 0; g < groupList.size(); g++) {
					bean = groupList.get(g);
					bean.setPkId(null);
					bean.setTier("");
					bean.setParentId(null);
					if (!"".equals(item.getString("obj"))) {
						bean.setGroup_Name(item.getString("obj").concat(
								bean.getGroup_Name()));
					}
				}
				// Identifiers and tiers are cleared and obj is put in front of the group name, as
				// in getCaseList.
				result.addAll(groupList);
			}

			ManualCase manua = null;
			// Find the use case steps, expected results and description
			for (int u = 0; u < result.size(); u++) {
				bean = result.get(u);

				// Steps are read for each bean by its table name before that name is blanked.
				ps = conn.prepareStatement(sqlstep);
				ps.setString(1, bean.getTableName());
				ps.setInt(2, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					manua = new ManualCase();
					manua.setStep(rs.getString("contant"));
					manua.setExpectedResult(rs.getString("expected_result"));
					manua.setDescription(rs.getString("description"));

					bean.addChildStep(manua);
				}
				bean.setTableName("");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return result;
	}
 
	   
	   
	/**
	 * Returns one page of level-1 cases, either everything under a tier prefix when tag is 1 or
	 * the direct children of parentId. Each row has requirement and creator details and
	 * attribute_1 to attribute_n, n being the size of detail.
	 */
	@Override
	public JSONArray getCaseByGroupName(JSONObject param) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try{
			session = openSession();
			conn = session.connection();

			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			StringBuffer attStr = new StringBuffer();
			JSONArray attArray = param.getJSONArray("detail");
			for(int i = 0; i < attArray.size(); i++){
				// Attribute columns are chosen by position, 1 up to detail's size, not by any
				// value inside detail.
				attStr.append(",a.attribute_").append(i + 1);
			}

			sqlstr.append("SELECT a.pk_id,a.name,a.auditing_state,a.parent_id,a.created_User,a.created_Date,a.tier,a.table_name,a.description,a.precondition,r.RQID reqID,r.name ReqName,r.default5 reqCode,su.user_name ")
			.append(attStr.toString()).append(" from allcase a  ")
			.append("LEFT JOIN requirement r on  a.RQID = r.rqId and r.project_Id = a.project_id ")
			.append("left join sys_user su on a.created_User = su.login_id ")
			.append(" where a.project_id=").append(param.getInt("projectId"));

			if(param.getInt("tag") == 1){
				sqlstr.append(" and a.tier like ? and a.level = 1 ").append(param.getString("condition"));
			}
			else{
				sqlstr.append(" and a.parent_id = ").append(param.getInt("parentId")).append(" and a.level = 1");
			}

			StringBuilder sb = new StringBuilder("select * from (")
			.append(sqlstr)
			.append(" order by pk_id ")
			.append(") c")
			.append(" LIMIT ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);

			pstmt = conn.prepareStatement(sb.toString());
			if(param.getInt("tag") == 1){
				// Only the tag 1 form has a placeholder, the tier prefix.
				pstmt.setString(1, param.getString("tier") + "%");
			}
			rSet = pstmt.executeQuery();

			JSONObject json = null;
			Map attMap = null;
			while(rSet.next()){
				json = new JSONObject();
				json.put("id",rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				// The creator shows as login【name】, with "null" inside the brackets when no
				// sys_user row matches.
				json.put("createdUser", rSet.getString("created_User")+"【"+rSet.getString("user_name")+"】");
				json.put("createdDate", rSet.getString("created_Date"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("description", rSet.getString("description"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("reqCode", rSet.getString("reqCode"));
				json.put("tier", rSet.getString("tier"));
				json.put("parentId", rSet.getInt("parent_id"));
				// With an empty detail, attMap is never made and each row's att is null.
				if(attArray != null && attArray.size() > 0){
					attMap = new HashMap();
					for(int i = 1; i <= attArray.size(); i++){
						attMap.put(i, rSet.getString("attribute_" + i));
					}
				}
				json.put("att", attMap);
				jsonArr.add(json);
			}
		}
		catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}

		return jsonArr;
	}

	/**
	 * Counts the rows getCaseByGroupName pages over, using the same tag, condition, tier and
	 * parent.
	 */
	@Override
	public int getCountByGroupName(JSONObject param) throws Exception{
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sqlstr = new StringBuffer();
		int total = 0;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr.append("SELECT count(a.pk_id) from allcase a  ")
			.append("LEFT JOIN requirement r on  a.RQID = r.rqId and r.project_Id = ").append(param.getInt("projectId"))
			.append("  where a.project_id=").append(param.getInt("projectId"));
			if(param.getInt("tag") == 1){
				sqlstr.append(" and a.tier like ? and a.level = 1 ").append(param.getString("condition"));
			}
			else{
				sqlstr.append(" and parent_id = ").append(param.getInt("parentId")).append(" and level = 1");
			}

			log.info(sqlstr.toString());

			stmt = conn.prepareStatement(sqlstr.toString());
			if(param.getInt("tag") == 1){
				stmt.setString(1, param.getString("tier") + "%");
			}
			rSet = stmt.executeQuery();

			while(rSet.next()){
				total = rSet.getInt(1);
			}

			conn.commit();

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return total;
	}

	/**
	 * Like addCase, but the case is named with a fixed prefix followed by "_" and the new pk_id,
	 * and it starts with an empty version and description.
	 */
	@Override
	public synchronized JSONObject addNewCase(Allcase acase,String userName) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;

		try{
			int id = sysdao.increaseTranIndex("allcase",acase.getProjectId());
			acase.setPkId(id);
			String tableName = "Set" + sysdao.increaseTranIndex("set_allcase",acase.getProjectId());
			acase.setTableName(tableName);
			String newName = "\u9422\u3124\u7de5_" + id;
			acase.setName(newName);
			acase.setVersion("");
			acase.setDescription("");
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			TcCaseDeal.addLeaf(acase,userName, conn);

			conn.commit();

			returnJson.put("pkId", id);
			returnJson.put("tableName", tableName);
		}
		finally{
			closeSession(null, stmt, conn, session);
		}

		return returnJson;
	}

	/**
	 * Renames a case matched by both pk_id and table name, so a mismatched pair updates nothing; a
	 * SQLException rolls back and is rethrown.
	 */
	@Override
	public void saveCaseInfo(JSONObject params) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;

		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			StringBuffer sqlstr = new StringBuffer().append("update allcase set NAME=? where pk_id=? and TABLE_NAME=?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, params.getString("name"));
			stmt.setInt(2, params.getInt("pkId"));
			stmt.setString(3, params.getString("tableName"));
			stmt.execute();

			conn.commit();
		}
		catch(SQLException sex){
			log.error(sex.getMessage());
			conn.rollback();
			log.error(sex.getMessage());

			throw sex;
		}
		finally{
			closeSession(rSet, stmt, conn, session);
		}
	}
	
	/**
	 * Returns one scene case of a cycle with its run state and time from cycle_case, and the
	 * creator as login【name】. A run time is cut to its first 19 characters, the date and time to
	 * the second.
	 */
	@Override
	public JSONArray loadCase(String caseId, int projectId,String cycleId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		JSONArray jsonArr = new JSONArray();
		String sql = "select DISTINCT(ac.pk_id),ac.`NAME`,ac.AUDITING_STATE,ac.created_User,ac.created_Date,cc.runState,cc.runTime,su.user_name from sceneallcase ac "+
					 "LEFT JOIN cycle_case cc on ac.PROJECT_ID = cc.projectId AND ac.cycleId = cc.cycleId and ac.pk_id = cc.caseId "+
					 "left join sys_user su on su.login_id = ac.created_User "+
					 " where ac.project_id = "+projectId+" AND ac.cycleId = ?"+
					 " and ac.pk_id = ?";
		
		List<Map<String, Object>> factorList = new ArrayList<Map<String,Object>>();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, cycleId);
			pstmt.setString(2, caseId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("caseId", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("run_state", rSet.getInt("runState"));
				if(rSet.getString("runTime") != null){
					json.put("runTime", rSet.getString("runTime").substring(0, 19));
				}
				json.put("created_User", rSet.getString("created_User")+"【"+rSet.getString("user_name")+"】");
				json.put("created_Date", rSet.getString("created_Date"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				jsonArr.add(json);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}
    /**
     * 查询用例属性
     * @param projectId
     * @return
     */
    public Map<String, String> getAttribute(Integer projectId) {
        // Maps each case attribute name of the project's template (Module_type 4) to its
        // column_seq, both as text; a repeated name keeps the last column read.
        Map<String, String> map = new HashMap<String, String>();
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "SELECT ab.Ab_Name,abp.column_seq from pm_project_info ppi " +
                "LEFT JOIN attribute ab ON ppi.module_attribute=ab.templet_id " +
                "INNER JOIN attributeproject abp ON ab.id=abp.Fk_Attribute_Id " +
                "WHERE ab.Module_type=4 and ppi.project_id=?";
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                map.put(rs.getString("ab.Ab_Name"), rs.getString("abp.column_seq"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }  finally {
            closeSession(rs,pstmt,conn,session);
        }
        return map;
    }
    /**
     * 修改用例名称和描述
     * @param param
     * @return
     * @throws SQLException
     */
    public int updateCaseNameAndDesc(JSONObject param) throws SQLException {
        // Renames a case and sets its description with auto-commit on, so each statement commits
        // on its own; when reviewState is 2, the review state is also reset to 0. The case's
        // process_data rows then get the new name, and the allcase update count is returned.
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        String sql = "update allcase SET name=?, DESCRIPTION=? WHERE pk_id=? AND PROJECT_ID=?";
        if(param.getInt("reviewState") == 2) {
            sql = "update allcase SET name=?, DESCRIPTION=?,AUDITING_STATE=0 WHERE pk_id=? AND PROJECT_ID=?";
        }
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(true);
            ps = conn.prepareStatement(sql);
            ps.setString(1, param.getString("caseName"));
            ps.setString(2, param.getString("caseDesc"));
            ps.setInt(3, param.getInt("caseId"));
            ps.setInt(4, param.getInt("projectId"));
            int i = ps.executeUpdate();
            sql = "UPDATE process_data SET case_name=? WHERE project_id=? AND case_id=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, param.getString("caseName"));
            ps.setInt(2, param.getInt("projectId"));
            ps.setInt(3, param.getInt("caseId"));
            ps.executeUpdate();
            return i;
        }finally{
            closeSession(null, ps, conn, session);
        }
    }
    /**
     * 查询项目下需求模板字段id和适应用例模版字段Id
     * @param param
     * @return
     * @throws SQLException
     */
    public JSONArray loadAttributeModuleId(JSONObject param) throws SQLException {
        // Returns project_id and module_attribute of both given projects, one object per row
        // found; passing the same id twice gives that project's rows once.
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rSet = null;
        JSONArray returnJson = new JSONArray();
        String sql = "select project_id , module_attribute from pm_project_info where project_id = ? or project_id = ?";
        try{
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            ps.setString(1,param.getString("caseProjectId"));
            ps.setString(2,param.getString("projectId"));
            rSet = ps.executeQuery();
            while(rSet.next())  {
                JSONObject json = new JSONObject();
                json.put("projectId", rSet.getString("project_id"));
                json.put("module_attribute", rSet.getString("module_attribute"));
                returnJson.add(json);
            }
            conn.commit();
        }  finally {
            closeSession(null, ps, conn, session);
        }
        return returnJson;
    }
    /**
     * 加载用例列表表头信息
     * @param param
     * @return
     * @throws Exception
     */
    public JSONArray getDataGridColumn(JSONObject param) throws Exception{
        // Describes the filterable columns of the case grid: id and name as type 1, requirement id
        // and number as type 2, and review state as type "3" with its four labelled values 0 to 3.
        // It also lists the creator, with the project's users as choices, and the created date as
        // type 2.
        JSONArray returnObj = new JSONArray();
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sqlstr = new StringBuffer();
        String projectId = param.getString("projectId");
        param.getString("tier");
        try{
            JSONObject caseId = new JSONObject();
            caseId.put("name", "");
            caseId.put("type", 1);
            caseId.put("column_name", "a.pk_id");
            returnObj.add(caseId);

            JSONObject caseName = new JSONObject();
            caseName.put("name", "");
            caseName.put("type", 1);
            caseName.put("column_name", "a.name");
            returnObj.add(caseName);

            JSONObject reqId = new JSONObject();
            reqId.put("name", "");
            reqId.put("type", 2);
            reqId.put("column_name", "r.RQID");
            returnObj.add(reqId);

            JSONObject reqNum = new JSONObject();
            reqNum.put("name", "");
            reqNum.put("type", 2);
            reqNum.put("column_name", "r.default5");
            returnObj.add(reqNum);

            JSONObject review_field = new JSONObject();
            JSONObject review_value = null;
            JSONArray review_value_arr = new JSONArray();
            review_field.put("name", "");
            review_field.put("type", "3");
            review_value = new JSONObject();
            review_value.put("key", "未评审");
            review_value.put("value", 0);
            review_value_arr.add(review_value);
            review_value = new JSONObject();
            review_value.put("key", "评审中");
            review_value.put("value", 1);
            review_value_arr.add(review_value);
            review_value = new JSONObject();
            review_value.put("key", "已审核");
            review_value.put("value", 2);
            review_value_arr.add(review_value);
            review_value = new JSONObject();
            review_value.put("key", "已拒绝");
            review_value.put("value", 3);
            review_value_arr.add(review_value);
            review_field.put("value", review_value_arr);
            review_field.put("column_name", "a.auditing_state");
            returnObj.add(review_field);

            // The creator entry gets no name or type, only its value list and column name.
            JSONObject create_user_field = new JSONObject();
            JSONObject created_user = null;
            JSONArray created_user_arr = new JSONArray();
            sqlstr.append(new StringBuilder("SELECT DISTINCT su.login_id,su.user_name from sys_user_role sur ")
                    .append(" INNER JOIN sys_user su on su.id = sur.user_id ").append(" where sur.project_id=?")
                    .toString());
            ps = conn.prepareStatement(sqlstr.toString());
            ps.setString(1, projectId);
            rs = ps.executeQuery();
            while(rs.next()){
                created_user = new JSONObject();
                // Each user choice shows as login【name】 and keeps the login id as its value;
                // DISTINCT drops the repeats of users who hold several roles.
                created_user.put("key", new StringBuilder(String.valueOf(rs.getString("login_id"))).append("【").append(rs.getString("user_name")).append("】").toString());
                created_user.put("value", rs.getString("login_id"));
                created_user_arr.add(created_user);
            }
            create_user_field.put("value", created_user_arr);
            create_user_field.put("column_name", "a.created_User");
            returnObj.add(create_user_field);

            JSONObject createDate = new JSONObject();
            createDate.put("name", "");
            createDate.put("type", 2);
            createDate.put("column_name", "a.created_Date");
            returnObj.add(createDate);
        } catch (Exception ex){
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }finally{
            closeSession(rs, ps, conn, session);
        }
        return returnObj;
    }
    /**
     * 根据用例编号查询用例名称
     * @param cycleId
     * @param caseId
     * @param projectId
     * @return
     * @throws SQLException
     */
    public JSONObject getCaseNameByCaseId(Integer cycleId, int caseId, Integer projectId) throws SQLException {
        // Looks up a cycle's name, and also the case's name when caseId is not 0, from plan_cycle
        // and sceneallcase. The ids are numbers appended to the SQL text. No match leaves only
        // flag in the result, and a SQLException sets flag to false.
        JSONObject returnObj = new JSONObject();
        returnObj.put("flag", true);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        try {
            if(caseId == 0){
                sql = new StringBuilder("SELECT pc.pk_id AS cycleId,pc.`name` AS cycleName from plan_cycle pc where pk_id = ").append(cycleId).toString();
            }else{
                sql = new StringBuilder("SELECT sac.pk_id as caseId,sac.`name` as caseName,pc.pk_id as cycleId,pc.`name` as cycleName FROM sceneallcase sac ")
                        .append(" INNER JOIN plan_cycle pc ON pc.pk_id = sac.cycleId ")
                        .append(" WHERE sac.cycleId = ").append(cycleId).append(" AND sac.PROJECT_ID = ").append(projectId).append(" AND sac.pk_id = ").append(caseId).toString();
            }
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if(rs.next()) {
                if(caseId != 0){
                    returnObj.put("fk_case_id", rs.getInt("caseId"));
                    returnObj.put("fk_case_name", rs.getString("caseName"));
                }else{
                    returnObj.put("fk_case_id", 0);
                    returnObj.put("fk_case_name", "");
                }
                returnObj.put("fk_cycle_id", rs.getInt("cycleId"));
                returnObj.put("fk_cycle_name", rs.getString("cycleName"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            returnObj.put("flag", false);
        } finally{
            closeSession(null, ps, conn, session);
        }
        return returnObj;
    }

    /**
     * Always returns null.
     */
    public JSONObject getCycleNameByCycleId(Integer cycleId, Integer projectId) throws SQLException {
        return null;
    }
    /**
     * 迭代初始化，只加载顶层用例
     * @param projectId
     * @param cycleId
     * @param condition
     * @param tier
     * @throws Exception
     */
    public List<Allcase> getCaseByGroupNameForMyTask(Integer projectId, Integer cycleId, String condition, String tier) throws Exception {

        // Returns the level-1 scene cases of a cycle under a tier prefix with their cycle_case id;
        // condition is appended before the tier test. Errors are logged and the items read so far
        // are returned.
        List<Allcase> list = new ArrayList<Allcase>();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rset = null;
        Allcase item = null;

        try {
            StringBuffer sql = new StringBuffer("SELECT DISTINCT cc.id,cc.caseId,c.NAME caseName,cc.userName,cc.runState,")
                    .append("c.tier,c.parent_id,c.LEVEL,c.created_User,cc.runTime,cc.expectRunTime")
                    .append(" FROM sceneallcase AS c ")
                    .append(" INNER JOIN cycle_case AS cc ON c.pk_id = cc.caseId AND c.PROJECT_ID = cc.projectId AND c.cycleId = cc.cycleId")
                    .append(" where c.PROJECT_ID = ? AND cc.cycleId = ? AND c.`level` = 1");
            if(condition != null && !"".equals(condition)){
                sql.append(condition);
            }
            sql.append(" and c.tier like ?");
            session = openSession();
            conn = session.connection();

            // 执行查询操作
            ps = conn.prepareStatement(sql.toString());
            ps.setInt(1, projectId);
            ps.setInt(2, cycleId);
            ps.setString(3, tier + "%");

            rset = ps.executeQuery();

            while (rset.next()) {
                item = new Allcase();
                item.setId(rset.getInt("id"));
                item.setCycleId(cycleId);
                item.setPkId(rset.getInt("caseId"));
                item.setTier(rset.getString("tier"));
                item.setParentId(rset.getInt("parent_id"));
                item.setLevel(rset.getInt("level"));
                list.add(item);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, ps, conn, session);
        }
        return list;
    }
    /**
     * 根据tier查询用例是否建立评审流程
     *
     * @param params
     * @return
     * @throws SQLException
     */
    public int checkCaseReview(JSONObject params) throws SQLException {
        // Counts the cases under the tier prefix that are in review state 1; errors are logged and
        // give 0.
        int count = 0;
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rset = null;
        try {
            String tier = params.getString("tier");
            String sql = "SELECT COUNT(pk_id) FROM allcase WHERE PROJECT_ID = ? AND tier LIKE ? AND AUDITING_STATE = 1";
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, params.getInt("projectId"));
            ps.setString(2, tier + "%");
            rset = ps.executeQuery();
            if (rset.next()) {
                count = rset.getInt(1);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, ps, conn, session);
        }
        return count;
    }
    /**
     * 测试活动执行界面加载用例树
     *
     * @param param
     * @return
     * @throws Exception
     */
    public JSONArray loadCaseTreeForProcessTask(JSONObject param) throws Exception {

        // Lists the children of parentId in review state 0 with the creator's display name;
        // level-0 rows get an empty nodes array and other rows no nodes key. Errors are logged and
        // give the rows read so far.
        JSONArray jsonArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        StringBuffer sqlstr = new StringBuffer();
        Connection conn = null;
        Session session = null;
        try{
            session = openSession();
            conn = session.connection();

            sqlstr.append("SELECT pk_id,level,name,parent_id,user_name,DESCRIPTION,created_Date ")
                    .append("from allcase LEFT JOIN sys_user ON created_User=login_id where AUDITING_STATE = 0 AND project_id = ?")
                    .append(" and parent_id=?");
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setString(1, param.getString("projectId"));
            pstmt.setString(2, param.getString("parentId"));
            rSet = pstmt.executeQuery();
            while(rSet.next()){
                JSONObject json = new JSONObject();
                json.put("id", rSet.getInt("pk_id"));
                json.put("name", rSet.getString("name"));
                json.put("userName", rSet.getString("user_name"));
                json.put("level", rSet.getInt("level"));
                json.put("detail", rSet.getString("DESCRIPTION"));
                json.put("parentId", rSet.getInt("parent_id"));
                json.put("createDate", rSet.getString("created_Date"));
                if (rSet.getInt("level") == 0)
                    json.put("nodes", new JSONArray());
                jsonArr.add(json);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rSet, pstmt, conn, session);
        }
        return jsonArr;
    }
    /**
     * 加载测试活动关联的用例信息
     *
     * @param param
     * @return
     * @throws Exception
     */
    public JSONArray loadCaseForProcessTask(JSONObject param) throws Exception {

        // Returns the cases stored for one process task as {id, name}; errors are logged and
        // whatever was read is returned.
        JSONArray jsonArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {

            session = openSession();
            conn = session.connection();

            String sql = "SELECT case_id,case_name FROM process_data WHERE project_id = ? AND process_id = ? AND task_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, param.getInt("projectId"));
            pstmt.setString(2, param.getString("processId"));
            pstmt.setString(3, param.getString("taskId"));
            rSet = pstmt.executeQuery();
            while (rSet.next()) {
                JSONObject json = new JSONObject();
                json.put("id", rSet.getString("case_id"));
                json.put("name", rSet.getString("case_name"));
                jsonArr.add(json);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rSet, pstmt, conn, session);
        }
        return jsonArr;
    }
    /**
     * 保存测试活动选择的用例信息
     *
     * @param param
     * @return
     * @throws Exception
     */
    public JSONObject saveCaseForProcessTask(JSONObject param) throws Exception {

        // Stores the chosen cases of a process task in batches of 100; with again set to 1, the
        // task's existing rows are deleted first, in the same transaction. Errors roll back
        // through connRollBack and give flag false.
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rSet = null;
        JSONObject returnJson = new JSONObject();
        try {

            session = openSession();
            conn = session.connection();

            conn.setAutoCommit(false);
            String sql, del;
            int projectId = param.getInt("projectId");
            String processId = param.getString("processId");
            String taskId = param.getString("taskId");
            sql = "INSERT INTO process_data(project_id,process_id,task_id,case_id,case_name) VALUES(?,?,?,?,?)";
            if (param.getInt("again") == 1) {
                del = "DELETE FROM process_data WHERE project_id=? AND process_id=? AND task_id=?";
                stmt = conn.prepareStatement(del);
                stmt.setInt(1, projectId);
                stmt.setString(2, processId);
                stmt.setString(3, taskId);
                stmt.executeUpdate();
            }
            stmt = conn.prepareStatement(sql);
            int i = 0;
            for (Object object : param.getJSONArray("caseInfo")) {
                JSONObject o = (JSONObject) object;
                stmt.setInt(1, projectId);
                stmt.setString(2, processId);
                stmt.setString(3, taskId);
                stmt.setString(4, o.getString("id"));
                stmt.setString(5, o.getString("name"));
                stmt.addBatch();
                i++;
                if (i % 100 == 0) {
                    stmt.executeBatch();
                }
            }
            stmt.executeBatch();
            conn.commit();
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            connRollBack(conn);
            returnJson.put("flag", false);
            e.printStackTrace();
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
        return returnJson;
    }
    /**
     * 用例执行状态修改
     */
    public void upCaseRunState(McmCaseBaseinfo mcmCaseBaseInfo, Integer projectId) throws SQLException {
        // Records one execution result in one transaction. cycle_case gets state, user,
        // description and time, sceneallcase and allcase get run_state, a history row is copied
        // from cycle_case, and step results are updated or inserted.
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();

            conn.setAutoCommit(false);
            String sql = "update cycle_case set runstate = ? ,username =?,exedescription =?,runTime =? where projectId = ? and caseId = ? and cycleId = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
            pstmt.setString(2, mcmCaseBaseInfo.getCaseUserName());
            pstmt.setString(3, mcmCaseBaseInfo.getCaseErrorDesc());
            pstmt.setString(4, StringUtil.getNow1());
            pstmt.setInt(5, projectId);
            pstmt.setInt(6, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(7, mcmCaseBaseInfo.getCycleId());
            pstmt.executeUpdate();

            sql = "UPDATE sceneallcase SET run_state = ? WHERE pk_id = ? AND cycleId = ? AND PROJECT_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
            pstmt.setInt(2, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(3, mcmCaseBaseInfo.getCycleId());
            pstmt.setInt(4, projectId);
            pstmt.executeUpdate();

            sql = "UPDATE allcase SET run_state = ? WHERE pk_id = ? AND PROJECT_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
            pstmt.setInt(2, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(3, projectId);
            pstmt.executeUpdate();

            // INSERT … SELECT copies the values written above, so the history row matches
            // cycle_case after this update.
            sql = "insert into cycle_case_history (fk_id,case_state,run_user,run_date) select id,runState,userName,runTime from cycle_case where caseid = ? and cycleId = ? and projectid = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, Integer.parseInt(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(2, mcmCaseBaseInfo.getCycleId());
            pstmt.setInt(3, projectId);
            pstmt.executeUpdate();

            //开始插入步骤结果
            List<Integer> stepIds = new ArrayList<Integer>();
            String qu = "select stepId from step_factresult where cycleId =? and caseId =?";
            String up = "update step_factresult set factresult =? where cycleId =? and caseId =? and stepId =?";
            String in = "insert into step_factresult(cycleId,caseId,stepId,factresult) values(?,?,?,?)";
            pstmt = conn.prepareStatement(qu);
            pstmt.setInt(1, mcmCaseBaseInfo.getCycleId());
            pstmt.setInt(2, Integer.parseInt(mcmCaseBaseInfo.getCaseId()));
            rset = pstmt.executeQuery();
            while (rset.next()) {
                stepIds.add(rset.getInt(1));
            }
            // Steps already stored for this cycle and case are updated, and the others are
            // inserted; the inserts run first, but the two batches touch different step ids.
            if (mcmCaseBaseInfo.getSteps() != null && mcmCaseBaseInfo.getSteps().size() > 0) {
                PreparedStatement psup = conn.prepareStatement(up);
                PreparedStatement psin = conn.prepareStatement(in);
                for (int i = 0; i < mcmCaseBaseInfo.getSteps().size(); i++) {
                    McmCaseStepsBaseinfo step = (McmCaseStepsBaseinfo) mcmCaseBaseInfo.getSteps().get(i);
                    if (stepIds.contains(step.getStepsId())) {
                        psup.setString(1, step.getCaseFactResult());
                        psup.setInt(2, mcmCaseBaseInfo.getCycleId());
                        psup.setInt(3, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
                        psup.setInt(4, step.getStepsId());
                        psup.addBatch();
                    } else {
                        psin.setInt(1, mcmCaseBaseInfo.getCycleId());
                        psin.setInt(2, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
                        psin.setInt(3, step.getStepsId());
                        psin.setString(4, step.getCaseFactResult());
                        psin.addBatch();
                    }
                }
                psin.executeBatch();
                psup.executeBatch();
                psin.close();
                psup.close();
            }
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }
	
	/**
	 * Inserts one file_manage row for a case and writes the generated id back into mcmCaseFile.
	 */
	public void addMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String column = "ProjectId,Module_type,Module_Id,File_name,Save_path";
		// Module_type is fixed at 4 in the SQL text. The four placeholders are, in order, project
		// id, case id, file name and save path.
		String sql = new StringBuilder().append("insert into file_manage(").append(column).append(") values (?,4,?,?,?)").toString();
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, mcmCaseFile.getCaseId());			
			pstmt.setString(3, mcmCaseFile.getFileStr());
			pstmt.setString(4, mcmCaseFile.getServerStr());
			pstmt.executeUpdate();
			// fileId is set only when the driver hands back a key row. Otherwise the file keeps
			// the id it already had.
			rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				mcmCaseFile.setFileId(rs.getInt(1));
			}
			conn.commit();
		}catch(SQLException e){
			// Rolls back the open transaction before rethrowing, so the caller gets the original
			// SQLException and no partial row remains.
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn,session);
		}
	}
	public void delMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Rows are chosen by sc_id and project, not by fileId.
		String sql = "delete from scenecasefile where sc_id=? and projectid=?";
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getSc_id());
			pstmt.setInt(2, projectId);
			pstmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn,session);
		}
	}

	/**
	 * True when at least one file_manage row has this fileId in this project.
	 */
	public boolean exist(McmCaseFile mcmCaseFile,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean b = false;
		String sql = "select * from file_manage where id=? and projectid=?";
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getFileId());
			pstmt.setInt(2, projectId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				b = true;
			}
			conn.commit();
		}catch(SQLException e){
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rs, pstmt, conn,session);
		}
		return b;
	}

	/**
	 * Returns the smallest caseId above the given one in the cycle, or 0 when there is none. An
	 * empty executeUser means any user, and runState -1 means any state.
	 */
	public Integer getNextRunCaseId(String executeUser, Integer runState,Integer projectId,Integer caseId,Integer cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer returnCaseId = 0;
		try{
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder()
						.append("select caseId from cycle_case where caseId>").append(caseId).append(" and cycleId =").append(cycleId).toString();
			// A null executeUser is not treated as empty here. It adds the user filter and binds
			// null, and userName = NULL matches no row.
			if(!"".equals(executeUser)){
				sql = new StringBuilder(sql).append(" and userName = ?").toString();
			}
			if(runState!=-1){
				sql = new StringBuilder(sql).append(" and runState = ").append(runState).toString();
			}
			// Ordering by caseId with limit 1 gives the nearest following id, e.g. ids 3, 7 and 9
			// after 5 give 7.
			sql = new StringBuilder(sql).append(" order by caseId limit 1").toString();
			stmt = conn.prepareStatement(sql);
			// The user name is the only placeholder, so it is always index 1. The other values are
			// written into the SQL text.
			if(!"".equals(executeUser)){
				stmt.setString(1, executeUser);
			}
			rset = stmt.executeQuery();
			
			if(rset.next()){
				returnCaseId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return returnCaseId;
	}
	/**
	 * Returns null when the case is not in the cycle. Run history is attached only when it has
	 * rows.
	 */
	public McmCaseBaseinfo getRunCaseInfoById(Integer projectId,Integer caseId,Integer cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		McmCaseBaseinfo mcase = null;
		try{
			session = openSession();
			conn = session.connection();
			// The inner join keeps only cases assigned to this cycle; requirement and user are
			// left joins, so those columns can be null.
			String sql = "select ac.auditing_state,ac.created_User,ac.created_Date,ac.precondition,ac.description,cc.exedescription,cc.runState,cc.runTime,ac.table_name,ac.name,ac.version,cc.expectRuntime,rq.name,su.user_name from sceneallcase ac inner join cycle_case cc on ac.pk_id = cc.caseId and ac.project_id = cc.projectId AND ac.cycleId=cc.cycleId left join requirement rq on ac.project_id = rq.project_id and ac.RQID = rq.rqid left join sys_user su on ac.created_User = su.login_id where cc.cycleId = ? and cc.caseId = ? and cc.projectId = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, cycleId);
			stmt.setInt(2, caseId);
			stmt.setInt(3, projectId);
			rset = stmt.executeQuery();
			if(rset.next()){
				mcase = new McmCaseBaseinfo();
				mcase.setCasePrecondition(rset.getString("precondition"));
				mcase.setCaseDesc(rset.getString("description"));
				mcase.setCaseErrorDesc(rset.getString("exedescription"));
				mcase.setCaseId(caseId.toString());
				mcase.setDemandId(rset.getString("table_name"));
				mcase.setCaseState(rset.getInt("runstate"));
				mcase.setCaseName(rset.getString("name"));
				mcase.setReqName(rset.getString("rq.name"));
				String runTime = rset.getString("cc.runTime");
				if(runTime!=null){
					// Keeps the first 19 characters, the date and time to the second, and drops
					// any fraction. The value must be at least 19 characters long.
					mcase.setRunTime(runTime.substring(0, 19));
				}
				mcase.setReviewState(rset.getInt("auditing_state"));
				// When no sys_user row matches, the bracketed part reads "null".
				mcase.setCaseUserName(rset.getString("created_User")+"【"+rset.getString("user_name")+"】");
				mcase.setCreatedDate(rset.getString("created_Date"));
				mcase.setExpectRunTime(rset.getString("expectRunTime"));
			}
			JSONArray arr = new JSONArray();
			// History is read even when the case row was not found.
			sql = "select a.case_state,a.run_user,a.run_date,user_name from cycle_case_history a inner join cycle_case b on a.fk_id = b.id left join sys_user on a.run_user = login_id where b.caseid =? and b.cycleid = ? and b.projectid = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, caseId);
			stmt.setInt(2, cycleId);
			stmt.setInt(3, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("run_state", rset.getInt(1));
				json.put("run_user", rset.getString(2) + "【"+rset.getString("user_name")+"】");
				// Cuts the run date at its last '.', dropping fractional seconds. A value with no
				// '.' makes lastIndexOf return -1, and substring then throws.
				json.put("run_date", rset.getString(3).substring(0,rset.getString(3).lastIndexOf(".")));
				arr.add(json);
			}
			if (arr != null && arr.size() > 0) {
				mcase.setHistory(arr);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return mcase;
	}

	/**
	 * One object per plan, holding counts per run state. State 2 is success, 3 is fail, 4 is
	 * cancel, and any other state is noExecute.
	 */
	public JSONArray countPlanCaseByVersionId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try{
			String tier = param.getString("tier");
			StringBuffer sql = new StringBuffer();
			// The inner query pairs plans with their cycles under the tier test; joining
			// cycle_case and grouping by plan and state gives one count per pair.
			sql.append("select planId,name,runState,count(runState) num from (")
				.append(" SELECT c.pk_id as id,c.plan_id as planId,p.name,c.pk_id FROM testplan as p ")
				.append(" inner join plan_cycle as c on p.pk_id = c.plan_id where  tier like ? and tier != ? ")
				.append("and p.PROJECT_ID= ").append(projectId)
				.append(" ) t1 INNER JOIN cycle_case as cc on t1.pk_id = cc.cycleId GROUP BY planId,runState");
			ps = conn.prepareStatement(sql.toString());
			// plans below the given tier, excluding the tier itself
			ps.setString(1, tier + "%");
			// LIKE makes this a plain prefix match. Tier "1.2" matches "1.2.3" and also "1.23",
			// and a '%' or '_' inside tier acts as a wildcard.
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int planId = 0;
			while(rs.next()){
				// planId 0 marks "no plan yet". Rows of one plan are merged only while they arrive
				// one after another.
				if(planId == 0 || planId != rs.getInt("planId")){
					if(planId!=0){
						planArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("planName", rs.getString("name"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					planId = rs.getInt("planId");
				}
				// Zero defaults are numbers, while counts read here are strings from getString.
				caseObj.put("planId",rs.getString("planId"));
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					// Unmatched states are added together. With states 0 and 1 counting 5 and 7,
					// noExecute ends as 12.
					caseObj.put("noExecute",String.valueOf(caseObj.getInt("noExecute") + rs.getInt("num")));
					break;
				}
			}
			if(caseObj!=null){
				planArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return planArr;
	}
	/**
	 * Like the plan count, but with one object per cycle of the given plan. projectId takes no
	 * part in the query.
	 */
	public JSONArray countCycleCaseByPlanId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			StringBuffer sql = new StringBuffer();
			// The plan's cycles are joined to cycle_case and grouped by cycle and state, giving
			// one count per pair.
			sql.append("select t1.pk_id,name,runState,count(runState) num from (select pk_id,NAME from plan_cycle where plan_id = ? ) t1")
				.append(" INNER JOIN cycle_case  cc on t1.pk_id = cc.cycleId GROUP BY t1.pk_id,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int cycleId = 0;
			while(rs.next()){
				// A cycle's rows merge into one object only while they arrive one after another.
				if(cycleId == 0 || cycleId != rs.getInt("pk_id")){
					if(cycleId != 0){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					cycleId = rs.getInt("pk_id");
				}
				caseObj.put("cycleId",rs.getString("pk_id"));
				caseObj.put("cycleName",rs.getString("name"));
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",String.valueOf(caseObj.getInt("noExecute") + rs.getInt("num")));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * One object per (cycle, user) pair. A new object starts when the cycle changes or when the
	 * user changes within the same cycle.
	 */
	public JSONArray countCycleUserCaseByPlanId(JSONObject param, Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			StringBuffer sql = new StringBuffer();
			sql.append("select t1.pk_id,name,runState,count(runState) num,userName from (select pk_id,NAME from plan_cycle where plan_id = ? ) t1")
				.append(" INNER JOIN cycle_case  cc on t1.pk_id = cc.cycleId where userName !='' GROUP BY t1.pk_id,userName,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int cycleId = 0;
			String case_user_name = null;
			while(rs.next()){
				if(cycleId == 0 || cycleId != rs.getInt("pk_id")){
					if(cycleId != 0){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					caseObj.put("userName", rs.getString("userName"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					cycleId = rs.getInt("pk_id");
					case_user_name = rs.getString("userName");}
				else if(!case_user_name.equals(rs.getString("userName"))){
					cycleArr.add(caseObj);
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					caseObj.put("userName", rs.getString("userName"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					case_user_name = rs.getString("userName");
				}
				
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",String.valueOf(caseObj.getInt("noExecute") + rs.getInt("num")));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * Always returns a one-element array. If the cycle has no cases, all four counts stay 0.
	 */
	public JSONArray countCycleSetCaseByCycleId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			Integer cycleId = param.getInt("cycleId");
			StringBuffer sql = new StringBuffer();
			// Grouping by state gives at most one row per state, so each of success, fail and
			// cancel is set once.
			sql.append("select runState,count(runState) num from cycle_case where cycleId = ? and projectId =? group by runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, cycleId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			JSONObject caseObj = new JSONObject();
			caseObj.put("success",0);
			caseObj.put("fail",0);
			caseObj.put("cancel",0);
			caseObj.put("noExecute",0);
			while(rs.next()){
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",String.valueOf(caseObj.getInt("noExecute") + rs.getInt("num")));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * Counts a cycle's cases per user and run state, optionally only runs inside a date range, and
	 * folds each user's rows into one object with success, fail, cancel and noExecute.
	 */
	public JSONArray countCycleSetUserCaseByCycleId(JSONObject param,Integer projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			Integer cycleId = param.getInt("cycleId");
			String startDate =  null;
			String endDate =  null;
			// endDate must be present whenever startDate is, because both are read together.
			if(param.containsKey("startDate")){
				startDate = param.getString("startDate");
				endDate = param.getString("endDate");
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select userName ,runState,count(runState) num,runTime from cycle_case where cycleId = ? and projectId = ? ");
			if(startDate != null){
				sql.append(" and runTime BETWEEN ? and ?");
			}
			sql.append("  GROUP BY userName,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, cycleId);
			ps.setInt(2, projectId);
			if(startDate != null){
				// Widens the range to whole days. Start date D becomes "D 00:00:00.0" and end date
				// E becomes "E 23:59:59.0", both ends inclusive under BETWEEN.
				ps.setString(3, startDate + " 00:00:00.0");
				ps.setString(4, endDate + " 23:59:59.0");
			}
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			String case_user_name = null;
			while(rs.next()){
				// Merging relies on each user's rows arriving one after another. A user seen again
				// later starts a second object.
				if(case_user_name == null || !case_user_name.equals(rs.getString("userName"))){
					if(case_user_name != null){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("userName", rs.getString("userName"));
					caseObj.put("success",0);
					caseObj.put("fail",0);
					caseObj.put("cancel",0);
					caseObj.put("noExecute",0);
					case_user_name = rs.getString("userName");
				}
				// runTime is not grouped, so "date" holds one row's value from the user's last
				// group read.
				caseObj.put("date", rs.getString("runTime"));
				switch (rs.getInt("runState")) {
				case 2:
					caseObj.put("success",rs.getString("num"));
					break;
				case 3:
					caseObj.put("fail",rs.getString("num"));
					break;
				case 4:
					caseObj.put("cancel",rs.getString("num"));
					break;
				default:
					caseObj.put("noExecute",String.valueOf(caseObj.getInt("noExecute") + rs.getInt("num")));
					break;
				}
			}
			if(caseObj!=null){
				cycleArr.add(caseObj);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return cycleArr;
	}
	/**
	 * Unlike getNextRunCaseId, this matches caseId exactly. It returns that same id when it passes
	 * the user and state filters, else 0.
	 */
	@Override
	public Integer getNextRunCaseIdForDeskTop(String executeUser, Integer runState,Integer projectId,Integer caseId,Integer cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer returnCaseId = 0;
		try{
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder()
						.append("select caseId from cycle_case where caseId=").append(caseId).append(" and cycleId =").append(cycleId).toString();
			if(!"".equals(executeUser)){
				sql = new StringBuilder(sql).append(" and userName = ?").toString();
			}
			if(runState!=-1){
				sql = new StringBuilder(sql).append(" and runState = ").append(runState).toString();
			}
			// limit 1 returns one row even if the same case appears more than once in the cycle.
			sql = new StringBuilder(sql).append(" order by caseId limit 1").toString();
			stmt = conn.prepareStatement(sql);
			if(!"".equals(executeUser)){
				stmt.setString(1, executeUser);
			}
			rset = stmt.executeQuery();
			if(rset.next()){
				returnCaseId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return returnCaseId;
	}

	/**
	 * Picks the first free three-digit child slot under parentTier, from 001 to 999. For example,
	 * with parentTier "000001" and existing child tiers "000001001" and "000001002", it returns
	 * "000001003". With no children it returns parentTier plus "001", and when all 999 slots are
	 * taken it returns "-1". The method is synchronized and static, so callers in this JVM choose
	 * slots one at a time.
	 */
	public synchronized static String getTier(String table, Integer parentId, String parentTier, Connection conn, Integer projectId) throws SQLException {

		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			// distinct collapses cases that share one tier into one taken slot; leaf tiers end in
			// 000 and so never equal a slot from 001 up.
			String sql = new StringBuilder("select distinct tier from ").append(table).append(" where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
				return tier;
			}
			int count = 1;
			tier = parentTier.concat("001");
			// Each pass pads count to three digits: 2 becomes "002", 45 becomes "045" and 123
			// stays "123", so every segment keeps the same width.
			while (childrenTierList.contains(tier)) {
				count++;
				if (count < 10) {
					tier = new StringBuilder(parentTier.concat("00")).append(count).toString();
				} else {
					if (count < 100) {
						tier = new StringBuilder(parentTier.concat("0")).append(count).toString();
					} else {
						if (count < 1000) {
							tier = new StringBuilder(parentTier).append(count).toString();
						} else {
							tier = "-1";
							break;
						}
					}
				}
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}

	/**
	 * Names cannot be bound as parameters, so they are checked before being joined into SQL text.
	 * Only the trimmed value is checked, and the untrimmed name is returned. A null name throws
	 * SQLException.
	 */
	private static String checkIdentifier(String name) throws SQLException {
		if (name == null || !SQL_IDENTIFIER.matcher(name.trim()).matches()) {
			throw new SQLException("Invalid identifier: " + name);
		}
		return name;
	}

	/**
	 * Accepts a bare or schema-qualified name of letters, digits, '_' or '$', such as "allcase" or
	 * "db.allcase". Spaces, quotes and commas are rejected.
	 */
	private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z0-9_$]+(\\.[A-Za-z0-9_$]+)?");

	// 查询需要删除的节点(组)
	private void getSelectNode(Integer parentId, String path,
			List<String[]> deleteNodeList, Statement stmt, Integer projectId,
			String tier) throws SQLException, Exception {
		// Unlike the overload that takes lang, this one adds no group entry and keeps all four
		// fields {pk_id, name, table_name, auditing_state}; parentId and path are not read.
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			sqlstr.append("select pk_id,name,table_name,auditing_state,group_name,level from ")
					.append(" allcase " + " a")
					.append(" where a.project_id=")
					.append(projectId)
					.append(" and a.tier like ?");
			log.info(sqlstr);
			// tier is bound as a parameter to keep it out of the SQL text
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			pstmt.setString(1, tier + "%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[4];
				tmp[0] = rset.getString(1);
				tmp[1] = rset.getString(2);
				tmp[2] = rset.getString(3);
				tmp[3] = rset.getString(4);
				deleteNodeList.add(tmp);
			}
			rset.close();
		} finally {
			this.closeSession(rset, pstmt, null, null);
		}
	}
	//用例复制
	private JSONObject copyCase(JSONObject param,Map<Integer,AttriButeProject> attributeMap) throws SQLException {
		// Same reservation and naming as copyCase(param), but the creating user comes from param
		// and the copy goes through the copyCaseBath overload that takes param and the attribute
		// map.
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName = param.getString("sourceName");
			String targetTier = param.getString("targetTier").concat("000");
			int tableid = 0;
			int pkid = 0;
			tableid = sysdao.increaseTranIndex("set_allcase", projectId);
			pkid = sysdao.increaseTranIndex("allcase", projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();
			String newTableName = new StringBuilder("Set").append(tableid).toString();
			String newName = new StringBuilder(String.valueOf(accessory)).append(sourceName).append("_").append(tableid).toString();
			CaseDataItems tmpNode = new CaseDataItems();
			String targetGroup = param.getString("targetGroup");// 目标组名称
			int targetId = param.getInt("targetId"); //目标组的pk_id
			String tableName = param.getString("tableName");
			tmpNode.setGroupName(targetGroup);
			tmpNode.setPk_id(pkid);
			tmpNode.setCaseName(newName);
			tmpNode.setToTableName(newTableName);
			tmpNode.setParentId(targetId);
			tmpNode.setTableName(tableName);
			tmpNode.setLevel(1);
			tmpNode.setTier(targetTier);
			tmpNode.setCreatedUser(param.getString("userName"));
			addCaseInfo.add(tmpNode);
			copyCaseBath(addCaseInfo, projectId, conn,param,attributeMap);
			conn.commit();
			returnJson.put("tableName", newTableName);
			returnJson.put("name", newName);
			returnJson.put("pkId", tmpNode.getPk_id());
			returnJson.put("tier", targetTier);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	/**
	 * Reads the attributeproject rows of the project's attribute template as mapped entities
	 * through a Hibernate SQL query, and closes the session whether or not it succeeds.
	 */
	@SuppressWarnings("unchecked")
	public List<AttriButeProject> getCaseAttributes(int moduleType, int attributeModule, int projectId) {
		Session session = null;
		try {
			session = this.openSession();
			// The query fixes Ap_moduleType at 4 and binds only projectId, so moduleType and
			// attributeModule do not affect the result.
			String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id where ap.Ap_moduleType = 4 and ppi.project_id = ?  order by Ap_order_Id";
			return session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, projectId).list();
		} finally {
			closeSession(session);
		}

	}

	//分组用例copy
	private void copyCaseBath(List<CaseDataItems> addCaseInfo, int projectId,
			Connection conn,JSONObject param,Map<Integer,AttriButeProject> attributeMap) throws SQLException {
		
		// Copying overload used with attribute values. Group items (level 0 or less) are inserted
		// from their fields and removed from the list, and the source's file_manage rows are
		// duplicated for the first remaining item. Each case and its manual steps are then copied
		// inside the database with INSERT … SELECT from the source table name.
		PreparedStatement groupPstmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement manualStmt = null;
		StringBuffer sqlSb = new StringBuffer();
		
		// The manual copy reselects the source rows and changes only table_name, so precondition,
		// designer, auditor and dates are kept.
		StringBuffer sqlSbmanual = new StringBuffer()
		.append("insert into ").append("manualcase ")
		.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date,description) ")
		.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date,m.description from  ")
		.append("manualcase m where m.project_id  = ? and m.table_name = ?  ");
			
		try {
			String username = param.getString("userName");
			if (addCaseInfo.size() > 0) {
				int count = 0;
				//begin
				String insertGroup = "insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0,?)";
				
				groupPstmt = conn.prepareStatement(insertGroup);
			
				for(int k=0;k < addCaseInfo.size();k++){
		    		CaseDataItems caseinfo = addCaseInfo.get(k);
					if (caseinfo.getLevel() <= 0) {
						// k-- after remove(k) makes the next pass read the element that moved into
						// position k.
						addCaseInfo.remove(k);
						k--;
				     	int i = 1;
							groupPstmt.setInt(i++, caseinfo.getPk_id());
							groupPstmt.setInt(i++,projectId);
							groupPstmt.setInt(i++,-1);
							groupPstmt.setString(i++, caseinfo.getGroupName());
							groupPstmt.setString(i++, caseinfo.getCaseName());
							groupPstmt.setString(i++,username);
							groupPstmt.setTimestamp(i++,StringUtil.getNow());
							groupPstmt.setInt(i++, caseinfo.getParentId());
							groupPstmt.setString(i++, caseinfo.getTier());			
						groupPstmt.addBatch();
						count ++;
						if(count % 100 == 0)groupPstmt.executeBatch();
					}		
		    	}
				groupPstmt.executeBatch();
	 									
				//end
								
					String f = "SELECT projectid,module_type,module_id,file_name,file_desc,save_path,file_type,size,createuser,createdate,last_modified,filesource,default1,default2,default3,default4,default5,remark FROM file_manage WHERE ProjectId = ? AND Module_type =? AND Module_Id =? ";
					groupPstmt = conn.prepareStatement(f);
					//源文件拷贝
					int i = 1;
					// Files are looked up by sourceId with module type 4 and re-pointed at
					// addCaseInfo.get(0), the first case left after the groups were removed.
					groupPstmt.setInt(i++, param.getInt("projectId"));
					groupPstmt.setInt(i++,4);
					groupPstmt.setInt(i++,param.getInt("sourceId"));
					ResultSet rs = groupPstmt.executeQuery();
					String fileStr = "INSERT INTO file_manage (projectid,module_type,module_id,file_name,file_desc,save_path,file_type,size,createuser,createdate,last_modified,filesource,default1,default2,default3,default4,default5,remark) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			
					pstmt = conn.prepareStatement(fileStr);
					count = 0;
					while(rs.next()){
						i = 1;
						pstmt.setInt(i++, rs.getInt("projectid"));
						pstmt.setInt(i++,4);
						pstmt.setInt(i++, addCaseInfo.get(0).getPk_id());
						pstmt.setString(i++, rs.getString("file_name"));
						pstmt.setString(i++, rs.getString("file_desc"));
						pstmt.setString(i++,rs.getString("save_path"));
						pstmt.setInt(i++,rs.getInt("file_type"));
						pstmt.setString(i++,rs.getString("size"));
						pstmt.setString(i++, username);
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// createdate and last_modified are copied as text from the source rows,
						// while createuser becomes the current user.
						pstmt.setString(i++, rs.getString("createdate"));
						pstmt.setString(i++,rs.getString("last_modified"));
						pstmt.setString(i++,rs.getString("filesource"));
						pstmt.setString(i++,rs.getString("default1"));
						pstmt.setString(i++,rs.getString("default2"));
						pstmt.setString(i++,rs.getString("default3"));
						pstmt.setString(i++,rs.getString("default4"));
						pstmt.setString(i++,rs.getString("default5"));
						pstmt.setString(i++,rs.getString("remark"));
						pstmt.addBatch();
						count ++;
						if(count % 10 == 0)pstmt.executeBatch();
					}
					pstmt.executeBatch();		
		
			}
			//处理用例
			if (addCaseInfo.size() > 0) {
				int count = 0;
				
				
				String str = "";
				String strValue = "";
				// str lists ",attribute_N" for each map key and is used for both the inserted and
				// the selected columns, so the attribute values come from the source row.
				if(attributeMap != null && !attributeMap.isEmpty()) {
					Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						
						str = new StringBuilder(String.valueOf(str)).append(",attribute_").append(entry.getKey()).toString();
					}
					
					iter = attributeMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						
						strValue = new StringBuilder(String.valueOf(strValue)).append(",'").append(ap.getValue()).append("'").toString();
					}
				}
				
				// Parameters in order: new pk_id, fk_scene_id -1, rqid -1, group, name, new table,
				// user, today's date, parent and tier, then project and source table name for the
				// WHERE. Version, description, is_invalidation, level and precondition come from
				// the source row.
				sqlSb.append("insert into ").append("allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level,tier,precondition")
				.append(str).append(") select ?,?,project_Id,?,?,?,?,version,description,is_invalidation,?,?,?,level,?,precondition")
				.append(str).append(" from allcase s").append(" where s.project_Id = ? and s.table_name = ? ");
				
				
				pstmt = conn.prepareStatement(sqlSb.toString());
				manualStmt = conn.prepareStatement(sqlSbmanual.toString());
				
				for (CaseDataItems caseinfo : addCaseInfo){
							
							pstmt.setInt(1, caseinfo.getPk_id());
							pstmt.setInt(2, -1);
							pstmt.setInt(3, -1);
							pstmt.setString(4, caseinfo.getGroupName());
							pstmt.setString(5, caseinfo.getCaseName());
							pstmt.setString(6, caseinfo.getToTableName());
							pstmt.setString(7, username);
							pstmt.setDate(8,StringUtil.getNowDate());
							pstmt.setInt(9, caseinfo.getParentId());
							pstmt.setString(10, caseinfo.getTier());								
							pstmt.setInt(11, projectId);
							pstmt.setString(12, caseinfo.getTableName());											
							pstmt.addBatch();			
							
							manualStmt.setString(1, caseinfo.getToTableName());
							manualStmt.setInt(2, projectId);
							manualStmt.setString(3, caseinfo.getTableName());
											
							manualStmt.addBatch();
						
							count ++;
							// Case and manual batches flush together every 100 cases, and the rest
							// runs after the loop.
							if(count % 100 == 0){
								pstmt.executeBatch();
								manualStmt.executeBatch();
							}
				}
				pstmt.executeBatch();
				manualStmt.executeBatch();
			}
		} finally {
			closeSession(null,pstmt,null,null);
			closeSession(null,manualStmt,null,null);
			closeSession(null,groupPstmt,null,null);
		}
	}

	/**
	 * Walks the tree and collects level-1 beans as leaves, giving each one the path of ancestor
	 * names joined by "/". For example, root "R" with child "S" holding leaf L gives L the group
	 * name "R/S". There is no leading slash because the first groupName is "". A bean whose level
	 * is not 1 and that has no children adds nothing. root must not be null.
	 */
	public void getCaseList(com.ixvavex.testcenter.FormBean.CaseBean root, List<com.ixvavex.testcenter.FormBean.CaseBean> list,
			String groupName) {
		com.ixvavex.testcenter.FormBean.CaseBean bean = null;
		if (root.getLevel() == 1) {
			root.setGroup_Name(groupName);
			list.add(root);
			return;
		} else {
			if (root.getChildren() != null) {
				for (int i = 0; i < root.getChildren().size(); i++) {
					bean = root.getChildren().get(i);
					String groupNameold = "";
					groupNameold = groupName;
					// groupNameold is rebuilt from groupName for each child, so siblings do not
					// add to each other's paths.
					if (!"".equals(groupNameold)) {
						groupNameold = groupNameold.concat("/");
					}
					groupNameold = groupNameold.concat(root.getCaseName());
					getCaseList(bean, list, groupNameold);
				}
			}
		}
	}
	
}
