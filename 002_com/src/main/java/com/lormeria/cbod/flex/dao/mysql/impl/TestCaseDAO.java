package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Data access for the case tree stored in allcase and the manual steps stored in manualcase. Each
 * method opens its own session, takes its JDBC connection and hands everything to closeSession in
 * finally, so no connection outlives a call.
 */
public class TestCaseDAO extends DbConnection implements ITestCaseDAO {

	private static Log log = LogFactory.getLog(TestCaseDAO.class);
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance()
			.getSystemDAO();

	@SuppressWarnings("finally")
	@Override
	public JSONArray loadCaseTree(JSONObject param) throws Exception {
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
					.append("SELECT a.pk_id,a.level,a.name,a.auditing_state,a.parent_id,a.fk_scene_id,a.tier,a.table_name,a.description,a.precondition,trs.scene_name,r.RQID reqID,r.name ReqName from allcase a LEFT JOIN tc_req_scene trs on a.fk_scene_id = trs.pk_id and trs.project_Id = ")
					.append(param.getInt("projectId"))
					.append(" LEFT JOIN requirement r on  trs.fk_req_id = r.rqId and r.project_Id = ")
					.append(param.getInt("projectId")).append(
							" where a.project_id = ").append(
							param.getInt("projectId"));

			// An empty queryStr lists the direct children of parentId. A non-empty one searches
			// names across the whole project and ignores parentId. The same test guards the
			// parameter binding below, so the two checks must stay in step or the placeholder is
			// left unbound.
			if (StringUtil.checkIsNull(param.getString("queryStr"))) {
				sqlstr.append(" and a.parent_id = ").append(
						param.getInt("parentId"));
			} else {
				sqlstr.append(" and (a.name like ?)");
			}
			sqlstr.append(" order by a.pk_id");
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!StringUtil.checkIsNull(param.getString("queryStr"))) {
				// The search term is wrapped in % on both sides, so "log" matches any name
				// containing it.
				pstmt.setString(1, "%" + param.getString("queryStr") + "%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("pk_id"));
				json.put("fkSceneId", rSet.getString("fk_scene_id"));
				json.put("name", rSet.getString("name"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("description", rSet.getString("description"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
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

	@SuppressWarnings("finally")
	@Override
	public void addManualCase(Allcase acase, List<ManualCase> steps,
			String userName) throws SQLException {
		Session session  =null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		try{
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			
			String sql = "update allcase set precondition = ?,DESCRIPTION=?,run_state = 0 where pk_id = ? and project_id=?";
			// Editing a case that is in auditing state 2 puts it back to 0, so changed steps must
			// be reviewed again. run_state is reset to 0 in either case.
			if(acase.getAuditingState()==2)
			{
				sql = "update allcase set precondition = ?,DESCRIPTION=?,run_state = 0,AUDITING_STATE=0 where pk_id = ? and project_id=?";
			}
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, acase.getPrecondition());
			pstmt.setString(2, acase.getDescription());
			pstmt.setInt(3, acase.getPkId());
			pstmt.setInt(4, acase.getProjectId());
			pstmt.executeUpdate();
			
			// Steps are replaced as a whole. All existing rows for this table_name and project are
			// deleted before the new list is inserted.
			sql = "delete from manualcase where table_Name =? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, acase.getTableName());
			pstmt.setInt(2, acase.getProjectId());
			pstmt.execute();
			
			// With an empty steps list the old steps are still deleted and the batch inserts
			// nothing.
			sql = "insert into manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer,description) values (?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(int i=0;i<steps.size();i++){
				// Parameter index restarts at 1 for each step, and seq is 1-based in list order:
				// the third step gets seq 3.
				int count=1;
				ManualCase mcase = steps.get(i);
				pstmt.setInt(count++, i+1);
				pstmt.setString(count++, mcase.getStep());
				pstmt.setInt(count++, acase.getProjectId());
				pstmt.setString(count++, acase.getTableName());
				pstmt.setString(count++, mcase.getExpectedResult());
				// The creation date is stored as a yyyy-MM-dd string, for example 2020-01-31,
				// without a time.
				pstmt.setString(count++, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				pstmt.setString(count++, userName);
				pstmt.setString(count++, mcase.getDescription());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
			closeSession(null, stmt, null, null);
		}
	}

	@SuppressWarnings("finally")
	@Override
	public List<ManualCase> queryManualCase(String tableName, int projectId)
			throws SQLException {
		// Stays null when there are no rows, so callers get null rather than an empty list.
		List<ManualCase> stepList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "select seq,contant,expected_result,description from manualcase where table_name = ? and project_id = ? order by seq";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				if(stepList==null) stepList = new ArrayList<ManualCase>();
				ManualCase mc = new ManualCase();
				mc.setSequence(rset.getInt(1));
				mc.setStep(rset.getString(2));
				mc.setExpectedResult(rset.getString(3));
				mc.setDescription(rset.getString(4));
				stepList.add(mc);
			}
			
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return stepList;
	}

	@SuppressWarnings("finally")
	@Override
	public boolean isGroupExist(int parentId, String name,String oldName,int type,int projectId) throws SQLException {
		Session session =null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "";
			// Type 2 checks for a level 0 node with the same name under parentId. Any other type
			// checks level 1 nodes. oldName does not take part in the check.
			if(type==2)
			{
				sql = "select pk_id from allcase where name = ? and parent_id = "+parentId+" and level = '0' and project_id = "+projectId;
			}
			else
			{
				sql = "select pk_id from allcase where name = ? and parent_id = "+parentId+" and level = '1' and project_id = "+projectId;
			}
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(name));
			rset = pstmt.executeQuery();
			if(rset.next()){
				flag=true;
			}
			
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}
	
	@SuppressWarnings("finally")
	@Override
	public boolean isNeedToLoadComData(String oldName, String tableName,int fkComId,int projectId) throws SQLException {
		boolean flag = false;
		Session session =null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "select fk_com_id from allcase_set where case_Name=? and project_Id = ? and set_Name=?";
			log.info(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, oldName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			rset = pstmt.executeQuery();
			// Only the first matching row is compared. No row, or a different fk_com_id, gives
			// false.
			if(rset.next()){
				if(rset.getInt(1)==fkComId){
					flag =true;
				}
			}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}
}
