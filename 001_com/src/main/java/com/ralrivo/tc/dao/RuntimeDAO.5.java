package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志新增数据库操作类.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO{
	
	/**
	 * Attaches each row of allrun_set for this run and set to the given set. It fills the set's
	 * per-state counts and returns the same object.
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
			// The project id is bound as text, so a null id is sent as "null".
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
						// Only child sets with a nonzero state are loaded further down. The
						// child's table name becomes the set_name filter for its own rows, so
						// recursion depth follows the set nesting.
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
				// Counts use the state after the component remap, so a running component counts as
				// ready. States outside 0 to 4 are counted nowhere.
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
			
			// A check failure outranks a plain failure. With 1 check-failed and 2 failed rows, the
			// set state becomes 4. With neither, the state already on the set stays unchanged.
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

	public void addComLog1(Connection conn, ComponentTreeNode node,
			Integer projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		String database=setDatabase(projectId);
		try {
			String caseLog = "allrun_caselog";
			int rqid = -1;
			// The 18 values must follow the column order of allrun_caselog.
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			
			int i = 1;
			pstmt.setInt(i++, projectId);
			// Every log row written here gets -1 in this column.
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++, node.getName());
			pstmt.setString(i++, node.getClazz());
			pstmt.setInt(i++, node.getType());
			// Component rows carry no counts, so all six count columns are zero.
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
			// The node must have an ACParent, or this line throws before anything is inserted.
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
			// This form has 15 placeholders and writes no execution ip, port or device columns.
			// Its column count must match allrun_caselog.
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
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
				// Every child must be a ComponentTreeNode, or the cast throws.
				node = (ComponentTreeNode) enumChildren.nextElement();
				int i = 1;
				// 流水线组件按每条流水线的执行结果分别记录
				if(node.getAutoType()==3){
					for(String key : node.getWorklineResult().keySet()){
						// The index must restart for each entry, or the parameters would run past
						// 18.
						i = 1;
						WorkLineVo wl=(WorkLineVo) node.getWorklineResult().get(key);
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
	 * Writes one caselog row per child set and updates its case state in allset_set, using batches
	 * for both.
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
				// The set is flagged before its row is executed, so it stays flagged even if the
				// batch later fails.
				set.setIsaddToDb(true);
				String sql=new StringBuilder(" select a.exec_type,b.exec_ip,b.port from ").append(database).append(".allrun a ")
				   .append(" left join ").append(database).append(".allrun_caselog b ")
				   .append(" on a.runtimetable = b.runname ")
				   .append(" where a.runtimetable=? ")
				   .append(" and b.set_name =?")
				   .toString();
				pstmt1=conn.prepareStatement(sql);
				pstmt1.setString(1, set.getRunName());
				pstmt1.setString(2, set.getTableName());
				rset=pstmt1.executeQuery();
				// Only the last matching row is kept. If no row matches, execType, ip and port
				// keep their values from the previous child, or 0 and "" for the first.
				while(rset.next()){
					// A null or non-numeric exec_type makes parseInt throw, which aborts the whole
					// batch.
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
				// The total leaves out the check-failed count. For example, ready 2, success 3,
				// failed 1 and running 0 give 6.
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
				// With exec type 3, the address comes from the existing caselog row rather than
				// from the set. The device id always comes from the set.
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
				// The set name must contain '#', or the index throws. The part between the first
				// and second '#' is the case name, so "a#login" gives "login".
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
			// This lookup filters on the set's set name, not its table name.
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
				pstmt2.setString(2,set.getName().split("#")[1]);
				pstmt2.setString(3, set.getTableName());
				pstmt2.setString(4, set.getSetName());
				pstmt2.setInt(5, projectId);
				pstmt2.execute();
			}
		} finally {
			closeConnection(null, pstmt, null);
			closeConnection(null, pstmt2, null);
		}		
	}


}
