package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
	static Log log = LogFactory.getLog(TcPlanDAO.class);
	private IDataDictionaryDAO dataDao = DAOFactory.getInstance()
			.getDataDictionaryDAO();

	// 加载测试计划
	public List<TestPlan> loadPlan(Integer projectId) throws SQLException {
		// Rows come back sorted by tier, so each top-level plan is followed by the rows whose tier
		// starts with its tier. Those rows are attached to it with setChild instead of being added
		// to the list. For example, tiers 001, 001001, 001002, 002 give two list entries, 001 and
		// 002.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			session = openSession();
			conn = session.connection();
			String sqlstr = "SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,tier,default1,default2,default3,default4,wbs_id,(select name from pm_task where id =wbs_id)as wbsName,version_status,review from testplan where project_Id =? order by tier";
			log.debug(sqlstr);
			// Starting empty guarantees the first row always opens a new top-level plan, so test
			// is set before any setChild call.
			String tier = "";
			TestPlan test = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String tmptier = rset.getString(8);
				// Any tier with the current prefix counts as a child, however deep, so 001001001
				// is also attached to 001.
				if (!"".equals(tier) && tmptier.startsWith(tier)) {
					TestPlan child = new TestPlan();
					child.setPkId(rset.getInt(1));
					child.setPlanName(rset.getString(2));
					child.setEstiStartDate(rset.getTimestamp(3));
					child.setEstiEndDate(rset.getTimestamp(4));
					child.setFactStartDate(rset.getTimestamp(5));
					child.setFactEndDate(rset.getTimestamp(6));
					child.setDesc(rset.getString(7));
					child.setTier(rset.getString(8));
					child.setMp(rset.getString(9));
					child.setCr(rset.getString(10));
					child.setHj(rset.getString(11));

					// Only child rows carry the status from default4 and the review value. Only
					// top-level rows carry the wbs fields and version status.
					child.setPlanStatus(rset.getString(12));
					child.setProjectId(projectId);
					child.setPlanReview(rset.getInt("review"));
					test.setChild(child);
				} else {
					test = new TestPlan();
					test.setPkId(rset.getInt(1));
					test.setPlanName(rset.getString(2));
					test.setEstiStartDate(rset.getTimestamp(3));
					test.setEstiEndDate(rset.getTimestamp(4));
					test.setFactStartDate(rset.getTimestamp(5));
					test.setFactEndDate(rset.getTimestamp(6));
					test.setDesc(rset.getString(7));
					test.setTier(rset.getString(8));
					test.setMp(rset.getString(9));
					test.setCr(rset.getString(10));
					test.setHj(rset.getString(11));
					test.setProjectId(projectId);
					test.setWbsId(rset.getString("wbs_id"));
					test.setWbsName(rset.getString("wbsName"));
					test.setVersionStatus(rset.getString("version_status"));
					list.add(test);
					tier = tmptier;
				}
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 加载测试计划树
	 */
	public List<TestPlan> loadPlanForReview(Integer projectId)
			throws SQLException {
		// Uses the same prefix grouping as loadPlan, but only for rows whose default4 is 0 or 1.
		// Review is read only for child rows.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			session = openSession();
			conn = session.connection();
			String sqlstr = "SELECT pk_id,name,tier,review from testplan where (default4 = 0 or default4 = 1) and project_Id =? order by tier";
			log.debug(sqlstr);
			String tier = "";
			TestPlan test = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String tmptier = rset.getString("tier");
				if (!"".equals(tier) && tmptier.startsWith(tier)) {
					TestPlan child = new TestPlan();
					child.setPkId(rset.getInt("pk_id"));
					child.setPlanName(rset.getString("name"));
					child.setTier(rset.getString("tier"));
					child.setProjectId(projectId);
					child.setPlanReview(rset.getInt("review"));
					test.setChild(child);
				} else {
					test = new TestPlan();
					test.setPkId(rset.getInt("pk_id"));
					test.setPlanName(rset.getString("name"));
					test.setTier(rset.getString("tier"));
					test.setProjectId(projectId);
					list.add(test);
					tier = tmptier;
				}
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	// 加载测试计划周期
	public List<TestPlanCycle> loadCycle(Integer planId, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycle> list = new ArrayList<TestPlanCycle>();
		try {
			session = openSession();
			conn = session.connection();
			// Ordering by parentId puts the rows with parentId 0 first, so every parent is in
			// keyMap before its children arrive. Only top-level cycles are stored, so a child's
			// parentId must name a top-level cycle.
			Map<Integer, TestPlanCycle> keyMap = new HashMap<Integer, TestPlanCycle>();
			String sqlstr = "SELECT pk_id,name,startDate,endDate,Description,"
					+ "cycle_type,cycle_state,parentId,default1,default2,default3 FROM plan_cycle where plan_id =? order by parentId";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycle test = new TestPlanCycle();
				test.setPkId(rset.getInt(1));
				test.setName(rset.getString(2));
				test.setStartDate(rset.getTimestamp(3));
				test.setEndDate(rset.getTimestamp(4));
				test.setDescription(rset.getString(5));
				test.setCycleType(rset.getInt(6));
				test.setCycleState(rset.getInt(7));
				test.setParentId(rset.getInt(8));
				if (rset.getInt("parentId") == 0) {
					keyMap.put(test.getPkId(), test);
					list.add(test);
				} else {
					TestPlanCycle parent = keyMap.get(test.getParentId());
					parent.addChild(test);
				}
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	public List<TestPlan> getAllPlanVersion(Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			session = openSession();
			conn = session.connection();
			String sqlstr = "SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,tier from testplan where project_Id =? order by tier";
			log.debug(sqlstr);
			TestPlan testPlan = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// A tier of exactly three characters marks a top-level row. Of the selected
				// columns, only pk_id and name are copied.
				if (rset.getString("tier").length() == 3) {
					testPlan = new TestPlan();
					testPlan.setPkId(rset.getInt("pk_id"));
					testPlan.setPlanName(rset.getString("name"));
					list.add(testPlan);
				}
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 根据计划id,查询计划详情
	 * 
	 * @param projectId
	 * @param testPlanId
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public TestPlan getTestPlanById(Integer projectId, Integer testPlanId,
			Integer type) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays null when no row matches project, id and type. Only the first matching row is
		// read.
		TestPlan testPlan = null;
		try {
			session = openSession();
			conn = session.connection();
			String sqlstr = "SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,tier,default1,default2,default3 from testplan where project_Id =? and pk_id = ? and planType = ? order by tier";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, testPlanId);
			pstmt.setInt(3, type);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				testPlan = new TestPlan();
				testPlan.setPkId(rset.getInt("pk_id"));
				testPlan.setPlanName(rset.getString("name"));
				testPlan.setEstiStartDate(rset
						.getTimestamp("estimate_startDate"));
				testPlan.setEstiEndDate(rset.getTimestamp("estimate_endDate"));
				testPlan.setFactStartDate(rset.getTimestamp("fact_startDate"));
				testPlan.setFactEndDate(rset.getTimestamp("fact_endDate"));
				testPlan.setDesc(rset.getString("description"));
				testPlan.setTier(rset.getString("tier"));
				testPlan.setMp(rset.getString("default1"));
				testPlan.setCr(rset.getString("default2"));
				testPlan.setHj(rset.getString("default3"));

			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return testPlan;
	}

	// 判断测试计划名称是否已存在
	public boolean isPlanExists(String planName, Integer pkId, String tier,
			Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try {
			session = openSession();
			conn = session.connection();
			String sqlstr = "select pk_Id from testplan where project_Id =? and name = ? and tier like ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			// Each "_" matches exactly one character, so this finds names one level below the
			// given tier. For example, "001" matches "001005" but not "001005002".
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// A pkId of 0 means a new plan, so any match is a clash. Otherwise the plan's own
				// row is skipped and any other row is a clash. pkId must not be null, because it
				// is unboxed here.
				if (pkId == 0)
					return true;
				else if (pkId == rset.getInt(1)) {
					continue;
				} else {
					return true;
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	public boolean isPlanCycleExists(String name, Integer planId,
			Integer pkId, Integer cycleId, Integer type, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer()
					.append("SELECT pk_id FROM plan_cycle where plan_id = ? and name = ? and cycle_type=?");
			// The parentId filter and its fourth parameter are added only for type 2. The two
			// checks must stay in step or the parameter indexes will not match.
			if (type == 2) {
				sqlstr.append(" and parentId=?");
			}
			log.debug(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setInt(1, planId);
			pstmt.setString(2, name);
			pstmt.setInt(3, type);
			if (type == 2) {
				pstmt.setInt(4, cycleId);
			}
			rset = pstmt.executeQuery();
			// 只比较第一条记录
			if (!rset.next()) {
				return false;
			}
			rset.getInt("pk_id");
			// Only the first matching row is compared. If that row is the cycle itself, the result
			// is false. A true result means the name is taken.
			if (pkId == rset.getInt(1)) {
				return false;
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * 整体不处理多版本
	 * 
	 * @param plan
	 * @throws SQLException
	 */
	public synchronized Integer addPlan(TestPlan plan, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Returned as is when the driver hands back no generated key.
		int pk_id = -1;
		try {
			session = openSession();
			conn = session.connection();
			// Tier allocation and both inserts share one transaction. synchronized serialises only
			// the calls made on this DAO instance.
			conn.setAutoCommit(false);
			String tier = "000";
			// Plan type 1 gets a tier at the root; other types get a tier under the tier set on
			// the plan.
			if (plan.getPlanType() == 1) {
				tier = getPlanTier("testplan", "", conn, projectId);
			} else {
				tier = getPlanTier("testplan", plan.getTier(), conn, projectId);
			}
			plan.setTier(tier);
			String sqlstr = "insert into testplan (project_id,name,Fact_StartDate,Fact_EndDate,Description,"
					+ "created_User,created_Date,tier,planType,default1,default2,default3,default4) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr,
					Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.setString(13, plan.getPlanStatus());
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				pk_id = rset.getInt(1);
			}
			// Every new plan gets a matching plan_attribute_value row keyed by the new id.
			String sqlAttribute = "insert into plan_attribute_value (rqid,project_id) values(?,?)";
			pstmt = conn.prepareStatement(sqlAttribute);
			pstmt.setInt(1, pk_id);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return pk_id;
	}

	/**
	 * 修改计划信息
	 */
	public void updatePlan(TestPlan plan, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// All updates below are committed together at the end.
			conn.setAutoCommit(false);

			// 1.更新计划信息
			String sqlstr = "update testplan set name=?,estimate_startDate=?,"
					+ "estimate_endDate=?,fact_startDate=?,Fact_EndDate=?,Description=?,default1=?,default2=?,default3=?,default4=? where pk_id = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getPlanName());
			pstmt.setTimestamp(2, plan.getEstiStartDate());
			pstmt.setTimestamp(3, plan.getEstiEndDate());
			pstmt.setTimestamp(4, plan.getFactStartDate());
			pstmt.setTimestamp(5, plan.getFactEndDate());
			pstmt.setString(6, plan.getDesc());
			pstmt.setString(7, plan.getMp());
			pstmt.setString(8, plan.getCr());
			pstmt.setString(9, plan.getHj());
			// The plan status is stored in default4.
			pstmt.setString(10, plan.getPlanStatus());
			pstmt.setInt(11, plan.getPkId());
			pstmt.executeUpdate();

			// 2.如果有关联，更新plan_version_req
			sqlstr = "update plan_version_req set version_name = ? where version_id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getPlanName());
			pstmt.setInt(2, plan.getPkId());
			pstmt.executeUpdate();

			// 3.更新process_data中的名称
			sqlstr = "UPDATE process_data SET case_name=? WHERE project_id=? AND case_id=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getPlanName());
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, plan.getPkId());
			pstmt.executeUpdate();

			// getPlanStatus must not be null. Unless the new status is "2", a review value of 2 is
			// reset to 0.
			if (!plan.getPlanStatus().equals("2")) {
				sqlstr = "SELECT review FROM testplan WHERE pk_id=?";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setInt(1, plan.getPkId());
				rset = pstmt.executeQuery();
				if (rset.next()) {
					if (rset.getInt(1) == 2) {
						sqlstr = "update testplan set review=0 where pk_id = ?";
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setInt(1, plan.getPkId());
						pstmt.executeUpdate();
					}
				}
			}
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 删除指定版本
	 * 
	 * @throws SQLException
	 */
	public JSONObject deleteVersion(Integer id, String userName,
			Integer projectId, String path, int caseBug) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject json = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// 得到版本信息
			String[] versionTier = getTierById(id, projectId, conn);
			// When the id matches no row, nothing is deleted and the returned JSON has no flag.
			if (versionTier != null) {
				List<Integer> planIdList = getDeletedPlanIdList(
						versionTier[1], projectId, conn);
				if (planIdList != null) {
					List<Integer> cycleIdList = getDeletedCycleIdList(
							planIdList, projectId, conn);
					// Case history and cases are deleted before the cycles that own them, and
					// cycle rows only when some exist. Requirement, task and task-history rows go
					// before the plans themselves.
					if (cycleIdList != null) {
						// 删除计划关联的周期中的用例信息
						deleteCycleCaseHistory(cycleIdList, projectId, conn);
						deleteCycleCase(cycleIdList, projectId, conn, path,
								caseBug);
						deletePlanCycle(planIdList, projectId, conn);
					}

					// 删除计划中的需求
					deletePlanReq(planIdList, projectId, conn);

					// 删除计划关联的任务信息
					deletePlanTask(planIdList, projectId, conn);

					// 删除计划关联的任务历史信息
					deletePlanTaskHistory(planIdList, projectId, conn);
				}
				// 删除版本关联的需求
				deleteVersionRelationReq(id, projectId, conn);
				// This runs last, after every row tied to the version's plans is gone.
				deleteTestPlanByTier(versionTier[1], projectId, conn);

				List<String> nameList = new ArrayList<String>(1);
				nameList.add(new StringBuilder("【版本】").append(versionTier[0]).toString());
				conn.commit();
				json.put("flag", true);

			}
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return json;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return json;
	}

	/**
	 * 得到版本名称和tier信息
	 * 
	 * @param pkId
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private String[] getTierById(Integer pkId, Integer projectId,
			Connection conn) throws SQLException {
		// Holds {name, tier}, or null when the id is not found.
		String[] versionTier = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sqlstr = "select name,tier from testplan where pk_id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, pkId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				versionTier = new String[] { rset.getString(1),
						rset.getString(2) };
			}

		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return versionTier;
	}

	private boolean isVersionCanDelete(String tier, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sqlstr = "select default4,name from testplan where planType = '2' and project_id = ? and  tier like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setObject(1, projectId);
			// "%" matches any depth, including the version's own row. Deletion is refused if any
			// type-2 row in that subtree has default4 "2".
			pstmt.setString(2, tier + "%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (!rset.getString("default4").equals("2")) {
					continue;
				} else {
					return false;
				}
			}

		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return true;
	}

	private List<Integer> getDeletedPlanIdList(String versionTier,
			Integer projectId, Connection conn) throws SQLException {
		// Returns null rather than an empty list when nothing matches, and callers test for null.
		List<Integer> planIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id from testplan where tier like ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);// 根据版本tier得到版本所包含的计划的ID
			pstmt.setString(1, versionTier + "___");
			pstmt.setObject(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (planIdList == null) {
					planIdList = new ArrayList<Integer>();
				}
				planIdList.add(rset.getInt(1));
			}

		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return planIdList;
	}

	private List<Integer> getDeletedCycleIdList(List<Integer> planIdList,
			Integer projectId, Connection conn) throws SQLException {
		// Returns null rather than an empty list when no plan has cycles.
		List<Integer> CycleIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sqlstr = "select pk_id from plan_cycle where plan_id=?";
			pstmt = conn.prepareStatement(sqlstr);
			// One statement is reused for every plan id. Each executeQuery closes the previous
			// result set, so only the last one is left for the finally block.
			for (Integer planId : planIdList) {
				pstmt.setInt(1, planId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (CycleIdList == null) {
						CycleIdList = new ArrayList<Integer>();
					}
					CycleIdList.add(rset.getInt(1));
				}
			}

		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return CycleIdList;
	}

}
