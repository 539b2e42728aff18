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

/**
 * Reads and creates run records in the allrun table and task records in tasklog and taskmanage.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO{

	@Override
	public void setDataportInfo(
			Map<String, Map<Integer, Map<String, Integer>>> dpMap) {
		this.dataPortMap = dpMap;
	}
	
	/**
	 * Most queries take their connection from session, so setSession must be called before they
	 * are used.
	 */
	public RuntimeDAO(DataSource ds){
		dataSource = ds;
	}

	@Override
	public void setSession(Session _session) {
		session = _session;
	}
	
	ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	
	private String sourceDB; // the database that contain environment data
	private String runtimeDB; // the database the save test data
	private final Map<String, Integer> tableIndex = new HashMap<String, Integer>();
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Logger log = Logger.getLogger(RuntimeDAO.class);
	protected DataSource dataSource = null;
	protected Session session = null;
	static Logger logger = Logger.getLogger(RuntimeDAO.class);
	private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;
	private Map<String, String> dataPortValueMap = null;
	private List<Integer> dataValuePkIdList = null;

	/**
	 * get allrun table's state
	 * 获取运行状态表的状态
	 * @param projectId 
	 */
	@Override
	public int getRunEnvState(String runName, Integer projectId) throws Exception{
		Connection conn = null;
		PreparedStatement stmt =  null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			sqlstr = new StringBuilder().append("select state from allrun where runName = ? and project_Id='").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			// A run name with no row in this project yields -1.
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
		Connection conn = null;
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		// With no rows the result is an empty vector, never null.
		Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
		try {
			conn = session.connection();
			stmt = conn.createStatement();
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
				// Any count of one or more means the run has at least one plan log entry.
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
			sqlstr = new StringBuilder().append("select * from ").append(setDatabase(projectId.intValue())).append(".allrun where runname = ? and project_id = '").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			// No matching run returns null rather than an empty RunEnvInfo.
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
			// The connection belongs to the caller and stays open.
			closeConnection(rset, stmt, null);
		}
	}

	@Override
	public RunEnvInfo getSetRunInfo(String setName, Integer projectId, String runName) throws Exception {
		Connection conn = null;
		RunEnvInfo rei = null;
		try {
			conn = session.connection();
			// The session connection is borrowed for the lookup and closed in the finally block.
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
			sqlstr = new StringBuilder().append("select max(start) from allrun where setName = ? and runname=? and project_Id='").append(projectId).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, runname);
			rset = pstmt.executeQuery();
			if (rset == null || !rset.next()) {// get the newest start date of
												// this set
				return null;
			} else {
				// max() over no matching rows still returns one row holding NULL, so the empty
				// case shows up here as a null date rather than at next().
				String date = rset.getString(1);
				if (date == null || date.trim().equals("")) {
					return null;
				}
				// The first statement and result set are closed before the variables are reused,
				// because the finally block only sees the second pair.
				try {
					pstmt.close();
					rset.close();
				} catch (Exception e) {
				}
				// The newest start is bound back as a string, so the row is found by exact match
				// on start; if two runs share that start, the first row returned is used.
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
					// This variant parses with a fraction-of-second field and the three-argument
					// one without; a null start or finish makes parse throw instead of leaving the
					// field empty.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
					rei.setStart(sdf.parse(rset.getString("start")));
					rei.setFinish(sdf.parse(rset.getString("finish")));
					rei.setRunner(rset.getString("runner"));
					rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
					return rei;
				}
			}
		} finally {
			// Only the statement and result set are closed; the caller keeps the connection.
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
					// parse reads from the beginning and may ignore trailing text, so a value
					// carrying fractional seconds still parses here, with the fraction dropped.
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
			// An empty version name, autoType -1 and empty sql text fill the three trailing
			// columns.
			initRunTimeDB(sourceDB, runtimeDB, runName, setToRun, description, replaceExistsDB, projectId, userName, conn,"",-1,"");
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			// Only SQLException triggers the rollback; any other exception passes through with
			// just the connection closed.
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
			// The insert has no column list, so the fifteen values below must follow the table's
			// column order exactly.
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
			// A new run starts in state -1, and getRunEnvState also returns -1 when no row exists,
			// so callers see the two cases the same way.
			pstmt.setInt(i++, -1); // state
			// java.sql.Date still carries the full millisecond time, so the formatted string keeps
			// the time of day; start and finish both get the creation moment.
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis()))); // start
			pstmt.setString(i++, simpleDateFormat.format(new Date(System.currentTimeMillis()))); // finish
			pstmt.setInt(i++, 1); // maxReqLevel
			pstmt.setString(i++, versionName);
			pstmt.setInt(i++, autoType);
			pstmt.setString(i++, newsqlIn);
			
			pstmt.execute();

			setToRun.setRunName(runtimeDB);
			// This commits on the caller's connection, so the row is already committed before the
			// caller's own commit runs.
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			// The SQLException is rethrown as a plain Exception, so the wrapper's SQLException
			// branch does not roll back a second time.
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
			// A separate session is opened here instead of the shared field, and closeSession
			// releases it together with the connection.
			session = openSession();
			conn=session.connection();
			//添加任务日志
			sqlstr = "insert into tasklog values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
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
			
			for (int k = 0; k < allrunList.size(); k++) {
				Allrun allrun=allrunList.get(k);
				// 添加运行环境表
				int projectId = Integer.parseInt(allrun.getProjectId());
				// Each run goes to its own project's schema, so project id 7 writes to
				// testcenter_7.allrun.
				String database = new StringBuilder().append("testcenter_").append(projectId).toString();

				sqlstr = new StringBuilder().append("insert into ").append(database).append(".allrun values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
				pstmt = conn.prepareStatement(sqlstr);
				int i = 1;
				pstmt.setInt(i++, projectId);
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
				// A null exec type is stored as 0 and a null sql text as an empty string.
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
				
			// The task log row, the task state change and all allrun rows are committed together
			// here; an empty list commits only the first two.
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
	}

}
