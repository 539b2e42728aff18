package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.Fields;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

// DAO for test plans and cycles: default fields, run states, case lookups, bug checks,
// deleted-case trees and plan review and version queries.
@SuppressWarnings({ "unchecked", "unused" })
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {

	static Log log = LogFactory.getLog(TcPlanDAO.class);

	@Override
	public JSONArray getDefaultField(int projectId, int cycleId) {
		JSONArray returnObj = new JSONArray();
		JSONObject caseId = new JSONObject();
		caseId.put("name", "");
		caseId.put("type", 1);
		caseId.put("column_name", "c.pk_id");
		returnObj.add(caseId);

		JSONObject caseName = new JSONObject();
		caseName.put("name", "");
		caseName.put("type", 1);
		caseName.put("column_name", "c.name");
		returnObj.add(caseName);
		
		JSONObject runTime = new JSONObject();
		runTime.put("name", "");
		runTime.put("type", 2);
		runTime.put("column_name", "cc.runTime");
		returnObj.add(runTime);
		
		JSONObject expectRunTime = new JSONObject();
		expectRunTime.put("name", "");
		expectRunTime.put("type", 2);
		expectRunTime.put("column_name", "cc.expectRunTime");
		returnObj.add(expectRunTime);

		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// 添加执行状态字段所有可能值的查询
		JSONObject runState_field = new JSONObject();
		JSONObject runState_value = null;
		JSONArray runState_value_arr = new JSONArray();
		String sql = "SELECT plname,tx_value,tx_desc from tx_pklistmemo where plname = 'case_run_state'";
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			runState_field.put("name", "");
			runState_field.put("type", "3");
			runState_value = new JSONObject();
			runState_value.put("key", "未执行");
			runState_value.put("value", "0");
			runState_value_arr.add(runState_value);	
			while (rs.next()) {
				runState_value = new JSONObject();
				runState_value.put("key", rs.getString("tx_desc"));
				runState_value.put("value", rs.getString("tx_value"));
				runState_value_arr.add(runState_value);
			}
			runState_field.put("value", runState_value_arr);
			runState_field.put("column_name", "cc.runState");
			returnObj.add(runState_field);
			// 添加创建人字段所有可能值的查询
			JSONObject createdUser_field = new JSONObject();
			JSONObject createdUser_value = new JSONObject();
			JSONArray createdUser_value_arr = new JSONArray();
			String createdUser_sql = new StringBuilder("")
				.append("select DISTINCT su.id,su.login_id,su.user_name from allcase a  INNER JOIN cycle_case c on c.caseId = a.pk_id and c.projectId = a.PROJECT_ID  INNER JOIN sys_user su on su.login_id = a.created_User  where a.PROJECT_ID = ")
				.append(projectId)
				.append(" and c.cycleId = ")
				.append(cycleId)
				.toString();
			ps = conn.prepareStatement(createdUser_sql);
			rs = ps.executeQuery();
			createdUser_field.put("name", "");
			createdUser_field.put("type", "3");
			while (rs.next()) {
				createdUser_value = new JSONObject();
				createdUser_value.put("key", rs.getString("login_id"));
				createdUser_value.put("value", rs.getString("login_id"));
				createdUser_value_arr.add(createdUser_value);
			}
			createdUser_field.put("value", createdUser_value_arr);
			createdUser_field.put("column_name", "c.created_user");
			returnObj.add(createdUser_field);
			// 添加执行人字段所有可能值的查询
			JSONObject userName_Field = new JSONObject();
			JSONObject userName_value = new JSONObject();
			JSONArray userName_value_arr = new JSONArray();
			String userName_sql = new StringBuilder("")
				.append("select DISTINCT su.id,su.login_id from cycle_case c INNER JOIN sys_user su on su.login_id = c.userName where c.projectId = ")
				.append(projectId)
				.append(" and c.cycleId = ")
				.append(cycleId)
				.toString();
			ps = conn.prepareStatement(userName_sql);
			rs = ps.executeQuery();
			userName_Field.put("name", "");
			userName_Field.put("type", "3");
			//添加未分配选项
			userName_value = new JSONObject();
			userName_value.put("key", "未分配");
			userName_value.put("value", "");
			userName_value_arr.add(userName_value);
			while (rs.next()) {
				userName_value = new JSONObject();
				userName_value.put("key", rs.getString("login_id"));
				userName_value.put("value", rs.getString("login_id"));
				userName_value_arr.add(userName_value);
			}
			userName_Field.put("value", userName_value_arr);
			userName_Field.put("column_name", "cc.userName");
			returnObj.add(userName_Field);
			return returnObj;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return returnObj;
	}

	// 执行结果为‘未执行’时的状态值放在查询结果之前
	public JSONArray getCaseRunState() throws SQLException {
		JSONArray runStateArr = new JSONArray();
		JSONObject json = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select tx_value,tx_desc from tx_pklistmemo where plname = 'case_run_state'";
		try {
			json = new JSONObject();
			json.put("tx_value", 0);
			json.put("tx_desc", "未执行");
			runStateArr.add(json);
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("tx_value", rs.getString("tx_value"));
				json.put("tx_desc", rs.getString("tx_desc"));
				runStateArr.add(json);
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return runStateArr;
	}

	@Override
	public List<Fields> getAttrsIdByColumn(JSONObject params) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Fields> fs = null;
		Fields f =null;
		StringBuilder cols = new StringBuilder(); 
		try {
			session = openSession();
			conn = session.connection();
			JSONArray jsonArrCustomField = params.getJSONArray("jsonArrCustomField");
			for (Object object : jsonArrCustomField) {
				JSONObject o = (JSONObject) object;
				if (cols.length()>0) {
					cols.append(" OR ");
				}
				cols.append(" column_seq = ?");
			}
			StringBuilder sql = new StringBuilder("");
			sql.append("SELECT ap.Fk_Attribute_Id,ap.column_seq from attributeproject ap ");
			sql.append(" LEFT JOIN attribute a on a.id = ap.Fk_Attribute_Id ");
			sql.append(" where ap.AP_ModuleType = ? and a.templet_id = ? and  (");
			sql.append(cols.toString()).append(")");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, params.getInt("type"));
			ps.setInt(2, params.getInt("moduleAttribute"));
			// 自定义字段的值作为参数绑定
			int index = 3;
			for (Object object : jsonArrCustomField) {
				ps.setString(index++, ((JSONObject) object).getString("fieldId"));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				if (fs==null) {
					fs = new ArrayList<Fields>();
				}
				f = new Fields();
				f.setId(rs.getInt(1));
				f.setColumn_seq(rs.getInt(2));
				fs.add(f);
			}
			return fs;
		}finally {
			this.closeSession(rs, ps, conn, session);
		}
	}

	@Override
	public boolean checkCaseBug(List<Integer> caseIds, int projectId, int cycleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int num =0;
		StringBuilder ids = new StringBuilder();
		try {
			session = openSession();
			conn = session.connection();
			for (Integer id : caseIds) {
				if (ids.length()>0) {
					ids.append(" OR ");
				}
				ids.append(" fk_case_id="+id);
			}
			StringBuilder sql = new StringBuilder("");
			sql.append("SELECT COUNT(id) FROM bug_table WHERE");
			sql.append(" project_id = ? AND fk_cycle_id = ? AND (");
			sql.append(ids).append(")");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if (rs.next()) {
				num=rs.getInt(1);
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		if (num > 0) {
			return true;
		}else {
			return false;
		}
	}

	@SuppressWarnings("null")
	@Override
	public Allcase loadCaseDeleted(int projectId, int cycleId, int moduleId,String userId,String condition) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Allcase delGroup =null,item=null;
		List<Allcase> children =null;
		StringBuilder deltedCase = new StringBuilder();
		
		try {
			// 获得模块下所有的属性列表
			List<Object[]> listObj = this.getAllAttributeForModule(projectId, moduleId, 4);
			session = openSession();
			conn = session.connection();
			String sql = "SELECT cc.caseId,a.pk_id FROM cycle_case cc LEFT JOIN allcase a ON "
					+ "cc.caseId = a.pk_id AND cc.projectId = a.PROJECT_ID WHERE cc.projectId = ? AND cc.cycleId = ? ";
			if (!condition.equals("")) {
				sql += condition;
			}
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getInt(2)==0) {
					//这样判断该case是已经被删除的case
					if (deltedCase.length()>0) {
						deltedCase.append(" OR ");
					}
					deltedCase.append(" c.pk_id=").append(rs.getInt(1));
				}
			}
			if (deltedCase.length()==0) {
				return null;
			}
			//新建一个节点，用来显示“已删除用例”
			delGroup = new Allcase();
			delGroup.setCaseName("已删除用例");
			delGroup.setPkId(-1);
			delGroup.setParentId(0);
			delGroup.setTier("000");
			delGroup.setLevel(0);
			
			String attr = "";
			for (Object[] ob : listObj) {
				attr += ",c.attribute_" + ob[6];
			}
			//获取所有被删除的案例
			StringBuilder queryCol = new StringBuilder("");
			queryCol.append("SELECT cc.id,cc.caseId,c.name caseName,cc.userName,cc.runState,c.tier,"
					+ "c.parent_id,c.level,su.user_name,c.created_User,su1.user_name createName,cc.runTime,"
					+ "cc.expectRunTime ").append(attr);
			queryCol.append(" FROM sceneallcase c ")
					.append("INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ")
					.append("LEFT JOIN sys_user as su on cc.userName = su.login_id ")
					.append("LEFT JOIN sys_user as su1 on c.created_User = su1.login_id ");
			queryCol.append("WHERE c.PROJECT_ID = ? AND c.cycleId = ? and(").append(deltedCase.toString()).append(")");
			sql = queryCol.toString();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (children==null) {
					children = new ArrayList<Allcase>();
				}
				Map<Integer, String> valueMap = new HashMap<Integer, String>(listObj.size());
				for (int i = 0; i < listObj.size(); i++) {
					valueMap.put(Integer.parseInt(listObj.get(i)[6].toString()),
							rs.getString("attribute_" + listObj.get(i)[6].toString()));
				}
				item = new Allcase();
				item.setId(rs.getInt("id"));
				item.setCycleId(cycleId);
				item.setPkId(rs.getInt("caseId"));
				item.setCaseName(rs.getString("caseName"));
				item.setCreateUser(rs.getString("created_User") + "【" + rs.getString("createName") + "】");
				
				if (rs.getString("userName")!=null && !"".equals(rs.getString("userName"))) {
					item.setName(rs.getString("userName") + "【" + rs.getString("user_name") + "】");
				} else {
					item.setName("");
				}
				
				item.setRunState(rs.getInt("runState"));
				
				if (rs.getString("runTime")!=null && !"".equals(rs.getString("runTime"))) {
					item.setRunTime(rs.getString("runTime").substring(0,rs.getString("runTime").indexOf(".")));
				} else {
					item.setRunTime("");
				}
				if (rs.getString("expectRunTime")!=null && !"".equals(rs.getString("expectRunTime"))) {
					item.setExpectRunTime(rs.getString("expectRunTime"));
				} else {
					item.setExpectRunTime("");
				}
						
				item.setTier(rs.getString("tier"));
				item.setParentId(rs.getInt("parent_id"));
				item.setLevel(rs.getInt("level"));
				item.setAttributeValue(valueMap);
				children.add(item);
			}
			delGroup.setChildren(children);
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return delGroup;
	}

	@Override
	public JSONObject updatePlanReviewForTask(JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "update testplan set review = ? where pk_id = ? and project_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String projectId = param.getString("projectId");
			String state = param.getString("state");
			JSONArray plans = param.getJSONArray("planIds");
			JSONObject o = new JSONObject();
			int i= 0;
			ps = conn.prepareStatement(sql);
			for (Object object : plans) {
				o = (JSONObject) object;
				ps.setString(1, state);
				ps.setString(2, o.getString("id"));
				ps.setString(3, projectId);
				ps.addBatch();
				i++;
				if (i%100==0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		return null;
	}

	@Override
	public JSONObject qureyVersionByPlan(JSONObject param) {
		Connection conn =null;
		Session session =null;
		PreparedStatement pstmt =null;
		ResultSet rset = null;
		JSONObject version = new JSONObject();
		try {
			session = this.openSession();
			conn = session.connection();
			String sqlstr = "SELECT pk_id,name,Fact_StartDate,Fact_EndDate FROM testplan WHERE PROJECT_ID=? AND tier = ?";
			String tier = param.getString("tier").substring(0, 3);
			String projectId = param.getString("projectId");
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, tier);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				version.put("versionName", rset.getString("name"));
				version.put("versionStart", rset.getString("Fact_StartDate")==null?"":rset.getString("Fact_StartDate"));
				version.put("versionEnd", rset.getString("Fact_EndDate")==null?"":rset.getString("Fact_EndDate"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return version;
	}
	
}
