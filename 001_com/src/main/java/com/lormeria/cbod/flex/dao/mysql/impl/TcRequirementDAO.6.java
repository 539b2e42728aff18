package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.requirement.RequirementTreeNode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Data access for requirements, their change history, and the scenes, cases and bugs linked to
 * them. Schema names come from setDatabase(projectId) and are concatenated into SQL, because JDBC
 * placeholders can bind values but not identifiers.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

    private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
    private ISetDAO setDAO=FlexDAOFactory.getInstance().getSetDAO();
    private final ITestCaseDAO tcdao=FlexDAOFactory.getInstance().getTestCaseDAO();
    
    Logger log=Logger.getLogger(TcRequirementDAO.class);
    
    /**
     * Synchronized so that id allocation and insert run one at a time on this instance. Failures
     * are rolled back and logged, not rethrown, so callers cannot tell success from failure.
     */
    @Override
    public synchronized void storeTreeNodeToDB(RequirementTreeNode node, Integer projectid, String userName) throws SQLException {
    	Session session=null;
    	Connection conn=null;
        try {
        	// The id is taken before the session is opened and without conn, so rolling back conn
        	// covers only the insert.
        	int maxRQID = sysdao.increaseTranIndex("requirement",projectid);
        	node.setRqid(maxRQID);
        	session=openSession();
        	conn=session.connection();
            conn.setAutoCommit(false);
            storeTreeNodeToDB(node, conn, projectid, userName);
            conn.commit();

        } catch (Exception ex) {
            conn.rollback();
            log.error(ex.getMessage());
        }finally {
        	closeSession(null, null, conn, session);
		}
    }

    /**
     * Works on the caller's connection but commits on it itself, so the insert is committed before
     * any commit by the caller. SQL errors are printed and swallowed.
     */
    @Override
    public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn, Integer projectId, String userName) throws Exception {
        String database=setDatabase(projectId);
    	PreparedStatement pst = null;

        ResultSet rSet = null;

        try {
            pst = null;
            String storeString = "insert into "+database+".requirement(rqid,project_id,name,covered,author," +
                    "created_date,created_user,priority,type,review,parent_id,level," +
                    "description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            pst = conn.prepareStatement(storeString);

            // The fifteen bindings must follow the column order of the insert string.
            pst.setInt(1, node.getRqid());
            pst.setInt(2, projectId);
            pst.setString(3, node.getName());
            // The covered column is filled from the node's status.
            pst.setInt(4, node.getStatus());
            // The user name fills both author and created_user.
            pst.setString(5, userName);
            pst.setDate(6, node.getDate());
            pst.setString(7, userName);
            pst.setInt(8, node.getProirity());
            pst.setInt(9, node.getType());
            pst.setInt(10, node.getReview());
            pst.setInt(11, node.getParentRqid());
            pst.setInt(12, node.getLevel());
            pst.setString(13, node.getDescription());
            pst.setString(14, node.getTheme());
            pst.setString(15, node.getAccessoryName());
            log.info(storeString);
            pst.execute();
            conn.commit();


        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
        	closeSession(rSet, pst, conn, null);
        }
    }


    @Override
    public Vector<String> getAllGroupName(Integer projectid) throws Exception {
        Vector<String> vc=null;
        Session session=openSession();
        Connection conn=session.connection();
        vc=setDAO.getAllGroupName(conn, projectid);
        closeSession(null, null, conn, session);
        return vc;
    }
    /**
     * 将需求模块导入到用例集中
     */
	@Override
    public boolean addSetGuid(TestSet set,Vector<String> caseName,Integer projectid) {
        Session session =null;
        Connection conn=null;
        try {
            // Each import creates a new set named "Set" plus the allocated index. For example,
            // index 12 gives "Set12".
            int tableId = sysdao.increaseTranIndex("set_allset",projectid);
            session =openSession();
            conn=session.connection();
            conn.setAutoCommit(false);
            String tablename = "Set" + tableId;
            set.setSetName(tablename);
            set.setTypeTest("allset_set");
            setDAO.addLeaf(set, conn,projectid);

            List<TestSet> tcs = new ArrayList<TestSet>();
                // One case is looked up per name, in the order of caseName. An empty vector still
                // creates an empty set.
                for (int j=0; j<caseName.size(); j++){
                    tcs.add(tcdao.getCaseInfo(caseName.get(j),conn,projectid));
                }
            if (tcs != null && tcs.size() > 0) {
                int len = tcs.size();
                for (int i = 0; i < len; i++) {
                    TestSet tc = tcs.get(i);
                    // The original name is kept as clazz, and the position is appended to the
                    // name. For example, "login" at position 2 becomes "login2", so a repeated
                    // case name still gets a distinct entry.
                    tc.setClazz(tc.getName());
                    tc.setName(tc.getName() + i);
                    tc.setType(0);
                    setDAO.addCaseToSet(set, tc, conn,projectid);
                    setDAO.commitCaseArgToSet(set, tc, conn,projectid);
                }
            }
            conn.commit();
        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }finally {
        	closeSession(null, null, conn, session);
		}
        // Always returns false, whether or not the commit happened.
        return false;
    }
	    /**
		 * 查询属于需求跟踪的场景和用例
		 */
		@Override
		public List querySceneCase(String reqid,Integer projectId) throws Exception{
			Session session = null;
            Connection conn = null;
            List list=new JSONArray();
			StringBuffer sbSQL=new StringBuffer();
			// reqid must be numeric. Integer.parseInt throws NumberFormatException before any
			// connection is opened.
			String strdatebase=setDatabase(projectId);
			
			// The left join keeps scenes that have no cases; such rows carry NULL case columns.
			// Rows are ordered by scene id.
			sbSQL.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name, ")
			.append(" cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
			.append(" from (select fk_req_id,scene_name,pk_id from ").append(strdatebase).append(".tc_req_scene ")
			.append("where project_Id = ")
			.append(projectId).append(" and fk_req_id = ").append(Integer.parseInt(reqid)).append(") sc")
			.append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from ")
			.append(strdatebase).append(".allcase where project_Id =").append(projectId)
			.append(") cs on sc.pk_id = cs.fk_scene_id")
			.append(" order by sc.pk_id");
			
			Statement stmt = null;
            ResultSet rSet = null;
			try {
				session=openSession();
	            conn=session.connection();
	            stmt = conn.createStatement();
	            
	            rSet = stmt.executeQuery(sbSQL.toString());
	            log.info("SQL querySceneCase"+sbSQL.toString());
	            while(rSet.next()){
	            	JSONObject map=new JSONObject();
	            	map.put("reqId", rSet.getInt("fk_req_id"));
	            	map.put("sceneName", rSet.getString("scene_name"));
	            	map.put("caseId", rSet.getInt("pk_id"));
	            	// A scene without cases has a NULL name, which is reported as an empty string.
	            	map.put("caseName", rSet.getString("name")==null?"":rSet.getString("name"));
	            	map.put("caseDesc", rSet.getString("description"));
	            	map.put("caseRBT", rSet.getString("case_RBT"));
	            	map.put("isInvalidate", rSet.getInt("is_Invalidation"));
	            	map.put("audState", rSet.getString("auditing_state"));
	            	list.add(map);
	            }
			} catch (SQLException sqle) {
				// SQL errors are only logged, and the rows collected so far are returned.
				log.error("SQL querySceneCase"+sbSQL.toString()+sqle.getMessage());
			} finally {
	        	try {
	        		if (rSet!=null){
	        			rSet.close();
	        		}
	        	}catch (Exception e) {
	        		
	        	}
	        	try {
	        		if (stmt!=null){
	        			stmt.close();
	        		}
	        	}catch (Exception e) {
	        		
	        	}
	          	closeSession(null, null, conn, session);
			}
			return list;
		}

    @Override
    public Vector<String[]> getHistoryUpdate(int rqid,Integer projectid,String update_date) throws Exception {
        Vector<String[]> vc=null;
        Session session=null;
    	Connection conn=null;
        try {
        	session = openSession();
        	conn=session.connection();
            RequirementTreeNode node=new RequirementTreeNode();
            node.setRqid(rqid);
            vc=getHistoryUpdate(node, conn, projectid,update_date);
        }
        finally {
        	closeSession(null, null, conn, session);
		}
        return vc;
    }

    @Override
    public Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection conn, Integer projectId,String update_date) throws Exception {
        String database=setDatabase(projectId);
        Statement stmt = null;
        ResultSet rSet = null;
        StringBuffer sql=new StringBuffer();
        Vector<String[]> vector=new Vector<String[]>();
        try {
            // An empty string counts as no date. Only then is there no placeholder, so parameter 1
            // exists only when byDate.
            boolean byDate = update_date != null && !"".equals(update_date);
            sql.append(" select update_field,initial_value,update_value,update_date,update_author from ").append(database).append(".tc_req_history where");
            if(byDate){
	           	sql.append(" update_date=TIMESTAMP(?) and ");
            }
            // Project and requirement ids are concatenated. Only the date is bound.
            sql.append(" PROJECT_ID=").append("'").append(projectId).append("'").append(" and fk_req_id = ").append(node.getRqid());
            log.info(sql);
            PreparedStatement pst = conn.prepareStatement(sql.toString());
            stmt = pst;
            if (byDate) {
                pst.setString(1, update_date);
            }
            rSet = pst.executeQuery();
            while (rSet.next()) {
                String updateField = rSet.getString("update_field");
                String intialValue = rSet.getString("initial_value");
                String updateValue = rSet.getString("update_value");
                String updateAuthor = rSet.getString("update_author");
                Date updateDate = rSet.getDate("update_date");
                // The array order is field, initial value, new value, author, date, which is not
                // the select order. java.sql.Date.toString gives year-month-day only, so the time
                // of day is dropped.
                String[]strArray={updateField,intialValue,updateValue,updateAuthor,updateDate.toString()};
                vector.add(strArray);
            }
        } catch (SQLException sqle) {
        	sqle.printStackTrace();
        	log.error("getHistoryUpdate error "+sqle);
        }finally {
        	try {
            	rSet.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
        return vector;
    }

    @Override
    public boolean deleteHirstory(int reqid, Integer projectid, String date) {
    	Session session=null;
    	Connection conn=null;
    	PreparedStatement pstmt=null;
        try {
            session=openSession();
            conn=session.connection();
            RequirementTreeNode node=new RequirementTreeNode();
            node.setRqid(reqid);
            // The empty statement only carries the connection. It runs the undated delete and
            // yields the connection for the dated one.
            pstmt=conn.prepareStatement("");
            deleteHistoryFromDB(node,pstmt,date, projectid);
            conn.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally {
        	closeSession(null,pstmt, conn, session);
		}
        // True whenever no exception escapes. SQL errors inside deleteHistoryFromDB are swallowed
        // there, so true does not prove rows were deleted.
        return true;
    }

    @Override
    public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt, String date, Integer projectId) throws Exception {
        //delete history

        String database=setDatabase(projectId);
        String exeStr="";
        // A null date deletes all history of the requirement in the project. Otherwise only rows
        // whose update_date equals the date are deleted.
        if (date!=null){
            exeStr = " delete from "+database+".tc_req_history"+ " " +
                    "where PROJECT_ID="+projectId+" and fk_req_id = " + "'" + node.getRqid() +"'"+
                    " and update_date = ?";
        }else {
            exeStr = " delete from "+database+".tc_req_history"+ " " +
                    "where PROJECT_ID="+projectId+" and fk_req_id = " + "'" + node.getRqid() +"'";
        }

        try {
            if (date!=null){
                // the date is bound as a parameter on a statement of the same connection
                PreparedStatement deleteStmt = pstmt.getConnection().prepareStatement(exeStr);
                try {
                    deleteStmt.setString(1, date);
                    deleteStmt.execute();
                } finally {
                    deleteStmt.close();
                }
            }else {
                pstmt.execute(exeStr);
            }
        } catch (SQLException sqle) {
            log.error("deleteHistoryFromDB error "+exeStr);
            sqle.printStackTrace();
        }
    }

    @Override
    public void updateRequirementStatus(RequirementTreeNode node, Vector vecReqHis) throws Exception {
    	Session session=null;
    	Connection conn=null;
    	Integer projectid=node.getProjectId();
        try {
        	// A null or empty vector does nothing and opens no session.
        	if (vecReqHis!=null&&vecReqHis.size()>0){
	            // One block of history ids is requested for all entries. The entries then take
	            // pkId, pkId+1, … in vector order; for example, a start of 40 and three entries
	            // give 40, 41 and 42.
	            int pkId=sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), projectid.intValue());
	            List<ReqHistoryModel> addReqList=new ArrayList<ReqHistoryModel>();
	            session=openSession();
	            conn=session.connection();
	            conn.setAutoCommit(false);
	            for (int i=0;i<vecReqHis.size();i++){
	                // Every element must be a HistoryModel. Any other type throws
	                // ClassCastException, which rolls back the status updates and history inserts
	                // together.
	                HistoryModel hisModel = (HistoryModel)vecReqHis.get(i);
	
	                updateRequirementStatus(hisModel.getIndex(), node, conn);
	
	                ReqHistoryModel model=fillModel(node, pkId++, hisModel);
	                addReqList.add(model);
	            }
	            addHistoryByField(conn, addReqList,projectid);
	            conn.commit();
        	}
        }catch (Exception ex) {
            conn.rollback();
            ex.printStackTrace();
        }finally {
        	closeSession(null, null, conn, session);
		}
    }

	@Override
	public List getReqList(int reqid,Integer projectid,String lang) throws Exception {
		Session session=null;
    	Connection conn=null;
    	try {
    		session=openSession();
    		conn=session.connection();
    		return getReqInfo(reqid, conn, projectid,lang);
    	}finally {
    		closeSession(null, null, conn, session);
		}
	}

	/**
	 * Returns an empty list when no row matches, and null when any exception occurs. The
	 * connection stays open for the caller.
	 */
	public List getReqInfo(int rqid, Connection conn, Integer projectId, String lang) throws Exception{
		String database=setDatabase(projectId);
		Statement stmt=null;
		ResultSet rs=null;
		try {
			String sql="select NAME,THEME,COVERED,PRIORITY,TYPE," +
					"REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from "+database+".requirement " +
							"where project_id='"+projectId+"' and RQID="+rqid;
			stmt=conn.createStatement();
			List list=new ArrayList();
			rs=stmt.executeQuery(sql);
			// The nine entries are name, theme, cover label, priority label, type label, review
			// label, RBT, description, and the raw review number.
			if (rs.next()){
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				// Stored codes index the label arrays directly. A code outside an array's range
				// throws, and the method then returns null.
				list.add(RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);
				list.add(RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
				// A NULL or empty REQ_RBT is reported as "0".
				String rbt=rs.getString("REQ_RBT")==null?"0":rs.getString("REQ_RBT");
				list.add(rbt.equals("")?"0":rbt);
				list.add(rs.getString("DESCRIPTION"));
				list.add(Integer.valueOf(rs.getInt("REVIEW")));
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
        	try {
        		rs.close();
    			stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	@Override
	public List querySceneCaseBug(int type, int fkId,int projectId) throws Exception{
		String database=setDatabase(projectId);
		Session session = null;
        Connection conn = null;
        List list=new JSONArray();
		StringBuffer sbSQL=new StringBuffer();
		// The inner joins keep only cases that have at least one bug. The label joins are left
		// joins, so a missing label gives a null description.
		sbSQL.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ")
		.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ")
		.append(" user_reporter.username reporter,user_handler.username handler from ")
		.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ")
		.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ")
		.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ")
		.append(" from ").append(database).append(".tc_req_scene sc,").append(database).append(".allcase cs,").append(database).append(".bug_table bug ")
		.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ")
		.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ")
		.append(" left join ").append(database).append(".tx_pklistmemo memo_resolution ")
		.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ")
		.append(" left join ").append(database).append(".tx_pklistmemo memo_status ")
		.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ")
		.append(" left join ").append(database).append(".tx_pklistmemo memo_severity ")
		.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id=").append(-1)
		.append(" left join ").append(database).append(".tx_pklistmemo memo_priority ")
		.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ")
		.append(" left join  ").append(database).append(".user_table user_reporter ")
		.append(" on  scene_case.reporter_id = user_reporter.id ")
		.append(" left join  ").append(database).append(".user_table user_handler ")
		.append(" on  scene_case.handler_id = user_handler.id ")
		.append(" where scene_case.project_id = '").append(projectId);
		// Type 1 filters by scene id; any other value filters by requirement id. Both branches
		// close the quote opened after project_id.
		if (type==1){
			sbSQL.append("' and scene_case.scene_id = ").append(fkId);
		}else {
			sbSQL.append("' and scene_case.fk_req_id = ").append(fkId);
		}
		Statement stmt = null;
        ResultSet rSet = null;
		try {
			session=openSession();
            conn=session.connection();
            stmt = conn.createStatement();
            
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL querySceneCaseBug"+sbSQL.toString());
            while(rSet.next()){
            	JSONObject map=new JSONObject();
            	map.put("sceneId", rSet.getInt("scene_id"));
            	map.put("sceneName", rSet.getString("scene_name"));
            	map.put("caseId", rSet.getInt("case_id"));
            	map.put("caseName", rSet.getString("name"));
            	map.put("bugId", rSet.getString("bug_new_id"));
            	map.put("bugAlias", rSet.getString("alias"));
            	map.put("statusDesc", rSet.getString("status_desc"));
            	map.put("resoDesc", rSet.getString("reso_desc"));
            	map.put("severityDesc", rSet.getString("severity_desc"));
            	map.put("priorityDesc", rSet.getString("priority_desc"));
            	map.put("dateSubmitted", rSet.getDate("date_submitted").toString());
            	map.put("lastUpdated", rSet.getDate("last_updated").toString());
            	map.put("reporter", rSet.getString("reporter"));
            	map.put("handler", rSet.getString("handler"));
            	list.add(map);
            }
		} catch (SQLException sqle) {
			// SQL errors are logged at debug level only, and the rows collected so far are
			// returned.
			log.debug("SQL querySceneCaseBug"+sbSQL.toString());
		} finally {
        	try {
        		if (rSet!=null){
        			rSet.close();
        		}
        	}catch (Exception e) {
        		
        	}
        	try {
        		if (stmt!=null){
        			stmt.close();
        		}
        	}catch (Exception e) {
        		
        	}
          	closeSession(null, null, conn, session);
		}
		return list;
	}
	@Override
	public JSONArray loadUsers(JSONObject param){
		 JSONArray jsonList = new JSONArray();
	     JSONObject jsonObj = null;
		 // param must hold projectId.
		 String database=setDatabase(param.getInt("projectId"));
		 Session session=null;
		 Connection conn=null;
		 Statement stmt = null;
		 ResultSet rSet = null;
		 try {
			 session=openSession();
			 conn=session.connection();
			 stmt = conn.createStatement();
			 String sql="select id,username from "+database+".user_table";
			 rSet = stmt.executeQuery(sql);
			 while(rSet.next()){
				 if (jsonObj==null){
					 jsonObj= new JSONObject();
				 }
				 // Columns are read by position, matching the order in the select.
				 jsonObj.put("id", rSet.getInt(1));
				 jsonObj.put("username", rSet.getString(2));
				 jsonList.add(jsonObj);
				 
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally {
		        closeSession(rSet,stmt, conn, session);
		 }
		 return jsonList;
	}
	@Override
	public JSONArray loadUsePointByRqId(JSONObject param){
		 JSONArray jsonList = new JSONArray();
	     JSONObject jsonObj = null;
		 String database=setDatabase(param.getInt("projectId"));
		 Session session=null;
		 Connection conn=null;
		 Statement stmt = null;
		 ResultSet rSet = null;
		 try {
			 session=openSession();
			 conn=session.connection();
			 // select * is read by position, so the first four columns of REQUIREMENT_USEPOINT
			 // must be id, name, remark and rqId, in that order.
			 String sql="select * from "+database+".REQUIREMENT_USEPOINT" +
			 		" where rqId=? order by id";
			 PreparedStatement pst = conn.prepareStatement(sql);
			 stmt = pst;
			 // rqId is bound as a string even though it is read back as an int. Rows come ordered
			 // by id.
			 pst.setString(1, param.getString("rqId"));
			 rSet = pst.executeQuery();
			 while(rSet.next()){
				 if (jsonObj==null){
					 jsonObj= new JSONObject();
				 }
				 jsonObj.put("id", rSet.getInt(1));
				 jsonObj.put("useName", rSet.getString(2));
				 jsonObj.put("useRemark", rSet.getString(3));
				 jsonObj.put("rqId", rSet.getInt(4));
				 
				 jsonList.add(jsonObj);
				 
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally {
		        closeSession(rSet,stmt, conn, session);
		 }
		 return jsonList;
	}
}
