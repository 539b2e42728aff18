/*
 * Stores and reads the state of test runs through JDBC, using connections taken from a Hibernate
 * Session or handed in by the caller, with most tables qualified by the per-project schema name
 * that setDatabase returns. A run begins with an allrun row (initRunTimeDB, initTaskRunTimeDB).
 * Its sets are then copied into allrun_set, allrun_set_dep and allrun_set_io and read back into
 * TestSet and ComponentTreeNode trees (initTestSet, initTestSet2, initComponentList,
 * getCasesToRun1/2/3). During execution, component inputs are drawn from the tc_dp_values data
 * pool, and finished components, cases and sets are written to state columns and to
 * allrun_caselog, from which run and requirement statistics are later computed. Instance state is
 * shared across calls: session, dataPortMap (set through setDataportInfo before any data-pool
 * call), the pooled values in dataPortValueMap, and sourceDB/runtimeDB, which initRunTimeDB writes
 * and setRunEnvState reads.
 */
package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.auto.run.vo.TaskManageBean;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.lormeria.component.ComponentTreeNode;
import java.util.ArrayList;
import java.util.Iterator;
import com.ralrivo.tc.testcase.RoleUser;
import java.util.Enumeration;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.SetStatistics;
import java.io.File;
import com.ralrivo.tc.runner.ETCExecutorTask;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ixvavex.auto.run.TaskAutoRunManage;
import java.sql.Timestamp;
import java.util.Calendar;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Many operations come in two forms: one borrows a connection from the session field and closes it
 * when done, and the other works on a connection supplied by the caller and leaves it open. In the
 * second form, commit, rollback and closing stay with whoever owns the connection, although
 * several of those methods still commit on it themselves.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO{

	/**
	 * Replaces the data-port configuration read by every data-pool method. The outer key is a case
	 * table name and the middle key a data-port id. Each inner map links a parameter name to the
	 * numeric suffix of a value column in tc_dp_values and also holds a "useType" entry that
	 * chooses how a row is picked. For example, {useType=1, acct=3} means the parameter acct is
	 * read from column value3 of an unused row.
	 */
	@Override
	public void setDataportInfo(
			Map<String, Map<Integer, Map<String, Integer>>> dpMap) {
		this.dataPortMap = dpMap;
	}
	
	/**
	 * Only stores the DataSource. Methods that call session.connection() still need setSession to
	 * be called first, or they fail on the null session field.
	 */
	public RuntimeDAO(DataSource ds){
		dataSource = ds;
	}

	@Override
	public void setSession(Session _session) {
		session = _session;
	}
	
	/**
	 * Obtained from the factory once, when each instance is created.
	 */
	ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	
	private String sourceDB; // the database that contain environment data
	private String runtimeDB; // the database the save test data
	/**
	 * Cleared each time setRunEnvState moves a run to state 3 or 4.
	 */
	private final Map<String, Integer> tableIndex = new HashMap<String, Integer>();
	/**
	 * Shared formatter for the start and finish columns. It gives second-precision text, year
	 * first, which the queries compare as strings.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Instance logger. The static logger below is bound to the same class, and the methods use the
	 * two interchangeably.
	 */
	Logger log = Logger.getLogger(RuntimeDAO.class);
	protected DataSource dataSource = null;
	protected Session session = null;
	static Logger logger = Logger.getLogger(RuntimeDAO.class);
	/**
	 * Null until setDataportInfo is called. Methods that look up a case table here without first
	 * calling containsKey need that table to be present.
	 */
	private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;
	/**
	 * Parameter name to pooled value, filled by getDataFromPool1 through getDataPortValueForCase
	 * and emptied by getCasesToRun2 and getCasesToRun3 after the component list is loaded.
	 */
	private Map<String, String> dataPortValueMap = null;
	/**
	 * Created lazily by getDataPortValueForCase. restoreDataToDatapool(projectId) resets the pool
	 * rows listed here to unused, and removeUsedDataPkIdList removes the ids that should not be
	 * reset.
	 */
	private List<Integer> dataValuePkIdList = null;

	/**
	 * get allrun table's state
	 * 获取运行状态表的状态
	 * @param projectId 
	 */
	@Override
	public int getRunEnvState(String runName, Integer projectId) throws Exception{
		// Returns the state column of the first matching allrun row, or -1 when the run is not
		// found, so -1 cannot be told apart from a stored state of -1 such as the one
		// initRunTimeDB writes.
		Connection conn = null;
		PreparedStatement stmt =  null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			// The run name is bound as a parameter, while the project id is written into the text
			// as a quoted literal and compared against project_Id as a string.
			sqlstr = new StringBuilder().append("select state from allrun where runName = ? and project_Id='").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			// The connection is the session's and is closed in the finally block, so the session
			// cannot be used for a further connection-based call afterwards unless it hands out a
			// new one.
			if (rset == null || !rset.next()) {
				return -1;
			} else {
				return rset.getInt(1);
			}
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * 获取所有运行环境信息
	 * @param projectId 
	 * @return
	 */
	@Override
	public Vector<RunEnvInfo> getAllRunEnvInfo(Integer projectId) throws Exception {
		// Builds one RunEnvInfo for each allrun row of the connection's current schema. No project
		// condition is added, so rows of every project in that table are returned.
		Connection conn = null;
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			// The table name is unqualified and resolves against the default schema of the session
			// connection, unlike getRunEnvInfo, which prefixes the project schema.
			sqlstr = "select * from allrun ";
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				// start and finish come back as text and are turned into dates by
				// StringUtil.getFormatDate.
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				reis.add(rei);
			}
			return reis;
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	@Override
	public boolean isPlanedRun(String runName, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			sqlstr = new StringBuilder().append("select count(*) from planlog where PLANNAME = ? and project_ID = '").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset == null || !rset.next()) {
				return false;
			} else {
				if (rset.getInt(1) < 1) {
					return false;
				} else {
					return true;
				}
			}
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	@Override
	public RunEnvInfo getRunEnvInfo(String runName, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			// projectId.intValue() is passed to setDatabase, so a null projectId throws
			// NullPointerException before the query runs.
			sqlstr = new StringBuilder().append("select * from ").append(setDatabase(projectId.intValue())).append(".allrun where runname = ? and project_id = '").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset == null || !rset.next()) {
				return null;
			} else {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				return rei;
			}
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	@Override
	public RunEnvInfo getRunEnvInfo(String runName, Integer projectId, Connection conn) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			sqlstr = new StringBuilder().append("select * from ").append(database).append(".allrun where runname = ? and project_id = '").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset == null || !rset.next()) {
				return null;
			} else {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				return rei;
			}
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	@Override
	public RunEnvInfo getSetRunInfo(String setName, Integer projectId, String runName) throws Exception {
		Connection conn = null;
		RunEnvInfo rei = null;
		try {
			conn = session.connection();
			rei = getSetRunInfo(setName, conn, projectId, runName);
			return rei;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	@Override
	public RunEnvInfo getSetRunInfo(String setName, Connection conn, Integer projectId, String runname) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			// max() over no rows still yields one row holding NULL, so an unknown set is caught by
			// the null check below rather than by next() returning false.
			sqlstr = new StringBuilder().append("select max(start) from allrun where setName = ? and runname=? and project_Id='").append(projectId).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, runname);
			rset = pstmt.executeQuery();
			if (rset == null || !rset.next()) {// get the newest start date of
												// this set
				return null;
			} else {
				String date = rset.getString(1);
				// Both NULL and blank start values end the lookup with null.
				if (date == null || date.trim().equals("")) {
					return null;
				}
				try {
					// The first statement and result set are closed here because the same
					// variables are reused for the second query; the finally block only closes the
					// last pair.
					pstmt.close();
					rset.close();
				} catch (Exception e) {
				}
				// The maximum start text is bound back as a string, so the match depends on the
				// database comparing the stored start with that same text.
				sqlstr = new StringBuilder().append("select * from allrun where setName = ? and start = ? and project_Id='").append(projectId).append("' and runname=?").toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, setName);
				pstmt.setString(2, date);
				pstmt.setString(3, runname);
				rset = pstmt.executeQuery();
				if (rset == null || !rset.next()) {// get the run info
					return null;
				} else {
					RunEnvInfo rei = new RunEnvInfo();
					rei.setDescription(rset.getString("description"));
					rei.setState(rset.getInt("state"));
					rei.setRunName(rset.getString("runName"));
					rei.setRuntimeDB(rset.getString("runtimetable"));
					rei.setSourceDB(rset.getString("sourcedb"));
					rei.setSetName(rset.getString("setName"));
					rei.setSetVersion(rset.getString("setVersion"));
					// This overload expects a fractional-second part in the start and finish text:
					// for text like "12:00:00.0" parsing succeeds, while text ending at the
					// seconds makes parse throw ParseException, which reaches the caller.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
					rei.setStart(sdf.parse(rset.getString("start")));
					rei.setFinish(sdf.parse(rset.getString("finish")));
					rei.setRunner(rset.getString("runner"));
					rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
					return rei;
				}
			}
		} finally {
			closeConnection(rset, pstmt, null);

		}
	}

	@Override
	public RunEnvInfo getSetRunInfo(String setName, Connection conn, Integer projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			sqlstr = new StringBuilder().append("select max(start) from allrun where setName = ?  and project_Id='").append(projectId).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			rset = pstmt.executeQuery();
			if (rset == null || !rset.next()) {// get the newest start date of
												// this set
				return null;
			} else {
				String date = rset.getString(1);
				if (date == null || date.trim().equals("")) {
					return null;
				}
				try {
					pstmt.close();
					rset.close();
				} catch (Exception e) {
				}
				sqlstr = new StringBuilder().append("select * from allrun where setName = ? and start = ? and project_Id='").append(projectId).append("'").toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, setName);
				pstmt.setString(2, date);
				rset = pstmt.executeQuery();
				if (rset == null || !rset.next()) {// get the run info
					return null;
				} else {
					RunEnvInfo rei = new RunEnvInfo();
					rei.setDescription(rset.getString("description"));
					rei.setState(rset.getInt("state"));
					rei.setRunName(rset.getString("runName"));
					rei.setRuntimeDB(rset.getString("runtimetable"));
					rei.setSourceDB(rset.getString("sourcedb"));
					rei.setSetName(rset.getString("setName"));
					rei.setSetVersion(rset.getString("setVersion"));
					// Unlike the four-argument overload, this pattern stops at the seconds.
					// SimpleDateFormat.parse(String) reads from the start of the text and ignores
					// what follows, so a trailing ".0" is accepted here.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					rei.setStart(sdf.parse(rset.getString("start")));
					rei.setFinish(sdf.parse(rset.getString("finish")));
					rei.setRunner(rset.getString("runner"));
					rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
					return rei;
				}
			}
		} finally {
			closeConnection(rset, pstmt, null);

		}
	}

	@Override
	public boolean initRunTimeDB(String sourceDB, String runtimeDB, String runName, TestSet setToRun, String description,
							 boolean replaceExistsDB, Integer projectId, String userName) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			initRunTimeDB(sourceDB, runtimeDB, runName, setToRun, description, replaceExistsDB, projectId, userName, conn,"",-1,"");
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("初始化运行环境失败。" + sqle.getLocalizedMessage());
		} finally {
			closeConnection(null, null, conn);

		}
		return true;
	}
	
	@Override
	public boolean initRunTimeDB(String sourceDB, String runtimeDB,
							 String runName, TestSet setToRun, String description,
							 boolean replaceExistsDB, Integer projectId, String userName,
							 Connection conn,String versionName,int autoType,String newsqlIn) throws Exception {
		// These fields keep the last values passed in. setRunEnvState later hands them to
		// genReqLogData, so a second initialisation on the same instance changes which run the
		// requirement statistics use.
		this.sourceDB = sourceDB;
		this.runtimeDB = runtimeDB;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		PreparedStatement pstmt1 = null;
		String sql = null;
		try {
		
			String database = setDatabase(projectId);
			stmt = conn.createStatement();
			// The 15 placeholders are filled by position and must follow the column order of
			// allrun, because the insert gives no column list.
			sqlstr = new StringBuilder().append("insert into ").append(database).append(".allrun values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			int i = 1;
			pstmt.setInt(i++, projectId);
			pstmt.setString(i++, sourceDB); // sourcedb
			pstmt.setString(i++, runtimeDB); // runtimetable
			pstmt.setString(i++, runName); // runname
			pstmt.setString(i++, userName); // runner
			pstmt.setString(i++, setToRun.getTableName()); // setname
			pstmt.setString(i++, setToRun.getVersion()); // setversion
			pstmt.setString(i++, description); // description
			// -1 is the initial state of a new run. start and finish both take the current time,
			// and finish is moved again when the run ends.
			pstmt.setInt(i++, -1); // state
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis()))); // start
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis()))); // finish
			// The value 1 here is overwritten by setRunEnvState, which stores the highest
			// requirement level or -1.
			pstmt.setInt(i++, 1); // maxReqLevel
			pstmt.setString(i++, versionName);
			pstmt.setInt(i++, autoType);
			pstmt.setString(i++, newsqlIn);
			
			pstmt.execute();

			// From here on the set's run name is the runtime table name, and later allrun_set
			// queries use it as their runname value.
			setToRun.setRunName(runtimeDB);
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("初始化运行环境失败。" + sqle.getLocalizedMessage());
		} finally {
			closeConnection(null, pstmt, null);
			closeConnection(null, stmt, null);
		}
		return true;
	}

	@Override
	public boolean initTaskRunTimeDB(TaskManageBean taskBean, List<Allrun> allrunList) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String sql = null;
		
		Session session =null;
		try {
			// A separate session is opened here instead of using the session field, and
			// closeSession releases it in the finally block.
			session = openSession();
			conn=session.connection();
			//添加任务日志
			sqlstr = "insert into tasklog values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			// 0 is passed for pk_id; the six values follow the column order of tasklog.
			pstmt.setInt(1, 0); // pk_id
			pstmt.setInt(2, taskBean.getTaskId()); // task_id
			pstmt.setString(3, taskBean.getTaskName()); // task_name
			pstmt.setTimestamp(4, StringUtil.getNow()); // ctime
			pstmt.setTimestamp(5, StringUtil.getNow()); // optiontime

			pstmt.setString(6, taskBean.getVersionName()); // versionName
			pstmt.execute();
			pstmt.close();
			sqlstr = "update taskmanage set state = 1 where taskid = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, taskBean.getTaskId());
			pstmt.execute();
			pstmt.close();
			
			for (int k = 0; k < allrunList.size(); k++) {
				Allrun allrun=allrunList.get(k);
				// 添加运行环境表
				int projectId = Integer.parseInt(allrun.getProjectId());
				// The schema is built as "testcenter_" followed by the numeric project id instead
				// of going through setDatabase. Integer.parseInt needs allrun.getProjectId() to be
				// a decimal integer string.
				String database = new StringBuilder().append("testcenter_").append(projectId).toString();

				sqlstr = new StringBuilder().append("insert into ").append(database).append(".allrun values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
				pstmt = conn.prepareStatement(sqlstr);
				int i = 1;
				pstmt.setInt(i++, projectId);
				// Task runs store "1" as sourcedb and empty strings as set version and
				// description. The run name is the task name, and the runtime table comes from
				// each Allrun entry.
				pstmt.setString(i++, "1"); // sourcedb
				pstmt.setString(i++, allrun.getRuntimetable()); // runtimetable
				pstmt.setString(i++, taskBean.getTaskName()); // runname
				pstmt.setString(i++, taskBean.getCreatedUser()); // runner
				pstmt.setString(i++, allrun.getSetname()); // setname
				pstmt.setString(i++, ""); // setversion
				pstmt.setString(i++, ""); // description
				pstmt.setInt(i++, -1); // state
				pstmt.setString(i++, StringUtil.getNow1()); // start
				pstmt.setString(i++, StringUtil.getNow1()); // finish
				pstmt.setInt(i++, 1); // maxReqLevel
				pstmt.setString(i++, taskBean.getVersionName()); // versionName
				
				int Exectype = 0;
				String NewsqlIn = null;
				// A missing exec type is stored as 0 and a missing SQL-in string as an empty
				// string, so the two columns are never written as NULL.
				if(allrun.getExectype()==null){
					Exectype=0;
				}else {
					Exectype=allrun.getExectype();
				}
				if(allrun.getNewsqlIn()==null){
					NewsqlIn="";
				}else{
					NewsqlIn=allrun.getNewsqlIn();
				}
				pstmt.setInt(i++, Exectype); // exectype
				pstmt.setString(i++, NewsqlIn); // sqlIn

				pstmt.execute();
				pstmt.close();
			}
				
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("初始化运行环境失败。"+sqle.getLocalizedMessage());
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}//待刷新测试数据ID列表

	/**
	 * 初始化测试用集,如果测试用例集添加到执行队列,
	 * 那么执行需要初始化该测试集信息
	 * @param set 测试用例
	 */
	private void initTestSet(Connection conn, TestSet set,Vector<Argument> args) throws SQLException{
		String sql = null;
		Statement stmt = null;
		String sqlstr=null;
		ResultSet rset = null;
		PreparedStatement pstmt=null;
		try
		{
			// set.getTypeTest() names the source table; its "_dep" and "_io" companion tables are
			// found by suffix.
			String fromTableName= set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet= "allrun_set" ;
			String toSetDep= "allrun_set_dep";
			String toSetIO= "allrun_set_io";
			//将用例集迁移到大客户表
			sqlstr = "insert into "+toSet+" select project_Id,case_name,case_clazz,case_type,case_role,case_data,"+
					 "table_name,wl_action,wl_case,version,description,case_state,set_name,?,flag from " +
					 fromSet + " where set_name=?"+
			 		" and project_Id='"+set.getProjectId()+"'";
			// Parameter order follows the text: the first placeholder is the run name written into
			// the select list, the second is the set_name filter.
			executeWithParams(conn, sqlstr, set.getRunName(), set.getTableName());
			// Every copied row is reset to state 0 whatever state it had in the source table. The
			// update only touches rows of this run because runname is bound as the second
			// parameter.
			sqlstr = "update "+toSet +" set case_state = 0 where  set_name = ?"+
	 		" and project_id = '"+set.getProjectId()+"' and runname=?";
			executeWithParams(conn, sqlstr, set.getTableName(), set.getRunName());
			//迁移依赖关系
			sql = "insert into "+toSetDep+" select project_id,case_name,depend,depend_state,set_name,? from "+fromSetDep+
			" where set_name = ? and project_Id='"+set.getProjectId()+"'";
			executeWithParams(conn, sql, set.getRunName(), set.getTableName());
			sql = "update "+toSetDep +" set depend_state = 0 where set_name=?"+
					" and project_id = '"+set.getProjectId()+"' and runname=?";
			executeWithParams(conn, sql, set.getTableName(), set.getRunName());
			//将用例集所对应的输入参数、检查点，放到大客户表中
			sql = "insert into "+toSetIO+" select project_id,type,name,assign,value,description,state,set_name,?" +
					" from "+fromSetIO+" where set_name=?"+
					" and project_Id='"+set.getProjectId()+"'";
			executeWithParams(conn, sql, set.getRunName(), set.getTableName());
			// The in-memory children are dropped before the copy is read back, so calling this
			// again on the same set does not duplicate them.
			set.removeAllCases();
			TestSet parent =set.getACParent();
			//用于子用例配置一些传递参数
			if(parent==null){
				if(args!=null && (args.size()>0)){
					sqlstr = "update "+toSetIO+" set value = ? where runname = ? and set_name=?" +
							" and name = ? and type = ? and project_Id='"+set.getProjectId()+"'";
					pstmt = conn.prepareStatement(sqlstr);
					Iterator<Argument> iargs = args.iterator();
					while (iargs.hasNext()) {
						Argument arg = iargs.next();
						pstmt.setString(1, (String)arg.getValue());
						pstmt.setString(2, set.getRunName());
						pstmt.setString(3, set.getTableName());
						pstmt.setString(4, arg.getName());
						pstmt.setInt(5, 0);
						pstmt.execute();
					}
					pstmt.close();
				} 
			}
			else{
				// A child set takes values from its parent's parameter table: a parent row of type
				// 4 named "childName.param" feeds the child's type-0 row named "param". For a
				// child named login, the parent row "login.user" fills the child parameter "user".
				String parentIOTable = parent.getTypeTest()+"_io";
				sqlstr = "update "+toSetIO+" a set value = (select value from "+parentIOTable+" b where  " +
						"project_Id = '"+set.getProjectId()+"' and set_Name = ? and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) " +
						"where project_Id = '"+set.getProjectId()+"' and set_Name = ? and a.type = ?" +
								" and exists ( select 1 from "+parentIOTable+" c where  project_Id = '"+set.getProjectId()+"' " +
								"and set_name = ? and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)";
				pstmt = conn.prepareStatement(sqlstr);
				// The ten bindings repeat the same four filters, once for the value subquery and
				// once for the EXISTS guard. The guard keeps rows without a matching parent entry
				// from being set to NULL.
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());
				pstmt.setInt   (3, 4);
				pstmt.setInt   (4, 0);
				pstmt.setString(5, parent.getTableName());
				pstmt.setInt   (6, 0);
				pstmt.setString(7, parent.getTableName());
				pstmt.setString(8, set.getName());
				pstmt.setInt   (9, 4);
				pstmt.setInt   (10, 0);
				pstmt.execute();
				pstmt.close();
				//根据参数传递配置，给参数重新赋值
				sqlstr = "update "+toSetIO+" a set value = (select value from "+parentIOTable+" b where  project_Id = '"+set.getProjectId()+"' " +
						"and set_name = ? and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where " +
						"project_Id = '"+set.getProjectId()+"' and set_name = ? and a.type = ? and " +
						"exists ( select 1 from "+ parentIOTable +" c where  project_Id = '"+set.getProjectId()+"' and set_name = ? and c.assign = CONCAT_WS('.',?,a.name) " +
						"and c.type in (?,?) and a.type = ?)";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());
				pstmt.setInt   (3, 0);
				pstmt.setInt   (4, 3);
				pstmt.setInt   (5, 0);
				pstmt.setString(6, parent.getTableName());
				pstmt.setInt   (7, 0);
				pstmt.setString(8, parent.getTableName());
				pstmt.setString(9, set.getName());
				pstmt.setInt   (10, 0);
				pstmt.setInt   (11, 3);
				pstmt.setInt   (12, 0);
				pstmt.execute();
				pstmt.close();
			} 
			//从运行表中获得测试用例
			sqlstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case," +
					"set_name,runname from "+toSet+" where " +
					"runname = ? and set_name=? and " +
					"project_id='"+set.getProjectId()+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, set.getRunName());
			pstmt.setString(2, set.getTableName());
			rset = pstmt.executeQuery();
			AbstractCase testcase = null;
			int i=0;
			while(rset!=null && rset.next())
			{
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int  type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				//类型：2 组件，0 用例，1 用例集
				if(type==2)
				{
					testcase = new ComponentTreeNode(name);
				}
				else
				{
					testcase = new TestSet(set,name,clazz,role,data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if(type ==0){
						((TestSet) testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet) testcase).setTypeTest("allset_set"); 
					}
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			// The ready count is the number of rows read, including components and nested sets.
			set.setReadyCaseCount(i);
			set.setInitialized(true);
		}
		finally
		{
			closeConnection(rset, pstmt, null);
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * Binds each string to the placeholders in order and executes once. The statement is closed
	 * even when execution throws, and the exception still reaches the caller.
	 */
	private void executeWithParams(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.execute();
		} finally {
			ps.close();
		}
	}
	
	
    /**
     * Appends the case name followed by '#', the separator that child names in the run tables use
     * after their parent's name, and does nothing for a null case.
     */
    private void getRootString(AbstractCase set,
			StringBuffer sb) {
		if(set==null)return ;
		sb.append(set.getName()+"#");
	}

	@Override
	public synchronized boolean  initTestSet2(Connection conn,Statement stmt,TestSet set) throws Exception{
		initTestSet2(conn,stmt, set, null);
		return true;
	}
	/**
	 * Rebuilds a set's children from the project's allrun_set for one run, keeping only rows in
	 * state 0 whose names start with the set name and '#'. It also attaches requirement id and
	 * name through the case, scene and requirement tables.
	 */
	public void initTestSet2(Connection conn,Statement stmt,TestSet set,Vector<Argument> args) throws SQLException
	{
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try
		{
			String database = setDatabase(set.getProjectId());
			String toSet= database+".allrun_set" ;
			set.removeAllCases();
			//集合类型为1时取用例，否则取组件
			int type;
			// A set of type 1 loads case rows (case_type 0); any other type loads component rows
			// (case_type 2).
			if(set.getType() == 1){
				type = 0;
			}else{
				type = 2;
			}
			if(sqlstr.length()>0){
				sqlstr.delete(0, sqlstr.length());
			}
			sqlstr.append("select ast.case_name,ast.case_clazz,ast.case_type,ast.case_role,ast.case_data,ast.table_name,ast.wl_action,"+
							"ast.wl_case,ast.set_name,ast.runname,ast.flag,reqt.rqid,reqt.name from "+toSet + " ast"+
							" LEFT JOIN "+database+".allcase ac on ast.table_name = ac.table_name and ast.project_id = ac.project_id"+
							" LEFT JOIN "+database+".tc_req_scene trs on ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id"+
							" LEFT JOIN "+database+".requirement reqt on trs.fk_req_id = reqt.rqid and trs.project_id = reqt.project_id");
			
			// The type is written into the text, and the name pattern is bound as the set name
			// plus "#%". For a set named S, children such as S#login match but a sibling named
			// S2#x does not.
			sqlstr.append(" where ast.runname = ? and ast.set_name=?"+
						" and ast.case_type="+type+" and ast.case_state=0 and ast.case_Name like ? and "+
						"ast.project_id='"+set.getProjectId()+"' order by ast.wl_action");
			log.debug("logstr:"+sqlstr.toString());
			// The statement is prepared on the connection of the passed Statement, not on the conn
			// parameter, so the two are expected to belong to the same connection.
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getRunName());
			pstmt.setString(2, set.getTableName());
			pstmt.setString(3, set.getName()+"#%");
			rset = pstmt.executeQuery();
			AbstractCase testcase = null;
			int i=0;
			while(rset!=null && rset.next())
			{
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				// Column 11 is the flag column of allrun_set; for components it becomes the
				// component id used to look up component prototypes.
				int comId = rset.getInt(11);
				int reqId = rset.getInt(12);
				String reqName = rset.getString(13);
				if(type==2)
				{
					testcase = new ComponentTreeNode(name);
					testcase.setFk_com_id(comId);
				}
				else
				{
					testcase = new TestSet(set,name,clazz,role,data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if(type ==0){
						((TestSet) testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet) testcase).setTypeTest("allset_set"); 
					}
				}
				testcase.setProjectId((set.getProjectId()));
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				testcase.setFk_req_id(reqId);
				testcase.setReqName(reqName);
				set.addCase(testcase);
			}
			// Children are added in wl_action order, and the ready count is the number of rows
			// loaded.
			set.setReadyCaseCount(i);
			set.setInitialized(true);
			sqlstr.delete(0, sqlstr.length());
		}
		catch(SQLException ex){
			log.error(ex.getMessage());
			log.error("sql:"+sqlstr.toString());
			throw ex;
		}
		finally
		{
			closeConnection(rset, pstmt, null);
		}
	}
	
	/**
	 * 初始化组件对象
	 */
	private void initComponent(Statement stmt,ComponentTreeNode comp,Integer projectId) throws Exception
	{
		log.info("*************************comp.getName:"+comp.getName()+"\n*****************");
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try
		{
			String database = setDatabase(projectId);
			Map<String, String> mp_argname = new HashMap<String, String>();
			String runName = comp.getRunEnv();
			Long startTime = System.currentTimeMillis();
			String ioTable = database + ".allrun_set_io";
			//日志：allrun_set_io取得组件专属数据
			String sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value from "+ioTable+" where "+
							"project_id="+projectId+" " +
							"and runname=? " +
							"and name like ? " +
							"and type="+4+" ";
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, comp.getName()+".%");
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				String name = rset.getString(1);
				String value = rset.getString(2);
				comp.setDataItem(name,value);
			}
			// getACParent() must not be null here, so only components attached to a case can be
			// initialised.
			comp.setDataItem("Case_Name",comp.getACParent().getClazz());
			
			
			rset.close();
			
			System.out.println("RuntimeDAO->initComponent->allrun_set_io1："+"耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
			// The already closed result set is passed along only as a variable; the callee assigns
			// its own and closes its own statement.
			getOutAndExchangeDatas(comp, projectId, runName, ioTable, mp_argname, stmt, rset);
			return ;
		}
		finally
		{
			closeConnection(rset, pstmt, null);
		}
	}
	/**
	 * 加载组件的数据及后继组件
	 */
	void initComponentList(Statement stmt,List<ComponentTreeNode> componentList,Integer projectId) throws SQLException{
		if(componentList==null || componentList.size()==0)return ;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		String runName = componentList.get(0).getRunEnv();
		TestSet testset = componentList.get(0).getACParent();
		Long startTime = System.currentTimeMillis();
		String ioTable = database + ".allrun_set_io";
		//日志：allrun_set_io取得组件专属数据
		String sqlstr = "select SUBSTRING_INDEX(name,'.',-1) fieldname,name,assign,value,DESCRIPTION,type from "+ioTable+" where "+
						"project_id="+projectId+" " +
						"and runname=? " +
						"and set_name = ?";
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
		pstmt.setString(1, runName);
		pstmt.setString(2, testset.getTableName());
		rset = pstmt.executeQuery();
		while(rset.next())
		{
			// Only type-4 rows carry component data; each is matched to a component whose full
			// name equals the row name, and the scan stops at the first match.
			if(rset.getInt("type")==4){
				for(ComponentTreeNode ac : componentList){
					if(rset.getString("name").equals(ac.getName())){
						if(rset.getString("DESCRIPTION")==null){
							System.out.println("################"+runName+"##############"+testset.getTableName());
							continue;
						}
						//字段名与字段值均以\0分隔，按位置一一对应
						String[] field = rset.getString("DESCRIPTION").split("\0");
						String[] value = rset.getString("value").split("\0");
						for(int i=0;i<field.length;i++){
							ac.setDataItem(field[i], StringUtil.getStringValue1(i < value.length ? value[i] : null));
						}
						// The field list is kept on the component so that
						// processFinishedComUpdateBath can later write the values back in the same
						// order.
						ac.setDataField(rset.getString("DESCRIPTION"));
						break;
					}
				}
			}	
		}
		
		rset.close();
		pstmt.close();
		// Type-3 rows of the case definition link one component's output to another's input: name
		// is "outComp.field" and assign is "inComp.field". Both must contain a dot, because
		// lastIndexOf returning -1 would make substring throw.
		sqlstr = "select name,assign,value,type from "+database+".allcase_set_io_outparam where "+
		"project_id="+projectId+" " +
		"and set_name = ? and type = 3";
		pstmt = stmt.getConnection().prepareStatement(sqlstr);
		pstmt.setString(1, testset.getTableName());
		rset = pstmt.executeQuery();
		while(rset.next())
		{
			String name = rset.getString("name"); 
			String assign = rset.getString("assign"); 
			String nameNode = "#".concat(name.substring(0,name.lastIndexOf(".")));
			String assginNode = "#".concat(assign.substring(0,assign.lastIndexOf(".")));
			// Dots become '#', so "c1.out" turns into "c1#out", and the keys are prefixed with the
			// case name to form full paths such as "S#C#c1#out".
			String value = name.replace(".", "#");
			String key = assign.replace(".", "#");
			for(ComponentTreeNode ac : componentList){
				// The receiving component, whose name ends with "#inComp", gets an exchange entry
				// from its input key to the producer's output key and is told to wait for that
				// input before running.
				if(ac.getName().endsWith(assginNode)){
					String key1 = ac.getACParent().getName().concat("#").concat(key);
					String value1 = ac.getACParent().getName().concat("#").concat(value);
					ac.setExchangeData(key1,value1);
					//设置组件在输入时需要等待输入的数据
					ac.setWaitForValue(key1);
				}else if(ac.getName().endsWith(nameNode)){
					String value1 = ac.getACParent().getName().concat("#").concat(value);
					String key1 = ac.getACParent().getName().concat("#").concat(key);
					if(ac.isReturnDataExist(value1)){
						ac.setReturnData(value1);
					}
					ac.setInputOutMap(key1, value1);
				}
			}
		}
		rset.close();
		pstmt.close();
	}
	/**
	 * 将待刷新列表中的测试数据在数据池中恢复为可用
	 * @param projectId
	 */
	@Override
	public void restoreDataToDatapool(Integer projectId){
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			restoreDataToDatapool(projectId,this.dataValuePkIdList, conn);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	/**
	 * 将数据池中的数据变为可用
	 */
	@Override
	public void restoreDataToDatapool(Integer projectId,List<Integer> dataPkIdList) {
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			restoreDataToDatapool(projectId, dataPkIdList, conn);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	/**
	 * Batch-updates is_used to 0 for each id on the caller's connection without committing. A null
	 * or empty list does nothing, and SQL errors are printed and swallowed, so the caller's commit
	 * still runs.
	 */
	public void restoreDataToDatapool(Integer projectId,List<Integer> dataPkIdList,Connection conn){
		PreparedStatement pstmt = null;
		try {
			if(dataPkIdList == null || dataPkIdList.size() == 0)
				return;
			String sql = "update "+setDatabase(projectId.intValue())+".tc_dp_values set is_used = 0 where pk_id =?";
			pstmt = conn.prepareStatement(sql);
			for(Integer pkId:dataPkIdList){
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, null, null);
		}		
	}
	/**
	 * Removes the given ids from the pending restore list, so those pool rows stay marked as used
	 * when restoreDataToDatapool(projectId) runs. It is a no-op while the list has not been
	 * created.
	 */
	public void removeUsedDataPkIdList(List<Integer> dataPkIdList){
		if(this.dataValuePkIdList != null){
			this.dataValuePkIdList.removeAll(dataPkIdList);
		}
	}
	/**
	 * Draws pool rows for one component and writes the chosen values straight into its data items.
	 * It returns the ids of rows taken with useType 1, or null when nothing is drawn. The case
	 * table must have an entry in dataPortMap, because this overload does not check for a missing
	 * key.
	 */
	public List<Integer> getDataFromDatapool(Statement stmt,ComponentTreeNode comp,Integer projectId) throws Exception{
		ResultSet rset = null;
		List<Integer> dataPkIdList = null;
		TestSet tcase = comp.getACParent();
		Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
		String runName = comp.getRunEnv();
		String ioTable =setDatabase(projectId.intValue())+".allrun_set_io";
		String sqlstr;
		Map<String,String> fieldMap = new HashMap<String,String>();
		if(parmList.size() > 0){
			sqlstr = "select name,assign,value,type from "+ioTable+" where "+
					 "project_id="+projectId+" " +
					 "and runname=? " +
					 "and assign like ? " +
					 "and type="+0;
			log.debug("数据池—sql:"+sqlstr);
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, comp.getName()+".%");
			rset = pstmt.executeQuery();
			while(rset.next()){
				// The key is the text after the last '.' or '#' of the parameter name, and the
				// value is the same part of the assign column. A row named "S#C#param" assigned to
				// "S#C#comp.field" maps param to field.
				String key =rset.getString(1).replace(".", "#");
				String value = rset.getString(2).replace(".", "#");
				fieldMap.put(key.substring(key.lastIndexOf("#")+1), value.substring(value.lastIndexOf("#")+1));
			}
			rset.close();
			pstmt.close();
			// Ports are filtered only when the component has at least one type-0 assignment, so a
			// component with none draws nothing.
			if(fieldMap.size() > 0){
				parmList = removeOtherRelationInCase(parmList,fieldMap);
				//产生本组件对应的测试数据key：参数名称 value:参数值
				dataPkIdList = getDataFromPool(stmt,comp, projectId,parmList,fieldMap);
			}
		}
		return dataPkIdList;
	}

	/**
	 * 根据测试用例上的关联关系在参数列表中筛选出与测试用例有关联关系的参数。
	 * @param parmList 参数列表
	 * @param fieldMap 测试用例上的参数
	 * @return 与测试用例对应的真正的参数
	 */
	private Map<Integer,Map<String,Integer>> removeOtherRelationInCase(Map<Integer,Map<String,Integer>> parmList,
			Map<String,String> fieldMap){
		Map<Integer,Map<String,Integer>> newParamList = new HashMap<Integer, Map<String,Integer>>();
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = parmList.entrySet().iterator();
		List<String> attr = new ArrayList<String>();
		while(iter.hasNext()){
			Map<String,Integer> newParamMap = new HashMap<String, Integer>();
			Map.Entry<Integer, Map<String, Integer>> entry= iter.next();
			Map<String,Integer> paramMap = entry.getValue();
			Iterator<String> keyIter = paramMap.keySet().iterator();
			while(keyIter.hasNext()){
				String key = keyIter.next();
				if(fieldMap.containsKey(key) || key.equals("useType")){
					newParamMap.put(key, paramMap.get(key));
				}
			}
			if(newParamMap.size() > 1)
				newParamList.put(entry.getKey(), newParamMap);
		}
		return newParamList;
	}

	/**
	 * Picks one pool row per data port, copies its mapped columns into the component's data items,
	 * and increments the row's use counter. A port with no selectable row ends the call with an
	 * exception naming the port when it can be found.
	 */
	private List<Integer> getDataFromPool(Statement stmt,
			ComponentTreeNode comp, Integer projectId,
			Map<Integer, Map<String, Integer>> paramMap,
			Map<String, String> fieldMap) throws Exception {
		ResultSet rset = null;
		List<Integer> dataPkIdList = new ArrayList<Integer>();
		String database = setDatabase(projectId);
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter;
		iter = paramMap.entrySet().iterator();
		StringBuffer sb = new StringBuffer();

		while (iter.hasNext()) {
			sb.append("select pk_Id");

			Map.Entry<Integer, Map<String, Integer>> entry = iter.next();
			Map<String, Integer> valueParamMap = entry.getValue();
			Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap
					.entrySet().iterator();
			// Each port map must contain useType, because unboxing a missing entry throws
			// NullPointerException.
			int dataPortUseType = valueParamMap.get("useType");

			while (paramIter.hasNext()) {
				Map.Entry<String, Integer> paramEntry = paramIter.next();
				if (paramEntry.getKey().equals("useType"))
					continue;
				// One column per parameter is selected as "value" plus its index. With {useType=1,
				// acct=3} and port 7 the query reads "select pk_Id,value3 from ... where fk_dp_id
				// = 7" plus the project filter.
				sb.append(",value").append(paramEntry.getValue());
			}

			sb.append(" from ").append(database).append(
					".tc_dp_values where fk_dp_id = ").append(entry.getKey())
					.append(" and projectId=").append(projectId);
			// useType 1 takes an unused row; useType 2 takes the least-used row, allowing reuse;
			// any other value adds no condition or limit and reads the first row returned.
			switch (dataPortUseType) {
			case 1:
				sb.append(" and is_used = 0").append(" limit 1");
				break;
			case 2:
				sb.append(" order by is_used limit 1");
				break;
			default:
				break;
			}

			// The same Statement runs every query in this loop. Executing it again closes the
			// previous ResultSet, which has been fully read by then.
			rset = stmt.executeQuery(sb.toString());
			int dataPkId = 0;
			if (rset.next()) {
				dataPkId = rset.getInt("pk_Id");
				paramIter = valueParamMap.entrySet().iterator();
				while (paramIter.hasNext()) {
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if (paramEntry.getKey().equals("useType"))
						continue;

					String dataName = fieldMap.get(paramEntry.getKey());

					// A parameter without a mapped data name resets the id to 0, which skips the
					// use-counter update and records id 0 in the returned list for useType 1.
					if (dataName == null) {

						dataPkId = 0;
						break;
					}
					comp.setDataItem(dataName, rset.getString("value"
							+ paramEntry.getValue()));
				}
			} else {
				sb.delete(0, sb.length());
				sb.append("select name from ").append(database).append(
						".tc_dataport where pk_id=").append(entry.getKey())
						.append(" and project_Id=").append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if (rset.next()) {
					throw new Exception("数据池:\"" + rset.getString(1)
							+ " 已全部被使用或者准备数据不够，请补充");
				} else {
					throw new Exception("数据池中   已全部被使用");
				}
			}
			sb.delete(0, sb.length());
			// The counter is incremented rather than set, which lets useType 2 rotate through rows
			// by use count.
			if (dataPkId > 0) {
				sb.append("update ").append(database).append(
						".tc_dp_values set is_used = is_used+1 where pk_id =")
						.append(dataPkId);
				stmt.execute(sb.toString());
			}
			sb.delete(0, sb.length());
			// Only rows taken with useType 1 are returned, because only those are meant to be
			// reset to unused later.
			if (dataPortUseType == 1)
				dataPkIdList.add(dataPkId);
		}
		return dataPkIdList;
	}

	/**
	 * 从数据池中取数据
	 */
	public void getDataFromDatapool(Statement stmt, ComponentTreeNode comp,

	Map<String, String> mp_argname1, Integer projectId) throws Exception {

		ResultSet rset = null;
		TestSet tcase = comp.getACParent();
		if (!dataPortMap.containsKey(tcase.getTableName()))
			return;

		String database = setDatabase(projectId);

		Map<Integer, Map<String, Integer>> parmList = dataPortMap.get(tcase
				.getTableName());

		String runName = comp.getRunEnv();
		String ioTable = database + ".allrun_set_io";

		if (parmList.size() > 0) {

			String sqlstr = "select name,assign,value,type from " + ioTable
					+ " where " + "project_id=? "
					+ "and runname=? " + "and assign like ? " + "and type=?";
			log.debug("数据池—sql:" + sqlstr);
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
			try {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, runName);
				pstmt.setString(3, comp.getName() + ".%");
				pstmt.setInt(4, 0);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					String key = rset.getString(1).replace(".", "#");
					String value = rset.getString(2).replace(".", "#");
					key = key.substring(key.lastIndexOf("#") + 1);
					value = value.substring(value.lastIndexOf("#") + 1);

					// dataPortValueMap must have been created, normally by
					// getDataPortValueForCase; a parameter missing from it sets the data item to
					// null.
					comp.setDataItem(value, dataPortValueMap.get(key));
				}
				rset.close();
			} finally {
				pstmt.close();
			}
		}

	}

	@Override
	public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId,
			Map<String, String> dataPortValueMap) throws Exception {
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;

		TestSet tcase = comp.getACParent();

		if (!dataPortMap.containsKey(tcase.getTableName())) {
			return;
		}
		try {
			session = openSession();
			conn = session.connection();

			String database = setDatabase(projectId);

			Map<Integer, Map<String, Integer>> parmList = dataPortMap
					.get(tcase.getTableName());

			String ioTable = database + ".allcase_set_io_outparam";

			if (parmList.size() > 0) {
				String nodeName = comp.getName().substring(
						comp.getName().lastIndexOf("#") + 1);
				String sqlstr = "select name,assign,value,type from " + ioTable
						+ " where " + "project_id=? "
						+ "and set_name=? "
						+ "and assign like ? " + "and type=?";
				log.debug("数据池—sql:" + sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, projectId);
				stmt.setString(2, tcase.getTableName());
				stmt.setString(3, nodeName + ".%");
				stmt.setInt(4, 0);
				rset = stmt.executeQuery();
				while (rset.next()) {
					// Here the lookup key is the full name column as stored, while the data item
					// name is the part of assign after its last dot.
					String key = rset.getString(1);
					String value = rset.getString(2);

					value = value.substring(value.lastIndexOf(".") + 1);
					comp.setDataItem(value, dataPortValueMap.get(key));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	/**
	 * 获取运行环境表中的参数，label和值，并设置到组件对象中
	 */
	private void getOutAndExchangeDatas(AbstractCase set, Integer projectId,
			String runName, String ioTable, Map<String, String> mp_argname,
			Statement stmt, ResultSet rset) {
		PreparedStatement pstmt = null;
		try {
			Long startTime = System.currentTimeMillis();
			//--查input类型的参数
			String sqlstr = "select name,assign,value,type from " + ioTable
					+ " where " + "project_id=? "
					+ "and runname=? " + "and assign like ? "
					+ "and (type =" + 3
					+ " or type=" + 0 +")";
			log.debug("sql:" + sqlstr);
				
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			pstmt.setString(3, set.getName() + ".%");
			rset = pstmt.executeQuery();

			while (rset.next()) {
				String argname = rset.getString(1);
				String dataname = rset.getString(2);
				
				// A type-3 row makes the node wait for its input: the assign path becomes the key
				// and the producer's name path the value, both with '#' instead of '.'. The two
				// switch branches do the same thing.
				if (rset.getInt("type")== 3) {
					String value = argname.replace(".", "#");
					String key = dataname.replace(".", "#");
					switch (set.getType()) {
					case 2:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;
					default:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;

					}

				} else {
					// A type-0 row records the input mapping. Components also store the plain
					// value under the assign part after its last '#', so "S#C#comp.amount" sets
					// item "amount".
					dataname = dataname.replace(".", "#");
					set.setInputOutMap(argname, dataname);

					switch (set.getType()) {

					case 2:
						dataname = dataname.substring(
								dataname.lastIndexOf("#") + 1,
								dataname.length());
						mp_argname.put(argname, dataname);
						String value = rset.getString(3);
						set.setDataItem(dataname, value);
						break;
					}

				}
			}

			//--查input类型的并且取return作为参数的参数
			System.out.println("RuntimeDAO->initComponent->allrun_set_io2："
					+ "耗时:["
					+ (System.currentTimeMillis() - startTime)
					+ "ms]");
			startTime = System.currentTimeMillis();
			// The second query reads type-3 rows this node produces (name filter) and type-1 rows
			// it consumes (assign filter), both bound to the node name plus ".%".
			sqlstr = "select name,assign,type from " + ioTable
					+ " where " + "project_id=? "
					+ "and runname=? " + "and (" 
					+ "(name like ? and type = " + 3+ ") or "
					+ "(assign like ? and type = " + 1 + ")" + ")";
			log.debug("sql:" + sqlstr);
				
			// The previous result set and statement are closed before the variable is reused for
			// the second query.
			rset.close();
			pstmt.close();
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			pstmt.setString(3, set.getName() + ".%");
			pstmt.setString(4, set.getName() + ".%");
			rset = pstmt.executeQuery();

			while (rset.next()) {
				String value;
				String value2;
				//-通过output表，得子节点的return出来的参数
				value = rset.getString(1).replace(".", "#");
				// A produced output is marked as return data only when isReturnDataExist accepts
				// it; the row is then skipped.
				if (rset.getInt("type") == 3) {
					if (set.isReturnDataExist(value)) {
						switch (set.getType()) {
						case 2:
							set.setReturnData( value);
							break;
						default:
							set.setReturnData( value);
							break;
						}
					}
					continue;
				}
				
				//-通过input表，得需要取return的输入参数
				value2 = rset.getString(2).replace(".", "#");
				if (set.isReturnDataExist(value2)) {
					set.setReturnData( value2);
				}
				set.setInputOutMap(value, value2);
			}
			
			System.out.println("RuntimeDAO->initComponent->allrun_set_io3："
					+ "耗时:["
					+ (System.currentTimeMillis() - startTime)
					+ "ms]");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeConnection(null, pstmt, null);
		}
	}

	@Override
	public void initComponent(ComponentTreeNode comp, Integer projectId) {
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			initComponent(stmt, comp, projectId);
		} catch (Exception sqle) {
			sqle.printStackTrace();
		} finally {
			closeConnection(null, stmt, conn);
		}
	}

	@Override
	public void exposeCaseData(AbstractCase tcase, Integer projectId) {
		if (tcase.getACParent() == null) {
			return;
		}
		Statement stmt = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			if (tcase.getACParent() == null) {
				return;
			}
			String database = tcase.getACParent().getTableName();
			String ioTable = database + "_io";

			// Type-1 rows whose assign starts with this node's name receive the node's data item
			// named after the first dot, so assign "login.user" takes item "user".
			String sqlstr = "select assign from " + ioTable
					+ " where type = 1 and assign like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, tcase.getName() + ".%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String as = rs.getString(1);
				String[] assigns = as.split("\\.");
				// The value is placed into the SQL text between quotes; a missing item is
				// concatenated as the text "null". Updates run on a separate Statement so the open
				// result set of the query stays usable.
				sqlstr = "update " + ioTable + " set value = " + "'"
						+ tcase.getDataItem(assigns[1])
						+ "' where type = 1 and assign ='" + as + "'";
				stmt.execute(sqlstr);
			}
			// Type-3 rows whose name starts with this node's name are updated the same way, keyed
			// by name instead of assign.
			sqlstr = "select name from " + ioTable
					+ " where type = 3 and name like ?";
			rs.close();
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, tcase.getName() + ".%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String as = rs.getString(1);
				String[] assigns = as.split("\\.");
				sqlstr = "update " + ioTable
						+ " set value = "
						+ "'"
						+ tcase.getDataItem(assigns[1])
						+ "' "
						+ "where type = 3 and name ='"
						+ as
						+ "'";
				stmt.execute(sqlstr);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			closeConnection(null, pstmt, null);
			closeConnection(rs, stmt, conn);
		}
	}

	@Override
	public RoleUser getUserEnterCase(String roleName, String userName,
			Integer projectId, String runName) {
		Connection conn = null;
		RoleUser testcase = null;
		try {
			conn = session.connection();
			testcase = getUserEnterCase(roleName, userName, runName, projectId,
					conn);
		} finally {
			closeConnection(null, null, conn);
		}
		return testcase;
	}

	@Override
	public RoleUser getUserEnterCase(String roleName, String userName,
			String runName, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;

		// The "lv_" and "en_" prefixes tag leave and enter cases; the first three characters are
		// cut off to get the stored role and user names.
		if (roleName != null
				&& (roleName.startsWith("lv_")
				|| roleName.startsWith("en_"))) {
			roleName = roleName.substring(3);
		}
		if (userName != null
				&& (userName.startsWith("lv_")
				|| userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}
		try {
			String userTable = "allrun_roleuser";
			String userCond = "";
			String roleCond = "";

			// An empty user name counts as absent. The role filter is added only when the role is
			// not null.
			if (userName != null && !userName.equals("")) {
				userCond = " and username = ?";
			}
			if (roleName != null) {
				roleCond = " and rolename = ?";
			}

			String sqlstr = "SELECT B.username ,A.loginname ,A.logintable "
					+ "FROM role A, " + userTable + " B "
					+ "WHERE A.name = B.rolename "
					+ "AND A.project_id = B.project_id "
					+ "AND B.state = 0 AND B.argtype=? "
					+ "AND A.project_id =?" + roleCond + userCond
					+ " AND B.set_Name = ?";

			// Placeholders are bound in the order they appear in the text: argtype 2 and the
			// project id first, then the role, then the user, then the run name. With a role and
			// no user, the role is index 3 and the run name index 4.
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);

			int i = 3;
			if (roleName != null) {
				pstmt.setString(i++, roleName);
			}
			if (userName != null && !userName.equals("")) {
				pstmt.setString(i++, userName);
			}
			// The set_Name column of allrun_roleuser holds the run name in this table.
			pstmt.setString(i, runName);
			logger.info("sql:" + sqlstr);// -输出当前用户sql

			rset = pstmt.executeQuery();// -查用户角色表
			if (rset != null) {
				if (rset.next()) {
					// Only the first matching user is taken. The node name gets the "en_" prefix,
					// while the stored user name is kept for the following queries.
					String name = "en_" + rset.getString(1);
					String clazz = rset.getString(2);
					String data = rset.getString(3);
					userName = rset.getString(1);
					testcase = new RoleUser(name, clazz, data);
					testcase.setACParent(null);
					testcase.setRunName(runName);
					testcase.setTableName(data);
					testcase.setUser(userName);
						
				}
			}

			if (testcase == null) {
				return null;
			}
			rset.close();
			pstmt.close();

			// Type-0 argument rows of the chosen user in this run become the arguments passed on
			// to initTestSet2.
			sqlstr = "select argname, argvalue from "
					+ userTable
					+ " where userName = ? and argtype = ? and project_id=? and set_Name = ?";
			logger.info("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 0);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);

			rset = pstmt.executeQuery(); // -通过查用户角色表
											// ，获用户的参数对应的值

			Vector<Argument> args = new Vector<Argument>();
			while (rset.next()) {
				args.add(new Argument(0, rset.getString(1), rset
						.getString(2)));

			}
			rset.close();
			pstmt.close();

			stmt = conn.createStatement();
			initTestSet2(conn, stmt, testcase, args);
			// 使用状态置为在用
			sqlstr = "update "
					+ userTable
					+ " set State = 1"
					+ " where State=0 and roleName = ? and userName = ? and  project_id=? and set_Name = ?";
			logger.info("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, roleName);
			pstmt.setString(2, userName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);

			pstmt.executeUpdate();
			pstmt.close();
			return testcase;
		} catch (SQLException se) {
			se.printStackTrace();
			logger.error("获取用户", se);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取用户", e);
			return null;
		} finally {
			closeConnection(null, stmt, null);
			closeConnection(rset, pstmt, null);
		}
	}

	@Override
	public void setRunEnvState(String runName, int state, Integer projectId) {
		Connection conn = null;

		try {
			conn = session.connection();
			setRunEnvState(conn, runName, state, projectId);
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Writes the new state and finish time for a run. For the final states 3 and 4 it first builds
	 * the requirement log, and its highest level becomes maxReqLevel. Any other state stores -1.
	 */
	protected void setRunEnvState(Connection conn, String runName, int state,
			Integer projectId) {
		PreparedStatement stmt = null;
		try {
			int maxReqLevel = -1;
			if (state == 4 || state == 3) {
				tableIndex.clear();
				// sourceDB and runtimeDB come from the last initRunTimeDB call on this instance,
				// so a run finished through a different DAO instance uses null values here.
				maxReqLevel = genReqLogData(conn, sourceDB, runtimeDB, projectId);
			}

			String finishTime = simpleDateFormat.format(new Date(System
					.currentTimeMillis()));
			String sqlstr = "update allrun set state = " + state
					+ ",maxReqLevel = " + maxReqLevel + ",finish = ?"
					+ " where project_Id = ?"
					+ " and runName=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, finishTime);
			stmt.setInt(2, projectId);
			stmt.setString(3, runName);
			stmt.execute();
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			closeConnection(null, stmt, null);
		}
	}

	// 从任务集中获得应当执行的用例。
	@Override
	public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet set,
			int[] caseTypes, Integer projectId) throws Exception {
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Vector<AbstractCase> vctntmp = new Vector<AbstractCase>();
		Map<String, Vector<String>> dependMap = new HashMap<String, Vector<String>>();
		try {
			String database = setDatabase(projectId);	
			
			Long startTime = System.currentTimeMillis();
			Map<String, String> addedMap = new HashMap<String, String>();
			List<AbstractCase> existRelationMap = new ArrayList<AbstractCase>();
			Enumeration enum1 = set.children();
			List<ComponentTreeNode> conponentList = null;

			while (enum1.hasMoreElements()) {
				AbstractCase ac = (AbstractCase) enum1.nextElement();

				if (ac instanceof ComponentTreeNode) {
					((ComponentTreeNode) ac).setRunEnv(set.getRunName());
					((ComponentTreeNode) ac).setDataItem("Case_Name",
							set.getClazz());

					if (conponentList == null)
						conponentList = new ArrayList<ComponentTreeNode>();

					conponentList.add((ComponentTreeNode) ac);
				}

				// 判断节点是不是有依赖节点表述
				if (!dependMap.containsKey(ac.getName())
						&& !addedMap.containsKey(ac.getName())) {
					vctntmp.add(ac);
				} else {
					existRelationMap.add(ac);
				}
			}
			
			this.initComponentList(stmt, conponentList, projectId);

			// Pooled values drawn for an earlier case are dropped after the components are loaded.
			if (dataPortValueMap != null && dataPortValueMap.size() > 0)
				dataPortValueMap.clear();

			for (AbstractCase ac : existRelationMap) {
				getDepends(ac.getName(), set, vctn, dependMap, ac, addedMap,
						stmt, projectId);
				if (!addedMap.containsKey(ac.getName())) {
					addedMap.put(ac.getName(), ac.getName());
					vctn.add(ac);
				}
			}

			// Children already placed through the dependency pass are removed from the plain list;
			// i is decremented so the element moved into the freed index is not skipped.
			for (int i = 0; i < vctntmp.size(); i++) {
				AbstractCase ac = vctntmp.get(i);
				if (addedMap.containsKey(ac.getName())) {
					vctntmp.remove(i);
					i--;
				}
			}

			if (vctntmp.size() > 0) {
				vctn.addAll(vctntmp);
			}

			return vctn;
		} finally {
			closeConnection(rset, null, null);
		}
	}
	
	@Override
	public Vector<AbstractCase> getCasesToRun3(Statement stmt, TestSet set, int[] caseTypes, Integer projectId) throws Exception
	{
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Enumeration<AbstractCase> children = set.children();
		List<ComponentTreeNode> conponentList = null;
		while( children.hasMoreElements() ){
			AbstractCase ac = children.nextElement();
			if( ac instanceof ComponentTreeNode){
				((ComponentTreeNode)ac).setRunEnv( set.getRunName() );
				((ComponentTreeNode)ac).setDataItem("Case_Name", set.getClazz());
				if(conponentList==null){
					conponentList = new ArrayList<ComponentTreeNode>();
				}
				conponentList.add((ComponentTreeNode)ac);
				vctn.add(ac);
			}
		}
		  	
		this.initComponentList(stmt,conponentList,projectId);
		if(dataPortValueMap!=null&&dataPortValueMap.size()>0)
			dataPortValueMap.clear();
		return vctn;
	}
	
	/**
	 * Draws pool values for a component's case into the shared dataPortValueMap and stores the
	 * drawn row ids on the case. A case table without a data-port entry draws nothing.
	 */
	public void getDataPortValueForCase(Statement stmt,ComponentTreeNode comp,Integer projectId)throws Exception{
		TestSet tcase = comp.getACParent();		
		if(!dataPortMap.containsKey(tcase.getTableName())){
			
			return;
		}
		if(dataPortValueMap==null){
			dataPortValueMap = new HashMap<String, String>();
		}
		if(dataValuePkIdList == null){
			dataValuePkIdList = new ArrayList<Integer>();
		}
		Map<Integer,Map<String, Integer>> parmList = dataPortMap.get(tcase.getTableName());		
		if(parmList.size()>0){
			List<Integer> dataPkIdList = getDataFromPool1(stmt,comp,projectId, parmList, this.dataPortValueMap);
			tcase.setDataPkIdList(dataPkIdList);
		}
	}
	/**
	 * 获取测试用例对应数据源数据值
	 */
	@Override
	public synchronized void getDataPortValueForCase(ComponentTreeNode comp,Integer projectId,Map<String, String> dataPortValueMap)throws Exception{
		TestSet tcase = comp.getACParent();		
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			Map<Integer,Map<String, Integer>> parmList = dataPortMap.get(tcase.getTableName());	
			if(parmList.size()>0){
				List<Integer> dataPkIdList = getDataFromPool1(stmt,comp,projectId, parmList, dataPortValueMap);
				tcase.setDataPkIdList(dataPkIdList);
			}
			conn.commit();
		}catch(SQLException ex){
			// Any SQLException is reported as a shortage of pool data and rethrown.
			log.error("数据池数据不足");
			throw ex;
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
	}
	
	/**
	 * Same row selection as getDataFromPool, but every mapped column is stored in the given map
	 * under its parameter name instead of on the component. With {useType=2, acct=3}, the
	 * least-used row's value3 is stored under "acct". Ids are returned only for useType 1.
	 */
	private List<Integer> getDataFromPool1(Statement stmt,ComponentTreeNode comp,Integer projectId,Map<Integer,Map<String, Integer>> paramMap,Map<String, String> dataPortValueMap) throws Exception {
		ResultSet rset = null;
		List<Integer> returnDataList = new ArrayList<Integer>();
		StringBuffer sb = new StringBuffer();
		try{	
			String database = setDatabase(projectId);
			Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = paramMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
				sb.append("select pk_Id");
				Map.Entry<Integer, Map<String, Integer>> entry = iter.next(); 
				Map<String,Integer> valueParamMap = entry.getValue();
				Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap.entrySet().iterator(); 
				int dataPortUseType = valueParamMap.get("useType");
				while(paramIter.hasNext()){//获取查询字段名
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if(paramEntry.getKey().equals("useType")){
						continue;
					}
					sb.append(",value").append(paramEntry.getValue());	
				}
				sb.append(" from ").append(database).append(".tc_dp_values where fk_dp_id = ").append(entry.getKey()).append(" and projectId=").append(projectId);;
				// The switch has no default, so any other useType selects without a filter or
				// limit and uses the first row returned.
				switch(dataPortUseType){
					case 1:
						sb.append(" and is_used = 0").append(" limit 1");
						break;
					case 2:
				   		sb.append(" order by is_used limit 1");
				   		break;
				}  
				rset = stmt.executeQuery(sb.toString());
				int dataPkId = 0;
				if(rset.next()){//取值
					dataPkId = rset.getInt("pk_Id");
					paramIter = valueParamMap.entrySet().iterator(); 
					while(paramIter.hasNext()){//取出字段值
						Map.Entry<String, Integer> paramEntry = paramIter.next();	
						if(paramEntry.getKey().equals("useType")){
							continue;
						}
						dataPortValueMap.put(paramEntry.getKey(), rset.getString("value"+paramEntry.getValue()));
					}
					sb.delete(0, sb.length());
					if(dataPkId>0){//改变状态 isused +1
						sb.append("update ").append(database).append(".tc_dp_values set is_used = is_used+1 where pk_id =").append(dataPkId);
						stmt.execute(sb.toString());
					}
					sb.delete(0, sb.length());
					if(dataPortUseType == 1){
						returnDataList.add(dataPkId);
					}
				}else{
					sb.delete(0, sb.length());
					sb.append("select name from ").append(database).append(".tc_dataport where pk_id=").append(entry.getKey()).append(" and project_Id=").append(projectId);;
					rset = stmt.executeQuery(sb.toString());
					if(rset.next()){					
						throw new Exception("数据池:\""+rset.getString(1)+" 已全部被使用或者准备数据不够，请补充");
					}else{
						throw new Exception("数据池中   已全部被使用");
					}
					
				}
			}
		}catch(SQLException ex){
			log.error(ex.getMessage());
			log.error("sqlstr:"+sb.toString());
			throw ex;
		}
		return returnDataList;
	}
	
	private void getDepends(String rootName,TestSet set,Vector<AbstractCase> vctn,
							Map dependMap,AbstractCase ac,Map addedMap,PreparedStatement stmt)
	throws Exception
	{
		if( dependMap.get(ac.getName())==null ) return;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
	}
	
	/**
	 * Adds the dependencies of a node to vctn depth-first, so each dependency appears before the
	 * nodes that need it. With A depending on B and B on C, the order is C, B, and the caller then
	 * adds A. Every dependency name must resolve to a child of the set, because a null from
	 * getCase fails on getName.
	 */
	private void getDepends(String rootName,
							TestSet set,
							Vector<AbstractCase> vctn,
							Map dependMap,
							AbstractCase ac,
							Map addedMap,
							Statement stmt,Integer projectId)
	throws Exception
	{
		if( dependMap.get(ac.getName())==null ) return;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
		for( String value: depends ){
			AbstractCase acbefore = set.getCase(value);
			// Recursion skips the root node, which stops a dependency chain that leads back to the
			// starting node; addedMap keeps a node from being added twice.
			if( !rootName.equals(acbefore.getName()) )
				getDepends(rootName, set, vctn, dependMap, acbefore, addedMap, stmt, projectId);
			if( addedMap.get(value)==null ){
				vctn.add(acbefore);
				addedMap.put(value, value);
			}
		}
	}

	@Override
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes, Integer projectId)
	{
		Connection conn = null;
		Vector<AbstractCase> vctn = null;
		try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            vctn = getCasesToRun1(set,caseTypes,projectId,conn);
            conn.commit();
            return vctn;
        }catch(SQLException se){
        	if(conn!=null)
        		try {conn.rollback();} catch(SQLException e){e.printStackTrace();}
            se.printStackTrace();
            return null;
        }catch(Exception e){
        	e.printStackTrace();
        	return null;
        }finally{
    		closeConnection(null, null, conn);
    	}
	}
	
	@Override
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes, Integer projectId,Connection conn)throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		try
        {
			String caseTypeCond = "";
			// The optional type filter is built into a text fragment, for example " and case_type
			// in(0,2) " for types {0,2}.
			if( caseTypes!=null && caseTypes.length>0 ){
				caseTypeCond = " and case_type in(";
				for( int i=0; i<caseTypes.length; i++ ){
					caseTypeCond += caseTypes[i];
					if( i<caseTypes.length-1) caseTypeCond += ",";
				}
				caseTypeCond += ") ";
			}
            
            // A case qualifies when it is in state 0 and none of its dependency rows has a state
            // outside 2, 3 and 4, which are the success and failure states; a case without
            // dependency rows also qualifies.
            sqlstr = "select distinct a.case_name, a.table_name from allrun_set a "
				   + "where a.case_state=? and a.project_id=? and a.runname=? and a.set_name=? "
				   + "and not exists (select 1 from allrun_set_dep b where b.case_name=a.case_name "
				   + "and b.project_id=a.project_id and b.set_name=a.set_name and b.runname=a.runname "
				   + "and b.depend_state not in (?,?,?))";
            
            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, 0);
            stmt.setInt(2, projectId);
            stmt.setString(3, set.getRunName());
            stmt.setString(4, set.getTableName());
            stmt.setInt(5, 2);
            stmt.setInt(6, 3);
            stmt.setInt(7, 4);
            rset = stmt.executeQuery();
            while( rset.next() ){
            	String name = rset.getString(1);
            	AbstractCase testcase = set.getCase(name);
            	// Rows whose names are not children of the in-memory set are skipped and are not
            	// marked running.
            	if(testcase == null)continue;
            	vctn.add(testcase);
            }
            if (vctn.size() > 0)
            {
                // One placeholder is generated per selected case. For three cases the clause is
                // "in (?,?,?)", followed by the project id at index 5, the run name at 6 and the
                // set name at 7.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < vctn.size(); ++i)
                {
                    sb.append('?');
                    if (i < vctn.size() -1) sb.append(',');
                }
                sqlstr = "update allrun_set set case_state = ? where case_name in (" 
                	+ sb.toString() + ") and project_id=? and "
					+ "runname=? and set_name=?";
                closeConnection(rset, stmt, null);
                stmt = conn.prepareStatement(sqlstr);
                // The selected cases move to state 1, so a later call does not select them again.
                stmt.setInt(1, 1);
                for (int i = 0; i < vctn.size(); ++i)
                {
                    stmt.setString(i+2, vctn.get(i).getName());
                }
                stmt.setString(vctn.size()+2, String.valueOf(projectId));
                stmt.setString(vctn.size()+3, set.getRunName());
                stmt.setString(vctn.size()+4, set.getTableName());
                
                stmt.execute();
               
                Iterator<AbstractCase> ictn = vctn.iterator();
                while( ictn.hasNext() ){
                	AbstractCase ac = ictn.next();
                	if( ac instanceof ComponentTreeNode){
						((ComponentTreeNode)ac).setRunEnv( set.getRunName() );
						// The update statement is passed along only as a source of its connection.
						// An exception from component initialisation other than SQLException
						// propagates out of this method without a rollback.
						initComponent(stmt, (ComponentTreeNode)ac, projectId);
                	}
                }
            }
            
            conn.commit();      
            return vctn;
        }
        catch (SQLException se)
        {
        	if(conn!=null)
        		try {conn.rollback();} catch(SQLException e){e.printStackTrace();}
            se.printStackTrace();
            return null;
        }
		finally
		{
			closeConnection(rset, stmt, null);
		}
	}
	
	@Override
	public RoleUser getUserLeaveCase(String roleName, String userName, Integer projectId, String runName)
	{
		Connection conn = null;
		RoleUser testcase = null;
		try
        {
            conn = session.connection();
            testcase = getUserLeaveCase(roleName, userName, runName, projectId, conn);
            
            return testcase;
        }
		catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
		finally
		{
			closeConnection(null, null, conn);
		}
	}
	
	@Override
	public RoleUser getUserLeaveCase(String roleName, String userName, String runName, Integer projectId, Connection conn)
	{
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;
		if (roleName != null && (roleName.startsWith("lv_") || roleName.startsWith("en_")))
			roleName = roleName.substring(3);
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
			userName = userName.substring(3);
		try
		{
			String roleTable = "role";
			String userTable = "roleuser";

			String userCond = "";
			String roleCond = "";
			// Here an empty user name still adds the user filter, while the enter lookup ignores
			// empty names.
			if( userName!=null )
				userCond = " and username = ?";
			if( roleName!=null )
				roleCond = " and rolename = ?";
			String sqlstr = "SELECT B.username uname ,A.logoutname ,A.logouttable FROM " + roleTable + " A," + userTable + " B "
							+ "WHERE A.name = B.rolename "
							+ "AND A.project_id = B.project_id "
							+ "AND B.argtype=? "
							+ "AND A.project_id = ? " +roleCond+userCond;
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			int ui = 3;
			if( roleName!=null )
				pstmt.setString(ui++, roleName);
			if( userName!=null )
				pstmt.setString(ui++, userName);
				
			rset = pstmt.executeQuery();
			if (rset !=null && rset.next())
			{
				// The first matching user gives the node name with the "lv_" prefix; the class and
				// data come from the role's logout name and logout table.
				String name = "lv_" + rset.getString(1);
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				userName = rset.getString(1);
				
				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(rset.getString(3));
				testcase.setUser(rset.getString(1));
				testcase.setRole(roleName);
			}

			if (testcase == null) return null;
			
			rset.close();
			pstmt.close();
			
			// Arguments of type 1 for that user are loaded and passed to initTestSet2.
			sqlstr = "select argname, argvalue from " + userTable
					+ " where username = ? and argtype = ? "
					+ "and project_id = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 1);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			
			Vector<Argument> args = new Vector<Argument>();
			while (rset.next())
			{
				args.add(new Argument(0, rset.getString(1), rset.getString(2)));
			}
			rset.close();
			pstmt.close();
			
			stmt = conn.createStatement();
			initTestSet2(conn, stmt, testcase, args);
			
			return testcase;
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
		finally
		{
			closeConnection(null, stmt, null);
			closeConnection(rset, pstmt, null);
		}
	}
	
	
	
	@Override
	public TestSet fillSetRunState(String setTable, TestSet set, Integer projectId) throws Exception
	{
		Connection conn = null;
		try
        {
            conn = session.connection();
            fillSetRunState(conn, setTable, set, projectId);
            return set;
        }
		finally
		{
			closeConnection(null, null, conn);
		}
	}
	
	@Override
	public TestSet fillSetRunState(String setTable, TestSet set, Connection conn, Integer projectId) throws Exception
	{
		try
		{
			int total = 0;
			boolean bSuccess = true;
			boolean bFinished = true;
			TestSet logset = new TestSet();
			logset.setRunName(set.getRunName());
			logset.setName(set.getName());
			logset.setType(set.getType());
			TestSet ret = fillSetRunState2(conn, setTable, logset, projectId);
			total = ret.getChildCount();//用例总数
			ret.setTotal(total);
			Enumeration enumsets = ret.children();
			while(enumsets.hasMoreElements()){
				// Each child is cast to TestSet, so the children loaded for this summary are
				// expected to be sets or cases, not components.
				TestSet ts = (TestSet) enumsets.nextElement();
				int logstate = ts.getLogState();
				// Log states 0, 1 and 5 all count as not yet finished.
				if(logstate == 0 || logstate == 5 || logstate == 1){
					int readys = ret.getReadyCount()+1;
					ret.setReadyCases(readys);//待测用例总数
					ts.setReadyCases(1);
					bSuccess = false;
					bFinished = false;
				}else if(logstate == 3){
					int faileds = ret.getFailedCount()+1;
					ret.setFailedCases(faileds);//测试失败用例总数
					ts.setFailedCases(1);
					bSuccess = false;
				}else if(logstate == 4){
					int checkfaileds = ret.getCheckFailedCount()+1;
					ret.setCheckFailedCases(checkfaileds);//测试失败用例总数
					ts.setCheckFailedCases(1);
					bSuccess = false;
				}else if(logstate == 2){
					int successes = ret.getSuccessCount()+1;
					ret.setSuccessCases(successes);//测试成功用例总数
				}
			}
			if( !bFinished ) ret.setLogState(0);
			else if( !bSuccess )
				ret.setLogState(3);
			else
				ret.setLogState(2);
			return ret;
		}
		finally
		{
		}
	}
	
	/**
	 * Loads the logged children of a node from allrun_caselog, recursing into every non-component
	 * child. Errors are printed, and the node is returned with whatever was loaded before the
	 * failure.
	 */
	public TestSet fillSetRunState2(Connection conn, String setTable, TestSet set, Integer projectId)
	{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try
		{
			int type = 0;
			// Maps the node type to the log type of its children: -1 loads type 1 rows, 0 (a case)
			// loads its components of type 2, 1 loads cases of type 0, and any other type loads
			// type 0.
			switch( set.getType() )
			{
				case -1:
					type = 1;
					break;
				case 0:
					type = 2;
					break;
				case 1:
					type = 0;
					break;
			}
			sqlstr = "select * from "+ database + ".allrun_caselog where project_id=? "
						+"and runname=? "
						+"and set_name=? and type="+ type +" and case_name like ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, String.valueOf(projectId));
			stmt.setString(2, set.getRunName());
			stmt.setString(3, setTable);
			// Children are matched by name prefix, the node name followed by ';'.
			stmt.setString(4, set.getName()+";%");
				rset = stmt.executeQuery();
            while(rset.next()){
            	type = rset.getInt("type");
            	int state = rset.getInt("state");
				if (type != 2)//sub set
				{
			 		TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(type);
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					ts.setTotal(rset.getInt("total"));
					ts.setReadyCases(rset.getInt("ready"));//待测用例总数
					ts.setSuccessCases(rset.getInt("success"));//测试成功用例总数
					ts.setFailedCases(rset.getInt("failed"));//测试失败用例总数
					ts.setCheckFailedCases(rset.getInt("checkfailed"));//测试失败用例总数
					ts.setLogState(state);
					ts.setState(state);
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					set.addCase(ts);
					fillSetRunState2(conn, ts.getTableName(), ts,projectId);
				}
				else
				{
					ComponentTreeNode ctn = new ComponentTreeNode();
					ctn.setName(rset.getString("case_name"));
					ctn.setType(type);
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					ctn.setRunEnv(rset.getString("runname"));
					ctn.setState(state);
					ctn.setLogState(state);	
					set.addCase(ctn);
				}
            }
            return set;
		}
		catch (SQLException e)
        {
            e.printStackTrace();
            return set;
        }
		catch (Exception e)
        {
            e.printStackTrace();
            return set;
        }
		finally
		{
			closeConnection(rset, stmt, null);
		}
	}
	
	/**
	 * Loads the direct children of a set from the run's allrun_set copy, counts them by state and
	 * stores the counts on the set. Any check failure sets state 4; otherwise any failure sets
	 * state 3; otherwise the set's state is left unchanged.
	 */
	public TestSet fillSetRunState(Connection conn, String setTable,
			TestSet set, Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			sqlstr = new StringBuilder("select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set where project_Id = ? ")
			.append("and runname=? ")
			.append("and set_name = ?")
			.toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, String.valueOf(projectId));
			stmt.setString(2, set.getRunName());
			stmt.setString(3, set.getTableName());
			int running = 0;
			int failed = 0;
			int success = 0;
			int checkfailed = 0;
			int ready = 0;
			rset = stmt.executeQuery();
			TestSet ts;
			ComponentTreeNode ctn;
			while(rset.next()){
				int type = rset.getInt("case_type");
				int state = rset.getInt("case_state");
				if (type != 2) {
					ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(rset.getInt("case_type"));
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					ts.setState(state);
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					set.addCase(ts);
					// 已开始运行的子集合递归加载其子节点状态
					if(state != 0){
						ts = fillSetRunState(conn,ts.getTableName(),ts,projectId);
					}
				}else{
					ctn = new ComponentTreeNode();
					ctn.setName(rset.getString("case_name"));
					ctn.setType(rset.getInt("case_type"));
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					// 运行中的组件按就绪状态处理
					if (state == 1){
						state = 0;
					}
					ctn.setState(state);
					set.addCase(ctn);
				}
				// States outside 0 to 4 are added as children but counted nowhere.
				switch(state){
				case 4:
					checkfailed++;
					break;
				case 3:
					failed++;
					break;
				case 2:
					success++;
					break;
				case 1:
					running++;
					break;
				case 0:
					ready++;
					break;
				}
			}
			
			set.setReadyCount(ready);
			set.setSuccessCount(success);
			set.setFailedCount(failed);
			set.setCheckFailedCount(checkfailed);
			set.setRunningCount(running);
			
			if(checkfailed>0){
				set.setState(4);
				return set;
			}
			if(failed>0){
				set.setState(3);
			}
		} finally {
			closeConnection(rset, stmt, null);
		}
		return set;
	}

	/**
	 * Writes one case-log row for a component, with every counter 0, its state and run, and the
	 * execution address and device of its parent case. getACParent() must not be null.
	 */
	public void addComLog1(Connection conn, ComponentTreeNode node,
			Integer projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		String database=setDatabase(projectId);
		try {
			String caseLog = "allrun_caselog";
			int rqid = -1;
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			
			int i = 1;
			// The 18 values are positional: project, requirement id (-1 here), name, class, type,
			// six counters, state, set name, run name, table name, execution ip, port and device
			// id.
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++, node.getName());
			pstmt.setString(i++, node.getClazz());
			pstmt.setInt(i++, node.getType());
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, 0);
			pstmt.setInt(i++, node.getState());
			pstmt.setString(i++, node.getSetName());
			pstmt.setString(i++, node.getRunEnv());
			pstmt.setString(i++, null);
			pstmt.setString(i++, node.getACParent().getExecuteIp());
			pstmt.setString(i++, node.getACParent().getExecutePort());
			pstmt.setString(i++, node.getACParent().getExecuteDeviceId());
			pstmt.execute();
		} finally {
			closeConnection(null, pstmt, null);
		}		
	}

	@SuppressWarnings("unchecked")
	public void addComLog(Connection conn, TestSet testcase, Integer projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		String database=setDatabase(projectId);
		try {
			String caseLog = "allrun_caselog";
			// This form has 18 placeholders and writes null execution ip, port and device columns.
			// Its column count must match allrun_caselog.
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			Enumeration enumChildren = testcase.children();
			AbstractCase node;
			int rqid = -1;
			while(enumChildren.hasMoreElements()){
				node = (AbstractCase) enumChildren.nextElement();
				int i = 1;
				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, rqid);
				pstmt.setString(i++, node.getName());
				pstmt.setString(i++, node.getClazz());
				pstmt.setInt(i++, node.getType());
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, 0);
				pstmt.setInt(i++, node.getState());
				pstmt.setString(i++, node.getSetName());
				pstmt.setString(i++, node.getRunEnv());
				pstmt.setString(i++, null);
				pstmt.setString(i++, null);
				pstmt.setString(i++, null);
				pstmt.setString(i++, null);
				pstmt.addBatch();
			}
			pstmt.executeBatch();

		} finally {
			closeConnection(null, pstmt, null);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addComLog(Connection conn, TestSet testcase, Integer projectId,
			String ip, String port, String deviceId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		String database=setDatabase(projectId);
		try {
			String caseLog = "allrun_caselog";
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			Enumeration enumChildren = testcase.children();
			ComponentTreeNode node;
			int rqid = -1;
			while(enumChildren.hasMoreElements()){
				node = (ComponentTreeNode) enumChildren.nextElement();
				int i = 1;
				// 流水线组件按每条流水线的执行结果分别记录
				if(node.getAutoType()==3){
					for(String key : node.getWorklineResult().keySet()){
						i = 1;
						WorkLineVo wl=node.getWorklineResult().get(key);
						pstmt.setInt(i++, projectId);
						pstmt.setInt(i++, rqid);
						pstmt.setString(i++, node.getName());
						pstmt.setString(i++, node.getClazz());
						pstmt.setInt(i++, node.getType());
						pstmt.setInt(i++, 0);
						pstmt.setInt(i++, 0);
						pstmt.setInt(i++, 0);
						pstmt.setInt(i++, 0);
						pstmt.setInt(i++, 0);
						pstmt.setInt(i++, 0);
						pstmt.setInt(i++, wl.getExecState());
						pstmt.setString(i++, node.getSetName());
						pstmt.setString(i++, node.getRunEnv());
						pstmt.setString(i++, null);
						pstmt.setString(i++, wl.getExecIp());
						pstmt.setString(i++, wl.getExecPort());
						pstmt.setString(i++, wl.getDeviceId());
						pstmt.addBatch();
					}
				}else{
					pstmt.setInt(i++, projectId);
					pstmt.setInt(i++, rqid);
					pstmt.setString(i++, node.getName());
					pstmt.setString(i++, node.getClazz());
					pstmt.setInt(i++, node.getType());
					pstmt.setInt(i++, 0);
					pstmt.setInt(i++, 0);
					pstmt.setInt(i++, 0);
					pstmt.setInt(i++, 0);
					pstmt.setInt(i++, 0);
					pstmt.setInt(i++, 0);
					pstmt.setInt(i++, node.getState());
					pstmt.setString(i++, node.getSetName());
					pstmt.setString(i++, node.getRunEnv());
					pstmt.setString(i++, null);
					pstmt.setString(i++, ip);
					pstmt.setString(i++, port);
					pstmt.setString(i++, deviceId);
					pstmt.addBatch();
				}
			}
			pstmt.executeBatch();

		} finally {
			closeConnection(null, pstmt, null);
		}
	}

	/**
	 * Logs every child set of a parent in one batch and mirrors each child's state into
	 * allset_set. Both batches are flushed every 100 children and once more at the end. Every
	 * child must be a TestSet, and every child name must contain '#'.
	 */
	public void addCaseBatchLog(Connection conn, TestSet parentSet, Integer projectId,int autoType)
			throws Exception {
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmtUpdate = null;
		String sqlstr = null;
		ResultSet rset=null;
		int  execType=0;
		String ip="";
		String port="";
		
		String database=setDatabase(projectId);
		try {
			String caseLog = "allrun_caselog";
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();			
			String sqlUpdate = new StringBuilder("UPDATE ").append(database).append(".allset_set SET CASE_STATE=? WHERE SET_NAME=? AND TABLE_NAME=? AND PROJECT_ID=? AND CASE_NAME=?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmtUpdate = conn.prepareStatement(sqlUpdate);

			TestSet set;
			Enumeration enumChildren = parentSet.children();
			int rqid = -1;
			int count = 0;
			Map<String, Integer> wlstate = new HashMap<String,Integer>();
			while(enumChildren.hasMoreElements()){
				set = (TestSet) enumChildren.nextElement();
				// The flag set here lets logUnFinishedCases1 skip sets that are already logged.
				set.setIsaddToDb(true);
				// Looks up the run's exec type and the address logged for this set. When several
				// log rows match, the last one read wins, and when none match, the values from the
				// previous child are kept.
				String sql=new StringBuilder(" select a.exec_type,b.exec_ip,b.port from ").append(database).append(".allrun a ")
				   .append(" left join ").append(database).append(".allrun_caselog b ")
				   .append(" on a.runtimetable = b.runname ")
				   .append(" where a.runtimetable=? ")
				   .append(" and b.set_name =?")
				   .toString();
				closeConnection(rset, pstmt1, null);
				pstmt1=conn.prepareStatement(sql);
				pstmt1.setString(1, set.getRunName());
				pstmt1.setString(2, set.getTableName());
				rset=pstmt1.executeQuery();
				while(rset.next()){
					execType=Integer.parseInt(rset.getString("exec_type"));
					ip=rset.getString("exec_ip");
					port=rset.getString("port");
				}
				int i = 1;
				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, rqid);
				pstmt.setString(i++, set.getName());
				pstmt.setString(i++, set.getClazz());
				pstmt.setInt(i++, set.getType());
				// The total is ready + failed + success + running; check failures are not part of
				// it. For 2 ready, 1 failed, 3 successful and 0 running the total is 6.
				pstmt.setInt(i++, set.getReadyCount() + set.getFailedCount() + set.getSuccessCount() + set.getRunningCount());
				pstmt.setInt(i++, set.getReadyCount());
				pstmt.setInt(i++, set.getSuccessCount());
				pstmt.setInt(i++, set.getFailedCount());
				pstmt.setInt(i++, set.getTotalCheck());
				pstmt.setInt(i++, set.getCheckFailedCount());
				pstmt.setInt(i++, set.getState());
				pstmt.setString(i++, set.getSetName());
				pstmt.setString(i++, set.getRunName());
				pstmt.setString(i++, set.getTableName());
				// Exec type 3 takes the address found in the existing log; any other type uses the
				// set's own execute ip and port.
				if(execType==3){
					pstmt.setString(i++, ip);
					pstmt.setString(i++, port);
				}else{
					pstmt.setString(i++, set.getExecuteIp());                                                                                                     
					pstmt.setString(i++, set.getExecutePort());
				}
				pstmt.setString(i++, set.getExecuteDeviceId());
				pstmt.addBatch();
				count++;
				pstmtUpdate.setInt(1, set.getState());
				pstmtUpdate.setString(2, set.getSetName());
				pstmtUpdate.setString(3, set.getTableName());
				pstmtUpdate.setInt(4, projectId);
				// The allset_set row is matched by the part of the child name after the first '#',
				// so "S#case1" updates case "case1".
				pstmtUpdate.setString(5, set.getName().split("#")[1]);
				pstmtUpdate.addBatch();
				// 每100条提交一次批处理
				if(count % 100 == 0){
					pstmt.executeBatch();
					pstmtUpdate.executeBatch();
				}
				wlstate.clear();
			}
			pstmt.executeBatch();
			pstmtUpdate.executeBatch();
			
		} finally {
			closeConnection(null, pstmt, null);
			closeConnection(null, pstmtUpdate, null);
			closeConnection(rset, pstmt1, null);
		}
	}

	@Override
	public void addCaseLog1(Connection conn, TestSet set, Integer projectId)
			throws Exception {
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		String sqlstr = null;
		ResultSet rset=null;
		int execType=0;
		String ip="";
		String port="";
		
		String database=setDatabase(projectId);
		try {
			
			String caseLog = "allrun_caselog";
			int rqid = -1;
			
			String sql=new StringBuilder(" select a.exec_type,b.exec_ip,b.port from ").append(database).append(".allrun a ")
			  					.append(" left join ").append(database).append(".allrun_caselog b ")
			  					.append(" on a.runtimetable = b.runname ")
			  					.append(" where a.runtimetable=? ")
			  					.append(" and b.set_name =?")
			  					.toString();
			pstmt1=conn.prepareStatement(sql);
			pstmt1.setString(1, set.getRunName());
			// Unlike the batch version, the address lookup here filters log rows by the set name,
			// not the table name.
			pstmt1.setString(2, set.getSetName());
			rset=pstmt1.executeQuery();
			while(rset.next()){
				execType=Integer.parseInt(rset.getString("exec_type"));
				ip=rset.getString("exec_ip");
				port=rset.getString("port");
			}
			
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			int i = 1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++, set.getName());
			pstmt.setString(i++, set.getClazz());
			pstmt.setInt(i++, set.getType());
			pstmt.setInt(i++, set.getReadyCount() + set.getFailedCount() + set.getSuccessCount() + set.getRunningCount());
			pstmt.setInt(i++, set.getReadyCount());
			pstmt.setInt(i++, set.getSuccessCount());
			pstmt.setInt(i++, set.getFailedCount());
			pstmt.setInt(i++, set.getTotalCheck());
			pstmt.setInt(i++, set.getCheckFailedCount());
			pstmt.setInt(i++, set.getState());
			pstmt.setString(i++, set.getSetName());
			pstmt.setString(i++, set.getRunName());
			pstmt.setString(i++, set.getTableName());
			if(execType==3){
				pstmt.setString(i++, ip);
				pstmt.setString(i++, port);
			}else{
				pstmt.setString(i++, set.getExecuteIp());                                                                                                     
				pstmt.setString(i++, set.getExecutePort());
			}
			pstmt.setString(i++, set.getExecuteDeviceId());
			pstmt.execute();
			
			/*
			 * 如果set.getType()等于0，更新此用例在allset_set中的状态
			 */
			if(set.getType()==0){
				sqlstr=new StringBuilder("UPDATE ").append(database).append(".allset_set SET CASE_STATE=? WHERE CASE_NAME=? AND TABLE_NAME=? AND SET_NAME=? AND PROJECT_ID=?").toString();
				pstmt2=conn.prepareStatement(sqlstr);
				pstmt2.setInt(1, set.getState());
				// The case is matched in allset_set by the part of its name after the first '#',
				// so the name must contain '#'.
				pstmt2.setString(2,set.getName().split("#")[1]);
				pstmt2.setString(3, set.getTableName());
				pstmt2.setString(4, set.getSetName());
				pstmt2.setInt(5, projectId);
				pstmt2.execute();
			}
		} finally {
			closeConnection(null, pstmt, null);
			closeConnection(null, pstmt2, null);
			closeConnection(rset, pstmt1, null);
		}		
	}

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

			// Creates one level-0 row per requirement id from the case rows (type 0): count(*)
			// gives the cases per requirement, and the check counters and the summed case totals
			// follow in the column order that the roll-up below also uses. The case-result
			// counters start at 0 and are filled by the updates that follow.
			sqlstr = "insert into " + reqLog + " select "
					+ " project_Id, 0,rqid,count(*),0,0,0,"
					+ "sum(checkfailed),sum(checkTotal),0,"
					+ "sum(total),sum(ready),sum(success),sum(failed),"
					+ "?" + " run_name from " + caseLog
					+ " where type=" + 0 + " and project_Id= '"
					+ projectId + "' and set_name=?"
					+ " group by rqid order by rqid";
			int row = executeForSet(conn, sqlstr, runtimeDatabase);

			// Each update counts matching cases per requirement; the EXISTS clause limits it to
			// requirements with at least one such case, so the others keep their starting 0.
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

			// States 3 and 1 both count as failed here, so cases still marked running when the
			// statistics are built are reported as failures.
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
			executeForSet(conn, sqlstr, runtimeDatabase);

			sqlstr = "select max(level) from " + reqLog
					+ " where project_Id= '" + projectId + "'" + " and set_name=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runtimeDatabase);
			rset = stmt.executeQuery();
			int level;
			// max() over no rows returns NULL, which getInt reads as 0, so a run without
			// requirement rows also ends at the level check below with -1.
			if ((rset != null) && rset.next()) {
				level = rset.getInt(1);
				maxLevel = level;
			} else {
				return -1;
			}

			// When every requirement sits at level 0 or below, no roll-up rows are written and -1
			// is returned.
			if (level <= 0)
				return -1;

			int updateRow = 0;
			// Sum each level into its parent requirement, down to the
			// overall total at level -1.
			do {
				// Each pass adds the rows of one level into their parent requirements one level
				// up; at level 0 a single total row with level -1 and rqid 0 is written. For a
				// maximum level of 2 the passes insert rows at levels 1, 0 and -1.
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
		String database = setDatabase(projectId);
		String sqlstr = null;
		PreparedStatement pstmt = null;
		if (comResult == null)
			return;
		if (comResult.getAutoType() == 3)
			return;
		try {
			Date now = new java.sql.Date(System.currentTimeMillis());
			String comName = comResult.getCom().getName();

			// 错误信息
			Vector<String> msgs = comResult.getErrmsgs();
			if (msgs != null && msgs.size() > 0) {
				// 添加错误信息到allrun_set_err表中
				sqlstr = "insert into " + database
						+ ".allrun_set_err values (?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sqlstr);
				// Each error message is inserted with its own execute, with the component name,
				// the current date, the set and the run.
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
				// Image rows store no bytes, only the name and the path built as the image
				// directory, the platform file separator and the name.
				for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
					pstmt.setInt(1, projectId);
					pstmt.setString(2, comName);
					pstmt.setDate(3, now);
					pstmt.setString(4, msgs.get(i));
					pstmt.setBytes(5, null);
					pstmt.setString(6, setName);
					pstmt.setString(7, runName);
					pstmt.setString(8, imgPath + File.separator + msgs.get(i));
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				pstmt.close();

				comResult.setImgnames(null);
				comResult.setImages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("log com result failed", e);
		} finally {
			closeConnection(null, pstmt, null);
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
			// Counters are reset first because the queries only return states that occur.
			rs.setCaseTotal(0);
			rs.setCaseReady(0);
			rs.setCaseSuccess(0);
			rs.setCaseFailed(0);
			rs.setCaseCheckFailed(0);

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			while (rset.next()) {
				int count = 0;
				// States 0, 1 and 5 count as ready. Every row, whatever its state, adds to the
				// total. With 2 rows in state 0, 5 in state 2 and 1 in state 4, ready is 2,
				// success 5, check-failed 1 and total 8.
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
			// SUM over no matching rows is NULL and getInt reads it as 0; check successes are
			// derived as total minus failed.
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
				// For components there is no check-failed counter, so state 4 only adds to the
				// total.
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
				case 4:
				default:
					break;
				}
				count = rs.getComTotal() + rset.getInt("case_count");
				rs.setComTotal(count);
			}
		} finally {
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
			conn.setAutoCommit(false);
			logUnFinishedCases1(conn, setsToRun);
			conn.commit();

		} catch (SQLException sqle) {
			sqle.printStackTrace();

			try {
				conn.rollback();
			} catch (Exception e) {
			}

			throw new Exception("记录未执行用例数失败：" + sqle.getMessage());
		} finally {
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
					// A nested set that is not yet initialised is first copied into the run tables
					// by initTestSet; an initialised one that is already in the current list is
					// not queued again.
					if (ats.isInitialized()) {
						if (setsToRun.contains(ats))
							continue;
					} else {
						initTestSet(conn, ats, null);
					}

					newSets.add(ats);
				}
			}

			if(ts.isIsaddToDb()) continue;
			addCaseLog1(conn, ts, ts.getProjectId());
		}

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

			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());

			wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next().intValue());
			}
		} finally {
			closeConnection(null, stmt, null);
		}
	}
	
	
	@Override
	public void analyzeTaskRunEnv(TestSet set,
			Map<Integer, Map<Integer, RCom>> comTaskProtoType,
			RuntimeStatistics rs, Connection conn) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			Map<String, Map<String, Integer[]>> reqtotal = new HashMap<String, Map<String, Integer[]>>();
			SetStatistics vi = analyzeTaskRunEnvInternal(stmt, set, comTaskProtoType, reqtotal);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			rs.setSetList_reqTotal(reqtotal);
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally{
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * Variant that keeps only cases whose allcase default3 value is one of the comma-separated run
	 * levels.
	 */
	@Override
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType,
			RuntimeStatistics rs, Integer projectId, Connection conn, String runLevel) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			SetStatistics vi = analyzeRunEnvInternal(stmt, set, comProtoType,
					projectId, runLevel);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally{
			closeConnection(null, stmt, null);
		}
	}

	@Override
	public void analyzeTaskRunEnv(TestSet set,
			Map<Integer, Map<Integer, RCom>> comTaskProtoType,
			RuntimeStatistics rs, Connection conn, String runLevel) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			SetStatistics vi = analyzeTaskRunEnvInternal(stmt, set, comTaskProtoType,
					runLevel);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally{
			closeConnection(null, stmt, null);
		}
	}
	
	/**
	 * Recursively counts cases and components under a set. A "setList" root treats its children as
	 * sets stored in allset_set; any other node reads its rows from the table named by its
	 * typeTest, joined to allcase so that rows without a matching case are left out. For a set
	 * with two cases of three components each, it returns 2 cases and 6 components.
	 */
	private SetStatistics analyzeRunEnvInternal(Statement stmt, TestSet set,
			Map<Integer, RCom> comProtoType, Integer projectId)
			throws Exception {
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(projectId);
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				// Only the allcase_set query adds fk_com_id as column 6, so component rows are
				// only expected there.
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				// The fragment from getSelectCaseTableNameString is appended to the text as it is,
				// between the project filter and the set-name filter.
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(projectId).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null");
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						// The component id must be present in the prototype map, because a null
						// entry fails on getWLType; like every other failure, that is turned into
						// the generic exception below.
						RCom rc = comProtoType.get(comId);
						mvi.addWLCount(rc.getWLType(), 1);
					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeRunEnvInternal(stmt, relative_set, comProtoType, projectId);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	/**
	 * Task version of the recursive count: nodes carry their own project id, prototypes are looked
	 * up per project, and allset_set nodes also count cases per requirement into reqtotal.
	 */
	private SetStatistics analyzeTaskRunEnvInternal(Statement stmt,TestSet set,Map<Integer, Map<Integer, RCom>> comTaskProtoType,Map<String, Map<String, Integer[]>> reqtotal) throws Exception{
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(set.getProjectId());
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(set.getProjectId()).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null");
				
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comTaskProtoType.get(set.getProjectId()).get(comId);
						mvi.addWLCount(rc.getWLType(), 1);

					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setProjectId(set.getProjectId());
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setProjectId(set.getProjectId());
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
				// Requirement counts are kept per "projectId_proName" key and per "rqid_name" key,
				// in four-element arrays whose first and third entries grow by the case count
				// while the other two start at 0. Two queries returning 3 and then 2 cases for
				// requirement "7_login" leave [5, 0, 5, 0].
				if ("allset_set".equals(relativeset_table_name)) {
					// case counts per requirement, accumulated per project into reqtotal
					StringBuffer sql = new StringBuffer();
					sql.append("select rq.rqid,rq.name ,count(ast.table_name) num from ").append(database).append(".allset_set ast left join ").append(database).append(".")
						.append("allcase ac on ast.table_name = ac.table_name ").append(" INNER JOIN ").append(database).append(".tc_req_scene trs on ac.fk_scene_id = trs.pk_id")
						.append(" INNER JOIN ").append(database).append(".requirement rq on trs.fk_req_id = rq.rqid").append(" where ast.project_Id= ")
						.append(set.getProjectId()).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
						.append(" and ac.name is not null GROUP BY rq.rqid");
					PreparedStatement reqStmt = stmt.getConnection().prepareStatement(sql.toString());
					reqStmt.setString(1, set.getTableName());
					rset = reqStmt.executeQuery();
					Map<String, Integer[]> reqs = null;
					if(reqtotal.containsKey(set.getProjectId() + "_"+set.getProName()))
						reqs = reqtotal.get(set.getProjectId() + "_"+set.getProName());
					else 
						reqs = new HashMap<String, Integer[]>();
					Integer[] total = null;
					String key = null;
					while(rset.next()){
						key = rset.getString("rqid").concat("_").concat(rset.getString("name"));
						if(reqs.containsKey(key)){
							total = reqs.get(key);
							total[0] = total[0] + rset.getInt("num");
							total[2] = total[2] + rset.getInt("num");
						} else {
							total = new Integer[4];
							total[0] = rset.getInt("num");
							total[1] = 0;
							total[2] = rset.getInt("num");
							total[3] = 0;
						}
						reqs.put(key, total);
					}
					rset.close();
					reqStmt.close();
					reqtotal.put(set.getProjectId() + "_"+set.getProName(), reqs);
				}
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeTaskRunEnvInternal(stmt, relative_set, comTaskProtoType, reqtotal);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	/**
	 * Same recursion as the plain version, with the run-level filter on allcase default3.
	 */
	private SetStatistics analyzeRunEnvInternal(Statement stmt, TestSet set,
			Map<Integer, RCom> comProtoType, Integer projectId, String runLevel)
			throws Exception {
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			// One placeholder is generated per comma-separated level: "1,2" gives "in (?,?)",
			// bound at indexes 2 and 3 after the set name. An empty string splits into one empty
			// level, which still gives one placeholder.
			String[] level = runLevel.split(",");
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(projectId);
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(projectId).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null").append(" and ac.default3 in (");
				for (int i = 0; i < level.length - 1; i++) {
					sqlstr.append("?").append(",");
				}
				sqlstr.append("?").append(")");
				
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				for (int i = 0; i < level.length; i++) {
					pstmt.setString(i + 2, level[i]);
				}
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comProtoType.get(comId);
						mvi.addWLCount(rc.getWLType(), 1);
					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeRunEnvInternal(stmt, relative_set, comProtoType, projectId, runLevel);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	/**
	 * Task version with the run-level filter; it does not collect requirement counts.
	 */
	private SetStatistics analyzeTaskRunEnvInternal(Statement stmt,TestSet set,Map<Integer, Map<Integer, RCom>> comTaskProtoType,String runLevel) throws Exception{
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			String[] level = runLevel.split(",");
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(set.getProjectId());
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(set.getProjectId()).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null").append(" and ac.default3 in (");
				for (int i = 0; i < level.length - 1; i++) {
					sqlstr.append("?").append(",");
				}
				sqlstr.append("?").append(")");
				
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				for (int i = 0; i < level.length; i++) {
					pstmt.setString(i + 2, level[i]);
				}
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comTaskProtoType.get(set.getProjectId()).get(comId);
						mvi.addWLCount(rc.getWLType(), 1);

					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setProjectId(set.getProjectId());
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setProjectId(set.getProjectId());
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeTaskRunEnvInternal(stmt, relative_set, comTaskProtoType, runLevel);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	@Override
	public Map<String, RCom> loadComponentInfo(Integer projectId)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<String, RCom> coms = new HashMap<String, RCom>();
		try {
			conn = session.connection();
			String sqlstr = new StringBuilder("select MODULENAME,SCRIPTNAME,RUNNERID from ").append(database).append(".component where project_Id='").append(projectId)
					.append("' and MODULENAME IS NOT NULL").toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()){
				RCom rcom = new RCom();
					String scriptName = rset.getString(2);
					rcom.setScriptName(scriptName);
					rcom.setWlType(rset.getInt(3));
					coms.put(rset.getString(1), rcom);
			}
				return coms;
		} finally {
			closeConnection(rset, pstmt, conn);
		}
	}

	@Override
	public Map<Integer, RCom> loadComponentInfo(Integer projectId, Connection conn)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<Integer, RCom> coms = new HashMap<Integer, RCom>();
		try{
			String sqlstr = new StringBuilder("select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from ").append(database).append(".component where project_Id=").append(projectId)
					.append(" and level=1 and MODULENAME IS NOT NULL and SCRIPTNAME IS NOT NULL").toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()){
				RCom rcom = new RCom();
					String scriptName = rset.getString(3);
					String scriptNameXMl = rset.getString(5);
					rcom.setScriptName(projectId.toString().concat("_").concat(scriptNameXMl).concat("_").concat(scriptName));
					rcom.setWlType(rset.getInt(4));
					coms.put(rset.getInt(1), rcom);
			}
			return coms;
		}finally{
			closeConnection(rset, pstmt, null);
		}
	}
    
    /**
     * Counts distinct case names in allset_set: for type "plan_set" across every set listed under
     * the plan, otherwise in the named set only. Errors are printed and give 0, and type must not
     * be null.
     */
    public int getCaseCount(String setName, String type, Integer projectId)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sql = "";
        int count = 0;
        try
        {
            conn = session.connection();
            if (type.equalsIgnoreCase("plan_set"))
            {
                sql = "select count(distinct CASE_NAME) from allset_set where project_id=? and set_name in "
                                + "(select TABLE_NAME from plan_set where set_name=? and project_id=?)";
            } else
            {
                sql = "select count(distinct CASE_NAME) from allset_set where set_Name=? and project_id=?";
            }
            pstmt = conn.prepareStatement(sql);
            if (type.equalsIgnoreCase("plan_set"))
            {
                pstmt.setString(1, String.valueOf(projectId));
                pstmt.setString(2, setName);
                pstmt.setString(3, String.valueOf(projectId));
            } else
            {
                pstmt.setString(1, setName);
                pstmt.setString(2, String.valueOf(projectId));
            }
            rset = pstmt.executeQuery();
            while (rset.next())
            {
                count = rset.getInt(1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            this.closeConnection(rset, pstmt, conn);
        }
        return count;
    }
    
    /**
     * Counts allset_set rows with a non-null CASE_CLAZZ, without removing duplicates, using the
     * same plan-or-set choice as getCaseCount.
     */
    public int getNodeCount(String setName, String type, Integer projectId)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sql = "";
        int count = 0;
        try
        {
            conn = session.connection();
            if (type.equalsIgnoreCase("plan_set"))
            {
                sql = "select count(CASE_CLAZZ) from allset_set where project_id=? and set_name in "
                                + "(select TABLE_NAME from plan_set where set_name=? and project_id=?)";
            } else
            {
                sql = "select count(CASE_CLAZZ) from allset_set where set_Name=? and project_id=?";
            }
            pstmt = conn.prepareStatement(sql);
            if (type.equalsIgnoreCase("plan_set"))
            {
                pstmt.setString(1, String.valueOf(projectId));
                pstmt.setString(2, setName);
                pstmt.setString(3, String.valueOf(projectId));
            } else
            {
                pstmt.setString(1, setName);
                pstmt.setString(2, String.valueOf(projectId));
            }
            rset = pstmt.executeQuery();
            while (rset.next())
            {
                count = rset.getInt(1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            this.closeConnection(rset, pstmt, conn);
        }
        return count;
    }
    
    /**
     * Sets the state of every dependency row that names the given node in a set of a run, and
     * commits. An SQLException rolls back and is rethrown as a plain Exception.
     */
    public boolean updateDependentState(TestSet father, AbstractCase dependnode, int state,
                    Integer projectId)
                    throws Exception
    {
        Connection conn = null;
        String sql = null;
        try
        {
            conn = this.session.connection();
            conn.setAutoCommit(false);
            sql = "update allrun_set_dep set depend_state=?" + " where" + " project_id=? and depend=?"
                            + " and set_name=? and runname=?;";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setInt(1, state);
            stmt.setString(2, String.valueOf(projectId));
            stmt.setString(3, dependnode.getName());
            stmt.setString(4, father.getTableName());
            stmt.setString(5, father.getRunName());
            stmt.executeUpdate();
            stmt.close();
            conn.commit();
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            throw new Exception("初始化测试集失败:" + sqle.getLocalizedMessage());
        } finally
        {
            closeConnection(null, null, conn);
        }
        return true;
    }
    
    /**
     * Writes the case-log rows for a whole tree in one transaction on a new session; failures are
     * rolled back and printed, not thrown.
     */
    public void createRunLog1(TestSet rootSet)
    {
        Connection conn = null;
        Session session = openSession();
        try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            createCaseLog1(conn, rootSet);
            conn.commit();
        } catch (Exception ex)
        {
            if (conn != null)
            {
                try
                {
                    conn.rollback();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
            ex.printStackTrace();
        } finally
        {
            closeSession(null, null, conn, session);
        }
    }
    
    /**
     * Depth-first logging: a case (type 0) is logged, its requirement links are saved, its
     * components are logged, and its children are then dropped from the tree; a set (type 1) is
     * logged, recursed into and cleared; a component (type 2) gets one component row.
     */
    private void createCaseLog1(Connection conn, TestSet rootSet)
                    throws Exception
    {
        if (rootSet == null)
        {
            return;
        }
        Enumeration enumSubSet = rootSet.children();
        if ((enumSubSet == null))
        {
            return;
        }
        TestSet testCase = null;
        TestSet testSet = null;
        ComponentTreeNode node = null;
        while (enumSubSet.hasMoreElements())
        {
            AbstractCase ac = (AbstractCase) enumSubSet.nextElement();
            switch (ac.getType())
            {
            case 0:
                testCase = (TestSet) ac;
                addCaseLog1(conn, testCase, ac.getProjectId());
                saveRelationReq(conn, testCase, testCase.getRunName(),
                                testCase.getSetName(), testCase.getProjectId());
                createCaseLog1(conn, testCase);
                testCase.clearChildren();
                break;
            case 1:
                testSet = (TestSet) ac;
                addCaseLog1(conn, testSet, ac.getProjectId());
                createCaseLog1(conn, testSet);
                testSet.clearChildren();
                break;
            case 2:
                node = (ComponentTreeNode) ac;
                addComLog1(conn, node, ac.getProjectId());
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Totals the counters of a tree. Slots 6 to 11 take the counters of cases (type 0), slots 0 to
     * 5 those of sets (type 1), and each level's result includes its descendants through
     * recursion.
     */
    private int[] sumup(AbstractCase ac, Integer projectId)
    {
        int[] ret = new int[12];// 0准就绪,1队列中,2运行中,3成功,4失败,5检查点失败,6用户数,7用户队列中,8用户运行中,9用户成功,10用户失败,11用户检查点失败,
        if (ac == null)
        {
            return ret;
        }
        Vector<AbstractCase> children = ((TestSet) ac).getChildren();
        int childcount = children.size();
        if (childcount == 0)
        {
            return ret;
        }
        for (int i = 0; i < childcount; i++)
        {
            TestSet set = (TestSet) children.get(i);
            switch (set.getType())
            {
            case 0:
                ret[6] += set.getReadyCount();
                ret[7] += set.getInQueueCount();
                ret[8] += set.getRunningCount();
                ret[9] += set.getSuccessCount();
                ret[10] += set.getFailedCount();
                ret[11] += set.getCheckFailedCount();
                
                int[] res = sumup(set, projectId);
                ret[0] += res[0];
                ret[1] += res[1];
                ret[2] += res[2];
                ret[3] += res[3];
                ret[4] += res[4];
                ret[5] += res[5];
                ret[6] += res[6];
                ret[7] += res[7];
                ret[8] += res[8];
                ret[9] += res[9];
                ret[10] += res[10];
                ret[11] += res[11];
                
                break;
            case 1:
                ret[0] += set.getReadyCount();
                ret[1] += set.getInQueueCount();
                ret[2] += set.getRunningCount();
                ret[3] += set.getSuccessCount();
                ret[4] += set.getFailedCount();
                ret[5] += set.getCheckFailedCount();
                int setchildcount = set.getChildCount();
                // A set's own counters already include its direct child sets, which the recursion
                // counts again, so one is subtracted per child set in the slot of its state. A set
                // with ready count 4 and one child set in state 0 adds 3 before the recursion.
                for (int j = 0; j < setchildcount; j++)
                {
                    AbstractCase setchild = set.getChildAt(j);
                    if (setchild.getType() != 1)
                    {
                        continue;
                    }
                    switch (setchild.getState())
                    {
                    case 0:
                        ret[0]--;
                        break;
                    case 1:
                        ret[2]--;
                        break;
                    case 2:
                        ret[3]--;
                        break;
                    case 3:
                        ret[4]--;
                        break;
                    case 4:
                        ret[5]--;
                        break;
                    case 5:
                        ret[1]--;
                        break;
                    default:
                        break;
                    }
                }
                res = sumup(set, projectId);
                ret[0] += res[0];
                ret[1] += res[1];
                ret[2] += res[2];
                ret[3] += res[3];
                ret[4] += res[4];
                ret[5] += res[5];
                ret[6] += res[6];
                ret[7] += res[7];
                ret[8] += res[8];
                ret[9] += res[9];
                ret[10] += res[10];
                ret[11] += res[11];
                break;
            default:
                break;
            }
        }
        return ret;
    }
    
    /**
     * Updates the case_state of one row in the run copy, matched by project, run, set, type and
     * name. Errors are printed and not rethrown.
     */
    private void updateState(Statement stmt, AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        String database = setDatabase(projectId);
        String sqlstr = null;
        PreparedStatement ps = null;
        try
        {
            sqlstr = new StringBuilder("update ").append(database).append(".allrun_set set case_state=?")
                            .append(" where ").append("project_id=? ").
                            append("and runname=? ").
                            append("and set_name=? ").
                            append("and case_type=? ").
                            append("and case_name=? ").
                            toString();
            ps = stmt.getConnection().prepareStatement(sqlstr);
            ps.setInt(1, state);
            ps.setObject(2, projectId);
            ps.setString(3, runName);
            ps.setString(4, setName);
            ps.setInt(5, ac.getType());
            ps.setString(6, ac.getName());
            ps.execute();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, ps, null);
        }
    }
    
    /**
     * Sets run_state on the case definition in allcase, matched by table name only, so it records
     * the latest state of that case across runs.
     */
    private void updateAllcaseState(Statement stmt, AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        String database = setDatabase(projectId);
        String sqlstr = null;
        PreparedStatement ps = null;
        try
        {
            sqlstr = new StringBuilder("update ").append(database).append(".allcase set run_state=?")
                            .append(" where ").append("project_id=? ").
                            append("and table_name=? ")
                            .toString();
            ps = stmt.getConnection().prepareStatement(sqlstr);
            ps.setInt(1, state);
            ps.setObject(2, projectId);
            ps.setString(3, ac.getTableName());
            ps.execute();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, ps, null);
        }
    }
    
    /**
     * Sets depend_state on every dependency row that names this node in the given set and run.
     * Errors are printed.
     */
    private void updateDependState(Statement stmt, AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        String database = setDatabase(projectId);
        String sqlstr = null;
        PreparedStatement ps = null;
        try
        {
            sqlstr = new StringBuilder("update ").append(database).append(".allrun_set_dep set depend_state=?")
                            .append(" where ").append("project_id=? ").
                            append("and runname=? ").
                            append("and set_name=? ").
                            append("and depend=?").
                            toString();
            ps = stmt.getConnection().prepareStatement(sqlstr);
            ps.setInt(1, state);
            ps.setObject(2, projectId);
            ps.setString(3, runName);
            ps.setString(4, setName);
            ps.setString(5, ac.getName());
            ps.execute();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, ps, null);
        }
    }
    
    /**
     * Updates a node's state and its dependency rows, then commits. Both helpers swallow their own
     * errors, so the commit runs even when one of them failed.
     */
    public void updateStateAndDependState(AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        Connection conn = null;
        Statement stmt = null;
        try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            updateState(stmt, ac, runName, setName, state, projectId);
            updateDependState(stmt, ac, runName, setName, state, projectId);
            conn.commit();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                    conn.close();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, stmt, conn);
        }
    }
    
    /**
     * Stores a component's result messages and images, commits, and clears the result from the
     * component.
     */
    public void loggingCoponent(ComponentTreeNode component, Integer projectId)
    {
        Connection conn = null;
        try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            logComResult(conn, component.getRunEnv(), component.getACParent().getTableName(),
                            component.getResult(), projectId);// 记录日志
            conn.commit();
            component.clearResult();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                    conn.close();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, null, conn);
        }
    }
    
    /**
     * Stores a finished component's result on the caller's connection, commits and clears the
     * result. Components without a parent are skipped.
     */
    public void processFinishedCom(ComponentTreeNode com1, Integer projectId, Connection conn)
    {
        if (com1.getACParent() == null)
        {
            return;
        }
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String runName = com1.getRunEnv();
        String setName = com1.getACParent().getTableName();
        Statement stmt = null;
        try
        {
            Long startTime = System.currentTimeMillis();
            logComResult(conn, runName, setName, com1.getResult(), projectId);// 记录日志
            com1.clearResult();
            logger.debug("RuntimeDAO->processFinishedCom->2：耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
            conn.commit();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, stmt, null);
            closeConnection(rset, pstmt, null);
        }
    }

    /**
     * Adds one state update per child to setPstmt, bound as state, run, table, type and name, and
     * one data update per child that has a field list. The statements are prepared by the caller
     * and must use these parameter orders.
     */
    private void processFinishedComUpdateBath(PreparedStatement setPstmt,PreparedStatement setDepPstmt1,
                    PreparedStatement pstmt, PreparedStatement adbpstmt, TestSet testcase, Integer projectId) throws SQLException{
    	Long startTime = System.currentTimeMillis();
		Enumeration enumChildren = testcase.children();
		int i = 0;
		while(enumChildren.hasMoreElements()){
			AbstractCase com1 = (AbstractCase) enumChildren.nextElement();
			setPstmt.setInt(1, com1.getState());
			setPstmt.setString(2, com1.getRunEnv());
			setPstmt.setString(3, testcase.getTableName());
			setPstmt.setInt(4, com1.getType());
			setPstmt.setString(5, com1.getName());
			setPstmt.addBatch();
			Map<String, Object> data = com1.getAllDataItems();
			StringBuffer valueSb = new StringBuffer();
			if (com1.getDataField() != null)
            {
                // Values are written in the same NUL-separated field order that initComponentList
                // read, each wrapped in brackets: fields "a\0b" with a=1 and b missing give
                // "[1]\0[null]".
                String[] field = com1.getDataField().split("\0");
                for (int j = 0; j < field.length; j++)
                {
                    if (j > 0)
                    {
                        valueSb.append('\0');
                    }
                    valueSb.append("[")
                                    .append(data.get(field[j])).append("]");
                }
                pstmt.setString(1, valueSb.toString());
                pstmt.setInt(2, projectId);
                pstmt.setString(3, com1.getRunEnv());
                pstmt.setString(4, testcase.getTableName());
                pstmt.setString(5, com1.getName());
                pstmt.addBatch();
                // The data and field list are released once they have been added to the batch.
                com1.setData(null);
                com1.setDataField(null);
            }else{
            	System.out.println(com1.getName()+"....parent:"+com1.getACParent().getName()+"....."
            			+ "tableName:"+com1.getACParent().getTableName());
            }
			if(i%100==0){
				pstmt.executeBatch();
				setPstmt.executeBatch();
				i=0;
			}
		}
		setPstmt.executeBatch();
		pstmt.executeBatch();
		System.out.println("RuntimeDAO->processFinishedComUpdateBath->1：耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
    }

    public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool, Connection conn)  {
        if(testcase.getACParent() == null){
            return;
        }
    }
    /**
     * Finishes a case on the caller's connection: flushes its components' states and data, checks
     * its checkpoints when it succeeded, writes its final state to allrun_set and allcase, links
     * requirements, logs its components and commits. Failures roll back and are printed.
     */
    public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool,
                    Connection conn,Statement stmt,PreparedStatement setPstmt, PreparedStatement setDepPstmt1,
                    PreparedStatement pstmt, PreparedStatement adbpstmt,int autoType){
        if(testcase.getACParent() == null){
            return;
        }
    		ResultSet rset = null;
    		PreparedStatement checkPs = null;
            String runName = testcase.getRunName();
            String setName = testcase.getACParent().getTableName();
            String tableName = testcase.getTableName();
            String sqlstr = null;
            String ip = testcase.getACParent().getExecuteIp();
            String port = testcase.getACParent().getExecutePort();
            String deviceId = testcase.getExecuteDeviceId();
            int case_state = testcase.getLogState();
            try
            {
                String database = setDatabase(projectId);
                // 更新用例下的组件执行状态
                if(testcase.getType() == 0){
                	processFinishedComUpdateBath(setPstmt,setDepPstmt1,pstmt,adbpstmt,testcase,projectId);
                	if(case_state==2){
                		 String cont;
                         String name;
                         String value;
                		Map<String,String> checkpoint = new HashMap();
                		// Checkpoint definitions are the type-2 rows of the case's out-parameter
                		// table, named "component.field" with the expected value.
                		sqlstr = new StringBuilder("select name,value from  ").append(database).append(
                    		".allcase_set_io_outparam where project_id =? and "
                    				+ "set_name =? and type = 2").toString();
                		checkPs = conn.prepareStatement(sqlstr);
                		checkPs.setObject(1, projectId);
                		checkPs.setString(2, tableName);
                		rset = checkPs.executeQuery();
                        StringBuffer sb = new StringBuffer();
                        List<String> ioNames = new ArrayList<String>();
                        while (rset.next())
                        {
                            name = rset.getString("name");
                            checkpoint.put(name, rset.getString("value"));
                            if (sb.length() > 0)
                            {
                                sb.append(" or");
                            }
                            sb.append(" name = ?");
                            // The run rows to read are named after the case and the component:
                            // case "S#C" with checkpoint "comp.field" looks for "S#C#comp".
                            ioNames.add(testcase.getName().concat("#").concat(name
                            		.substring(0, name.lastIndexOf("."))));
                        }
                        closeConnection(rset, checkPs, null);
                        rset = null;
                        checkPs = null;
                        
                        if (checkpoint.size() > 0)
                        {
                            sqlstr = new StringBuilder("select name,description,value from  ")
                            .append(database).append(
                                    ".allrun_set_io where project_id =? and runname = ?")
                                    .append(" and set_name =?")
                                    .append(" and (").append(sb.toString()).append(")").toString();
                            checkPs = conn.prepareStatement(sqlstr);
                            checkPs.setObject(1, projectId);
                            checkPs.setString(2, runName);
                            checkPs.setString(3, tableName);
                            for (int k = 0; k < ioNames.size(); k++)
                            {
                                checkPs.setString(4 + k, ioNames.get(k));
                            }
                            rset = checkPs.executeQuery();
                            while (rset.next())
                            {
                                // The component name is the third '#' segment of the row name, so
                                // names need at least three segments; fields and values are
                                // NUL-separated and paired by position.
                                cont = rset.getString("name").split("#")[2];
                                name = rset.getString("description");
                                value = rset.getString("value");
                                String[] names = name.split("\0");
                                String[] values = value.split("\0");
                                for (int i=0;i<names.length;i++)
                                {
                                    if (checkpoint.containsKey(cont.concat(".").concat(names[i])))
                                    {
                                    	System.out.println(new StringBuilder("##########################checkValue:"
                                    			).append(values[i]).toString());
                                        // A value with three ';' parts carries its own verdict in
                                        // the third part: "x;y;false" marks the case as
                                        // check-failed (4).
                                        String[] valueArr = StringUtil.getStringValue1(values[i]).split(";");
                                        if (valueArr.length == 3)
                                        {
                                            try
                                            {
                                                boolean flag = Boolean.parseBoolean(valueArr[2].trim());
                                                if (!flag)
                                                {
                                                    case_state = 4;
                                                    // break leaves only the field loop of the current
                                                    // row; later rows are still read, and the state
                                                    // stays 4 once set.
                                                    break;
                                                }
                                            } catch (Exception e)
                                            {
                                            	case_state = 4;
                                            }
                                        } else if ("".equals(values[i]) || values[i].equals(
                                        		StringUtil.getStringValue2(checkpoint
                                        				.get(cont.concat(".").concat(names[i])))))
                                        {
                                        	
                                        } else{
                                        	System.out.println("----------------"+values[i]);
                                        	System.out.println("----------------["+checkpoint.get(names[i])+"]");
                                        	System.out.println("----------------"+values[i]
                                        			.equals("["+checkpoint.get(names[i])+"]"));
                                        	case_state = 4;
                                        	 break;
                                        }
                                    }
                                }
                            }
                        }
                        sb = null;
                        checkpoint.clear();
                        checkpoint = null;
                	}
                }
                
                System.out.println("----------------------------用例状态:"+case_state);
                // The state is written both to the run copy and to the case definition, before
                // requirement links and component logs are added.
                updateState(stmt, testcase, runName, setName, case_state, projectId);
                updateAllcaseState(stmt, testcase, runName, setName, case_state, projectId);
                //更新需求用例完成情况
                saveRelationReq(conn, testcase, runName, setName,projectId);
                
                testcase.setState(case_state);
                addComLog(conn, testcase, projectId, ip, port, deviceId);
                conn.commit();
                // Children are dropped only after the commit, so a failed commit leaves the tree
                // intact.
                testcase.clearChildren();
            }catch (Exception ex)
            {
                try
                {
                    if (conn != null)
                    {
                        conn.rollback();
                    }
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            } finally
            {
            	closeConnection(rset, checkPs, null);
            }
    }
    
    /**
     * Logs a finished set's children in a batch, writes the set's log state to its parent's row,
     * commits and drops the children. A top-level set is only logged.
     */
    public void processFinishedSet(TestSet testcase, Integer projectId, Connection conn,
                    Statement stmt,int autoType)
    {
        
      ResultSet rset = null;
        try
        {
            addCaseBatchLog(conn, testcase, projectId,autoType);// 业务日志
            
            if (testcase.getACParent() != null)
            {
                int case_state = testcase.getLogState();
                String runName = testcase.getRunName();
                String setName = testcase.getACParent().getTableName();
                System.out.println("---------------------------测试集状态:"+case_state);
                updateState(stmt, testcase, runName, setName, case_state, projectId);
                testcase.setState(case_state);
            }
            conn.commit();
            testcase.clearChildren();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(rset, null, null);
        }
    }

	/**
	 * Links a run case to its requirements once: names containing '#' are checked in
	 * allrun_req_scene, and when no row exists for the table, set and run, one row is inserted for
	 * each requirement scene of the case's allcase entry. Other names are ignored.
	 */
	private void saveRelationReq(Connection conn, TestSet testcase, String runName, 
			String setName,Integer projectId)throws SQLException{
		// 为用例关联需求：
		String database = this.setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		if(testcase.getName().contains("#")){
			// The count query builds its schema name from "testcenter_" and the id, while the
			// insert below uses setDatabase.
			sql.append("SELECT COUNT(project_Id) FROM ")
			.append("testcenter_").append(projectId)
			.append(".allrun_req_scene WHERE ")
			.append("case_table_name=? AND setname=?")
			.append(" AND runname=?")
			.append(" AND project_Id=").append(projectId);
			PreparedStatement stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, testcase.getTableName());
			stmt.setString(2, setName);
			stmt.setString(3, testcase.getRunName());
			ResultSet rs = stmt.executeQuery();
			if(rs.next() && rs.getInt(1) == 0){
				rs.close();
				stmt.close();
				sql.delete(0, sql.length());
				sql.append(new StringBuilder("insert into ").append(database).append(".allrun_req_scene ")
						.append("(project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)").toString())
						.append(" select ").append(projectId)
						.append(",r.rqid,r.name,?")
						.append(",?")
						.append(",t.pk_id,scene_Name,").append(testcase.getIs_Invalidation())
						.append(",?")
						.append(",?")
						.append(new StringBuilder(" from ").append(database).append(".requirement r inner join ").append(database).append(".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id inner join ").append(database).append(".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name=?").toString())
						.append(" and a.project_id =").append(projectId);
				log.debug(new StringBuilder("add relation req:").append(sql.toString()).toString());
				stmt = conn.prepareStatement(sql.toString());
				// Bindings follow the text: case table name, the RBT value as text, set name, run
				// name, then the table name again for the allcase filter.
				stmt.setString(1, testcase.getTableName());
				stmt.setString(2, String.valueOf(testcase.getCase_RBT()));
				stmt.setString(3, setName);
				stmt.setString(4, runName);
				stmt.setString(5, testcase.getTableName());
				stmt.execute();
			}
			this.closeConnection(rs, stmt, null);
		}
	}
		
	/*
	 * 得到一个未执行的用例或者定义的所有参数，包括依赖组件参数
	 */
	@Override
	public Map<String, String> getAllCaseParamsFromDefine(TestSet testcase, Integer projectId){
		if (testcase.getType() != 0)
			return new HashMap<String, String> ();
		String tableName = testcase.getTableName();
		Connection conn = null;
		try {
			conn = session.connection();
			return getAllParamsFromDefine(conn, tableName, testcase, projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			this.closeConnection(null, null, conn);
		}
		return new HashMap<String, String>();
	}
	
	/**
	 * 获取用例已经执行前定义的信息
	 */
	private Map<String, String> getAllParams(Connection conn, String runName,
			String setName, TestSet testcase, Integer projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			sqlstr = new StringBuilder("select name, value from ").append(this.setDatabase(projectId.intValue()))
					.append(".allrun_set_io where ").append("project_id=").append(projectId).append(" ")
					.append("and runname=? ")
					.append("and set_name=? ")
					.append("and type !=").append(4).append(" ").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String key = rset.getString(1);
				int i = key.lastIndexOf("#");
				// A '#' at position 0 is not treated as a separator, so such a key is kept whole.
				if(i > 0)
					key = key.substring(i + 1);
				params.put(key, rset.getString(2));
			}

			Enumeration enumChildren = testcase.children();
			while(enumChildren.hasMoreElements()){
				AbstractCase ac = (AbstractCase)enumChildren.nextElement();
				if(ac instanceof ComponentTreeNode){
					ComponentTreeNode ctn = (ComponentTreeNode)ac;
					String dependComName = ctn.getName().substring(ctn.getName().lastIndexOf("#") + 1);
					String[] names = ctn.getDataItemNames();
					for(int i=0;i<names.length;i++){
						String name = names[i];
						String value = ctn.getDataItem(name);
						params.put(dependComName.concat(".").concat(name), value);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			this.closeConnection(rset, stmt, null);
		}
		return params;

	}
	
	/**
	 * 获取用例前定义的信息
	 */
	private Map<String, String> getAllParamsFromDefine(Connection conn, String setName, TestSet testcase,Integer projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		HashMap<String, String> params = new HashMap<String, String>();
		String database = this.setDatabase(projectId);
		try {
			// 获取参数信息
			sqlstr = new StringBuilder("select name, value from ").append(database)
					.append(".allcase_set_io where ").append("project_id=").append(projectId).append(" ")
					.append("and set_name=? ")
					.append("and type !=").append(4)
					.append(" and type !=").append(3).toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				params.put(rset.getString(1), rset.getString(2));
			}
			rset.close();
			stmt.close();
			
			sqlstr = new StringBuilder("select name, value, description from ").append(database)
					.append(".allcase_set_io where ").append("project_id=").append(projectId).append(" ")
					.append("and set_name=? ")
					.append("and type =").append(4).append(" ").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			if(rset.next()){
				// 依赖组件
				String[] field = rset.getString("description").split("\0");
				String[] value = rset.getString("value").split("\0");
				for(int i=0;i<field.length && i<value.length;i++){
					params.put(field[i], value[i]);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			this.closeConnection(rset, stmt, null);
		}
		return params;
	}
	/**
	 * 设置用例执行状态
	 * @param tcase 设定状态的用例
	 * @param state 用例状态
	 */
	@Override
	public void setCaseState2(AbstractCase tcase, int state, Integer projectId) {
		if(tcase.getACParent() == null)
			return;
		
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			// Components keep their run name as run environment and sets keep it as run name; the
			// set name is the parent's table name.
			String runName = tcase.getType() == 2 ? ((ComponentTreeNode) tcase)
					.getRunEnv() : ((TestSet) tcase).getRunName();
			String setName = tcase.getACParent().getTableName();
			String sqlstr = new StringBuilder("update ").append(this.setDatabase(projectId.intValue()))
					.append(".allrun_set set case_state=").append(state).append(" where ")
					.append("project_id=").append(projectId).append(" ")
					.append("and runname=? ")
					.append("and set_name=? ")
					.append("and case_name=? ").toString();
			stmt = prepare(conn, stmt, sqlstr, runName, setName, tcase.getName());
			stmt.execute();
			sqlstr = new StringBuilder("update ").append(this.setDatabase(projectId.intValue()))
					.append(".allrun_set_dep set depend_state=").append(state).append(" where ")
					.append("project_id=").append(projectId).append(" ")
					.append("and runname=? ")
					.append("and set_name=? ")
					.append("and depend=?").toString();
			stmt = prepare(conn, stmt, sqlstr, runName, setName, tcase.getName());
			stmt.execute();

			// if case is not pass or finished
			if (state != 3 && state != 2) {
				return;
			}
			// component case: save its output values and its result log
			if (tcase instanceof ComponentTreeNode) {
				ComponentTreeNode ctn = (ComponentTreeNode) tcase;
				
				// 组件完成，更新组件输出参数
				if(state == 2){
					Map<String, Object> data = tcase.getAllDataItems();
					Iterator<Map.Entry<String, Object>> di = data.entrySet()
							.iterator();
					while (di.hasNext()) {
						Map.Entry<String, Object> item = di.next();
						sqlstr = new StringBuilder("update ").append(this.setDatabase(projectId.intValue()))
								.append(".allrun_set_io set value = ? where ")
								.append("project_id=").append(projectId).append(" ")
								.append("and runname=? ")
								.append("and set_name=? ")
								.append("and ((assign =? ")
								.append("and type=").append(1).append(") ")
								.append("or (name=? ")
								.append("and type = ").append(3).append(")) ").toString();
						String itemName = new StringBuilder().append(tcase.getName()).append(".").append(item.getKey()).toString();
						stmt = prepare(conn, stmt, sqlstr, String.valueOf(item.getValue()), runName, setName, itemName, itemName);
						
						stmt.executeUpdate();
					}
				}
				logComResult(conn, runName, setName, ctn.getResult(), projectId);
				ctn.clearResult();
			} else if (tcase instanceof TestSet) {
				TestSet tc = (TestSet) tcase;

				// Copies each type-1 value of this node into the matching rows: a row whose assign
				// or name is "node.param" receives param's value. The EXISTS guard keeps rows
				// without a source from being set to NULL. These table names are unqualified and
				// resolve against the connection's current schema.
				sqlstr = new StringBuilder("update allrun_set_io a set value=").append("(select value from allrun_set_io b where b.project_id=").append(projectId)
						.append(" ").append("and b.runname=?")
						.append(" ").append("and b.set_name=?")
						.append(" ").append("and b.type=").append(1)
						.append(" ").append("and ((a.assign = CONCAT_WS('.',?")
						.append(", b.name) ")
						.append("and a.type=").append(1)
						.append(") or (a.name=CONCAT_WS('.',?")
						.append(",b.name) ")
						.append("and a.type=").append(3)
						.append("))) ").append("where ")
						.append("exists (select 1 from allrun_set_io c ")
						.append("where ").append("c.project_id=")
						.append(projectId).append(" ")
						.append("and c.runname=?")
						.append(" ").append("and c.set_name=?")
						.append(" ").append("and c.type=")
						.append(1).append(" ")
						.append("and ((a.assign=CONCAT_WS('.',?")
						.append(",c.name) ")
						.append("and a.type=").append(1)
						.append(") ")
						.append("or (a.name=CONCAT_WS('.',?")
						.append(",c.name) ")
						.append("and a.type=").append(3)
						.append(")))").toString();

				stmt = prepare(conn, stmt, sqlstr, runName, setName, tcase.getName(), tcase.getName(),
						runName, setName, tcase.getName(), tcase.getName());
				stmt.executeUpdate();
				
				if (tc.getType() == 0) {
					int totalCheck = 0;
					int checkFailed = 0;
					boolean result = false;
					// 新对用例进行校验  如校验计算值和预期值
					if(state == 2) {
						// 只对执行完成的用例进行检查点校验
						CheckPointProcessor cpp = new CheckPointProcessor();
						// Every type-2 row of the set in this run is evaluated as a checkpoint
						// against the case, and each result is written back as "true" or "false".
						sqlstr = new StringBuilder("select name,assign,value from allrun_set_io where project_id=")
								.append(projectId).append(" ")
								.append("and runname=? ")
								.append("and set_name=? ")
								.append("and type = ").append(2).append(" ").toString();
						stmt = prepare(conn, stmt, sqlstr, runName, setName);
						rset = stmt.executeQuery();
						Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
						while (rset.next()) {
							try {
								String name = rset.getString(1);
								String assign = rset.getString(2);
								totalCheck++;
								result = cpp.evalCheckPoint(tc, assign);
								if (!result) {
									checkFailed++;
								}
								checkResult.put(name, result);
								
							} catch (SQLException sqle) {
								sqle.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(!checkResult.isEmpty()) {
							Iterator<Map.Entry<String,Boolean>> iter = checkResult.entrySet().iterator();
							while(iter.hasNext()) {
								Map.Entry<String,Boolean> entry = iter.next();
								String name = entry.getKey();
								boolean res = entry.getValue();
								sqlstr = new StringBuilder("update ").append(this.setDatabase(projectId.intValue()))
										.append(".allrun_set_io set value = ? ")
										.append("where ").append("project_id=").append(projectId).append(" ")
										.append("and runname=? ")
										.append("and set_name=? ")
										.append("and type=").append(2).append(" ")
										.append("and name = ?").toString();
								stmt = prepare(conn, stmt, sqlstr, String.valueOf(res), runName, setName, name);
								stmt.execute();
							}
						}
					}
					
					tc.setTotalCheck(totalCheck);
					tc.setCheckFailedCount(checkFailed);
					// Any failed checkpoint turns the case into state 4 in memory and in the run
					// copy before the case is logged.
					if(checkFailed > 0){
						tc.setState(4);
						sqlstr = new StringBuilder("update ").append(this.setDatabase(projectId.intValue()))
								.append(".allrun_set set case_state=").append(4)
								.append(" where ").append("project_id=").append(projectId).append(" ")
								.append("and runname=? ")
								.append("and set_name=? ")
								.append("and case_name=? ").toString();
						stmt = prepare(conn, stmt, sqlstr, runName, setName, tcase.getName());
						stmt.execute();
					}
					
					// 更新日志
					addCaseLog1(conn, tc, projectId);
				/**
				 *  集合用例
				 */	
				} else if (tc.getType() == 1) {
					Enumeration enumChildren = tc.children();
					// Only children still in state 0 are logged, each with its ready count taken
					// from its table's row count and its check total from the row count of the
					// matching _io table.
					while (enumChildren.hasMoreElements()) {
						TestSet childcase = (TestSet) enumChildren
								.nextElement();
						if (childcase.getState() != 0)
							continue;

						String ctcTable = childcase.getTableName();
						String ctcArgTable = childcase.getTableName() + "_io";
						
						sqlstr = new StringBuilder("select count(*) from ").append(ctcTable).toString();
						stmt = prepare(conn, stmt, sqlstr);
						rset = stmt.executeQuery();
						if (rset != null && rset.next())
							childcase.setReadyCaseCount(rset.getInt(1));
						try{rset.close();}catch(Exception e){e.printStackTrace();}
						sqlstr = new StringBuilder("select count(*) from ").append(ctcArgTable).toString();
						stmt = prepare(conn, stmt, sqlstr);
						rset = stmt.executeQuery();
						if (rset != null && rset.next()) {
							childcase.setTotalCheck(rset.getInt(1));
						}
						try{rset.close();}catch(Exception e){e.printStackTrace();}
						
						addCaseLog1(conn, childcase, projectId);
					}
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			this.closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * Closes the previous statement, which also closes its open result set, before preparing the
	 * next one, so a result must be fully read before this is called again. Parameters are bound
	 * as strings in order, and the result set is requested as forward-only and updatable.
	 */
	private static PreparedStatement prepare(Connection conn, Statement previous, String sql,
			String... params) throws SQLException {
		if (previous != null)
			previous.close();
		PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_UPDATABLE);
		for (int i = 0; i < params.length; i++)
			pstmt.setString(i + 1, params[i]);
		return pstmt;
	}

	/**
	 * 更新最后执行时间
	 */
	@Override
	public void updateRunFinishedTime(TestSet set, String useTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		try{
			session = this.openSession();
			conn = session.connection();
			Calendar cal = Calendar.getInstance();
			System.out.println(sdf.format(cal.getTime()));
			String sql = new StringBuilder("update ").append(this.setDatabase(set.getProjectId().intValue()))
					.append(".allrun set finish = '").append(sdf.format(cal.getTime()))
					.append("' where project_Id = ").append(set.getProjectId())
					.append(" and runtimetable = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, set.getRunName());
			pstmt.executeUpdate();
			conn.commit();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 更新allrun_memo_caselog中的工程统计信息
	 */
	@Override
	public void insertTpi(TestSet set, Integer casetotal,Integer caseSucc, Integer casefailed, Integer comtotal,
			Integer comsucc, Integer comfailed) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		session = this.openSession();
		conn = session.connection();
		String sql = new StringBuilder("update ").append(this.setDatabase(set.getProjectId().intValue()))
				.append(".allrun_memo_caselog set case_total=?,case_success=?,case_failed=?,")
				.append("com_total=?,com_success=?,com_failed=?,finish=? where project_Id = ")
				.append(set.getProjectId()).append(" and runname = ?").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			int i=1;
			pstmt.setInt(i++, casetotal);
			pstmt.setInt(i++, caseSucc);
			pstmt.setInt(i++, casefailed);
			pstmt.setInt(i++, comtotal);
			pstmt.setInt(i++, comsucc);
			pstmt.setInt(i++, comfailed);
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setString(i++, set.getRunName());
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	
	/**
	 * 关闭结果集、语句和连接
	 * @param rset
	 * @param stmt
     * @param conn
	 */
	private void closeConnection(ResultSet rset, Statement stmt, Connection conn) {
		try {
			if(rset != null)
				rset.close();
			if(stmt != null)
				stmt.close();
			if(conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves dataSource and session null, so setSession is needed before any method that reads the
	 * session field.
	 */
	public RuntimeDAO() {
		
	}
	
	public static void main(String[] args) {
		new RuntimeDAO();
	}

	public void setUserName(String userName) {
	}
	
	/**
	 * 根据运行名更新taskmanage和tasklog将taskmanage中的状态改成未执行，把finish_time改成实际运行完成时间，run_count+1
	 * 
	 * @throws Exception
	 */
	@Override
	public boolean updateTaskFinishTimeDB(TestSet set) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String sql = null;
		Session session = null;
		Connection conn = null;
		try {
			ETCExecutorTask task = TaskAutoRunManage.getInstance()
					.getExecutorByTaskId(set.getTaskId());
			if(task == null){
				return false;
			}
			session = this.openSession();
			conn = session.connection();
			
			conn.setAutoCommit(false);
			Timestamp date = StringUtil.getNow();
			// 更改任务记录表中的完成时间
			sqlstr = "update tasklog set finish_time=? where run_name = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setTimestamp(1, date);
			pstmt.setString(2, set.getTaskLogName());
			pstmt.executeUpdate();
			pstmt.close();

			// 更改任务管理表中的任务状态
			sqlstr = "update taskmanage set state = 0,isexecuted=1,run_count=run_count+1 where taskid = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, set.getTaskId());
			pstmt.executeUpdate();
			pstmt.close();

			/* alter the finish time of allrun */
			List<String[]> projectInfoList = set.getTaskProjectInfo();
			if(projectInfoList != null){
				for(int i=0;i<projectInfoList.size();i++){
					String[] projectInfo = projectInfoList.get(i);

					// projectInfo[0] is the project id, used to form the "testcenter_" schema
					// name; rows are matched by the task log name as run name.
					sql = new StringBuilder("update testcenter_").append(projectInfo[0])
							.append(".allrun set finish = ? where runname = ?").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.setTimestamp(1, date);
					pstmt.setString(2, set.getTaskLogName());
					pstmt.executeUpdate();
					pstmt.close();
				}
			}
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try{
				conn.rollback();
			}catch(Exception e){
				
			}
			throw new Exception(new StringBuilder("初始化运行环境失败。")
				.append(sqle.getLocalizedMessage()).toString());
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return true;
	}
	


	@Override
	public void insertRunIpTime(String runName, TestSet set,
			List<WorkLineVo> selectedInfos) throws Exception {
		Connection conn = null;
		String sqlstr = null;
		PreparedStatement pstmt = null;
		try{
			conn = session.connection();
			sqlstr = "INSERT INTO auto_exec_record VALUES(?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			for(WorkLineVo info : selectedInfos){
				pstmt.setString(1, runName);
				pstmt.setString(2, set.getStartTime());
				pstmt.setString(3, set.getExceptEndTime());
				pstmt.setString(4, new StringBuilder().append(info.getExecIp()).append(":").append(info.getExecPort()).toString());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}finally{
			this.closeConnection(null, pstmt, conn);
		}
	}

	@Override
	public void deleteRunIpTime(String runName) throws Exception{
		Connection conn = null;
		String sqlstr = null;
		PreparedStatement pstmt = null;
		try{
			conn = session.connection();
			sqlstr = "DELETE FROM auto_exec_record WHERE run_name=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.executeUpdate();
			conn.commit();
		}finally{
			this.closeConnection(null, pstmt, conn);
		}
	}

	@Override
	public JSONArray queryRunIpTime(Connection conn,String condition) throws Exception {
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rs = null;
		JSONArray arr = new JSONArray();
		try{
			sqlstr = new StringBuilder("SELECT * FROM auto_exec_record where ").append(condition).toString();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlstr);
			JSONObject o = null;
			while(rs.next()){
				o = new JSONObject();
				o.put("runName", rs.getString(1));
				o.put("startTime", rs.getString(2));
				o.put("expectEndTime", rs.getString(3));
				o.put("execIp", rs.getString(4));
				arr.add(o);
			}
		}finally{
			this.closeConnection(rs, stmt, null);
		}
		return arr;
	}

}
