/*
 * Reads test-run results from a per-project database schema: case logs, run headers,
 * requirement-to-table groupings, image blobs and expression results. Most methods follow the same
 * cycle: open a Hibernate session, take its JDBC connection, build SQL with the schema name from
 * DefaultSchema.getDatabase(projectId), map each row to a module object, and release everything in
 * closeSession inside finally. The grouping methods read through getSession() instead of
 * openSession() and close that session themselves. getDemTotal2 or getDemTotal2ByCycle produces
 * the requirement map, and getLogDemTotal or a case-log query produces the log list; getDemRunData
 * takes both and tallies per-requirement outcomes in memory without touching the database.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class AllrunCaselogDAO extends BaseHibernateDAO implements IAllrunCaselogDAO{
    /**
     * Used only by getImgByteByName to record read and SQL failures; the query methods print stack
     * traces instead.
     */
    private static final Log log = LogFactory.getLog(AllrunCaselogDAO.class);
    
    public AllrunCaselogDAO(){
    	
    }
    
    /**
     * A type or state of -1 leaves that column unfiltered, so (5, -1, "r1", -1) returns every log
     * row of run r1 in project 5. The list is created only when the first row arrives, so no match
     * gives null, not an empty list, and callers must check for that; any exception also ends in
     * null.
     */
    @SuppressWarnings("unchecked")
	public List<AllrunCaselog> getCaseLogByProArunName(Integer projectId,int type,String runName,int state){
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session=openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId)
			.append(" and a.runname=")
			.append("?");
			// projectId, type and state are concatenated into the SQL text, while runName alone is
			// bound as the single parameter, so parameter index 1 always refers to runName.
			if(type!=-1){
				sb.append(" and type = ").append(type);
			}
			if(state!=-1){
				sb.append(" and state = ").append(state);
			}
			
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			while(rset.next()){
				if(null==list){
					list = new ArrayList<AllrunCaselog>();
				}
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
			// Returning inside try still runs the finally block, so the connection is released
			// before the caller receives the list.
			return list;
		} catch (Exception ex) {
		    ex.printStackTrace();
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return null;
    }
    /**
     * Unlike the filtered query, this one fixes TYPE=0 and RQID>0 and orders by RQID, giving a
     * list in requirement order; no matching rows or an error both yield null.
     */
    @SuppressWarnings("unchecked")
	public List<AllrunCaselog>  getLogDemTotal(Integer projectId,String runName)
    	{
		Connection conn = null;
		PreparedStatement  stmt = null;
		ResultSet  rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId)
			.append(" and a.runname=")
			.append("?")
			.append(" and TYPE=0  and RQID>0 order by RQID");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			while(rset.next()){
				if(null==list){
					list = new ArrayList<AllrunCaselog>();
				}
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
		}	
		catch (Exception ex) {
		    ex.printStackTrace();
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}
    
	/**
	 * Counts the same rows that getLogDemTotal returns. Unlike the other readers, a failure here
	 * is wrapped in a RuntimeException and thrown, so callers never see 0 standing in for an
	 * error; 0 means no matching rows.
	 */
	public int getDemTotal(Integer projectId,String runName){
		Connection conn = null;
		PreparedStatement  stmt = null;
		ResultSet  rset = null;
		Session session = null;
		int total = 0;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId)
			.append(" and a.runname=")
			.append("?")
			.append(" and TYPE=0  and RQID>0");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if(rset.next()){
				if(rset.getInt(1)>0){
					total = rset.getInt(1);
				}
			}
			return total;
						
		}	
		catch (Exception ex) {
		    ex.printStackTrace();
		    throw new RuntimeException(ex);
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}
    /**
     * The runName argument is matched against the runtimetable column, not runname, and only the
     * first matching row is mapped. Of the selected columns, project_id, sourcedb, setversion and
     * maxreqlevel are not copied into the Allrun. No match or an exception gives null.
     */
    public Allrun getAllRunByRuName(Integer projectId,String runName){
		Connection        conn     = null;
		PreparedStatement pstmt    = null;
		ResultSet         rset     = null;
		Session           session  = null;
		Allrun   allrun = null;
		try{
			session=openSession();
			conn=session.connection();
			String sql = "select project_id,sourcedb,runtimetable,runname,runner,setname,setversion,description," 
						+"maxreqlevel,start,finish,state from "
						+DefaultSchema.getDatabase(projectId)+".allrun a where a.project_id =? and a.runtimetable = ?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			rset=pstmt.executeQuery();
			if(rset.next()){
				allrun = new Allrun();
				allrun.setRuntimetable(rset.getString("runtimetable"));
				allrun.setRunname(rset.getString("runname"));
				allrun.setRunner(rset.getString("runner"));
				allrun.setSetname(rset.getString("setname"));
				allrun.setDescription(rset.getString("description"));
				allrun.setStart(rset.getDate("start"));
				allrun.setFinish(rset.getDate("finish"));
				allrun.setState(rset.getInt("state"));
			}
			return allrun;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeSession(rset, pstmt, conn, session);
	        // After closeSession, the session from getSession() is also closed when one exists, on
	        // top of the one opened at the start of this method.
	        if(getSession() != null){
	        	getSession().close();
	        }
		}
		return null;
	}
    /**
     * Same mapping as getCaseLogByProArunName without the type and state filters and without an
     * ORDER BY, so row order is whatever the database returns; null when nothing matches or on
     * error.
     */
    public List getCaseLogByProArunName2(Integer projectId,String runName){
		Connection conn = null;
		PreparedStatement  stmt = null;
		ResultSet  rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId)
			.append(" and a.runname=")
			.append("?");
	
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			while(rset.next()){
				if(null==list){
					list = new ArrayList<AllrunCaselog>();
				}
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
		}	
		catch (Exception ex) {
		    ex.printStackTrace();
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}
    /**
     * Here runName is not a value but a condition text placed verbatim inside the parentheses
     * after the project test, so the caller must pass a complete boolean expression over
     * Allrun_Caselog columns. A plain Statement is used because no parameter is bound.
     */
    public List getCaseLogByProArunNameByCycle(Integer projectId,String runName){
		Connection conn = null;
		Statement  stmt = null;
		ResultSet  rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sb.append("select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".Allrun_Caselog as a where a.project_Id = ")
			.append(projectId)
			.append(" and (")
			.append(runName)
			.append(")");
	
			rset = stmt.executeQuery(sb.toString());
			while(rset.next()){
				if(null==list){
					list = new ArrayList<AllrunCaselog>();
				}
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
		}	
		catch (Exception ex) {
		    ex.printStackTrace();
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return null;
	}    
    /**
     * Builds a map from req_id to the case_table_name values of that requirement in one run. For
     * rows (1,A), (1,B), (2,C) the result is {1:[A,B], 2:[C]}. The connection comes from
     * getSession() rather than openSession(), which is why that session is closed in finally. A
     * SQLException gives an empty map; other exceptions propagate.
     */
    public Map<Integer, Vector<String>> getDemTotal2(Vector<String> tableNames,String runname,Integer projectid){
	    Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>(); 
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        try{
            conn = getSession().connection();
            Vector<String> tables = null;
            sql.append("select req_id,case_table_name")
               .append(" from ")
               .append(DefaultSchema.getDatabase(projectid))
               .append(".allrun_req_scene")	
               .append(" where project_id = ")
               .append(projectid)
               .append(" and runname=")
               .append("?")
               .append(" order by req_id");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, runname);
            rs = stmt.executeQuery();
                // The tables variable always points at the vector of the most recently new key, so
                // appending is correct only because ORDER BY req_id makes each requirement's rows
                // arrive consecutively.
                while(rs.next()){
                    if(!map.containsKey(rs.getInt(1))){
                        tables = new Vector<String>();
                        map.put(rs.getInt(1), tables);
                    }
                    tables.add(rs.getString(2));
                }
            return map;
        }catch(SQLException e){
            e.printStackTrace();
            return new HashMap<Integer, Vector<String>>(); 
        }finally {
        	closeSession(rs, stmt , conn);
	               if(getSession()!=null){
	            	   getSession().close();
	               }
	           }
       }
    /**
     * Variant of getDemTotal2 where runname is a condition expression inserted verbatim inside the
     * parentheses, with the same grouping, ordering requirement and empty-map result on
     * SQLException.
     */
    public Map<Integer, Vector<String>> getDemTotal2ByCycle(Vector<String> tableNames,String runname,Integer projectid){
	    Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>(); 
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        try{
            conn = getSession().connection();
            Vector<String> tables = null;
            stmt = conn.createStatement();
            sql.append("select req_id,case_table_name")
               .append(" from ")
               .append(DefaultSchema.getDatabase(projectid))
               .append(".allrun_req_scene")	
               .append(" where project_id = ")
               .append(projectid)
               .append(" and (")
               .append(runname)
               .append(") order by req_id");
            rs = stmt.executeQuery(sql.toString());
                while(rs.next()){
                    if(!map.containsKey(rs.getInt(1))){
                        tables = new Vector<String>();
                        map.put(rs.getInt(1), tables);
                    }
                    tables.add(rs.getString(2));
                }
            return map;
        }catch(SQLException e){
            e.printStackTrace();
            return new HashMap<Integer, Vector<String>>(); 
        }finally {
        	closeSession(rs, stmt , conn);
	               if(getSession()!=null){
	            	   getSession().close();
	               }
	           }
       }
    // Each map entry is counted once, by the first log of its tables (in table order) that is not in state 2.
    public int[]  getDemRunData(Map map,List logList){
              int[] demData = new int[4];
              int demsuccess = 0;
              int demfail    = 0;
              int demcheckfail  = 0;
              int demread       = 0;
              Iterator iter = map.entrySet().iterator();
              boolean flag = false;
              while (iter.hasNext()) {
             	 Map.Entry entry = (Map.Entry) iter.next();
             	 // Entries whose key equals the empty string are skipped, yet they remain in
             	 // map.size() below, so each one adds to the success count.
             	 if(entry.getKey().equals("")){
             		 continue;
             	 }
             	 Vector<String> tableNames = (Vector)entry.getValue();
             	 for(String tableName : tableNames){
                	 for(int i =0;i < logList.size();i++){
                		 AllrunCaselog objAllRunLog = (AllrunCaselog)logList.get(i);    					 
                           if(objAllRunLog.getType().toString().equals("0")&&tableName.equals(objAllRunLog.getTableName())){
                        	   if(objAllRunLog.getState().toString().equals("2")){
                               		continue;
                               }else if(objAllRunLog.getState().toString().equals("3")){
                                demfail++;
                                flag = true;
                               }else if(objAllRunLog.getState().toString().equals("4")){
                                       demcheckfail++;
                                       flag = true;
                               }else{
                                       demread++;        	    						   
                    			   flag = true;

                               }
                            }    					
                		// A log that did not match leaves flag false and the scan goes on; the
                		// first counted log sets flag, which ends both the log loop and, at the
                		// check below, the table loop.
                		if(!flag){
                			continue;
                		}else{
                			break;
                		}
                	 }
                	 if(flag){
                		 break;
                	 }
             	 }
           		// flag must be reset for every entry; otherwise the next requirement would stop
           		// after its first table without being counted.
           		flag = false;							
              }
                // Example: three entries, where the first's first counted log is in state 3, the
                // second has only state-2 logs, and the third's is in state 5. That gives fail 1,
                // ready 1, checkfail 0, so success is 3 - 2 = 1, and the result is {1, 1, 0, 1}.
                demsuccess = (map.size())-(demfail+demcheckfail+demread);
                demData[0] = demsuccess;
                demData[1] = demfail;
                demData[2] = demcheckfail;
                demData[3] = demread;
                return  demData;
         }  
    /**
     * Fills one RunLogInfo from two queries on tables that carry no schema prefix, so they resolve
     * against the connection's default database. The first query collects image rows whose comName
     * starts with the given prefix and whose joined set row has case_type 2. The second collects
     * type-2 expressions with their results. A SQLException yields null; other exceptions
     * propagate.
     */
    public RunLogInfo getRunLogInfos(Integer projectId,String setName,String runName,String comName){
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet rset = null;
	    Session session = null;
	    RunLogInfo runInfo = new RunLogInfo();
	    RunLogInfo info = null;
	    try{
	        session=openSession();
	        conn=session.connection();
	        String sql="select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from allrun_set_img a inner join allrun_set b on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID="+projectId+" and a.SET_NAME=?"
	                +" and a.RUNNAME=?" +" and a.COMNAME like ? and b.case_type =2";
	        stmt=conn.prepareStatement(sql);
	        stmt.setString(1, setName);
	        stmt.setString(2, runName);
	        // The trailing % makes comName a prefix match, so "calc" also matches "calc2"; any %
	        // or _ inside comName keeps its LIKE meaning.
	        stmt.setString(3, comName+"%");
	        rset=stmt.executeQuery();
	        while(rset.next()){
	        	 info = new RunLogInfo();
	             info.setProjectId(rset.getInt(1));
	             info.setComName(rset.getString(2));
	             info.setCase_clazz(rset.getString(3));
	             info.setName(rset.getString(4));
	             info.setSetName(rset.getString(5));
	             info.setRunName(rset.getString(6));
	             // Each row gets its own RunLogInfo, which is handed to setImageInfos in result
	             // order.
	             runInfo.setImageInfos(info);
	        }
	        String hql="select name,assign,value from allrun_set_io where PROJECT_ID=? and SET_NAME=? and RUNNAME=? and type = 2";
	        // The first statement is closed before stmt is reassigned, because the finally block
	        // can only close the statement the variable holds at the end.
	        stmt.close();
	        stmt=conn.prepareStatement(hql);
	        // PROJECT_ID is bound as a string here, while the first query places projectId in the
	        // SQL text as a number.
	        stmt.setString(1, String.valueOf(projectId));
	        stmt.setString(2, setName);
	        stmt.setString(3, runName);
	        rset=stmt.executeQuery();
	        while(rset.next()){
	        	 info = new RunLogInfo();
	             String name = rset.getString(1);
	             String assign = rset.getString(2);
	             // One trailing '#' is dropped, then the text after the last remaining '#' is
	             // kept. For "a#b#c#", the trimmed text is "a#b#c", lastindex is 3, and the
	             // expression is "c". With no '#', lastindex is -1 and the whole text is kept.
	             int lastindex = assign.lastIndexOf("#");
	             if(lastindex == assign.length()-1){
	            	 assign = assign.substring(0,lastindex);
	            	 lastindex = assign.lastIndexOf("#");
	             }
	             // The name keeps only the part after its last '#', or the whole name when it has
	             // none. A null name or assign column throws a NullPointerException, which the
	             // SQLException handler does not catch.
	             info.setName(name.substring(name.lastIndexOf("#")+1));
	             info.setExpress(assign.substring(lastindex+1));
	             info.setExpressResult(rset.getString(3));
	             runInfo.setExpressInfos(info);
	        }  
	        return runInfo; 
	    }catch(SQLException e){
	    	runInfo = null;
	        e.printStackTrace(); 
	        return runInfo;
	    }finally {
	        closeSession(rset, stmt , conn, session);
	    }
	}
    /**
     * Every paraMap value must be a String, or the casts throw; a null map returns null at once.
     * All five keys are bound into the lookup. When several rows match, each overwrites data, so
     * the last row's image is returned; no match gives null.
     */
    public byte[] getImgByteByName(Map paraMap,int width,int heigh){
		if(paraMap == null){
			return null;
		}
		String projectId = (String)paraMap.get("projectId");
		String setName = (String)paraMap.get("setName");
		String runName = (String)paraMap.get("runName");
		String name = (String)paraMap.get("name");
		String comName = (String)paraMap.get("comName");
		String sql = "select image from allrun_set_img where PROJECT_ID=? and SET_NAME=? and RUNNAME=? and NAME = ?"
		               +" and comName = ?";	
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		byte[] data = null;
		try{		  	
		    session=openSession();
		    conn=session.connection();
		    stmt=conn.prepareStatement(sql);
		    stmt.setString(1, projectId);
		    stmt.setString(2, setName);
		    stmt.setString(3, runName);
		    stmt.setString(4, name);
		    stmt.setString(5, comName);
		    rs = stmt.executeQuery();
		    while(rs.next()){
		        Blob blob = rs.getBlob("image");
		        InputStream inStream = blob.getBinaryStream();
		        long nLen = blob.length();
		        // The blob length is cast to int, so the whole image is read into one array sized
		        // from that value.
		        int nSize = (int) nLen;
		        data = new byte[nSize];
		        int off = 0;
		        // A single read may return fewer bytes than requested, so the loop advances off
		        // until the array is full; if the stream ends early (n < 0), the remaining bytes
		        // stay zero.
		        while(off < nSize){
		            int n = inStream.read(data, off, nSize - off);
		            if(n < 0){
		                break;
		            }
		            off += n;
		        }
		        inStream.close();		      
		    }
		    return data;
		}catch(IOException e){
		    System.out.println("获取图片数据失败,原因:" + e.getMessage());
		    log.error("获取图片数据失败,原因:" + e.getMessage());
		    return data;
		}
		catch(SQLException e){
		    log.error("SQL:"+e.getMessage());
		    e.printStackTrace(); 
		    return data;
		}                  
		finally {
		    closeSession(rs, stmt , conn, session);
		}
	}  
}
