package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Each public method opens its own session and turns off autocommit on its connection. The private
 * helpers run on the caller's connection and never commit.
 */
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
	static Log log = LogFactory.getLog(TcPlanDAO.class);

	/**
	 * 删除相关计划下的阶段
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deletePlanCycle(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException {
		// Uses the caller's connection and only closes the statement. Committing is left to the
		// caller.
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String sqlstr = "delete from plan_cycle where plan_id = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for (Integer pkId : planIdList) {
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
				count++;
				// Flushes the batch every 30 ids, and the call after the loop sends the rest. For
				// example, 65 ids are sent as 30, 30 and 5.
				if (count % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除相关计划下的需求
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deletePlanReq(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String sqlstr = new StringBuilder("delete from plan_req where project_id = ").append(projectId).toString();
			String sqlPlanIds = "";
			for (Integer pkId : planIdList) {
				if (count == 0) {
					sqlPlanIds = new StringBuilder(sqlPlanIds).append(" plan_id = ").append(pkId).toString();
				} else {
					sqlPlanIds = new StringBuilder(sqlPlanIds).append(" or plan_id = ").append(pkId).toString();
				}
				count++;
			}
			if (!sqlPlanIds.equals("")) {
				// The parentheses keep the OR chain under the project_id condition. For ids [3, 7]
				// the clause is "and ( plan_id = 3 or plan_id = 7)". With an empty list no
				// statement runs.
				sqlstr = new StringBuilder(sqlstr).append(" and (").append(sqlPlanIds).append(")").toString();
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.execute();
			}
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除相关计划下的任务
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deletePlanTask(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String sqlstr = "delete from tc_task_links where tc_link_type = '5' ";
			String sqlPlanIds = "";
			for (Integer pkId : planIdList) {
				if (count == 0) {
					sqlPlanIds = new StringBuilder(sqlPlanIds).append(" tc_link_id = ").append(pkId).toString();
				} else {
					sqlPlanIds = new StringBuilder(sqlPlanIds).append(" or tc_link_id = ").append(pkId).toString();
				}
				count++;
			}
			if (!sqlPlanIds.equals("")) {
				// Same OR-chain pattern. It only removes links whose tc_link_type is '5'.
				sqlstr = new StringBuilder(sqlstr).append(" and (").append(sqlPlanIds).append(")").toString();
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.execute();
			}
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除相关计划下的任务历史
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deletePlanTaskHistory(List<Integer> planIdList, Integer projectId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String sqlstr = new StringBuilder("delete from tc_scene_review where project_id = ").append(projectId)
					.toString();
			String sqlPlanIds = "";
			for (Integer pkId : planIdList) {
				if (count == 0) {
					// Plan ids are matched against fk_scene_id here.
					sqlPlanIds = new StringBuilder(sqlPlanIds).append(" fk_scene_id = ").append(pkId).toString();
				} else {
					sqlPlanIds = new StringBuilder(sqlPlanIds).append(" or fk_scene_id = ").append(pkId).toString();
				}
				count++;
			}
			if (!sqlPlanIds.equals("")) {
				sqlstr = new StringBuilder(sqlstr).append(" and (").append(sqlPlanIds).append(")").toString();
				log.debug(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.execute();
			}
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除相关计划或阶段下所有测试用例
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deleteCycleCase(List<Integer> cycleIdList, Integer projectId, Connection conn, String path, int caseBug)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			String sqlstr = "";
			String sqlCycleIds = "";
			String fkCycle = "";
			for (Integer pkId : cycleIdList) {
				if (count == 0) {
					sqlCycleIds = new StringBuilder(sqlCycleIds).append(" cycleId = ").append(pkId).toString();
					fkCycle = new StringBuilder(fkCycle).append(" fk_cycle_id=").append(pkId).toString();
				} else {
					sqlCycleIds = new StringBuilder(sqlCycleIds).append(" or cycleId = ").append(pkId).toString();
					fkCycle = new StringBuilder(fkCycle).append(" or fk_cycle_id=").append(pkId).toString();
				}
				count++;
			}
			// The bug check runs before any delete. If linked bugs exist, the thrown SQLException
			// leaves this method's tables untouched and lets the caller roll back.
			if(caseBug==1){
				sqlstr = new StringBuilder("SELECT COUNT(id) FROM bug_table WHERE project_id = ? AND(").append(fkCycle).append(")").toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				if (rset.next()&&rset.getInt(1)>0) {
					throw new SQLException("当前项目用例与缺陷为强关联关系，不允许删除已关联缺陷的用例或轮次!");
				}
			}
			sqlstr = new StringBuilder("delete from step_factresult where (").append(sqlCycleIds).append(")")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.execute();
			// This join needs the cycle_case rows, so it must run before cycle_case is deleted at
			// the end of this method.
			sqlstr = new StringBuilder("delete s from (scenemanualcase s left join cycle_case cc on (s.project_id = cc.projectId and s.seq_case_id = cc.id)) where (")
					.append(sqlCycleIds).append(")").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.execute();
			
			StringBuffer sql = new StringBuffer();
			sql.append("DELETE FROM sceneallcase WHERE PROJECT_ID=? AND (").append(sqlCycleIds).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.executeUpdate();
			
			// 查询scenecasefile对应的file_manage记录，用来判断scenecasefile中的文件能不能从硬盘删除
			sql.delete(0, sql.length());
			// Save paths are read here, before the scenecasefile rows are deleted further down,
			// because after that they can no longer be looked up.
			sql.append("SELECT scenecasefile.sc_id,scenecasefile.id,scenecasefile.Save_path,fm.id FROM scenecasefile LEFT JOIN file_manage fm ON "
					+ "scenecasefile.id=fm.id AND scenecasefile.ProjectId=fm.ProjectId "
					+ "AND scenecasefile.Module_Id=fm.Module_Id WHERE scenecasefile.ProjectId=? AND ("
					).append(sqlCycleIds).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				// Only files with no matching file_manage row are removed from disk. These
				// deletions happen before the commit and are not undone if a later statement fails
				// and the transaction rolls back.
				if(rset.getString("fm.id") == null){//这表示文件在文件管理中不存在，可以放心删除
					// The path is built as path + projectId + "/" + Save_path, so path must end
					// with a separator. For example, "/data/" with project 12 and "a/b" gives
					// "/data/12/a/b".
					String filePath = path.concat(projectId.toString()).concat("/").concat(rset.getString("scenecasefile.Save_path"));
					log.info(filePath);
					File tmpfile = new File(filePath);
					if(tmpfile.exists()){
						// Only the direct children are deleted before the directory itself. A
						// nested subdirectory that is not empty stays, and then the directory
						// delete fails.
						File[] childrenFile = tmpfile.listFiles();
						if (childrenFile != null && childrenFile.length > 0) {
			                for (int i = 0; i < childrenFile.length; i++) {
			                	childrenFile[i].delete();
			                }
						}
						tmpfile.delete();
					}
				}
			}	

			sql.delete(0, sql.length());
			sql.append("DELETE FROM scenecasefile WHERE ProjectId=? AND (").append(sqlCycleIds).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.executeUpdate();
			
			
			// cycle_case is deleted last because the earlier statements in this method still
			// select through its cycleId.
			sqlstr = new StringBuilder("delete from cycle_case where projectId = ").append(projectId).toString();
			sqlCycleIds = new StringBuilder(" and (").append(sqlCycleIds).append(")").toString();
			sqlstr = new StringBuilder(sqlstr).append(sqlCycleIds).toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除相关计划或阶段下所有测试用例历史
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deleteCycleCaseHistory(List<Integer> cycleIdList, Integer projectId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			String sqlPkIds = "";
			// Finds history rows by joining on cycle_case (caseId with fk_id, userName with
			// run_user). It must therefore run before deleteCycleCase removes those cycle_case
			// rows.
			String sqlstr = new StringBuilder(
					"select cch.pk_id from cycle_case_history cch INNER JOIN cycle_case cc  on cc.caseId = cch.fk_id and cc.userName = cch.run_user where cc.projectId = ")
					.append(projectId).toString();
			String sqlDelete = "delete from cycle_case_history ";
			String sqlCycleIds = "";
			for (Integer pkId : cycleIdList) {
				if (count == 0) {
					sqlCycleIds = new StringBuilder(sqlCycleIds).append(" cc.cycleId = ").append(pkId).toString();
				} else {
					sqlCycleIds = new StringBuilder(sqlCycleIds).append(" or cc.cycleId = ").append(pkId).toString();
				}
				count++;
			}
			sqlCycleIds = new StringBuilder(" and (").append(sqlCycleIds).append(")").toString();
			sqlstr = new StringBuilder(sqlstr).append(sqlCycleIds).toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			rs = pstmt.executeQuery();
			count = 0;
			while (rs.next()) {
				if (count == 0) {
					sqlPkIds = new StringBuilder(sqlPkIds).append("pk_id = ").append(rs.getString("pk_id")).toString();
				} else {
					sqlPkIds = new StringBuilder(sqlPkIds).append(" or pk_id = ").append(rs.getString("pk_id")).toString();
				}
				count++;
			}
			// If no history rows matched, no delete statement is issued.
			if (!sqlPkIds.equals("")) {
				sqlDelete = new StringBuilder(sqlDelete).append(" where (").append(sqlPkIds).append(")").toString();
				pstmt = conn.prepareStatement(sqlDelete);
				pstmt.execute();
			}
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/**
	 * 删除某些版本下相关的需求
	 * 
	 * @param pk_Id
	 * @param conn
	 * @throws SQLException
	 */
	private void deleteVersionRelationReq(Integer pk_Id, Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			String sqlstr = "delete from plan_version_req where project_id = ? and version_id = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pk_Id);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除测试计划
	 * 
	 * @param tier
	 * @param conn
	 * @throws SQLException
	 */
	private void deleteTestPlanByTier(String tier, Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			String sqlstr = "delete from testplan where tier like ? and project_Id =? ";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			// The prefix match also deletes every plan whose tier starts with this one. For
			// example, "001" matches "001" and "001002".
			pstmt.setString(1, new StringBuilder(String.valueOf(tier)).append("%").toString());
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 删除计划
	 * 
	 * @param id
	 * @param userName
	 * @param projectId
	 * @param path 
	 * @return 结果信息
	 * @throws SQLException
	 */
	public JSONObject deletePlan(Integer id, String userName, Integer projectId, String path, int caseBug)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject json = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is off so that every helper below shares one transaction. Either all of
			// the plan's data is committed together or the catch block rolls everything back.
			conn.setAutoCommit(false);
			// 首先获取计划的tier
			String[] planTier = getTierById(id, projectId, conn);
			// If no tier is found, nothing is deleted and the returned JSON has no "flag" key.
			if (planTier != null) {
				List<Integer> planIdList = new ArrayList<Integer>(1);
				planIdList.add(id);
				// Cycles are collected before any delete, because the helpers below remove the
				// rows used to find them.
				List<Integer> cycleIdList = getDeletedCycleIdList(planIdList, projectId, conn);
				if (cycleIdList != null) {
					// 删除相关计划或阶段下所有测试用例历史
					deleteCycleCaseHistory(cycleIdList, projectId, conn);

					// 删除相关计划或阶段下所有测试用例
					deleteCycleCase(cycleIdList, projectId, conn, path, caseBug);

					// 删除相关计划下的阶段
					deletePlanCycle(planIdList, projectId, conn);
				}

				// 删除相关计划下的需求
				deletePlanReq(planIdList, projectId, conn);

				// 删除相关计划下的任务
				deletePlanTask(planIdList, projectId, conn);

				// 删除相关计划下的任务历史
				deletePlanTaskHistory(planIdList, projectId, conn);

				// 删除相关计划
				deleteTestPlanByTier(planTier[1], projectId, conn);
				
				List<String> nameList = new ArrayList<String>(1);
				nameList.add(new StringBuilder("【计划】").append(planTier[0]).toString());
				conn.commit();
				json.put("flag", true);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", e.getMessage());
			connRollBack(conn);
			return json;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return json;
	}

	/**
	 * Returns an empty string on success and also when an exception is caught. It returns a
	 * message only when the cycle's cases are linked to bugs.
	 */
	public String deleteCycle(Integer id, String userName, Integer projectId, String path, int caseBug)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String deleteCycleName = "";
		String returnInfo = "";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "select name from plan_cycle where pk_id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, id);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				deleteCycleName = rset.getString(1);
			}
			// 查询轮次下的用例
			sqlstr = "select caseId from cycle_case where cycleId = ? and projectId = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			List<Integer> idlist = new ArrayList<Integer>();
			while (rset.next()) {
				idlist.add(rset.getInt(1));
			}
			// This check runs before any delete, so the early return leaves the database
			// unchanged.
			if(caseBug==1&&checkCaseBug(idlist, projectId, id)){
				return "当前项目用例与缺陷为强关联关系，不允许删除已关联缺陷的用例!";
			}
			// 删除轮次在plan_cycle_set中的记录
			String sqlstr1 = "delete from plan_cycle_set where project_Id = ? and  cycle_id = ?";
			log.debug(sqlstr1);
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, id);
			pstmt.execute();
			// 删除轮次
			sqlstr1 = "delete from plan_cycle where pk_id = ?";
			log.debug(sqlstr1);
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setInt(1, id);
			pstmt.execute();
			if (idlist.size() > 0) {
				deleteCycleCase(id, projectId, idlist, path);
			}
			conn.commit();
			return returnInfo;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return returnInfo;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 添加阶段
	 * 
	 * @param planCycle
	 * @throws SQLException
	 */
	public Integer addPlanCycle(TestPlanCycle planCycle, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pk_id = -1;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = "insert into plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planCycle.getPlanId());
			pstmt.setString(2, planCycle.getName());
			pstmt.setTimestamp(3, planCycle.getStartDate());
			pstmt.setTimestamp(4, planCycle.getEndDate());
			pstmt.setString(5, planCycle.getDescription());
			pstmt.setInt(6, planCycle.getCycleType());
			pstmt.setInt(7, planCycle.getCycleState());
			pstmt.setString(8, planCycle.getCreatedUser());
			pstmt.setDate(9, planCycle.getCreatedDate());
			pstmt.setInt(10, planCycle.getParentId());
			pstmt.execute();
			// The insert is committed before the lookup, so the new row stays even if the lookup
			// finds nothing.
			conn.commit();
			// The new pk_id is found by plan, name and type, plus parentId for type 2. If no row
			// matches, -1 is returned. If several match, the first row returned is used.
			sqlstr = "select pk_id from plan_cycle where plan_id =? and name = ? and cycle_type = ?";
			if (planCycle.getCycleType() == 2) {
				sqlstr = new StringBuilder(sqlstr).append(" and parentId=?").toString();
			}
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planCycle.getPlanId());
			pstmt.setString(2, planCycle.getName());
			pstmt.setInt(3, planCycle.getCycleType());
			if (planCycle.getCycleType() == 2) {
				pstmt.setInt(4, planCycle.getParentId());
			}
			rset = pstmt.executeQuery();
			if (rset.next()) {
				pk_id = rset.getInt(1);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return pk_id;
	}

	/**
	 * 更新阶段
	 */
	public void updatePlanCycle(TestPlanCycle planCycle) {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Only name, dates and description change. Plan, type, state and parent keep their
			// stored values.
			String sqlstr = "update plan_cycle set name=?,startDate=?,endDate=?,description=? where pk_id = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, planCycle.getName());
			pstmt.setTimestamp(2, planCycle.getStartDate());
			pstmt.setTimestamp(3, planCycle.getEndDate());
			pstmt.setString(4, planCycle.getDescription());
			pstmt.setInt(5, planCycle.getPkId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
