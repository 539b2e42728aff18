/*
 * Reads and writes requirement data in a per-project database, whose schema name comes from
 * setDatabase(projectId), through JDBC connections taken from sessions opened with openSession and
 * released with closeSession. Read methods turn flat requirement rows, ordered by parent_id, into
 * trees of ReqBean with slash-joined paths, add test point and scene names, or copy the stored
 * default1 blob into temporary .doc files. Import methods run batched inserts of new requirements
 * and child-count updates on one non-autocommit connection and commit once at the end. Dynamic
 * attribute values live in requirement_attribute_value, in columns named "value" plus a column_seq
 * number, which the attribute metadata queries supply.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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
import java.util.Arrays;
import net.sf.json.JSONArray;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcRequirementExtendDAO extends UserInfoDAO implements ITcRequirementExtendDAO {

	Logger log = Logger.getLogger(TcRequirementExtendDAO.class);
	
	/**
	 * Accepts one plain identifier and nothing else. getAttributeValueByRQId checks every
	 * comma-separated column with it before pasting the list into SQL text, so "value3" passes but
	 * " value3" or "value3 desc" is rejected.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	
	/**
	 * Matches zero or more ", column [asc|desc]" pieces, because the text is appended after "order
	 * by parent_id asc". An empty or all-blank string matches; ", rq_order_id desc, r.name"
	 * matches; "rq_order_id" without the leading comma does not.
	 */
	private static final Pattern ORDER_CONTINUATION = Pattern.compile("(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*\\s*");
	
	/**
	 * Builds one "?" per array element, joined by commas: three values give "?,?,?". An empty
	 * array gives "". String.split never returns an empty array, so that case does not arise for
	 * the callers here.
	 */
	private static String placeholders(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	@Override
	public String getReqParentPath(List<String> tierList, Integer projectId) throws SQLException {
		StringBuffer parentPath = new StringBuffer();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try{
			String database_name = setDatabase(projectId);
			
			StringBuffer sql = new StringBuffer()
			.append("select name from ").append(database_name).append(".requirement ")
			.append("where project_id = ? and (");
			
			// Puts " or" before every tier condition after the first, so two tiers give "( tier =
			// ? or tier = ?)".
			int i = 0;
			for(String tier : tierList){
				if(i > 0){
					sql.append(" or");
				}
				sql.append(" tier = ?");
				i += 1;
			}
			sql.append(") order by tier");
			
			log.debug(new StringBuilder("...getReqParentPath...sql:").append(sql.toString()).toString());
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// Parameter 1 is the project id. The tiers are bound from index 2 in the same order as
			// their placeholders were written.
			pstmt.setInt(1, projectId);
			int paramIndex = 2;
			for(String tier : tierList){
				pstmt.setString(paramIndex++, tier);
			}
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				parentPath.append(rSet.getString(1)).append("/");
			}
			// Drops the trailing "/" that the loop leaves after the last name.
			if(parentPath.length() > 0){
				parentPath.deleteCharAt(parentPath.length() - 1);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		
		return parentPath.toString();
	}
	
	@Override
	public List<ReqBean> getRequirementByTier(String tier , Integer projectId,String parentPath,String orderCondition)
	throws SQLException {
		List<ReqBean> list = new ArrayList<ReqBean>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		File tempFile = new File((new StringBuilder(String.valueOf(System.nanoTime()))).append(File.separator).toString());

		tempFile.mkdir();
		try {
			String database_name = setDatabase(projectId);
			Map<Integer,ReqBean> keyMap = new HashMap<Integer,ReqBean>();
			// orderCondition is appended raw after the fixed "order by parent_id asc", so it is
			// checked against ORDER_CONTINUATION first. A null value appends nothing and skips the
			// check.
			if(orderCondition != null && !ORDER_CONTINUATION.matcher(orderCondition).matches()){
				throw new SQLException("Invalid order condition: " + orderCondition);
			}
			String sql = new StringBuilder("select rqid,name,priority,type,rq_state,")
			.append("parent_id,rq_order_id,RQ_Remark,description,")
			.append("created_user,created_date from ").append(database_name).append(".requirement ")
			.append("where project_id = ? and tier like ? order by parent_id asc ") 
			.append(orderCondition == null ? "" : orderCondition).toString();
		
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			// Appending "%" turns the LIKE into a prefix match: "001" matches "001" and "001002".
			// Any "%" or "_" inside tier also acts as a wildcard.
			pstmt.setString(2, tier.concat("%"));;
			rSet = pstmt.executeQuery();
			while(rSet.next()){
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
				List<String> namelist = getTestXiang(req);
				List<String> scene = getSceneName(req);
				req.setTestXiang(namelist);//获取测试项
				req.setTestScene(scene);  //获取测试场景
				// A child finds its parent only if the parent's row came earlier. Rows are sorted
				// by parent_id, so this holds when a parent's own parent_id is lower than its
				// rqid; otherwise the child is returned as a separate root.
				if(!keyMap.containsKey(req.getParentId())){
					req.setPath(parentPath);
					list.add(req);
				}else{
					ReqBean parent = keyMap.get(req.getParentId());
					if(parent != null){
						req.setPath(parent.getPath().concat("/").concat(parent.getName()));
						parent.setChild(req);
					}
				}
				// Every row, root or child, is registered so that later rows can find it as their
				// parent.
				keyMap.put(req.getReqid(), req);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
			tempFile.delete();
		}
	}
	
	/**
	 * Returns the TESTNAME values linked to the requirement's id. It queries the fixed
	 * TESTCENTER_41 schema, not the project schema. An SQLException is printed and whatever was
	 * read so far is returned, so the result is never null. The session is opened before the try,
	 * so a failure there propagates.
	 */
	public List<String> getTestXiang(ReqBean req){
		List<String> list = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		session = openSession();
		conn = session.connection();
		String sql = "SELECT TESTNAME FROM TESTCENTER_41.REQUIREMENT_TESTPOINT WHERE RQID=?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, req.getReqid());
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				String testname = rSet.getString("TESTNAME");
				list.add(testname);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * Same pattern as getTestXiang, for SCENE_NAME rows of TC_REQ_SCENE in the fixed TESTCENTER_41
	 * schema. An SQLException is printed and the names read so far are returned.
	 */
	public List<String> getSceneName(ReqBean req){
		List<String> list = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		session = openSession();
		conn = session.connection();
		String sql = "SELECT SCENE_NAME FROM TESTCENTER_41.TC_REQ_SCENE WHERE FK_REQ_ID=?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, req.getReqid());
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				list.add(rSet.getString("SCENE_NAME"));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public List<ReqBean> getWordRequirementByTier(String tier, Integer projectId, String parentPath)
			throws SQLException {
		List<ReqBean> list = new ArrayList<ReqBean>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		File tempFile = new File((new StringBuilder(String.valueOf(System.nanoTime()))).append(File.separator).toString());
		tempFile.mkdir();
		try {
			String database_name = setDatabase(projectId);
			Map<Integer,ReqBean> keyMap = new HashMap<Integer,ReqBean>();
			String sql = new StringBuilder("select rqid,name,priority,type,rq_state,")
			.append("parent_id,rq_order_id,RQ_Remark,")
			.append("created_user,created_date,default1 from ").append(database_name).append(".requirement ")
			.append("where project_id = ? and tier like ? order by parent_id").toString();
			
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tier.concat("%"));;
			rSet = pstmt.executeQuery();
			while(rSet.next()){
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
				try{
					// Each file gets a nanoTime-based name plus ".doc" inside the temporary
					// directory. The path is set on the bean before any copying, so it is set even
					// when the blob is null or the copy fails.
					File wf = new File ( tempFile.getAbsolutePath().concat(File.separator).concat( (new StringBuilder(String.valueOf(System.nanoTime()))).append(".doc").toString()));
		            req.setWordFilePath(wf.getAbsolutePath());
					InputStream is = rSet.getBinaryStream("default1");
					// A null stream means the column holds SQL NULL. No file is created, but the
					// bean still carries the path, so readers must check that the file exists.
					if(is != null){
						FileOutputStream fos = new FileOutputStream ( wf );
						byte[] bufferer = new byte[8192];
						int readCount;
						while ((readCount = is.read(bufferer)) != -1) {
							fos.write(bufferer, 0, readCount);
						}
						
						is.close();
						fos.flush();
						fos.close();
					}
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
				
				if(!keyMap.containsKey(req.getParentId())){
					req.setPath(parentPath);
					list.add(req);
				}else{
					ReqBean parent = keyMap.get(req.getParentId());
					if(parent != null){
						req.setPath(parent.getPath().concat("/").concat(parent.getName()));
						parent.setChild(req);
					}
				}
				keyMap.put(req.getReqid(), req);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
	}

	@Override
	public File getWordCurrentRequirementByTier(String tier, Integer projectId) throws SQLException {
		File f = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		File tempFile = new File( (new StringBuilder(String.valueOf(System.nanoTime()))).append(File.separator).toString());

		tempFile.mkdir();
		try {
			String database_name = setDatabase(projectId);
			String sql = new StringBuilder("select rqid,name,priority,type,rq_state,")
			.append("parent_id,rq_order_id,RQ_Remark,")
			.append("created_user,created_date,default1 from ").append(database_name).append(".requirement ")
			.append("where project_id = ? and tier = ? order by parent_id").toString();
			
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tier);;
			rSet = pstmt.executeQuery();
			if(rSet.next()){
				try{
					f = new File ( tempFile.getAbsolutePath().concat( File.separator).concat( (new StringBuilder(String.valueOf(System.nanoTime()))).append(".doc").toString())); 
					System.out.println( (new StringBuilder("临时文件路径：")).append(f.getAbsolutePath()).toString());
					InputStream is = rSet.getBinaryStream("default1");
					if(is != null){
						FileOutputStream fos = new FileOutputStream ( f );
						byte[] bufferer = new byte[8192];
						int readCount;
						while ((readCount = is.read(bufferer)) != -1) {
							fos.write(bufferer, 0, readCount);
						}
						
						is.close();
						fos.flush();
						fos.close();
					}
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return f;
	
	}
	
	@Override
	public List<ReqBean> getReqByTier(Integer projectId,Integer parentId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		List<ReqBean> list = null;
		try{
			String database_name = setDatabase(projectId);
			String sql = new StringBuilder("select rqid,name,tier,rq_order_id,rq_child_no from ")
			.append(database_name).append(".requirement where project_id = ? and parent_id = ? order by rq_order_id").toString();
			
			log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(list == null){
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
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		
		return list;
	}
	
	@Override
	public void addReqFromExcel(List<ReqBean> reqList,Integer projectId,String userName,Timestamp date,List<String[]> dynTitleList)
	throws SQLException {
		
		String database_name = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement addDynPstmt = null;
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append(new StringBuilder("INSERT INTO ").append(database_name).append(".requirement_attribute_value (RQID ,project_id ").toString());
		String flag = "";
		// Attribute columns come from arr[0] of each title, in list order. Titles "3" and "5" give
		// "INSERT INTO db.requirement_attribute_value (RQID ,project_id ,value3,value5)
		// VALUES(?,?,?,?)".
		for (String[] arr : dynTitleList) {
			sqlsb.append(new StringBuilder(",value").append(arr[0]).toString());
			flag += ",?";
		}
		ReqBean req = null;
		sqlsb.append(") VALUES(?,?").append(flag).append(")");
		try{
			
			session = openSession();
			conn = session.connection();
			// Autocommit is turned off, so the batches flushed during the loop become permanent
			// only at the commit after the final flushes.
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer()
			.append(new StringBuilder("insert into ").append(database_name).append(".requirement ").toString())
			.append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,")
			.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) ")
			.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0')");
			
			log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			
			updatePstmt = conn.prepareStatement(new StringBuilder("update ").append(database_name)
			.append(".requirement set rq_child_no=? where project_Id=? and rqid=?").toString());
			// One counter covers both inserts and updates. A batch is flushed whenever the running
			// total reaches a multiple of 50, on the statement the current row used. Example: with
			// 49 updates followed by 1 insert, only the insert batch is flushed at 50.
			int count = 0;
			
			pstmt = conn.prepareStatement(sql.toString());
			addDynPstmt = conn.prepareStatement(sqlsb.toString());
			int len = reqList.size();
			
			for(int i = 0 ; i < len ; i++){
				req = reqList.get(i);
				log.debug(new StringBuilder("...index:").append(i).append("..id:").append(req.getReqid())
						.append("..name:").append(req.getName()).append("..tier:").append(req.getTier())
						.append("..parentId:").append(req.getParentId()).append("..orderId:").append(req.getOrderId())
						.append("..rq_child_no:").append(req.getCount()).append("..isNew:").append(req.isNew()).toString());
				if(req.isNew() ){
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
					if(count % 50 == 0){
						pstmt.executeBatch();
					}
					
					// Values are bound in the iteration order of the bean's own attribute map.
					// This order and the number of entries must match dynTitleList, because the
					// columns were named from that list.
					if(req.getAttributeMap() != null){
						int index = 1;
						addDynPstmt.setInt(index++, req.getReqid());
						addDynPstmt.setInt(index++, projectId);
						Set<Integer> set = req.getAttributeMap().keySet();
						for (Integer seq : set) {
							addDynPstmt.setString(index++, req.getAttributeMap().get(seq));
						}
						addDynPstmt.addBatch();
						
						// The attribute batch is flushed only when the insert that pushed the
						// counter to a multiple of 50 also had attributes. The rest waits for the
						// final executeBatch.
						if(count % 50 == 0){
							addDynPstmt.executeBatch();
						}
					}
				}else{
					updatePstmt.setInt(1, req.getCount());
					updatePstmt.setInt(2, projectId);
					updatePstmt.setInt(3, req.getReqid());
					updatePstmt.addBatch();
					count++;
					if(count % 50 == 0){
						updatePstmt.executeBatch();
					}
				}
			}
			// Flushes whatever is left in all three batches before the single commit.
			pstmt.executeBatch();
			addDynPstmt.executeBatch();
			updatePstmt.executeBatch();
			conn.commit();
		}catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			// The two extra statements are closed on their own. The last call also releases the
			// connection and session.
			closeSession(null, addDynPstmt, null, null);
			closeSession(null, updatePstmt, null, null);
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public void addReqFromExcel(List<ReqBean> reqList, Integer projectId, String userName, Timestamp date,CaseConfigBean configBean1, Map<Integer, String> attributeMap)
	throws SQLException {
		
		String database_name = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement addDynPstmt = null;
		StringBuffer sqlsb = new StringBuffer();
		StringBuffer value = new StringBuffer();
		sqlsb.append(new StringBuilder("INSERT INTO ").append(database_name).append(".requirement_attribute_value (RQID ,project_id ").toString());
		
		// Column names and value parameters both come from attributeMap, whose key order the value
		// loop repeats. Keys 2 and 7 give ",value2,value7" and ",?,?".
		if(attributeMap != null){
			Iterator<Map.Entry<Integer, String>> iter = attributeMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				sqlsb.append(",value").append(entry.getKey());
				value.append(",?");
			}
		}
		ReqBean req = null;
		sqlsb.append(") VALUES(?,?").append(value.toString()).append(")");
		try{
			
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer()
			.append(new StringBuilder("insert into ").append(database_name).append(".requirement ").toString())
			.append("(rqid,project_id,name,priority,type,review,parent_id,level,Description,RQ_Remark,created_user,created_date,")
			.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) ")
			.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,'0')");
			
			log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			
			updatePstmt = conn.prepareStatement(new StringBuilder("update ").append(database_name)
			.append(".requirement set rq_child_no=? where project_Id=? and rqid=?").toString());
			int count = 0;
			
			pstmt = conn.prepareStatement(sql.toString());
			addDynPstmt = conn.prepareStatement(sqlsb.toString());
			int len = reqList.size();
			
			for(int i = 0 ; i < len ; i++){
				req = reqList.get(i);
				log.debug(new StringBuilder("...index:").append(i).append("..id:").append(req.getReqid())
						.append("..name:").append(req.getName()).append("..tier:").append(req.getTier())
						.append("..parentId:").append(req.getParentId()).append("..orderId:").append(req.getOrderId())
						.append("..rq_child_no:").append(req.getCount()).append("..isNew:").append(req.isNew()).toString());
				if(req.isNew() ){
					System.out.println(new StringBuilder("....reqId:").append(req.getReqid()).append("........reqname:").append(req.getName()).toString());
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
					if(count % 100 == 0){
						pstmt.executeBatch();
					}
					
					// When attributeMap is given, every new bean gets an attribute row, even one
					// with no map of its own. In that case every value is bound as null.
					if(attributeMap != null){
						int index = 1;
						addDynPstmt.setInt(index++, req.getReqid());
						addDynPstmt.setInt(index++, projectId);
						Set<Integer> set = attributeMap.keySet();
						Object attributeValue;
						for (Integer seq : set) {
							// Values are looked up by the shared key in the bean's own map, so a
							// key the bean lacks is written as null.
							attributeValue = req.getAttributeMap() == null ? null :req.getAttributeMap().get(seq);
							addDynPstmt.setObject(index++, attributeValue);
						}
						addDynPstmt.addBatch();
						
						if(count % 50 == 0){
							addDynPstmt.executeBatch();
						}
					}
				}else{
					updatePstmt.setInt(1, req.getCount());
					updatePstmt.setInt(2, projectId);
					updatePstmt.setInt(3, req.getReqid());
					updatePstmt.addBatch();
					count++;
					if(count % 50 == 0){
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
			closeSession(null, updatePstmt, null, null);
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public void addReqFromWord(List<ReqBean> reqList, Integer projectId, String userName, Timestamp date,String realPath,ProgressBean progress,String lang)
	throws SQLException {
		
		String database_name = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement addDynPstmt = null;
		StringBuffer sqlsb = new StringBuffer();
		JacobBean jacob = new JacobBean();
		sqlsb.append(new StringBuilder("INSERT INTO ").append(database_name).append(".requirement_attribute_value (RQID ,project_id ").toString());
		ReqBean req = null;
		// This statement has only RQID and project_id, and no bean is ever batched on it.
		// Attribute rows go through insertAttributeValues instead.
		sqlsb.append(") VALUES(?,?").append(")");
		// Streams of the Word files bound to the batch; closed in finally
		List<InputStream> fileStreamList = new ArrayList<InputStream>();
		try{
			
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer()
			.append(new StringBuilder("insert into ").append(database_name).append(".requirement ").toString())
			.append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,")
			.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,default1) ")
			.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0',?)");
			
			log.debug(new StringBuilder("..sql:").append(sql.toString()).toString());
			
			updatePstmt = conn.prepareStatement(new StringBuilder("update ").append(database_name)
			.append(".requirement set rq_child_no=? where project_Id=? and rqid=?").toString());
			int count = 0;
			
			pstmt = conn.prepareStatement(sql.toString());
			addDynPstmt = conn.prepareStatement(sqlsb.toString());
			int len = reqList.size();
			
			List<ReqBean> attributeReqList = new ArrayList<ReqBean>();
			for(int i = 0 ; i < len ; i++){
				req = reqList.get(i);
				// f is null when the bean has no Word file path. The same value decides both the
				// blob binding and the later jacob call.
				File f = req.getWordFilePath() == null ? null : new File(req.getWordFilePath());
				log.debug(new StringBuilder("...index:").append(i).append("..id:").append(req.getReqid())
						.append("..name:").append(req.getName()).append("..tier:").append(req.getTier())
						.append("..parentId:").append(req.getParentId()).append("..orderId:").append(req.getOrderId())
						.append("..rq_child_no:").append(req.getCount()).append("..isNew:").append(req.isNew()).toString());
				if(req.isNew() ){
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
					// Parameter 16 is the blob: the file contents when the path is set and the
					// file exists, otherwise a null stream of length 0.
					if(req.getWordFilePath() != null){
						InputStream in = null;
						if(f.exists()){
							try {
								in = getIo(req.getWordFilePath());
								fileStreamList.add(in);
								// available() is taken as the blob length. Each opened stream is
								// kept in fileStreamList so it stays open until the batch runs and
								// is closed in finally.
								pstmt.setBinaryStream(16, in, in.available());
							}catch(FileNotFoundException e){
								e.printStackTrace();
								pstmt.setBinaryStream(16, null, 0);
							}catch(IOException e){
								e.printStackTrace();
							}
						}else{
							pstmt.setBinaryStream(16, null, 0);
						}
					}else{
						pstmt.setBinaryStream(16, null, 0);
					}
					pstmt.addBatch();
					count++;
					if(count % 50 == 0){
						pstmt.executeBatch();
					}
					
					// Only the bean is recorded here. Its attribute row is written after the
					// requirement batch has been executed.
					if(req.getAttributeMap() != null){
						attributeReqList.add(req);
						
						if(count % 50 == 0){
							addDynPstmt.executeBatch();
						}
					}
				}else{
					updatePstmt.setInt(1, req.getCount());
					updatePstmt.setInt(2, projectId);
					updatePstmt.setInt(3, req.getReqid());
					updatePstmt.addBatch();
					count++;
					if(count % 50 == 0){
						updatePstmt.executeBatch();
					}
				}
				// Called for every row with a Word file path, new or existing, before the batches run at the end.
				if(f != null){
					jacob.saveToHTML(f, projectId, req.getReqid(), realPath, progress, lang);
				}
			}
			// The requirement rows are sent first, so that within the same transaction they are
			// written before their attribute rows.
			pstmt.executeBatch();
			for (ReqBean attributeReq : attributeReqList) {
				insertAttributeValues(conn, database_name + ".requirement_attribute_value", attributeReq, projectId);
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
			closeSession(null, updatePstmt, null, null);
			closeSession(null, pstmt, conn, session);
			jacob.quit();
			// fileStreamList gets at most one stream per bean, so its size never exceeds
			// reqList.size() and this index loop reaches every stream. The indexes do not line up
			// with the beans, but each stream is still closed once.
			for(int i = 0; i < reqList.size(); i++){
				req = reqList.get(i);
				if(fileStreamList.size() - 1 >= i && fileStreamList.get(i) != null){
					try {
						fileStreamList.get(i).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				System.gc();
				// The temporary Word files are removed after commit or failure, once their streams
				// are closed.
				File f = req.getWordFilePath() == null ? null : new File(req.getWordFilePath());
				if(f != null && f.exists()){
					f.delete();
				}
			}
		}
	}
	
	private void insertAttributeValues(Connection conn, String tableName, ReqBean req, Integer projectId) throws SQLException {
		// Builds and runs one single-row insert for a bean. There is one column "value"+seq per
		// key of its attribute map. The connection is not committed here; the caller commits.
		StringBuilder columns = new StringBuilder("INSERT INTO ").append(tableName).append(" (RQID ,project_id ");
		StringBuilder values = new StringBuilder(") VALUES(?,?");
		Set<Integer> set = req.getAttributeMap().keySet();
		// The same key set is walked twice, so columns and bound values line up. Map {2:"x",
		// 7:"y"} gives "(RQID ,project_id ,value2,value7) VALUES(?,?,?,?)" bound as reqid,
		// projectId, "x", "y". An empty map inserts only RQID and project_id.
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
	 * Opens a buffered stream on the file. The caller owns it and must close it.
	 */
	private InputStream getIo(String filePath) throws FileNotFoundException {
		InputStream is = null;
		is = new BufferedInputStream(new FileInputStream(filePath));
		return is;
	}
	
	@Override
	public List<Integer> getColumn_Seq(Integer projectId, Integer ad_moduleType, String attributeIdsStr) throws SQLException
	{
		String database_name = setDatabase(projectId);
		List<Integer> columnsList = new ArrayList<Integer>();
		String[] attributeIds = attributeIdsStr.split(",");
		String sql = new StringBuilder().append("SELECT column_seq FROM ").append(database_name).append(".attributeproject a")
	     .append(" WHERE Fk_Attribute_Id")
	     .append(" in (").append(placeholders(attributeIds)).append(")")
	     .append(" AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;").toString();
		PreparedStatement columnsStmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try
		{
			session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			// Ids are trimmed before binding, so spaces around the commas do not matter. They are
			// bound as strings.
			int index = 1;
			for (String id : attributeIds) {
				columnsStmt.setString(index++, id.trim());
			}
			columnsStmt.setInt(index++, projectId.intValue());
			columnsStmt.setInt(index, ad_moduleType.intValue());
			res = columnsStmt.executeQuery();
			while (res.next()) {
				columnsList.add(Integer.valueOf(res.getInt("column_seq")));
			}
			res.close();  
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(res, columnsStmt, conn, session);
		}
		
		return columnsList;
	}
  
  
  @Override
  public List<String> getDynamicAttributeNames(String idsStr, Integer module_Type, Integer show_type, 
    Integer projectId) throws SQLException
  {
		String database_name = setDatabase(projectId);
		List<String> titleList = new ArrayList<String>();
		String[] ids = idsStr.split(",");
		String sql = new StringBuilder().append("SELECT Ab_Name FROM ").append(database_name).append(".attribute a")
	             .append(" WHERE id in (").append(placeholders(ids)).append(")")
	             .append(" AND Module_type = ? ;").toString();
		PreparedStatement titlePstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try{
			session = openSession();
			conn = session.connection();
			titlePstmt = conn.prepareStatement(sql);
			int index = 1;
			for (String id : ids) {
				titlePstmt.setString(index++, id.trim());
			}
			titlePstmt.setInt(index, module_Type.intValue());
			res = titlePstmt.executeQuery();
			while (res.next()) {
				titleList.add(res.getString("Ab_Name"));
			}
		}catch (SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(res, titlePstmt, conn, session);
		}
		
		return titleList;
  }
  
  
	@Override
	public List<String> getAttributeValueByRQId(String fields, Integer rqId, Integer projectId)
	throws SQLException  {
		String database_name = setDatabase(projectId);
		List<String> attValues = new ArrayList<String>();
		if(fields.length() > 0){
			for (String column : fields.split(",")) {
				if (!COLUMN_NAME.matcher(column).matches()) {
					throw new SQLException("Invalid column name: " + column);
				}
			}
			String sql = new StringBuilder(" SELECT ").append(fields).append(" FROM ").append(database_name).append(".requirement_attribute_value r")
	         .append(" WHERE RQID = ? AND project_id = ? ").toString();
			PreparedStatement attValuesPstmt = null;
			Session session = null;
			Connection conn = null;
			ResultSet res = null;
			try
			{
				session = openSession();
				conn = session.connection();
				attValuesPstmt = conn.prepareStatement(sql);
				attValuesPstmt.setInt(1, rqId.intValue());
				attValuesPstmt.setInt(2, projectId.intValue());
				res = attValuesPstmt.executeQuery();
				// Only the first matching row is read.
				if (res.next()) {
					String[] fieldArray = fields.split(",");
					for (String s : fieldArray) {
						attValues.add(res.getString(s));
					}
				}  
			}
			catch (SQLException e)
			{
				log.error(e.getMessage());
				throw e;
			}
			finally
			{
				closeSession(res, attValuesPstmt, conn, session);
			}  
		}
		return attValues;
	}
	@Override
	public void getAttributeValueByRQId(List<Integer> dynamicIdList, List<ReqBean> reqList, Integer projectId)
	throws SQLException {
		if((dynamicIdList == null) || (dynamicIdList.size() ==0)) return;
		
		String database_name = setDatabase(projectId);
		StringBuffer condition = new StringBuffer();
		for (Integer id : dynamicIdList) {
			if(condition.length() > 0){
				condition.append(",");
			}
			condition.append("value").append(id);
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select").append(" ").append(condition.toString())
		.append(new StringBuilder(" FROM ").append(database_name).append(".requirement_attribute_value r")
	         .append(" WHERE RQID = ? AND project_id = ?").toString());
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		try
		{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// The recursive walk reuses this single statement. Closing it in finally also ends the
			// last result set.
			getReqAttributeValue(reqList,dynamicIdList, projectId, pstmt);
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}
		finally
		{
			closeSession(null, pstmt, conn, session);
		}
	}
	/**
	 * Depth first: each bean is queried, then its children are handled before its next sibling.
	 * Ids 1 and 3 put value1 and value3 of the bean's row into its map under keys 1 and 3. If
	 * several rows match, the last one read wins.
	 */
	private void getReqAttributeValue(List<ReqBean> children,List<Integer> dynamicIdList,Integer projectId,PreparedStatement pstmt) throws SQLException{
		if(children == null) return;
		pstmt.clearParameters();
		ResultSet rset = null;
		for (ReqBean child : children) {
			pstmt.setInt(1, child.getReqid());
			pstmt.setInt(2, projectId);
			// Running the statement again closes the result set of the previous bean, as JDBC
			// requires. Only the last one is closed explicitly below.
			rset = pstmt.executeQuery();
			while (rset.next()) {
				for (Integer id : dynamicIdList) {
					child.setAttributeMap(id, rset.getString(new StringBuilder("value").append(id).toString()));
				}
			}
			if((child.getChildren() != null) && (child.getChildren().size() > 0 )){
				getReqAttributeValue(child.getChildren(), dynamicIdList, projectId, pstmt);
			}
		}
		if(rset != null){
			rset.close();
		}
	}
	@Override
	public Map<String, Integer> getDynamicAttributeNames(Integer projectId, Integer module_type, Integer show_type) {
		Map<String,Integer> result = new LinkedHashMap<String,Integer>();
		String database_name = setDatabase(projectId);
		// Only attributeproject is prefixed with the project schema. attribute is resolved in the
		// connection's default schema.
		String sql = new StringBuilder().append("select column_seq,ab_name from ").append(database_name).append(".attributeproject ap inner join ")
				 .append("attribute a on ap.fk_attribute_id = a.id ")
				 .append("where  a.module_type =? and projectid = ?;").toString();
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
				result.put(res.getString("AB_Name"), res.getInt("column_seq"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(res, ps, conn, session);
		}
		
		return result;
	}
	
	
	private DataSource setupDataSource()throws Exception{
		BasicDataSource ds = new BasicDataSource();
		
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		props.setProperty("maxActive","10");
		props.setProperty("maxIdle","20");
		props.setProperty("minIdle","5");
		props.setProperty("initialSize","10");
		props.setProperty("maxWait","-1");
		props.setProperty("url","jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username","root");
		props.setProperty("password","<password>");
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
		HashMap<String, HashMap<String, String>> returnObj = new HashMap<String, HashMap<String, String>>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String database_name = setDatabase(projectId);
			HashMap<Integer, HashMap<String, String>> reqMap = new HashMap<Integer, HashMap<String, String>>();
			session = openSession();
		    conn = session.connection();
			StringBuffer sql = new StringBuffer( new StringBuilder("SELECT rqid,name,tier,parent_id FROM ").append(database_name)
					.append(".requirement WHERE PROJECT_ID = ? order by tier").toString()); 
			
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			HashMap<String, String> req = null;
			while (rs.next()) {
				req = new HashMap<String, String>();
				req.put("reqId", rs.getString("rqId"));
				req.put("reqName", rs.getString("name"));
				req.put("tier", rs.getString("tier"));
				int parentId = rs.getInt("parent_id");
				// parent_id 0 marks a top-level requirement. Any other parent must already be in
				// reqMap, and the order by tier is relied on for that.
				if(parentId == 0){
					req.put("dir", "");
				}else{
					req.put("dir", reqMap.get(parentId).get("dir")+"/"+reqMap.get(parentId).get("reqName"));
				}
				reqMap.put(rs.getInt("rqId"), req);
				// Keys always start with "/" because a root's dir is empty.
				String path = req.get("dir")+"/"+req.get("reqName");
				returnObj.put(path, req);
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return returnObj;
	}

	@Override
	public HashMap<String, String> getAttributeColumnId(int projectId, int moduleType) throws SQLException {
		HashMap<String, String> attributeColMap = new HashMap<String, String>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String database_name = setDatabase(projectId);
			
			StringBuffer sql = new StringBuffer( new StringBuilder("select fk_attribute_id,column_seq,ap_order_Id from ").append(database_name)
					.append(".attributeproject").append(" where projectId = ").append(projectId).toString()); 
			sql.append(new StringBuilder(" and ap_moduletype = ").append(moduleType).toString());
			
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				attributeColMap.put(rs.getString("fk_attribute_id"), rs.getString("column_seq"));
			}
			conn.commit();
			
		} finally {
			closeSession(null, ps, conn, session);
		}
		return attributeColMap;
	}

	@Override
	public void addFileReq(List<HashMap<String, String>> reqList, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String database_name = setDatabase(projectId);
			
			StringBuffer sql = new StringBuffer( new StringBuilder("insert into ").append(database_name)
					.append(".requirement "));
			
			sql.append("(project_id,rqid,name,priority,rq_state,parent_id,rq_remark)");
			sql.append("values (?,?,?,?,?,?,?)");
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			int index = 1;
			for(HashMap<String, String> req : reqList){
				// The index is reset for each map, so every row binds parameters 1 to 7.
				index = 1;
				ps.setString(index++, req.get("projectId"));
				ps.setString(index++, req.get("reqId"));
				ps.setString(index++, req.get("reqName"));
				ps.setString(index++, req.get("reqPriority"));
				ps.setString(index++, req.get("reqStatus"));
				ps.setString(index++, req.get("reqParentId"));
				ps.setString(index++, req.get("reqRemarks"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
	}
	
	public void setPropertyValue(List<HashMap<String, Object>> reqPropertyList ,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String database_name = setDatabase(projectId);
			String p ="";
			for(HashMap map:reqPropertyList){
				
			}
			StringBuffer sql = new StringBuffer( new StringBuilder("insert into ").append(database_name)
					.append(".requirement_attribute_value "));
			sql.append("(rqId,projectId)");
			sql.append("attributeproject");
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
		} finally {
			closeSession(null, ps, conn, session);
		}
		
	}

	@Override
	public void modifyCurrentReq(String iter, Integer projectId,String fileName) throws SQLException, IOException {
		String database_name = setDatabase(projectId);
		String sql = new StringBuilder("update ").append(database_name)
		.append(".requirement set default1 = ? where project_id = ? and tier = ?").toString();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			InputStream is = null;
			File f = new File( fileName);
				is = new BufferedInputStream(new FileInputStream(f));
			
			if(is == null){
				return;
			}
			try {
			// The blob length is taken from available() on the freshly opened file stream.
			ps.setBinaryStream(1, is, is.available());
			
			ps.setObject(2, projectId);
			ps.setObject(3, iter);
			ps.executeUpdate();
			conn.commit();
			} finally {
				is.close();
			}
		} finally {
			closeSession(null, ps, conn, session);
		}
		
	}

	@Override
	public ReqBean getReqInfoByIter(String iter, Integer projectId)
			throws SQLException {
		String database_name = setDatabase(projectId);
		String sql = new StringBuilder("select * from ").append(database_name)
		.append(".requirement where project_id = ? and tier = ?").toString();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		ReqBean req = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			ps.setObject(2, iter);
			res = ps.executeQuery();
			if(res.next()){
				req = new ReqBean();
				req.setName(res.getString("name"));
				req.setReqid(res.getInt("RQID"));
			}
		} finally {
			closeSession(res, ps, conn, session);
		}
		return req;
	}
	
	@Override
	public Map<String, List<String>> getReqCheckBoxDate(int projectId) {
		return null;
	}
	@Override
	public void updateFromWord(List<ReqBean> reqList, Integer projectId, String userName, Timestamp date,
			String realPath, ProgressBean progress, String lang) throws SQLException {
		
	}
	@Override
	public Object checkReqIsHasWord(JSONObject param) throws SQLException {
		int reqId = param.getInt("id");
		int project = param.getInt("projectId");
		String tier = param.getString("tier");
		String database_name = setDatabase(project);
		 String sql = new StringBuilder()
         .append("SELECT default1 FROM ").append(database_name).append(".requirement r")
         .append(" WHERE PROJECT_ID = ? AND RQID = ? AND tier = ?;").toString();
		 Session session = null;
		 Connection conn = null;
		 ResultSet res = null;
		 Object result = null;
		 PreparedStatement ps = null;
		 try {
			 session = openSession();
			 conn = session.connection();
			 ps = conn.prepareStatement(sql);
			 ps.setObject(1, project);
			 ps.setObject(2, reqId);
			 ps.setObject(3, tier);
			 res = ps.executeQuery();
			 if(res.next()){
				 result = res.getObject(1);
			 }
		 } finally {
			 closeSession(res, ps, conn, session);
		 }
		return result;
	}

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
        		if (jsonArray.getJSONObject(i).getInt("flag")>0) {
        			// count only tells the first condition from the later ones, so every condition
        			// after the first is prefixed with " or".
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
			 // Ab_Name is selected but not copied. Because of the LEFT JOIN, an attribute without
			 // an attributeproject row is still returned, and getInt gives 0 for its NULL
			 // column_seq.
			 while(rSet.next()){
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("id"));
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
		// Maps each module-type-2 attribute name linked to the project's template to its
		// column_seq. The same map also gets a "moduleType" entry holding the templet_id of the
		// last row read. SQL errors are logged and an empty or partial map is returned.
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
			// The 22 parameters are the 15 of the other Word import, without the blob, followed by
			// description, lock type, lock user, principal user, file path, default5 and default6.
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
						// RQ_LOCK_Type is set to 1, both lock user and principal user are the
						// bean's creator, file_path takes the bean's path, default5 takes its code
						// and default6 is "1".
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
			// Attribute rows are written after the requirement batch has been flushed, inside the
			// same transaction.
			for (ReqBean attributeReq : attributeReqList) {
				insertAttributeValues(conn, "requirement_attribute_value", attributeReq, projectId);
			}
			addDynPstmt.executeBatch();
			updatePstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// Batches flushed earlier in the loop were only sent to the database under autocommit
			// false, so the rollback undoes them as well before the exception is rethrown.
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
