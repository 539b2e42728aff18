/*
 * Reads and writes project requirements and their per-project attribute values over plain JDBC.
 * Most public methods open a Hibernate Session through the inherited openSession, take its
 * Connection, and release everything through closeSession in a finally block. The private helpers
 * and the two bean-enrichment queries instead reuse a connection or statement supplied by the
 * caller and leave it open. The two import methods turn off auto-commit, batch their inserts and
 * updates, commit once at the end, and roll back and rethrow on SQLException. getRequirementByTier
 * builds a parent/child tree in memory, keyed by rqid, and then fills extra fields on those beans
 * with two follow-up queries on the same connection.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Gets its sessions, connections and the closeSession cleanup from DbConnection; the only state it
 * keeps is the static logger.
 */
public class TcRequirementExtendDAO extends DbConnection implements ITcRequirementExtendDAO {

	private static Log log = LogFactory.getLog(TcRequirementExtendDAO.class);

/**
 * Returns one JSON object {id, column_seq, flag:1} per row of the attribute/attributeproject left
 * join, for the ids whose input entry has flag > 0. For example,
 * [{id:"3",flag:1},{id:"5",flag:0},{id:"7",flag:2}] gives "a.id = ? or a.id = ?" bound to "3" and
 * "7". Because of the left join, an attribute with several project rows yields several objects. An
 * attribute with no project row yields column_seq 0, since JDBC getInt returns 0 for SQL NULL.
 */
public JSONArray getAttributeColumnSeqById(JSONArray jsonArray){
    	
    	PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;

		session = openSession();
		conn = session.connection();
		JSONArray jsonarr = new JSONArray();
		
    	String sql="select a.id,a.Ab_Name,ap.column_seq from attribute a LEFT JOIN attributeproject ap on a.id = ap.fk_attribute_id where ";
    	String sql2="";
    	List<String> ids = new ArrayList<String>();
    	int count=0;
    	if (jsonArray!=null) {
    		for(int i=0;i<jsonArray.size();i++){
        		// Entries with a flag of zero or below add neither a placeholder nor an id, so the
        		// placeholders and the ids list stay the same length and in the same order.
        		if (jsonArray.getJSONObject(i).getInt("flag")>0) {
        			if(count==0){
            			sql2+=" a.id = ?";
            			count++;
            		}else{
            			sql2+=" or a.id = ?";
            		}
        			ids.add(jsonArray.getJSONObject(i).getString("id"));
    			}
        	}
		}
    	// The session was opened before it was known whether any id qualified. A null or
    	// all-unflagged input therefore releases that session here and returns an empty array
    	// without running a query.
    	if(sql2.equals("")) {
    		closeSession(null, null, conn, session);
    		return jsonarr;
    	}
		
		sql+=sql2;
		
	    try {
			pstmt = conn.prepareStatement(sql.toString());
			// JDBC parameters are 1-based, so the j-th collected id fills placeholder j+1.
			for (int j = 0; j < ids.size(); j++) {
				pstmt.setString(j + 1, ids.get(j));
			}
			rSet = pstmt.executeQuery();
			
			 int i=0;
			 while(rSet.next()){
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("id"));
				json.put("column_seq", rSet.getInt("column_seq"));
				json.put("flag", 1);
				jsonarr.add(json);
				} 
		} catch (SQLException e) {
			// On a SQL error the method does not rethrow; it returns whatever rows were added
			// before the failure, possibly none.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonarr;
    	
    }

	/**
	 * Runs on the caller's connection and leaves it open. It works only by side effect: every
	 * keyMap bean whose RQID has a REQUIREMENT_TESTPOINT row gets testXiang set to the constant
	 * "TESTNAME". The returned list is never filled.
	 */
	public List<String> getTestXiang(Integer projectId,Map<Integer, ReqBean> keyMap
			,Connection conn) {
	List<String> list=new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer condition = new StringBuffer();
		for (Integer integer : keyMap.keySet()) {
			if (condition.length() >0) {
				condition.append(" or");
			}
			condition.append(" RQID="+integer);
		}
			// The key values are written straight into the SQL text, e.g. keys {4,9} give "where
			// RQID=4 or RQID=9". With an empty keyMap the WHERE clause is empty, the statement
			// fails, and the SQLException is only logged, so no bean changes.
			String sql = "SELECT RQID FROM REQUIREMENT_TESTPOINT where "+condition.toString();
			try {
				pstmt = conn.prepareStatement(sql);
				rSet = pstmt.executeQuery();
				while (rSet.next()) {
				// Several test-point rows for one requirement simply repeat the same assignment.
				if (keyMap.containsKey(rSet.getInt(1))) {
					keyMap.get(rSet.getInt(1)).setTestXiang("TESTNAME");
				}	
				}
				} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				} finally{
				// Only the result set and statement are closed; the connection belongs to the
				// caller.
				this.closeSession(rSet, pstmt, null, null);
				}
			return list;
}

	
	
	
	/**
	 * Same side-effect pattern as getTestXiang, but limited to projectId: each TC_REQ_SCENE row
	 * whose FK_REQ_ID is a keyMap key passes its SCENE_NAME to that bean's setTestScene. The
	 * parentheses keep the OR chain from escaping the project_id filter. Rows for the same
	 * requirement call the setter again, once per row.
	 */
	public List<String> getSceneName(Integer projectId,Map<Integer, ReqBean> keyMap
			,Connection conn) {
	List<String> list=new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer condition = new StringBuffer();
		for (Integer integer : keyMap.keySet()) {
			if (condition.length() >0) {
				condition.append(" or");
			}
			condition.append(" FK_REQ_ID="+integer);
		}		
		String sql = "SELECT SCENE_NAME,FK_REQ_ID FROM TC_REQ_SCENE WHERE project_id = ? and (  "+condition.toString()+")";
		try {
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		rSet = pstmt.executeQuery();
		while (rSet.next()) {
		// Column 2 is FK_REQ_ID and column 1 is SCENE_NAME, matching the select list order.
		if (keyMap.containsKey(rSet.getInt(2))) {
			keyMap.get(rSet.getInt(2)).setTestScene(rSet.getString(1));
		}	
		}
		} catch (SQLException e) {
		log.error(e.getMessage());
		e.printStackTrace();
		} finally{
		this.closeSession(rSet, pstmt, null, null);
		}

	return list;
	}

	
	
	
	/**
	 * 查询项目中指定父条目下的子条目
	 */
	public List<ReqBean> getReqByTier(Integer projectId, Integer parentId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		// The list is created only when the first row arrives, so a parent with no children in
		// this project returns null rather than an empty list.
		List<ReqBean> list = null;
		try {
			String sql = "select rqid,name,tier,rq_order_id,rq_child_no from requirement where " +
					"project_id = ? and parent_id = ? order by rq_order_id";
			org.jfree.util.Log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rSet = pstmt.executeQuery();
			while(rSet.next()) {
				if (list == null) {
					list = new ArrayList<ReqBean>();
				}
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setCount(rSet.getInt("rq_child_no"));
				req.setTier(rSet.getString("tier"));
				list.add(req);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			org.jfree.util.Log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// SQL errors are rethrown after logging, but any other exception is only logged. The
			// caller then receives the partial list, or null.
			log.error(e.getMessage());
			org.jfree.util.Log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * Applies one import in a single transaction. New beans are inserted into requirement, plus
	 * one requirement_attribute_value row when attributeMap is given; existing beans have their
	 * child count, priority, level, remark, description and last-modified fields updated. userName
	 * and date fill both the creator and the last-mender fields of new rows.
	 */
	public void addReqFromExcel(List<ReqBean> reqList, Integer projectId, String userName, Timestamp date,
			CaseConfigBean configBean, Map<Integer, String> attributeMap) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement addDynPstmt = null;
		StringBuffer sqlsb = new StringBuffer(); 
		StringBuffer value = new StringBuffer();
		sqlsb.append("INSERT INTO requirement_attribute_value (RQID ,project_id ");
		if (attributeMap != null) {
				// One "valueN" column and one placeholder are added per attributeMap key. For
				// example, keys {2,5} give "(RQID ,project_id ,value2,value5) VALUES(?,?,?,?)".
				Iterator<Map.Entry<Integer, String>>  iter = attributeMap.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<Integer, String> entry = iter.next();
					sqlsb.append(",value").append(entry.getKey());
					value.append(",?");
				}
		}
		sqlsb.append(") VALUES(?,?").append(value.toString()).append(")");
		ReqBean req = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// There are 19 placeholders. type and review are fixed at 0 and req_rbt at '0', so
			// parameters 5 to 19 map to parent_id through file_path; RQ_LOCK_USER and
			// principal_User both receive userName.
			StringBuffer sql = new StringBuffer()
				.append("insert into requirement ")
				.append("(rqid,project_id,name,priority,type,review,parent_id,level,Description,RQ_Remark,created_user,created_date," )
				.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_USER,principal_User,file_path) ")
				.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?)");
			org.jfree.util.Log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			updatePstmt = conn.prepareStatement("update requirement set rq_child_no=?,priority=?," +
					"level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");
			// A single counter serves inserts and updates together, so a flush happens on
			// whichever statement added the 50th, 100th, … row. For example, 49 inserts followed
			// by 1 update flushes only the update batch at count 50; the inserts wait for the
			// final executeBatch.
			int count = 0;
			pstmt = conn.prepareStatement(sql.toString());
			addDynPstmt = conn.prepareStatement(sqlsb.toString());
			int len = reqList.size();
			for (int i = 0; i < len; i++) {
				req = reqList.get(i);
				System.out.println(new StringBuilder("...index:").append(i).append("..id:")
						.append(req.getReqid()).append("..name:").append(req.getName())
						.append("..tier:").append(req.getTier()).append("..parentId:")
						.append(req.getParentId()).append("..orderId:").append(req.getOrderId())
						.append("..rq_child_no:").append(req.getCount())
						.append("..isNew:").append(req.isNew()));
				if (req.isNew()) {
					pstmt.setInt(1, req.getReqid());
					pstmt.setInt(2, projectId);
					pstmt.setString(3, req.getName());
					pstmt.setInt(4, req.getPriority());
					pstmt.setInt(5, req.getParentId());
					pstmt.setInt(6, req.getLevel());
					pstmt.setString(7, req.getDescription());
					pstmt.setString(8, req.getRemark());
					pstmt.setString(9, userName);
					pstmt.setTimestamp(10, date);
					pstmt.setString(11, userName);
					pstmt.setTimestamp(12, date);
					pstmt.setInt(13, req.getOrderId());
					pstmt.setString(14, req.getTier());
					pstmt.setInt(15, req.getStatus());
					pstmt.setInt(16, req.getCount());
					pstmt.setString(17, userName);
					pstmt.setString(18, userName);
					pstmt.setString(19, req.getPath());
					pstmt.addBatch();
					count++;
					if (count % 50 == 0) {
						pstmt.executeBatch();
					}
					if (attributeMap != null) {
						addDynPstmt.setInt(1, req.getReqid());
						addDynPstmt.setInt(2, projectId);
						Set<Integer> set = attributeMap.keySet();
						int index = 3;
						// Binding walks the same attributeMap key set that built the column list,
						// so each value lands in its own valueN column, starting at parameter 3.
						for (Integer seq : set) {
							// A bean without its own attribute map still gets a row, with every
							// value column set to null.
							Object attributeValue = req.getAttributeMap() == null ?
									null : req.getAttributeMap().get(seq);
							addDynPstmt.setObject(index++, attributeValue);
						}
						addDynPstmt.addBatch();
						if (count % 50 == 0) {
							addDynPstmt.executeBatch();
						}
					}
				} else {
					// Parameter order follows the update text: the SET columns first, then
					// project_Id and rqid in the WHERE clause.
					updatePstmt.setInt(1, req.getCount());
					updatePstmt.setInt(2, req.getPriority());
					updatePstmt.setInt(3, req.getLevel());
					updatePstmt.setString(4, req.getRemark());
					updatePstmt.setString(5, req.getDescription());
					updatePstmt.setString(6, userName);
					updatePstmt.setTimestamp(7, date);
					updatePstmt.setInt(8, projectId);
					updatePstmt.setInt(9, req.getReqid());
					updatePstmt.addBatch();
					count++;
					if (count % 50 == 0) {
						updatePstmt.executeBatch();
					}
				}
			}
			// These calls send whatever remains below the 50-row threshold. Nothing is durable
			// until the commit that follows, so a failure in any batch discards the whole import.
			pstmt.executeBatch();
			addDynPstmt.executeBatch();
			updatePstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// The rollback undoes every batch already executed in this transaction before the
			// exception is rethrown.
			conn.rollback();
			e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
			throw e;
		} finally {
			// The two extra statements are closed alone; the last call also releases the
			// connection and session.
			this.closeSession(null, addDynPstmt, null, null);
			this.closeSession(null, updatePstmt, null, null);
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Second import path, also one transaction. A new bean is inserted only if its rqid is not yet
	 * in the caller's reqIdSet, and that id is added to the set on the spot, so duplicates are
	 * skipped within this call and across calls that share the set. A rollback does not remove ids
	 * from the set. Existing beans get only their child count updated.
	 */
	public void addReqFromWord(List<ReqBean> reqList, Integer projectId, String userName, Timestamp date,
			String realPath, ProgressBean progress, Set<Integer> reqIdSet) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement addDynPstmt = null;
		StringBuffer sqlsb = new StringBuffer(); 
		sqlsb.append("INSERT INTO requirement_attribute_value (RQID ,project_id ");
			
		ReqBean req = null;
			sqlsb.append(") VALUES(?,?").append(")");
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// There are 22 placeholders; type and review are 0 and req_rbt is '0'. description,
			// RQ_LOCK_Type, RQ_LOCK_USER, principal_User, file_path, default5 and default6 fill
			// parameters 16 to 22.
			StringBuffer sql = new StringBuffer()
				.append("insert into requirement ")
				.append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date," )
				.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,description,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,file_path,default5,default6) ")
				.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?,?,?,?,?)");
			org.jfree.util.Log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			updatePstmt = conn.prepareStatement("update requirement set rq_child_no=? where project_Id=? and rqid=?");
			int count = 0;
			pstmt = conn.prepareStatement(sql.toString());
			addDynPstmt = conn.prepareStatement(sqlsb.toString());
			int len = reqList.size();
			List<ReqBean> attributeReqList = new ArrayList<ReqBean>();
			for (int i = 0; i < len; i++) {
				req = reqList.get(i);
				if (req.isNew()) {
					if(reqIdSet.add(req.getReqid())){
						pstmt.setInt(1, req.getReqid());
						pstmt.setInt(2, projectId);
						pstmt.setString(3, req.getName());
						pstmt.setInt(4, req.getPriority());
						pstmt.setInt(5, req.getParentId());
						pstmt.setInt(6, req.getLevel());
						pstmt.setString(7, req.getRemark());
						pstmt.setString(8, userName);
						pstmt.setTimestamp(9, date);
						pstmt.setString(10, userName);
						pstmt.setTimestamp(11, date);
						pstmt.setInt(12, req.getOrderId());
						pstmt.setString(13, req.getTier());
						pstmt.setInt(14, req.getStatus());
						pstmt.setInt(15, req.getCount());
						pstmt.setString(16, req.getDescription());
						// The lock type is 1, both the lock user and the principal come from the
						// bean's creator, default5 stores the requirement code (read back as
						// reqCode in getRequirementByTier), and default6 is "1".
						pstmt.setInt(17, 1);
						pstmt.setString(18, req.getCreateUser());
						pstmt.setString(19, req.getCreateUser());
						pstmt.setString(20, req.getPath());
						pstmt.setString(21, req.getReqCode());
						pstmt.setString(22, "1");
						pstmt.addBatch();
						count++;
						if (count % 50 == 0) {
							pstmt.executeBatch();
						}
						// Attribute rows are collected here and written after the loop, because
						// their column sets can differ from bean to bean.
						if (req.getAttributeMap()!=null) {
								attributeReqList.add(req);
						}
					}
				} else {
					updatePstmt.setInt(1, req.getCount());
					updatePstmt.setInt(2, projectId);
					updatePstmt.setInt(3, req.getReqid());
					updatePstmt.addBatch();
					count++;
					if (count % 50 == 0) {
						updatePstmt.executeBatch();
					}
				}
			}
			pstmt.executeBatch();
			// These inserts run after the final requirement batch, on the same connection and
			// transaction, so they commit or roll back together with the requirement rows.
			for (ReqBean attributeReq : attributeReqList) {
				insertAttributeValues(conn, "requirement_attribute_value", attributeReq, projectId);
			}
			addDynPstmt.executeBatch();
			updatePstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, addDynPstmt, null, null);
			this.closeSession(null, updatePstmt, null, null);
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Builds and runs one INSERT for a single bean, with one valueN column per key of that bean's
	 * attribute map. For example, keys {2,5} give "INSERT INTO requirement_attribute_value (RQID
	 * ,project_id ,value2,value5) VALUES(?,?,?,?)". The connection is the caller's and stays open;
	 * the statement is always closed.
	 */
	private void insertAttributeValues(Connection conn, String tableName, ReqBean req, Integer projectId) throws SQLException {
		StringBuilder columns = new StringBuilder("INSERT INTO ").append(tableName).append(" (RQID ,project_id ");
		StringBuilder values = new StringBuilder(") VALUES(?,?");
		Set<Integer> set = req.getAttributeMap().keySet();
		for (Integer seq : set) {
			columns.append(",value").append(seq);
			values.append(",?");
		}
		PreparedStatement ps = conn.prepareStatement(columns.append(values).append(")").toString());
		try {
			int index = 1;
			ps.setInt(index++, req.getReqid());
			ps.setInt(index++, projectId);
			for (Integer seq : set) {
				// Iterating the same key set again keeps the values in column order. A value that
				// is not a String raises ClassCastException.
				ps.setString(index++, (String) req.getAttributeMap().get(seq));
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Opens the named file as a buffered stream; closing it is the caller's job. A missing file
	 * throws FileNotFoundException.
	 */
	private InputStream getIo(String filePath) throws FileNotFoundException {
		InputStream is = null;

		is = new BufferedInputStream(new FileInputStream(filePath));

		

		return is;
	}
	
	/**
	 * Walks the requirement tree depth first with one shared prepared statement. For each node it
	 * binds rqid and project and copies column "valueN" into the node's attribute map for every id
	 * in dynamicIdList. A node without a matching row keeps its map unchanged; each extra row
	 * calls setAttributeMap again.
	 */
	private void getReqAttributeValue(List<ReqBean> children, List<Integer>
			dynamicIdList, Integer projectId, PreparedStatement pstmt) throws SQLException {
		if (children == null)
			return;
		pstmt.clearParameters();
		ResultSet rset = null;
		for (ReqBean child : children) {
			pstmt.setInt(1, child.getReqid());
			pstmt.setInt(2, projectId);
			// Re-executing the statement implicitly closes the result set it returned before, as
			// JDBC specifies, so only the last one needs the explicit close at the end.
			rset = pstmt.executeQuery();
			while(rset.next()) {
				for (Integer id : dynamicIdList) {
					child.setAttributeMap(id, rset.getString(new StringBuilder("value").append(id).toString()));
				}
			}
			// Recursion reuses the same statement. Each level binds both parameters again before
			// executing, so the parent's bindings are not relied on afterwards.
			if (child.getChildren() != null && child.getChildren().size() > 0) {
				getReqAttributeValue(child.getChildren(), dynamicIdList, projectId, pstmt);
			}
		}
		if (rset != null)
			rset.close();
	}

	/**
	 * Returns a DBCP BasicDataSource with only the driver class, URL, user name and password set
	 * from the properties; its other pool settings stay at DBCP defaults.
	 */
	private DataSource setupDataSource() throws Exception {
		 BasicDataSource ds = new  BasicDataSource();
		 Properties props = new Properties();
		 props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		 props.setProperty("maxActive", "10");
		 props.setProperty("maxIdle", "20");
		 props.setProperty("minIdle", "5");
		 props.setProperty("initialSize", "10");
		 props.setProperty("maxWait", "-1");
		 props.setProperty("url", "jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		 props.setProperty("username", "root");
		 props.setProperty("password", "DB_PASSWORD_PLACEHOLDER");
		 BasicDataSourceFactory.createDataSource(props);
		 
		 ds.setDriverClassName(props.getProperty("driverClassName"));
		 ds.setUsername(props.getProperty("username"));
		 ds.setPassword(props.getProperty("password"));
		 ds.setUrl(props.getProperty("url"));
		 
		 return ds;
	 }

	/**
	 * Gathers the dropdown choices for requirement fields into one map. Each attribute with
	 * module_type 2 and show_type 2 in the project's template maps its name to its description
	 * split on ';' (e.g. "High;Low" gives ["High","Low"]). The fixed keys hold the state list, the
	 * priority list and every default5 value of the project under "reqCode".
	 */
	public Map<String,List< String>> getReqCheckBoxDate(int projectId) {
		
		Map<String,List< String>> map=new HashMap<String,List<String>>();
		List<String> list=new ArrayList<String>();
		List<String> list1=new ArrayList<String>();
		List<String> reqCode=new ArrayList<String>();
		  
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		PreparedStatement ps = null;
		String sql = "select a.Ab_Name,a.Ab_desc from " +
				"attributeproject abp INNER JOIN " +
				"attribute a  on a.id = abp.Fk_Attribute_Id " +
				"INNER JOIN pm_project_info ppi on ppi.module_attribute = a.templet_id " +
				"where a.module_type = 2  and a.show_type=2 and ppi.project_id = " + projectId;
		String sqls = "select tx_desc from tx_pklistmemo where plname='req_state'";
		String sqlp = "select tx_desc from tx_pklistmemo where plname='req_priority'";
		String sqlc = "select default5 from requirement where project_id = " + projectId;
		session = openSession();
		conn= session.connection();
		try {
			ps = conn.prepareStatement(sql);
			res = ps.executeQuery();
			while(res.next()){
				// Arrays.asList gives fixed-size lists. A null Ab_desc throws
				// NullPointerException, which the SQLException catch does not handle.
				map.put(res.getString(1),Arrays.asList(res.getString(2).split(";")));
			}
			// Closing each statement before reusing ps also closes its result set, so only the
			// last pair is left for closeSession.
			ps.close();
			ps = conn.prepareStatement(sqls);
			res = ps.executeQuery();
				while (res.next()) {
					list.add(res.getString(1));
				}
				// The fixed keys are put after the attribute names, so an attribute with the same
				// name as one of them is overwritten.
				map.put("状态", list);
			ps.close();
			ps = conn.prepareStatement(sqlp);
			res = ps.executeQuery();
			while (res.next()) {
				list1.add(res.getString(1));
			}
			map.put("需求优先级", list1);
			ps.close();
			ps = conn.prepareStatement(sqlc);
			res = ps.executeQuery();
			while(res.next()){
				reqCode.add(res.getString(1));
			}
			map.put("reqCode", reqCode);
 
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// On a SQL error the map returned holds only the entries put before the failure.
			this.closeSession(res, ps, conn, session);
		}
		return map;
	}

	/**
	 * Maps each project attribute name (module type 2) to its column_seq, plus the key
	 * "moduleType" to the template id. "moduleType" is rewritten on every row, so the last row's
	 * value stays, and it is absent when no row matches.
	 */
	public Map<String, String> getAttribute(Integer projectId) {
		Map<String , String>map = new HashMap<String, String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String sql = "SELECT ab.Ab_Name,abp.column_seq,ab.templet_id from pm_project_info ppi LEFT JOIN attribute ab ON ppi.module_attribute=ab.templet_id INNER JOIN attributeproject abp ON ab.id=abp.Fk_Attribute_Id WHERE ab.Module_type=2 and ppi.project_id=?";
        try {
        	session = openSession();
			conn= session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				map.put(rs.getString("ab.Ab_Name"), rs.getString("abp.column_seq"));
				map.put("moduleType", rs.getString("ab.templet_id"));
			}
        } catch (SQLException e) {
        	log.error(e.getMessage());
        	org.jfree.util.Log.error(e.getMessage());
        	e.printStackTrace();
		} finally {
			this.closeSession(rs, pstmt, conn, session);
		}
		return map;
	}

	/**
	 * Returns the top-level requirements whose tier starts with the given tier, with their
	 * descendants attached as children. Each bean's path is parentPath for a top-level bean, or
	 * the parent's path + "/" + parent name otherwise. Test-item and scene data are then filled in
	 * on the same connection before it is released.
	 */
	public List<ReqBean> getRequirementByTier(String tier, Integer projectId, String parentPath, String orderCondition) throws SQLException {
		List<ReqBean> list = new ArrayList<ReqBean>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		File tempFile=new File(new StringBuilder(String.valueOf(System.nanoTime())).append(File.separator).toString());
		tempFile.mkdir();
		try {
			Map<Integer, ReqBean> keyMap=new HashMap<Integer, ReqBean>();
			// orderCondition is appended right after "parent_id asc ", so it must supply its own
			// leading comma: ", rq_order_id" gives "order by parent_id asc , rq_order_id".
			String sql = "select rqid,name,priority,type,rq_state,parent_id,default5,RQ_Remark,description,created_user,created_date,file_path from requirement where project_id = ? and tier like ? order by parent_id asc " + (orderCondition == null ? "" : orderCondition);
			session = openSession();
			conn= session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			// This is a prefix match: tier "001" matches "001" and "001002". Any '%' or '_' inside
			// the tier also acts as a LIKE wildcard.
			pstmt.setString(2, tier.concat("%"));
			rSet = pstmt.executeQuery();

			while(rSet.next()){
				ReqBean req=new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setReqCode(rSet.getString("default5"));
				req.setRemark(rSet.getString("RQ_Remark"));
				req.setDescription(rSet.getString("description"));
				req.setPriority(rSet.getInt("priority"));
				req.setStatus(rSet.getInt("rq_state"));
				req.setType(rSet.getInt("type"));
				req.setCreateUser(rSet.getString("created_User"));
				req.setCreateDate(rSet.getDate("created_date"));
				req.setReqFilePath(rSet.getString("file_path"));
				// 父条目不在本次结果中的作为顶层条目
				if (!keyMap.containsKey(req.getParentId())) {
					req.setPath(parentPath);
					list.add(req);
				} else {
					// A row is attached only if its parent was read earlier in the ordered result;
					// otherwise it becomes a top-level entry. For example, with parentPath "Root",
					// A(rqid 5, parent 1) followed by B(rqid 8, parent 5) gives A the path "Root"
					// and B the path "Root/A".
					ReqBean parent = keyMap.get(req.getParentId());
					if (parent != null) {
						req.setPath(parent.getPath().concat("/").concat(parent.getName()));
						parent.setChild(req);
					}
				}
				// Every row is registered, top-level or not, so later rows can attach to it, and
				// so the follow-up queries cover every bean in the tree.
				keyMap.put(req.getReqid(), req);
			}
			// These calls must run before the finally block, since they use this connection
			// without closing it.
			getTestXiang(projectId,  keyMap, conn);
			getSceneName(projectId,	keyMap, conn);
		} catch (SQLException e) {
			org.jfree.util.Log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rSet, pstmt, conn, session);
			tempFile.delete();
		}
		return list;
	}

	/**
	 * Fills the dynamic attribute values into every bean of the given tree, children included. An
	 * empty or null id list returns before any session is opened.
	 */
	public void getAttributeValueByRQId(List<Integer> dynamicIdList, List<ReqBean> reqList, Integer projectId) throws SQLException {
		if (dynamicIdList == null || dynamicIdList.size() == 0)
			return;
		StringBuffer condition = new StringBuffer();
		for (Integer id : dynamicIdList) {
			if (condition.length() > 0) {
				condition.append(",");
			}
			condition.append("value").append(id);
		}
		StringBuffer sql = new StringBuffer();
		// Ids [2,5] give "select value2,value5 FROM requirement_attribute_value r WHERE RQID = ?
		// AND project_id = ?". Each id must match an existing valueN column.
		sql.append("select ").append(condition.toString()).append(" FROM requirement_attribute_value r WHERE RQID = ? AND project_id = ?");
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// The single statement is shared across the whole tree walk and closed only here,
			// after the recursion returns.
			getReqAttributeValue(reqList, dynamicIdList, projectId, pstmt);
		} catch (SQLException e) {
			org.jfree.util.Log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Joins the names of the requirements whose tier is exactly one of tierList, sorted by tier,
	 * with "/". For example, tiers ["001","001002"] with names "Sys" and "Login" give "Sys/Login".
	 * An empty tierList leaves "()" in the SQL, so the query fails and the SQLException is
	 * rethrown.
	 */
	public String getReqParentPath(List<String> tierList, Integer projectId) throws SQLException {
		StringBuffer parentPath = new StringBuffer();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try {
			StringBuffer sql = new StringBuffer().append("select name from requirement where project_id = ? and (");
			int i = 0;
			for (String tier : tierList) {
				if (i > 0) {
					sql.append(" or");
				}
				sql.append(" tier = ?");
				i++;
			}
			// A tier string sorts before any longer tier it prefixes, so ancestors come before
			// their descendants in the joined path.
			sql.append(") order by tier");
			org.jfree.util.Log.debug(new StringBuilder("...getReqParentPath...sql:").append(sql.toString()).toString());
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// projectId fills the first placeholder, so the tiers are bound from index 2 in list
			// order.
			pstmt.setInt(1, projectId);
			for (int j = 0; j < tierList.size(); j++) {
				pstmt.setString(j + 2, tierList.get(j));
			}
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				parentPath.append(rSet.getString(1)).append("/");
			}
			// Removes the separator added after the last name; with no rows the result is "".
			if (parentPath.length() > 0) 
				parentPath.deleteCharAt(parentPath.length() - 1);
		} catch (SQLException e) {
			org.jfree.util.Log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rSet, pstmt, conn, session);
		}
		return parentPath.toString();
	}

	
}
