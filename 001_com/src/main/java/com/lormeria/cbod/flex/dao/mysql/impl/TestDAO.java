package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;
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
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestDAO extends TestCaseCommanDAO{
	Logger log = Logger.getLogger(TestDAO.class);
	
	protected final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	
	protected ITcDataportExtendDAO dataPortExtendDAO = McDAOFactory.getInstance().getTcDataportExtendDAO();
	
	public Map<String, Integer> getRefleshState(final String targetObj, final int type,
             Connection conn,int projectId) throws SQLException {
	       PreparedStatement pstmt = null;
		     ResultSet rset=null;
	       Map<String, Integer> stateMap= new HashMap<String, Integer>();
		 
		    String sqlstr = new StringBuilder().append("select distinct depend_obj,update_mode,depend_name from ").append(setDatabase(projectId)).append(".tc_depends_refresh").
			     append(" where target_obj = ? and project_id = ? and obj_type = ? " +
			     "and update_mode>0").toString();
	       pstmt = conn.prepareStatement(sqlstr);
		     pstmt.setString(1, targetObj);
		     pstmt.setInt(2, projectId);
		     pstmt.setInt(3, type);
		     rset = pstmt.executeQuery();
	       while(rset.next()){
	    	   stateMap.put(rset.getString(1).concat(rset.getString(3)), rset.getInt(2));
	       }
	       rset.close();
	       pstmt.close();
	       return stateMap;
	}
	
  public String getCaseDepends(String tcase,String tableName, ITestCaseDAO.DEP_TYPE depType, Statement stmt, int projectId)throws SQLException{
    StringBuffer dependStr = new StringBuffer();
	  ResultSet rs = null;
	  PreparedStatement pstmt = null;
	  List<String> params = new ArrayList<String>();
	  String sqlstr=null;
	  String table_dep = ALLTABLE.concat("_set_dep");
	  String table_set = ALLTABLE.concat("_set");
	  try{		  
		  switch(depType){
		  case DEPEND: sqlstr = new StringBuilder().append("select depend from ").append(setDatabase(projectId)).append(".").append(table_dep)
			  .append(" where project_id=").append(projectId).append(" and case_name = ? and set_Name = ?").toString();
			  params.add(String.valueOf(tcase));
			  params.add(String.valueOf(tableName));
		   break;
		  case NOT_DEPEND:
			  if(tcase == null || tcase.trim().equals("")){
				  sqlstr = new StringBuilder().append("select case_name from ").append(setDatabase(projectId)).append(".").append(table_set)
				  .append(" where project_id=").append(projectId).toString();
			  }else{
				  sqlstr = new StringBuilder().append("select case_name from ").append(setDatabase(projectId)).append(".").append(table_set).append(" a")
				  .append(" where not exists (select 1 from ").append(setDatabase(projectId)).append(".").append(table_dep).append(" b")
				  .append(" where  project_id=").append(projectId).append(" and a.case_name = b.depend and b.case_name = ? and set_Name=?) and a.case_name != ? and a.set_Name=?").toString();
				  params.add(tcase);
				  params.add(String.valueOf(tableName));
				  params.add(tcase);
				  params.add(String.valueOf(tableName));
			  }
		   break;
		  }
		  log.info(sqlstr);
		  pstmt = stmt.getConnection().prepareStatement(sqlstr);
		  for(int i=0; i<params.size(); i++){
			  pstmt.setString(i+1, params.get(i));
		  }
		  rs = pstmt.executeQuery();
		  while(rs.next()){
			  if(dependStr.length() == 0){
			    dependStr.append(rs.getString(1));
			  }else{
				  dependStr.append(",").append(rs.getString(1));
			  }
		  }
	  }finally{
		  if(rs != null){
			  rs.close();
		  }
		  if(pstmt != null){
			  pstmt.close();
		  }
	  }
	  return dependStr.toString();
  }
  
  
  protected void removeIoArg(int type,String tableName,List<String> caseNames,Connection conn,int projectId) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr = null;
		String argTable = ALLTABLE.concat("_set_io");
		try{
			if(type == -1){
				sqlstr = new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".".concat(argTable).concat(" where project_Id = ? and set_Name = ? and (name like ? or assign like ?)")).toString();
			}else{
				sqlstr =  new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".".concat(argTable).concat(" where project_Id = ? and set_Name = ? and type =? and name like ?")).toString();
			}
		  log.info(sqlstr);
		  pstmt = conn.prepareStatement(sqlstr);
		  
		  for(String caseName : caseNames){
			  pstmt.setInt(1,projectId);
			  pstmt.setString(2, tableName);
			  if(type == -1){
				  pstmt.setString(3, caseName.concat(".%"));
			  }else{
			     pstmt.setInt(3, type);
			  }
			  pstmt.setString(4, caseName.concat(".%"));
			  pstmt.addBatch();
		  }
		  pstmt.executeBatch();
		}finally{
		  pstmt.close();
		}
		
	}
  
  private void removeIoArg(int type,String tableName,String oldName,Connection conn,int projectId) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr = null;
		try{
			sqlstr = new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".").append("allcase_set_io_outparam").append(" where project_Id = ? and set_Name = ? and type =? and name = ?").toString();
		  log.info(sqlstr);
		  pstmt = conn.prepareStatement(sqlstr);
		  pstmt.setInt(1,projectId);
		  pstmt.setString(2, tableName);
		  pstmt.setInt(3, type);
		  pstmt.setString(4, oldName);
		  pstmt.execute();
		}finally{
		  pstmt.close();
		}
		
	}
  
  private void removeExchangeIoArg(int type,String tableName,Connection conn,int projectId,Argument arg) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr = null;
		try{
			sqlstr = new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".").append("allcase_set_io_outparam").append(" where project_Id = ? and set_Name = ? and type =? and ASSIGN = ?").toString();
		  log.info(sqlstr);
		  pstmt = conn.prepareStatement(sqlstr);
		  
			  pstmt.setInt(1,projectId);
			  pstmt.setString(2, tableName);
			  pstmt.setInt(3, type);
			  pstmt.setString(4, arg.getAssign());
			  pstmt.execute();
		}finally{
		  pstmt.close();
		}
		
	}
  
  private void removeIoArg(String tableName,List<Argument> argList,Connection conn,int projectId) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr = null;
		String argTable = ALLTABLE.concat("_set_io");
		try{
			sqlstr =  new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".".concat(argTable).concat(" where project_Id = ? and set_Name = ? and type =? and name = ?")).toString();
		  log.info(sqlstr);
		  pstmt = conn.prepareStatement(sqlstr);
		  
		  for(Argument arg : argList){
			  pstmt.setInt(1,projectId);
			  pstmt.setString(2, tableName);
			  pstmt.setInt(3, 2);
			  pstmt.setString(4, arg.getName());
			  pstmt.addBatch();
		  }
		  pstmt.executeBatch();
		}finally{
		  pstmt.close();
		}
		
	}
  
	public void removeDepend(String tableName,List<String> caseNames,Connection conn ,int projectId) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr = null;
		String depTable = ALLTABLE.concat("_set_dep");
		try{
			sqlstr =  new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".".concat(depTable).concat(" where project_Id = ? and set_Name = ?  and (case_name =? or depend=?)")).toString();
		  log.info(sqlstr);
		  pstmt = conn.prepareStatement(sqlstr);
		  for(String caseName : caseNames){
			  pstmt.setInt(1,projectId);
			  pstmt.setString(2, tableName);
			  pstmt.setString(3, caseName);
			  pstmt.setString(4, caseName);
			  pstmt.addBatch();
		  }
		  pstmt.executeBatch();
		}finally{
		  pstmt.close();
		}
		
	}
	
	public void deleteDependCom(String tableName,List<String> caseNames,Connection conn ,int projectId) throws SQLException{
		PreparedStatement pstmt=null;
		String sqlstr = null;
		String setTable = ALLTABLE.concat("_set");
		try{
			sqlstr =  new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".".concat(setTable).concat(" where project_Id = ? and set_Name = ?  and case_name =?")).toString();
		  log.info(sqlstr);
		  pstmt = conn.prepareStatement(sqlstr);
		  for(String caseName : caseNames){
			  pstmt.setInt(1,projectId);
			  pstmt.setString(2, tableName);
			  pstmt.setString(3, caseName);
			  pstmt.addBatch();
		  }
		  pstmt.executeBatch();
		}finally{
		  pstmt.close();
		}
		
	}
	
	public void deleteDependCom(String tableName,Integer projectId,List<String> caseNames) throws SQLException
	{
		Session session=null;
		Connection conn = null;
		Statement stmt = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
		  deleteDependCom(tableName,projectId,caseNames,conn);
		  
		  conn.commit();
		}finally{
			closeSession(null, stmt, conn, session);
		}
	}
	
	protected void deleteDependCom(String tableName,Integer projectId,List<String> caseNames,Connection conn) throws SQLException{
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			this.removeDepend(tableName,caseNames, conn, projectId);
		  this.removeIoArg(-1,tableName,caseNames,conn,projectId);
		  this.deleteDependCom(tableName,caseNames, conn, projectId);
		  if(ALLTABLE.equals("allset")){
			  this.deleteRefleshRelation(tableName, caseNames, "",9,conn,projectId);
		  }else{
			  List<String> tableNameList = new ArrayList<String>();
			  tableNameList.add(tableName);
			  updateRefleshRelation(null, tableNameList, null, 3, 9, stmt,projectId);
			  this.deleteRefleshRelation(tableName, caseNames, "",4,conn,projectId);
		  }
		}finally{
			this.closeSession(null, stmt, null, null);
		}
	}
  
  protected void addDepend(Connection conn,JSONObject param,List<String> depends) throws SQLException{
		PreparedStatement stmt = null;
		String depTable = ALLTABLE.concat("_set_dep");
		try{
			Integer projectId = param.getInt("projectId");
			String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".").append(depTable).append(" values(?,?,?,0,?)").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			
			for(String value : depends){
				stmt.setInt(1, param.getInt("projectId"));
				stmt.setString(2,param.getString("case_name"));
				stmt.setString(3, value);
				stmt.setString(4, param.getString("tableName"));
				stmt.addBatch();
			}
			stmt.executeBatch();
		}finally{
			if(stmt != null){
				stmt.close();
			}
		}
  }
  
  protected void addDepend(String caseName,String tableName,int projectId,Connection conn,List<String> depends) throws SQLException{
		PreparedStatement stmt = null;
		String depTable = ALLTABLE.concat("_set_dep");
		try{
			String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".").append(depTable).append(" values(?,?,?,0,?)").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			for(String value : depends){
				stmt.setInt(1,projectId);
				stmt.setString(2,caseName);
				stmt.setString(3, value);
				stmt.setString(4, tableName);
				stmt.addBatch();
			}
			stmt.executeBatch();
		}finally{
			if(stmt != null){
				stmt.close();
			}
		}
  }
  
  protected void addIoArg(int type,String tableName,int projectId,List<Argument> ioList,Connection conn) throws SQLException{
		if(ioList == null){
			return ;
		}
		PreparedStatement stmt = null;
		String ioTable = ALLTABLE.concat("_set_io");
		String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".").append(ioTable).append(" values (?,?,?,?,?,?,?,?)").toString();
		
		log.info(sqlstr);
		try{
			stmt = conn.prepareStatement(sqlstr);
			for(Argument arg : ioList){
				int i = 1;
				stmt.setInt(i++, projectId);
				stmt.setInt(i++, arg.getType());
				stmt.setString(i++, arg.getName());
				stmt.setString(i++, arg.getAssign());
				stmt.setObject(i++, arg.getValue());
				stmt.setString(i++, arg.getDesc());
				stmt.setInt(i++, type);
				stmt.setString(i++, tableName);
				stmt.addBatch();
			}
			stmt.executeBatch();
		}finally{
			if(stmt != null){
				stmt.close();
			}
		}
	}
  
	protected void addIoArg(int type,String tableName,int projectId,Connection conn,List<Argument> ioList) throws SQLException{
		if(ioList == null || ioList.size() == 0){
			return;
		}
		PreparedStatement stmt = null;
		String ioTable = ALLTABLE.concat("_set_io");
		try{
			if("allset".equals(ALLTABLE)){
				String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".").append(ioTable).append(" values (?,?,?,?,?,?,?,?)").toString();
				log.info(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				for(Argument arg : ioList){
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++, arg.getName());
					stmt.setString(i++, arg.getAssign());
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++, arg.getDesc());
					stmt.setInt(i++, type);
					stmt.setString(i++, tableName);
					stmt.addBatch();
				}
			}else{
				String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".allcase_set_io_outparam values (?,?,?,?,?,?,?,?,?)").toString();
				log.info(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				int seq=1;
				for(Argument arg : ioList){
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++, arg.getName());
					stmt.setString(i++, arg.getAssign());				
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++, arg.getDesc());
					stmt.setInt(i++, type);
					stmt.setString(i++, tableName);
					stmt.setInt(i++, seq++);
					stmt.addBatch();
				}
			}
			stmt.executeBatch();
		}finally{
			if(stmt != null){
				stmt.close();
			}
		}
	}
	
	protected void addExchangeIoArg(int type,String tableName,int projectId,Connection conn,Argument arg) throws SQLException{
		
		PreparedStatement stmt = null;
		try{
				String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".allcase_set_io_outparam values (?,?,?,?,?,?,?,?,?)").toString();
				log.info(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
		
				int i = 1;
				stmt.setInt(i++, projectId);
				stmt.setInt(i++, arg.getType());
				stmt.setString(i++, arg.getName());
				stmt.setString(i++, arg.getAssign());				
				stmt.setObject(i++, arg.getValue());
				stmt.setString(i++, arg.getDesc());
				stmt.setInt(i++, type);
				stmt.setString(i++, tableName);
				stmt.setInt(i++, 1);
			stmt.execute();
		}finally{
			if(stmt != null){
				stmt.close();
			}
		}
	}
  
	protected void addIoArg1(int type,String tableName,int projectId,Connection conn,List<Argument> ioList) throws SQLException{
		if(ioList == null || ioList.size() == 0){
			return;
		}
		PreparedStatement stmt = null;
		String ioTable = ALLTABLE.concat("_set_io");
		try{
			if("allset".equals(ALLTABLE)){
				String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".").append(ioTable).append(" values (?,?,?,?,?,?,?,?)").toString();
				log.info(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				for(Argument arg : ioList){
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++, arg.getName());
					stmt.setString(i++, arg.getAssign());
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++, arg.getDesc());
					stmt.setInt(i++, type);
					stmt.setString(i++, tableName);
					stmt.addBatch();
				}
			}else{
				String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".").append(ioTable).append(" values (?,?,?,?,?,?,?,?,?)").toString();
				log.info(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				int seq=1;
				for(Argument arg : ioList){
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++, arg.getName());
					stmt.setString(i++, arg.getAssign());				
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++, arg.getDesc());
					stmt.setInt(i++, type);
					stmt.setString(i++, tableName);
					stmt.setInt(i++, arg.getSequence());
					stmt.addBatch();
				}
			}
			stmt.executeBatch();
		}finally{
			if(stmt != null){
				stmt.close();
			}
		}
	}
	
  public boolean isDepNameExist(String tableName,String newName,String oldName, int projectId) throws SQLException{
	    Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try{
			session = openSession();
			conn =  session.connection();
			String table = ALLTABLE.concat("_set");
			String sql = new StringBuilder().append("select case_Name from ").append(setDatabase(projectId)).append(".").append(table).append(" where " +
			"case_Name=? and case_Name<>? and project_Id = ? and set_Name=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, tableName);
			log.info(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				return true;
			}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
  }
  
  public JSONObject addIOArg(List<Argument> args, int type,int projectId,String tableName,int caseId,String oldName) throws SQLException{
	  
		JSONObject json = null;
		Session session = null;
		Connection conn = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			if(type == 5){
				this.removeIOArg(tableName, type, projectId, conn);
			}else if(type == 2){
				this.removeIoArg(tableName, args, conn, projectId);
			}else{
				this.removeIoArg(type, tableName, oldName, conn, projectId);
			}
			
			this.addIoArg(type,tableName,projectId,conn,args);
			if(type == 0 && caseId>0 && (!"".equals(oldName))){
				Argument arg = args.get(0);
				dataPortExtendDAO.updateDataPortRelatedParam(arg.getName(), oldName, caseId, 0, 0, projectId, conn);
			}
			conn.commit();
		}finally{
			closeSession(null, null, conn, session);
		}
		return json;
	}
  
  public JSONObject addExchangeArg(int type,int projectId,String tableName,int caseId,Argument arg) throws SQLException{
	  
		JSONObject json = null;
		Session session = null;
		Connection conn = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			
			this.removeExchangeIoArg(type, tableName, conn, projectId, arg);
			this.addExchangeIoArg(type, tableName, projectId, conn, arg);
			
			conn.commit();
		}finally{
			closeSession(null, null, conn, session);
		}
		return json;
	}
	
	public JSONObject addHandIOArg(List<Argument> args,int type,int projectId,String tableName,int caseId,Map<String, String> dpMap) throws SQLException{
		  JSONObject json = null;
		  Session session = null;
			Connection conn = null;
			try{
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				this.removeIOArg(tableName, type, projectId, conn);
				this.addIoArg(type,tableName,projectId,conn,args);			
				dataPortExtendDAO.updateHandParamRelation(dpMap,projectId,caseId,0,1,conn);
				conn.commit();
			}finally{
				closeSession(null, null, conn, session);
			}
			return json;
		}
	
	public void removeIOArg(List<Argument> argList,String tableName,int type,int caseId,int projectId) throws SQLException{
	    if(argList == null || argList.size() == 0){
	    	return ;
	    }
		Session session = null;
		Connection conn = null; 
		PreparedStatement pstmt = null;
		try{
			session = openSession();
			conn = session.connection();
			this.removeIOArg(argList,tableName,type,projectId,conn);
			if(type == 0 && caseId>0){
				for(Argument arg :argList){
					dataPortExtendDAO.deleteRelationByParam(arg.getName(), caseId, 0, 0,projectId, conn);			
				}
			}
			conn.commit();
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
  
	public void removeIOArg(List<Argument> argList,String tableName,int type,int projectId,Connection conn) throws SQLException{
		 if(argList == null || argList.size() == 0){
		    	return ;
		    }
		PreparedStatement pstmt = null;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append( new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".").toString()).append("allset".equals(ALLTABLE) ? ALLTABLE.concat("_set_io") : "allcase_set_io_outparam").append(" where set_name=?").
			     append(" and project_id=").append(projectId).append(" and type=").append(type).append(" and name =?");
      if(type == 3){
				  sql.append(" and assign=?");
			}
			log.info(new StringBuilder().append("sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(Argument tmpArg : argList){
				  pstmt.setString(1, tableName);
				  pstmt.setString(2, tmpArg.getName());
				  if(type == 3){
					    pstmt.setString(3, tmpArg.getAssign());
				  }
				  pstmt.addBatch();
			}
			pstmt.executeBatch();
		}finally{
		  this.closeSession(null, pstmt, null, null);
		}
  }
  
  public void removeIOArg(String tableName,int type,int projectId,Connection conn) throws SQLException{
	  PreparedStatement pstmt = null;
		try{
			String ioTable = "allset".equals(ALLTABLE) ? ALLTABLE.concat("_set_io") : "allcase_set_io_outparam";
			StringBuffer sql = new StringBuffer();
			sql.append( new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".").toString()).append(ioTable).append(" where set_name=?").
			append(" and project_id=").append(projectId).append(" and type=").append(type);
			log.info(new StringBuilder().append("sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, tableName);
			pstmt.execute();
		}finally{
		  this.closeSession(null, pstmt, null, null);
		}
  }
  
  public boolean isIOArgNameExist(JSONObject param) throws SQLException{
	    Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try{
			session = openSession();
			conn = session.connection();
			int type = param.getInt("type");
			String paramName = param.getString("paramName");
			String oldName = param.getString("oldName");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			StringBuffer sql = new StringBuffer();
			sql.append( new StringBuilder().append("select count(*) from ").append(setDatabase(projectId)).append(".").toString()).append("allcase_set_io_outparam").append(" where set_name=?");
			    if(type == 2 || type == 5 ){
			    	sql.append(" and type =").append(type);
			    }
			   sql.append(" and project_id=").append(projectId).append(" and name =?");
			   if(!"".equals(oldName)){
				   sql.append(" and name<>?");
			   }
			   pstmt = conn.prepareStatement(sql.toString());
			   pstmt.setString(1, tableName);
			   pstmt.setString(2, paramName);
			   if(!"".equals(oldName)){
				   pstmt.setString(3, oldName);
			   }
			   rset = pstmt.executeQuery();
		   	if(rset.next()){
		   		if(rset.getInt(1) > 0){	
		   		    return true;
		   		}
		   	}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
  }
  
  public List<Argument> getIOArg(String tableName,int type,int projectId) throws SQLException{
		List<Argument> argList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
		    String ioTable = ALLTABLE.concat("_set_io");
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			if(type == 0){
			  sqlstr.append( new StringBuilder().append("select distinct name,assign,value,description from ").append(setDatabase(projectId)).append(".").toString()).append("allcase_set_io_outparam")
				.append(" where project_id=").append(projectId).append(
				  new StringBuilder().append(" and type=").append(type).toString()).append(" and set_name = ?")
					.append(" order by name,sequence");
			}else if(ALLTABLE.equals("allset")){
				sqlstr.append(new StringBuilder().append("select name,assign,value,description from ").append(setDatabase(projectId)).append(".").toString()).append(ioTable)
				.append(" where project_id=").append(projectId).append(" and set_name = ?").append(" and type=").append(type);
			}else{
				sqlstr.append(new StringBuilder().append("select name,assign,value,description from ").append(setDatabase(projectId)).append(".").toString()).append("allcase_set_io_outparam")
				.append(" where project_id=").append(projectId).append(" and set_name = ?").append(" and type=").append(type).append(" order by sequence");
			}
			log.info(sqlstr);
			
		    pstmt = conn.prepareStatement(sqlstr.toString());
		    pstmt.setString(1, tableName);
			rset = pstmt.executeQuery();
			Argument arg = null;
			while(rset.next()){

			   if(argList == null){
				   argList= new ArrayList<Argument>();
			   }
			   arg = new Argument(type,rset.getString(1));
			   arg.setAssign(rset.getString(2));
			   arg.setValue(rset.getString(3));
			   arg.setDescription(rset.getString(4));
			   argList.add(arg);
			}
			if((type == 0 || type ==5 ) && argList != null){
				Allcase acase = this.getCaseByTableName(tableName, projectId, conn);
				int checkMode = 0;
				if(type == 5){
					checkMode = 1;
				}
				if(acase != null) getIODataPort(argList,0,acase.getPkId(), projectId,checkMode,conn);
			}
			return argList;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	public Allcase getCaseByTableName(String tableName,Integer projectId,Connection conn) throws SQLException{
		Allcase acase = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
  		  String sql = new StringBuilder().append("SELECT pk_Id FROM ").append(setDatabase(projectId)).append(".allcase where project_id=? and table_name = ?").toString();
		  pstmt = conn.prepareStatement(sql);
		  pstmt.setInt(1,projectId);
		  pstmt.setString(2, tableName);
		  rset = pstmt.executeQuery();
		
		  if(rset.next()){
			  if (acase == null){
				  acase = new Allcase();
			  }		
			  acase.setPkId(rset.getInt(1));
			  acase.setProjectId(projectId);
		  }
		}finally{
			closeSession(rset, pstmt, null, session);
        }
		return acase;
	}
  
  public List<String>  queryDependComData(JSONObject param)throws NumberFormatException, SQLException{
	  List<String> comData=null;
	  Session session = openSession();
	  Connection conn = null;
	  PreparedStatement pstmt = null;
	  ResultSet rset = null;
	  List<String> existData = new ArrayList<String>();
	  List<String> column = new ArrayList<String>();
	  try{
		  String ioTable = ALLTABLE.concat("_set_io");  
		  conn = session.connection();
		  Integer projectId = param.getInt("projectId");
		  String sqlc = new StringBuilder().append("select target_field from ").append(setDatabase(projectId)).append(".tc_constraints_rule where project_id=? and fk_com_id=? and ").toString();
		  if(param.getString("type").equals("0")){
			  sqlc += "default1="+param.getString("type");
		  }else{
			  sqlc += "default1<>0";
		  }
		  pstmt = conn.prepareStatement(sqlc);
		  pstmt.setInt(1, projectId);
		  pstmt.setInt(2, param.getInt("fk_com_Id"));
		  rset = pstmt.executeQuery();
		   while(rset.next()){
		   column.add(rset.getString(1));
		   }
		  closeSession(rset, pstmt, null, null);
		   
		  
		  String sql = new StringBuilder().append("select description from ").append(setDatabase(projectId)).append(".").append(ioTable)
		  .append(" where project_id=? and set_name=? and type=4 and name = ?").toString();
		  pstmt = conn.prepareStatement(sql);
		  pstmt.setInt(1,projectId);	  
		  pstmt.setString(2, param.getString("tableName"));
		  pstmt.setString(3, param.getString("com_name"));
		  rset = pstmt.executeQuery();
		  
		  while(rset.next()){
			  if(comData == null){
				  comData = new ArrayList<String>();
			  }
			  String[] field = rset.getString(1).split("\u0000");
			  for(int i=0; i<field.length;i++){
				  if(column.contains(field[i])){
				     comData.add(field[i]);
				  }
			  }
		  }
		  closeSession(rset, pstmt, null, null);
		  sql = new StringBuilder().append("select  SUBSTRING_INDEX(name,'.',-1) from ").append(setDatabase(projectId)).append(".allcase_set_io_outparam")
		  .append(" where type=? and set_name=? and project_Id=? and name like ?").toString();
		  pstmt = conn.prepareStatement(sql);
		  pstmt.setInt(1,param.getInt("type"));
		  pstmt.setString(2, param.getString("tableName"));
		  pstmt.setInt(3, param.getInt("projectId"));
		  pstmt.setString(4, param.getString("com_name").concat(".%"));
		  rset = pstmt.executeQuery();
		  while(rset.next()){
			  existData.add(rset.getString(1));
		  }
		  if(comData!=null){
		  for(int i=0; i<comData.size(); i++){
			  String tmp = comData.get(i);
			  for(int j=0; j<existData.size(); j++){
				  if(tmp.equals(existData.get(j))){
					  comData.remove(i--);
					  break;
				  }
			  }
		  }}
	  }finally{
		  closeSession(rset, pstmt, conn, session);
	  }
	  return comData;
  }
  
  public JSONArray getCaseAllData(String tableName,int projectId) throws SQLException{
	  JSONArray jsonArr = new JSONArray();
	  String table = "allcase_set_io";
	  Session session = null;
	  Connection conn = null;
	  PreparedStatement pstmt = null;
	  ResultSet rset = null;
	  StringBuffer sqlstr = new StringBuffer();
	  try{
		  session = openSession();
		  conn = session.connection();
		  Map<String, String> expectValue = new HashMap<String, String>();
		  sqlstr.append(new StringBuilder().append("select name,value from ").append(setDatabase(projectId)).append(".allcase_set_io_outparam where project_id = ? and type = ? and set_name = ?").toString());
		  pstmt = conn.prepareStatement(sqlstr.toString());
		  pstmt.setInt(1, projectId);
		  pstmt.setInt(2, 2);
		  pstmt.setString(3, tableName);
		  rset = pstmt.executeQuery();
		  while(rset.next()){
		    expectValue.put(rset.getString(1), rset.getString(2));
		  }
		  closeSession(rset, pstmt, null, null);
		  sqlstr.delete(0, sqlstr.length());
		  
		  Map<String, String> outParam = new HashMap<String, String>();
		  sqlstr.append(new StringBuilder().append("select assign,value from ").append(setDatabase(projectId)).append(".allcase_set_io_outparam where project_id = ? and type = ? and set_name = ?").toString());
		  pstmt = conn.prepareStatement(sqlstr.toString());
		  pstmt.setInt(1, projectId);
		  pstmt.setInt(2, 1);
		  pstmt.setString(3, tableName);
		  rset = pstmt.executeQuery();
		  while(rset.next()){
			   outParam.put(rset.getString(1), rset.getString(2));
		  }
		  closeSession(rset, pstmt, null, null);
		  sqlstr.delete(0, sqlstr.length());
		  
		  if("allset".equals(ALLTABLE)){
			  sqlstr.append(new StringBuilder().append("select io.name,SUBSTRING_INDEX(io.name,'.',-1) sourceName,io.value,io.description,io.assign,SUBSTRING_INDEX(io.name,'.',1) caseName from ").append(setDatabase(projectId)).append(".").toString()).append(table)
					.append(new StringBuilder().append(" io INNER JOIN ").append(setDatabase(projectId)).append(".allcase_set s on io.set_name = s.table_name").toString())
					.append(" where io.project_Id=").append(projectId).append(" and io.set_Name = ?").append(" and io.type = ").append(4).append(" and SUBSTRING_INDEX(io.name,'.',1) = s.CASE_NAME")
					.append(" order by s.wl_action,caseName");
			}else{
				sqlstr.append(new StringBuilder().append("select io.name,SUBSTRING_INDEX(io.name,'.',-1) sourceName,io.value,io.description,io.assign,SUBSTRING_INDEX(io.name,'.',1) caseName ,io.sequence from ").append(setDatabase(projectId)).append(".").toString()).append(table)
					.append(new StringBuilder().append(" io INNER JOIN ").append(setDatabase(projectId)).append(".allcase_set s on io.set_name = s.table_name").toString())
					.append(" where io.project_Id=").append(projectId).append(" and io.set_Name = ?").append(" and io.type = ").append(4).append(" and SUBSTRING_INDEX(io.name,'.',1) = s.CASE_NAME")
					.append(" order by s.wl_action,caseName,sequence");
			}
		  
		  pstmt = conn.prepareStatement(sqlstr.toString());
		  pstmt.setString(1, tableName);
		  rset = pstmt.executeQuery();
		  while(rset.next()){
			  String[] field = rset.getString("description").split("\u0000");
			  String[] value = rset.getString("value").split("\u0000");
			  for(int i=0; i<field.length; i++){
				  JSONObject json = new JSONObject();
				  json.put("caseName", rset.getString("name"));
				  json.put("name", field[i]);
				  json.put("value", StringUtil.getStringValue1(i < value.length ? value[i] : null));
				  json.put("description", "");
				  String key = rset.getString("name").concat(".").concat(field[i]);
				  if(expectValue.containsKey(key)){
				     json.put("expectValue", expectValue.get(key));
				  }else{
					 json.put("expectValue", "");
				  }
				  json.put("sequence", i+1);
				  jsonArr.add(json);
			  }
		  }
	  }finally{
		  closeSession(rset, pstmt, conn, session);
	  }
	  return jsonArr;
  }
  
  public void updateCaseAllData(JSONObject param) throws SQLException{
	  Session session = null;
	  Connection conn = null;
	  PreparedStatement pstmt = null;
	  ResultSet rset = null;
	  String table = "allcase_set_io";
	  try{
		  session = openSession();
		  conn = session.connection();
		  conn.setAutoCommit(false);
		  JSONArray jsonArray = JSONArray.fromObject(param.get("detail"));
		  int type = 4;
		  int projectId = param.getInt("projectId");
		  List<Argument> argList = new ArrayList<Argument>();
		  int sequence=1;
		  Argument arg = null;
		  StringBuffer valueSb = new StringBuffer();
		  StringBuffer fieldSb = new StringBuffer();
		  for(int j=0; j<jsonArray.size();j++){
			  JSONObject jsonObj = jsonArray.getJSONObject(j);
			  if(arg == null || !(arg.getName().equals(jsonObj.getString("caseName")))){
				  if(arg != null){
					  arg.setDesc(fieldSb.toString());
					  arg.setValue(valueSb.toString());
					  argList.add(arg);
					  fieldSb.delete(0, fieldSb.length());
					  valueSb.delete(0, valueSb.length());
				  }
				  arg = new Argument(type,jsonObj.getString("caseName"));
				  arg.setSequence(sequence++);
			  }
			  if(fieldSb.length()>0){
				  fieldSb.append('\u0000');
				  valueSb.append('\u0000');
			  }
			  fieldSb.append(jsonObj.getString("name"));
			  valueSb.append(StringUtil.getStringValue2(jsonObj.getString("value")));
		  }
		  
		  if(arg != null){
			  arg.setDesc(fieldSb.toString());
			  arg.setValue(valueSb.toString());
			  argList.add(arg);
		  }
		  String sql = new StringBuilder().append("update ").append(setDatabase(projectId)).append(".".concat(table).concat(" set value=?,description=? where project_id=? and set_name=?  and name=? and type=4 ")).toString();
		  pstmt = conn.prepareStatement(sql);
		  for(int j=0; j<argList.size(); j++){
			  arg = argList.get(j);
			  int i = 1;
			  pstmt.setString(i++, arg.getValue().toString());
			  pstmt.setString(i++, arg.getDesc());
			  pstmt.setInt(i++, projectId);
			  pstmt.setString(i++, param.getString("tableName"));
			  pstmt.setString(i++, arg.getName());
			  pstmt.addBatch();
		  }
		  pstmt.executeBatch();
		  conn.commit();
	  }finally{
		  closeSession(rset, pstmt, conn, session);
	  }
  }
  
  public boolean isGroupExist(int parentId,String name,String oldName,int type,int projectId) throws SQLException{
	  PreparedStatement pstmt = null;
	  ResultSet rset=null;
	  Session session = null;
	  Connection conn = null;
	  try{
		session = openSession();
		conn = session.connection();
		StringBuffer sqlstr = new StringBuffer();
		if(type == 1){
			sqlstr.append(new StringBuilder().append("select group_name from ").append(setDatabase(projectId)).append(".").toString()).append(ALLTABLE)
			.append(" where project_id=").append(projectId).append(" and group_name = ? and group_name <> ?");
		}else if(type == 2){
			sqlstr.append(new StringBuilder().append("select name from ").append(setDatabase(projectId)).append(".").toString()).append(ALLTABLE)
			.append(" where project_id=").append(projectId).append(" and name = ? and name <> ?");
		}
		  
		if(parentId != -1){
			sqlstr.append(" and parent_id=").append(parentId);
		}
		log.info(sqlstr);
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setString(1, name);
		pstmt.setString(2, oldName);
		rset = pstmt.executeQuery();
		if(rset != null){
			if(rset.next()){
				return true;
			}
		}
	  }finally{
		closeSession(rset, pstmt, conn, session);
	  }
	  return false;
  }
  
  public void addRefleshRelation(String target,String dependObj,String caseName,int type,Connection conn,Integer projectId) throws SQLException{
	  PreparedStatement stmt = null;
	  String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(
	    ".tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)")
		  .append(" values (?,?,?,?,?,?,?)").toString();
	  log.info(sqlstr);	  
	  stmt = conn.prepareStatement(sqlstr);
	  stmt.setInt(1, sysdao.increaseTranLenIndex("tc_depends_refresh", 1, projectId, conn));
	  stmt.setInt(2, projectId);
	  stmt.setString(3, target);
	  stmt.setString(4, dependObj);
	  stmt.setInt(5, type);
	  stmt.setInt(6, 0);
	  stmt.setString(7, caseName);
	  stmt.execute();
	  stmt.close();
  }
  
  public Vector<String> getAllGroupName(Connection conn,Integer projectId) throws Exception{
  	Statement stmt = null;
  	ResultSet rset = null;
  	String sqlstr = null;
  	Vector<String> groups = new Vector<String>();
  	try{			
  	    stmt = conn.createStatement();
  	    sqlstr = new StringBuilder().append("select group_name from ").append(setDatabase(projectId)).append(".").toString()+ALLTABLE+" where project_id="+projectId+" and table_name is NULL" +
  	    		" order by group_name";
  	  log.info(sqlstr);
  	  rset = stmt.executeQuery(sqlstr);
  	  while(rset.next()){
  	  		groups.add(rset.getString(1));
  	  }
  	 }finally{
  	  try{
  	    rset.close();
  	  }catch(Exception e){}
  	  try{
  	    stmt.close();
  	  }catch(Exception e){}
  	}
  	 return groups;
  }
  
 public void addRefleshRelation(String target,String dependObj,String caseName,int type,Connection conn,String projectId) throws SQLException{
  PreparedStatement stmt = null;
  int pkId = sysdao.increasePropertyIndex("tc_depends_refresh", projectId, conn);
  String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(Integer.parseInt(projectId))).append(".tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)")
  .append(" values (?,?,?,?,?,?,?)").toString();
  log.info(sqlstr);	  
  stmt = conn.prepareStatement(sqlstr);
  stmt.setInt(1, pkId);
  stmt.setInt(2, Integer.parseInt(projectId));
  stmt.setString(3, target);
  stmt.setString(4, dependObj);
  stmt.setInt(5, type);
  stmt.setInt(6, 0);
  stmt.setString(7, caseName);
  stmt.execute();
  stmt.close();
 }
  
  public void updateRefleshRelation(String target,String dependObj,String dependName,final int state,final int type,Statement stmt,String projectId) throws SQLException{
    StringBuffer sqlstr = new StringBuffer();
    List<String> params = new ArrayList<String>();
    sqlstr.append( new StringBuilder().append("update  ").append(setDatabase(Integer.parseInt(projectId))).append(".tc_depends_refresh set update_mode =").toString()).append(state).append(" where project_Id =").append(Integer.parseInt(projectId)).append(" and obj_type=").append(type);
    if(!"".equals(target)){
      sqlstr.append(" and target_obj=?");
      params.add(String.valueOf(target));
    }	
	  if(!"".equals(dependObj)){
	    sqlstr.append(" and depend_obj=?");
	    params.add(String.valueOf(dependObj));
	  }	
      if(!"".equals(dependName)){
    	sqlstr.append(" and depend_name=?");
    	params.add(String.valueOf(dependName));
	  }
      log.info(sqlstr);	
	  PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
	  try{
		  for(int i=0; i<params.size(); i++){
			  pstmt.setString(i+1, params.get(i));
		  }
		  pstmt.executeUpdate();
	  }finally{
		  pstmt.close();
	  }

  }
}
