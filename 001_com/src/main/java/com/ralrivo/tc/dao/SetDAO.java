/*
 * Stores and loads test sets through JDBC. It uses the allset table, which holds group header rows
 * and set leaves, and per-set membership tables named by a set's typeTest (such as allset_set or
 * plan_set), each with _io (parameter) and _dep (dependency) companion tables. Methods that take a
 * Connection run the SQL themselves. The overloads without one take a connection from the
 * inherited session, delegate, and close it; some of them also commit or roll back. Project ids
 * arrive as strings and go through Integer.valueOf, so a non-numeric id throws before any query
 * runs. The private helpers at the end bind positional parameters for most statements.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SetDAO extends TestDAO implements ISetDAO{
	
	/**
	 * Both setters ignore their argument. Each method receives the project id directly, and the
	 * user name written by the insert methods comes from the inherited username field.
	 */
	@Override
	public void setProjectId(String projectId){;}
	@Override
	public void setUserName(String userName){;};
	
	/**
	 * Deletes the type-4 parameter rows that commitCaseArgToSet copied into the set's _io table
	 * for one case. Those rows are named caseName.param, so the pattern caseName+".%" for case
	 * "login" matches "login.user" but not "loginX.user". JDBC execute() returns true only when
	 * the first result is a result set, so this DELETE yields false on success, and a caught
	 * exception also yields false.
	 */
	@Override
	protected boolean removeCaseData(Connection conn,TestSet set,String caseName,String projectId){
		
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = false;
		String argTable = set.getTypeTest()+"_io";
		
		try{
			
			sqlstr = "delete from "+argTable+" where project_Id = " + Integer.valueOf(projectId)+  " and set_Name = ?" 
			         + " and type ="+4 + " and name like ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getSetName());
			stmt.setString(2, caseName+".%");
			ret = stmt.execute();
			return ret;
		}catch(Exception e){
			e.printStackTrace();
			return ret;
		}finally{
			try{
			 // If prepareStatement failed, stmt is still null, and the NullPointerException from
			 // close is swallowed here.
			 stmt.close();}catch(Exception ee){}				
		}		
	}
	
	/**
	 * allTableName names the table that most queries below build their SQL from; the constructor
	 * sets it to "allset".
	 */
	public SetDAO(){
		super();
		log = Logger.getLogger(SetDAO.class);
		allTableName = "allset";
	}
	
	
	/**
	 * For each direct child of set, reads the allset_set rows whose set_name equals that child's
	 * set name and whose table_name also appears in allcase for the same project. Each row becomes
	 * a child of that child: case_type 0 gives a case with typeTest allcase_set, case_type 1 gives
	 * a nested set with typeTest allset_set and its run sequence taken from FLAG. Other case_type
	 * values are skipped. On an SQLException a modal error dialog is shown. Every path returns
	 * null, so the loaded data exists only in the children of set.
	 */
	@Override
	public TestSet fillTestSet(String setName,String tableName,TestSet set,Connection conn,String projectId){
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TestSet testSet = null;
		TestSet tcase = null;
		TestSet tset = null;
		
		StringBuffer sqlstr = new StringBuffer();
		int childCount = 0;
		
		if(setName == null)
			return null;
		
		
		// Only the direct children are visited. Nested sets attached below are not themselves
		// expanded in this call.
		childCount = set.getChildCount();
		
		try{
      String database = this.setDatabase(Integer.parseInt(projectId));

			for(int i = 0;i < childCount;i++){
				testSet = (TestSet)set.getChildAt(i);
				// The child's typeTest is set to allset_set before the query is built, because the
				// FROM table is read from getTypeTest().
				testSet.setTypeTest("allset_set");
				
				// The same buffer is reused for every child, so it is cleared first; otherwise
				// each query would contain the previous one.
				sqlstr.delete(0, sqlstr.length());
				sqlstr.append("SELECT ast.project_id,ast.case_name,ast.case_clazz,ast.case_type,ast.case_role,ast.wl_action,ast.wl_case,ast.description,ast.table_name,ast.set_Name,ast.version,ast.FLAG FROM ")
				      .append(testSet.getTypeTest()+" ast")
              .append(" inner join "+database+".allcase ac on ast.table_name = ac.table_name and ast.project_id = ac.project_Id")
				      .append(" where ast.project_id=").append(Integer.valueOf(projectId))
              .append(testSet.getSelectCaseTableNameString())
				      .append(" and ast.set_name=?")
				      .append(" order by FLag,wl_action,case_type,case_name");
				log.info(sqlstr);
				// Each iteration prepares a new statement. Closing the previous one also closes
				// its result set under JDBC rules.
				if(stmt != null)
					stmt.close();
				stmt = conn.prepareStatement(sqlstr.toString());
				stmt.setString(1, testSet.getSetName());
				rs = stmt.executeQuery();

				while(rs != null && rs.next()){
					int mtype = rs.getInt("case_type");
					switch(mtype){
					case 0:
						tcase = new TestSet(testSet,rs.getString("case_name"),rs.getString("case_clazz"),rs.getString("case_role"),null);
						tcase.setWlAction(rs.getInt("wl_action"));
						tcase.addWlCases(rs.getString("wl_case"));
						tcase.setType(0);
						tcase.setVersion(rs.getString("version"));
						tcase.setDescription(rs.getString("description"));
						tcase.setTableName(rs.getString("table_name"));
						tcase.setSetName(rs.getString("set_name"));
						tcase.setTypeTest("allcase_set");
						testSet.addCase(tcase);
						break;
						
					case 1:
						tset = new TestSet(testSet,rs.getString("case_name"),rs.getString("case_clazz"),rs.getString("case_role"),null);
						tset.setType(1);
						tset.setWlAction(rs.getInt("wl_action"));
						tset.addWlCases(rs.getString("wl_case"));
						tset.setTableName(rs.getString("table_name"));
						tset.setVersion(rs.getString("version"));
						tset.setDescription(rs.getString("description"));
						tset.setSetName(rs.getString("set_name"));
						tset.setRunSequence(rs.getInt("FLAG"));
						tset.setTypeTest("allset_set");
						testSet.addCase(tset);
						break;
						
					}
				}
			}
			
		}catch(SQLException se){
			se.printStackTrace();
			JOptionPane.showConfirmDialog(null,"Query Failed\n\n"+se.getLocalizedMessage(),"Error",
			JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
			return null;
		}finally{
			// When set has no children, rs and stmt stay null and the resulting
			// NullPointerExceptions are swallowed.
			try{rs.close();}catch(Exception ee){}
			try{stmt.close();}catch(Exception ee){}	
		}
		
		return null;
	}

   
  /**
   * Returns set unchanged without touching the database.
   */
  public TestSet fillTestSetBath(String setName,TestSet set,Connection conn,String projectId){

    return set;
  }
	
	
	@Override
	public Map<SetTreeNode,Vector<TestSet>> getAll(Connection conn,String projectId){
		// An empty filter string means getAllNode adds no name or group condition.
		return getAllNode(conn,"",projectId);
	}



	@Override
	public Map<SetTreeNode,Vector<TestSet>> getAllNode(Connection conn,String qstr,String projectId){
	
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Map<SetTreeNode,Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode,Vector<TestSet>>();
		SetTreeNode stn = null;
		
		
		try{
			sqlstr.append("select project_id,group_name,name,table_name,description,version from ").append(allTableName)
             .append(" where project_id=").append(Integer.valueOf(projectId));
			// The LIKE placeholders are added only for a non-empty filter, and the binding below
			// uses the same test so the placeholder count matches.
			if(!"".equals(qstr)){
				sqlstr.append(" and (group_name like ? or name like ?)");
			}
			getUserDataConditionSqlBuffer(sqlstr,4);
			sqlstr.append(" order by group_name,name");
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!"".equals(qstr)){
			   pstmt.setString(1, "%"+qstr+"%");
			   pstmt.setString(2, "%"+qstr+"%");
			}
			log.info(sqlstr);
			
			rset = pstmt.executeQuery();
			
			int i = 0;
			String group = "";
			Vector<TestSet> vg = new Vector<TestSet>();
			while(rset.next()){
				
				// A new node starts whenever the group name changes, compared case-insensitively.
				// Adjacent rows "Smoke" and "smoke" therefore share one node, which carries the
				// description of the first row.
				if("".equals(group) || !group.equalsIgnoreCase(rset.getString(2))){
					stn = new SetTreeNode();
					stn.setGroup(rset.getString(2));
					stn.setDescription(rset.getString(5));
					vg = new Vector<TestSet>();
					groups.put(stn, vg);
					group = rset.getString(2);
				}	
				// Group header rows written by addGroup have an empty name. They create the node
				// but add no leaf, so a group with no sets still shows up in the map.
				if(rset.getString(3) == null || "".equals(rset.getString(3))){
					continue;
				}
				
				TestSet set = new TestSet(rset.getString(2),rset.getString(3),rset.getString(4));
				set.setDescription(rset.getString(5));
				// rqid receives the row's project_id column.
				set.setRqid(rset.getInt(1));
				set.setType(0);
				vg.add(set);
			}
		}catch(SQLException se){
			se.printStackTrace();
			return groups;
		}finally{
			try{rset.close();}catch(Exception ee){}
			try{pstmt.close();}catch(Exception ee){}			
		}
		
		return groups;
	}

	@Override
	public Map<SetTreeNode,Vector<TestSet>> getAllNodeMap(Connection conn,String qstr,String projectid) throws Exception{
		return null;
	}

	@Override
	public Map getTreeNodeByGroup(String group,String name,Connection conn,String projectId){
		return null;
	}

	/**
	 * Returns the group header row of a group, that is, the row whose table_name is null. If
	 * several rows match, the last one read wins. Returns null when there is none or when an
	 * SQLException is caught. setName is copied from table_name, so it is null for such rows.
	 */
	@Override
	public TestSet getSetByGroup(Connection conn,String groupName,String projectId){
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		TestSet set = null;
		
		try{
			sqlstr = "select group_name,name,table_name,description,version from " + allTableName + " where project_id=" + Integer.valueOf(projectId) +" "
			+ " and group_name=? and table_name is null";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, groupName);
			
			rset = stmt.executeQuery();
		
			while(rset.next()){
				String name = rset.getString(2);
				set = new TestSet(rset.getString(1),name,rset.getString(3));
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				set.setVersion(rset.getString(5));
			}
		}catch(SQLException se){
			se.printStackTrace();
			return set;
		}finally{
			try{rset.close();}catch(Exception ee){}
			try{stmt.close();}catch(Exception ee){}			
		}
		
		return set;
	}

	@Override
	public TestSet getAllsetSet(Connection conn,String tableName,String setName,String projectId){
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		TestSet set = null;
		
		try{
			sqlstr = " select b.set_name,b.table_name from allset a inner join allset_set b on a.table_name = b.set_name "+
			         " where a.table_name = ? and a.name = ? " +
      			     " and a.project_id=" + Integer.valueOf(projectId);
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, tableName);
			stmt.setString(2, setName);
			rset = stmt.executeQuery();

			while(rset.next()){
				set = new TestSet();
				set.setSetName(rset.getString(1));
				set.setTableName(rset.getString(2));
			}
			
		}catch(SQLException se){
			se.printStackTrace();
			return set;
		}finally{
			try{rset.close();}catch(Exception ee){}
			try{stmt.close();}catch(Exception ee){}			
		}
		
		return set;
	}
	
	
	
	/**
	 * Always returns false without querying.
	 */
	public boolean isGroupExist(String group,Connection conn,String projectid) throws Exception{
		
		return false;
	}

	@Override
	public boolean addGroup(String group,Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try{
			sqlstr = "insert into "+allTableName+" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,"
      +"created_User,created_date) values (" + Integer.valueOf(projectId) + ",?,'',NULL,NULL,NULL,NULL,?,?)";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			bindParams(stmt, group, username, StringUtil.getNow());
			stmt.execute();

		}finally{
			try{stmt.close();}catch(Exception ee){}			
		}
		
		return ret;
	}
	
	
	
	@Override
	public void addLeaf(String group,String name,String table,Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		String sqlstr = null;
		
		try{
			sqlstr = "insert into "+allTableName+" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date) values (" 
      +Integer.valueOf(projectId) + ",?,?,"
    	+ "?,NULL,NULL,NULL,?,?)";
			log.info(sqlstr);
			
			stmt = conn.prepareStatement(sqlstr);
			bindParams(stmt, group, name, table, username, StringUtil.getNow());
			stmt.execute();
		}finally{
			try{	
				stmt.close();
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}


	@Override
	public void addLeaf(TestSet set,Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		String sqlstr = null;
		
		try{
			sqlstr = "insert into "+allTableName+"(project_id,group_name,name,table_name,data_name,version,description) values ("
      + Integer.valueOf(projectId)+",?,?,?,NULL,?,?)";
			stmt = conn.prepareStatement(sqlstr);
			bindParams(stmt, set.getGroup(), set.getName(), set.getSetName(), set.getVersion(), set.getDescription());

			log.info(sqlstr);
			stmt.execute();
		}finally{
			try{
				if(stmt != null)	
				 stmt.close();
				if(conn != null)
				 conn.close();
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}



	@Override
	public void copyLeaf(String targetGroup,String targetName,String targetTable,String sourceTable,Connection conn,String projectid) throws Exception{
		
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("insert into allset(project_Id,group_name,name,table_name,data_name,version,description)");
			sqlSb.append(" select project_Id,?,?,?,data_name,version,description from allset s");
			sqlSb.append(" where s.project_Id = ? and s.table_name = ? ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetGroup);
			pstmt.setString(2, targetName);
			pstmt.setString(3, targetTable);
			pstmt.setInt(4, Integer.valueOf(projectid));
			pstmt.setString(5, sourceTable);
			
			pstmt.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(pstmt != null)
				 pstmt.close();
			}catch(Exception ex){
				
			}		
		}
	}

	@Override
	public boolean copySetDepend(String targetSetName,String sourceSetName,Connection conn,String projectId) throws Exception{
		
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("insert into allSet_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
			sqlSb.append(" wl_action,wl_case,version,description,case_state,set_name) ");
			sqlSb.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			sqlSb.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,? ");
			sqlSb.append(" from allSet_set a ,allcase b  ");
			sqlSb.append(" where a.case_clazz = b.name and a.project_id=b.project_id and a.project_id = ?");
			sqlSb.append(" and a.set_Name = ? ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setString(2, projectId);
			pstmt.setString(3, sourceSetName);
		
			 ret = pstmt.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(pstmt != null)
				 pstmt.close();
			}catch(Exception ex){
				
			}		
		}
		return ret;
	}

	@Override
	public boolean copySetIO(String targetSetName,String sourceSetName,Connection conn,String projectId) throws Exception{
		
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("insert into allset_set_io ");
			sqlSb.append(" (project_id,type,name,assign,value,state,set_name) ");
			sqlSb.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allset_set_io a,allset b ");
			sqlSb.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sqlSb.append(" and  a.project_id  = ? and a.set_name = ?  ");

			log.info(sqlSb.toString());
			
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, Integer.valueOf(projectId));
			pstmt.setString(3, sourceSetName);
		
			 ret = pstmt.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(pstmt != null)
				 pstmt.close();
			}catch(Exception ex){
				
			}		
		}
		return ret;
	}

	@Override
	public boolean checkRunName(String runName,String projectId,Connection conn) throws Exception{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean result = false;
		
		try{
			sqlstr = "SELECT runName FROM allrun a where a.project_id="+Integer.valueOf(projectId)+" and runName = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();

			if(rset != null && rset.next()){
			  result = true;
			}
		}catch(SQLException se){
			se.printStackTrace();
			result =  false;
		}finally{
			try{rset.close();}catch(Exception ee){}
			try{stmt.close();}catch(Exception ee){}			
		}
		
		return result;
	}


	/**
	 * Returns null without querying.
	 */
	public Map getCaseAllData(Connection conn,String setName,int projectId) throws Exception{

		return null;
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> except,Connection conn,String projectId){
		
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Object> sets = new Vector<Object>();
		String exceptStr = null;
		
		try{
			sqlstr = "select group_name,name,table_name,description from " + allTableName + " where project_id="+Integer.valueOf(projectId);
			sqlstr  += " and name<>'0' and name<>''"; 
			
			exceptStr = "";
			// One placeholder is generated per excluded name. For except = [a, b] the clause is "
			// and name not in (?,?)". bindNames then fills positions 1 and 2 in the same iteration
			// order. A null or empty list adds no clause and binds nothing.
			if(except!= null && except.size() > 0){
				exceptStr = " and name not in (";
				boolean havePre = false;
				for(Iterator<String> vts = except.iterator();vts.hasNext();){
					vts.next();
					if(havePre){
					  exceptStr += ",?";
					}else{
					  exceptStr += "?";
					  havePre = true;
					}
				}
				exceptStr =  exceptStr + ")";
			}
			sqlstr = sqlstr + exceptStr + " order by group_name,name";
			
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			bindNames(stmt, 1, except);
			rset = stmt.executeQuery();
		
			while(rset.next()){
				TestSet set = new TestSet(rset.getString(1),rset.getString(2),rset.getString(3));
				set.setType(1);
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				sets.add(set);
			}
		}catch(SQLException se){
			se.printStackTrace();
			return sets;
		}finally{
			try{rset.close();}catch(Exception ee){}
			try{stmt.close();}catch(Exception ee){}			
		}
		
		return sets;
	}
	
	
	@Override
	public Vector<Object> getAllExcept(Vector<String> except,String clazz,Connection conn,String projectId){
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> sets = new Vector<Object>();
		String exceptStr = null;
		
		try{
			sqlstr .append("select group_name,name,table_name,description from " + allTableName +" where project_id=").append(Integer.valueOf(projectId))
			       .append(" and name<> '' and name is not null ");
			  
			if(!"".equals(clazz)){
				sqlstr.append(" and name like ?");
			}
			exceptStr = "";
			if(except!= null && except.size() > 0){
				exceptStr = " and name not in (";
				boolean havePre = false;
				for(Iterator<String> vts = except.iterator();vts.hasNext();){
					vts.next();
					if(havePre){
					  exceptStr += ",?";
					}else{
					  exceptStr += "?";
					  havePre = true;
					}
				}
				exceptStr =  exceptStr + ")";
			}
			// exceptStr is appended twice, so the exclusion list appears twice in the SQL. That is
			// why the names are bound twice below. For clazz "x" and except [a], the bindings are
			// 1='%x%', 2='a', 3='a'.
			sqlstr.append(exceptStr).append(exceptStr + " order by group_name,name limit 10");
			pstmt = conn.prepareStatement(sqlstr.toString());
			int index = 1;
			if(!"".equals(clazz)){
				pstmt.setString(index++, '%'+clazz+'%');
			}
			// bindNames returns the next free index, so the second call continues right after the
			// first copy of the list.
			index = bindNames(pstmt, index, except);
			bindNames(pstmt, index, except);
			
			log.info(sqlstr);
			rset = pstmt.executeQuery();
		
			while(rset.next()){
				TestSet set = new TestSet(rset.getString(1),rset.getString(2),rset.getString(3));
				set.setType(1);
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				sets.add(set);
			}
		}catch(SQLException se){
			se.printStackTrace();
			return sets;
		}finally{
			try{pstmt.close();}catch(Exception ee){}
			try{rset.close();}catch(Exception ee){}			
		}
		
		return sets;
	}
	
	
	



	@Override
	public void addCaseToSet(TestSet set,TestSet tcase,Connection conn,String projectId) throws Exception{
		String table = set.getTypeTest();
		String depTable = set.getTypeTest()+"_dep";
		
		PreparedStatement pstmt = null;
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		// tcase's typeTest decides which _io table commitCaseArgToSet reads parameters from. Types
		// other than 0 and 1 keep their existing typeTest.
		switch(tcase.getType()){
		case 0:
			tcase.setTypeTest("allcase_set");
			break;
		
		case 1:
			tcase.setTypeTest("allset_set");
			break;
		}

		int seq = 0;
		// The max query runs before the try block, so a failure here propagates without the
		// rollback below.
		sqlstr = "select max(wl_action)  FROM "+table + " where project_id= ? and set_name = ? ";
		pstmt = conn.prepareStatement(sqlstr);
		log.info(sqlstr);
		pstmt.setInt(1,Integer.valueOf(projectId));
		pstmt.setString(2, set.getSetName());
		rs = pstmt.executeQuery();
		
		while(rs.next()){
			seq = rs.getInt(1);
		}
		// MAX over no rows is SQL NULL, which getInt reads as 0, so the first case in a set gets
		// wl_action 1. If the current maximum is 3, the new case gets 4.
		seq ++;
		
		
		
		try{
			// This positional insert relies on the table having exactly these 14 columns in this
			// order, ending with set name and run sequence.
			sqlstr = "insert into "+table+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, Integer.valueOf(projectId));
			pstmt.setString(2, tcase.getName());
			pstmt.setString(3, tcase.getClazz());
			pstmt.setInt(4, tcase.getType());
			pstmt.setString(5, tcase.getRole());
			pstmt.setString(6, tcase.getDataName());
			pstmt.setString(7, tcase.getTableName());
			pstmt.setInt(8, seq);
			pstmt.setString(9, tcase.getWlCasesString());
			pstmt.setString(10, tcase.getVersion());
			pstmt.setString(11, tcase.getDescription());
			pstmt.setInt(12, tcase.getState());
			pstmt.setString(13, set.getSetName());
			pstmt.setInt(14, set.getRunSequence());
			
			log.info(sqlstr);
			pstmt.execute();

			stmt = conn.createStatement();
			List<AbstractCase> lacs = tcase.getDepends();
			// Existing dependency rows for this case in this set are deleted first, so adding a
			// case again does not duplicate them.
			sqlstr = "delete from "+depTable+" where project_id="+Integer.valueOf(projectId) + " and set_name=? and case_name = ?";
			log.info(sqlstr);
			executeBound(conn, sqlstr, set.getSetName(), tcase.getName());
			
			for(Iterator<AbstractCase> iter = lacs.iterator();iter.hasNext();){
				// Each dependency row holds project, case name, depended-on name, state 0 and set
				// name, in this positional order.
				sqlstr = "insert into "+depTable+" values("+Integer.valueOf(projectId)+",?,?,0,?)";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getName(), (iter.next()).getName(), set.getSetName());
			}
			
		  // The branch is chosen by the set's table. The numeric codes passed to the helpers are
		  // used as given.
		  if("allset_set".equals(table)){
		  	this.addRefleshRelation(set.getSetName(), tcase.getTableName(), tcase.getName(), 9, conn,projectId);
		  	this.updateRefleshRelation("", set.getSetName(), "", 3, 1, stmt,projectId);
		  }else if("plan_set".equals(table)){
		  	this.addRefleshRelation(set.getSetName(), tcase.getTableName(), tcase.getName(), 1, conn,projectId);
		  }
		  // Runs last, after the membership row exists, so that its follow-up UPDATE can find the
		  // row by table_name.
		  commitCaseArgToSet(conn, set, tcase,projectId);
			
		}catch(Exception e){
			log.error(e.getMessage());
			try{
				conn.rollback();
			}catch(Exception ee){
				
			}	
			throw e;
		}finally{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception ee){
			}
			
			try{
				stmt.close();
			}catch(Exception ee){
				
			}
			
			try{
				pstmt.close();
			}catch(Exception ee){
				
			}
		  
		}
		
	}
	
	@Override
	public void addSetToSet(String clazzSetName, String setName, Connection conn,String projectId) throws Exception{
		PreparedStatement pstmt = null;
		try{
		  String table = allTableName+"_set";
		  String table_io = table+"_io";
		  String table_dep = table+"_dep";
		  StringBuffer sql = new StringBuffer();
		  sql.append("insert into ").append(table).append(" select  project_id,case_Name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,?,0")
              .append(" from ").append(table).append(" where set_Name = ? and project_id = ?");
		  pstmt = conn.prepareStatement(sql.toString());
		  pstmt.setString(1, setName);
		  pstmt.setString(2, clazzSetName);
		  pstmt.setInt(3, Integer.valueOf(projectId));
		  log.info(sql.toString());
		  pstmt.execute();
		  sql.delete(0, sql.length());
		  
		  sql.append("insert into ").append(table_io).append(" select  project_id,type,name,assign,value,description,state,?")
		         .append(" from ").append(table_io).append(" where set_Name = ? and project_id = ?");
		  pstmt = conn.prepareStatement(sql.toString());
		  pstmt.setString(1, setName);
		  pstmt.setString(2, clazzSetName);
		  pstmt.setInt(3, Integer.valueOf(projectId));
		  log.info(sql.toString());
		  pstmt.execute();
		  sql.delete(0, sql.length());
		  
		  sql.append("insert into ").append(table_dep).append(" select project_id,case_name,depend,depend_state,?")
          .append(" from ").append(table_dep).append(" where set_Name = ? and project_id = ?");
		  pstmt = conn.prepareStatement(sql.toString());
		  pstmt .setString(1, setName);
		  pstmt.setString(2, clazzSetName);
		  pstmt.setInt(3, Integer.valueOf(projectId));
		  log.info(sql.toString());
		  pstmt.execute();
		  
		  
		}catch(Exception ex){
			throw ex;
		}
	}
	
	
	
	
	
	@Override
	public boolean commitCaseInSet(TestSet set,TestSet tcase,String property,Connection conn,String projectId) throws Exception{
		String depTable = set.getTypeTest()+"_dep";
		String table = set.getTypeTest();
		
		Statement stmt = null;
		String sqlstr = null;
		
		boolean ret = true;

		try{
			conn.setAutoCommit(false);
			
			if(property == null || property.trim().equals("")){
				// Type and wl_action are written into the SQL as numbers, leaving 10 placeholders
				// for 13 columns; case_state is fixed at 0. projectId is bound as a String through
				// setObject.
				sqlstr = "insert into " + table + " values (?,?,?,"+tcase.getType()+",?,?,?,"+tcase.getWlAction()+",?,?,?,0,?)";
				log.info(sqlstr);
				executeBound(conn, sqlstr, projectId, tcase.getName(), tcase.getClazz(), tcase.getRole(), tcase.getDataName(),
				    tcase.getTableName(), tcase.getWlCasesString(), tcase.getVersion(), tcase.getDescription(), set.getSetName());
				
				
				List<AbstractCase> lacs = tcase.getDepends();
				// The delete matches on set name and case name, so dependency rows of the same
				// case name in other sets are kept.
				sqlstr = "delete from " + depTable + " where project_id=? and set_name=? and case_name = ?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
				
				for(Iterator<AbstractCase> iter = lacs.iterator();iter.hasNext();){
					sqlstr = "insert into "+depTable+" values("+Integer.valueOf(projectId)+",?,?,0,?)";
					executeBound(conn, sqlstr, tcase.getName(), (iter.next()).getName(), set.getSetName());
				}
				return ret;
			}else if(property.equalsIgnoreCase("Depends")){
				
				List<AbstractCase> lacs = tcase.getDepends();
				sqlstr = "delete from " + depTable + " where project_id=? and set_name=? and case_name = ?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
			
				for(Iterator<AbstractCase> iter = lacs.iterator();iter.hasNext();){
					sqlstr = "insert into "+depTable+" values("+Integer.valueOf(projectId)+",?,?,0,?)";
					log.info(sqlstr);
					executeBound(conn, sqlstr, tcase.getName(), (iter.next()).getName(), set.getSetName());
				}
				return ret;
			}else if(property.equalsIgnoreCase("Role")){
				// Unlike the branches below, this UPDATE matches by project and case name only.
				sqlstr = "update " + table + " set case_role = ? where project_id="+Integer.valueOf(projectId)+" and case_name = ?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getRole(), tcase.getName());
			}else if(property.equalsIgnoreCase("Clazz")){
				sqlstr = "update " + table + " set case_clazz = ? where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getClazz(), tcase.getName(), set.getSetName());
			}else if(property.equalsIgnoreCase("ProtoType")){
				sqlstr = "update " + table + " set case_clazz = ? where project_id="+Integer.valueOf(projectId)+" and "
				         + " case_name = ? and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getClazz(), tcase.getName(), set.getSetName());
				
			}else if(property.equalsIgnoreCase("WlAction")){
				sqlstr = "update " + table + " set wl_Action = ? where project_id=? and "
                 + " case_name = ? and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getWlAction(), projectId, tcase.getName(), set.getSetName());
			}else if(property.equalsIgnoreCase("WlCases")){
				sqlstr = "update " + table + " set wl_case = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getWlCasesString(), tcase.getName(), set.getSetName());
			}else if(property.equalsIgnoreCase("Description")){
				sqlstr = "update " + table + " set description = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getDescription(), tcase.getName(), set.getSetName());
			}else if(property.equalsIgnoreCase("DataName")){
				// The DataName branch writes getDataName() into the case_name column.
				sqlstr = "update " + table + " set case_name = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, tcase.getDataName(), tcase.getName(), set.getSetName());
			}
			
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
			try{
				conn.rollback();
			}catch(Exception ee){
				
			}	
			throw e;
		}finally{
			try{
				conn.close();
			}catch(Exception ee){
			  
			}
			try{
				stmt.close();
			}catch(Exception ee){
			}
		}
		return ret;
	}
	
	@Override
	public boolean updateCaseInSet(TestSet set,TestSet oldCase,TestSet newCase,Connection conn,String projectId) throws Exception{
				
		if(oldCase == null || newCase == null){
			throw new  Exception("New Component and oldComponent can not be null");
		}else{
			String table = set.getTypeTest();
			String depTable = set.getTypeTest()+"_dep";
			String argTable = set.getTypeTest()+ "_io";
			
			Statement stmt = null;
			String sqlstr = null;
			boolean ret = true;
			
			try{
				conn.setAutoCommit(false);
				if(!oldCase.getName().equals(newCase.getName())){
					
					//update "all" table
					sqlstr = "update " + table + " set case_name = ? where project_id=" + Integer.valueOf(projectId)
					 + " and case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getName(), oldCase.getName(), set.getSetName());
					
					sqlstr = "update "+depTable+" set case_name = ? where project_id=" + Integer.valueOf(projectId) + " and " 
					         + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getName(), oldCase.getName(), set.getSetName());

					// Also rewrites rows in which the renamed case is the dependency target, so
					// other cases in the set keep depending on it.
					sqlstr = "update "+depTable+" set depend = ? where project_id=" + Integer.valueOf(projectId) + " and " 
	         + "depend = ? and set_name=?";
        log.info(sqlstr);
        executeBound(conn, sqlstr, newCase.getName(), oldCase.getName(), set.getSetName());
	        
	        // CONCAT_WS and SUBSTRING_INDEX are MySQL functions. Together they replace the prefix
	        // and keep the text after the last dot. Renaming "login" to "signin" turns
	        // "login.user" into "signin.user", but "login.a.b" into "signin.b".
	        sqlstr = "update "+argTable+" set name=CONCAT_WS('.',?,SUBSTRING_INDEX(name,'.', -1)) where project_id=" + Integer.valueOf(projectId)
	        + " and name like ? and type = 4 and set_name=?";
	        log.info(sqlstr);
	        executeBound(conn, sqlstr, newCase.getName(), oldCase.getName() + ".%", set.getSetName());
				}
				
				if(!oldCase.getClazz().equals(newCase.getClazz())){				
					sqlstr = "update " + table + " set case_clazz = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getClazz(), newCase.getName(), set.getSetName());
					
				  // A class change replaces the case's copied parameters: commitCaseArgToSet
				  // deletes the old type-4 rows and re-copies them from the source table.
				  commitCaseArgToSet(conn, set, newCase,projectId);
				}
				
				if(!oldCase.getTableName().equals(newCase.getTableName())){
					sqlstr = "update " + table + " set table_name = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getTableName(), newCase.getName(), set.getSetName());
				}
				
				List<AbstractCase> lacs = newCase.getDepends();
				sqlstr = "delete from " + depTable + " where project_id=" + Integer.valueOf(projectId) + " and case_name = ?"  
				         + " and set_name=?";
				log.info(sqlstr);
				executeBound(conn, sqlstr, newCase.getName(), set.getSetName());
				
				for(Iterator<AbstractCase> iter = lacs.iterator();iter.hasNext();){
					sqlstr = "insert into "+depTable+" values("+Integer.valueOf(projectId)+",?,?,0,?)";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getName(), (iter.next()).getName(), set.getSetName());
				}

				if(!oldCase.getRole().equals(newCase.getRole())){
					sqlstr = "update " + table + " set case_role = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getRole(), newCase.getName(), set.getSetName());
				}
				
				if(oldCase.getWlAction() != newCase.getWlAction()){
					sqlstr = "update " + table + " set wl_Action = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getWlAction(), newCase.getName(), set.getSetName());
				}
				
				if(!oldCase.getWlCasesString().equals(newCase.getWlCasesString())){
					sqlstr = "update " + table + " set wl_case = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getWlCasesString(), newCase.getName(), set.getSetName());
				}
				
				if(newCase.getDescription() != null && !newCase.getDescription().equals(oldCase.getDescription())){
					sqlstr = "update " + table + " set description = ? where project_id="+Integer.valueOf(projectId)+" and "
                 + "case_name = ? and set_name=?";
					log.info(sqlstr);
					executeBound(conn, sqlstr, newCase.getDescription(), newCase.getName(), set.getSetName());
				}
				log.info(sqlstr);
			}catch(Exception e){
				log.info(e.getMessage());
				ret = false;
				try{
					conn.rollback();
				}catch(Exception ee){
					
				}
				throw e;
			}finally{
				try{
					conn.close();
				}catch(Exception ee){
				  
				}
				try{
					stmt.close();
				}catch(Exception ee){
				}
			}
			return ret;
		}
	}
	
	
	@Override
	public void commitCaseArgToSet(TestSet set,TestSet tcase,Connection conn,String projectId) throws Exception{
		try{
			commitCaseArgToSet(conn, set, tcase,projectId);
		}finally{
			try{conn.close();}catch(Exception e){
			}
		}
	}
	@Override
	public void saveSetSequence(String[] ob, String setName, Connection conn,String projectId) throws SQLException {
		
    PreparedStatement pstmt = null;
    TestSet set = new TestSet();

    set.setSetName(setName);			
    set.setTypeTest("plan_set");
    // The children are loaded from the set's plan_set rows before the delete below, because the
    // rows being rewritten are rebuilt from them.
    pstmt = conn.prepareStatement("select * from plan_set where set_Name = ? and project_Id = ?");
    pstmt.setString(1, setName);
    pstmt.setInt(2,Integer.valueOf(projectId));
    ResultSet rs = pstmt.executeQuery();
    while(rs.next()){
      TestSet tcase = new TestSet(set,rs.getString("case_name"),rs.getString("case_clazz"),rs.getString("case_role"),rs.getString("case_data"));
      tcase.setType(rs.getInt("case_type"));
      tcase.setTableName(rs.getString("table_name"));
      tcase.addWlCases(rs.getString("wl_case"));
      tcase.setVersion(rs.getString("version"));
      tcase.setDescription(rs.getString("description"));
      tcase.setState(rs.getInt("case_state"));
      tcase.setSetName(rs.getString("set_name"));
      tcase.setRunSequence(rs.getInt("flag"));
      set.addCase(tcase);
    }
    rs.close();
    pstmt.close();

	  // Keyed by case name. If two rows share a name, the later one read replaces the earlier. A
	  // name repeated in ob is inserted once per occurrence.
	  Map<String, TestSet> childrenMap = new HashMap<String, TestSet>();
	  Enumeration<TestSet> child = set.children();
	  while(child.hasMoreElements())
	  {
		  TestSet tmpSet = child.nextElement();
		  childrenMap.put(tmpSet.getName(),tmpSet);
	  }

    String   sqlstr = "delete from plan_set where set_Name = ? and project_Id = ?";
    pstmt = conn.prepareStatement(sqlstr);
	  pstmt.setString(1, setName);
	  pstmt.setInt(2,Integer.valueOf(projectId));
	  pstmt.execute();
    // Goes through the same 14-column positional layout as addCaseToSet. The set name and flag are
    // copied from the loaded row.
    sqlstr = "insert into "+set.getTypeTest()+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    pstmt = conn.prepareStatement(sqlstr);
    
	  for(int i=0;i<ob.length;i++)
	  {
		  TestSet tcase = childrenMap.get(ob[i]);
			if(tcase == null)
			  continue;
			pstmt.setInt(1,Integer.valueOf(projectId));
			pstmt.setString(2, tcase.getName());
			pstmt.setString(3, tcase.getClazz());
			pstmt.setInt(4, tcase.getType());
			pstmt.setString(5, tcase.getRole());
			pstmt.setString(6, tcase.getDataName());
			pstmt.setString(7, tcase.getTableName());
			pstmt.setInt(8,i+1);
			pstmt.setString(9, tcase.getWlCasesString());
			pstmt.setString(10, tcase.getVersion());
			pstmt.setString(11, tcase.getDescription());
			pstmt.setInt(12, tcase.getState());
			pstmt.setString(13, tcase.getSetName());
			pstmt.setInt(14, tcase.getRunSequence());
			pstmt.addBatch(); //add query
	  }
    
	  
	  pstmt.executeBatch();
	  log.info(sqlstr);
	  pstmt.close();
	}
	
	protected void commitCaseArgToSet(Connection conn,TestSet set,TestSet tcase,String projectId) throws Exception{
		
		PreparedStatement pstmt = null;
		String settable = set.getTypeTest()+"_io";
		String casetable = tcase.getTypeTest();
		String sqlstr = null;
		Object[] params = null;
		
		// The source is tcase's own typeTest table plus "_io". When tcase has no typeTest, the
		// set's own _io table is read instead.
		if(tcase.getTypeTest() != null && !tcase.getTypeTest().equals("")){
			casetable = tcase.getTypeTest()+"_io";
		}else
			casetable = settable;

		try{
			removeCaseData(conn,set,tcase.getName(),projectId);
			
			if(settable.equals("plan_set_io")){
				sqlstr = "insert into "+settable+" select distinct ?,"+4+",CONCAT_WS('.',?,name),-1,value,description,state,? from "+casetable
                 +" where project_id="+Integer.valueOf(projectId)+" and set_name=? and type = "+0;
			}else{
				sqlstr = "insert into "+settable+" select distinct ?,"+4+",CONCAT_WS('.',?,name),-1,value,description,state,? from "+casetable
                 +" where project_id="+Integer.valueOf(projectId)+" and set_name=? and type = "+0;
			}
			// The order matches the SELECT: project id, name prefix, target set name, then the
			// source set_name filter.
			params = new Object[]{projectId, tcase.getName(), set.getSetName(), tcase.getTableName()};
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			bindParams(pstmt, params);
			pstmt.execute();			
			
      // refresh the stored class or name from the referenced source table
		  if("allset_set".equals(set.getTypeTest())){
        sqlstr = "update "+set.getTypeTest()+" set case_clazz = (select name from allcase where table_Name = ? and project_Id="+Integer.valueOf(projectId)
		  		+") where table_Name = ? and set_Name=? and project_Id= ?";
        params = new Object[]{tcase.getTableName(), tcase.getTableName(), set.getSetName(), projectId};
		 	}else if("plan_set".equals(set.getTypeTest())){
        sqlstr = "update "+set.getTypeTest()+" set case_name = (select name from allset where table_Name = ? and project_Id="+Integer.valueOf(projectId)
          +") where table_Name = ? and set_Name=? and project_Id= ?";
        params = new Object[]{tcase.getTableName(), tcase.getTableName(), set.getSetName(), projectId};
			}
			log.info(sqlstr);
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			bindParams(pstmt, params);
			pstmt.execute();
		}finally{
			try{
				pstmt.close();
			}catch(Exception ee){
				
			}
		}
	
	}
	
	
		@Override
		public AbstractCase getTestSetBySetName(String setName,Connection conn,String projectId){
			AbstractCase set = null;
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			String sql = "select group_name,name,table_name,description,version from allset where  project_id=" + Integer.valueOf(projectId) +" and table_Name = ?";
			try{
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, setName);
				rset = pstmt.executeQuery();
				
				if(rset.next()){
				  set = new TestSet(rset.getString(1),rset.getString(2),rset.getString(3));
				  ((TestSet)set).setType(1);
				  set.setDescription(rset.getString(4));
				  ((TestSet)set).setSetName(rset.getString(3));
				  ((TestSet)set).setVersion(rset.getString(5));
				}
				log.info(sql);
			}catch (SQLException e) {
				e.printStackTrace();
			}finally{
				try{
					if(rset != null)
					  rset.close();
					if(pstmt != null)
						pstmt.close();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
			return set;
		}


	@Override
	public TestSet fillTestSet(String setName,String tableName,TestSet set,String projectId){
		Connection conn = null;
		try{
			conn = this.session.connection();
			set = fillTestSet(setName,tableName,set,conn,projectId);
		}finally{
			try {
				conn.close();
			} catch (Exception e) {

			}
		}
		return set;
	}
	
	/**
	 *query all test set(plan)
	 * */
	@Override
	public Map<SetTreeNode,Vector<TestSet>> getAll(String projectId){
	
		// Opens a session connection, delegates to the unfiltered getAll, and closes the
		// connection even when the query fails.
		Connection conn = null;
		Map<SetTreeNode,Vector<TestSet>> groups = null;
		try{
			conn = session.connection();
			groups = getAll(conn,projectId);
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}
		return groups;
	}
	
	@Override
	public boolean addGroup(String group,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			ret = addGroup(group,conn,projectId);
		}finally{
			try{conn.close();}catch(Exception e){}
		}
		
		return ret;
	}
	
	@Override
	public void addLeaf(String group,String name,String table,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			addLeaf(group,name,table,conn,projectId);
			// Commits explicitly after the insert. This call requires the session connection to
			// run without auto-commit; if auto-commit were on, JDBC would make commit throw.
			conn.commit();
		}finally{
			try{conn.close();}catch(Exception ce){}
		}
	}
	
	@Override
	public Vector<Object> getAllExcept(Vector<String> except,String projectId){
		Connection conn = null;
		Vector<Object> sets = new Vector<Object>();
		try{
			conn = this.session.connection();
			sets = getAllExcept(except,conn,projectId);
		}finally{
			try{conn.close();}catch(Exception  e){}
		}
	  return sets;
	}
	
	@Override
	public void addCaseToSet(TestSet set,TestSet tcase,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			// Auto-commit is turned off so that the membership row, the dependency rewrite and the
			// parameter copy are committed together or rolled back together.
			conn.setAutoCommit(false);
			addCaseToSet(set,tcase,conn,projectId);
			conn.commit();
		}catch(Exception ne){
			ne.printStackTrace();
			try{conn.rollback();}catch(Exception le){}
			throw ne;
		}finally{
			try{conn.close();}catch(Exception e){}
		}
	}
	
	@Override
	public boolean commitCaseInSet(TestSet set,TestSet tcase,String property,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			// Runs the property change as one transaction, rolls back on failure and rethrows the
			// original exception.
			conn.setAutoCommit(false);
			ret = commitCaseInSet(set,tcase,property,conn,projectId);
			conn.commit();
		}catch(Exception ne){
			ret = false;
			try{conn.rollback();}catch(Exception le){}
			throw ne;
		}finally{
			try{conn.close();}catch(Exception e){}
		}	
		return ret;
	}
	
	@Override
	public boolean updateCaseInSet(TestSet set,TestSet oldCase,TestSet newCase,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = false;
		try{
			conn = session.connection();
			// Runs the diff-based update as one transaction, with rollback and rethrow on failure.
			conn.setAutoCommit(false);
			ret = updateCaseInSet(set,oldCase,newCase,conn,projectId);
			conn.commit();
		}catch(Exception ne){
			ret = false;
			try{conn.rollback();}catch(Exception le){}
			throw ne;
		}finally{
			try{conn.close();}catch(Exception e){}
		}		
		return ret;
	}
	
	@Override
	public void commitCaseArgToSet(TestSet set,TestSet tcase,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			commitCaseArgToSet(conn, set, tcase,projectId);
		}finally{
			try{conn.close();}catch(Exception e){
			}
		}
	}

	/**
	 *根据set的table_name查询set
	 * */
	public AbstractCase getTestSetBySetName(String setName, String projectId)  {

		Connection conn = null;
		// The connection is taken before the try block, so a failure to obtain it propagates
		// before any cleanup runs.
		conn = session.connection();
		AbstractCase set = null;
		try{
			set = getTestSetBySetName(setName, conn,projectId);
		}finally{
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
				}
		}
		return set;
	}

	
	
	/**
	 * Binds params to placeholders 1..n in order. A null is bound as a VARCHAR NULL, so a null
	 * argument does not need a non-null value from which to infer its type. Other values go
	 * through setObject, which uses the Java type of each value.
	 */
	private static void bindParams(PreparedStatement ps,Object... params) throws SQLException{
		for(int i = 0;i < params.length;i++){
			if(params[i] == null)
				ps.setNull(i + 1, Types.VARCHAR);
			else
				ps.setObject(i + 1, params[i]);
		}
	}

	/**
	 * Prepares, binds and executes one statement, and closes it even when binding or execution
	 * throws.
	 */
	private static void executeBound(Connection conn,String sql,Object... params) throws SQLException{
		PreparedStatement ps = conn.prepareStatement(sql);
		try{
			bindParams(ps, params);
			ps.execute();
		}finally{
			ps.close();
		}
	}

	/**
	 * Binds each name as a string starting at index and returns the next free index. With index 2
	 * and names [a, b], it binds 2='a' and 3='b' and returns 4. A null list returns index
	 * unchanged.
	 */
	private static int bindNames(PreparedStatement ps,int index,Vector<String> names) throws SQLException{
		if(names != null){
			for(Iterator<String> it = names.iterator();it.hasNext();){
				ps.setString(index++, it.next());
			}
		}
		return index;
	}

	public void setDatabase(Integer projectId){
		
	}
		

}
