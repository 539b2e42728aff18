package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements
		ITcRequirementDAO {

	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	
	private IDataDictionaryDAO dataDictdao = DAOFactory.getInstance().getDataDictionaryDAO();


	static Log log = LogFactory.getLog(TcRequirementDAO.class);

	@Override
	public JSONArray getRequirementByPrentIdTest(
			int parentId,String key,Integer projectId) throws SQLException {
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();

		Object worddata = null;
		JSONArray jsonArray = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if(key.equals("")){
				sql.append("select rqid,name,rq_child_no,file_path,created_user,principal_User,review from requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			}else{
				// escape quotes and backslashes so the keyword stays inside the SQL literal
				String safeKey = key.replace("\\", "\\\\").replace("'", "''");
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
						+ projectId+"' and name like '%"+safeKey+"%' order by rq_order_id" );
			}
			
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());

			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("rqid"));
				json.put("label", rSet.getString("name"));
				json.put("rqChildNo", rSet.getInt("rq_child_no"));
				json.put("filePath", rSet.getString("file_path"));
				json.put("created_user", rSet.getString("created_user"));
				json.put("principal_User", rSet.getString("principal_User"));
				json.put("review", rSet.getString("review"));
				jsonArray.add(json);
			}
			

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + jsonArray.size());

		return jsonArray;
	}
	@Override
	public JSONArray getReqTreeForReview(
			int parentId,String key,Integer projectId) throws SQLException {
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		JSONArray jsonArray = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("select rqid,name,rq_child_no,review,default6,tier from requirement where project_id='"	+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("rqid"));
				json.put("label", rSet.getString("name"));
				json.put("rqChildNo", rSet.getInt("rq_child_no"));
				json.put("review", rSet.getString("review"));
				json.put("reqTestType", rSet.getString("default6"));
				json.put("tier", rSet.getString("tier"));
				jsonArray.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + jsonArray.size());
		return jsonArray;
	}
	
	@Override
	public Vector<Requirement> getRequirementByPrentId(
			int parentId,String key,Integer projectId) throws SQLException {
		Vector<Requirement> vc = new Vector<Requirement>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		Requirement tempNode = null;
		Object worddata = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if(key.equals("")){
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
					+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			}else{
				// escape quotes and backslashes so the keyword stays inside the SQL literal
				String safeKey = key.replace("\\", "\\\\").replace("'", "''");
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"	+ projectId+"' and name like '%"+safeKey+"%' order by rq_order_id" );	
			}
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());

			while (rSet.next()) {
				tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentId(rSet.getInt("parent_id"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setOrderId(rSet.getInt("rq_order_id"));
				tempNode.setTier(rSet.getString("tier"));
				tempNode.setCreateDate(rSet.getDate("created_date"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setPrincipal_User(rSet.getString("principal_User"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setReqCode(rSet.getString("default5"));
				tempNode.setFilePath(rSet.getString("file_path"));
				tempNode.setReview(rSet.getInt("review"));
				worddata = rSet.getObject("default1");
				tempNode.setReqTestType(rSet.getString("default6"));
				if (worddata == null) {
					tempNode.setHasWord(false);
				} else {
					tempNode.setHasWord(true);
				}
				vc.add(tempNode);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + vc.size());

		return vc;
	}



	@Override
	public Vector<Requirement> getRequirementByPrentIdForPlan(
			int parentId,String key,Integer projectId,String review) throws SQLException {
		Vector<Requirement> vc = new Vector<Requirement>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		Requirement tempNode = null;
		Object worddata = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
				log.debug(sql.toString());
				rSet = stmt.executeQuery(sql.toString());
				while (rSet.next()) {
					tempNode = new Requirement();
					tempNode.setProjectId(projectId);
					tempNode.setRqid(rSet.getInt("rqid"));
					tempNode.setName(rSet.getString("name"));
					tempNode.setLevel(rSet.getInt("level"));
					tempNode.setParentId(rSet.getInt("parent_id"));
					tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
					tempNode.setOrderId(rSet.getInt("rq_order_id"));
					tempNode.setTier(rSet.getString("tier"));
					tempNode.setCreateDate(rSet.getDate("created_date"));
					tempNode.setLockType(rSet.getInt("rq_lock_type"));
					tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
					tempNode.setPrincipal_User(rSet.getString("principal_User"));
					tempNode.setCreatedUser(rSet.getString("created_user"));
					tempNode.setReqCode(rSet.getString("default5"));
					tempNode.setFilePath(rSet.getString("file_path"));
					tempNode.setReview(rSet.getInt("review"));
					worddata = rSet.getObject("default1");
					tempNode.setReqTestType(rSet.getString("default6"));
					if (worddata == null) {
						tempNode.setHasWord(false);
					} else {
						tempNode.setHasWord(true);
					}
					vc.add(tempNode);
				}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + vc.size());

		return vc;
	}
	
	@Override
	public Vector<Requirement> loadRequirmentAll(JSONObject param,String condition) throws SQLException {

		Vector<Requirement> vc = new Vector<Requirement>();

		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");

		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			condition = Ixvavex.getUTFString(condition);
			String sql = "select * from requirement r left join requirement_attribute_value rav on r.RQID = rav.RQID and r.PROJECT_ID = rav.project_id where r.project_id =" + projectId;
			if(condition != null && !"".equals(condition)){
				sql += condition;
			}
			sql += " limit "+ (pageIndex-1)*pageCount +"," +pageCount;
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sql);
			while (rSet.next()) {
				Map<Integer,String> valueMap = new HashMap<Integer, String>(50);
				for(int i=1;i<=50;i++){
					valueMap.put(i, rSet.getString("value"+i));
				}
				Requirement tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentId(rSet.getInt("parent_id"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setOrderId(rSet.getInt("rq_order_id"));
				tempNode.setTier(rSet.getString("tier"));
				tempNode.setCreateDate(rSet.getTimestamp("created_date"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setPrincipal_User(rSet.getString("principal_User"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setReqCode(rSet.getString("default5"));
				tempNode.setFilePath(rSet.getString("file_path"));
				tempNode.setRqState(rSet.getInt("RQ_STATE"));
				tempNode.setPriority(rSet.getInt("PRIORITY"));
				tempNode.setRqLastModifiedDate(rSet.getTimestamp("RQ_LAST_ModifiedDate"));
				tempNode.setRqLastMender(rSet.getString("RQ_LAST_MENDER"));
				tempNode.setAttributeValue(valueMap);
				vc.add(tempNode);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

		return vc;
	}

	@Override
	public JSONObject loadRequirmentCount(JSONObject param, String condition) {
		JSONObject json = null;
		int projectId = param.getInt("projectId");
		int total = 0;
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			json = new JSONObject();
			condition = Ixvavex.getUTFString(condition);
			String sql = "select count(*) from requirement r  left join requirement_attribute_value rav on r.RQID = rav.RQID and  r.PROJECT_ID = rav.project_id where r.project_id = " + projectId;
			if(condition != null && !"".equals(condition)){
				sql += condition;
			}
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sql);
			if (rSet.next()) {
				total = rSet.getInt(1);
			}
			json.put("total", total);
			return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}
	
	@Override
	public int addReqAttribute(ReqBean node, Map<Integer, AttriButeProject> apMap, int addType) throws Exception {
		List<ReqBean> list = new ArrayList<ReqBean>(1);
		list.add(node);
		addReqAttribute(list,node.getProjectId(),apMap,addType,null);
		return node.getReqid();
	}
	
	@Override
	public int selectMaxRqIdByProjectId(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int rqid = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "select max(rqid) from requirement where project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				rqid = rset.getInt(1);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return rqid;
	}
	
	
	
}
