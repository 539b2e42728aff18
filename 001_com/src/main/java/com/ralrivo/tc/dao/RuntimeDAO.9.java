package com.ralrivo.tc.dao;

import com.ralrivo.tc.runner.ETCExecutorTask;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.TaskAutoRunManage;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Database access for test runs: saves run relations, reads and writes case
 * parameters and states, records finish times, and manages run IP time records.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Logger log = Logger.getLogger(RuntimeDAO.class);
	
	protected Session session = null;

	private void saveRelationReq(Connection conn, TestSet testcase, String runName, 
			String setName,Integer projectId)throws SQLException{
		// 为用例关联需求：
		String database = this.setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		if(testcase.getName().contains("#")){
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
						
						addCaseLog1(conn, tc, projectId);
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
