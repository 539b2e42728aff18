/*
 * Reads and writes requirement rows, their Word content and their dynamic attribute values in a
 * per-project database schema over plain JDBC. Most methods get the schema name from setDatabase,
 * open their own Hibernate session, take its JDBC connection and hand result set, statement,
 * connection and session back to closeSession in finally. The tree readers link rows into parent
 * and child beans by remembering every row already read, keyed by rqid. The Excel and Word imports
 * turn off auto-commit, queue inserts and updates as JDBC batches and commit once at the end. Word
 * content travels as temporary .doc files: readers copy the default1 blob out to disk, and the
 * Word imports stream those files back into default1, pass them to JacobBean.saveToHTML and delete
 * them afterwards.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import net.sf.json.JSONArray;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcRequirementExtendDAO extends UserInfoDAO implements ITcRequirementExtendDAO {
    Logger log = Logger.getLogger(TcRequirementExtendDAO.class);

    /**
     * Accepts one identifier that starts with a letter or underscore and may contain digits,
     * underscores and dots, such as value3 or r.value3. getAttributeValueByRQId checks each
     * comma-separated field against it before the field list goes into the SELECT text. A field
     * like "value3 desc" or "1col" fails the check and raises SQLException.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
    /**
     * Matches a whole ORDER BY tail. The tail is made of identifiers, each optionally preceded by
     * a comma and optionally followed by asc or desc in any case, and the empty string also
     * matches. For example ", rq_order_id DESC, name" passes, while "rq_order_id+1" fails, and
     * getRequirementByTier then throws SQLException instead of appending the text.
     */
    private static final Pattern ORDER_ITEMS = Pattern.compile("(\\s*,?\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*\\s*");

    /**
     * Splits a comma-separated id list and trims each part, so "3, 5 ,7" becomes ["3","5","7"].
     * The array length sizes the placeholder list, so each part binds to one ? in order.
     */
    private static String[] splitIds(String ids) {
    	String[] parts = ids.split(",");
    	for (int i = 0; i < parts.length; i++) {
    		parts[i] = parts[i].trim();
    	}
    	return parts;
    }

    /**
     * Returns count question marks joined by commas, so 3 gives "?,?,?" and 0 gives an empty
     * string. It sizes the IN lists in getColumn_Seq and getDynamicAttributeNames.
     */
    private static String placeholders(int count) {
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < count; i++) {
    		sb.append(i == 0 ? "?" : ",?");
    	}
    	return sb.toString();
    }

	/**
	 * 取得需求的路径
	 * @param tierList
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String getReqParentPath(List<String> tierList,Integer projectId) throws SQLException {
		// Collects the names of all rows whose tier is one of the given tiers and joins them with
		// "/" in ascending tier order. For tiers ["001","001002"] naming "Root" and "Sub" the
		// result is "Root/Sub", and no matching row gives an empty string.
		StringBuffer parentPath = new StringBuffer();

		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rSet = null;
	    try {
	    	String database = setDatabase(projectId);

	    	// sql
	    	StringBuffer sql = new StringBuffer().append("select name from ").append(database).append(".requirement where project_id = ? and (");
	    	// i only decides whether " or" goes before each term, so two tiers give "(tier = ? or
	    	// tier = ?)".
	    	int i = 0;
	    	for (String tier : tierList) {
	    		if (i > 0) {
	    			sql.append(" or");
	    		}
		    	sql.append(" tier = ?");
		    	i++;
	    	}
	    	sql.append(") order by tier");

	    	log.debug("...getReqParentPath...sql:" + sql.toString());

			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// Parameter 1 is the project id, so the tier values are bound from index 2, in the
			// same order the loop above wrote their placeholders.
			pstmt.setInt(1,projectId);
			int index = 2;
			for (String tier : tierList) {
				pstmt.setString(index++, tier);
			}

			rSet = pstmt.executeQuery();
			while (rSet.next()) {
	    		parentPath.append(rSet.getString(1)).append("/");
	    	}
			// Drops the trailing slash left after the last appended name.
			if (parentPath.length() > 0) {
				parentPath.deleteCharAt(parentPath.length()-1);
			}
	    } catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(rSet, pstmt, conn, session);
		}

		return parentPath.toString();
	}

	/*
	 * 根据层级获得需求信息
	 */
	@Override
    public List<ReqBean> getRequirementByTier(String tier,Integer projectId,String parentPath,String orderCondition) throws SQLException {
		// Holds only the top-level requirements. Deeper rows are reached through each bean's
		// children, which are attached with setChild.
		List<ReqBean> list = new ArrayList<ReqBean>();

		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rSet = null;
	    File tempFile = new File(System.nanoTime()+File.separator);// 存放Word 的路径
	    tempFile.mkdir();
	    try {
	    	String database = setDatabase(projectId);
			Map<Integer, ReqBean> keyMap = new HashMap<Integer,ReqBean>();

			// A null orderCondition adds nothing, and any other value must match ORDER_ITEMS
			// before it is concatenated. It follows "order by parent_id asc ", so a caller passes
			// it starting with a comma, e.g. ", rq_order_id asc", to order rows within the same
			// parent.
			if (orderCondition != null && !ORDER_ITEMS.matcher(orderCondition).matches()) {
				throw new SQLException("Invalid order condition: " + orderCondition);
			}

	    	// sql
	    	String sql = "select rqid,name,priority,type,rq_state,parent_id,rq_order_id,RQ_Remark,description,created_user,created_date from "
	    			+ database + ".requirement where project_id = ? and tier like ? order by parent_id asc "+(orderCondition == null ? "" : orderCondition);

			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			// With tier X the pattern X% selects the row whose tier is X and every row whose tier
			// starts with X.
			pstmt.setString(2,tier.concat("%"));

			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
	    		req.setName(rSet.getString("name"));
	    		req.setParentId(rSet.getInt("parent_id"));
	    		req.setOrderId(rSet.getInt("rq_order_id"));
	    		req.setRemark(rSet.getString("RQ_Remark"));
	    		req.setDescription(rSet.getString("description"));
	    		req.setPriority(rSet.getInt("priority"));
	    		req.setStatus(rSet.getInt("rq_state"));
	    		req.setType(rSet.getInt("type"));
	    		req.setCreateUser(rSet.getString("created_User"));
	    		req.setCreateDate(rSet.getDate("created_date"));

	    		// Each row triggers two more queries, each on its own session, to fill the test
	    		// point names and scene names of that requirement.
	    		List<String> namelist = getTestXiang(req, projectId);
	            List<String> scene = getSceneName(req, projectId);

	            req.setTestXiang(namelist);
	            req.setTestScene(scene);

	    		// Rows arrive sorted by parent_id, and keyMap holds every row read so far by rqid.
	    		// A row whose parent has not been seen becomes a top-level entry with the caller's
	    		// parentPath; otherwise it is attached to that parent and its path extends the
	    		// parent's. Example: rqid 5 with parent 1 becomes top-level with path P; then rqid
	    		// 7 with parent 5 gets path P + "/" + the name of 5.
	    		if(!keyMap.containsKey(req.getParentId())){
					req.setPath(parentPath);
	    			list.add(req);
				}else{
					ReqBean parent = keyMap.get(req.getParentId());
					if(parent!=null){
						req.setPath(parent.getPath().concat("/").concat(parent.getName()));
						parent.setChild(req);
					}
				}

	    		// Registered after the parent check so that later rows can attach to this one. A
	    		// row whose parent is read after it stays in the top-level list.
	    		keyMap.put(req.getReqid(), req);
	    	}
	    } catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(rSet, pstmt, conn, session);
			tempFile.delete();
		}

		return list;
    }

	/**
	 * Lists the TESTNAME values linked to the requirement's rqid in the project schema. The
	 * session is opened before the try, so a failure to open it propagates. A SQLException during
	 * the query is printed, and the names read so far, possibly none, are returned.
	 */
	public List<String> getTestXiang(ReqBean req,Integer projectId) {

		List<String> list  = new ArrayList<String>();

		Session sess=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rSet=null;
		sess=openSession();
		conn=sess.connection();
		String database="";

		database = setDatabase(projectId);

		String sql="SELECT TESTNAME FROM "+database+".REQUIREMENT_TESTPOINT WHERE RQID=?";
		try {
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, req.getReqid());
			rSet=pstmt.executeQuery();
			while(rSet.next()){
				String testname=rSet.getString("TESTNAME");
				list.add(testname);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, pstmt, conn, sess);
		}
		return list;
	}


	/**
	 * Follows the same pattern as getTestXiang, reading SCENE_NAME from TC_REQ_SCENE by FK_REQ_ID.
	 * Errors are printed and a partial or empty list is returned.
	 */
	public List<String> getSceneName(ReqBean req,Integer projectId) {

		List<String> list  = new ArrayList<String>();

		Session sess=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rSet=null;
		sess=openSession();
		conn=sess.connection();
		String database="";

		database = setDatabase(projectId);

		String sql="SELECT SCENE_NAME FROM "+database+".TC_REQ_SCENE WHERE FK_REQ_ID=?";

		try {
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, req.getReqid());
			rSet=pstmt.executeQuery();
			while(rSet.next()){

				list.add(rSet.getString("SCENE_NAME"));

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, pstmt, conn, sess);
		}

		return list;
	}


	/*
	 * 根据层级获得Word需求信息
	 */
	@Override
    public List<ReqBean> getWordRequirementByTier(String tier,Integer projectId,String parentPath) throws SQLException {
		// Builds the same tree as getRequirementByTier but without test points, scenes,
		// description or caller ordering. It also copies each row's default1 blob to a .doc file.
		List<ReqBean> list = new ArrayList<ReqBean>();

		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rSet = null;
	    // The directory is named by System.nanoTime() in the working directory. It is not removed
	    // here, and the returned beans hold paths to files inside it.
	    File tempFile = new File(System.nanoTime()+File.separator);// 存放Word 的路径
	    tempFile.mkdir();
	    try {
	    	String database = setDatabase(projectId);
			Map<Integer, ReqBean> keyMap = new HashMap<Integer,ReqBean>();

	    	// sql
	    	String sql = "select rqid,name,priority,type,rq_state,parent_id,rq_order_id,RQ_Remark,created_user,created_date,default1 from "
	    			+ database + ".requirement where project_id = ? and tier like ? order by parent_id";

			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setString(2,tier.concat("%"));

			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
	    		req.setName(rSet.getString("name"));
	    		req.setParentId(rSet.getInt("parent_id"));
	    		req.setOrderId(rSet.getInt("rq_order_id"));
	    		req.setRemark(rSet.getString("RQ_Remark"));
	    		req.setPriority(rSet.getInt("priority"));
	    		req.setStatus(rSet.getInt("rq_state"));
	    		req.setType(rSet.getInt("type"));
	    		req.setCreateUser(rSet.getString("created_User"));
	    		req.setCreateDate(rSet.getDate("created_date"));

	    		try {
	    			// Each file gets its own nanoTime name inside the directory, and its path is
	    			// set on the bean before the blob is read. A row with a null default1
	    			// therefore still carries a path to a file that was never written, and
	    			// addReqFromWord and updateFromWord test exists() for that case.
	    			File wf = new File(tempFile.getAbsolutePath()
	    					.concat(File.separator).concat(
	    							System.nanoTime() + ".doc"));
	    			req.setWordFilePath(wf.getAbsolutePath());

	    			InputStream is = rSet.getBinaryStream("default1");
	    			if (is != null) {
	    				FileOutputStream fos = new FileOutputStream(wf);
	    				byte[] bufferer = new byte[8192];
	    				int readCount;
	    				// Copies in 8 KB chunks until read returns -1.
	    				while ((readCount = is.read(bufferer)) != -1) {
	    					fos.write(bufferer, 0, readCount);
	    				}

	    				is.close();
	    				fos.flush();
	    				fos.close();
	    			}
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}

	    		if(!keyMap.containsKey(req.getParentId())){
					req.setPath(parentPath);
	    			list.add(req);
				}else{
					ReqBean parent = keyMap.get(req.getParentId());
					if(parent!=null){
						req.setPath(parent.getPath().concat("/").concat(parent.getName()));
						parent.setChild(req);
					}
				}
	    		keyMap.put(req.getReqid(), req);
	    	}
	    } catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(rSet, pstmt, conn, session);
		}

		return list;
    }

    @Override
	/*
	 * 根据层级获得Word需求信息
	 */
	public File getWordCurrentRequirementByTier(String tier,
			Integer projectId) throws SQLException {
    	// Returns the Word file of the requirement whose tier equals the argument exactly. With no
    	// matching row it returns null; with a null default1 it returns a File that does not exist
    	// on disk.
    	File f = null;
    	 Session session = null;
 	    Connection conn = null;
 	    PreparedStatement pstmt = null;
 	    ResultSet rSet = null;
 	    File tempFile = new File(System.nanoTime()+File.separator);// 存放Word 的路径
 	    tempFile.mkdir();
 	    try {
 	    	String database = setDatabase(projectId);

 	    	// sql
 	    	String sql = "select rqid,name,priority,type,rq_state,parent_id,rq_order_id,RQ_Remark,created_user,created_date,default1 from "
 	    			+ database + ".requirement where project_id = ? and tier = ? order by parent_id";

 			session = openSession();
 			conn = session.connection();
 			pstmt = conn.prepareStatement(sql);
 			pstmt.setInt(1,projectId);
 			pstmt.setString(2,tier);

 			rSet = pstmt.executeQuery();
 			// Only the first matching row is read.
 			if (rSet.next()) {
 				try {
 	    			f = new File(tempFile.getAbsolutePath()
 	    					.concat(File.separator).concat(
 	    							System.nanoTime() + ".doc"));
 	    			System.out.println("临时文件路径："+f.getAbsolutePath());
 	    			InputStream is = rSet.getBinaryStream("default1");
 	    			if (is != null) {
 	    				FileOutputStream fos = new FileOutputStream(f);
 	    				byte[] bufferer = new byte[8192];
 	    				int readCount;
 	    				while ((readCount = is.read(bufferer)) != -1) {
 	    					fos.write(bufferer, 0, readCount);
 	    				}

 	    				is.close();
 	    				fos.flush();
 	    				fos.close();
 	    			}
 	    		} catch (FileNotFoundException e) {
 	    			e.printStackTrace();
 	    		} catch (IOException e) {
 	    			e.printStackTrace();
 	    		}

 	    	}
 	    } catch (SQLException e) {
 			log.error(e.getMessage());
 			throw e;
 		} finally{
 			closeSession(rSet, pstmt, conn, session);
 		}
		return f;
	}

    /*
     * 根据父需求获得子需求信息
     */
	@Override
	public List<ReqBean> getReqByTier(Integer projectId, Integer parentId)
			throws SQLException {
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rSet = null;
	    // Stays null until a row is read, so a parent without children yields null rather than an
	    // empty list.
	    List<ReqBean> list = null;
	    try {
	    	String database = setDatabase(projectId);

	    	// Reads the children of parentId in rq_order_id order. Each bean gets id, name, order
	    	// and tier, and its count is filled from rq_child_no.
	    	String sql = "select rqid,name,tier,rq_order_id,rq_child_no from "+database+".requirement where project_id = ? and parent_id = ? order by rq_order_id";

	    	log.debug("..sql:"+sql.toString());

	    	session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,parentId);

			rSet = pstmt.executeQuery();
			while (rSet.next())
			{
				if(list==null){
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
			e.printStackTrace();
			throw e;
		}
	    catch (Exception e) {
	    	log.error(e.getMessage());
			e.printStackTrace();
		}
	    finally {
	    	closeSession(rSet, pstmt, conn, session);
		}
	    return list;
	}

	/*
	 * 添加需求
	 */
	@Override
	public void addReqFromExcel(List<ReqBean> reqList,Integer projectId,String userName,Timestamp date,List<String[]> dynTitleList) throws SQLException {
		// Inserts new requirements and updates existing ones in one transaction, choosing per bean
		// by isNew. New beans with an attribute map also get a requirement_attribute_value row.
		String database = setDatabase(projectId);
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    PreparedStatement updatePstmt = null;
	    PreparedStatement addDynPstmt = null;

	    StringBuffer sqlsb = new StringBuffer();
	    sqlsb.append("INSERT INTO ")
	    	.append(database)
	    	.append(".requirement_attribute_value (RQID ,project_id ");

	    String flag = "";
	    // The first element of each title is a column sequence. For titles whose first elements
	    // are "3" and "5", the attribute insert becomes (RQID ,project_id ,value3,value5)
	    // VALUES(?,?,?,?).
	    for(String[] arr : dynTitleList){
	    	sqlsb.append(",value").append(arr[0]);
	    	flag += ",?";
	    }

	    ReqBean req = null;

	    sqlsb.append(") VALUES(?,?")
	    .append(flag)
	    .append(")");


	    try {
	    	session = openSession();
			conn = session.connection();
	    	// With auto-commit off, nothing is committed until after the final batches. A
	    	// SQLException is rethrown before that commit is reached.
	    	conn.setAutoCommit(false);

	    	// type, review and req_rbt are fixed literals, so the statement has 15 placeholders
	    	// and parameter 5 is parent_id.
	    	StringBuffer sql = new StringBuffer()
	    		  .append("insert into ").append(database).append(".requirement ")
				  .append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,")
				  .append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) ")
	    	      .append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0')");

	    	log.debug("..sql:"+sql.toString());

	    	updatePstmt = conn.prepareStatement(
				"update "+database+".requirement set rq_child_no=?,priority=?,level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");

	    	int count = 0;
	    	pstmt = conn.prepareStatement(sql.toString());
	    	addDynPstmt = conn.prepareStatement(sqlsb.toString());

	    	 int len = reqList.size();
	         for (int i=0;i<len;i++)
	      	 {
	        	req = reqList.get(i);

	        	log.debug("...index:"+i+"..id:"+req.getReqid()+"..name:"+req.getName()+"..tier:"+req.getTier()
	        			+"..parentId:"+req.getParentId()+
	        			"..orderId:"+req.getOrderId()+"..rq_child_no:"+req.getCount()+"..isNew:"+req.isNew());

	        	if(req.isNew()){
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
			    	pstmt.addBatch();
			    	count++;

			    	// count is shared by inserts and updates, so a statement's batch is flushed
			    	// only when its own addBatch makes count a multiple of 50. Example: 49 inserts
			    	// followed by one update give count 50. That flushes the update batch, while
			    	// the 49 inserts wait for the final executeBatch.
			    	if(count%50==0){
			    		pstmt.executeBatch();
			    	}


			    	// 添加动态属性
			    	if(req.getAttributeMap()!=null)
				    {
				    	// Values are bound from index 3 in the key-set order of the bean's map.
				    	// That map needs one entry per title, in title order, for each value to
				    	// land in its valueN column.
				    	addDynPstmt.setInt(1, req.getReqid());
				    	addDynPstmt.setInt(2, projectId);
				    	Set<Integer> set = req.getAttributeMap().keySet();
				    	int index = 3;
				    	for(Integer seq : set){
				    		addDynPstmt.setString(index++,req.getAttributeMap().get(seq));
				    	}
				    	addDynPstmt.addBatch();

				    	if(count%50==0){
				    		addDynPstmt.executeBatch();
				    	}
				    }

	        	}else{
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

			    	if(count%50==0){
			    		updatePstmt.executeBatch();
			    	}
	        	}
	         }

	         // Flushes whatever each batch still holds. Requirement inserts run before attribute
	         // rows and updates, and all of them run before the single commit.
	         pstmt.executeBatch();
	         addDynPstmt.executeBatch();
	         updatePstmt.executeBatch();
	         conn.commit();
		}catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, addDynPstmt, null, null);
			closeSession(null,updatePstmt,null,null);
			closeSession(null, pstmt, conn, session);
		}
	}


	@Override
	/*
	 * 添加需求
	 */
	public void addReqFromExcel(List<ReqBean> reqList, Integer projectId,
			String userName, Timestamp date, CaseConfigBean configBean,Map<Integer, String> attributeMap)
			throws SQLException {
		// Follows the same flow as the overload above, with two differences. The attribute columns
		// come from the keys of attributeMap instead of a title list, and Description is also
		// inserted.
		String database = setDatabase(projectId);
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    PreparedStatement updatePstmt = null;
	    PreparedStatement addDynPstmt = null;

	    StringBuffer sqlsb = new StringBuffer();
	    StringBuffer value = new StringBuffer();
	    sqlsb.append("INSERT INTO ")
	    	.append(database)
	    	.append(".requirement_attribute_value (RQID ,project_id ");
	    // Each key becomes a valueN column, so keys 2 and 7 give (RQID ,project_id ,value2,value7)
	    // VALUES(?,?,?,?). A null attributeMap leaves just RQID and project_id.
	    if(attributeMap!=null){
	    	Iterator<Map.Entry<Integer, String>> iter = attributeMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, String> entry = iter.next();
                sqlsb.append(",value").append(entry.getKey());
                value.append(",?");
            }
	    }

	    ReqBean req = null;

	    sqlsb.append(") VALUES(?,?")
	    .append(value.toString())
	    .append(")");

	    try {
	    	session = openSession();
			conn = session.connection();
	    	conn.setAutoCommit(false);

	    	// With Description added there are 16 placeholders, so every index after 6 is one
	    	// higher than in the other overload.
	    	StringBuffer sql = new StringBuffer()
	    		  .append("insert into ").append(database).append(".requirement ")
				  .append("(rqid,project_id,name,priority,type,review,parent_id,level,Description,RQ_Remark,created_user,created_date,")
				  .append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) ")
	    	      .append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,'0')");

	    	log.debug("..sql:"+sql.toString());

	    	updatePstmt = conn.prepareStatement(
				"update "+database+".requirement set rq_child_no=?,priority=?,level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");

	    	int count = 0;
	    	pstmt = conn.prepareStatement(sql.toString());
	    	addDynPstmt = conn.prepareStatement(sqlsb.toString());

	    	 int len = reqList.size();
	         for (int i=0;i<len;i++)
	      	 {
	        	req = reqList.get(i);

	        	log.debug("...index:"+i+"..id:"+req.getReqid()+"..name:"+req.getName()+"..tier:"+req.getTier()
	        			+"..parentId:"+req.getParentId()+
	        			"..orderId:"+req.getOrderId()+"..rq_child_no:"+req.getCount()+"..isNew:"+req.isNew());

	        	if(req.isNew()){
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
			    	pstmt.addBatch();
			    	count++;

			    	if(count%50==0){
			    		pstmt.executeBatch();
			    	}


			    	// 添加动态属性
			    	if(attributeMap!=null)
				    {
				    	addDynPstmt.setInt(1, req.getReqid());
				    	addDynPstmt.setInt(2, projectId);
				    	Set<Integer> set = attributeMap.keySet();
				    	int index = 3;
				    	Object attributeValue;
				    	// Binding walks the same attributeMap that built the columns, so the
				    	// values follow the column order. A key missing from the bean's map, or a
				    	// bean with no map, binds SQL NULL through setObject.
				    	for(Integer seq : set){
				    		attributeValue = req.getAttributeMap()== null ? null :
				    			req.getAttributeMap().get(seq);
				    		addDynPstmt.setObject(index++,attributeValue);
				    	}
				    	addDynPstmt.addBatch();

				    	if(count%50==0){
				    		addDynPstmt.executeBatch();
				    	}
				    }

	        	}else{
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

			    	if(count%50==0){
			    		updatePstmt.executeBatch();
			    	}
	        	}
	         }

	         pstmt.executeBatch();
	         addDynPstmt.executeBatch();
	         updatePstmt.executeBatch();
	         conn.commit();
		}catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, addDynPstmt, null, null);
			closeSession(null,updatePstmt,null,null);
			closeSession(null, pstmt, conn, session);
		}
	}




	/*
	 * 添加Word需求
	 */
	@Override
	public void addReqFromWord(List<ReqBean> reqList, Integer projectId,
			String userName, Timestamp date,String realPath,ProgressBean progress,String lang) throws SQLException {
		// Imports requirements parsed from Word. New beans are inserted with their Word file as
		// default1, and existing beans only get rq_child_no updated. Each bean with a file path is
		// also passed to JacobBean.saveToHTML.
		String database = setDatabase(projectId);
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    PreparedStatement updatePstmt = null;
	    PreparedStatement addDynPstmt = null;
	    StringBuffer sqlsb = new StringBuffer();
	    JacobBean jacob = new JacobBean();
	    sqlsb.append("INSERT INTO ")
	    	.append(database)
	    	.append(".requirement_attribute_value (RQID ,project_id ");

	    ReqBean req = null;

	    // The attribute statement keeps only RQID and project_id; per-bean attribute rows are
	    // written by insertAttributeValues instead.
	    sqlsb.append(") VALUES(?,?")
	    .append(")");
	    List<InputStream> fileStreamList = new ArrayList<InputStream>();

	    try {
	    	session = openSession();
			conn = session.connection();
	    	conn.setAutoCommit(false);

	    	// Five more columns follow req_rbt, giving 20 placeholders: 16 is description, 17 is
	    	// RQ_LOCK_Type set to 1, 18 and 19 are the bean's creator as lock user and principal,
	    	// and 20 is the Word content for default1.
	    	StringBuffer sql = new StringBuffer()
	    		  .append("insert into ").append(database).append(".requirement ")
				  .append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,")
				  .append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,description,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default1) ")
	    	      .append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?,?,?)");

	    	log.debug("..sql:"+sql.toString());

	    	// Existing requirements only get their child count refreshed.
	    	updatePstmt = conn.prepareStatement(
				"update "+database+".requirement set rq_child_no=? where project_Id=? and rqid=?");

	    	int count = 0;
	    	pstmt = conn.prepareStatement(sql.toString());
	    	addDynPstmt = conn.prepareStatement(sqlsb.toString());

	    	 int len = reqList.size();
	    	 // The streams stay open until after the commit, because the insert batch reads them
	    	 // only when it runs. They are closed and the temporary Word files deleted in finally,
	    	 // after the commit or when the import fails.
	    	 List<ReqBean> attributeReqList = new ArrayList<ReqBean>();
	         for (int i=0;i<len;i++)
	      	 {
	        	req = reqList.get(i);
	        	// f is null when the bean has no file path. That skips saveToHTML here and the
	        	// delete in finally.
	        	File f = req.getWordFilePath() == null ? null : new File(req.getWordFilePath());

	        	log.debug("...index:"+i+"..id:"+req.getReqid()+"..name:"+req.getName()+"..tier:"+req.getTier()
	        			+"..parentId:"+req.getParentId()+
	        			"..orderId:"+req.getOrderId()+"..rq_child_no:"+req.getCount()+"..isNew:"+req.isNew());

	        	if(req.isNew()){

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
			    	pstmt.setInt(17, 1);
			    	pstmt.setString(18, req.getCreateUser());
			    	pstmt.setString(19, req.getCreateUser());
			    	// A missing file, or one that cannot be opened, binds a null stream with
			    	// length 0. An opened stream is bound with available() as its length and kept
			    	// in fileStreamList so it can be closed in finally.
			    	if(req.getWordFilePath()!=null){
			    		InputStream in = null;
				    	if(!f.exists()){
				    		pstmt.setBinaryStream(20, null,0);
				    	}else{
				    		// 说明已经上传文件
				    		try {
								in = getIo(req.getWordFilePath());
								fileStreamList.add(in);
								pstmt.setBinaryStream(20, in,in.available());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								pstmt.setBinaryStream(20, null,0);
							} catch (IOException e) {
								e.printStackTrace();
							}

				    	}

			    	}else{
			    		pstmt.setBinaryStream(20, null,0);
			    	}
			    	pstmt.addBatch();
			    	count++;

			    	if(count%50==0){
			    		pstmt.executeBatch();
			    	}
			    	// 添加动态属性
			    	if(req.getAttributeMap()!=null)
				    {
				    	// Beans with attributes are collected here. Their rows are written after
				    	// the requirement batch has run, each with its own column list.
				    	attributeReqList.add(req);

				    	if(count%50==0){
				    		addDynPstmt.executeBatch();
				    	}
				    }
	        	}else{
	        		updatePstmt.setInt(1, req.getCount());
	        		updatePstmt.setInt(2, projectId);
	        		updatePstmt.setInt(3, req.getReqid());
	        		updatePstmt.addBatch();
	        		count++;

			    	if(count%50==0){
			    		updatePstmt.executeBatch();
			    	}
	        	}
	        	// Runs for every request with a Word file path, new or existing, before the batches
	        	// are executed or committed.
	        	if(f != null){
	        		jacob.saveToHTML(f, projectId, req.getReqid(), realPath, progress, lang);
	        	}
	         }

	         pstmt.executeBatch();
	         // Runs after pstmt.executeBatch, so every requirement row of the import is written
	         // first within the same transaction.
	         for (ReqBean attributeReq : attributeReqList) {
	        	 insertAttributeValues(conn, database + ".requirement_attribute_value", attributeReq, projectId);
	         }
	         addDynPstmt.executeBatch();
	         updatePstmt.executeBatch();
	         conn.commit();

		}catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());

			throw e;
		}finally{
			closeSession(null, addDynPstmt, null, null);
			closeSession(null,updatePstmt,null,null);
			closeSession(null, pstmt, conn, session);
			// quit runs after the session is handed back and before the files are deleted.
			jacob.quit();
	         /**
	          * 释放所有的IO对象和文件
	          */
	         for(int i=0; i<reqList.size(); i++){
		         req = reqList.get(i);
	        	 if(fileStreamList.size() - 1 >= i){
	        		 if(fileStreamList.get(i) != null){
	        			 try {
	        				 fileStreamList.get(i).close();
	        			 } catch (IOException e) {
	        				 e.printStackTrace();
	        			 }
	        		 }
	        	 }
	        	 System.gc();
	        	 File f = req.getWordFilePath() == null ? null : new File(req.getWordFilePath());
	        	 if(f != null && f.exists()){
	        		 f.delete();
	        	 }
	         }
		}
	}
	/**
	 * 该方法处理修改需求的word导入
	 */
	@Override
	public void updateFromWord(List<ReqBean> reqList, Integer projectId,
			String userName, Timestamp date,String realPath,ProgressBean progress,String lang) throws SQLException {
		// For each bean, replaces default1 of its rqid with the bean's Word file, or with NULL
		// when it has no path or the file is missing. Each file is also converted with saveToHTML,
		// and everything runs as one batch with one commit.
		String database = setDatabase(projectId);
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    JacobBean jacob = new JacobBean();

	    ReqBean req = null;
	    List<InputStream> fileStreamList = new ArrayList<InputStream>();

	    try {
	    	session = openSession();
			conn = session.connection();
	    	conn.setAutoCommit(false);

	    	// Rows are matched by rqid alone within the project schema.
	    	StringBuffer sql = new StringBuffer()
	    		  .append("update ").append(database).append(".requirement set default1=? where rqid=? ");

	    	pstmt = conn.prepareStatement(sql.toString());
	         for (int i=0;i<reqList.size();i++)
	      	 {
	        	req = reqList.get(i);
	        	File f = req.getWordFilePath() == null ? null : new File(req.getWordFilePath());

	        	if(req.getWordFilePath()!=null){
		    		InputStream in = null;
			    	if(!f.exists()){
			    		pstmt.setBinaryStream(1, null,0);
			    	}else{
			    		// 说明已经上传文件
			    		try {
							in = getIo(req.getWordFilePath());
							fileStreamList.add(in);
							pstmt.setBinaryStream(1, in,in.available());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							pstmt.setBinaryStream(1, null,0);
						} catch (IOException e) {
							e.printStackTrace();
						}

			    	}

		    	}else{
		    		pstmt.setBinaryStream(1, null,0);
		    	}
	 			pstmt.setInt(2, req.getReqid());
	        	pstmt.addBatch();
	        	if(f != null){
	        		jacob.saveToHTML(f, projectId, req.getReqid(), realPath, progress, lang);
	        	}
	         }

	         pstmt.executeBatch();
	         conn.commit();

		}catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());

			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
			jacob.quit();
	         /**
	          * 释放所有的IO对象和文件
	          */
	         for(int i=0; i<reqList.size(); i++){
		         req = reqList.get(i);
	        	 if(fileStreamList.size() - 1 >= i){
	        		 if(fileStreamList.get(i) != null){
	        			 try {
	        				 fileStreamList.get(i).close();
	        			 } catch (IOException e) {
	        				 e.printStackTrace();
	        			 }
	        		 }
	        	 }
	        	 System.gc();
	        	 File f = req.getWordFilePath() == null ? null : new File(req.getWordFilePath());
	        	 if(f != null && f.exists()){
	        		 // delete is tried first, and deleteOnExit also asks the JVM to remove the
	        		 // path at shutdown.
	        		 f.delete();
	        		 f.deleteOnExit();
	        	 }
	         }
		}

	}


	/**
	 * Inserts one requirement_attribute_value row for the bean, with a valueN column for each key
	 * of its attribute map. Keys {2, 7} give (RQID ,project_id ,value2,value7) VALUES(?,?,?,?),
	 * and the columns and values walk the same key set, so they stay aligned. The bean's map must
	 * be non-null, and the statement is closed even when the insert fails.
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
				ps.setString(index++, req.getAttributeMap().get(seq));
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Opens the file as a buffered stream that the caller owns and must close, as the Word imports
	 * do in finally. A missing file throws FileNotFoundException.
	 */
	private InputStream getIo(String filePath) throws FileNotFoundException {
		InputStream is = null;

		is = new BufferedInputStream(new FileInputStream(filePath));

		return is;
	}


	@Override
	public List<Integer> getColumn_Seq(Integer projectId,Integer ad_moduleType,
			String attributeIdsStr) throws SQLException {
		String database = setDatabase(projectId);
		List<Integer> columnsList = new ArrayList<Integer>();

		// For "4,9" the query becomes Fk_Attribute_Id in (?,?) bound to "4" and "9", followed by
		// projectId and ad_moduleType. The column_seq values come back in AP_Order_Id order, not
		// in the order of the ids.
		String[] attributeIds = splitIds(attributeIdsStr);
		String sql = new StringBuilder().append("SELECT column_seq FROM ")
				.append(database).append(".attributeproject a WHERE Fk_Attribute_Id in (")
				.append(placeholders(attributeIds.length))
				.append(") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;")
				.toString();

		PreparedStatement columnsStmt = null;
	    Session session = null;
	    Connection conn = null;
	    ResultSet res = null;
	    try {
	    	session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			int paramIndex = 1;
			for (String attributeId : attributeIds) {
				columnsStmt.setString(paramIndex++, attributeId);
			}
			columnsStmt.setInt(paramIndex++,projectId);
			columnsStmt.setInt(paramIndex, ad_moduleType);
			res = columnsStmt.executeQuery();
			while (res.next()) {
				columnsList.add(res.getInt("column_seq"));
			}
			res.close();
			return columnsList;
	    } catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(res, columnsStmt, conn, session);
		}

	}


	@Override
	public List<String> getDynamicAttributeNames(String idsStr,Integer module_Type,Integer show_type,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
	    List<String> titleList = new ArrayList<String>();
		// Ids are bound as strings in the IN list, with module_Type bound last. There is no ORDER
		// BY, so the names come in whatever order the database returns, which need not follow
		// idsStr.
		String[] ids = splitIds(idsStr);
		String sql = new StringBuilder().append("SELECT Ab_Name FROM ")
				.append(database).append(".attribute a WHERE id in (")
				.append(placeholders(ids.length))
				.append(") AND Module_type = ? ;")
				.toString();

	    PreparedStatement titlePstmt = null;
	    Session session = null;
	    Connection conn = null;
	    ResultSet res = null;
	    try {
			session = openSession();
			conn = session.connection();
			titlePstmt = conn.prepareStatement(sql);
			int paramIndex = 1;
			for (String id : ids) {
				titlePstmt.setString(paramIndex++, id);
			}
			titlePstmt.setInt(paramIndex,module_Type);
			res = titlePstmt.executeQuery();
			while (res.next()) {
				titleList.add(res.getString("Ab_Name"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(res, titlePstmt, conn, session);
		}
		return titleList;
	}


	@Override
	public List<String> getAttributeValueByRQId(String fields,Integer rqId,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		List<String> attValues = new ArrayList<String>();
		// An empty fields string skips the query and returns an empty list.
		if(fields.length() > 0){
			for (String s : fields.split(",")) {
				// Every comma-separated part must pass COLUMN_NAME after trimming before the text
				// is placed into the SELECT.
				if (!COLUMN_NAME.matcher(s.trim()).matches()) {
					throw new SQLException("Invalid column name: " + s);
				}
			}
			String sql = new StringBuilder()
			.append(" SELECT ")
			.append(fields)
			.append(" FROM ")
			.append(database)
			.append(".requirement_attribute_value r WHERE RQID = ? AND project_id = ? ").toString();

			PreparedStatement attValuesPstmt = null;
		    Session session = null;
		    Connection conn = null;
		    ResultSet res = null;
		    try {
		    	session = openSession();
		    	conn = session.connection();
		    	attValuesPstmt = conn.prepareStatement(sql);
		    	attValuesPstmt.setInt(1, rqId);
		    	attValuesPstmt.setInt(2, projectId);
		    	res = attValuesPstmt.executeQuery();
		    	// Only the first matching row is read, and its values are added in the order of
		    	// fields. For example "value1,value4" gives [value1, value4], and no matching row
		    	// gives an empty list.
		    	if(res.next()){
		    		for (String s : fields.split(",")) {
		    			attValues.add(res.getString(s));
					}
		    	}
		    } catch (SQLException e) {
		    	log.error(e.getMessage());
		    	throw e;
			} finally {
				closeSession(res, attValuesPstmt, conn, session);
			}
		}
		return  attValues;
	}

	@Override
	public void getAttributeValueByRQId(List<Integer> dynamicIdList,
			List<ReqBean> reqList, Integer projectId) throws SQLException {
		// Without dynamic ids there is nothing to read, so no session is opened.
		if(dynamicIdList == null || dynamicIdList.size() == 0){
			return;
		}
		String database = setDatabase(projectId);

		StringBuffer condition = new StringBuffer();
		// Ids 3 and 5 give the column list "value3,value5".
		for (Integer id : dynamicIdList) {
			if(condition.length() > 0){
				condition.append(",");
			}
			condition.append("value").append(id);
		}

		StringBuffer sql = new StringBuffer();
		sql.append("select").append(" ").append(condition.toString()).append(
				 new StringBuilder().append(" FROM ")
				.append(database).append(".requirement_attribute_value r WHERE RQID = ? AND project_id = ?").toString());

    	PreparedStatement pstmt = null;
	    Session session = null;
	    Connection conn = null;
	    try {
	    	session = openSession();
	    	conn = session.connection();
	    	pstmt = conn.prepareStatement(sql.toString());
	    	// One prepared statement serves the whole bean tree, and getReqAttributeValue rebinds
	    	// it for each bean.
	    	getReqAttributeValue(reqList,dynamicIdList, projectId,pstmt);
	    } catch (SQLException e) {
	    	log.error(e.getMessage());
	    	throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	/**
	 * Walks the beans depth-first, querying each bean's attribute row and storing valueN under key
	 * N in its attribute map. Each bean's result set is fully read before the method recurses into
	 * its children, because executing the shared statement again closes the previous ResultSet. A
	 * null list returns at once, and a bean with no row keeps its map unchanged.
	 */
	private void getReqAttributeValue(List<ReqBean> children,List<Integer> dynamicIdList,
			Integer projectId,PreparedStatement pstmt) throws SQLException{
		if(children == null)
			return;

		pstmt.clearParameters();
		ResultSet rset = null;
		for (ReqBean child : children) {
			pstmt.setInt(1, child.getReqid());
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				for (Integer id : dynamicIdList) {
					child.setAttributeMap(id, rset.getString(new StringBuilder().append("value").append(id).toString()));
				}
			}

			if(child.getChildren() != null && child.getChildren().size() > 0){
				getReqAttributeValue(child.getChildren(),dynamicIdList, projectId, pstmt);
			}
		}
		// Only the last result set is closed here; each earlier one was closed by the next
		// executeQuery on the same statement.
		if(rset != null){
			rset.close();
		}
	}


	@Override
	public Map<String, Integer> getDynamicAttributeNames(Integer projectId,
			Integer module_type,Integer show_type) {
		// The linked map keeps rows in query order. A repeated name keeps its first position but
		// takes the later column_seq.
		Map<String, Integer> result = new LinkedHashMap<String, Integer>();

		String database = setDatabase(projectId);

		// attributeproject is read from the project schema. attribute is unqualified, so it comes
		// from the connection's default schema.
		String sql = new StringBuilder().append("select column_seq,ab_name from ").append(database)
				.append(".attributeproject ap inner join ").append("attribute a on ap.fk_attribute_id = a.id where  a.module_type =? and projectid = ?;").toString();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, module_type);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			while(res.next()){
				result.put(res.getString("AB_Name"),res.getInt("column_seq"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeSession(res, ps, conn, session);
		}
		return result;
	}

	/**
	 * 这里初始化了一个数据库连接
	 * @return
	 * @throws Exception
	 */
	private DataSource setupDataSource() throws Exception{
		   // Only the driver class, user, password and URL are copied from props onto the
		   // BasicDataSource that is returned. The pool-size entries are read only by
		   // BasicDataSourceFactory.createDataSource.
		   BasicDataSource ds = new BasicDataSource();
		   Properties props = new Properties();
		   props.setProperty("driverClassName","com.mysql.jdbc.Driver");
		   props.setProperty("maxActive","10");
		   props.setProperty("maxIdle","20");
		   props.setProperty("minIdle","5");
		   props.setProperty("initialSize","10");
		   props.setProperty("maxWait","-1");
		   props.setProperty("url","jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		   props.setProperty("username","root");
		   props.setProperty("password","<db-password>");
		   BasicDataSourceFactory.createDataSource(props);
		   ds.setDriverClassName(props.getProperty("driverClassName"));
		   ds.setUsername(props.getProperty("username"));
		   ds.setPassword(props.getProperty("password"));
		   ds.setUrl(props.getProperty("url"));
		   return ds;
	}


	@Override
	public HashMap<String, HashMap<String, String>> getReqinfo(int projectId)
			throws Exception {
		// Maps each requirement's full path to a map holding reqId, reqName, tier and dir, where
		// dir is the parent's path. A top-level "Root" gets dir "" and path "/Root", and its child
		// "Sub" gets dir "/Root" and path "/Root/Sub". When two rows share a path, only the later
		// one is kept.
		HashMap<String, HashMap<String,String>> returnObj = new HashMap<String, HashMap<String,String>>();
		Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs= null;

        try {
        	String database = setDatabase(projectId);
			// reqMap indexes the rows already read by rqid, so each child can build its dir from
			// its parent's entry.
			HashMap<Integer, HashMap<String,String>> reqMap = new HashMap<Integer,HashMap<String,String>>();
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("SELECT rqid,name,tier,parent_id FROM ")
								.append(database).append(".requirement WHERE PROJECT_ID = ? order by tier");
			ps=conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			rs=ps.executeQuery();
			HashMap<String, String> req = null;
			while(rs.next()){
				req = new HashMap<String, String>();
				req.put("reqId", rs.getString("rqId"));
				req.put("reqName", rs.getString("name"));
				req.put("tier", rs.getString("tier"));
				int parentId = rs.getInt("parent_id");
				// A parent_id of 0 marks a top-level requirement with an empty dir. Any other row
				// needs its parent read earlier, which the order by tier is there for. If the
				// parent is missing, reqMap.get returns null and the chained get throws
				// NullPointerException.
				if(parentId == 0){
					req.put("dir", "");
				}else{
					req.put("dir", reqMap.get(parentId).get("dir")+"/"+reqMap.get(parentId).get("reqName"));
				}
				reqMap.put(rs.getInt("rqId"), req);
				String path = req.get("dir")+"/"+req.get("reqName");
				returnObj.put(path, req);
			}
        }finally {
        	closeSession(rs, ps, conn, session);
        }

		return returnObj;
	}


	@Override
	public HashMap<String, String> getAttributeColumnId(int projectId,int moduleType)
			throws SQLException {
		// Maps attribute id to column_seq, both as strings, for one project and module type. A
		// repeated attribute id keeps the last column_seq.
		HashMap<String, String> attributeColMap = new HashMap<String, String>();

		Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs= null;
        try {
        	String database = setDatabase(projectId);
	    	StringBuffer sql = new StringBuffer("select fk_attribute_id,").append("column_seq,ap_order_Id from ")
	    			.append(database).append(".attributeproject where projectId = ").append(projectId);
	    	sql.append(" and ap_moduletype = ").append(moduleType);
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs=ps.executeQuery();
			while(rs.next()){
				attributeColMap.put(rs.getString("fk_attribute_id"), rs.getString("column_seq"));
			}
			conn.commit();

        }finally {
        	closeSession(null, ps, conn, session);
        }
		return attributeColMap;
	}


	@Override
	public void addFileReq(List<HashMap<String, String>> reqList,
			Integer projectId) throws SQLException {
		// Inserts requirements given as string maps and commits once after the last row.
		Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement place = null;
        try {
			String database = setDatabase(projectId);
	    	StringBuffer sql = new StringBuffer("insert into ").append(database).append(".requirement ");
	    	/**
	    	 * 初始化必须的属性
	    	 */
	    	sql.append("(project_id,rqid,name,priority,rq_state,parent_id,rq_remark,tier,rq_order_id)");
	    	sql.append("values (?,?,?,?,?,?,?,?,?)");
	    	session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			// Returns one row of two values. The first is the parent's tier, from a subquery that
			// is NULL when no such parent row exists. The second is the next order number under
			// the parent: children ordered 1, 2 and 3 give 4, and no children gives
			// ifnull(NULL,0)+1 = 1.
			place = conn.prepareStatement("select (select tier from " + database + ".requirement where project_id = ? and rqid = ?),"
					+ " ifnull(max(rq_order_id),0)+1 from " + database + ".requirement where project_id = ? and parent_id = ?");
			int index = 1;
			// The first seven values are bound as strings from fixed map keys, and a missing key gives
			// null; tier and rq_order_id follow the rows already under the parent. Rows are inserted one
			// by one, so a parent given earlier in the list is seen by its children.
			for (HashMap<String, String> req : reqList) {
				index=1;
				ps.setString(index++, req.get("projectId"));
				ps.setString(index++, req.get("reqId"));
				ps.setString(index++, req.get("reqName"));
				ps.setString(index++, req.get("reqPriority"));
				ps.setString(index++, req.get("reqStatus"));
				ps.setString(index++, req.get("reqParentId"));
				ps.setString(index++,req.get("reqRemarks"));
				place.setInt(1, projectId);
				place.setString(2, req.get("reqParentId"));
				place.setInt(3, projectId);
				place.setString(4, req.get("reqParentId"));
				ResultSet rs = place.executeQuery();
				// An aggregate without GROUP BY always returns exactly one row, so the result of
				// next() is not checked.
				rs.next();
				String parentTier = rs.getString(1) == null ? "" : rs.getString(1);
				// A missing or non-numeric reqParentId makes Integer.valueOf throw
				// NumberFormatException. The tier is built by DbConnection.getTier from the table,
				// the parent id, the parent's tier (or "" when it has none), the connection and
				// the project.
				ps.setString(index++, DbConnection.getTier(database + ".requirement", Integer.valueOf(req.get("reqParentId")), parentTier, conn, projectId));
				ps.setInt(index++, rs.getInt(2));
				rs.close();
				ps.executeUpdate();
			}
			conn.commit();
        }finally {
        	closeSession(null, place, null, null);
        	closeSession(null, ps, conn, session);
        }
	}


	public void setPropertyValue(
			List<HashMap<String, Object>> reqPropertyList, Integer projectId)
			throws SQLException {
		Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
			String database = setDatabase(projectId);
			String p = "";
			for (HashMap map : reqPropertyList) {

			}
	    	StringBuffer sql = new StringBuffer("insert into ").append(database).append(".requirement_attribute_value ");
	    	sql.append("(rqId,projectId)");
	    	sql.append("attributeproject");
	    	session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());

        }finally {
        	closeSession(null, ps, conn, session);
        }
	}


	@Override
	public void modifyCurrentReq(String iter,Integer projectId,String fileName) throws SQLException, IOException {
		// Replaces default1 of the requirement with the given tier in this project with the bytes
		// of fileName, committing right after the update.
		String database = this.setDatabase(projectId);
		String sql = new StringBuilder().append("update ").append(database).append(".requirement set ")
					.append("default1 = ? where project_id = ? and tier = ?").toString();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			InputStream is = null;
			// A missing file throws FileNotFoundException, which leaves the method as an
			// IOException after the session is handed back.
			File f = new File(fileName);
			is = new BufferedInputStream(new FileInputStream(f));
			if(is == null)
				return;
			try {
			// The length is the number of remaining bytes the fresh stream reports. The stream is
			// closed after the commit, or when the update fails.
			ps.setBinaryStream(1, is,is.available());
			ps.setObject(2, projectId);
			ps.setObject(3, iter);
			ps.executeUpdate();
			conn.commit();
			} finally {
				is.close();
			}
		}finally {
			closeSession(null, ps, conn, session);
		}
	}


	@Override
	public ReqBean getReqInfoByIter(String iter,Integer projectId) throws SQLException {
		String database = this.setDatabase(projectId);
		String sql = new StringBuilder().append("select * from ").append(database).append(".requirement where project_id = ? and tier = ?").toString();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		// Stays null unless a row matches, and only name and RQID are copied from the first
		// matching row.
		ReqBean req = null;
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1,projectId);
			ps.setObject(2,iter);
			res = ps.executeQuery();
			if(res.next()){
				req = new ReqBean();
				req.setName(res.getString("name"));
        		req.setReqid(res.getInt("RQID"));
			}
		}finally {
			closeSession(res, ps, conn, session);
		}

		return req;
	}


	@Override
	public Object checkReqIsHasWord(JSONObject param) throws SQLException {
		// param must carry id, projectId and tier; json-lib's getInt and getString throw
		// JSONException when a key is missing.
		int reqId = param.getInt("id");
		int project = param.getInt("projectId");
		String tier = param.getString("tier");
		String database = this.setDatabase(project);
		String sql = new StringBuilder().append("SELECT default1 FROM ").append(database)
					.append(".requirement r WHERE PROJECT_ID = ? AND RQID = ? AND tier = ?;").toString();
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		// Returns the raw default1 value. It is null both when no row matches and when the column
		// is NULL.
		Object result = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1,project);
			ps.setObject(2,reqId);
			ps.setObject(3, tier);
			res = ps.executeQuery();
			if(res.next()){
				result = res.getObject(1);
			}
		}finally {
			closeSession(res, ps, conn, session);
		}

		return result;
	}

	@Override
	public Map<String, List<String>> getReqCheckBoxDate(int projectId){
		String database = this.setDatabase(projectId);
		// Maps each option name to its allowed values. The entries come from the module type 2,
		// show type 2 attributes in the testcenter schema, plus the state and priority picklists
		// under the keys 状态 and 优先级.
		Map<String,List<String>> map = new HashMap<String, List<String>>();
		List<String> list  = new ArrayList<String>();
		List<String> list1  = new ArrayList<String>();
		//数据库连接
		Session session=null;
		Connection conn=null;
		ResultSet res=null;
		PreparedStatement ps=null;
		String sql = new StringBuilder().append("select Ab_name,defaultValue from testcenter.attribute where Module_type=2 and show_type=2").toString();
		String sqls = new StringBuilder().append("select tx_desc from ").append(database).append(".tx_pklistmemo where plname='req_state'").toString();
		String sqlp = new StringBuilder().append("select tx_desc from ").append(database).append(".tx_pklistmemo where plname='req_priority'").toString();
		session = this.openSession();
		conn = session.connection();
		try{
			ps = conn.prepareStatement(sql);
			res = ps.executeQuery();
			// defaultValue holds the options separated by semicolons, so "a;b;c" becomes [a, b, c]
			// as a fixed-size list. A NULL defaultValue throws NullPointerException, which the
			// SQLException catch below does not handle.
			while(res.next()){
				//因为在数据库的多选和单选是分；作为分割符的
				map.put(res.getString(1),Arrays.asList(res.getString(2).split(";")));
			}
			//需求状态
			ps.close();
			ps = conn.prepareStatement(sqls);
			res = ps.executeQuery();
			while(res.next()){
				list.add(res.getString(1));
			}
			// Added after the attribute rows, so an attribute with the same name is replaced.
			map.put("状态", list);
			//需求优先级
			ps.close();
			ps = conn.prepareStatement(sqlp);
			res = ps.executeQuery();
			while(res.next()){
				list1.add(res.getString(1));
			}
			map.put("优先级", list1);
			ps.close();
			return map;
		}catch (SQLException e) {
			// On SQLException the stack trace is printed and the partly filled map is returned.
			e.printStackTrace();
		}finally {
			closeSession(res, ps, conn, session);
		}
		return map;
	}

/**
 * For each input object whose flag is above 0, looks the attribute up by id. It returns objects
 * holding id, column_seq and a flag of 1.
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
    	// count only marks the first term, so two flagged ids give " a.id = ? or a.id = ?". ids
    	// keeps their values in the same order for binding.
    	int count=0;
    	if (jsonArray!=null) {
    		for(int i=0;i<jsonArray.size();i++){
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
    	// With a null array or no flagged entries, no query runs and an empty array is returned
    	// after the session is handed back.
    	if(sql2.equals("")) {
    		closeSession(null, null, conn, session);
    		return jsonarr;
    	}
		
		sql+=sql2;
		
	    try {
			pstmt = conn.prepareStatement(sql.toString());
			for (int j = 0; j < ids.size(); j++) {
				pstmt.setString(j + 1, ids.get(j));
			}
			rSet = pstmt.executeQuery();
			
			 int i=0;
			 while(rSet.next()){
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("id"));
				// The LEFT JOIN keeps attributes without an attributeproject row, and their NULL
				// column_seq reads as 0 through getInt. An attribute linked to several
				// attributeproject rows yields one object per row.
				json.put("column_seq", rSet.getInt("column_seq"));
				json.put("flag", 1);
				jsonarr.add(json);
				} 
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return jsonarr;
    	
    }

	public Map<String, String> getAttribute(Integer projectId) {
		// Maps attribute name to column_seq for the module type 2 attributes of the project's
		// attribute template. The template id is stored under the key moduleType, and with several
		// rows the last row's value is the one kept.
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
	
	public void addReqFromWord(List<ReqBean> reqList, Integer projectId, String userName, Timestamp date,
			String realPath, ProgressBean progress, Set<Integer> reqIdSet) throws SQLException {
		// A Word import variant without file content or HTML conversion. It inserts the bean's
		// path, its code and a default6 of "1", and skips any new bean whose rqid is already in
		// reqIdSet.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement addDynPstmt = null;
		StringBuffer sqlsb = new StringBuffer(); 
		String database = setDatabase(projectId);
		sqlsb.append("INSERT INTO ").append(database).append(".requirement_attribute_value (RQID ,project_id ");
			
		ReqBean req = null;
			sqlsb.append(") VALUES(?,?").append(")");
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// There are 22 placeholders: 16 is description, 17 is RQ_LOCK_Type set to 1, 18 and 19
			// are the creator, 20 is file_path from the bean's path, 21 is default5 from its code,
			// and 22 is default6.
			StringBuffer sql = new StringBuffer()
				.append("insert into ").append(database).append(".requirement ")
				.append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date," )
				.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,description,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,file_path,default5,default6) ")
				.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?,?,?,?,?)");
			org.jfree.util.Log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			updatePstmt = conn.prepareStatement("update " + database + ".requirement set rq_child_no=? where project_Id=? and rqid=?");
			int count = 0;
			pstmt = conn.prepareStatement(sql.toString());
			addDynPstmt = conn.prepareStatement(sqlsb.toString());
			int len = reqList.size();
			List<ReqBean> attributeReqList = new ArrayList<ReqBean>();
			for (int i = 0; i < len; i++) {
				req = reqList.get(i);
				if (req.isNew()) {
					// Set.add returns false for an id already present. A bean repeated in this
					// list, or one already added to a set shared with an earlier call, is
					// therefore not inserted again. The id stays in the set even if the
					// transaction is later rolled back.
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
						if (req.getAttributeMap()!=null) {
								attributeReqList.add(req);
						}
					}
				} else {
					// Updates are not filtered by reqIdSet, and they still advance the shared
					// count used for the 50-row flushes.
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
			for (ReqBean attributeReq : attributeReqList) {
				insertAttributeValues(conn, database + ".requirement_attribute_value", attributeReq, projectId);
			}
			addDynPstmt.executeBatch();
			updatePstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// The transaction is rolled back before the exception is logged and rethrown.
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
}
