package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Query;
import org.hibernate.Session;

@SuppressWarnings("deprecation")
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
	

	public JSONArray loadCaseDataNew(JSONObject obj) throws SQLException {
		JSONArray list = new JSONArray();
		Integer cycleId = obj.getInt("cycleId");
		Integer projectId = obj.getInt("projectId");
		String condition = obj.getString("condition");
		int tag = obj.getInt("tag");
		JSONObject item = null;

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			String versionId = "";
			String versionName = "";
			String sql1 = "select DISTINCT(tp.name),pc.plan_id from cycle_case as cc LEFT JOIN plan_cycle as pc on cc.cycleId = pc.pk_id  "
					+ "LEFT JOIN testplan as tp on tp.pk_id = pc.plan_id where cc.cycleId = ? and projectId = ?";
			pstmt = conn.prepareStatement(sql1);
			pstmt.setInt(1, cycleId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				versionId = rset.getString("plan_id");
				versionName = rset.getString("name");
			}

			Map<String, String> userMap = new HashMap<String, String>();
			String ustr = "SELECT DISTINCT(sur.user_id),su.login_id,su.user_name from sys_user_role AS sur INNER JOIN sys_user AS su on su.id = sur.user_id WHERE sur.project_id = ?";
			pstmt = conn.prepareStatement(ustr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				userMap.put(rset.getString("login_id"), rset.getString("user_name"));
			}

			StringBuffer sql = new StringBuffer("select cc.id,cc.cycleId,cc.caseId,c.name caseName,cc.userName,cc.runState,"
					+ "c.tier,c.parent_id,c.level,c.created_User,cc.runTime,cc.expectRunTime,c.attribute_1,c.attribute_2,c.attribute_3,"
					+ "c.attribute_4,c.attribute_5,c.attribute_6,c.attribute_7,c.attribute_8,c.attribute_9,c.attribute_10,c.attribute_11,"
					+ "c.attribute_12,c.attribute_13,c.attribute_14,c.attribute_15,c.attribute_16,c.attribute_17,c.attribute_18,"
					+ "c.attribute_19,c.attribute_20,c.attribute_21,c.attribute_22,c.attribute_23,c.attribute_24,c.attribute_25,c.attribute_26,"
					+ "c.attribute_27,c.attribute_28,c.attribute_29,c.attribute_30 from cycle_case as cc ").append(" INNER JOIN allcase as c on cc.caseId = c.pk_id and c.project_Id = ")
					.append(projectId)
					.append(" where cc.cycleId = ? and cc.projectId = ").append(projectId);
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			if (tag == 1) {
				Integer pageIndex = obj.getInt("pageIndex");
				Integer pageCount = obj.getInt("pageCount");
				sql.append(" LIMIT " + (pageIndex - 1) * pageCount + "," + pageCount);
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Map<Integer, String> valueMap = new HashMap<Integer, String>(30);
				for (int i = 1; i <= 30; i++) {
					valueMap.put(i, rset.getString("attribute_" + i));
				}
				item = new JSONObject();
				item.put("Id",rset.getInt("id"));
				item.put("CycleId",rset.getInt("cycleId"));
				item.put("pkId",rset.getInt("caseId"));
				item.put("case_name",rset.getString("caseName"));
				item.put("createdUser",rset.getString("created_User") + "【" + userMap.get(rset.getString("created_User")) + "】");
				item.put("userName",rset.getString("userName") != null ? rset.getString("userName") + "【"
						+ userMap.get(rset.getString("userName")) + "】" : "");
				item.put("runState",rset.getInt("runState"));
				item.put("runTime",rset.getString("runTime") != null ? rset.getString("runTime").substring(0,
						rset.getString("runTime").indexOf(".")) : "");
				item.put("expectRunTime",rset.getString("expectRunTime") != null ? rset.getString("expectRunTime") : "");
				item.put("tier",rset.getString("tier"));
				item.put("ParentId",rset.getInt("parent_id"));
				item.put("level",rset.getInt("level"));
				item.put("versionId",versionId);
				item.put("versionName",versionName);
				item.put("attributeValue",valueMap);
				list.add(item);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 根据项目ID和执行周期ID，获得相关联的用例记录
	 * 
	 * @param obj 查询参数
	 * @return 用例列表
	 */
	public List<Allcase> loadCaseData(JSONObject obj) throws SQLException {
		List<Allcase> list = new ArrayList<Allcase>();
		Integer cycleId = obj.getInt("cycleId");
		Integer projectId = obj.getInt("projectId");
		String condition = obj.getString("condition");
		int tag = obj.getInt("tag");
		Allcase item = null;

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			String versionId = "";
			String versionName = "";
			String sql1 = "select DISTINCT(tp.name),pc.plan_id from cycle_case as cc LEFT JOIN plan_cycle as pc on cc.cycleId = pc.pk_id  "
					+ "LEFT JOIN testplan as tp on tp.pk_id = pc.plan_id where cc.cycleId = ? and projectId = ?";
			pstmt = conn.prepareStatement(sql1);
			pstmt.setInt(1, cycleId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				versionId = rset.getString("plan_id");
				versionName = rset.getString("name");
			}

			Map<String, String> userMap = new HashMap<String, String>();
			String ustr = "SELECT DISTINCT(sur.user_id),su.login_id,su.user_name from sys_user_role AS sur INNER JOIN sys_user AS su on su.id = sur.user_id WHERE sur.project_id = ?";
			pstmt = conn.prepareStatement(ustr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				userMap.put(rset.getString("login_id"), rset.getString("user_name"));
			}

			StringBuffer sql = new StringBuffer("select DISTINCT cc.id,cc.caseId,c.name caseName,cc.userName,cc.runState,"
					+ "c.tier,c.parent_id,c.level,su.user_name,c.created_User,su1.user_name createName,cc.runTime,cc.expectRunTime,c.attribute_1,c.attribute_2,c.attribute_3,"
					+ "c.attribute_4,c.attribute_5,c.attribute_6,c.attribute_7,c.attribute_8,c.attribute_9,c.attribute_10,c.attribute_11,"
					+ "c.attribute_12,c.attribute_13,c.attribute_14,c.attribute_15,c.attribute_16,c.attribute_17,c.attribute_18,"
					+ "c.attribute_19,c.attribute_20,c.attribute_21,c.attribute_22,c.attribute_23,c.attribute_24,c.attribute_25,c.attribute_26,"
					+ "c.attribute_27,c.attribute_28,c.attribute_29,c.attribute_30 from sceneallcase as c ")
							.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ")
							.append(" LEFT JOIN sys_user as su on cc.userName = su.login_id ")
							.append(" LEFT JOIN sys_user as su1 on c.created_User = su1.login_id ")
							.append(" where c.PROJECT_ID = ? and cc.cycleId = ? and c.`level` = 1 ");
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			if (tag == 1) {
				Integer pageIndex = obj.getInt("pageIndex");
				Integer pageCount = obj.getInt("pageCount");
				sql.append(" LIMIT "+(pageIndex - 1) * pageCount + "," + pageCount);
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Map<Integer, String> valueMap = new HashMap<Integer, String>(30);
				for (int i = 1; i <= 30; i++) {
					valueMap.put(i, rset.getString("attribute_" + i));
				}
				item = new Allcase();
				item.setId(rset.getInt("id"));
				item.setCycleId(cycleId);
				item.setPkId(rset.getInt("caseId"));
				item.setCaseName(rset.getString("caseName"));
				item.setCreateUser(rset.getString("created_User") + "【" + rset.getString("createName") + "】");
				if(rset.getString("userName") != null && !"".equals(rset.getString("userName"))){
					item.setName(rset.getString("userName") + "【" + rset.getString("user_name") + "】");
				}else{
					item.setName("");
				}
				item.setRunState(rset.getInt("runState"));
				if(rset.getString("runTime") != null && !"".equals(rset.getString("runTime"))){
					item.setRunTime(rset.getString("runTime").substring(0, rset.getString("runTime").indexOf(".")));
				}else{
					item.setRunTime("");
				}
				if(rset.getString("expectRunTime") != null && !"".equals(rset.getString("expectRunTime"))){
					item.setExpectRunTime(rset.getString("expectRunTime"));
				}else{
					item.setExpectRunTime("");
				}	
				item.setTier(rset.getString("tier"));
				item.setParentId(rset.getInt("parent_id"));
				item.setLevel(rset.getInt("level"));
				item.setAttributeValue(valueMap);
				list.add(item);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 根据 项目ID，模块id,模块类型 获得属性信息
	 *
	 * @param attributeModuleId
	 *            属性模块标识id
	 * @param moduleType
	 *            模块类型
	 */
	@Override
	public List<Object[]> getAllAttributeForModule(int projectId, int attributeModuleId, int moduleType)
			throws SQLException {
		Session session = null;
		List<Object[]> list = Collections.emptyList();
		String qstr = "";
		try {
			session = openSession();
			Query q = null;
			qstr = "SELECT att.id,att.module_type,att.Ab_Name,att.Ab_desc,att.Show_type,att.DefaultValue,attp.column_seq "
					+ "FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id "
					+ "WHERE AP_ModuleType=? AND att.templet_id=? and att.visible_type = 0";
			q = session.createSQLQuery(qstr).
			setInteger(0, moduleType).
			setInteger(1, attributeModuleId);
			list = q.list();
		} finally {
			closeSession(session);
		}
		return list;
	}


	@Override
	public List<Allcase> loadCaseChildren(Integer projectId,Integer cycleId, String tier, String condition,Integer moduleId) throws SQLException {
		List<Allcase> list = new ArrayList<Allcase>();
		Allcase item = null;

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			List<Object[]> listObj = getAllAttributeForModule(projectId,moduleId,4);
			String attr = "";
			for (Object[] ob : listObj) {
				attr += ",c.attribute_" + ob[6];
			}
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select DISTINCT cc.id,cc.caseId,c.name caseName,cc.userName,cc.runState," + 
					"c.tier,c.parent_id,c.level,su.user_name,c.created_User,su1.user_name createName,cc.runTime "+attr+" , cc.expectRunTime,act.pk_id actpkId from sceneallcase as c ")
							.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ")
							.append(" LEFT JOIN sys_user as su on cc.userName = su.login_id ")
							.append(" LEFT JOIN sys_user as su1 on c.created_User = su1.login_id ")
							.append(" left join allcase act on c.pk_id = act.pk_id and c.project_id = act.project_id")
							.append(" where c.PROJECT_ID = ? and cc.cycleId = ? and c.`level` = 1 ");
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			sql.append(" and c.tier like ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.setString(3, tier + "___");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if(rset.getObject("actpkId") == null) continue;
				Map<Integer, String> valueMap = new HashMap<Integer, String>(listObj.size());
				for (int i = 0; i < listObj.size(); i++) {
					valueMap.put(Integer.parseInt(listObj.get(i)[6].toString()), rset.getString("attribute_" + listObj.get(i)[6].toString()));
				}
				item = new Allcase();
				item.setId(rset.getInt("id"));
				item.setCycleId(cycleId);
				item.setPkId(rset.getInt("caseId"));
				item.setCaseName(rset.getString("caseName"));
				item.setCreateUser(rset.getString("created_User") + "【" + rset.getString("createName") + "】");
				if(rset.getString("userName") != null && !"".equals(rset.getString("userName"))){
					item.setName(rset.getString("userName") + "【" + rset.getString("user_name") + "】");
				}else{
					item.setName("");
				}
				item.setRunState(rset.getInt("runState"));
				if(rset.getString("runTime") != null && !"".equals(rset.getString("runTime"))){
					item.setRunTime(rset.getString("runTime").substring(0, rset.getString("runTime").indexOf(".")));
				}else{
					item.setRunTime("");
				}
				if(rset.getString("expectRunTime") != null && !"".equals(rset.getString("expectRunTime"))){
					item.setExpectRunTime(rset.getString("expectRunTime"));
				}else{
					item.setExpectRunTime("");
				}	
				item.setTier(rset.getString("tier"));
				item.setParentId(rset.getInt("parent_id"));
				item.setLevel(rset.getInt("level"));
				item.setAttributeValue(valueMap);
				list.add(item);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	
	}

	@Override
	public List<String> loadCaseDirectory(JSONObject obj) throws SQLException {
		List<String> list = new ArrayList<String>();
		Integer cycleId = obj.getInt("cycleId");
		Integer projectId = obj.getInt("projectId");
		String condition = obj.getString("condition");

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select c.tier,act.pk_id from cycle_case as cc INNER JOIN sceneallcase as c on cc.caseId = c.pk_id and cc.projectId = c.project_Id ")
					.append("left join allcase act on cc.caseId = act.pk_id and cc.projectId = act.project_id ")
					.append(" where cc.cycleId = ? and cc.projectId = ? ");
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			sql.append(" GROUP BY act.pk_id,c.tier");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if(rset.getObject("pk_id") == null) continue;
				if (!list.contains(rset.getString(1))) {
					list.add(rset.getString(1));
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	
	@Override
	public int loadCaseCount(JSONObject obj) throws SQLException {
		Integer cycleId = obj.getInt("cycleId");
		Integer projectId = obj.getInt("projectId");
		String condition = obj.getString("condition");
		int total = 0;
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select COUNT(DISTINCT cc.caseId) from cycle_case as cc ").append(" INNER JOIN sceneallcase as c on cc.caseId = c.pk_id and c.project_Id = ")
					.append(projectId)
					.append(" LEFT JOIN sys_user as su on cc.userName = su.login_id")
					.append(" LEFT JOIN sys_user as su1 on c.created_User = su1.login_id")
					.append(" where cc.cycleId = ? and cc.projectId = ").
					append(projectId);
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				total = rset.getInt(1);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return total;
	}

	@Override
	public List<Allcase> loadUserCaseData(String userName, Integer projectId) throws SQLException {
		List<Allcase> list = new ArrayList<Allcase>();
		Allcase item = null;

		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select cc.id,cc.cycleId,cc.caseId,c.name caseName,cc.runState,"
					+ "c.tier,c.parent_id,c.level")
							.append(" from cycle_case as cc LEFT JOIN allcase as c on cc.caseId = c.pk_id and cc.projectId = c.PROJECT_ID")
							.append(" where cc.userName = ? and cc.projectId = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				item = new Allcase();
				item.setId(rset.getInt("id"));
				item.setCycleId(rset.getInt("cycleId"));
				item.setPkId(rset.getInt("caseId"));
				item.setCaseName(rset.getString("caseName"));
				item.setRunState(rset.getInt("runState"));
				item.setTier(rset.getString("tier"));
				item.setParentId(rset.getInt("parent_id"));
				item.setLevel(rset.getInt("level"));
				list.add(item);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
}
