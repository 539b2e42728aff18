package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO
{
	Logger log = Logger.getLogger(RuntimeDAO.class);
	protected Session session = null;
	private Map<String, Map<Integer, Map<String,Integer>>> dataPortMap = null;
	private Map<String, String> dataPortValueMap = null;
	private List<Integer> dataValuePkIdList = null;
	
	@Override
	public Vector<AbstractCase> getCasesToRun3(Statement stmt, TestSet set, int[] caseTypes, Integer projectId) throws Exception
	{
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Enumeration<AbstractCase> children = set.children();
		List<ComponentTreeNode> conponentList = null;
		while( children.hasMoreElements() ){
			AbstractCase ac = children.nextElement();
			// Only ComponentTreeNode children are collected. Other children are left out of the
			// returned vector, and conponentList stays null when there are none.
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
		  	
		// The value map is cleared after the components are initialized, so values picked for this
		// set do not carry into the next call.
		this.initComponentList(stmt,conponentList,projectId);
		if(dataPortValueMap!=null&&dataPortValueMap.size()>0)
			dataPortValueMap.clear();
		return vctn;
	}
	
	public void getDataPortValueForCase(Statement stmt,ComponentTreeNode comp,Integer projectId)throws Exception{
		TestSet tcase = comp.getACParent();		
		// Sets whose table has no data ports are left untouched.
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
			// dataPortMap must already hold an entry for the set's table name, or parmList is
			// null.
			Map<Integer,Map<String, Integer>> parmList = dataPortMap.get(tcase.getTableName());	
			if(parmList.size()>0){
				List<Integer> dataPkIdList = getDataFromPool1(stmt,comp,projectId, parmList, dataPortValueMap);
				tcase.setDataPkIdList(dataPkIdList);
			}
			// The is_used increments are committed only when every data port produced a row; any
			// exception skips the commit.
			conn.commit();
		}catch(SQLException ex){
			log.error("数据池数据不足");
			throw ex;
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
	}
	
	private List<Integer> getDataFromPool1(Statement stmt,ComponentTreeNode comp,Integer projectId,Map<Integer,Map<String, Integer>> paramMap,Map<String, String> dataPortValueMap) throws Exception {
		ResultSet rset = null;
		List<Integer> returnDataList = new ArrayList<Integer>();
		StringBuffer sb = new StringBuffer();
		try{	
			String database = setDatabase(projectId);
			Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = paramMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
				// The buffer is empty at the start of each pass: it is cleared after a hit, and a
				// miss throws.
				sb.append("select pk_Id");
				Map.Entry<Integer, Map<String, Integer>> entry = (Map.Entry<Integer, Map<String, Integer>>) iter.next(); 
				Map<String,Integer> valueParamMap = entry.getValue();
				Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap.entrySet().iterator(); 
				// Every inner map must hold a "useType" entry; if it is missing, unboxing the null
				// throws NullPointerException before any query runs.
				int dataPortUseType = valueParamMap.get("useType");
				while(paramIter.hasNext()){//获取查询字段名
					Map.Entry<String, Integer> paramEntry = (Map.Entry<String, Integer>) paramIter.next();
					if(paramEntry.getKey().equals("useType")){
						continue;
					}
					// Every other entry maps a parameter name to a column number. For example,
					// {"user":1,"useType":2} under data port 7 gives "select pk_Id,value1 from
					// db.tc_dp_values where fk_dp_id = 7 and projectId=P order by is_used limit
					// 1".
					sb.append(",value").append(paramEntry.getValue());	
				}
				sb.append(" from ").append(database).append(".tc_dp_values where fk_dp_id = ").append(entry.getKey()).append(" and projectId=").append(projectId);;
				// Use type 1 takes a row with is_used = 0, and use type 2 takes the least used
				// row, so rows are handed out in rotation. Any other value adds no condition, and
				// the first row the database returns is used.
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
						Map.Entry<String, Integer> paramEntry = (Map.Entry<String, Integer>) paramIter.next();	
						if(paramEntry.getKey().equals("useType")){
							continue;
						}
						// All data ports write into one shared map, so a parameter name used by
						// two ports keeps the later port's value.
						dataPortValueMap.put(paramEntry.getKey(), rset.getString("value"+paramEntry.getValue()));
					}
					sb.delete(0, sb.length());
					// Bumping is_used keeps use type 1 from handing out the same row again and
					// moves the row back in the use type 2 order.
					if(dataPkId>0){//改变状态 isused +1
						sb.append("update ").append(database).append(".tc_dp_values set is_used = is_used+1 where pk_id =").append(dataPkId);
						stmt.execute(sb.toString());
					}
					sb.delete(0, sb.length());
					// Only rows taken under use type 1 are returned to the caller for the set's pk
					// id list.
					if(dataPortUseType == 1){
						returnDataList.add(dataPkId);
					}
				}else{
					// No row means the pool is exhausted. The data port name is looked up only to
					// word the message, and this branch always throws.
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
		// Dependencies are walked depth first and added after their own dependencies, so each case
		// comes after what it depends on. addedMap keeps each name to one entry.
		for( String value: depends ){
			AbstractCase acbefore = set.getCase(value);
			// Recursion stops when a dependency names the root case.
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
            // The caller's connection is put in manual commit mode, and both this method and the
            // inner one commit.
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
			if( caseTypes!=null && caseTypes.length>0 ){
				caseTypeCond = " and case_type in(";
				for( int i=0; i<caseTypes.length; i++ ){
					caseTypeCond += caseTypes[i];
					if( i<caseTypes.length-1) caseTypeCond += ",";
				}
				caseTypeCond += ") ";
			}
            
            // This picks cases in state 0 whose every dependency row has depend_state 2, 3 or 4.
            // Cases with no dependency rows also qualify.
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
            	// Names in the run table that the set does not contain are skipped.
            	if(testcase == null)continue;
            	vctn.add(testcase);
            }
            if (vctn.size() > 0)
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < vctn.size(); ++i)
                {
                    sb.append('?');
                    if (i < vctn.size() -1) sb.append(',');
                }
                // There is one placeholder per picked case. With 3 cases the list is "?,?,?", so
                // project_id binds at index 5, runname at 6 and set_name at 7.
                sqlstr = "update allrun_set set case_state = ? where case_name in (" 
                	+ sb.toString() + ") and project_id=? and "
					+ "runname=? and set_name=?";
                stmt = conn.prepareStatement(sqlstr);
                // Moving picked cases to state 1 keeps the state 0 query above from returning them
                // again.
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
		// A three character "lv_" or "en_" prefix is stripped, so "lv_admin" is looked up as
		// "admin".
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
			// Only the first matching row with argtype 2 is used.
			if (rset !=null && rset.next())
			{
				String name = "lv_" + rset.getString(1);
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				// The stored user name replaces the argument, so the argument query below works
				// even when no user name was given.
				userName = rset.getString(1);
				
				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(rset.getString(3));
				testcase.setUser(rset.getString(1));
				testcase.setRole(roleName);
			}

			// When nothing matches, null is returned and the finally block still closes the
			// statements.
			if (testcase == null) return null;
			
			rset.close();
			pstmt.close();
			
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
				// Rows with argtype 1 for that user become the case's arguments.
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
			// A fresh set is filled from the log and returned. The passed set supplies only run
			// name, name and type.
			TestSet logset = new TestSet();
			logset.setRunName(set.getRunName());
			logset.setName(set.getName());
			logset.setType(set.getType());
			TestSet ret = fillSetRunState2(conn, setTable, logset, projectId);
			// The total counts direct children only, both sub sets and cases.
			total = ret.getChildCount();//用例总数
			ret.setTotal(total);
			Enumeration enumsets = ret.children();
			while(enumsets.hasMoreElements()){
				TestSet ts = (TestSet) enumsets.nextElement();
				int logstate = ts.getLogState();
				// States 0, 5 and 1 count as ready and mark the set unfinished. States 3 and 4
				// mark it unsuccessful, and state 2 counts as success. Other states count only
				// toward the total.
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
			// An unfinished set gets state 0, a finished set with any failure gets 3, and
			// otherwise it gets 2. A set with no children therefore gets 2.
			if( !bFinished ) ret.setLogState(0);
			else if( !bSuccess )
				ret.setLogState(3);
			else
				ret.setLogState(2);
			return ret;
		}
		finally
		{
			closeConnection(null, null, conn);
		}
	}
	
	public TestSet fillSetRunState2(Connection conn, String setTable, TestSet set, Integer projectId)
	{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try
		{
			int type = 0;
			// The set type maps to a log row type: -1 gives 1, 0 gives 2 and 1 gives 0. Any other
			// type queries type 0.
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
			// The pattern matches log rows whose case name starts with the set name followed by
			// ';'.
			stmt.setString(4, set.getName()+";%");
				rset = stmt.executeQuery();
            while(rset.next()){
            	type = rset.getInt("type");
            	int state = rset.getInt("state");
				// Rows of type 2 become leaf cases. Other rows become sub sets and are filled
				// recursively, using their own table name as set_name.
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
}
