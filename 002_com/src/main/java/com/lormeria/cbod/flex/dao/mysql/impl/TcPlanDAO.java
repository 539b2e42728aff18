/*
 * Serves test versions, plans and cycles to the rest of the application over JDBC connections
 * taken from Hibernate sessions. The testplan table forms a tree through its tier string, three
 * characters per level: top-level versions have three-character tiers and their plans extend them.
 * Cycles hang off plans in plan_cycle, and the cases assigned to a cycle live in cycle_case, with
 * per-cycle copies in sceneallcase, scenemanualcase and scenecasefile. Public methods that open
 * their own session release it through closeSession in a finally block. Private delete helpers
 * take the caller's connection, so one transaction covers the whole cascade and the caller commits
 * or rolls it back. Report methods resolve cycle ids, read bug, case or requirement rows and shape
 * them into chart JSON.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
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
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import java.io.File;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import net.sf.json.JSONArray;
import com.ixvavex.testcenter.util.StringUtil;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import java.util.Calendar;
import java.util.Iterator;
import com.hibernate.mapping.AttriButeProject;
import com.lormeria.cbod.bean.RoundDto;
import java.text.DecimalFormat;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.manualtest.dao.module.Allcase;
import java.util.Collections;
import org.hibernate.Query;
import com.lormeria.cbod.bean.TaskDto;
import com.ixvavex.testcenter.FormBean.CaseBean;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.ixvavex.testcenter.FormBean.Fields;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import java.util.Vector;
import org.apache.log4j.Logger;

/**
 * openSession, closeSession, connRollBack, setDatabase and getPlanTier are called unqualified and
 * are not defined in this class, so they come from UserInfoDAO or ITcPlanDAO.
 * setDatabase(projectId) is always used as the schema qualifier put in front of project-specific
 * tables such as requirement and allcase.
 */
public class TcPlanDAO extends UserInfoDAO implements ITcPlanDAO {
	/**
	 * Class-wide logger. The static initializer further down assigns the same logger again.
	 */
	static Log log = LogFactory.getLog(TcPlanDAO.class);
	/**
	 * Dictionary DAO fetched from the DAOFactory singleton when each instance is built.
	 * qureyBugByVersionObj uses it to turn bug status, severity and priority codes into display
	 * labels.
	 */
	private IDataDictionaryDAO dataDao = DAOFactory.getInstance()
			.getDataDictionaryDAO();

	// 加载测试计划
	public List<TestPlan> loadPlan(Integer projectId) throws SQLException {
		// Builds a two-level view of the project's plans. Each top-level row becomes a TestPlan in
		// the returned list, and the rows under it are handed to that parent through setChild.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			session = openSession();
			conn = session.connection();
			// Ordering by tier puts each parent row before the rows whose tier extends it, and the
			// grouping loop below depends on that order. wbsName is filled by a correlated
			// subquery that looks up the pm_task name for wbs_id.
			String sqlstr = "SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,tier,default1,default2,default3,default4,wbs_id,(select name from pm_task where id =wbs_id)as wbsName,version_status,review from testplan where project_Id =? order by tier";
			log.debug(sqlstr);
			// Holds the tier of the most recent parent row. It starts empty, so the first row read
			// always becomes a parent. Example: tiers 001, 001001, 001002, 002 give two parents,
			// 001 and 002, and the two middle rows are attached to 001.
			String tier = "";
			TestPlan test = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String tmptier = rset.getString(8);
				// A row is a child when its tier begins with the current parent's tier. tier is
				// updated only in the parent branch, so deeper rows such as 001001001 are also
				// attached directly to parent 001, not to 001001.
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

					// Children get default4 as their plan status and also their review flag.
					// Parents get neither, but they do receive the wbs fields and version_status,
					// which children do not.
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
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			session = openSession();
			conn = session.connection();
			// Only plans whose default4 is 0 or 1 are listed. They are ordered by tier so the
			// parent and child grouping works exactly as in loadPlan.
			String sqlstr = "SELECT pk_id,name,tier,review from testplan where (default4 = 0 or default4 = 1) and project_Id =? order by tier";
			log.debug(sqlstr);
			String tier = "";
			TestPlan test = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String tmptier = rset.getString("tier");
				// The grouping rule is the same as in loadPlan: a row whose tier starts with the
				// last parent's tier is a child. Only child objects carry the review value;
				// parents get just id, name, tier and project.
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
			// keyMap indexes top-level cycles by pk_id so that rows read later can find their
			// parent. Only cycles of the given plan are read; projectId does not enter the query.
			Map<Integer, TestPlanCycle> keyMap = new HashMap<Integer, TestPlanCycle>();
			// Ordering by parentId returns every row with parentId 0 before any child row, since 0
			// sorts first. Each parent is therefore already in keyMap by the time one of its
			// children arrives.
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
				// A parentId of 0 marks a top-level cycle, which goes into both the result list
				// and keyMap. Any other row is attached with addChild to the parent found in
				// keyMap, so the list holds only top-level cycles.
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
				// Only three-character tiers are kept, which is the top level of the tree. For
				// example 001 is returned and 001002 is not. The filter runs in Java after every
				// plan of the project has been read, and only id and name are set.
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
		TestPlan testPlan = null;
		try {
			session = openSession();
			conn = session.connection();
			// The project, the plan id and planType must all match, so a plan of another type or
			// another project gives null. Only the first row is read.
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
			// Looks for plans of the project with the same name one level below tier. For a
			// top-level check the caller passes an empty tier, so the pattern covers all
			// three-character tiers.
			String sqlstr = "select pk_Id from testplan where project_Id =? and name = ? and tier like ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			// Each underscore in a LIKE pattern matches exactly one character, so tier + "___"
			// limits the search to direct children. Example: tier 001 becomes 001___, which
			// matches 001004 but neither 001 nor 001004002.
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// pkId 0 means the plan is being created, so any match is a duplicate. When
				// editing, the plan's own row is skipped and any other row with the same name
				// returns true. If no row remains, flag stays false.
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
			// For cycle type 2 the name only has to be unique under the same parent cycle, given
			// by cycleId. Other types are checked across the whole plan. The extra placeholder is
			// appended and bound under the same condition, so the indexes stay aligned.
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
			// If the first match is the cycle being edited (pkId), the name counts as free and
			// false is returned. Any other first match falls through and returns true. When
			// several rows match, only the first one is considered.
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
		// Stays -1 if the driver returns no generated key. The value is returned to the caller and
		// is also used as the rqid of the attribute row inserted below.
		int pk_id = -1;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is switched off so that the testplan row and its plan_attribute_value
			// row are committed together at the end.
			conn.setAutoCommit(false);
			String tier = "000";
			// getPlanTier receives an empty prefix for type 1 plans, which are the top-level
			// versions, and the plan's current tier for other types. The tier it returns replaces
			// the one on the plan object and is also written to the row. The method is
			// synchronized, so concurrent calls on this instance cannot interleave between
			// computing the tier and inserting the row.
			if (plan.getPlanType() == 1) {
				tier = getPlanTier("testplan", "", conn, projectId);
			} else {
				tier = getPlanTier("testplan", plan.getTier(), conn, projectId);
			}
			plan.setTier(tier);
			String sqlstr = "insert into testplan (project_id,name,estimate_startDate,estimate_endDate,Description,"
					+ "created_User,created_Date,tier,planType,default1,default2,default3,default4) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			log.debug(sqlstr);
			// RETURN_GENERATED_KEYS lets the new pk_id be read back from the insert itself rather
			// than with a second lookup by name.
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
			// default4 stores the plan status string. Other methods filter on it, for example
			// loadPlanForReview (0 or 1) and updatePlanStateByCycleId (set to 1).
			pstmt.setString(13, plan.getPlanStatus());
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				pk_id = rset.getInt(1);
			}
			// Each new plan gets an attribute row keyed by the new pk_id. As a result,
			// saveOrUpdateAttriBute later finds exactly one row for the plan and updates it rather
			// than inserting another.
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
			// Every statement below runs on this connection and becomes durable only at the commit
			// at the end.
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
			pstmt.setString(10, plan.getPlanStatus());
			pstmt.setInt(11, plan.getPkId());
			pstmt.executeUpdate();

			// 2.如果有关联，更新plan_version_req
			sqlstr = "update " + setDatabase(projectId) + ".plan_version_req set version_name = ? where version_id = ?";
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

			// Unless the new status is "2", the current review value is checked, and a review of 2
			// is reset to 0. Any other review value is left as it is.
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
			// The whole cascade shares this connection with auto-commit off. Any exception rolls
			// everything back through connRollBack and is reported as flag false with errorInfo,
			// instead of being thrown.
			conn.setAutoCommit(false);
			// 得到版本信息
			String[] versionTier = getTierById(id, projectId, conn);
			if (versionTier != null) {
				// Plan ids of the version's direct children, found by tier + "___". The result is
				// null rather than empty when the version has no plans, and then only the
				// version's requirement links and the testplan rows are removed.
				List<Integer> planIdList = getDeletedPlanIdList(
						versionTier[1], projectId, conn);
				if (planIdList != null) {
					// Cycle history has to go before deleteCycleCase, because
					// deleteCycleCaseHistory finds history rows by joining cycle_case, and those
					// rows disappear in the next step.
					List<Integer> cycleIdList = getDeletedCycleIdList(
							planIdList, projectId, conn);
					if (cycleIdList != null) {
						// 删除计划关联的周期中的用例信息
						deleteCycleCaseHistory(cycleIdList, projectId, conn);
						// caseBug 1 makes deleteCycleCase throw when any bug of the project refers
						// to one of these cycles. The catch below turns that into a rollback and
						// an errorInfo message, so nothing is deleted.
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
				// The tier + "%" pattern removes the version row and every plan and sub-plan below
				// it in one statement.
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
		// Returns {name, tier} for the testplan row with this pk_id, or null when none exists.
		// projectId does not enter the query.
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
			// Only the statement and result set are closed. The caller owns the connection and its
			// transaction.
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
		// Stays null rather than an empty list when nothing matches. Callers test for null before
		// using it.
		List<Integer> planIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id from testplan where tier like ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);// 根据版本tier得到版本所包含的计划的ID
			// Example: version tier 003 becomes the pattern 003___, which matches plans 003001 and
			// 003002 but not 003 itself or deeper tiers such as 003001001.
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
		List<Integer> CycleIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sqlstr = "select pk_id from plan_cycle where plan_id=?";
			// A single statement is re-executed for each plan id, and the cycle ids of all plans
			// are gathered into one list. The list stays null when none of the plans has cycles.
			pstmt = conn.prepareStatement(sqlstr);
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

	/**
	 * 删除相关计划下的阶段
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deletePlanCycle(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException {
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
				// Deletes are queued in a batch and flushed every 30 entries, and the final
				// executeBatch sends the remainder. Example: 65 plan ids flush at the 30th and
				// 60th entries, and the last 5 go out at the end.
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
			// The project id and the plan ids are spliced into the text as an OR chain. For plans
			// 7 and 9 the statement ends with "and ( plan_id = 7 or plan_id = 9)".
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
			// With an empty plan list the chain stays empty and no statement is run.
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
	 * 删除相关计划下的任务
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void deletePlanTask(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			// Only links whose tc_link_type is '5' are removed; tc_link_id is matched against the
			// plan ids in the same OR-chain form as deletePlanReq. The table lives in the project
			// schema.
			String sqlstr = "delete from " + setDatabase(projectId) + ".tc_task_links where tc_link_type = '5' ";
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
			// Review rows refer to a plan through fk_scene_id; loadPlanReviewDetail reads them by
			// the same column. The plan ids are therefore matched against fk_scene_id in an OR
			// chain.
			String sqlstr = new StringBuilder("delete from tc_scene_review where project_id = ").append(projectId)
					.toString();
			String sqlPlanIds = "";
			for (Integer pkId : planIdList) {
				if (count == 0) {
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
			// The same loop builds two OR chains. sqlCycleIds uses cycleId, for the scene tables
			// and cycle_case. fkCycle uses fk_cycle_id, for bug_table. Example: cycles 4 and 6
			// give " cycleId = 4 or cycleId = 6" and " fk_cycle_id=4 or fk_cycle_id=6".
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
			// With caseBug 1, any bug of the project recorded on one of these cycles stops the
			// method with an SQLException before anything is deleted. Both callers then roll back
			// the shared transaction.
			if(caseBug==1){
				sqlstr = new StringBuilder("SELECT COUNT(id) FROM bug_table WHERE project_id = ? AND(").append(fkCycle).append(")").toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				if (rset.next()&&rset.getInt(1)>0) {
					throw new SQLException("当前项目用例与缺陷为强关联关系，不允许删除已关联缺陷的用例或轮次!");
				}
			}
			// The order of the steps matters. Step results and manual-step copies go first,
			// because the scenemanualcase delete joins cycle_case to find its rows. Then come
			// sceneallcase, the attachment files and their rows, and cycle_case last.
			sqlstr = new StringBuilder("delete from step_factresult where (").append(sqlCycleIds).append(")")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.execute();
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
			sql.append("SELECT scenecasefile.sc_id,scenecasefile.id,scenecasefile.Save_path,fm.id FROM scenecasefile LEFT JOIN file_manage fm ON "
					+ "scenecasefile.id=fm.id AND scenecasefile.ProjectId=fm.ProjectId "
					+ "AND scenecasefile.Module_Id=fm.Module_Id WHERE scenecasefile.ProjectId=? AND ("
					).append(sqlCycleIds).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				if(rset.getString("fm.id") == null){//这表示文件在文件管理中不存在，可以放心删除
					// The disk location is path + projectId + "/" + Save_path. For example, path
					// "/data/" and project 12 give "/data/12/" followed by Save_path. The
					// directory's direct children are deleted before the directory itself, because
					// File.delete only removes empty directories; nested subdirectories are not
					// walked.
					String filePath = path.concat(projectId.toString()).concat("/").concat(rset.getString("scenecasefile.Save_path"));
					log.info(filePath);
					File tmpfile = new File(filePath);
					if(tmpfile.exists()){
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

			// The scenecasefile rows are deleted only after the loop above, because that loop
			// reads Save_path from them to find the files on disk.
			sql.delete(0, sql.length());
			sql.append("DELETE FROM scenecasefile WHERE ProjectId=? AND (").append(sqlCycleIds).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.executeUpdate();
			
			
			// sqlCycleIds is wrapped in " and (...)" and appended to the cycle_case delete.
			// Example: "delete from cycle_case where projectId = 12 and ( cycleId = 4 or cycleId =
			// 6)".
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
			// Finds history rows by joining on cycle_case (id with fk_id, userName with
			// run_user). It must therefore run before deleteCycleCase removes those cycle_case
			// rows.
			String sqlstr = new StringBuilder(
					"select cch.pk_id from cycle_case_history cch INNER JOIN cycle_case cc  on cc.id = cch.fk_id and cc.userName = cch.run_user where cc.projectId = ")
					.append(projectId).toString();
			String sqlDelete = "delete from cycle_case_history ";
			String sqlCycleIds = "";
			// The chain is qualified with cc. because cycle_case is the table joined in the
			// history query; the same cycle ids are used as in deleteCycleCase.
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
			// The pk_id values of the matched history rows form a second OR chain, for example
			// "pk_id = 31 or pk_id = 40". If nothing matched, no delete is issued.
			while (rs.next()) {
				if (count == 0) {
					sqlPkIds = new StringBuilder(sqlPkIds).append("pk_id = ").append(rs.getString("pk_id")).toString();
				} else {
					sqlPkIds = new StringBuilder(sqlPkIds).append(" or pk_id = ").append(rs.getString("pk_id")).toString();
				}
				count++;
			}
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
			// Removes the links between this version and requirements. They are keyed by project
			// and version_id, which is the version's pk_id, as written by updatePlan.
			String sqlstr = "delete from " + setDatabase(projectId) + ".plan_version_req where project_id = ? and version_id = ?";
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
			// The "%" suffix removes the row with this tier and all of its descendants. Example:
			// tier 002001 deletes 002001 and 002001003, but not its sibling 002002.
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
			// Same transaction pattern as deleteVersion: one connection with auto-commit off, a
			// single commit at the end, and rollback plus errorInfo in the returned JSON on any
			// exception.
			conn.setAutoCommit(false);
			// 首先获取计划的tier
			String[] planTier = getTierById(id, projectId, conn);
			if (planTier != null) {
				List<Integer> planIdList = new ArrayList<Integer>(1);
				planIdList.add(id);
				// When the plan has no cycles, the case, history and cycle deletes are skipped,
				// and requirements, tasks, reviews and the testplan rows are still removed.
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
	 * Returns an empty string on success and rethrows any exception that is caught. It returns a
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
			// With caseBug 1 and a bug recorded on one of these cases in this cycle, the message
			// is returned before any delete has run. The finally block still closes the session.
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
			// The public deleteCycleCase opens its own session and commits on its own. The case
			// cleanup therefore runs in a separate transaction that commits before this method's
			// delete of the cycle commits.
			if (idlist.size() > 0) {
				deleteCycleCase(id, projectId, idlist, path);
			}
			conn.commit();
			return returnInfo;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			connRollBack(conn);
			// Non-SQL exceptions are wrapped so that only SQLException leaves the method, after
			// the rollback.
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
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
		// Returned as -1 when the lookup below finds no row.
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
			// The insert is committed on its own before the new id is looked up again.
			conn.commit();
			// The id is recovered by plan, name and cycle type, plus parent for type 2 cycles;
			// this is the same combination isPlanCycleExists checks for duplicates. The first
			// matching row supplies pk_id.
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
	public void updatePlanCycle(TestPlanCycle planCycle) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Only the name, dates and description change. Plan, type, state and parent keep their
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
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	// 查询该周期下尚未分配的集
	@Override
	public List<TestPlanCycleSet> getAllSet(Integer projectId, String qstr, Integer cycleId) throws SQLException {
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		
		try {
			session = openSession();
			conn = session.connection();
			
			// Lists sets from the project's allset table that have a table name and are not yet
			// assigned to this cycle. The left join against the cycle's plan_cycle_set rows,
			// combined with "set_table_name is null", keeps only the sets with no assignment. Sets
			// are matched by table name.
			StringBuffer sql = new StringBuffer()
			.append("select a.* from")
			//匹配表里取出需要的表名
			.append(" (select name,table_Name from " + setDatabase(projectId) + ".allset where table_name is not null and project_id = ?) a")
			.append(" left join")
			//该周期下已经分配好的表名
			.append(" (SELECT name,set_table_name FROM plan_cycle_set where cycle_id = ?) b")
			.append(" on a.table_name = b.set_table_name where ");
			
			// The optional name filter is inserted before the final condition, so the placeholders
			// stay in the order project, cycle, name. At most 20 rows are returned.
			if(qstr != null && !"".equals(qstr)){
				sql.append(" a.name like ? and ");
			}
			sql.append("set_table_name is null  limit 20");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			if(qstr != null && !"".equals(qstr)){
				// qstr is wrapped as %qstr% for a substring match. With no qstr only two
				// parameters are bound.
				pstmt.setString(3, "%" + qstr + "%");
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setSet_Name(rset.getString(1));
				caseTmp.setTableName(rset.getString(2));
				allcaseList.add(caseTmp);
			}
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return allcaseList;
	}

	// cycleId 计划周期ID 用于匹配出该周期中的所有计划集
	@Override
	public List<TestPlanCycleSet> getAllSetloadCycleSetList(Integer cycleId,
			Integer projectId) throws SQLException {
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		
		try {
			session = openSession();
			conn = session.connection();
			
			// Returns every set assigned to the cycle with its pk_id, name, table and state. That
			// pk_id is the key deleteSetFromCycle deletes by.
			StringBuffer sql = new StringBuffer()
			.append("SELECT pk_id,name,set_table_name,cycle_state FROM plan_cycle_set where cycle_id = ?");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setPkId(rset.getInt(1));
				caseTmp.setSet_Name(rset.getString(2));
				caseTmp.setTableName(rset.getString(3));
				caseTmp.setCycleState(rset.getInt(4));
				allcaseList.add(caseTmp);
			}
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return allcaseList;
	}

	//把集分配到周期,返回新记录的ID
	@Override
	public synchronized List<Integer> addSetToCycle(List<TestPlanCycleSet> list, String userName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		
    	PreparedStatement pstmt = null;
    	ResultSet rset = null; 
    	
    	List<Integer> idList = new ArrayList<Integer>();
    	
    	try {
    		
    		//打开数据库链接
    		session = openSession();
    		conn = session.connection();
    		
    		//设置事务 
    		conn.setAutoCommit(false); 
    		
    		// Each set becomes a plan_cycle_set row with state 0, the calling user, and today's
    		// date formatted as yyyy-MM-dd.
    		String sql = "insert into plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)";
    		pstmt = conn.prepareStatement(sql);
    		
    		for (TestPlanCycleSet tmpSet : list) {
    			pstmt.setInt(1, tmpSet.getCycleId());
    			pstmt.setString(2, tmpSet.getSet_Name());
    			pstmt.setString(3, tmpSet.getTableName());
    			pstmt.setInt(4, 0);
    			pstmt.setString(5, userName);
    			pstmt.setString(6, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    			pstmt.setInt(7, projectId);
    			pstmt.execute();
        	}
    		
    		// The inserts are committed before the ids are read back, so later rows of the same
    		// cycle are visible to the lookup below.
    		conn.commit(); 
    		
    		//通过表名获取刚刚插入到数据库的id
    		Map<String,Integer> keyMap = new HashMap<String, Integer>();
    		// Ids are recovered by mapping set_table_name to pk_id across all sets of the first
    		// entry's cycle, so list must hold sets of a single cycle and must not be empty. Sets
    		// that were already assigned also match, and when a table name occurs twice the last
    		// row read wins.
    		sql = "select pk_Id,set_table_name from plan_cycle_set where cycle_id = ?";
    		pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, list.get(0).getCycleId());
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				keyMap.put(rset.getString(2), rset.getInt(1));
			}
			
			for (TestPlanCycleSet tmpSet : list) {
				Integer id = keyMap.get(tmpSet.getTableName());
				if(id != null){
					idList.add(id);
				}
    		}
			
    		return idList;
    	} finally {
    		closeSession(rset, pstmt, conn, session); 
    	}
	}
	
	//按父ID查询子集
	@Override
	public List<JSONObject> getSetByParentId(List<Integer> ListId,
			Integer projectId) {
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONObject json = null;
		
		StringBuilder str = new StringBuilder();
		
		// The parent ids become an OR chain such as "parent_id = 3 or parent_id = 5". An empty
		// list leaves nothing after "where", the query fails, and an empty result is returned
		// through the catch below.
		for (Integer setId : ListId) {
			if(str.length() > 0){
				str.append(" or ");
			}
			str.append("parent_id = ").append(setId);
		}
		
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = new StringBuilder("select pk_id,name,table_name,level from " + setDatabase(projectId) + ".allset where ")
					.append(str.toString()).toString();
			
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				json = new JSONObject();
				json.put("id", rset.getInt(1));
				json.put("name", rset.getString(2));
				json.put("tableName", rset.getString(3));
				json.put("level", rset.getInt(4));
				result.add(json);
			}
			
		} catch (Exception e) {
			// Errors are logged and swallowed, and the caller receives whatever rows were
			// collected before the failure.
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return result;
	}
	
	//查询集下的用例
	@Override
	public List<String[]> getCaseByTestSet(JSONArray setlist, Integer projectId) {
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<String[]> result = new ArrayList<String[]>();
		
		String[] arr = null;
		
		StringBuilder str = new StringBuilder();
		List<String> tableNames = new ArrayList<String>();
		
		// Each selected set adds "ass.SET_NAME = ? and c.PROJECT_ID = ?" to the filter, joined by
		// OR. Its table name and the project id (as a string) are bound in the same order below,
		// two placeholders per set.
		for (int i = 0; i < setlist.size(); i++) {
			JSONObject item = (JSONObject) setlist.get(i);
			if(str.length() > 0){
				str.append(" or ");
			}
			tableNames.add(item.getString("tableName"));
			str.append("ass.SET_NAME = ?")
			.append(" and c.PROJECT_ID = ?");
		}
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select DISTINCT c.name,c.TABLE_NAME,c.pk_id from " + setDatabase(projectId) + ".allset_set as ass ")
					.append("INNER JOIN " + setDatabase(projectId) + ".allcase as c on ass.TABLE_NAME = c.TABLE_NAME and ass.PROJECT_ID = c.PROJECT_ID ")
					.append("where ").append(str);
			pstmt = conn.prepareStatement(sql.toString());
			int index = 1;
			for (String tableName : tableNames) {
				pstmt.setString(index++, tableName);
				pstmt.setString(index++, String.valueOf(projectId));
			}
			
			rset = pstmt.executeQuery();
			while(rset.next()){
				// Each case becomes {name, table name, "", pk_id}. getCaseByGroupId and
				// getCaseById use the same layout, and addCycleCase and addCaseManual read it at
				// indexes 1 and 3.
				arr = new String[]{rset.getString(1), rset.getString(2), "", rset.getString(3)};
				result.add(arr);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		return result;
	}
	
	//从周期中删除已分配的集
	@Override
	public synchronized void deleteSetFromCycle(List<TestPlanCycleSet> list, Integer projectId) throws SQLException {
    	
    	Connection conn = null;
		Session session = null;
		
    	PreparedStatement pstmt = null;
    	ResultSet rset = null; 
    	
    	try {
    		
    		//打开数据库链接
    		session = openSession();
    		conn = session.connection();
    		
    		//设置事务 
    		conn.setAutoCommit(false); 
    		
    		// One batch deletes every listed assignment by pk_id, and the whole batch is committed
    		// together.
    		String sql = "delete from plan_cycle_set where pk_id = ?";
    		
    		pstmt = conn.prepareStatement(sql);
    		
    		for (TestPlanCycleSet tmpSet : list) {
    			pstmt.setInt(1, tmpSet.getPkId());
    			pstmt.addBatch();
        	}
    		pstmt.executeBatch();
    		
    		conn.commit(); 
    		
    	} catch(SQLException ex){
    		log.error(ex.getMessage());
			log.error(ex.getMessage());
    		throw ex;
    	}finally {
    		
    		closeSession(rset, pstmt, conn, session); 
    	}
    	
	}
	
	//根据项目ID和周期集ID查询run_id
	@Override
	public String getRunId(Integer runProId,Integer cycleSetId) throws SQLException {
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String runId = "";
		
		// Returns "" when no run matches. cycleSetId is compared with CYCLE_SET_ID, the column
		// that loadCycleProcess joins to plan_cycle_set.pk_id.
		String sql = "select run_id from " + setDatabase(runProId) + ".mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?";
		try {
		ps = conn.prepareStatement(sql);
		ps.setInt(1, runProId);
		ps.setInt(2, cycleSetId);
		rs = ps.executeQuery();
		if(rs.next()){
			runId = rs.getString("run_id");
		}
		
		} finally {
		closeSession(rs, ps, conn, session);
		}
		
		return runId;
	}
	
	//计划周期流水All
	@Override
	public List<Object[]> loadCycleProcess(Integer runProId, Integer cycleSetId,
			Integer projectId) throws SQLException {
		
		List<Object[]> list = new ArrayList<Object[]>();
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sb = new StringBuffer();
			// Joins each set of the cycle to its runs through cycle_set_id, and each run to its
			// case rows through group_run_id, giving one row per case in a run.
			sb.append("\tselect run.*,mcb.case_state,mcb.case_User_name,mcb.case_startTime from").append(" (")
			  .append(" SELECT run_id,plan_run_name,run_name,pcs.name,run_perform_starttime FROM plan_cycle_set pcs inner join mcm_run_baseinfo mrb ")
			  .append("on pcs.project_id = mrb.run_project_id and pcs.pk_id = mrb.cycle_set_id ") 
			  .append(" where pcs.project_id = ? and pcs.cycle_id = ?")
			  .append(" ) run").append(" inner join")
			  .append(" mcm_case_baseinfo mcb on run.run_id = mcb.group_run_id");
			
			pstmt = conn.prepareStatement(sb.toString());
			// The first placeholder takes runProId, compared with pcs.project_id. The second takes
			// cycleSetId, compared with pcs.cycle_id.
			pstmt.setInt(1,runProId);
			pstmt.setInt(2,cycleSetId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				// Each entry is [run_id, run_name, plan_run_name, case_state, case_User_name,
				// case_startTime as a date].
				Object[] ob = new Object[6];
				ob[0] = rset.getString(1);
				ob[1] = rset.getString("run_name");
				ob[2] = rset.getString("plan_run_name");
				ob[3] = rset.getString("case_state");
				ob[4] = rset.getString("case_User_name");
				ob[5] = rset.getDate("case_startTime");
				list.add(ob);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		
		return list;
	}
	
	//加载列信息
	@Override
	public JSONArray getCaseState(Integer projectId) throws SQLException {
		 
		JSONArray list = new JSONArray();
		JSONObject item = null;
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = "select tx_index,tx_desc from tx_pklistmemo where plname ='mcm_run_log_casestate'";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				item = new JSONObject();
				item.put("id", rset.getInt(1));
				// field is the state index prefixed with P; index 2, for example, gives P2. These
				// are the same P keys that loadData and loadDataVersion put into their results.
				item.put("field", new StringBuilder("P").append(rset.getInt(1)).toString());
				item.put("name", rset.getString(2));
				list.add(item);
			}
			
		} finally {
			closeSession(rset, pstmt, conn, session); 
		}
		
		return list;
	}
	
	//加载周期下的执行用户和用例创建用户
	@Override
	public JSONObject loadUserInfo(Integer projectId, Integer cycleId) {
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag", true);
		
		Connection conn = null;
		Session session = null;
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		JSONArray list = new JSONArray();
		
		JSONObject user = null;
		
		try {
			session = openSession();
			conn = session.connection();
			
			// First query: the distinct executors of the cycle's cases. The inner join to sys_user
			// drops executors that have no user row.
			StringBuffer sql = new StringBuffer("select DISTINCT cc.userName,su.user_name from cycle_case as cc ")
					.append("INNER JOIN sys_user as su on cc.userName = su.login_id where cc.projectId = ? and cc.cycleId =?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new JSONObject();
				user.put("userName", rset.getString(1));
				user.put("realName", rset.getString(2));
				// name reads login【real name】. String.valueOf turns a null login into the text
				// null rather than failing.
				user.put("name", new StringBuilder(String.valueOf(rset.getString(1))).append("【")
						.append(rset.getString(2)).append("】")
						.toString());
				list.add(user);
			}
			
			resultObj.put("exeuser", list);
			user = null;
			list.clear();
			sql.delete(0, sql.length());
			
			// Second query: the distinct creators of the cycle's cases, taken from allcase in the
			// project schema. The LEFT JOIN keeps creators without a sys_user row, with a null
			// real name.
			sql.append("select DISTINCT ac.created_User,su.user_name from cycle_case as cc ")
			.append("INNER JOIN " + setDatabase(projectId) + ".allcase as ac on cc.caseId = ac.pk_id and cc.projectId = ac.PROJECT_ID ")
			.append("LEFT JOIN sys_user as su on ac.created_User = su.login_id ")
			.append("where cc.projectId = ? and cc.cycleId = ? ");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new JSONObject();
				user.put("userName", rset.getString(1));
				user.put("realName", rset.getString(2));
				user.put("name", new StringBuilder(String.valueOf(rset.getString(1))).append("【")
						.append(rset.getString(2)).append("】")
						.toString());
				list.add(user);
			}
			resultObj.put("createduser", list);
			
		} catch (SQLException e) {
			// On an SQL error flag is set to false with a fixed message, and the object is still
			// returned instead of an exception.
			log.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("errorInfo","加载用户失败!");
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, pstmt, conn, session); 
		}
		
		return resultObj;
	}
	
	//周期追踪——经过Id查询集列表
	@Override
	public List<Map<String, String>> getRunLogInfoByCycleId(int projectId,
			int cycleId) throws SQLException {
		
		List<Map<String, String>> runLogList = new ArrayList<Map<String, String>>();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		// Run logs in the project schema are linked to the cycle's sets through cycle_set_id, and
		// the project id is checked on both tables.
		StringBuffer sql = new StringBuffer(
				"SELECT lr.run_plan_name,lr.run_name,lr.run_owner_uname,lr.run_starttime,lr.run_endtime,lr.run_log_id FROM plan_cycle_set as cs");
		sql.append(" inner join " + setDatabase(projectId) + ".mcm_run_log_baseinfo as lr on cs.pk_id = lr.cycle_set_id");
		sql.append(" where cs.project_id = ? and lr.project_id = ?")
				.append(" and cs.cycle_Id = ?");
		ps = conn.prepareStatement(sql.toString());
		
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, cycleId);
		rs = ps.executeQuery();
		while (rs.next()) {
			// Each run log becomes a map with keys setName, runName, executeName, startTime,
			// endTime and runLogId, all read as strings.
			Map<String, String> runLog = new HashMap<String, String>();
			runLog.put("setName", rs.getString(1));
			runLog.put("runName", rs.getString(2));
			runLog.put("executeName", rs.getString(3));
			runLog.put("startTime", rs.getString(4));
			runLog.put("endTime", rs.getString(5));
			runLog.put("runLogId", rs.getString(6));
			runLogList.add(runLog);
		}
		} finally {
		
		closeSession(rs, ps, conn, session);

		}
		return runLogList;
	}
	
	
	//根据Id拿到周期名和计划名
	@Override
	public Map<String, String> getPlanAndCycleByCycleId(Integer cycleId,
			Integer projectId) {
		
		Map<String, String> map = new HashMap<String, String>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			
			StringBuffer sql = new StringBuffer();
			conn = session.connection();
			sql.append("SELECT p.name,c.name,p.tier FROM plan_cycle as c inner join testplan as p ")
			.append("on c.plan_id = p.pk_id where project_id = ? and c.pk_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if(rs.next()){
				map.put("planName", rs.getString(1));
				map.put("cycleName", rs.getString(2));
				map.put("planTier", rs.getString(3));
			}
			// The first result set and statement are closed here before the variables are reused
			// for the version lookup.
			rs.close();
			ps.close();
			
			sql = new StringBuffer();
			
			// The first three characters of the plan's tier are its version's tier; plan tier
			// 002005, for example, looks up version 002. When the cycle is not found, planTier is
			// absent, this line throws, and the catch makes the method return null.
			String tier = map.get("planTier").substring(0, 3);
			sql.append("select name from testplan where project_id = ? and tier = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setString(2, tier);
			rs = ps.executeQuery();
			if(rs.next()){
				map.put("versionName", rs.getString(1));
			}

			return map;
		}catch(Exception ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return null;
	}
	
	@Override
	public int getReqNumByProjectId(int projectId) throws SQLException {
		
		int reqNum = 0;
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Counts the project's requirements in its schema. reqNum stays 0 when no row comes back.
		StringBuffer sql = new StringBuffer(
				"SELECT count(rqid) FROM " + setDatabase(projectId) + ".requirement where project_id = ?");
		try {
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		
		if (rs.next()) {
			reqNum = rs.getInt(1);
		}

		} finally {
		closeSession(rs, ps, conn, session);
		}
		
		return reqNum;
	}
	
	@Override
	public JSONArray getPlanByVersionId(JSONObject param, Integer projectId)
			throws SQLException {

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONArray planArr = new JSONArray();
		try {
			String tier = param.getString("tier");
			ps = conn.prepareStatement(new StringBuilder("select pk_id,name,Estimate_StartDate,Estimate_EndDate from testplan where tier like ?")
					.append(" and tier != ? and project_id = ?").toString());
			// Matches the project's plans whose tier starts with the given tier but is not that tier itself,
			// e.g. "001" matches "001002" but not "001".
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			ps.setInt(3, projectId);
			
			rs = ps.executeQuery();
			JSONObject plan = null;
			while(rs.next()){
				plan = new JSONObject();
				plan.put("planId", rs.getInt(1));
				plan.put("planName", rs.getString(2));
				// Dates are read as strings in whatever format the driver produces for these
				// columns.
				plan.put("planStartTime", rs.getString(3));
				plan.put("planEndTime", rs.getString(4));
				planArr.add(plan);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return planArr;
	}
	
	/**
	 * 获取每个计划下的用例执行情况
	 */
	@Override
	public JSONArray countPlanCaseByVersionId(JSONObject param, Integer projectId)
			throws SQLException {

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONArray planArr = new JSONArray();
		try {
			
			String tier = param.getString("tier");
			ps = conn.prepareStatement(new StringBuilder(
					"select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.planId as planId from")
					.append(" (select rl.run_log_id as runLogId,cs.planId as planId from")
					.append(" (select cs.pk_id as planCycleId,c.planId from plan_cycle_set as cs inner join")
					.append(" (SELECT c.pk_id as id,c.plan_id as planId FROM testplan as p inner join plan_cycle as c ")
					.append("on p.pk_id = c.plan_id where tier like ? and tier != ? and p.project_id = ?) as c ")
					.append("on cs.cycle_id = c.id) as cs inner join " + setDatabase(projectId) + ".mcm_run_log_baseinfo as rl ")
					.append("on rl.cycle_set_id = cs.planCycleId) as r inner join " + setDatabase(projectId) + ".mcm_case_log_baseinfo as cl ")
					.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			// Same tier and project filter as getPlanByVersionId. Each row is one case log entry, reached
			// through plan, cycle, cycle set and run log.
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			ps.setInt(3, projectId);
			
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			while(rs.next()){
				
				caseObj = new JSONObject();
				// Each element is one case log entry with its plan id, case name and run state,
				// all as strings. Callers group the entries by planId themselves.
				caseObj.put("planId", rs.getString("planId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				planArr.add(caseObj);
				
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return planArr;
	}

	@Override
	public JSONArray countPlanReqByVersionId(JSONObject jsonParm,
			Integer projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try {
			String tier = jsonParm.getString("tier");
			// The nested joins run from plan to cycle, cycle set, allset_set table names, allcase,
			// tc_req_scene and finally requirement. The distinct steps make each requirement
			// appear once per plan, even when several cases of that plan cover it.
			ps = conn
					.prepareStatement(
							new StringBuilder(
									"select name,planId,rq_state from " + setDatabase(projectId) + ".requirement as r ")
									.append("inner join ")
									.append("(select distinct(fk_req_id) as reqId,planId from " + setDatabase(projectId) + ".tc_req_scene as rs ")
									.append("inner join ")
									.append("(select pk_id,NAME,run_state,planId,fk_scene_id as sceneId from " + setDatabase(projectId) + ".allcase as c ")
									.append("inner join ")
									.append("(select distinct(TABLE_NAME),planId from " + setDatabase(projectId) + ".allset_set as ss ")
									.append("inner join ")
									.append("(select Set_Table_Name as set_name,planId from plan_cycle_set as cs ")
									.append("inner join ")
									.append("(SELECT c.pk_id as id,c.plan_id as planId FROM testplan as p inner join plan_cycle as c on p.pk_id = c.plan_id where tier like ?")
									.append(" and tier != ? and p.project_id = ?")
									.append(") as c ")
									.append("on cs.cycle_Id = c.id) as s ")
									.append("on ss.set_name = s.set_name) as s ")
									.append("on c.TABLE_NAME = s.TABLE_NAME) as c ")
									.append("on rs.pk_id = c.sceneId) as s ")
									.append("on r.rqid = s.reqId").toString());
			// "tier%" together with "tier != ?" selects the project's plans whose tier starts with the given
			// tier but is not that exact tier.
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			ps.setInt(3, projectId);
			rs = ps.executeQuery();
			JSONObject jsonCount = null;
			while (rs.next()) {
				jsonCount = new JSONObject();
				// Each element carries the plan id, the requirement name and its rq_state, all as
				// strings.
				jsonCount.put("planId", rs.getString("planId"));
				jsonCount.put("reqName", rs.getString("name"));
				jsonCount.put("reqState", rs.getString("rq_state"));
				planArr.add(jsonCount);
			}
			return planArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	@Override
	public JSONArray getCycleByPlanId(JSONObject jsonParams, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try {
			int planId = jsonParams.getInt("planId");
			ps = conn
					.prepareStatement("select pk_id,name,StartDate,EndDate from plan_cycle where plan_id = ?");
			// Lists every cycle of the plan with id, name and both dates as strings. projectId
			// does not enter the query.
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject jsonCount = null;
			while (rs.next()) {
				jsonCount = new JSONObject();
				jsonCount.put("cycleId", rs.getInt(1));
				jsonCount.put("cycleName", rs.getString(2));
				jsonCount.put("startDate", rs.getString(3));
				jsonCount.put("endDate", rs.getString(4));
				cycleArr.add(jsonCount);
			}
			return cycleArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	
	@Override
	public JSONObject loadDataNew(JSONObject queryinfo) throws SQLException {
		JSONObject jsonValue = new JSONObject();
		// tag chooses the report: 0 is the module bug summary, 1 the daily bug trend, 2 the cycle
		// case progress, and 3 the bug status and priority totals. Any other tag returns an empty
		// object.
		switch (queryinfo.getInt("tag")) {
		case 0:
			jsonValue = moduleBugSummary(queryinfo);

			break;
		case 1:
			jsonValue = dateBugSummary(queryinfo);
			break;
		case 2:
			jsonValue = loadCycleCase(queryinfo);

			break;
		case 3:
			jsonValue = loadBaseBugInfo(queryinfo);
			break;
		
		}
		return jsonValue;
	}

	public JSONObject dateBugSummary(JSONObject queryinfo) throws SQLException {
		JSONObject jsonValue = new JSONObject();
		JSONArray neededArr = new JSONArray();
		JSONArray categories = new JSONArray();
		JSONArray categoriesL = new JSONArray();

		JSONArray severitySArr = new JSONArray();
		JSONArray mSArr=new JSONArray();

		JSONArray severityArr = new JSONArray();
		JSONArray mArr = new JSONArray();

		JSONObject severityTarget = new JSONObject();
		JSONObject mTarget = new JSONObject();

		// Only the priority labels are needed. queryTx_pklistmemo returns keys such as
		// bug_table_priority3 mapped to their descriptions, and the -1 project id does not enter
		// its query.
		String[] tstr = { "bug_table_priority", };
		Map<String, String> rtn = new HashMap<String, String>();
		rtn = queryTx_pklistmemo(tstr, -1);

		int projectId = queryinfo.getInt("projectId");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String startTime = queryinfo.getString("startTime");
		String endTime = queryinfo.getString("endTime");

		long st = 0;
		long et = 0;

		// The window runs from st (inclusive) to et (exclusive), in epoch milliseconds. et lies
		// one day (86400000 ms) past the last day, so that day is included. With neither date
		// given, the window runs from the first of the current month to today. Both strings are
		// then filled in, so the both-dates branch below also runs and produces the same window.
		if ("".equals(startTime) && "".equals(endTime)) {

			String[] dateArr = getCurrentMonthFirstAndLastDate();
			startTime = dateArr[0];
			endTime = StringUtil.getNowShort();
			try {
				st = format.parse(startTime).getTime();
				et = format.parse(endTime).getTime() + 86400000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// Only an end date: the window starts six days (518400000 ms) before it and includes the
		// end day, seven days in all.
		if ("".equals(startTime) && !"".equals(endTime)) {

			try {
				st = format.parse(endTime).getTime() - 518400000L;
				et = format.parse(endTime).getTime() + 86400000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// Only a start date: the window covers seven days (604800000 ms) beginning on that day.
		if (!"".equals(startTime) && "".equals(endTime)) {

			try {
				st = format.parse(startTime).getTime();
				et = format.parse(startTime).getTime() + 604800000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		// Both dates: the window runs from the start day to the end day inclusive. A start three
		// days before the end gives four daily categories.
		if (!"".equals(startTime) && !"".equals(endTime)) {

			try {
				st = format.parse(startTime).getTime();
				et = format.parse(endTime).getTime() + 86400000L;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// One category per day. categoriesL holds the day's millisecond value and categories holds
		// its yyyy-MM-dd label.
		for (long i = st; i < et; i += 86400000L) {
			categoriesL.add(i);
			categories.add(format.format(new Date(i)));
		}

		// getQueryCycleIdSql picks the cycles from type and id in queryinfo. qureyBugByVersionNew
		// then returns every bug of the project recorded on those cycles.
		String sql = getQueryCycleIdSql(queryinfo);
		List<String> cycleIds = qureyCycleIds(sql);

		JSONArray arr = qureyBugByVersionNew(cycleIds, projectId, -1, 0, 1);

		for (int i = 0; i < arr.size(); i++) {
			JSONObject t = arr.getJSONObject(i);

			// Distinct priority labels and distinct module categories are gathered in first-seen
			// order. They become the series names of the two charts.
			if (severityArr.indexOf(rtn.get(new StringBuilder(
					"bug_table_priority").append(t.getString("priority"))
					.toString())) <= -1) {
				severityArr
						.add(rtn.get(new StringBuilder("bug_table_priority")
								.append(t.getString("priority")).toString()));
			}

			if (mArr.indexOf(t.getString("category")) <= -1) {
				mArr.add(t.getString("category"));
			}

		}
		
		// c is the larger of the two label counts, so one loop can build both lists of series
		// objects.
		int c=severityArr.size()>mArr.size()?severityArr.size():mArr.size();
		for (int i = 0; i < c; i++) {
			JSONObject t = new JSONObject();
			t.put("data", new JSONArray());
			if (i < severityArr.size()) {
				t.put("name", severityArr.getString(i));
				severitySArr.add(t);
			}
			if (i < mArr.size()) {
				t.put("name", mArr.getString(i));
				mSArr.add(t);
			}

		}

		// For each day i, a series value is the number of bugs with that label submitted on or
		// before day i, bugs from before the window included, so the curves are cumulative.
		// Example: bugs submitted on days 1, 1 and 3 give 2, 2, 3 for days 1 to 3. Submit dates
		// are cut to yyyy-MM-dd before they are compared.
		for (long i = st; i < et; i += 86400000L) {

			for (int j = 0; j < c; j++) {
				JSONObject t = new JSONObject();
				if(j<severitySArr.size()){
				
				t = severitySArr.getJSONObject(j);

				int sc = 0;
				for (int a = 0; a < arr.size(); a++) {
					JSONObject t0 = arr.getJSONObject(a);
					long tl = 0;
					try {
						tl = format.parse(t0.getString("date_submitted")
								.substring(0, 10)).getTime();
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}

					if (rtn.get(
							new StringBuilder("bug_table_priority").append(
									t0.getString("priority")).toString())
							.equals(t.getString("name"))&&tl<=i) {
						sc++;
					}
				}

				t.getJSONArray("data").add(sc);
				}
				if(j<mSArr.size()){
				
				t = mSArr.getJSONObject(j);

				int sc = 0;
				for (int a = 0; a < arr.size(); a++) {
					JSONObject t0 = arr.getJSONObject(a);
					long tl = 0;
					try {
						tl = format.parse(t0.getString("date_submitted")
								.substring(0, 10)).getTime();
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}

					if (t0.getString("category").equals(t.getString("name"))&&tl<=i) {
						sc++;
					}
				}

				t.getJSONArray("data").add(sc);
				}

			}

		}

		// Two chart descriptors are returned under value: the priority trend first, then the
		// module trend. Each has chartType 2, a title, a y-axis title, the daily categories and
		// its series.
		severityTarget.put("chartType", 2);
		severityTarget.put("title", "缺陷严重级别趋势图");
		severityTarget.put("yTitle", "缺陷个数");
		severityTarget.put("categories", categories);
		severityTarget.put("series", severitySArr);

		mTarget.put("chartType", 2);
		mTarget.put("title", "模块缺陷趋势图");
		mTarget.put("yTitle", "缺陷个数");
		mTarget.put("categories", categories);
		mTarget.put("series", mSArr);

		neededArr.add(severityTarget);
		neededArr.add(mTarget);

		jsonValue.put("value", neededArr);

		return jsonValue;
	}

	
	public String[] getCurrentMonthFirstAndLastDate() {
		String[] dateArr = new String[2];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		// Field 5 is Calendar.DAY_OF_MONTH. Setting it to 1 gives the first of the month, and
		// roll(5, -1) wraps from the 1st to the month's last day without changing the month.
		calendar.set(5, 1);
		dateArr[0] = format.format(calendar.getTime());
		calendar.roll(5, -1);
		dateArr[1] = format.format(calendar.getTime());

		return dateArr;
	}

	public Map<String, String> queryTx_pklistmemo(String[] fieldname,
			Integer projectId) {
		Map<String, String> rtn = new HashMap<String, String>();
		// An empty name array returns an empty map without querying.
		if (fieldname.length < 1) {
			return rtn;
		}
		String temp = "";
		// Names are joined into "'a' or pm.plname= 'b'". The first name's quotes follow the fixed
		// " where pm.plname=" text added below, so every name ends up compared with plname.
		for (String str : fieldname) {
			temp += (temp.length() == 0 ? "'" + str + "'" : " or pm.plname= '"
					+ str + "'");
		}

		StringBuffer sql = new StringBuffer()
				.append(
						"select pm.plname,pm.tx_index,pm.tx_value,pm.tx_desc,pm.display,pm.pk_id from ")
				.append("tx_pklistmemo pm").append(" where pm.plname=").append(
						temp).append(" order by pm.tx_index");
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				// Keys are plname followed by tx_index, and values are tx_desc; bug_table_status
				// with index 3, for example, gives key bug_table_status3. The other report methods
				// build their count keys in this same form so they can look up labels here.
				rtn.put(new StringBuilder(String.valueOf(rset.getString("plname"))).append(
						rset.getString("tx_index")).toString(), rset
						.getString("tx_desc"));

			}

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}

		return rtn;
	}

	public JSONObject loadBaseBugInfo(JSONObject queryinfo) throws SQLException {
		JSONObject jsonValue = new JSONObject();
		int projectId = queryinfo.getInt("projectId");
		JSONArray neededArr = new JSONArray();
		JSONArray severityArr = new JSONArray();
		JSONArray severityCArr = new JSONArray();
		JSONArray statusArr = new JSONArray();
		JSONArray statusCArr = new JSONArray();
		JSONObject severityTarget = new JSONObject();
		JSONObject statusTarget = new JSONObject();

		String sql = getQueryCycleIdSql(queryinfo);
		List<String> cycleIds = qureyCycleIds(sql);

		JSONArray arr = qureyBugByVersionNew(cycleIds, projectId, -1, 0, 1);

		String[] tstr = { "bug_table_priority", "bug_table_status" };
		Map<String, String> rtn = new HashMap<String, String>();
		rtn = queryTx_pklistmemo(tstr, projectId);

		// Status and priority categories come from the project's pick lists. A status is kept only
		// if the caller listed it in bugStatus, and the kept statuses follow the order of
		// bugStatus.
		PickListDAO pickDao = new PickListDAO();
		List<PickListItem> sLAll = pickDao.queryForProjectPLMemos(
				"bug_table_status", projectId);

		List<PickListItem> sL = new ArrayList<PickListItem>();
		JSONArray bugStatusArr = queryinfo.getJSONArray("bugStatus");
		for (int i = 0; i < bugStatusArr.size(); i++) {
			for (int j = 0; j < sLAll.size(); j++) {
				if (bugStatusArr.getJSONObject(i).getString("status")
						.equals(sLAll.get(j).getValue()))
					sL.add(sLAll.get(j));
			}
		}
		List<PickListItem> pL = pickDao.queryForProjectPLMemos(
				"bug_table_priority", projectId);

		// c lets a single loop fill both the status and the priority category labels with the
		// pick-list descriptions.
		int c = sL.size() > pL.size() ? sL.size() : pL.size();

		for (int i = 0; i < c; i++) {
			PickListItem pli = new PickListItem();
			if (i < sL.size()) {
				pli = sL.get(i);
				statusCArr.add(pli.getDesc());
			}
			if (i < pL.size()) {
				pli = pL.get(i);
				severityCArr.add(pli.getDesc());
			}

		}

		// m counts bugs per key, bug_table_priority<code> and bug_table_status<code>. This is the
		// key form rtn uses, so each count can be matched to its label.
		Map<String, Integer> m = new HashMap<String, Integer>();

		for (int i = 0; i < arr.size(); i++) {
			JSONObject t = arr.getJSONObject(i);

			m.put(new StringBuilder("bug_table_priority").append(
					t.getString("priority")).toString(), m.get(new StringBuilder("bug_table_priority").append(
									t.getString("priority")).toString()) == null ? 1
							: m.get(new StringBuilder("bug_table_priority").append(
									t.getString("priority")).toString()) + 1);
			m.put(new StringBuilder("bug_table_status").append(
					t.getString("status")).toString(), m.get(new StringBuilder("bug_table_status").append(
									t.getString("status")).toString()) == null ? 1
							: m.get(new StringBuilder("bug_table_status").append(
									t.getString("status")).toString()) + 1);
		}

		// For each category label, the first count whose translated key equals the label is added,
		// otherwise 0. The data arrays therefore stay aligned with the category arrays, one value
		// per category.
		for (int i = 0; i < c; i++) {
			new JSONObject();
			if (i < sL.size()) {
				int tag = 0;
				for (Map.Entry<String, Integer> e : m.entrySet()) {

					if (statusCArr.getString(i).equals(rtn.get(e.getKey()))) {
						tag=1;
						statusArr.add(e.getValue());
						break;
					}
				}
				if (tag==0)
					statusArr.add(0);
			}
			if (i < pL.size()) {
				int tag = 0;
				for (Map.Entry<String, Integer> e : m.entrySet()) {

					if (severityCArr.getString(i).equals(rtn.get(e.getKey()))) {
						tag=1;
						severityArr.add(e.getValue());
						break;
					}
				}
				if (tag==0)
					severityArr.add(0);
			}

		}

		// The status chart descriptor comes first in the value array and the priority
		// (severity-level) chart second.
		statusTarget.put("chartType", 0);
		statusTarget.put("title", "缺陷状态统计图");
		statusTarget.put("yTitle", "缺陷个数");
		statusTarget.put("categories", statusCArr);

		JSONObject j = new JSONObject();
		j.put("name", "缺陷个数");
		j.put("data", statusArr);
		JSONArray js = new JSONArray();
		js.add(j);
		statusTarget.put("series", js);

		severityTarget.put("chartType", 0);
		severityTarget.put("title", "缺陷严重等级统计图");
		severityTarget.put("yTitle", "缺陷个数");
		severityTarget.put("categories", severityCArr);

		j.put("name", "缺陷个数");
		j.put("data", severityArr);
		js = new JSONArray();
		js.add(j);
		severityTarget.put("series", js);

		neededArr.add(statusTarget);
		neededArr.add(severityTarget);
		jsonValue.put("value", neededArr);

		return jsonValue;
	}
	
	public JSONObject moduleBugSummary(JSONObject obj) throws SQLException {
		JSONObject resultObj = new JSONObject();
		int projectId = obj.getInt("projectId");
		
		JSONArray neededArr = new JSONArray();  //用来存放各个分布图的数据   
		
		JSONArray cat = new JSONArray();          //模块分布图所需的第一个图的X轴
		JSONArray mDArr = new JSONArray();        //每一个模块缺陷的详细信息  bugCount 缺陷个数  fixTime 修复总时长
		JSONArray mSArr = new JSONArray();			//缺陷修复用时图所需
		
		List<String> cycleIds;
		// Type -1 takes every cycle of the type-2 plans below the given tier. Other types use the
		// single-plan (0) or single-cycle (1) SQL from getQueryCycleIdSql.
		if (obj.getInt("type") == -1) {
			cycleIds = queryCycleIdsByTier(obj);
		} else {
			String sql = getQueryCycleIdSql(obj);
			cycleIds = qureyCycleIds(sql);
		}
				
		String[] tstr = {"bug_table_priority", "bug_table_status", "bug_table_severity"};//需要转换的字段名
		Map<String,String> rtn = new HashMap<String,String>();//0属性  1属性值
		rtn = queryTx_pklistmemo(tstr, projectId);//获取所需转换的信息
		
		//查询之后以项目/模块进行group by
		JSONArray arr = qureyBugByVersionNew(cycleIds, projectId, -1, 0, 1);
		//各种严重等级的个数统计
		Map<String, Map<String, Integer>> dataMap = new HashMap<String, Map<String,Integer>>();
		// Each module category gets a counts map keyed like bug_table_status<code>. cat keeps the
		// categories in first-seen order, and mDArr holds one matching entry per category for the
		// repair totals.
		for (int i = 0; i < arr.size(); i++) {
			JSONObject t = arr.getJSONObject(i);
			Map<String, Integer> m = new HashMap<String, Integer>();
			if (cat.indexOf(t.getString("category")) < 0) {
				cat.add(t.getString("category"));
				JSONObject t0 = new JSONObject();
				t0.put("name", t.getString("category"));
				t0.put("bugCount", 0);
				t0.put("fixTime", 0);
				mDArr.add(t0);
				dataMap.put(t.getString("category"), new HashMap<String, Integer>());
			}
			m = dataMap.get(t.getString("category"));
			m.put("bug_table_priority" + t.getString("priority"),m.get("bug_table_priority" + t.getString("priority")) == null ? 1 : m.get("bug_table_priority" + t.getString("priority")) + 1);
			m.put("bug_table_status" + t.getString("status"), m.get("bug_table_status" + t.getString("status")) == null ? 1 : m.get("bug_table_status" + t.getString("status")) + 1);
			m.put("bug_table_severity" + t.getString("severity"), m.get("bug_table_severity" + t.getString("severity")) == null ? 1 : m.get("bug_table_severity" + t.getString("severity")) + 1);
			dataMap.put(t.getString("category"), m);
		}
		
		
		JSONArray severityArr = new JSONArray();
		JSONArray priorityArr = new JSONArray();
		JSONArray statusArr = new JSONArray();
		
		JSONObject mCountTarget = new JSONObject();
		mCountTarget.put("name", "缺陷个数");
		mCountTarget.put("data", new JSONArray());
		
		JSONObject discloseCountTarget = new JSONObject();
		discloseCountTarget.put("name", "未关闭缺陷个数");
		discloseCountTarget.put("data", new JSONArray());
		
		JSONObject closeCountTarget = new JSONObject();
		closeCountTarget.put("name", "已关闭缺陷个数(缺陷修复率)");
		closeCountTarget.put("data", new JSONArray());
		
		JSONObject fillTarget = new JSONObject();
		fillTarget.put("name", "缺陷修复率");
		fillTarget.put("data", new JSONArray());
		
		JSONArray temp = new JSONArray();
		// temp collects every count key seen in any category. Each key becomes a series named by
		// its translated label, sorted into the priority, status or severity list by its prefix.
		for (int i = 0; i < cat.size(); i++) {
			Map<String, Integer> m = dataMap.get(cat.getString(i));
			for (Map.Entry<String,Integer> e : m.entrySet()) {
				if (temp.indexOf(e.getKey()) <= -1) {
					temp.add(e.getKey());
				}
			}
		}
		for (Object obj1 : temp) {
			String str = (String) obj1;
			JSONObject target = new JSONObject();
			target.put("name", rtn.get(str));
			target.put("data", new JSONArray());
			if(str.contains("bug_table_priority")){
				priorityArr.add(target);
			}else if(str.contains("bug_table_status")){
				statusArr.add(target);
			}else if(str.contains("bug_table_severity")){
				severityArr.add(target);
			}
		}
		
		int minFixTime = 0 ;
		int maxFixTime = 0 ;
		@SuppressWarnings("unused")
		JSONObject minFixobj = null;
		@SuppressWarnings("unused")
		JSONObject maxFixobj = null;
		// For each category, every series receives one value, the matching count or 0, so each
		// series holds one number per entry of cat.
		for (int i = 0; i < cat.size(); i++) {
			Map<String,Integer> m = dataMap.get(cat.getString(i));
			int count=0, disCloseCount = 0;
			JSONObject target = new JSONObject();
			for (Object obj2 : severityArr) {
				target = (JSONObject) obj2;
				boolean tag = false;
				for(Map.Entry<String, Integer> e : m.entrySet()){
					if(rtn.get(e.getKey()).equals(target.getString("name"))){
						tag = true;
						target.getJSONArray("data").add(e.getValue());
						break;
					}
				}
				if(!tag){
					target.getJSONArray("data").add(0);
				}
			}
			for (Object obj2 : priorityArr) {
				target = (JSONObject) obj2;
				boolean tag = false;
				for(Map.Entry<String, Integer> e : m.entrySet()){
					if(rtn.get(e.getKey()).equals(target.getString("name"))){
						tag = true;
						target.getJSONArray("data").add(e.getValue());
						break;
					}
				}
				if(!tag){
					target.getJSONArray("data").add(0);
				}
			}
			// Status counts also build the category's total (count) and its number of bugs not
			// closed (disCloseCount). The inline comment below treats every status key whose last
			// character is not '8' as not closed.
			for (int j = 0; j < statusArr.size(); j++) {
				target = statusArr.getJSONObject(j);
				boolean tag = false;
				for(Map.Entry<String, Integer> e : m.entrySet()){
					if(rtn.get(e.getKey()).equals(target.getString("name"))){
						tag = true;
						target.getJSONArray("data").add(e.getValue());
						count += e.getValue();
						if(e.getKey().charAt(e.getKey().length()-1) != '8'){
							disCloseCount += e.getValue();//未关闭的缺陷总数;
						}
					}
				}
				if(!tag){
					target.getJSONArray("data").add(0);
				}
			}
			
			JSONObject t0 = mDArr.getJSONObject(i);
			int bugCount = 0 ;
			int fixTime = 0;
			// Repair hours are summed only over bugs whose status is 5 or 8, and bugCount counts
			// just those bugs. repairTime is the hour difference computed in qureyBugByVersionNew.
			for (int j = 0; j < arr.size(); j++) {
				JSONObject t = arr.getJSONObject(j);
				if(t.getString("category").equals(t0.getString("name"))){
					if(j == 0){
						//初始化最长修复时间 和最短修复时间
						minFixTime = t.getInt("repairTime");
						maxFixTime = t.getInt("repairTime");
						minFixobj = t;
						maxFixobj = t;
					}
					if(t.getInt("status") == 5 || t.getInt("status") == 8){//只有状态为5和8的缺陷才加入;
						bugCount++;
						fixTime += t.getInt("repairTime");
						minFixTime = minFixTime < t.getInt("repairTime") ? minFixTime : t.getInt("repairTime");
						maxFixTime = maxFixTime < t.getInt("repairTime") ? t.getInt("repairTime") : maxFixTime;
						minFixobj = minFixTime < t.getInt("repairTime") ? minFixobj : t;
						maxFixobj = maxFixTime < t.getInt("repairTime") ? t : maxFixobj;
					}
				}
			}
			t0.put("bugCount", bugCount);
			t0.put("fixTime", fixTime);
			
			mCountTarget.getJSONArray("data").add(count);
			discloseCountTarget.getJSONArray("data").add(disCloseCount);
			// The rate passed to StringUtil.getDoubleString is closed bugs (count minus
			// disCloseCount) over all bugs of the category.
			fillTarget.getJSONArray("data").add(StringUtil.getDoubleString(count - disCloseCount, count));
		}
		
		JSONObject data0Target = new JSONObject();
		JSONObject data1Target = new JSONObject();
		JSONObject data2Target = new JSONObject();
		JSONObject data3Target = new JSONObject();
		
		JSONArray data0Arr = new JSONArray();    //模块缺陷分布  的series 数据
		JSONArray data1Arr = new JSONArray();    //未关闭及已关闭缺陷数   数据
		data0Target.put("chartType", 2);
		data0Target.put("title", "模块-缺陷分布");
		data0Target.put("yTitle", "缺陷个数");
		data0Target.put("categories", cat);
		data0Arr.add(mCountTarget);
		data0Target.put("series", data0Arr);
		
		
		// Closed counts are derived afterwards as total minus not-closed for each category. For
		// example, 10 bugs with 4 not closed give 6.
		for (int i = 0; i < mCountTarget.getJSONArray("data").size(); i++) {
			closeCountTarget.getJSONArray("data").add(mCountTarget.getJSONArray("data").getInt(i) - discloseCountTarget.getJSONArray("data").getInt(i));
		}
		data1Target.put("chartType", 8);
		data1Target.put("title", "模块-未关闭缺陷数");
		data1Target.put("yTitle", "未关闭缺陷数");
		data1Target.put("categories", cat);
		data1Arr.add(discloseCountTarget);
		data1Arr.add(closeCountTarget);
		data1Target.put("series", data1Arr);
		
		
		
		data2Target.put("chartType", 0);
		data2Target.put("title", "模块-缺陷类别统计图");
		data2Target.put("yTitle", "缺陷个数");
		data2Target.put("categories", cat);
		data2Target.put("series", severityArr);
		//模块-缺陷类别统计图.
		
		data3Target.put("chartType", 6);
		data3Target.put("title", "模块-缺陷严重等级统计图");
		data3Target.put("yTitle", "缺陷个数");
		data3Target.put("categories", cat);
		data3Target.put("series", priorityArr);
		// 模块-缺陷严重等级统计图
		
		
		int tc = 0, tt = 0;
		// Average repair hours per category use integer division, and 0 when no bug qualified. For
		// example, 3 bugs with 10 hours in total give 3.
		for (Object mDObj : mDArr) {
			JSONObject t = (JSONObject) mDObj;
			tc += t.getInt("bugCount");
			tt += t.getInt("fixTime");
			mSArr.add(t.getInt("bugCount") == 0 ? 0 : t.getInt("fixTime") / t.getInt("bugCount"));
		}
		
		JSONObject fixTimeTarget = new JSONObject();
		fixTimeTarget.put("chartType", 2);
		fixTimeTarget.put("title", "缺陷修复用时统计图");
		fixTimeTarget.put("yTitle", "修复时长");
		JSONObject j = new JSONObject();
		j.put("name", "缺陷平均修复用时");
		j.put("data", mSArr);
		JSONArray js = new JSONArray();
		js.add(j);
		fixTimeTarget.put("categories", cat);
		fixTimeTarget.put("series", js);
		//缺陷修复用时统计图
		neededArr.add(data0Target);
		// The value array is ordered: module distribution, severity, priority, closed/not-closed,
		// then repair time.
		neededArr.add(data2Target);
		neededArr.add(data3Target);
		neededArr.add(data1Target);
		neededArr.add(fixTimeTarget);
		resultObj.put("value", neededArr);
		return resultObj;
	}
	
	public JSONObject loadCycleCase(JSONObject obj) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = null;
		JSONArray neededArr = new JSONArray();  //用来存放各个分布图的数据
		JSONArray cycleArr = new JSONArray();
		JSONObject resultObj = new JSONObject();
		try {
			// Run-state labels keyed by state code, with 0 added as the not-executed state so
			// every case row maps to a label.
			Map<Integer,String> caserunState = DAOFactory.getInstance().getDataDictionaryDAO().loadPriorityData("case_run_state");
			caserunState.put(0, "未执行");
			session = openSession(); 
			conn = session.connection();
			int planId = obj.getInt("planId");
			sql = new StringBuffer();
			// One row per cycle of the plan and run state, with its case count. The loop below
			// expects the rows of one cycle to be consecutive.
			sql.append("select t1.pk_id,name,runState,count(runState) num from (select pk_id,NAME from plan_cycle where plan_id = ? ) t1 INNER JOIN cycle_case  cc on t1.pk_id = cc.cycleId GROUP BY t1.pk_id,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int cycleId = 0;
			while (rs.next()) {
				// A new object starts whenever the cycle id changes, and the previous object is
				// stored first. Every known state is preset to 0, so each cycle has a value for
				// every state.
				if (cycleId == 0 || cycleId != rs.getInt("pk_id")) {
					if(cycleId != 0){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					Iterator<Map.Entry<Integer,String>> iterator= caserunState.entrySet().iterator();
					while (iterator.hasNext()) {
						caseObj.put(iterator.next().getKey()+"", 0);
					}
					cycleId = rs.getInt("pk_id");
				}
				caseObj.put("cycleId", rs.getString("pk_id"));
				caseObj.put("cycleName", rs.getString("name"));
				int runState = rs.getInt("runState");
				// Run states that are missing from the dictionary are ignored.
				if(caserunState.containsKey(runState)){
					caseObj.put(runState+"", rs.getInt("num"));
				}
			}
			if(caseObj != null){
				cycleArr.add(caseObj);
			}
			JSONObject data0Target = new JSONObject();
			JSONArray data0cat = new JSONArray();
			JSONArray data0ser = new JSONArray();
			Map<Integer,JSONObject> dataMap = new HashMap<Integer,JSONObject>();
			// Pivots the per-cycle objects into one series per run state, each with one value per
			// cycle in cycleArr order. Two cycles, for example, give every series two numbers.
			for (Object obj2 : cycleArr) {
				JSONObject temp = (JSONObject) obj2;
				data0cat.add(temp.getString("cycleName"));
				for (Map.Entry<Integer, String> entry : caserunState.entrySet()) {
					if(!dataMap.containsKey(entry.getKey())){
						JSONObject json = new JSONObject();
						json.put("name", entry.getValue());
						json.put("data", new JSONArray());
						dataMap.put(entry.getKey(), json);
					}
					dataMap.get(entry.getKey()).getJSONArray("data").add(temp.getInt(entry.getKey()+""));
				}
			}
			
			// Series order follows HashMap iteration over the state codes, not the dictionary
			// order.
			for (Map.Entry<Integer, JSONObject> entry : dataMap.entrySet()) {
				data0ser.add(entry.getValue());
			}
			data0Target.put("chartType", 5);
			data0Target.put("title", "轮次用例执行进度图");
			data0Target.put("yTitle", "用例个数");
			data0Target.put("categories", data0cat);
			data0Target.put("series", data0ser);
			
			
			
			neededArr.add(data0Target);
			
		
			
			
			resultObj.put("value", neededArr);
			
			return resultObj;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	private List<String> queryCycleIdsByTier(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> ids = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement("select p1.pk_id from plan_cycle p1,(select t1.* from testplan t1 where t1.tier like ? and t1.planType=2 and t1.project_id=?) t2 where p1.plan_id=t2.pk_id");
			// Backslash, % and _ in the tier are escaped so they match literally. The pattern tier
			// + "___%" then selects type-2 plans at least one level below; 001 matches 001002 and
			// 001002003 but not 001.
			String tier = param.getString("tier").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			ps.setString(1, tier + "___%");
			ps.setInt(2, param.getInt("projectId"));
			rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return ids;
	}
	
	private String getQueryCycleIdSql(JSONObject param){
		int projectId = param.getInt("projectId");
		int id = param.getInt("id");
		String sql = "";
		// Type 0 selects all cycles of plan id, provided it is a type-2 plan of the project. Type
		// 1 selects the single cycle id. Any other type yields an empty string, and qureyCycleIds
		// then returns no ids.
		switch(param.getInt("type")) {
			case 0:
				sql = new StringBuilder("select t2.pk_id from testplan t1,plan_cycle t2 ")
						.append("where t1.pk_id=t2.plan_id and t1.pk_id=")
						.append(id)
						.append(" and t1.planType=2 and t1.project_id=")
						.append(projectId)
						.toString();
				break;
			case 1:
				sql = new StringBuilder("select t1.pk_id from plan_cycle t1")
						.append(" where t1.pk_id=").append(id)
						.toString();
				break;
			default:
				break;
		}
		return sql;
	}

	public JSONObject loadData(Integer planId, Integer projectId) throws SQLException {
		JSONObject resultObj = new JSONObject();
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			// Requirements linked to the plan through plan_req, with the owner and state taken
			// from the project's requirement table.
			String sql = "select pr.*, r.principal_User,r.RQ_STATE from plan_req as pr  INNER JOIN " + setDatabase(projectId) + ".requirement as r on pr.req_id = r.RQID and pr.project_id = r.project_id where pr.project_id = ? and pr.plan_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, planId);
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while(rs.next()){
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("rqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				versionReq.put("reqTestState", rs.getInt("teststate"));
				versionReq.put("planHours", rs.getString("planhours"));
				versionReq.put("hours", rs.getString("hours"));
				versionReq.put("reqState", rs.getInt("RQ_STATE"));
				versionReq.put("principal_User", rs.getString("principal_User"));
				versionReqArr.add(versionReq);
			}
			// The plan's cycle ids are read up front; they feed the run-state counts at the end.
			List<Integer> cycleList = new ArrayList<Integer>();
			String csql = "select pk_id from plan_cycle where plan_id = ?";
			pstmt = conn.prepareStatement(csql);
			pstmt.setInt(1, planId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				cycleList.add(rs.getInt(1));
			}
			//用例总数
			if(versionReqArr.size() > 0 ){
				resultObj.put("reqCount", versionReqArr.size());
				Map<String,Integer> reqStateMap = new HashMap<String,Integer>();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < versionReqArr.size(); i++) {
					versionReq = (JSONObject) versionReqArr.get(i);
					// reqStateMap counts requirements per test state. Each count is later put into
					// the result under the state value itself, for example key "1".
					if(reqStateMap.containsKey(versionReq.getString("reqTestState"))){
						reqStateMap.put(versionReq.getString("reqTestState"), reqStateMap.get(versionReq.getString("reqTestState"))+1);
					}else {
						reqStateMap.put(versionReq.getString("reqTestState"), 1);
					}
					
					if(sb.length() > 0){
						sb.append(" or ");
					}
					// The requirement ids form an OR chain used to count every case under the
					// scenes of these requirements.
					sb.append(" ts.fk_req_id =  ").append(versionReq.getString("rqId"));
				}
				for(String key : reqStateMap.keySet()){
					resultObj.put(key, reqStateMap.get(key));
				}
				StringBuilder sq = new StringBuilder("select count(ac.pk_id) from ")
						.append(setDatabase(projectId)).append(".tc_req_scene ts INNER JOIN ")
						.append(setDatabase(projectId)).append(".allcase ac on ts.pk_id = ac.fk_scene_id and ts.project_id = ac.project_id where (")
						.append(sb)
						.append(")").append(" and ts.project_id = ").append(projectId);
				pstmt = conn.prepareStatement(sq.toString());
				rs = pstmt.executeQuery();
				if(rs.next()){
					resultObj.put("caseCount", rs.getInt(1));
				}else {
					resultObj.put("caseCount", 0);
				}
			}else {
				// caseCount is 0 when the plan has no linked requirements, and demV then divides
				// by it.
				resultObj.put("caseCount", 0);
			}
			if(cycleList.size() > 0){
				StringBuffer sb2 = new StringBuffer();
				for (int x = 0; x < cycleList.size(); x++) {
					if(sb2.length() > 0){
						sb2.append(" or ");
					}
					sb2.append(" cycleId = ").append(cycleList.get(x));
				}
				
				StringBuffer sql1 = new StringBuffer();
				// The case rows of all the plan's cycles are grouped by runState. Each group is
				// stored as P<state>, for example P3, and the groups are summed into
				// planCaseCount. planCaseCount and demV are set only when the plan has cycles.
				sql1.append("select count(id) casecount,runState from cycle_case where projectId =? and (").append(sb2).append(") GROUP BY runState");
				pstmt = conn.prepareStatement(sql1.toString());
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				int count = 0;
				while(rs.next()){
					count += Integer.parseInt(rs.getString("casecount"));
					resultObj.put("P"+rs.getInt("runState"), rs.getString("casecount"));
				}
				//已执行的用例数   = 各个状态用例数之和
				resultObj.put("planCaseCount", count);
				//计算用例执行率
				resultObj.put("demV", StringUtil.getDoubleString(resultObj.getInt("planCaseCount"), resultObj.getInt("caseCount")));
				
			}
			
			
			
			return resultObj;
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}

	static {
		// Assigns the same logger as the field initializer.
		log = LogFactory.getLog(TcPlanDAO.class);
	}

	public List<Integer> getPlanByVersion(Connection conn, ResultSet rs, PreparedStatement pstmt, JSONObject param) {
		String sql = "SELECT pk_id from testplan WHERE tier LIKE ? AND planType = 2 AND project_id = ?";
		List<Integer> planIdList = new ArrayList<Integer>();
		try {
			pstmt = conn.prepareStatement(sql);
			// prefix match on the plan tier
			pstmt.setString(1, param.getString("tier") + "%");
			// The tier prefix and the project id come from param, the project id bound as a
			// string. The rs and pstmt arguments are plain local copies, so the caller's variables
			// are unchanged. Errors are logged and the ids read so far are returned.
			pstmt.setString(2, param.getString("projectId"));
			rs = pstmt.executeQuery();
			while (rs.next()) {
				planIdList.add(rs.getInt(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return planIdList;
	}


	@Override public JSONObject loadDataVersionNew(JSONObject param) throws SQLException{
		return new JSONObject();
	}

	@Override
	public JSONObject loadDataVersion(JSONObject param) throws SQLException {

		JSONObject resultObj = new JSONObject();
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		param.getInt("projectId");
		JSONArray versionReqArr = new JSONArray();
		try {

			session = openSession();
			conn = session.connection();

			// Version-level requirements come from plan_version_req keyed by versionId. Both
			// tables are in the project schema, and param must also carry projectId and tier.
			String sql = "select pr.*, r.principal_User,r.RQ_STATE from " + setDatabase(param.getInt("projectId")) + ".plan_version_req as pr INNER JOIN " + setDatabase(param.getInt("projectId")) + ".requirement as r on pr.req_id = r.RQID and pr.project_id = r.project_id where pr.project_id = ? and pr.version_id = ?";

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("projectId"));
			pstmt.setInt(2, param.getInt("versionId"));

			rs = pstmt.executeQuery();

			JSONObject versionReq = null;
			while (rs.next()) {
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("rqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				versionReq.put("reqTestState", rs.getInt("teststate"));
				versionReq.put("planHours", rs.getString("planhours"));
				versionReq.put("hours", rs.getString("hours"));
				versionReq.put("reqState", rs.getInt("RQ_STATE"));
				versionReq.put("principal_User", rs.getString("principal_User"));
				versionReqArr.add(versionReq);
			}
			List<Integer> cycleList = new ArrayList<Integer>();

			// The plans under the version are found by tier prefix on the same connection.
			List<Integer> planIdList = getPlanByVersion(conn, rs, pstmt, param);

			// Cycle ids of every type-2 plan below the version are collected, with one query per
			// plan.
			for (Integer planId : planIdList) {
				String csql = "select pk_id from plan_cycle where plan_id = ?";
				pstmt = conn.prepareStatement(csql);
				pstmt.setInt(1, planId);

				rs = pstmt.executeQuery();
				while (rs.next()) {
					cycleList.add(rs.getInt(1));
				}
			}

			if (versionReqArr.size() > 0) {

				resultObj.put("reqCount", versionReqArr.size());
				Map<String, Integer> reqStateMap = new HashMap<String, Integer>();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < versionReqArr.size(); i++) {
					versionReq = (JSONObject)versionReqArr.get(i);
					if (reqStateMap.containsKey(versionReq.getString("reqTestState"))) {
						reqStateMap.put(versionReq.getString("reqTestState"), reqStateMap.get(versionReq.getString("reqTestState")) + 1);
					} else {
						reqStateMap.put(versionReq.getString("reqTestState"), 1);
					}

					if (sb.length() > 0) {
						sb.append(" or ");
					}
					sb.append(" ts.fk_req_id =  ").append(versionReq.getString("rqId"));
				}
				for (String key : reqStateMap.keySet()) {
					resultObj.put(key, reqStateMap.get(key));
				}
				// Same case count as in loadData, but the project id is bound as a placeholder
				// rather than spliced in.
				StringBuilder sq = new StringBuilder("select count(ac.pk_id) from ").append(setDatabase(param.getInt("projectId"))).append(".tc_req_scene ts INNER JOIN ").append(setDatabase(param.getInt("projectId"))).append(".allcase ac on ").append("ts.pk_id = ac.fk_scene_id")
						.append(" and ts.project_id = ac.PROJECT_ID  where ").append(" ts.project_id = ? and ").append("(").append(sb).append(")");

				pstmt = conn.prepareStatement(sq.toString());
				pstmt.setString(1, param.getString("projectId"));

				rs = pstmt.executeQuery();
				if (rs.next()) {
					resultObj.put("caseCount", rs.getInt(1));
				} else {
					resultObj.put("caseCount", 0);
				}
			} else {
				resultObj.put("caseCount", 0);
			}
			if (cycleList.size() > 0) {


			// planCaseCount here is the number of the version's cycle_case rows whose case still
			// exists in allcase, summed across all cycles.
			String sqlCaseCountByCycleId = "select count(ac.table_name) from cycle_case as cc inner join " + setDatabase(param.getInt("projectId")) + ".allcase as ac on ac.pk_id = cc.caseId and ac.project_id = cc.projectId where cc.cycleId = ? and cc.projectId = ?";
			pstmt = conn.prepareStatement(sqlCaseCountByCycleId);

			int count = 0;
			int cycleId = 0;
			for (int i = 0; i < cycleList.size(); i++) {
				cycleId = cycleList.get(i);
				pstmt.setInt(1, cycleId);
				pstmt.setString(2, param.getString("projectId"));

				rs = pstmt.executeQuery();
				while (rs.next()) {
					count += rs.getInt(1);
				}
			}

			resultObj.put("planCaseCount", count);

			resultObj.put("demV", StringUtil.getDoubleString(resultObj.getInt("planCaseCount"), resultObj.getInt("caseCount")));

			String sqlCaseByCycleId = "select runState,count(runState) num from cycle_case where cycleId = ? and projectId =? group by runState";

			pstmt = conn.prepareStatement(sqlCaseByCycleId);

			// Run states 0, 2 and 3 get their own totals, and every other state is added into P4.
			// All four keys are preset to 0, so they exist even when a state never occurs.
			int P0 = 0;
			int P2 = 0;
			int P3 = 0;
			int P4 = 0;
			resultObj.put("P0", P0);
			resultObj.put("P2", P2);
			resultObj.put("P3", P3);
			resultObj.put("P4", P4);

			for (int i = 0; i < cycleList.size(); i++) {
				cycleId = cycleList.get(i);
				pstmt.setInt(1, cycleId);
				pstmt.setString(2, param.getString("projectId"));

				rs = pstmt.executeQuery();

				while (rs.next()) {
					switch (rs.getInt("runState")) {
						case 0:
							P0 += rs.getInt("num");
							resultObj.put("P0", P0);
							break;
						case 2:
							P2 += rs.getInt("num");
							resultObj.put("P2", P2);
							break;
						case 3:
							P3 += rs.getInt("num");
							resultObj.put("P3", P3);
							break;
						default:
							P4 += rs.getInt("num");
							resultObj.put("P4", P4);
							break;
					}
				}
			}
		}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return resultObj;
	}

	@Override
	public JSONArray countCycleCaseByPlanId(JSONObject param, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			// Case log rows for every run log of every set in the plan's cycles. Each row carries
			// the cycle id, so callers can group by cycle.
			ps = conn.prepareStatement("select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.cycleId as cycleId from " +
					"(select rl.run_log_id as runLogId,cs.cycleId from " +
					"(select cs.cycle_Id as cycleId,cs.pk_id as planCycleId from plan_cycle_set as cs inner join plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as cs " +
					"inner join " + setDatabase(projectId) + ".mcm_run_log_baseinfo as rl on rl.cycle_set_id = cs.planCycleId) as r " +
					"inner join " + setDatabase(projectId) + ".mcm_case_log_baseinfo as cl on r.runLogId = cl.log_run_baseinfo_id");
			ps.setInt(1, planId);
			rs = ps.executeQuery();

			JSONObject caseObj = null;
			while(rs.next())
			{
				caseObj = new JSONObject();
				caseObj.put("cycleId", rs.getString("cycleId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				cycleArr.add(caseObj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return cycleArr;
	}

	@Override
	public JSONArray countCycleReqByPlanId(JSONObject param, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			// Same requirement walk as countPlanReqByVersionId, but keyed per cycle of a single
			// plan. The distinct steps keep each requirement once per cycle.
			ps = conn.prepareStatement("select name,cycleId,rq_state from " + setDatabase(projectId) + ".requirement as r inner join " +
					"(select distinct(fk_req_id) as reqId,cycleId from " + setDatabase(projectId) + ".tc_req_scene as rs inner join " +
					"(select pk_id,name,run_state,cycleId,fk_scene_id as sceneId from " + setDatabase(projectId) + ".allcase as c inner join " +
					"(select distinct(TABLE_NAME),cycleId from " + setDatabase(projectId) + ".allset_set as ss inner join " +
					"(select cs.Set_Table_Name as set_name,c.pk_id as cycleId from plan_cycle_set as cs inner join plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as s " +
					"on ss.set_name = s.set_name) as s " +
					"on c.TABLE_NAME = s.TABLE_NAME) as c " +
					"on rs.pk_id = c.sceneId) as s " +
					"on r.rqid = s.reqId");
			ps.setInt(1, planId);
			rs = ps.executeQuery();

			JSONObject reqObj = null;
			while(rs.next())
			{
				reqObj = new JSONObject();
				reqObj.put("cycleId", rs.getString("cycleId"));
				reqObj.put("reqName", rs.getString("name"));
				reqObj.put("reqState", rs.getString("rq_state"));
				cycleArr.add(reqObj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return cycleArr;
	}

	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(
			int projectId,int attributeModule, Integer moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		try {

			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			// Visible attributes (visible_type 0) of the module type and template, keyed by
			// column_seq. When two rows share a column_seq, the later one replaces the earlier.
			// projectId does not enter the query.
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject " +
					" ap left join attribute a on ap.fk_attribute_id = a.id where a.visible_type = 0 " +
					"and ap.ap_moduleType =").append(moduleType).append(" and templet_id =").append(attributeModule).toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return attributeMap;
	}

	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,
															  Integer moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject " +
					" ap left join attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =").append(moduleType).append(" and projectId =").append(projectId).toString();
			rset = stmt.executeQuery(sql);
			// Returns null rather than an empty map when nothing matches. The first row creates
			// the map and the loop adds the rest.
			if (rset.next()) {
				attributeMap=new HashMap<Integer, AttriButeProject>();
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
			while (rset.next()) {
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}

		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return attributeMap;
	}

	@Override
	public List<String[]> getReqAttributeValue(Map<Integer, AttriButeProject> apMap, int rqId, int projectId) throws SQLException {
		List<String[]> valueList=null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// The column list comes from getCaseAttributes for the project: each attribute's
			// column index n becomes a column valueN of plan_attribute_value. Null is returned
			// when the project has no such attributes.
			List<AttriButeProject> list=getCaseAttributes(rqId,projectId);
			int i=0;
			if(list!=null&&list.size()>0){
				valueList=new ArrayList<String[]>();
				session = openSession();
				conn = session.connection();
				StringBuffer sb=new StringBuffer();
				sb.append("select ");
				for(AttriButeProject ap:list){
					// i only records that the first column has been written, so commas go between
					// columns. Indexes 2 and 5 give "select value2,value5".
					if(i>0){
						sb.append(",");
					}else{
						i++;
					}
					sb.append("value").append(ap.getColumIndex());
				}
				sb.append(" from plan_attribute_value where project_id=? and rqid=?");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setInt(1,projectId);
				pstmt.setInt(2, rqId);
				rset=pstmt.executeQuery();
				while(rset.next()){
					for(AttriButeProject ap:list){
						// Each row yields one {attributeId, value} pair per attribute, in the
						// attribute order.
						valueList.add(new String[]{ap.getAttributeId().toString(),rset.getString(new StringBuilder("value").append(ap.getColumIndex()).toString())});
					}
				}
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return valueList;
	}
	
	private List<AttriButeProject> getCaseAttributes(int rqId,int projectId){
		Session session = null;
		try{
			session = openSession();
			// Attribute definitions of module type 1 that belong to the project's template through
			// pm_project_info, mapped to AttriButeProject entities and ordered by Ap_order_Id.
			String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id where ap.Ap_moduleType = 1 and ppi.project_id = ?  order by Ap_order_Id";
			return session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, projectId).list();
		} finally {
			closeSession(session);
		}
		
	}

	@Override
	public void saveOrUpdateAttriBute(
			Map<Integer, AttriButeProject> apMap, int pkId, Integer projectId) {		

		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;		
		
		session = openSession();
		conn = session.connection();
		try{
			conn.setAutoCommit(false);
			boolean flag=false;
			StringBuffer sb=new StringBuffer();
			sb.append("select count(*) from plan_attribute_value where RQID=? and project_Id = ?");
			pstmt=conn.prepareStatement(sb.toString());
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			rset=pstmt.executeQuery();
			// The existing row is updated only when exactly one row exists for this id and
			// project. A count of 0 or more than 1 leads to an insert.
			if(rset.next()){
				if(rset.getInt(1)==1){
					flag=true;
				}
			}
			if(flag){
				Iterator<Map.Entry<Integer, AttriButeProject>> iter=apMap.entrySet().iterator();
				sb.delete(0, sb.length());
				// The SET list and the bindings walk the same map in the same order, so each
				// valueN=? lines up with its value. Keys 2 and 5 give "value2=?,value5=?",
				// followed by the id and the project id.
				while(iter.hasNext()){
					Map.Entry<Integer, AttriButeProject> entry=iter.next();
					AttriButeProject ap=entry.getValue();
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append("value").append(entry.getKey()).append("=?");
				}
				if(sb.length()>0){
					sb.append(" where RQID=? and project_Id = ?");
					String sql="update plan_attribute_value set ".concat(sb.toString());
					log.debug(sql);
					pstmt=conn.prepareStatement(sql);
					int index=1;
					iter=apMap.entrySet().iterator();
					while(iter.hasNext()){
						Map.Entry<Integer, AttriButeProject> entry=iter.next();
						AttriButeProject ap=entry.getValue();
						pstmt.setString(index++, ap.getValue());						
					}
					pstmt.setInt(index++, pkId);
					pstmt.setInt(index++, projectId);
					pstmt.execute();
				}
			}else{
				insertReqAttribute(apMap,projectId,pkId,conn);
			}
			conn.commit();
		}catch(SQLException e){
			// Errors are rolled back and logged but not rethrown, so callers see no failure.
			log.error(e.getMessage());
			try {
				log.error(e.getMessage());
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}
	
	private void insertReqAttribute(
			Map<Integer, AttriButeProject> apMap, int projectId,int reqId,Connection conn) throws SQLException{
		PreparedStatement pstmt=null;
		// Column and placeholder lists grow together from the map. Keys 2 and 5 give
		// "(RQID,project_ID,value2,value5) values (?,?,?,?)".
		StringBuffer columnSb=new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb=new StringBuffer().append("?,?");
		Iterator<Map.Entry<Integer, AttriButeProject>> iter=apMap.entrySet().iterator();		
		while(iter.hasNext()){
			Map.Entry<Integer, AttriButeProject> entry=iter.next();
			columnSb.append(",value").append(entry.getKey());
			valueSb.append(",?");
		}
		if(columnSb.length()>0){
			iter=apMap.entrySet().iterator();
			String sql="insert into plan_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")");
			log.debug(sql);
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			// Values are bound from index 3, after the id and the project id, in map iteration
			// order, which matches the column order built above.
			int columnIndex=3;
			while(iter.hasNext()){
				Map.Entry<Integer, AttriButeProject> entry=iter.next();
				AttriButeProject ap=entry.getValue();
				pstmt.setString(columnIndex++, ap.getValue());	
			}
			pstmt.execute();
		}
		if(pstmt!=null){
			pstmt.close();
		}
	}

	@Override
	public  Integer getReqIdBybugId(int bugId,Connection conn,String databaseName){
	
		Integer reqId=0;
		ResultSet rs = null;
		PreparedStatement ps=null;
		try{

			StringBuffer sql =new StringBuffer();
			// Follows bug, then case, then scene, then requirement through nested scalar
			// subqueries on the caller's connection. The table names are unqualified, so they
			// resolve in that connection's current schema. Returns 0 when nothing is found or
			// after a logged error.
			sql.append("select fk_req_id from ")
					.append("tc_req_scene ")
					.append("where pk_id = (select fk_scene_id from ")
					.append("allcase where pk_id = (select fk_case_id from ")
					.append("bug_table where id=?)")
					.append(")");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1,bugId);

			rs = ps.executeQuery();
			if(rs.next()){
				reqId = rs.getInt("fk_req_id");
			}

		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();

		}finally {
			closeSession(rs, ps, null, null);
		}

		return reqId;
	}

	/**
	 * Binds each cycle id, wrapped in prefix and suffix, to consecutive placeholders from index
	 * on, and returns the next free index so calls can be chained. Starting at 2 with three ids
	 * binds 2, 3 and 4 and returns 5.
	 */
	private static int setCycleIds(PreparedStatement pstmt, int index, List<String> cycleIds, String prefix, String suffix) throws SQLException {
		for (String cycleId : cycleIds) {
			pstmt.setString(index++, prefix + cycleId + suffix);
		}
		return index;
	}

	@Override
	public JSONArray qureyBugByVersionNew(List<String> cycleIds, int projectId, int pageIndex, int pageCount, int flag) // 通过版本号和项目id,查询该版本的缺陷列表
			throws SQLException {

		JSONArray arr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// An empty cycle list returns an empty array at once; the finally block still closes
			// the session opened above.
			if (cycleIds.size() <= 0) {
				return arr;
			}
			StringBuffer sql = new StringBuffer();
			StringBuffer sbCycle = new StringBuffer();
			for(String cycleId : cycleIds){
				if (sbCycle.length() > 0) {
					sbCycle.append(" or ");
				}
				// One "bug.fk_cycle_id = ?" per cycle, bound after the project id, starting at
				// index 2.
				sbCycle.append("bug.fk_cycle_id = ?");
			}
			
			sql.delete(0, sql.length());
			// repairTime is the number of whole hours between date_submitted and last_updated,
			// computed by TIMESTAMPDIFF(HOUR, ...).
			sql.append("SELECT bug.id bugId, bug.status,bug.date_submitted,bug.last_updated,bug.priority,bug.severity,bug.fk_case_id,bug.category,TIMESTAMPDIFF(HOUR,date_submitted,last_updated) repairTime ");   //查询bug的缺陷状态级别
			sql.append(" from bug_table bug ");
			sql.append(" WHERE bug.project_id = ? and(").append(sbCycle).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			setCycleIds(pstmt, 2, cycleIds, "", "");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				JSONObject bugJson = new JSONObject();
				bugJson.put("severity", rs.getInt("severity"));
				bugJson.put("priority", rs.getInt("priority"));
				bugJson.put("status", rs.getInt("status"));
				// The status code is stored twice, as status and as statusId.
				bugJson.put("statusId", rs.getInt("status"));
				bugJson.put("bugId", rs.getInt("bugId"));
				bugJson.put("category", rs.getString("category"));
				bugJson.put("date_submitted", rs.getString("date_submitted"));
				bugJson.put("repairTime", rs.getInt("repairTime"));
				arr.add(bugJson);
			}
		} catch (Exception e) {
			// Errors are logged and the bugs read so far are returned.
			log.error(e.getMessage());
			log.error(e.getMessage());      
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return arr;
	}

	@Override
	public JSONObject qureyBugByVersionObj(List<String> cycleIds, int projectId, int pageIndex, int pageCount) // 通过版本号和项目id,分页查询缺陷列表及缺陷总量
			throws SQLException {
		JSONArray arr = new JSONArray();
		JSONObject rj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// With no cycles the list under "returnInfo" is empty and "total" 0. There is no
			// catch here, so SQL errors reach the caller.
			if(cycleIds.size() == 0) {
				rj.put("returnInfo", arr);
				rj.put("total", 0);
				return rj;
			}
			StringBuffer sql = new StringBuffer();
			// The dictionary maps turn codes into labels. A code missing from its map yields a
			// null value in the JSON.
			Map<Integer, String> bugStatusMap = dataDao.loadDictionaryDataByPlname("bug_table_status");
			Map<Integer, String> bugSeverityMap = dataDao.loadDictionaryDataByPlname("bug_table_severity");
			Map<Integer, String> bugPriorityMap = dataDao.loadDictionaryDataByPlname("bug_table_priority");
			session = openSession();
			conn = session.connection();
			StringBuffer bugCycle = new StringBuffer();
			for(String cycleId : cycleIds){
				if (bugCycle.length() > 0) {
					bugCycle.append(" or ");
				}
				bugCycle.append(" bt.fk_cycle_id=?");
			}
			// The page is cut with "limit (pageIndex-1)*pageCount, pageCount", and pageIndex
			// starts at 1; page 3 of 20 rows gives "limit 40,20". The project id is spliced into
			// the text, so the cycle placeholders start at index 1.
			sql.append((new StringBuilder("select bt.id,bt.alias,bt.`status`,bt.priority,"  //查询bug的数据信息
					+ "bt.severity,su.login_id,su.user_name,pc.name as cycleName,tp.name as planName "
					+ "from bug_table bt  "
					+ "INNER JOIN plan_cycle pc on pc.pk_id = bt.fk_cycle_id "
					+ "LEFT JOIN testplan tp on tp.pk_id = pc.plan_id " 
					+ " LEFT JOIN sys_user su on su.id = bt.reporter_id "
					+ " where bt.project_id = ")).append(projectId).toString()).append(" and (").append(bugCycle + ")").append(" limit ").append(((pageIndex - 1) * pageCount)).append(",").append(pageCount);  	
			
					pstmt = conn.prepareStatement(sql.toString());
					setCycleIds(pstmt, 1, cycleIds, "", "");
					rs = pstmt.executeQuery();
					while (rs.next()) {
						JSONObject bugJson = new JSONObject();
						// reporter reads login【name】 and cycleName reads cycle【plan】.
						// String.valueOf keeps a null login or cycle name from throwing.
						bugJson.put("reporter", (new StringBuilder(String.valueOf(rs.getString("login_id")))).append("【").append(rs.getString("user_name")).append("】").toString());
						bugJson.put("severity", bugSeverityMap.get(rs.getInt("severity")));
						bugJson.put("priority", bugPriorityMap.get(rs.getInt("priority")));
						bugJson.put("status", bugStatusMap.get(rs.getInt("status")));
						bugJson.put("bugName", rs.getString("alias"));
						bugJson.put("bugId", rs.getInt("id"));
						bugJson.put("cycleName", (new StringBuilder(String.valueOf(rs.getString("cycleName")))).append("【").append(rs.getString("planName")).append("】").toString());
						arr.add(bugJson);
					}
					sql.delete(0, sql.length());
					// The count query repeats the joins and filters without the limit, and its
					// result becomes total for paging.
					sql.append((new StringBuilder("select count(bt.id) from bug_table bt  "
							+ "INNER JOIN plan_cycle pc on pc.pk_id = bt.fk_cycle_id "
							+ "LEFT JOIN testplan tp on tp.pk_id = pc.plan_id " 
							+ " LEFT JOIN sys_user su on su.id = bt.reporter_id "
							+ " where bt.project_id = ")).append(projectId).toString())
							.append(" and (").append(bugCycle + ")");   	//获取bug的数量
					pstmt = conn.prepareStatement(sql.toString());
					setCycleIds(pstmt, 1, cycleIds, "", "");
					rs = pstmt.executeQuery();
					while (rs.next()) {
						rj.put("total", rs.getInt(1));
					}
					rj.put("returnInfo", arr);
					rj.put("flag", true);
					} finally {
						closeSession(rs, pstmt, conn, session);
					}
						return rj;
		}

	public Integer qureyBugCountByVersion(List<String> cycleIds, int projectId, int flag) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb1 = new StringBuffer();
			for(String cycleId : cycleIds){
				if (sb1.length() > 0) {
					sb1.append(" or ");
				}
				// Cycle ids are matched with LIKE patterns, so an fk_cycle_id holding several
				// '#'-separated ids still matches, as written by updateCycleIdByBugId. With no
				// ids, 0 is returned before any query.
				sb1.append(" b1.fk_cycle_id like ?");
			}
			StringBuffer sql = new StringBuffer("select count(id) from bug_table b1").append(" where b1.project_id = ").append(projectId);
			if (sb1.length() > 0) {
				sql.append(" and (").append(sb1).append(")");
			} else {
				return count;
			}
			pstmt = conn.prepareStatement(sql.toString());
			// Each id is bound as %#id#%, so id 7 gives the pattern %#7#%.
			setCycleIds(pstmt, 1, cycleIds, "%#", "#%");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return count;
	}

	public JSONObject qureyBugCountByVersion(List<String> cycleIds, int projectId) throws SQLException {
		JSONObject user_bug = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			for(String cycleId : cycleIds){
				if (sb.length() > 0) {
					sb.append(" or");
				}
				sb.append(" fk_cycle_id like ?");
			}
			// Counts bugs per reporter_id over the same %#id#% patterns. The schema name is built
			// from a fixed prefix and the project id.
			String bug_sql = (new StringBuilder("select b1.reporter_id,count(b1.reporter_id)  from testcenter_"))
					.append(projectId)
					.append(".bug_table b1 where b1.project_id=").append(projectId)
					.append(" and (").append(sb.toString()).append(") group by b1.reporter_id").toString();
			pstmt = conn.prepareStatement(bug_sql);
			setCycleIds(pstmt, 1, cycleIds, "%#", "#%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Values are the counts as strings, keyed by reporter id.
				user_bug.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return user_bug;
	}

	public List<String> qureyCycleIds(String sql) throws SQLException {
		List<String> cycleIds = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// Runs the given SQL and collects its first column as strings. On any error the list
			// returned is empty or partial.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				cycleIds.add(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return cycleIds;
	}

	public Map<String, List<RoundDto>> qureyCaseData(List<String> cycleIds, int projectId) throws SQLException {
		Map<String, List<RoundDto>> cycleMap = new HashMap<String, List<RoundDto>>();
		DecimalFormat df = new DecimalFormat("#.##%");
		List<RoundDto> cycItem = null;
		RoundDto reqItem = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// orstr is the "pcs.cycle_Id = ?" chain. It appears once in each of the four subqueries,
		// so the ids are bound four times in that order; two cycles give eight placeholders.
		String orstr = "";
		for (int i = 0; i < cycleIds.size(); i++) {
			if (i > 0) {
				orstr += " or ";
			}
			orstr += "pcs.cycle_Id = ?";
		}
		// a1 counts cases per cycle and requirement. a2, a3 and a4 count those whose CASE_STATE is
		// 0, 2 and 3 and are left-joined, so a missing group reads back as 0 through getInt.
		String sql = (new StringBuilder(
				"select * from (select pcs.cycle_Id,pc.`name`,rq.RQID,rq.`NAME` rqName,ast.CASE_STATE ,count(ast.case_name) casecount from plan_cycle_set pcs "
						+ "INNER JOIN " + setDatabase(projectId) + ".allset_set ast on pcs.Set_Table_Name = ast.SET_NAME "
						+ "INNER JOIN " + setDatabase(projectId) + ".allcase ac on ast.TABLE_NAME = ac.TABLE_NAME "
						+ "INNER JOIN " + setDatabase(projectId) + ".tc_req_scene trs on ac.fk_scene_id = trs.pk_id "
						+ "INNER JOIN " + setDatabase(projectId) + ".requirement as rq on trs.fk_req_id = rq.RQID "
						+ "LEFT JOIN plan_cycle pc on pcs.cycle_Id = pc.pk_id "
						+ "WHERE ")).append(orstr)    		//查询案例数据，通过循环id
				.append(" GROUP BY pcs.cycle_Id,rq.RQID") 	
				.append(") a1 LEFT JOIN(").append("select pcs.cycle_Id, rq.RQID,count(ast.case_name) unexecuted from plan_cycle_set pcs ")
				.append("INNER JOIN " + setDatabase(projectId) + ".allset_set ast on pcs.Set_Table_Name = ast.SET_NAME ")
				.append("INNER JOIN " + setDatabase(projectId) + ".allcase ac on ast.TABLE_NAME = ac.TABLE_NAME ").append("INNER JOIN " + setDatabase(projectId) + ".tc_req_scene trs on ac.fk_scene_id = trs.pk_id ")
				.append("INNER JOIN " + setDatabase(projectId) + ".requirement as rq on trs.fk_req_id = rq.RQID ").append("WHERE (").append(orstr)
				.append(") and ast.CASE_STATE =0 GROUP BY pcs.cycle_Id,rq.RQID").append(") as a2 on a1.cycle_Id = a2.cycle_Id and a1.RQID = a2.RQID ")
				.append("LEFT JOIN(")
				.append("select pcs.cycle_Id, rq.RQID,count(ast.case_name) defeated from  plan_cycle_set pcs ")
				.append("INNER JOIN " + setDatabase(projectId) + ".allset_set ast on pcs.Set_Table_Name = ast.SET_NAME ").append("INNER JOIN " + setDatabase(projectId) + ".allcase ac on ast.TABLE_NAME = ac.TABLE_NAME ")
				.append("INNER JOIN " + setDatabase(projectId) + ".tc_req_scene trs on ac.fk_scene_id = trs.pk_id ").append("INNER JOIN " + setDatabase(projectId) + ".requirement as rq on trs.fk_req_id = rq.RQID ")
				.append("WHERE (").append(orstr).append(") and ast.CASE_STATE =2 GROUP BY  pcs.cycle_Id,rq.RQID").append(") as a3 on a1.cycle_Id = a3.cycle_Id and a1.RQID = a3.RQID ")
				.append("LEFT JOIN(")
				.append("select  pcs.cycle_Id, rq.RQID,count(ast.case_name) success from  plan_cycle_set pcs ")
				.append("INNER JOIN " + setDatabase(projectId) + ".allset_set ast on pcs.Set_Table_Name = ast.SET_NAME ").append("INNER JOIN " + setDatabase(projectId) + ".allcase ac on ast.TABLE_NAME = ac.TABLE_NAME ")
				.append("INNER JOIN " + setDatabase(projectId) + ".tc_req_scene trs on ac.fk_scene_id = trs.pk_id ").append("INNER JOIN " + setDatabase(projectId) + ".requirement as rq on trs.fk_req_id = rq.RQID ")
				.append("WHERE (").append(orstr).append(") and ast.CASE_STATE =3 GROUP BY  pcs.cycle_Id,rq.RQID").append(") as a4 on a1.cycle_Id = a4.cycle_Id and a1.RQID = a4.RQID ").toString();
		try {
			System.out.println(sql);
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			int paramIndex = 1;
			// The four binding passes follow the order of the four subqueries, each continuing
			// from the index the previous pass returned.
			for (int n = 0; n < 4; n++) {
				paramIndex = setCycleIds(pstmt, paramIndex, cycleIds, "", "");
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				reqItem = new RoundDto();
				reqItem.setCaseCount(rs.getInt("casecount"));
				reqItem.setExcuteNoThroughCount(rs.getInt("defeated"));
				reqItem.setExcuteThroughCount(rs.getInt("success"));
				reqItem.setNoExcuteCount(rs.getInt("unexecuted"));
				reqItem.setReqName(rs.getString("rqName"));
				// The pass rate is success over case count, formatted as a percentage with up to
				// two decimals; 3 of 4 gives 75%.
				reqItem.setExcuteThroughPro((df.format(Double.parseDouble((new StringBuilder(String.valueOf(reqItem.getExcuteThroughCount()))).toString())
						/ Double.parseDouble((new StringBuilder(String.valueOf(reqItem.getCaseCount()))).toString()))));
				// Results are grouped by cycle name, so two cycles with the same name share one
				// list.
				if (cycleMap.containsKey(rs.getString("name"))) {
					cycleMap.get(rs.getString("name")).add(reqItem);
				} else {
					cycItem = new ArrayList<RoundDto>();
					cycItem.add(reqItem);
					cycleMap.put(rs.getString("name"), cycItem);
				}
			}
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return cycleMap;
	}

	public void updateCycleIdByBugId(JSONObject param) throws SQLException {
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("id");
		JSONArray bugIds = param.getJSONArray("bugIds");
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			for (Object obj : bugIds) {
				JSONObject bugJson = JSONObject.fromObject(obj);
				// Appends the cycle id and a '#' to each bug's fk_cycle_id; for cycle 7 the text
				// grows by "7#". These are the values the %#7#% patterns of qureyBugCountByVersion
				// look for.
				String sql = (new StringBuilder("update testcenter_")).append(projectId)
						.append(".bug_table t1 set t1.fk_cycle_id=concat(t1.fk_cycle_id,'").append(cycleId).append("#') where t1.id=")
						.append(bugJson.getInt("bugId")).append(" and t1.project_id=").append(projectId).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();
			}
			conn.commit();
		} catch (Exception e) {
			// Any failure rolls back the connection and is rethrown as an SQLException that keeps
			// the cause.
			log.error(e.getMessage());
			if (conn != null) conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	public JSONObject getBugStatuId() { //获取缺陷状态中关闭、挂起对应的id
		System.out.println("查询缺陷状态-------------");
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject result = new JSONObject();
		// Both keys default to 0 and take the tx_index of the status whose description is one of
		// the two accepted labels for closed or for suspended. If several rows match, the last one
		// read wins.
		result.put("close", 0);
		result.put("hangup", 0);
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select tx_index,tx_desc from tx_pklistmemo where plname ='bug_table_status' and (tx_desc ='挂起' or tx_desc ='已挂起' or tx_desc ='已关闭' or tx_desc ='关闭')";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				if ("关闭".equals(rs.getString("tx_desc")) || "已关闭".equals(rs.getString("tx_desc"))) {
					result.put("close", rs.getInt("tx_index"));
				} else if ("挂起".equals(rs.getString("tx_desc")) || "已挂起".equals(rs.getString("tx_desc"))) {
					result.put("hangup", rs.getInt("tx_index"));
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return result;
	}

	@Override
	public JSONArray queryPlanProcessInfo(Integer planId, Integer projectId) throws SQLException {
			Connection conn = null;
			Session session = null;
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			JSONArray jsonArr = new JSONArray();
			try {
					session = openSession();
					conn = session.connection();
					//统计案例执行进度
					String sqlstr = "select pc.name,cc.cycleId,cc.runstate,count(runState) count from cycle_case cc  JOIN plan_cycle pc on cc.cycleId = pc.pk_id  where pc.plan_id = ?  GROUP BY cycleId,runState ORDER BY cycleId";
					log.debug(sqlstr);
					pstmt = conn.prepareStatement(sqlstr);
					pstmt.setInt(1, planId);
					rset = pstmt.executeQuery();
					JSONObject json = null;
					 Integer cycleId = null;
					while (rset.next()){
						// A new object starts on each new cycle id, and the previous object is
						// added to the array first.
						if(cycleId == null || !cycleId.equals(rset.getInt(2))){
							if(cycleId != null){
								jsonArr.add(json);
							}
								json = new JSONObject();
								json.put("cycleName", rset.getString(1));
								json.put("cycleId",rset.getString(2));
								json.put("exectedCaseNum",0);
								json.put("noExectedCaseNum", 0);
								cycleId = rset.getInt(2);
						}
						// State 0 gives the not-executed count, and every other state adds to
						// exectedCaseNum. Each state's count is also stored under its own code,
						// for example key "2".
						if(rset.getInt(3) == 0){
							json.put("noExectedCaseNum",rset.getInt(4));
						}else{
							json.put("exectedCaseNum", json.getInt("exectedCaseNum") + rset.getInt(4));
						}
						json.put(rset.getString(3), rset.getInt(4));
					}
					if(json != null){
						jsonArr.add(json);
					}
					return jsonArr;
			} finally {
					closeSession(rset, pstmt, conn, session);
			}
	}
	public JSONArray queryRunCycleCase(List<String> cycleIds, Integer planId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			// A null or empty cycleIds returns an empty array before any query.
			if (cycleIds == null || cycleIds.size() == 0) {
				return jsonArr;
			}
			String sqlstr = "select pc.name,cc.cycleId,cc.runstate,cc.userName,count(runstate),su.login_id,su.user_name from cycle_case cc "
					+ "  INNER JOIN plan_cycle pc on cc.cycleId = pc.pk_id "
					+ "  LEFT JOIN sys_user su on su.login_id = cc.userName "
					+ " where pc.plan_id = ? and cc.userName is not null GROUP BY cycleId,userName,runstate";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			rset = pstmt.executeQuery();
			JSONObject json = null;
			Integer cycleId = null;
			String userName = "";
			while (rset.next()) {
				// One object per pair of cycle and executor. A new object starts whenever either
				// value changes, so the rows are expected to arrive grouped by that pair.
				if (cycleId == null
						|| !cycleId.equals(rset.getInt(2))
						|| !userName.equals(rset.getString(4))) {
					if (cycleId != null) {
						jsonArr.add(json);
					}
					json = new JSONObject();
					json.put("cycleName", rset.getString(1));// cycleName
					json.put("cycleId", rset.getString(2));// cycleId
					//运行人分为两块
					json.put("runUser", rset.getString("login_id") + "【" + rset.getString("user_name") + "】");
					json.put("bugNum", 0);
					json.put("caseNum", 0);
					cycleId = rset.getInt(2);
					userName = rset.getString(4);
				}
				// Each run state is stored under its code with the count as a string, and caseNum
				// adds up all the states.
				json.put(rset.getString(3), rset.getString(5));// runstate
				json.put("caseNum", json.getInt("caseNum") + rset.getInt(5));// caseNum
			}
			if (json != null) {
				jsonArr.add(json);
			}
			//查询缺陷数量
			sqlstr = "SELECT COUNT(b.id),p.pk_id,su.login_id,su.user_name FROM plan_cycle p " +
					" LEFT JOIN bug_table b ON b.fk_cycle_id = p.pk_id " +
					" LEFT JOIN sys_user su on su.id = b.reporter_id " +
					" WHERE p.Plan_Id = ? AND b.project_id = ? GROUP BY p.pk_id,b.reporter_id";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				for (Object object : jsonArr) {
					JSONObject o = (JSONObject)object;
					if (o.getString("cycleId").equals(rset.getString(2)) && o.getString("runUser").equals(rset.getString(3)+"【"+rset.getString(4)+"】")) {
						o.put("bugNum", rset.getInt(1));
					}
				}
			}
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
		return jsonArr;
	}
	

	public void addCycleCase(Integer cycleId,Integer projectId,List<String[]> caseList) throws SQLException{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// Existing assignments are looked up first, so that only cases not yet in the cycle
			// get inserted. arr[3] holds the case pk_id.
			StringBuffer sql = new StringBuffer("select caseId from cycle_case where cycleId = ? ");
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" caseId = ?");
			}
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			Map<String, String> existMap = new HashMap<String, String>();
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			int paramIndex = 2;
			for (String[] arr : caseList) {
				pstmt.setString(paramIndex++, arr[3]);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				existMap.put(rset.getString(1), "");
			}
			// Removal goes through the iterator, so the caller's caseList itself shrinks to the
			// newly added cases. addCaseManual can then be given the same list.
			Iterator<String[]> it = caseList.iterator();
			while (it.hasNext()) {
				String[] str = it.next();
				if (existMap.containsKey(str[3])) {
					it.remove();
				}
			}
			sql.delete(0, sql.length());
			// New rows start with runState 0 and addtime set from StringUtil.getNow1(). They stay
			// unassigned until assignTarget sets an executor.
			sql.append("insert into cycle_case(cycleId,caseId,runState,projectId,addtime) values(?,?,0,?,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for (String[] arr : caseList) {
				pstmt.setInt(1, cycleId);
				pstmt.setInt(2, Integer.valueOf(arr[3]));
				pstmt.setInt(3, projectId);
				pstmt.setString(4, StringUtil.getNow1());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	//将用例移交到计划组执行
	public void addCaseManual(int projectId, List<String[]> caseList, int cycleId, Connection conn) throws SQLException {
		boolean isCommit = false;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// With a null conn the method opens its own session and commits, rolls back and closes
			// it itself. With a caller's connection, commit, rollback and closing are left to the
			// caller.
			if (conn == null) {
				session = openSession();
				conn = session.connection();
				isCommit = true;
			}
			conn.setAutoCommit(false);
			StringBuffer sb = new StringBuffer();
			List<ManualCase> listCaseManual = new ArrayList<ManualCase>();
			ManualCase manual = null;
			// Every query here joins cycle_case, so the cases must already be assigned to the
			// cycle (see addCycleCase). Manual steps are matched by table name from arr[1] and
			// carry the cycle_case id their copies will belong to.
			StringBuffer sql = new StringBuffer("SELECT cc.id,mc.* FROM " + setDatabase(projectId) + ".manualcase mc " +
					"LEFT JOIN " + setDatabase(projectId) + ".allcase ac ON mc.table_name=ac.TABLE_NAME AND ac.PROJECT_ID=mc.project_id " +
					"INNER JOIN cycle_case cc ON cc.caseId=ac.pk_id AND cc.projectId=ac.PROJECT_ID " +
					"WHERE mc.project_id=? and cc.cycleId = ?");
			//导入手工用例sql
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" mc.table_name = ?");
			}
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			int paramIndex = 3;
			for (String[] arr : caseList) {
				ps.setString(paramIndex++, arr[1]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				manual = new ManualCase();
				manual.setSequence(rs.getInt("mc.seq"));
				manual.setStep(rs.getString("mc.contant"));
				manual.setTableName(rs.getString("mc.table_name"));
				manual.setExpectedResult(rs.getString("mc.expected_result"));
				manual.setDesigner(rs.getString("mc.designer"));
				manual.setAuditor(rs.getString("mc.auditor"));
				manual.setPrecondition(rs.getString("mc.precondition"));
				manual.setDescription(rs.getString("mc.description"));
				manual.setCycleCaseId(rs.getInt("cc.id"));
				listCaseManual.add(manual);
			}
			sql.delete(0, sql.length());
			sb.delete(0, sb.length());
			//复制用例到sceneallcase sql
			sql.append("INSERT INTO sceneallcase (cycleId,pk_id,fk_scene_id,PROJECT_ID,RQID,GROUP_NAME,`NAME`,TABLE_NAME,VERSION,DESCRIPTION,AUDITING_STATE,precondition,is_Invalidation,case_RBT,created_User,created_Date,DEFAULT1,DEFAULT2,DEFAULT3,parent_id,`level`,tier,run_state,Case_Req_Impact,Case_order_Id,attribute_1,attribute_2,attribute_3,attribute_4,attribute_5,attribute_6,attribute_7,attribute_8,attribute_9,attribute_10,attribute_11,attribute_12,attribute_13,attribute_14,attribute_15,attribute_16,attribute_17,attribute_18,attribute_19,attribute_20,attribute_21,attribute_22,attribute_23,attribute_24,attribute_25,attribute_26,attribute_27,attribute_28,attribute_29,attribute_30) " +
					"SELECT cc.cycleId,ac.* FROM " + setDatabase(projectId) + ".allcase ac " +
					"INNER JOIN cycle_case cc ON cc.caseId=ac.pk_id AND cc.projectId=ac.PROJECT_ID WHERE ac.project_id=? and cc.cycleId = ?");
			// Copies the current allcase rows of the chosen cases (arr[3] ids) into sceneallcase,
			// tagged with the cycle id. getCaseNewInfo later refreshes these copies.
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" ac.pk_id = ?");
			}
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			paramIndex = 3;
			for (String[] arr : caseList) {
				ps.setString(paramIndex++, arr[3]);
			}
			ps.execute();
			
			sql.delete(0, sql.length());
			sb.delete(0, sb.length());
			//复制附件  sql
			sql.append("INSERT INTO scenecasefile(cycleId,id,ProjectId,Module_type,Module_Id,File_name,File_desc,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource,default1,default2,default3,default4,default5,remark)" +
					"SELECT cc.cycleId,fm.* FROM file_manage fm INNER JOIN cycle_case cc " +
					"ON cc.caseId=fm.Module_Id AND cc.projectId=fm.ProjectId " +
					"WHERE fm.Module_type=4 AND cc.projectId=? and cc.cycleId = ?");
			// Attachments of module type 4 belonging to the chosen cases are copied from
			// file_manage into scenecasefile in the same way.
			for (String[] arr : caseList) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				sb.append(" cc.caseId = ?");
			}
			if (sb.length() > 0) {
				sql.append(" and ( ");
				sql.append(sb).append(")");
			}
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			paramIndex = 3;
			for (String[] arr : caseList) {
				ps.setString(paramIndex++, arr[3]);
			}
			ps.execute();
			
			sql.delete(0, sql.length());
			// Manual steps are inserted in batches flushed at i = 100, 200 and so on, and the
			// final executeBatch sends the rest. Example: 250 steps flush 101, then 100, then 49.
			sql.append("insert into scenemanualcase (seq,contant,project_id,seq_case_id,table_name," +
					"expected_result,designer,auditor,precondition,description) values " +
					"(?,?,?,?,?,?,?,?,?,?)");
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < listCaseManual.size(); i++) {
				int m = 1;
				ManualCase mcase = listCaseManual.get(i);
				ps.setInt(m++, mcase.getSequence());
				ps.setString(m++, mcase.getStep());
				ps.setInt(m++, projectId);
				ps.setInt(m++, mcase.getCycleCaseId());
				ps.setString(m++, mcase.getTableName());
				ps.setString(m++, mcase.getExpectedResult());
				ps.setString(m++, mcase.getDesigner());
				ps.setString(m++, mcase.getAuditor());
				ps.setString(m++, mcase.getPrecondition());
				ps.setString(m++, mcase.getDescription());
				ps.addBatch();
				if (i > 0 && i % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			if (isCommit) {
				conn.commit();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			if (isCommit) {
				connRollBack(conn);
			}
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		}finally {
			// Only a connection opened here is closed. The last statement and result set are
			// closed in both cases.
			if(isCommit){
				closeSession(conn,session);
			}
			closeSession(rs,ps,null,null);
		}
	}
	
    public List<String[]> getCaseClazz(List<String> groupTierList,List<Integer> caseIdList,Integer projectId,Integer cycleId,int review) throws SQLException{
    	Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			session = openSession();
			conn = session.connection();
			// The cycle's current case ids are read once and passed to both lookups, so neither
			// returns cases already in the cycle.
			List<Integer> cycleCase = new ArrayList<Integer>();
			StringBuffer sql = new StringBuffer();
			sql.append("select caseId from cycle_case where cycleId = ? and projectId = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				cycleCase.add(rset.getInt(1));
			}
			caseList = getCaseByGroupId(groupTierList,conn, projectId, cycleId, review, cycleCase);
			List<String[]> tmpList = getCaseById(caseIdList, conn, projectId, cycleCase);
			// The group results and the id results are concatenated. Either may be null, and null
			// is returned when both are.
			if (caseList != null) {
				if (tmpList != null) {
					caseList.addAll(tmpList);
				}
			} else {
				caseList = tmpList;
			}
			return caseList;
		}finally{
			closeSession(null,null,conn,session);
		}
	}
	
	public List<String[]> getCaseByGroupId(List<String> groupTierList,Connection conn,Integer projectId,Integer cycleId,int review, List<Integer> cycleCase) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (groupTierList != null && groupTierList.size() > 0) {
				StringBuffer sql = new StringBuffer();
				// Selects level-1 cases whose tier starts with one of the given group tiers; each
				// tier is bound with a "%" suffix.
				sql.append("select ac.name,ac.table_name,ac.pk_id,auditing_state from " + setDatabase(projectId) + ".allcase ac where level=1 and ac.project_id= ? and (");
				int i = 0;
				for (String tier : groupTierList) {
					if (i > 0) {
						sql.append(" or ");
					}
					i++;
					sql.append("ac.tier like ?");
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				int paramIndex = 2;
				for (String tier : groupTierList) {
					pstmt.setString(paramIndex++, tier + "%");
				}
				rset = pstmt.executeQuery();
				while (rset.next()) {
					// The list is created on the first row even if that row is then filtered out,
					// so an empty but non-null list can come back.
					if (caseList == null) {
						caseList = new ArrayList<String[]>();
					}
					// With review 1, only cases whose auditing_state equals
					// ITestCaseDAO.AUDITING_STATE_FINISHED are kept.
					if(!(review == 1 && rset.getInt("auditing_state") != ITestCaseDAO.AUDITING_STATE_FINISHED)){
						// skip cases already in the cycle
						if(!cycleCase.contains(rset.getInt("pk_id"))){
							caseList.add(new String[] { rset.getString(1),rset.getString(2),"",rset.getString(3)});
						}
					}
				}
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}
	
	public List<String[]> getCaseById(List<Integer> caseIdList,Connection conn,Integer projectId,List<Integer> cycleCase) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (caseIdList != null && caseIdList.size() > 0) {
				// The result is an empty list, not null, when ids were given but none qualify.
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer();
				sql = new StringBuffer().append("select name,table_name,pk_id from " + setDatabase(projectId) + ".allcase where project_id = ? and (");
				int i = 0;
				for (Integer pkId : caseIdList) {
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					// The ids are spliced into the text as "pk_id=5 or pk_id=8". i only controls
					// where the " or " separators go.
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if(!cycleCase.contains(rset.getInt("pk_id"))){
						caseList.add(new String[] { rset.getString(1),rset.getString(2), "", rset.getString(3) });
					}
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}
    
    public JSONObject loadCycleByCase(Integer projectId,String userNmae){
    	JSONObject resultObj = new JSONObject();
    	Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<TestPlan> cycList = new ArrayList<TestPlan>();
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// Gathers three levels for the user: the cycles holding their cases, the type-2 plans
			// of those cycles with default4 0 or 1, and the type-1 versions above those plans.
			StringBuffer sql = new StringBuffer("select DISTINCT(cycleId),pc.name,plan_id from cycle_case as cc " +
					"LEFT JOIN plan_cycle as pc on cc.cycleId = pc.pk_id  where userName = ? and projectId = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userNmae);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestPlan plan = new TestPlan();
				plan.setPkId(rset.getInt("cycleId"));
				plan.setPlanName(rset.getString("name"));
				plan.setParentId(rset.getInt("plan_id"));
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				// Plan ids are collected into an OR chain while the cycles are read.
				sb.append("pk_id = ").append(rset.getInt("plan_id"));
				cycList.add(plan);
			}
			if (cycList.size() > 0) {
				List<TestPlan> planList = new ArrayList<TestPlan>();
				sql.delete(0, sql.length());
				sql.append("select pk_id,name,tier,default4 from testplan where (default4 = 0 or default4 = 1) and planType = 2 and project_Id = ? and (").append(sb).append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				sb.delete(0, sb.length());
				while (rset.next()) {
					TestPlan plan = new TestPlan();
					plan.setPkId(rset.getInt("pk_id"));
					plan.setPlanName(rset.getString("name"));
					plan.setTier(rset.getString("tier"));
					plan.setPlanStatus(rset.getString("default4"));
					planList.add(plan);
					if (sb.length() > 0) {
						sb.append(" or ");
					}
					// Version tiers are the first three characters of each plan tier; plan 004002
					// gives version 004.
					sb.append("tier = '").append(rset.getString("tier").substring(0, 3)).append("'");
				}
				List<TestPlan> verList = new ArrayList<TestPlan>();
				sql.delete(0, sql.length());
				if (sb.length() > 0) {
					sql.append("select pk_id,name,tier from testplan where planType = 1 and project_Id = ? and (").append(sb).append(")");
					pstmt = conn.prepareStatement(sql.toString());
					pstmt.setInt(1, projectId);
					rset = pstmt.executeQuery();
					while (rset.next()) {
						TestPlan plan = new TestPlan();
						plan.setPkId(rset.getInt("pk_id"));
						plan.setPlanName(rset.getString("name"));
						plan.setTier(rset.getString("tier"));
						verList.add(plan);
					}
				}
				
				// verList, planList and cycList are set only when the user has cycles in this
				// project.
				resultObj.put("verList", verList);
				resultObj.put("planList", planList);
				resultObj.put("cycList", cycList);
			}
			sql.delete(0, sql.length());
			JSONArray ra = new JSONArray();
			// The run-state list from the dictionary is always included, and the result is also
			// returned after a logged error.
			sql.append("SELECT tx_value,tx_desc,display,default1 FROM tx_pklistmemo WHERE plname='case_run_state'");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				JSONObject jo = new JSONObject();
				jo.put("id", rset.getString(1));
				jo.put("label", rset.getString(2));
				jo.put("runColor", rset.getString(3));
				jo.put("default1", rset.getString(4));
				ra.add(jo);
			}
			resultObj.put("runStateList",ra);
			return resultObj;
		}catch(SQLException e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return resultObj;
    }
	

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
			// Reads the plan id and name of the cycle. If several rows come back the last one
			// wins, and both stay "" when the cycle has no cases.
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
			// Login-to-name map of the users holding a role in the project. It is used to decorate
			// creator and executor names.
			String ustr = "SELECT DISTINCT(sur.user_id),su.login_id,su.user_name from sys_user_role AS sur INNER JOIN sys_user AS su on su.id = sur.user_id WHERE sur.project_id = ?";
			pstmt = conn.prepareStatement(ustr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				userMap.put(rset.getString("login_id"), rset.getString("user_name"));
			}

			// condition is appended as raw SQL directly after "cc.projectId = N", so it has to
			// begin with a connector such as " and ".
			StringBuffer sql = new StringBuffer("select cc.id,cc.cycleId,cc.caseId,c.name caseName,cc.userName,cc.runState,"
					+ "c.tier,c.parent_id,c.level,c.created_User,cc.runTime,cc.expectRunTime,c.attribute_1,c.attribute_2,c.attribute_3,"
					+ "c.attribute_4,c.attribute_5,c.attribute_6,c.attribute_7,c.attribute_8,c.attribute_9,c.attribute_10,c.attribute_11,"
					+ "c.attribute_12,c.attribute_13,c.attribute_14,c.attribute_15,c.attribute_16,c.attribute_17,c.attribute_18,"
					+ "c.attribute_19,c.attribute_20,c.attribute_21,c.attribute_22,c.attribute_23,c.attribute_24,c.attribute_25,c.attribute_26,"
					+ "c.attribute_27,c.attribute_28,c.attribute_29,c.attribute_30 from cycle_case as cc ").append(" INNER JOIN " + setDatabase(projectId) + ".allcase as c on cc.caseId = c.pk_id and c.project_Id = ")
					.append(projectId)
					.append(" where cc.cycleId = ? and cc.projectId = ").append(projectId);
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			// tag 1 adds paging: page 2 with 50 rows gives "LIMIT 50,50".
			if (tag == 1) {
				Integer pageIndex = obj.getInt("pageIndex");
				Integer pageCount = obj.getInt("pageCount");
				sql.append(" LIMIT " + (pageIndex - 1) * pageCount + "," + pageCount);
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Map<String, String> valueMap = new HashMap<String, String>(30);
				// attributeValue maps the keys "1" to "30" to the case's attribute_1 to
				// attribute_30 columns.
				for (int i = 1; i <= 30; i++) {
					valueMap.put(String.valueOf(i), rset.getString("attribute_" + i));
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
				// runTime is cut at the first '.', which drops the fractional seconds.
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

			// Same listing as loadCaseDataNew, but it reads the cycle's sceneallcase copies (level
			// 1 only) and takes user names from the sys_user joins. Attribute keys are Integers
			// here.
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
				// Each row maps the attribute numbers 1 to 30 to the copy's attribute values.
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
				// A null or empty executor gives an empty name; otherwise the name reads
				// login【name】.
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
			// Visible attributes of the module type and template. Index 6 of each row is
			// column_seq, which callers use as the attribute column number.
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
			// The attribute columns to select depend on the module's attributes. column_seq values
			// 3 and 7, for example, add ",c.attribute_3,c.attribute_7".
			List<Object[]> listObj = getAllAttributeForModule(projectId,moduleId,4);
			String attr = "";
			for (Object[] ob : listObj) {
				attr += ",c.attribute_" + ob[6];
			}
			closeSession(null, null, conn, session);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select DISTINCT cc.id,cc.caseId,c.name caseName,cc.userName,cc.runState," + 
					"c.tier,c.parent_id,c.level,su.user_name,c.created_User,su1.user_name createName,cc.runTime "+attr+" , cc.expectRunTime,act.pk_id actpkId from sceneallcase as c ")
							.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ")
							.append(" LEFT JOIN sys_user as su on cc.userName = su.login_id ")
							.append(" LEFT JOIN sys_user as su1 on c.created_User = su1.login_id ")
							.append(" left join " + setDatabase(projectId) + ".allcase act on c.pk_id = act.pk_id and c.project_id = act.project_id")
							.append(" where c.PROJECT_ID = ? and cc.cycleId = ? and c.`level` = 1 ");
			if (condition != null && !"".equals(condition)) {
				sql.append(condition);
			}
			// tier + "___" matches exactly one level down, so only direct children of the given
			// tier are returned.
			sql.append(" and c.tier like ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.setString(3, tier + "___");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// Copies whose case no longer exists in allcase (actpkId null) are skipped;
				// loadCaseDeleted lists those under a separate node.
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
			// Lists the distinct tiers of the cycle's case copies whose case still exists in
			// allcase. The contains check removes repeats left by grouping on both pk_id and tier.
			StringBuffer sql = new StringBuffer("select c.tier,act.pk_id from cycle_case as cc INNER JOIN sceneallcase as c on cc.caseId = c.pk_id and cc.projectId = c.project_Id ")
					.append("left join " + setDatabase(projectId) + ".allcase act on cc.caseId = act.pk_id and cc.projectId = act.project_id ")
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
				// A null pk_id from the left join means the case was removed from allcase, so its
				// tier is skipped.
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
			// Counts the distinct cases of the cycle. The sys_user joins make the su and su1
			// aliases available to condition, as in the list queries.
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
			// All cycle_case rows of the user in the project, across all cycles. The LEFT JOIN
			// keeps rows whose case is gone, with null name and tier.
			StringBuffer sql = new StringBuffer("select cc.id,cc.cycleId,cc.caseId,c.name caseName,cc.runState,"
					+ "c.tier,c.parent_id,c.level")
							.append(" from cycle_case as cc LEFT JOIN " + setDatabase(projectId) + ".allcase as c on cc.caseId = c.pk_id and cc.projectId = c.PROJECT_ID")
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

	/**
	 * 删除测试周期中的用例
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @param list 用例id列表
	 * @param path 用例附件根目录
	 */
	public void deleteCycleCase(Integer cycleId,Integer projectId,List<Integer> list,String path) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sb=new StringBuffer();//周期表中的caseId
			StringBuffer sb1=new StringBuffer();//来自scenemanualcase中pk_id手工用例表主键ID
			StringBuffer sb2=new StringBuffer();//来自scenecasefile中的Module_id
			// Three OR chains are built from the same ids: caseId for cycle_case, pk_id for the
			// scene copies, and Module_id for attachments. Ids 5 and 8 give " caseId = 5 or caseId
			// = 8".
			for(Integer id:list)
			{
				if(sb.length()>0)
				{
					sb.append(" or ");
					sb1.append(" or ");
					sb2.append(" or ");
				}
				sb.append(" caseId = ").append(id);
				sb1.append(" pk_id= ").append(id);
				sb2.append(" scenecasefile.Module_id= ").append(id);
			}
			session = openSession();
			conn = session.connection();
			// Runs in its own transaction. Callers such as deleteCycle therefore cannot roll this
			// work back together with their own.
			conn.setAutoCommit(false);

			// Manual-step copies are found through cycle_case by seq_case_id and limited to this
			// cycle. They have to go before the cycle_case rows are removed at the end.
			StringBuffer sql = new StringBuffer(
					"DELETE smc FROM ( scenemanualcase smc LEFT JOIN " + setDatabase(projectId) + ".allcase ac ON ( smc.project_id=ac.PROJECT_ID AND smc.table_name=ac.table_name ) left join cycle_case cc on smc.seq_case_id = cc.id ) WHERE smc.project_id=? and cc.cycleId = ? and (")
					.append(sb1.toString()).append(")"); 
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();
			sql.delete(0, sql.length());
			sql.append("DELETE FROM sceneallcase WHERE PROJECT_ID=? AND cycleId=? and (").append(sb1.toString()).append(")");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();
			
			//删除未被文件管理引用的用例附件目录
			sql.delete(0,sql.length());
			sql.append("SELECT scenecasefile.sc_id,scenecasefile.id,scenecasefile.Save_path,fm.id FROM scenecasefile LEFT JOIN file_manage fm ON scenecasefile.id=fm.id AND scenecasefile.ProjectId=fm.ProjectId AND scenecasefile.Module_Id=fm.Module_Id WHERE scenecasefile.ProjectId=? AND scenecasefile.cycleId=? AND (")
					.append(sb2.toString()).append(")");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			rset=pstmt.executeQuery();
			
			File tmpfile=null;
			while(rset.next())
			{
				// A file is removed from disk only when no file_manage row shares the attachment's
				// id, project and module. The path layout is path + projectId + "/" + Save_path.
				if(rset.getString("fm.id")==null)
				{
					String filePath =path.concat(projectId.toString()).concat("/").
							concat(rset.getString("scenecasefile.Save_path")) ;
					 tmpfile=new File(filePath);
					if(tmpfile.exists())
					{
						File[] childrenFile=tmpfile.listFiles();
						if(childrenFile!=null&&childrenFile.length>0)
						{
							for(int i=0;i<childrenFile.length;i++)
							{
								childrenFile[i].delete();
							}
						}
						tmpfile.delete();
					}	
				}  
			}			
			sql.delete(0,sql.length());
			sql.append("DELETE FROM scenecasefile WHERE ProjectId=? AND cycleId=? AND Module_type=4 AND (")
			.append(sb2.toString()).append(")");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();
			
			// History rows are removed through the cycle_case ids of the chosen cases, before
			// those cycle_case rows are deleted.
			String deleteCaseHistory = new StringBuilder(
					"DELETE FROM cycle_case_history WHERE fk_id in( SELECT a.id FROM (SELECT id from cycle_case where projectId =").append(projectId)
					.append(" and cycleId = ").append(cycleId).append(" AND (").append(sb.toString()).append("))a )").toString();
			pstmt = conn.prepareStatement(deleteCaseHistory);
			pstmt.executeUpdate();
			
			//项目中的步骤实际结果处理
			sql.delete(0, sql.length());
			// Step results are kept, but their factresult is blanked.
			sql.append(new StringBuilder("update step_factresult set factresult ='' where cycleId =")
					.append(cycleId).append(" and(").append(sb).append(")").toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.executeUpdate();		
			
			
			sql.delete(0, sql.length());
			// cycle_case rows go last, after every statement above that joins or selects them.
			sql.append("DELETE from cycle_case where projectId = ? and cycleId = ? and (").append(sb).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();			
			conn.commit();
		} catch (Exception e) {
			// The exception is logged, rolled back and rethrown to the caller.
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 分配用例
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @param userName 执行人
	 * @param list 用例id列表
	 * @param actionTime 预计执行日期
	 */
	public void assignTarget(Integer cycleId,Integer projectId,String userName,List<Integer> list,String actionTime) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sb = new StringBuffer();//周期表
			StringBuffer sb1 = new StringBuffer();//手工
			for(Integer id : list)
			{
				if(sb.length()>0)
				{
					//在sql后面拼 or 
					sb.append(" or ");
					sb1.append(" or ");
				}
				//拼语句
				sb.append(" caseId = ").append(id);
				sb1.append(" pk_id = ").append(id);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Assignment resets the cases: executor and expected date are set, runtime is cleared
			// and runState returns to 0.
			StringBuffer sql = new StringBuffer("update cycle_case set userName = ?,expectRunTime=?,runtime=null,runState=0 " +
					"where projectId = ? and cycleId = ? and (").append(sb).append(")");
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setString(1,userName);
			//预计执行日期，解析失败时取当前时间
			Date d = new Date();
			try {
				// actionTime is a yyyy-MM-dd date with midnight appended. If parsing fails, d
				// keeps the current time.
				d = sdf.parse(new StringBuilder(String.valueOf(actionTime)).append(" 00:00:00").toString());
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			pstmt.setString(2, sdf.format(d));
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, cycleId);
			pstmt.executeUpdate();
			
			conn.commit();
		}finally{
			closeSession(rset, pstmt, conn,session);
		}
	}
	
	/**
	 * 查询计划审核明细
	 * @param planId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadPlanReviewDetail(int planId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		// Review rows of the plan with a status other than 0. Status 1 and 2 get fixed labels, and
		// any other status has no desState.
		String sql = "SELECT `status`,reviewer,review_datetime FROM tc_scene_review WHERE `status`!=0 AND fk_scene_id = ? AND PROJECT_ID = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, planId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				if (rs.getInt("status")==1) {
					json.put("desState", "已审核");
				} else if(rs.getInt("status")==2){
					json.put("desState", "已拒绝");
				}
				// reviewer is shown as login[name] through getUserNameByid, or null when the user
				// is unknown.
				json.put("reviewer", getUserNameByid(rs.getInt("reviewer"), conn));
				json.put("reviewTime",rs.getString(3));
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 根据用户id查询用户登录名，格式为 登录名[用户名]
	 * @param userId 用户id
	 * @param conn 数据库连接
	 * @return 查不到时返回null
	 */
	private String getUserNameByid(int userId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT login_id,user_name FROM sys_user WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if (rs.next()) {
				// Uses square brackets, unlike the 【】 form used elsewhere in this class.
				return new StringBuilder(String.valueOf(rs.getString(1))).append("[")
						.append(rs.getString(2)).append("]").toString();
			}
			return null;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, null, null);
		}
		return null;
	}

	/**
	 * 根据周期id查询计划是否已开始执行
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @return 计划已有实际开始日期时为true
	 */
	public boolean queryPlanByCycleId(Integer cycleId,Integer projectId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		String sql = "select a.fact_startDate from testplan a inner join plan_cycle b on a.pk_id = b.plan_id where b.pk_id = ? and a.project_id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,cycleId);
			pstmt.setInt(2,projectId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// Becomes true when the cycle's plan has a fact_startDate. It stays false for an
				// unknown cycle or after a logged error.
				if(rset.getTimestamp(1) != null)
				{
					flag = true;
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}
	
	/**
	 * 设置计划状态为(执行中)，未开始的计划同时记录实际开始日期
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @param flag 计划是否已开始
	 */
	public void updatePlanStateByCycleId(Integer cycleId, Integer projectId, boolean flag) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Sets default4 of the cycle's plan to 1 and, if needed, its start date, in one
		// transaction. Errors are logged and not rethrown.
		String sql = "update testplan a set a.default4 = 1 where a.pk_id in " +
				"(select b.plan_id from plan_cycle b where b.pk_id = ?)";
		try {
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,cycleId);
			pstmt.executeUpdate();
			// The start date is written only when flag is false. Passing the result of
			// queryPlanByCycleId keeps an existing start date; the new date comes from
			// StringUtil.getNowShort().
			if(!flag)
			{
				sql = "update testplan a set a.fact_startDate = ? where a.pk_id in " +
						"(select b.plan_id from plan_cycle b where b.pk_id = ?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, StringUtil.getNowShort());
				pstmt.setInt(2,cycleId);
				pstmt.executeUpdate();				
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 查询测试计划分配用例数
	 * @param planId 测试计划id
	 * @return 用例数
	 */
	public int queryCaseByPlanId(int planId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		// Counts the cycle_case rows in all cycles of the plan. The result is 0 on error.
		String sql = "select count(*) from cycle_case where cycleId in (select a.pk_id from plan_cycle a inner join testplan b on a.Plan_Id=b.pk_id where b.pk_id = ? )";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				count = rset.getInt(1);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return count;
	}
	
	/**
	 * 获取测试计划下的实际执行用例记录
	 * @param planId 测试计划id
	 * @return
	 */
	public Map<String,Integer> getRunCase(int planId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String,Integer> runcase = new HashMap<String, Integer>();
		// Executed cases (runState not 0) per day, where the day is the first ten characters of
		// runTime. Rows without a runTime share the null key.
		String sql = "select count(id) as count,LEFT(runTime,10) as runTime from cycle_case where runState != 0 and cycleid in" +
				" (select a.pk_id from plan_cycle a inner join testplan b on a.Plan_Id=b.pk_id where b.pk_id = ? ) GROUP BY LEFT(runTime,10)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				runcase.put(rset.getString(2),rset.getInt(1));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return runcase;
	}
	
	/**
	 * 获取测试计划下的周期的序列图（周期task）
	 * @param param
	 * @return
	 */
	public List<TaskDto> getCycleGantt(JSONObject param) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String cycle_startDate = "";
		String cycle_endDate = "";
		String sql = "";
		TaskDto plan = new TaskDto();
		List<TaskDto> list = new ArrayList<TaskDto>();
		String planId = param.getString("planId");
		param.getString("startTime");
		param.getString("endTime");
		
		sql = "select MIN(StartDate),MAX(EndDate) from plan_cycle where Plan_Id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				cycle_startDate = rset.getString(1);
				cycle_endDate = rset.getString(2);
			}
			
			// Each cycle of the plan becomes a TaskDto with its id, name and planned dates, and
			// only this list is returned.
			sql = "select * from plan_cycle where plan_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				TaskDto cycle = new TaskDto();
				cycle.setuID(rset.getString("pk_id"));
				cycle.setName(rset.getString("name"));
				cycle.setExpectStart(rset.getTimestamp("startDate"));
				cycle.setExpectFinish(rset.getTimestamp("endDate"));
				list.add(cycle);
			}			
			plan.setChildren(list);	
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 查询实际开始时间，实际完成时间
	 * @param planId 测试计划id
	 * @return
	 */
	public TestPlanCycle queryCycleCaseByPlanId(int planId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Earliest and latest addTime of the cases in the plan's cycles, cut to yyyy-MM-dd. The
		// result is null when the plan has no cases or after an error.
		String sql = "select min(addTime) as startTime ,max(addTime) as endTime from cycle_case where cycleId in " +
				"(select pk_id from plan_cycle where Plan_Id = ?)";
		TestPlanCycle cycle = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				if(rset.getString(1) != null && rset.getString(2) != null)
				{
					cycle = new TestPlanCycle();
					cycle.setStartDateValue(rset.getString(1).substring(0,10));
					cycle.setEndDateValue(rset.getString(2).substring(0,10));
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return cycle;
	}
	
	/**
	 * 获取柱状图的数据
	 * @param planId 测试计划id
	 * @param projectId 项目id
	 * @return 柱状图的数据
	 */
	public JSONArray getChartData(int planId,Integer projectId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray list = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			String tmps = "";
			Map<String, Integer> map1 = new HashMap<String, Integer>();
			
				// run_date is grouped at full precision, so one day can span several rows. The
				// loop cuts it to ten characters and adds them up per day.
				StringBuffer sql = new StringBuffer(
						"select run_date,count(ch.pk_id) num from cycle_case_history as ch INNER JOIN cycle_case as cc on ch.fk_id = cc.id")
						.append(" INNER JOIN plan_cycle as pc on cc.cycleId = pc.pk_id INNER JOIN testplan as tp on pc.Plan_Id = tp.pk_id")
						.append(" where tp.pk_id = ? and tp.project_Id = ? and cc.projectId = ? GROUP BY ch.run_date");
				
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, planId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					tmps = rset.getString("run_date");
					tmps = tmps.substring(0,10);
					if (map1.containsKey(tmps)) {
						map1.put(tmps, map1.get(tmps) + rset.getInt("num"));
					} else {
						map1.put(tmps, rset.getInt("num"));
					}
				}
			JSONObject item = null;
			// Entry order follows HashMap iteration, not the date.
			for (String key : map1.keySet()) {
				item = new JSONObject();
				item.put("date", key);
				item.put("runCount", map1.get(key));
				list.add(item);
			}
			map1.clear();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	/**
	 * 判断属性是否必输
	 * @param jsonArr 属性列表
	 * @return true:存在未填写的必输属性 false:必输属性均已填写
	 */
	
	public boolean attributeIsRequired(JSONArray jsonArr) throws SQLException{
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray jsonArr2 = new JSONArray();
		String sql = "select id,required from attribute where ";
		String str ="";
		int i = 0,j = 0;
		// One "id = ?" per entry, and the ids are bound in the same order. An empty array leaves
		// nothing after "where", and the logged failure returns false.
		for(i = 0;i<jsonArr.size();i++)
		{
			if(str.length()>0)
			{
				str += " or id = ?";
			}
			else
			{
				str = " id = ?";
			}
		}
		sql += str;
		try{
			pstmt = conn.prepareStatement(sql);
			for(i = 0;i<jsonArr.size();i++)
			{
				pstmt.setString(i + 1, jsonArr.getJSONObject(i).getString("id"));
			}
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				JSONObject json = new JSONObject();
				json.put("id",rset.getString("id"));
				json.put("required", rset.getString("required"));
				jsonArr2.add(json);
			}
			// Returns true at the first required attribute (required 1) whose submitted value is
			// empty. Otherwise, and after a logged error, it returns false.
			for(j=0;j<jsonArr2.size();j++)
			{
				int required = jsonArr2.getJSONObject(j).getInt("required");
				String id = jsonArr2.getJSONObject(j).getString("id");
				for(Object object : jsonArr)
				{
					JSONObject o = (JSONObject)object;
					if(o.getString("id").equals(id) && required == 1)
					{
						String value = o.getString("value");
						if(value.equals("") || value == null)
						{
							return true;
						}
					}
				}
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	
	}
	
	/**
	 * 计划加载
	 * @return 始终为null
	 */
	@SuppressWarnings("unchecked")
	public JSONObject loadDataNew(Integer planId, Integer projectId, Integer tag)throws SQLException {
		return null;
	
	}
	

	  /**
	   * 根据用户id查询用户在项目中的角色ID列表
	   * @param projectId 项目id
	   * @param userId 用户id
	   * @return 角色ID列表
	   */
    public List<Integer> getRoleIdListByUserId(int projectId,int userId) throws SQLException{    	
    	List<Integer> roleIdList = new ArrayList<Integer>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Lists every role id the user holds in the project. The list is empty when there are
		// none.
		String sql = "SELECT role_id FROM sys_user_role WHERE project_id =? AND user_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			rs = ps.executeQuery();
			while (rs.next()) {
				roleIdList.add(rs.getInt("role_id"));
			}
			return roleIdList;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

    /**
     * 获取用例树
     * 已关联到该轮次的用例不返回；isReview 为1时，跳过未审核的一级用例
     */
    @SuppressWarnings("resource")
    @Override
    public JSONArray loadCaseTree(JSONObject param) throws Exception {
        JSONArray jsonArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        StringBuffer sqlstr = new StringBuffer();
        Connection conn = null;
        Session session = null;
        JSONObject json = null;
        try {
            Integer projectId = param.getInt("projectId");
            Integer parentId = param.getInt("parentId");
            Integer isReview = param.getInt("isReview");
            Integer cycleId = param.getInt("cycleId");
            List<Integer> cycleCase = new ArrayList<Integer>();
            session = openSession();
            conn = session.connection();
            // The cycle's current case ids are read first, so those cases are left out of the
            // tree.
            sqlstr.append("select caseId from cycle_case where cycleId = ? and projectId = ?");
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setInt(1, cycleId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while(rset.next()){
                cycleCase.add(rset.getInt(1));
            }
            sqlstr.delete(0, sqlstr.length());
            // Direct children of parentId in the project's allcase table, in pk_id order. The tree
            // is loaded one level per call.
            sqlstr.append("select ac.pk_id,ac.RQID,ac.tier,ac.name,ac.table_name,ac.description,ac.auditing_state,ac.precondition,ac.level,ac.parent_id from " + setDatabase(projectId) + ".allcase ac " + " where ac.parent_id = ? and ac.project_Id = ? order by pk_id");
            log.info("查询用例组:" + sqlstr.toString());
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setInt(1, parentId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                // Only level-1 cases are subject to the review filter; groups at other levels are
                // kept even when their auditing state is unfinished.
                if ((isReview == 1 && rset.getInt("auditing_state") != ITestCaseDAO.AUDITING_STATE_FINISHED && rset.getInt("level") == 1) || 
                		cycleCase.contains(rset.getInt("pk_id"))) 
                	continue;
                json = new JSONObject();
                json.put("id", rset.getInt("pk_id"));
                json.put("fkSceneId", rset.getString("RQID"));
                json.put("name", rset.getString("name"));
                json.put("table_name", rset.getString("table_name"));
                json.put("description", rset.getString("description"));
                json.put("auditing_state", rset.getInt("auditing_state"));
                json.put("precondition", rset.getString("precondition"));
                json.put("level", rset.getString("level"));
                json.put("tier", rset.getString("tier"));
                json.put("parentId", rset.getInt("parent_id"));
                jsonArr.add(json);
            }

        } catch (final SQLException ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            log.error(ex.getMessage());
            throw ex;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return jsonArr;
    }

    @Override
    public synchronized JSONObject outCycleCaseToExcel(JSONObject json) throws Exception {
        JSONObject resultObj = new JSONObject();
        Integer cycleId = json.getInt("cycleId");
        String path = json.getString("path");
        String fileName = json.getString("fileName");
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        // The sheet has a header row of eight columns followed by one row per history entry. The
        // method is synchronized, so exports on this instance run one at a time.
        HSSFWorkbook workbook = new HSSFWorkbook();
        /* create a new sheet */
        HSSFSheet shReqData = workbook.createSheet();
        /* set column width */
        for (int k = 0; k < 11; k++)
            shReqData.setColumnWidth(k, 5000);
        // Reused for the header row and then for each data row.
        HSSFRow rTitleRow = null;
        int colindex_1 = 0;
        //titles of Cycle sheet
        /* init the first row */
        rTitleRow = shReqData.createRow(0);
        createCell("项目名称", colindex_1++, rTitleRow);
        createCell("轮次名称", colindex_1++, rTitleRow);
        createCell("用例编号", colindex_1++, rTitleRow);
        createCell("用例名称", colindex_1++, rTitleRow);
        createCell("创建日期", colindex_1++, rTitleRow);
        createCell("执行人", colindex_1++, rTitleRow);
        createCell("用例状态", colindex_1++, rTitleRow);
        createCell("执行日期", colindex_1++, rTitleRow);
        //put data in Cycle sheet 
        int rowCount = 1;
        String value = "";
        boolean boo = false;
        colindex_1 = 0;
        // One row per execution history entry of the cycle, with project, cycle, case, executor
        // and state label. Ordering by cycle_case id keeps the entries of a case adjacent. The
        // cycle id is spliced into the text.
        String sql = "SELECT DISTINCT pe.`name` as projectName,pc.`name` as cycleName,cc.caseId as caseId,s.name as caseName," + "su.login_id as loginId,  su.user_name as userName," + "tp.tx_desc as caseStateName,cc.addTime as addTime,cch.run_date as run_date " + " from cycle_case_history cch " + " INNER JOIN cycle_case cc on cch.fk_id = cc.id " + "INNER JOIN pm_eps pe on cc.projectId = pe.id " + " INNER JOIN plan_cycle pc on cc.cycleId = pc.pk_id " + " INNER JOIN sceneallcase s on cc.caseId = s.pk_id and cc.cycleId = s.cycleId " + " INNER JOIN tx_pklistmemo tp on cch.case_state = tp.tx_value and tp.plname = 'case_run_state' " + " INNER JOIN sys_user su on cch.run_user = su.login_id " + " where cc.cycleId = " + cycleId + " ORDER BY cc.id ";
        try {
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            int index = 0;//列索引
            Integer caseId = 0;
            if (rset.wasNull()) {
                return resultObj;
            }
            while (rset.next()) {
                index = 0;
                rTitleRow = shReqData.createRow(rowCount++);
                // The first row of each case fills the five case columns. Later rows of the same
                // case skip them, so a case run three times shows its name once.
                if (rset.getInt("caseId") != caseId) {
                    createCell(rset.getString("projectName"), index++, rTitleRow);
                    createCell(rset.getString("cycleName"), index++, rTitleRow);
                    createCell("" + rset.getInt("caseId"), index++, rTitleRow);
                    createCell(rset.getString("caseName"), index++, rTitleRow);
                    createCell(rset.getString("addTime"), index++, rTitleRow);
                } else {
                    index += 5;
                }
                createCell("" + rset.getString("loginId") + "[" + rset.getString("userName") + "]", index++, rTitleRow);
                createCell(rset.getString("caseStateName"), index++, rTitleRow);
                // run_date is written as separate date and time text joined by a space.
                createCell(rset.getDate("run_date") + " " + rset.getTime("run_date"), index++, rTitleRow);
                caseId = rset.getInt("caseId");
            }
            // out put to the excel file and make the excelCreate
            resultObj.put("fileName", fileName);
            FileOutputStream fos = null;
            // 导出文件存放在path下的file文件夹中
            path = path.concat("file/");
            resultObj.put("path", path);
            // The export goes to path + "file/", and the directory is created when missing.
            File file = new File(path);
            if (!file.exists())
                file.mkdir();
            File outFile = new File(path.concat(fileName));
            // The canonical output path must lie inside that directory. A fileName that resolves
            // outside it, such as "../x.xls", is refused with an IOException.
            String baseDir = file.getCanonicalPath();
            if (!baseDir.endsWith(File.separator))
                baseDir = baseDir.concat(File.separator);
            if (!outFile.getCanonicalPath().startsWith(baseDir))
                throw new IOException("Invalid file name: " + fileName);
            fos = new FileOutputStream(outFile);
            // The stream is closed even when writing fails.
            try {
                workbook.write(fos);
            } finally {
                fos.close();
            }

        } catch (final FileNotFoundException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (final IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (final SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return resultObj;
    }

    protected void createCell(String name, int column, HSSFRow rTitleRow) {
        // Writes name as rich text into the given column of the row.
        HSSFCell cTitleCell = rTitleRow.createCell(column);
        HSSFRichTextString hrts = new HSSFRichTextString(name);
        cTitleCell.setCellValue(hrts);
    }

    @Override
    public JSONObject getCaseNewInfo(int projectId, int cycleId, List<Integer> caseIds, String path, int reviewOnline) {
        JSONObject returnJson = new JSONObject();
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            session = openSession();
            conn = session.connection();
            // All refresh steps share one transaction that is committed at the end. Any error is
            // logged and reported through flag false and a fixed message.
            conn.setAutoCommit(false);
            StringBuffer ids = new StringBuffer();
            StringBuffer caseids = new StringBuffer();
            StringBuffer fileids = new StringBuffer(); //附件的Module_Id		
            // Three OR chains are built from the case ids: pk_id for allcase and the copies,
            // caseId for cycle_case, and Module_id for attachments.
            for (Integer id : caseIds) {
                if (ids.length() > 0) {
                    ids.append(" OR pk_id=").append(id);
                    caseids.append(" OR caseId=").append(id);
                    fileids.append(" OR scenecasefile.Module_id= ").append(id);
                } else {
                    ids.append(" pk_id=").append(id);
                    caseids.append(" caseId=").append(id);
                    fileids.append(" scenecasefile.Module_id= ").append(id);
                }
            }

            //获取最新用例信息
            StringBuffer attr = new StringBuffer();
            StringBuffer attrC = new StringBuffer();
            // attr lists attribute_1 to attribute_30 for the select, and attrC holds the matching
            // "attribute_n=?" assignments for the update.
            for (int i = 1; i < 31; i++) {
                attr.append(",attribute_").append(i);
                attrC.append(",attribute_").append(i).append("=?");
            }
            String sql = "SELECT pk_id,NAME,DESCRIPTION,precondition,AUDITING_STATE" + attr.toString() + " FROM " + setDatabase(projectId) + ".allcase WHERE PROJECT_ID=? AND (" + ids.toString() + ")";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            rSet = pstmt.executeQuery();
            List<CaseBean> caselist = new ArrayList<CaseBean>();
            int r = 0;
            boolean isCaseSafe = true; //所选用例是否都已评审
            while (rSet.next()) {
                r = 0;
                CaseBean bean = new CaseBean();
                // r walks the columns in select order: pk_id, name, description, precondition,
                // auditing state, then the 30 attributes.
                bean.setPkId(rSet.getInt(++r));
                bean.setCaseName(rSet.getString(++r));
                bean.setDescription(rSet.getString(++r));
                bean.setPrecondition(rSet.getString(++r));
                bean.setSceneId(rSet.getString(++r)); //用例状态，线上评审时须为2
                // With reviewOnline 1, any case whose auditing state is not "2" stops the refresh
                // before anything is written.
                if (reviewOnline == 1 && !bean.getSceneId().equals("2")) {
                    isCaseSafe = false;
                    break;
                }
                for (int i = 1; i < 31; i++) {
                    bean.setAttributeMap(i, rSet.getString(++r));
                }
                caselist.add(bean);
            }
            if (!isCaseSafe) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "当前项目为线上评审项目，所选用例中包含未评审状态的用例，无法完成更新!");
                return returnJson;
            }
            //更新用例信息
            //sceneallcase
            String sql1 = "UPDATE sceneallcase SET NAME=?,DESCRIPTION=?,precondition=?,AUDITING_STATE=?" + attrC.toString() + " WHERE cycleId=? AND pk_id=? AND PROJECT_ID=?";
            // Overwrites the cycle's sceneallcase copies with the current allcase values; the 30
            // attributes are bound between the fixed fields and the keys.
            pstmt = conn.prepareStatement(sql1);
            for (CaseBean bean : caselist) {
                int r1 = 0;
                pstmt.setString(++r1, bean.getCaseName());
                pstmt.setString(++r1, bean.getDescription());
                pstmt.setString(++r1, bean.getPrecondition());
                pstmt.setString(++r1, bean.getSceneId());
                Map<Integer, String> map = bean.getAttributeMap();
                for (int i = 1; i < 31; i++) {
                    pstmt.setString(++r1, map.get(i));
                }
                pstmt.setInt(++r1, cycleId);
                pstmt.setInt(++r1, bean.getPkId());
                pstmt.setInt(++r1, projectId);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            //cycle_case
            sql1 = "UPDATE cycle_case SET runState=0,userName=null,expectRunTime=null,runTime=null WHERE cycleId=" + cycleId + " AND (" + caseids.toString() + ")";
            // The refreshed cases are reset in the cycle: unassigned, with no expected or actual
            // run time, and runState 0.
            pstmt = conn.prepareStatement(sql1);
            pstmt.executeUpdate();
            //删除原手工用例信息
            sql1 = "DELETE smc FROM ( scenemanualcase smc LEFT JOIN " + setDatabase(projectId) + ".allcase ac ON ( smc.project_id=ac.PROJECT_ID AND smc.table_name=ac.table_name ) left join cycle_case cc on smc.seq_case_id = cc.id ) WHERE smc.project_id=? and cc.cycleId = ? and (" + ids.toString() + ")";
            // The old manual-step copies of these cases are deleted and then re-read from
            // manualcase, just as addCaseManual copied them.
            pstmt = conn.prepareStatement(sql1);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            pstmt.executeUpdate();
            List<ManualCase> listCaseManual = new ArrayList<ManualCase>();
            ManualCase manual = null;
            //获取最新的手工用例列表
            sql1 = "SELECT cc.id,mc.* FROM " + setDatabase(projectId) + ".manualcase mc LEFT JOIN " + setDatabase(projectId) + ".allcase ac ON mc.table_name=ac.TABLE_NAME AND ac.PROJECT_ID=mc.project_id INNER JOIN cycle_case cc ON cc.caseId=ac.pk_id AND cc.projectId=ac.PROJECT_ID WHERE mc.project_id=? and cc.cycleId = ? AND(" + ids.toString() + ")";
            // Each step carries the cycle_case id of its case, which becomes seq_case_id in the
            // copy.
            pstmt = conn.prepareStatement(sql1);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            rSet = pstmt.executeQuery();
            while (rSet.next()) {
                manual = new ManualCase();
                manual.setSequence(rSet.getInt("mc.seq"));
                manual.setStep(rSet.getString("mc.contant"));
                manual.setTableName(rSet.getString("mc.table_name"));
                manual.setExpectedResult(rSet.getString("mc.expected_result"));
                manual.setDesigner(rSet.getString("mc.designer"));
                manual.setAuditor(rSet.getString("mc.auditor"));
                manual.setPrecondition(rSet.getString("mc.precondition"));
                manual.setDescription(rSet.getString("mc.description"));
                manual.setCycleCaseId(rSet.getInt("cc.id"));
                listCaseManual.add(manual);
            }
            //插入手工用例列表
            sql1 = "insert into scenemanualcase (seq,contant,project_id,seq_case_id,table_name,expected_result,designer,auditor,precondition,description) values (?,?,?,?,?,?,?,?,?,?)";
            // Inserted in batches flushed at i = 100, 200 and so on, with a final flush for the
            // rest.
            pstmt = conn.prepareStatement(sql1);
            for (int i = 0; i < listCaseManual.size(); i++) {
                int count = 1;
                ManualCase mcase = listCaseManual.get(i);
                pstmt.setInt(count++, mcase.getSequence());
                pstmt.setString(count++, mcase.getStep());
                pstmt.setInt(count++, projectId);
                pstmt.setInt(count++, mcase.getCycleCaseId());
                pstmt.setString(count++, mcase.getTableName());
                pstmt.setString(count++, mcase.getExpectedResult());
                pstmt.setString(count++, mcase.getDesigner());
                pstmt.setString(count++, mcase.getAuditor());
                pstmt.setString(count++, mcase.getPrecondition());
                pstmt.setString(count++, mcase.getDescription());
                pstmt.addBatch();
                if (i > 0 && i % 100 == 0)
                    pstmt.executeBatch();
            }
            pstmt.executeBatch();
            //更新附件
            sql1 = "SELECT scenecasefile.sc_id,scenecasefile.id,scenecasefile.Save_path,fm.id FROM scenecasefile LEFT JOIN file_manage fm ON scenecasefile.id=fm.id AND scenecasefile.ProjectId=fm.ProjectId AND scenecasefile.Module_Id=fm.Module_Id WHERE scenecasefile.ProjectId=? AND scenecasefile.cycleId=? AND (" + fileids.toString() + ")";
            // Attachment files without a file_manage row are removed from disk, using the same
            // path layout as in deleteCycleCase.
            pstmt = conn.prepareStatement(sql1.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            rSet = pstmt.executeQuery();
            while (rSet.next()) {
                if (rSet.getString("fm.id") == null) {
                    //删除附件物理文件
                    String filePath = path.concat(projectId + "").concat("/").concat(rSet.getString("scenecasefile.Save_path"));
                    File tmpfile = new File(filePath);
                    if (tmpfile.exists()) {
                        File[] childrenFile = tmpfile.listFiles();
                        if (childrenFile != null && childrenFile.length > 0) {
                            for (int i = 0; i < childrenFile.length; i++)
                                childrenFile[i].delete();
                        }
                        tmpfile.delete();
                    }
                }
            }
            //删除用例关联所有文件 
            sql1 = "DELETE FROM scenecasefile WHERE ProjectId=? AND cycleId=? AND Module_type=4 AND (" + fileids.toString() + ")";
            // All type-4 attachment rows of these cases in the cycle are removed and then copied
            // again from file_manage.
            pstmt = conn.prepareStatement(sql1.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            pstmt.executeUpdate();

            //插入用例关联文件
            sql1 = "INSERT INTO scenecasefile(cycleId,id,ProjectId,Module_type,Module_Id,File_name,File_desc,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource,default1,default2,default3,default4,default5,remark)" + "SELECT cc.cycleId,fm.* FROM file_manage fm INNER JOIN cycle_case cc ON cc.caseId=fm.Module_Id AND cc.projectId=fm.ProjectId WHERE fm.Module_type=4 AND cc.projectId=? and cc.cycleId = ? and(" + caseids.toString() + ")";
            // The re-copy joins cycle_case, so it picks up only the cases still assigned to this
            // cycle.
            pstmt = conn.prepareStatement(sql1);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            pstmt.execute();
            conn.commit();
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "用例更新失败!");
            e.printStackTrace();
        } finally {
            this.closeSession(rSet, pstmt, conn, session);
        }
        return returnJson;
    }

	@Override
	public JSONArray getDefaultField(int projectId, int cycleId) {
		// The first four filter fields are fixed: case id and name (type 1), and run time and
		// expected run time (type 2).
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
			// Run-state choices start with not executed = 0, followed by the dictionary states.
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
			// Creator choices are the distinct creators of the cycle's cases that have a sys_user
			// row.
			String createdUser_sql = new StringBuilder("")
				.append("select DISTINCT su.id,su.login_id,su.user_name from " + setDatabase(projectId) + ".allcase a  INNER JOIN cycle_case c on c.caseId = a.pk_id and c.projectId = a.PROJECT_ID  INNER JOIN sys_user su on su.login_id = a.created_User  where a.PROJECT_ID = ")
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
			// Executor choices begin with an unassigned entry whose value is an empty string. The
			// distinct executors of the cycle follow.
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
			// The not-executed entry holds the number 0, while the dictionary entries carry their
			// values as strings.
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
			// One "column_seq = ?" per custom field, each bound with that field's fieldId in the
			// same order.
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
				// Stays null when no attribute matches.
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
		// An empty list answers false without a query.
		if (caseIds.isEmpty()) return false;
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
				// Case ids are spliced into the text as " fk_case_id=5 OR  fk_case_id=8". The
				// count covers only bugs of this project recorded on this cycle.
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
			String sql = "SELECT cc.caseId,a.pk_id FROM cycle_case cc LEFT JOIN " + setDatabase(projectId) + ".allcase a ON "
					+ "cc.caseId = a.pk_id AND cc.projectId = a.PROJECT_ID WHERE cc.projectId = ? AND cc.cycleId = ? ";
			// condition is appended as raw SQL and must be "" rather than null.
			if (!condition.equals("")) {
				sql += condition;
			}
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// getInt returns 0 for SQL NULL, so a 0 from the left join marks a cycle case
				// whose allcase row is gone.
				if (rs.getInt(2)==0) {
					//这样判断该case是已经被删除的case
					if (deltedCase.length()>0) {
						deltedCase.append(" OR ");
					}
					deltedCase.append(" c.pk_id=").append(rs.getInt(1));
				}
			}
			// Returns null when the cycle has no deleted cases.
			if (deltedCase.length()==0) {
				return null;
			}
			//新建一个节点，用来显示“已删除用例”
			delGroup = new Allcase();
			// A synthetic group node with pk_id -1 and tier 000 holds the deleted cases as
			// children. It is filled from the cycle's sceneallcase copies, which remain after the
			// case itself is gone.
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
			// One batch covers all plans, is flushed every 100 entries and is committed together.
			// The method always returns null.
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
			// On failure the batch is rolled back and the exception rethrown.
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
			// The version is the row whose tier equals the first three characters of the given
			// tier. If several rows match, the last one wins, and missing dates become "".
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

				@Override
				@SuppressWarnings("unchecked")
				public List<Map<String, String>> getCaseByRunLogId(int projectId, List runLogIdList, String lang)
				throws SQLException {
					List<Map<String, String>> caseList = new ArrayList<Map<String, String>>();
						String database = setDatabase(projectId);
						Session session = openSession();
						Connection conn = session.connection();
						PreparedStatement ps = null;
						ResultSet rs = null;
						try {
						String runLogIdStr = "";//日志Id列表
						int runLogIdListLen = runLogIdList.size();
						String value = null;
						// runLogIdStr becomes " and (lc.log_run_baseinfo_id = ? or ...)". It is
						// appended only when ids exist, and the ids are bound in order as strings.
						runLogIdStr += " and";
						//日志ID列表
						for(int i = 0; i < runLogIdListLen; i++) {
							if (i == 0) {
								runLogIdStr += " (lc.log_run_baseinfo_id = ?";
							} else {
								runLogIdStr += " or lc.log_run_baseinfo_id = ?";
							}
						}
						runLogIdStr += ")";
						StringBuffer sql = new StringBuffer("SELECT c.pk_id,c.name,c.run_state,lc.case_error_desc,c.fk_scene_id,lr.run_name FROM  " + database +
							".mcm_run_log_baseinfo as lr ");
						sql.append("inner join " + database + ".mcm_case_log_baseinfo as lc on lr.run_log_id = lc.log_run_baseinfo_id ");
						sql.append("inner join " + database + ".allcase as c on lc.log_source_id = c.pk_id ");
						sql.append("where c.project_id = " + projectId + " ");
						if (runLogIdListLen > 0) {
							sql.append(runLogIdStr);
						}
						sql.append(" order by c.pk_id");
						ps = conn.prepareStatement(sql.toString());
						//绑定日志ID参数
						for(int i = 0; i < runLogIdListLen; i++) {
							ps.setString(i + 1, runLogIdList.get(i).toString());
						}
						rs = ps.executeQuery();
						String sceneIdStr = "";
						sceneIdStr += " and (";
						int index = 0;
						while (rs.next()) {
							Map<String, String> testCase = new HashMap<String, String>();
							testCase.put("caseId", rs.getString(1));
							testCase.put("caseName", rs.getString(2));
							testCase.put("caseState", rs.getString(3));
							//没有被执行
							if (rs.getInt(3) == 0) {
							// States 0, 2 and 3 get localized labels from TCLang. Any other state
							// has no caseStateStr.
							value = TCLang.getString("tcPlanDao.notRun",lang);
							testCase.put("caseStateStr", value);
							}
							//成功
							if (2 == rs.getInt(3)) {
							value = TCLang.getString("tcPlanDao.success",lang);
							testCase.put("caseStateStr", value);
							}
							//失败
							if (3 == rs.getInt(3)) {
							value = TCLang.getString("tcPlanDao.fails",lang);
							testCase.put("caseStateStr", value);
							}
							testCase.put("reqId", "");
							testCase.put("reqName", "");
							testCase.put("caseError", rs.getString(4) == null ? "" : rs.getString(4));
							testCase.put("sceneId", rs.getString(5) == null ? "" : rs.getString(5));
							testCase.put("runName", rs.getString(6));
							caseList.add(testCase);
							// sceneIdStr collects the scene ids of all cases into one OR chain for
							// the requirement query.
							if (index == 0) {
								sceneIdStr += " s.pk_id = " + rs.getString(5);
								index += 1;
							} else {
								sceneIdStr += " or s.pk_id = " + rs.getString(5);
							}
						}
						sceneIdStr += ")";
						//关闭相关对象
						rs.close();
						ps.close();
						sql = new StringBuffer("SELECT s.pk_id,r.rqId,r.name FROM " + database + ".tc_req_scene as s ");
						sql.append("inner join " + database + ".requirement as r on s.fk_req_id = r.rqid ");
						sql.append("where s.project_id = " + projectId + " ");
						sql.append("and r.project_id = " + projectId + " ");
						// Requirements are fetched for those scenes. Each case whose sceneId
						// equals the row's scene pk_id gets reqId and reqName, and cases without a
						// match keep empty strings.
						if (caseList.size() > 0) {
							sql.append(sceneIdStr);
						}
						ps = conn.prepareStatement(sql.toString());
						rs = ps.executeQuery();
						while (rs.next()) {
						for(Map<String, String> caseObj : caseList) {
						//共同的场景ID才能设置需求ID,需求名称
						if (rs.getString(1).equals(caseObj.get("sceneId"))) {
						caseObj.put("reqId", rs.getString(2));
						caseObj.put("reqName", rs.getString(3));
						}
						}
						}
						} finally {
							this.closeSession(rs, ps, conn, session);
						}
					return caseList;
				}

				@Override
				public String getRunNameByPlanId(Integer cycleId,Integer projectId) throws SQLException {
					String database=this.setDatabase(projectId);
					Session session=this.openSession();
					Connection conn = session.connection();
					Statement sm=null;
					ResultSet rs=null;
					StringBuffer condition=new StringBuffer();
					try {
						// Returns an OR chain such as runname='a' or runname='b', built from the
						// allrun rows whose sourceDB is the given cycle, newest start first. It is
						// "" when there are none. getDemTotaByCycle takes this text as its
						// runname.
						String sql="select runTimeTable from "+database+".allrun where sourceDB="+cycleId+" ORDER BY start desc";
						sm=conn.createStatement();
						rs=sm.executeQuery(sql);
						while (rs.next()) {
							if(condition.length()>0) condition.append(" or ");
							condition.append("runname='").append(rs.getString(1)).append("'");
						}//end of while
						rs.close();
						sm.close();
					} catch (SQLException e) {
						e.printStackTrace();
						throw  e;
					} finally {
						// Only the session is closed in finally; the statement and result set are
						// closed on the success path.
						this.closeSession(session);
					}
					return condition.toString();
				}

				@SuppressWarnings("unused")
				@Override
				public Map<Integer, List<String>> getDemTotaByCycle(String runname, Integer projectid)
						throws SQLException {
					Statement ps = null;
					Session session = openSession();
					Connection conn = session.connection();
					Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
					ResultSet rs = null;
					StringBuffer sql = new StringBuffer();
					try {
						ps= conn.createStatement();
						List<String> tables = null;
						 
						// runname is the condition from getRunNameByPlanId and is placed inside
						// the parentheses. The schema name comes from DefaultSchema.getDatabase.
						sql.append("select req_id,case_table_name from ")
						.append(DefaultSchema.getDatabase(projectid))
						.append(".allrun_req_scene where project_id = ")
						.append(projectid).append(" and (").toString();
						sql.append(runname).append(") order by req_id");
						rs= ps.executeQuery(sql.toString());
						while(rs.next()){
							// Case table names are grouped per req_id. Because rows are ordered by
							// req_id, tables always refers to the list of the current key when a
							// row is added.
							if(!map.containsKey(rs.getInt(1))){
								tables = new Vector<String>();
								map.put(rs.getInt(1), tables);
							}
							tables.add(rs.getString(2));
						}
						return map;
					} catch (SQLException e) {
						e.printStackTrace();
						throw  e;
					} finally {
						this.closeSession(rs, ps, conn, session);
					}
				}
				@Override
				public Integer getDemTotal(Integer projectId) throws SQLException {
					Session session = null;
					Connection conn = null;
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						String database=this.setDatabase(projectId);
						session = this.openSession();
						conn = session.connection();
						// Counts the project's requirements whose RQ_CHILD_NO is 0. The result is
						// 0 also when no row comes back.
						String sql = "select count(*) count from "+database+".requirement where project_Id = ? and RQ_CHILD_NO =?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, 0);
						rs =pstmt.executeQuery();
						if(rs.next()) return rs.getInt(1);
					}catch (SQLException ex) {
						log.error(ex.getMessage());
						throw ex;
					} finally {
						closeSession(rs, pstmt, conn, session);
					}
					return 0;
				}

				@Override
				public List<BugTable> checkBugFixedInVersion(String name, String projectId) {
					Session session = this.openSession();
					Connection conn = session.connection();
					PreparedStatement pst = null;
					ResultSet rs = null;
					String database = setDatabase(Integer.parseInt(projectId));
					// Bugs whose fixed_in_version equals name. projectId arrives as a string, is
					// parsed for the schema and bound as text. Errors leave an empty or partial
					// list.
					String sql = "select id,alias,bug_new_id,fixed_in_version from "+database+".bug_table where fixed_in_version = ? and project_id = ?";
					List<BugTable> list = new ArrayList<BugTable>();
					try {
						pst = conn.prepareStatement(sql);
						pst.setString(1, name);
						pst.setString(2, projectId);
						rs = pst.executeQuery();
						while(rs.next()) {
							BugTable bug = new BugTable();
							bug.setId(rs.getInt(1));
							bug.setAlias(rs.getString(2));
							bug.setBugnewid(rs.getInt(3));
							bug.setFixedInVersion(rs.getString(4));
							list.add(bug);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						closeSession(rs, pst, conn,session);
					}
					return list;
				}

}
