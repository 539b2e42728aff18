/*
 * Reads test-run case logs and run headers for a project through JDBC connections obtained from
 * Hibernate sessions, then tallies per-requirement results. Most query methods follow the same
 * sequence: open a session, take its connection, build SQL against the project's schema from
 * DefaultSchema, run it, map rows onto AllrunCaselog or Allrun, and hand every resource to
 * closeSession in finally. The getDemTotal2 methods group scene table names by requirement id.
 * getDemRunData touches no database: it combines such a map with a list of case logs to count
 * requirements that succeeded, failed or have not run.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO for table Allrun_Caselog
 * @see com.ixvavex.manualtest.dao.module.AllrunCaselog
 * 
 */

public class AllrunCaselogDAO extends BaseHibernateDAO implements IAllrunCaselogDAO {
	private static final Log log = LogFactory.getLog(AllrunCaselogDAO.class);

	/**
	 * The method to get AllrunCaselog in a run
	 * @param projectId
	 * @param type 0-单另点执行用例 ，1-用例集合执行时用例
	 * @param runName
	 * @param state 
	 * @return
	 */
	@Override
	public List<AllrunCaselog> getCaseLogByProArunName(Integer projectId,int type,String runName,int state){
		 // Loads the case logs of one run for a project. type and state each narrow the result
		 // unless they are -1. The result is null both when nothing matches and when any exception
		 // occurs, so callers cannot tell the two apart.
		 Connection conn=null;
			Statement stmt = null;
		     ResultSet rset = null;		     
		     Session session=null;
		     List<AllrunCaselog> list = null;
			 try {
				session=openSession();
				// Connection, statement and result set are borrowed from the session, so all of
				// them, together with the session, go to closeSession in the finally block.
				conn=session.connection();
			    stmt = conn.createStatement();
			    StringBuffer sb = new StringBuffer();
			    sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ");
			    // The schema name is chosen per project and prefixed to the table, so rows are
			    // read from that project's database.
			    sb.append(DefaultSchema.getDatabase(projectId));
			    sb.append(".Allrun_Caselog as a where a.project_Id = ");
			    sb.append(projectId);
			    // runName is bound as the one JDBC parameter; projectId, type and state are
			    // numbers and are concatenated into the SQL text.
			    sb.append(" and a.runname=?");
			    // -1 means no filter. For example, type=1 with state=-1 adds only " and type = 1".
			    if(type!=-1)
			       sb.append(" and type = ").append(type);
			    if(state != -1){
			    	sb.append(" and state = ").append(state);
			    }			    
			    // The plain statement opened above is closed and replaced by the prepared one, so
			    // the finally block receives the statement that holds the open result set.
			    stmt.close();
			    PreparedStatement ps = conn.prepareStatement(sb.toString());
			    stmt = ps;
			    ps.setString(1, runName);
			    rset = ps.executeQuery();

				while (rset.next()) {

					// The list is created only when the first row arrives, so an empty result
					// yields null rather than an empty list.
					if(list == null)
						list = new ArrayList();

					AllrunCaselog ac = new AllrunCaselog();
					
					// Columns are read by label. project_id is selected but never copied onto the
					// object.
					ac.setRqid(rset.getInt("rqid"));
					ac.setCaseName(rset.getString("case_name"));
					ac.setCaseClazz(rset.getString("case_clazz"));
					ac.setType(rset.getInt("type"));
					ac.setTotal(rset.getInt("total"));
					ac.setReady(rset.getInt("ready"));
					ac.setSuccess(rset.getInt("success"));
					ac.setFailed(rset.getInt("failed"));
					ac.setChecktotal(rset.getInt("checktotal"));
					ac.setCheckfailed(rset.getInt("checkfailed"));
					ac.setState(rset.getInt("state"));
					ac.setSetName(rset.getString("set_name"));
					ac.setRunname(rset.getString("runname"));
					ac.setTableName(rset.getString("table_name"));
					list.add(ac);
				}
			     return list;
			 } catch (Exception ex) {
			     ex.printStackTrace();
			     return null;
		    } finally {
		    	closeSession(rset,stmt,conn,session);
		    }
	}
	@Override
	public List<AllrunCaselog> getLogDemTotal(Integer projectId,String runName){
		 // Same row mapping as above, fixed to type 0 with rqid greater than 0 and sorted by rqid,
		 // so rows come back grouped in requirement order.
		 Connection conn=null;
			Statement stmt = null;
		     ResultSet rset = null;		     
		     Session session=null;
		     List<AllrunCaselog> list = null;
			 try {
				session=openSession();
				conn=session.connection();
			    stmt = conn.createStatement();
			    StringBuffer sb = new StringBuffer();
			    sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ");
			    sb.append(DefaultSchema.getDatabase(projectId));
			    sb.append(".Allrun_Caselog as a where a.project_Id = ");
			    sb.append(projectId);
			    sb.append(" and a.runname=?");
		       // These fixed conditions match the count in getDemTotal, so the list length here
		       // and that count describe the same rows.
		       sb.append(" and TYPE=0  and RQID>0 order by RQID");
			    
			    stmt.close();
			    PreparedStatement ps = conn.prepareStatement(sb.toString());
			    stmt = ps;
			    ps.setString(1, runName);
			    rset = ps.executeQuery();

				while (rset.next()) {

					if(list == null)
						list = new ArrayList();

					AllrunCaselog ac = new AllrunCaselog();
					
					ac.setRqid(rset.getInt("rqid"));
					ac.setCaseName(rset.getString("case_name"));
					ac.setCaseClazz(rset.getString("case_clazz"));
					ac.setType(rset.getInt("type"));
					ac.setTotal(rset.getInt("total"));
					ac.setReady(rset.getInt("ready"));
					ac.setSuccess(rset.getInt("success"));
					ac.setFailed(rset.getInt("failed"));
					ac.setChecktotal(rset.getInt("checktotal"));
					ac.setCheckfailed(rset.getInt("checkfailed"));
					ac.setState(rset.getInt("state"));
					ac.setSetName(rset.getString("set_name"));
					ac.setRunname(rset.getString("runname"));
					ac.setTableName(rset.getString("table_name"));
					list.add(ac);
				}
			     return list;
			 } catch (Exception ex) {
			     ex.printStackTrace();
			     return null;
		    } finally {
		    	closeSession(rset,stmt,conn,session);
		    }
	}
	
	@Override
	public int getDemTotal(Integer projectId,String runName){
		 // Counts the run's type-0 case logs with a positive rqid. Unlike the list queries, a
		 // failure is rethrown as a RuntimeException instead of producing null.
		 Connection conn=null;
			Statement stmt = null;
		     ResultSet rset = null;		     
		     Session session=null;
	     int total=0;
		 try {
			session=openSession();
			conn=session.connection();
		    stmt = conn.createStatement();
		    StringBuffer sb = new StringBuffer();
		    sb.append("select count(*) from ");
		    sb.append(DefaultSchema.getDatabase(projectId));
		    sb.append(".Allrun_Caselog as a where a.project_Id = ");

		    sb.append(projectId);
		    sb.append(" and a.runname=?");
		    sb.append(" and TYPE=0  and RQID>0");
		    
		    stmt.close();
		    PreparedStatement ps = conn.prepareStatement(sb.toString());
		    stmt = ps;
		    ps.setString(1, runName);
		    rset = ps.executeQuery();
		    // count(*) always returns one row. total stays 0 unless that count is positive.
		    if(rset.next()){
		    	int i = rset.getInt(1);
		    	if(i>0)
		      total=rset.getInt(1);
		    }
		     return total;
		 } catch (Exception ex) {
		     ex.printStackTrace();
		     throw new RuntimeException(ex);
	    } finally {
	    	closeSession(rset,stmt,conn,session);
	    }
	}
	@Override
	public Allrun getAllRunByRuName(Integer projectId,String runName){
		 // Loads the run header whose runtimetable column equals runName, not the runname column.
		 // It returns null if no row matches or if anything fails, including date parsing.
		 Connection conn=null;
			Statement stmt = null;
		     ResultSet rset = null;		     
		     Session session=null;
		     Allrun allrun=null;
			 try {
				session=openSession();
				conn=session.connection();
			    stmt = conn.createStatement();
			   // The schema and project id are concatenated into the text; only the runtimetable
			   // value is a bound parameter.
			   String sql=new StringBuilder("select project_id,sourcedb,runtimetable,runname,runner,setname,setversion,description,maxreqlevel,start,finish,state from ")
			    .append(DefaultSchema.getDatabase(projectId)).append(".allrun a ")
			    .append("where a.project_id =").append(projectId)
			    .append(" and a.runtimetable = ?")
			    .toString();

			    
			    stmt.close();
			    PreparedStatement ps = conn.prepareStatement(sql);
			    stmt = ps;
			    ps.setString(1, runName);
			    rset = ps.executeQuery();
			    if (rset.next()) {

					allrun=new Allrun();
					allrun.setRuntimetable(rset.getString("runtimetable"));
					allrun.setRunname(rset.getString("runname"));
					allrun.setRunner(rset.getString("runner"));
					allrun.setSetname(rset.getString("setname"));
					allrun.setDescription(rset.getString("description"));
					// start and finish are read as text in the pattern yyyy-MM-dd HH:mm:ss. A null
					// finish stays null, but start is parsed without a null check, so any failure
					// there falls into the catch and the method returns null.
					SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startdate=rset.getString("start");
					Date sd=sim.parse(startdate);
					String enddate=rset.getString("finish");
					Date ed=enddate==null?null:sim.parse(enddate);
					allrun.setStart(sd);
					allrun.setFinish(ed);
					allrun.setState(rset.getInt("state"));
			    }
			     return allrun;
			 } catch (Exception ex) {
			     ex.printStackTrace();
			     return null;
		    } finally {
		    	closeSession(rset,stmt,conn,session);
	            // After closeSession, the session returned by getSession() is also closed when it
	            // exists.
	            if ( getSession() != null ) {
	            	getSession().close();
	            }
		    }
	}
	@Override
	public List getCaseLogByProArunName2(Integer projectId,String runName){
		 // Same mapping as getCaseLogByProArunName with neither the type nor the state filter:
		 // every log row of the run for the project, or null when there are none.
		 Connection conn=null;
			Statement stmt = null;
		     ResultSet rset = null;		     
		     Session session=null;
		     List<AllrunCaselog> list = null;
			 try {
				session=openSession();
				conn=session.connection();
			    stmt = conn.createStatement();
			    StringBuffer sb = new StringBuffer();
			    sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ");
			    sb.append(DefaultSchema.getDatabase(projectId));
			    sb.append(".Allrun_Caselog as a where a.project_Id = ");
			    sb.append(projectId);
			    sb.append(" and a.runname=?");			 
			    
			    stmt.close();
			    PreparedStatement ps = conn.prepareStatement(sb.toString());
			    stmt = ps;
			    ps.setString(1, runName);
			    rset = ps.executeQuery();

				while (rset.next()) {

					if(list == null)
						list = new ArrayList();

					AllrunCaselog ac = new AllrunCaselog();
					
					ac.setRqid(rset.getInt("rqid"));
					ac.setCaseName(rset.getString("case_name"));
					ac.setCaseClazz(rset.getString("case_clazz"));
					ac.setType(rset.getInt("type"));
					ac.setTotal(rset.getInt("total"));
					ac.setReady(rset.getInt("ready"));
					ac.setSuccess(rset.getInt("success"));
					ac.setFailed(rset.getInt("failed"));
					ac.setChecktotal(rset.getInt("checktotal"));
					ac.setCheckfailed(rset.getInt("checkfailed"));
					ac.setState(rset.getInt("state"));
					ac.setSetName(rset.getString("set_name"));
					ac.setRunname(rset.getString("runname"));
					ac.setTableName(rset.getString("table_name"));
					list.add(ac);
				}
			     return list;
			 } catch (Exception ex) {
			     ex.printStackTrace();
			     return null;
		    } finally {
		    	closeSession(rset,stmt,conn,session);
		    }
	}
	@Override
	public List getCaseLogByProArunNameByCycle(Integer projectId,String runName){
		 // Variant for cycles. runName here is not a value but a SQL condition, which is pasted
		 // verbatim inside "and (...)". The caller must therefore pass a complete predicate, for
		 // example one that combines several runname comparisons.
		 Connection conn=null;
			Statement stmt = null;
		     ResultSet rset = null;		     
		     Session session=null;
		     List<AllrunCaselog> list = null;
		     StringBuffer sb = new StringBuffer();
			 try {
				session=openSession();
				conn=session.connection();
			    stmt = conn.createStatement();
			    
			    sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ");
			    sb.append(DefaultSchema.getDatabase(projectId));
			    sb.append(".Allrun_Caselog as a where a.project_Id = ");
			    sb.append(projectId);
			    sb.append(" and (").append(runName).append(")");	         
			    // Because the condition is plain SQL text, no parameter is bound and the plain
			    // statement is executed directly.
			    rset = stmt.executeQuery(sb.toString());

				while (rset.next()) {

					if(list == null)
						list = new ArrayList();

					AllrunCaselog ac = new AllrunCaselog();
					
					ac.setRqid(rset.getInt("rqid"));
					ac.setCaseName(rset.getString("case_name"));
					ac.setCaseClazz(rset.getString("case_clazz"));
					ac.setType(rset.getInt("type"));
					ac.setTotal(rset.getInt("total"));
					ac.setReady(rset.getInt("ready"));
					ac.setSuccess(rset.getInt("success"));
					ac.setFailed(rset.getInt("failed"));
					ac.setChecktotal(rset.getInt("checktotal"));
					ac.setCheckfailed(rset.getInt("checkfailed"));
					ac.setState(rset.getInt("state"));
					ac.setSetName(rset.getString("set_name"));
					ac.setRunname(rset.getString("runname"));
					ac.setTableName(rset.getString("table_name"));
					list.add(ac);
				}
			     return list;
			 } catch (Exception ex) {
			     ex.printStackTrace();
			     return null;
		    } finally {
		    	closeSession(rset,stmt,conn,session);
		    }
	}
	/**
	 * 
	 * @param tableNames(instance casename_demid_time)
	 * @param runname(table name)
	 * @param projectid
	 * @return Object:{key:demId,value:Vector{casename_demid_time,casename_demid_time,casename_demid_time...}}
	 * 
	 * 
	 */
	@Override
	public Map<Integer,Vector<String>> getDemTotal2(Vector<String> tableNames,String runname,Integer projectid){
		   // Builds a map from requirement id to the case table names recorded for that
		   // requirement in the run's scene table. On a SQLException the result is an empty map.
		   Map<Integer,Vector<String> >map=new HashMap<Integer,Vector<String> >();		   
		   Connection conn=null;
		   Statement stmt = null;
		   ResultSet rs = null;
		   StringBuffer sql=new StringBuffer();  
		   try {
			   // Unlike the list methods, the connection comes from getSession(), and that session
			   // is closed at the end of finally.
			   conn = getSession().connection();
			   Vector<String> tables=null;
			   stmt = conn.createStatement();
			   sql.append(new StringBuilder("select req_id,case_table_name from ")
			   .append(DefaultSchema.getDatabase(projectid)).append(".allrun_req_scene where project_id = ").append(projectid).append(" and runname=?").toString())
			   .append(" order by req_id");
			   stmt.close();
			   PreparedStatement ps = conn.prepareStatement(sql.toString());
			   stmt = ps;
			   ps.setString(1, runname);
			   rs=ps.executeQuery();
			// The grouping relies on "order by req_id". Rows with the same id arrive together, so
			// the reused tables vector is always the one stored for the current key. For rows
			// (1,a),(1,b),(2,c) the map becomes {1:[a,b], 2:[c]}.
			while (rs.next()) {
				if(!map.containsKey(rs.getInt(1))){
				     tables=new Vector<String>();
				     map.put(rs.getInt(1), tables);
				}
			    tables.add(rs.getString(2));
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
			return new HashMap<Integer, Vector<String> >();
		}finally {
			closeSession(rs,stmt,conn);
            if ( getSession() != null ) {
            	getSession().close();
            }
	 }
	}
	@Override
	public Map<Integer,Vector<String>> getDemTotal2ByCycle(Vector<String> tableNames,String runname,Integer projectid){
		   // Cycle form of getDemTotal2. runname is a raw SQL predicate placed inside parentheses
		   // instead of a bound value, and grouping and error handling are the same.
		   Map<Integer,Vector<String> >map=new HashMap<Integer,Vector<String> >();		   
		   Connection conn=null;
		   Statement stmt = null;
		   ResultSet rs = null;
		   StringBuffer sql=new StringBuffer();  
		   try {
			   conn = getSession().connection();
			  
			   Vector<String> tables=null;
			   stmt = conn.createStatement();
			   // The closing parenthesis and the ordering are appended after the caller's
			   // predicate, so that predicate must be balanced on its own.
			   sql.append(new StringBuilder("select req_id,case_table_name from ")
			   .append(DefaultSchema.getDatabase(projectid)).append(".allrun_req_scene where project_id = ").append(projectid).append(" and (").toString())
			   .append(runname).append(") order by req_id");
			   rs=stmt.executeQuery(sql.toString());			
			while (rs.next()) {
				if(!map.containsKey(rs.getInt(1))){
				     tables=new Vector<String>();
				     map.put(rs.getInt(1), tables);
				}
			    tables.add(rs.getString(2));
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
			return new HashMap<Integer, Vector<String> >();
		}finally {
			closeSession(rs,stmt,conn);
            if ( getSession() != null ) {
            	getSession().close();
            }
	 }
	}
	

	@Override
	public  int[] getDemRunData(Map map,List logList){//直接取logList中数据统计,不需要去数据库查
		// Classifies each requirement in map (id to case table names) using only the already
		// loaded logList. A requirement fails if any matching type-0 log has state 3 or 4.
		// Otherwise it counts as not run if any matching log has another state besides 2.
		// Otherwise it counts as a success.
		int demsuccess=0;
		int demfail=0;
		int demcheckfail=0;
		int demread=0;
		// Result layout: [0] success, [1] fail, [2] check-fail, [3] not run.
		int[] demData=new int[4];
		Iterator iter = map.entrySet().iterator();							// 循环每一个需求下的重复集用例
		boolean flag=false;
		int fail=0;//单一需求中失败个数
		int noRun=0;//单一需求中未执行个数
		while (iter.hasNext()) {													 
					Map.Entry entry = (Map.Entry) iter.next(); 
				  // Entries whose key equals the empty string are skipped without being
				  // classified.
				  if(entry.getKey().equals("")) continue;					
					Vector<String> tableNames=(Vector<String>)entry.getValue();//获取该需求下所有的重复集用例
				         innerloop:		   for(String tableName:tableNames){//取得单一需求中每个重复集用例
				                    innerloop2: 	for(int i=0;i<logList.size();i++){//循环统计每个需求中用例是否成功或失败或环境未准备，或未开始执行,之间的关系是：只要有一个用例失败则统计结果为失败，否则有一个用例未被执行则统计结果为未被执行，否则为成功.
				                                      AllrunCaselog objAllRunLog=(AllrunCaselog)logList.get(i);	
						               // A log belongs to the current table only when its type is
						               // 0 and its table_name equals the table name. Type and
						               // state are compared as strings, so they must be non-null.
						               if(objAllRunLog.getType().toString().equals("0")&&tableName.equals(objAllRunLog.getTableName())){//匹配是否是该重复集下的用例
						            	          // States: 2 success, 3 failed, 4 environment not
						            	          // ready (counted as failed), anything else not yet
						            	          // run.
						            	          if(objAllRunLog.getState().toString().equals("2")){//取用例状态:为成功
						            	          }else if(objAllRunLog.getState().toString().equals("3")){//取用例状态:为失败
						            		   fail++;
						            		   flag=true;
						            	          }else if(objAllRunLog.getState().toString().equals("4")){//取用例状态:环境未准备,归入执行失败一类.
						            		  fail++;
						            		  flag=true;
						            	          }else{
						            	        	  noRun++;
						            	          }
						    }
						    // The flag is checked after each log, so the first failure counts the
						    // requirement once as failed and leaves both loops at once.
						    if(flag) {
						    	demfail++;//需求中有一个用例失败,该需求归入执行失败类
						    	break innerloop2;
						    	}				       
				                    }
				    if(flag) break innerloop;	                   
				         }
				         // A requirement with no failures and at least one unrun case goes to the
				         // not-run bucket; no matching logs at all leaves it in success.
				         if(fail==0&&noRun>0) demread++;//无失败但有未执行用例,该需求归入未执行类
				         // The counters are reset so that each requirement is judged on its own
				         // logs.
				         flag=false;
				         fail=0;
				         noRun=0;
				    
		   }
		// Success is whatever remains of map.size(). For example, 3 requirements with one state-3
		// log in the first, only state-1 logs in the second and all state-2 logs in the third give
		// 3-1-0-1 = 1.
		demsuccess=map.size()-demfail-demcheckfail-demread;	
		demData[0]=demsuccess;
		demData[1]=demfail;
		demData[2]=demcheckfail;
		demData[3]=demread;
		return demData;
	}


}
