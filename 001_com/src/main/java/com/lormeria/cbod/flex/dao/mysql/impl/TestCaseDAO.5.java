package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO {

	Logger log = Logger.getLogger(TestCaseDAO.class);

	/**
	 * 根据案例Id查询案例
	 */
	@Override
	public Allcase getCaseById(final Integer pkId, final Integer projectId) throws SQLException {
		Allcase acase = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT table_name,precondition,tier,description FROM ")
					.append(setDatabase(projectId.intValue())).append(".allcase where project_id=? and pk_Id = ?").toString();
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

	@Override
	public List<String> getcheckPointValue(String fildName) {
		/**
		 * 根据扩展参数plname查询tx_pklistmemo表的tx_desc
		 */
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> list = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select tx_desc from testcenter.tx_pklistmemo where plname =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, fildName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				list.add(rset.getString("tx_desc"));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public JSONObject getBugCaseInfo(JSONObject param) throws SQLException {
		JSONObject caseObj = new JSONObject();
		caseObj.put("flag", true);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			String runCaseId = param.getString("runCaseId");
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append(new StringBuilder()
					.append("select name,table_name,precondition from testcenter_").append(projectId)
					.append(".allcase where project_id = ? and pk_id = ?").toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, caseId);
			rs = ps.executeQuery();
			if (rs.next()) {
				caseObj.put("caseName", rs.getString(1));
				caseObj.put("tableName", rs.getString(2));
				caseObj.put("precondition", rs.getString(3));
			} else {
				caseObj.put("caseName", "");
				caseObj.put("tableName", "");
				caseObj.put("precondition", "");
			}
			sql.delete(0, sql.length());
			JSONArray caseSteps = new JSONArray();
			if ("".equals(runCaseId.trim())) {
				sql.append(new StringBuilder()
						.append("SELECT seq,contant,expected_result  FROM testcenter_").append(projectId)
						.append(".manualcase where project_id = ? and table_Name=? order by seq").toString());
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
				// 先从最新运行表查询出案例步骤信息
				sql.append(new StringBuilder().append(
						"SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result FROM testcenter_")
						.append(projectId).append(".mcm_case_steps_baseinfo where case_id = ?").toString());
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
				if (caseSteps.size() == 0) {
					sql.delete(0, sql.length());
					sql.append(new StringBuilder().append(
							"SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result FROM testcenter_")
							.append(projectId)
							.append(".mcm_case_log_steps_baseinfo where case_id = ?").toString());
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
				JSONArray usedDataArr = dataPortExtendDAO.queryCaseUsedData(projectId, caseId, runCaseId, conn);
				caseObj.put("usedDataArr", usedDataArr);
			}
			caseObj.put("runHistory", caseSteps);
		} finally {
			closeSession(null, ps, conn, session);
		}
		return caseObj;
	}

	/**
	 * @param bugId
	 * @param caseId
	 * @throws SQLException
	 */
	@Override
	public void addCaseToBug(int bugId, int caseId, Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		conn.setAutoCommit(false);
		PreparedStatement ps = null;
		String sql = new StringBuilder("update ").append(setDatabase(projectId.intValue()))
				.append(".bug_table set fk_case_id=? where id=?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, caseId);
		ps.setInt(2, bugId);
		ps.execute();
		conn.commit();
	}

	@Override
	public List<Integer> getColumn_Seq(Integer projectId, Integer ad_moduleType, String attributeIdsStr)
			throws SQLException {
		List<Integer> columnsList = new ArrayList<Integer>();
		String[] attributeIds = attributeIdsStr.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < attributeIds.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String sql = new StringBuilder("SELECT column_seq FROM ").append(setDatabase(projectId.intValue()))
				.append(".attributeproject a WHERE Fk_Attribute_Id in (")
				.append(placeholders).append(") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;").toString();
		PreparedStatement columnsStmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			for (int i = 0; i < attributeIds.length; i++) {
				columnsStmt.setString(i + 1, attributeIds[i].trim());
			}
			columnsStmt.setInt(attributeIds.length + 1, projectId);
			columnsStmt.setInt(attributeIds.length + 2, ad_moduleType);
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

	@Override
	public String[] getDynAttribute(Integer projectId, String pk_id, String columnsName) throws SQLException {
		String[] array = null;
		String sql = new StringBuilder("select ").append(quoteColumns(columnsName)).append(" from ").append(setDatabase(projectId.intValue()))
				.append(".allcase a where pk_id = ? and PROJECT_ID = ? ;").toString();
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, pk_id);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			String[] columnArray = columnsName.split(",");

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

	private static String quoteColumns(String columnsName) {
		StringBuilder quoted = new StringBuilder();
		String[] columns = columnsName.split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				quoted.append(",");
			}
			String[] parts = columns[i].trim().split("\\.");
			for (int j = 0; j < parts.length; j++) {
				if (j > 0) {
					quoted.append(".");
				}
				quoted.append("`").append(parts[j].trim().replace("`", "``")).append("`");
			}
		}
		return quoted.toString();
	}

	/**
	 * 将案例列表展开为案例Id：根节点(level为0)取其tier下尚未关联场景的案例，其余取自身Id；完成后清空caseList
	 *
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<Integer> getAllcaseByRoot(final List<Allcase> caseList, final Integer projectId, final Connection conn)
			throws SQLException {
		List<Integer> idList = new ArrayList<Integer>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder("SELECT pk_id FROM ").append(setDatabase(projectId.intValue())).append(
				".allcase a where  tier like ? and (fk_scene_id is null or fk_scene_id<1) and project_id = ?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			for (Allcase ac : caseList) {
				if (ac.getLevel() == 0) {
					pstmt.setString(1, ac.getTier().concat("%000"));
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					while (rset.next()) {
						idList.add(rset.getInt(1));
					}
				} else {
					idList.add(ac.getPkId());
				}
			}
			caseList.removeAll(caseList);
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return idList;
	}

	/**
	 * 将案例关联到场景
	 *
	 * @param caseList
	 * @param sceneId
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public void addCaseToScene(final List<Allcase> caseList, final Integer sceneId, final Integer projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			List<Integer> idsList = getAllcaseByRoot(caseList, projectId, conn);
			if (idsList == null || idsList.size() == 0) {
				return;
			}
			String sql = new StringBuilder("update ").append(setDatabase(projectId.intValue()))
					.append(".allcase set fk_scene_id = ? where project_id = ? and pk_id = ?").toString();
			pstmt = conn.prepareStatement(sql);

			int count = 0;
			for (Integer id : idsList) {
				pstmt.setInt(1, sceneId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, id);
				pstmt.addBatch();
				if (++count % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
		} finally {
			closeSession(res, pstmt, conn, session);
		}

	}

	public void getCaseById(final List<Argument> argList, final String tableName, final int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// 如果该case存在校验点扩展参数，更新allcase_set_io的value值
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(
					".allcase_set_io set value = ? where project_id = ? and type = ? and name = ? and set_name = ?")
					.toString();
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

	@Override
	public void updateCheckPointValue(final List<Argument> argList, final String tableName, final int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// 如果该case存在校验点扩展参数，更新allcase_set_io_outparam的value值
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(
					".allcase_set_io_outparam set value = ? where project_id = ? and type = ? and name = ? and set_name = ?")
					.toString();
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

	@Override
	public JSONArray getCaseByIdOrName(final int projectId, final String value) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();

			sqlstr.append(new StringBuilder().append(
					"SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ")
					.append(setDatabase(projectId)).append(".allcase where project_id=").append(projectId)
					.append(" and level !=0").toString());
			boolean nameParam = false;
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				sqlstr.append(" and (pk_id = ")
						.append(value).append(new StringBuilder().append(" or (name like '%").append(value).append("%'))").toString());
			} else {
				// 名称以参数绑定
				sqlstr.append(" and (name like ?)");
				nameParam = true;
			}
			// 现关联测试场景表，获得测试场景信息case_scene
			String sqlScene = new StringBuilder().append("select a.*,b.scene_name,b.fk_req_id from (")
					.append(sqlstr.toString()).append(") a left join ").append(setDatabase(projectId))
					.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id").toString();

			// 关联需求表，获取需求信息
			String sqlReq = new StringBuilder().append("select a.*,b.name ReqName,b.RQID reqID from (")
					.append(sqlScene).append(") a left join ").append(setDatabase(projectId))
					.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id").toString();

			sqlReq += " order by group_name,name";
			log.info(sqlReq);
			pstmt = conn.prepareStatement(sqlReq);
			if (nameParam) {
				pstmt.setString(1, "%" + value + "%");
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
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("level", rSet.getString("level"));
				json.put("sceneName", rSet.getString("scene_name"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("tier", rSet.getString("tier"));
				json.put("reqImpact", rSet.getInt("case_req_impact"));
				json.put("parentId", rSet.getInt("parent_id"));
				jsonArr.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * 获取case
	 */
	@Override
	public Vector<Map> getRoleCase(final Connection conn, final Object allcase) {
		Map c = (HashMap) allcase;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<Map> cases = new Vector<Map>();
		StringBuffer sqlstr = new StringBuffer();
		List<String> params = new ArrayList<String>();
		try {
			sqlstr.append("select pk_id,name,table_name,parent_id,level from ").append("testcenter_")
					.append(c.get("projectId"))
					.append(".allcase").append(new StringBuilder().append(" where project_id=").append(c.get("projectId")).toString());
			if (c.get("parentId") != null && !"".equals(c.get("parentId"))) {
				sqlstr.append(" and parent_id = ?");
				params.add(c.get("parentId").toString());
			}
			if (c.get("name") != null && !"".equals(c.get("name"))) {
				sqlstr.append(" and table_name is not null and name like ?");
				params.add("%" + c.get("name") + "%");
			}
			sqlstr.append("  order by group_name,name");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, params.get(i));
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
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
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
	 * 获取case
	 */
	@Override
	public TestSet getCaseInfo(final String pkId, final Connection conn, final Integer projectId) {
		TestSet set = null;
		Statement sta = null;
		ResultSet rs = null;
		String datebase = setDatabase(projectId);
		try {
			sta = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder().append(" select a.*,s.* from ").append(datebase).append(".allcase as a left join ")
					.append(datebase).append(".allcase_set s ").toString());
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(new StringBuilder().append(" where a.project_id = ").append(projectId).toString());
			sb.append(new StringBuilder().append(" and a.pk_id =").append(Integer.parseInt(pkId)).toString());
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
				String com = rs.getString("s.CASE_CLAZZ");
				set.setSetName(rs.getString("s.SET_NAME"));
				if (com == null || "".equals(com)) {
					set.setType(2);
					set.setRole(" ");
					set.setDataName(" ");
					set.setWlAction(1);
					set.setVersion("1");
					set.setState(0);
				} else {
					set.setClazz(com);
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

	@Override
	public Vector<CaseFilter> loadCaseFilter(final Integer projectId, final Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilter> caseFilterVector = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select id,filter_Name from ").append(database)
					.append(".case_filter where project_Id = ? and userId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			CaseFilter filter ;
			while (rSet.next()) {
				if (caseFilterVector == null) {
					caseFilterVector = new Vector<CaseFilter>();
				}
				filter = new CaseFilter();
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

}
