package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements
		ITcRequirementDAO {
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	/**
	 * Marks every case whose scene belongs to one of the given requirements as impacted. The
	 * connection belongs to the caller, which also commits.
	 */
	private void reqImpactCase(List<Integer> reqIdList, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("update ").append(database).append(
					".allcase ac,").append(database).append(
					".tc_req_scene trs set case_req_impact = 1 where ac.fk_scene_Id = trs.pk_id and ac.project_Id = trs.project_id and trs.project_id = ")
					.toString()).append(projectId).append(" and trs.fk_req_id = ?");
			log.debug(sql.toString());
			int count = 0;
			pstmt = conn.prepareStatement(sql.toString());
			for (Integer reqId : reqIdList) {
				pstmt.setInt(1, reqId);				
				pstmt.addBatch();		
				count++;
				// Sends the batch every 100 rows to keep it bounded. The executeBatch after the
				// loop sends the remainder, which is empty when the count is a multiple of 100.
				if (count % 100 == 0)
				{				
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();			
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} 
	}

	public List<AttriButeValue> getExistAttributeValue(int reqId, int projectId) {
		Session session = null;
		try {
			session = openSession();
			List<AttriButeValue> list = session.createQuery(
					"from AttriButeValue where moduleId = ? and projectId = ?")
					.setInteger(0, reqId).setInteger(1, projectId).list();
			return list;
		} finally {
			closeSession(session);
		}
	}

	public Map<Integer, String> getReqAttributeValue(int reqId, int projectId)
			throws SQLException {
		Map<Integer, String> valueMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {			
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql ="SELECT * FROM " +database +".requirement_attribute_value r where RQID="+reqId+ " and project_Id="+projectId;
			rset = stmt.executeQuery(sql);
			// Returns null when the requirement has no attribute row. Otherwise it maps 1..20 to
			// the columns value1..value20 of the first row.
			if (rset.next()) {
				valueMap = new HashMap<Integer, String>(20);				
				for (int i =1;i<= 20;i++)
				{
					valueMap.put(i,rset.getString(new StringBuilder("value").append(i).toString()));
				}
				return valueMap ;
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return valueMap;
	}

	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			int moduleType) throws SQLException 
	{		
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {		    
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// The schema name is built here as testcenter_ plus the id, e.g. project 7 reads
			// testcenter_7.
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM testcenter_")
					.append(projectId).append(
					".AttriButeProject ap left join testcenter_").append(
							projectId).append(
					".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =")
					.append(moduleType).append(" and projectId =").append(
							projectId).toString();
			rset = stmt.executeQuery(sql);
			// The first row creates the map, so the result is null when no row matches. Rows with
			// the same column_seq overwrite one another.
			if (rset.next()) {
				attributeMap = new HashMap<Integer, AttriButeProject>();
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
			while (rset.next()) {
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	public Map<Integer, AttriButeProject> getAttributeColumIndexProject(
			int projectId, int moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM ").append(
					database).append(
					".AttriButeProject ap left join ").append(database).append(
					".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =").append(
					moduleType).append(" and projectId =").append(projectId)
					.toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				// The map is created lazily, so a result with no rows returns null rather than an
				// empty map.
				if (attributeMap == null) {
					attributeMap = new HashMap<Integer, AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(ap.getColumIndex(), ap);
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	/**
	 * Fills the value of each AttriButeProject in place. Keys {3,5} give "select value3,value5
	 * ...". An empty map runs no query, and a missing row leaves every value unchanged.
	 */
	public void getReqAttributeValue(Map<Integer, AttriButeProject> apMap,
			Integer rqId, Integer projectId) throws SQLException {		
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				if (sb.length() == 0) {
					sb.append("select value").append(entry.getKey());
				} else {
					sb.append(",value").append(entry.getKey());
				}
			}
			if (sb.length()>0) {
				
			sb.append(new StringBuilder(" from ").append(database)
					.append(".requirement_attribute_value where RQID=")
					.toString())
				.append(rqId).append(" and project_Id=").append(projectId);				
				
				log.debug(sb.toString());
				
				rset = stmt.executeQuery(sb.toString());
				
				if (rset.next()) {
					// Columns are read by name, so this second pass does not depend on the map
					// iterating in the same order as when the select list was built.
					iter = apMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						ap.setValue(rset.getString(new StringBuilder("value")
								.append(entry.getKey()).toString()));
					}
				}
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	public Requirement getRequirementById(int projectId, int reqId)
			throws SQLException {
		Session session = null;
		try {
			session = openSession();
			// uniqueResult gives null when no row matches and throws when more than one does.
			Requirement req = (Requirement) session.createSQLQuery(
					new StringBuilder("select * from testcenter_").append(
							projectId).append(
							".requirement where RQID = ? and PROJECT_ID = ?")
							.toString()).addEntity(Requirement.class)
					.setInteger(0, reqId).setInteger(1, projectId)
					.uniqueResult();
			return req;
		} finally {
			closeSession(session);
		}

	}

	@SuppressWarnings("unchecked")
	public Vector<Requirement> getRequirementByIdOrName(int projectId,
			String value) throws SQLException {
		Session session = null;
		Vector<Requirement> reqList = new Vector<Requirement>();
		String database = setDatabase(projectId);
		try {
			session = openSession();
			String hsql = new StringBuilder("select * from ").append(database)
					.append(".requirement where PROJECT_ID = ?").toString();

			// The pattern accepts only strings of digits with at least one non-zero digit, so
			// "007" is tried as an id and a name fragment, while "0" or "" is only matched by
			// name. A digit string longer than an int can hold makes parseInt throw
			// NumberFormatException.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				hsql = new StringBuilder(hsql).append(
						" and (rqid = ? or name like ?) ").toString();
			} else {
				hsql = new StringBuilder(hsql).append(" and name like ?")
						.toString();
			}
			Query query = session.createSQLQuery(hsql).addEntity(
					Requirement.class);
			query.setInteger(0, projectId);
			// This must repeat the test above exactly so that the positional parameters match the
			// placeholders chosen for the query text.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				query.setInteger(1, Integer.parseInt(value));
				query.setString(2, new StringBuilder("%").append(value).append(
						"%").toString());
			} else {
				query.setString(1, new StringBuilder("%").append(value).append(
						"%").toString());
			}
			Iterator it = query.list().iterator();
			while (it.hasNext()) {
				reqList.add((Requirement) it.next());
			}
			return reqList;
		} finally {
			closeSession(session);
		}

	}

	public Requirement getRequirementByName(String reqName, int projectId)
			throws SQLException {

		Session session = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			Requirement req = (Requirement) session.createSQLQuery(
					new StringBuilder("select * from ").append(database)
							.append(
									".requirement where name = ? and PROJECT_ID = ?")
							.toString()).addEntity(Requirement.class)
					.setString(0, reqName).setInteger(1, projectId)
					.uniqueResult();
			return req;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Synchronized so that deletes and the reordering of sibling order numbers do not interleave
	 * on this instance. Returns null on success, or the names of reviewed requirements followed by
	 * a localized message, in which case nothing is deleted. fileList is filled with the scene
	 * attachments so the caller can act on them.
	 */
	@SuppressWarnings("unchecked")
	public synchronized String deleRequirement(int reqId, String tier,
			int projectId, List<FileManage> fileList, String userName,
			String lang, List<String> reqHTMLFils) throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		String value = null;
		try {			
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so that all deletes, the case unbinding and the reordering are
			// committed together at the end, or rolled back together on an SQLException.
			conn.setAutoCommit(false);
			
			stmt = conn.createStatement();
            //获得所有需求的基本信息
		List<ReqBean> reqList = getAllRequirement(stmt, tier, projectId,
					reqHTMLFils);		
		if (reqList != null) {
			
			String errorInfo = checkReqIsReview(reqList);
			
			// An empty string from checkReqIsReview means no requirement in the list has been
			// reviewed.
			if (!"".equals(errorInfo)){
				//需求已评审，不能删除
				value = TCLang.getString("tcRequirementDao.review", lang);
				
				return errorInfo.concat(value);
			}
					
			List<SceneBean> sceneList = getSceneList(stmt, reqList, projectId);													
			// Attribute values are removed before the requirement rows they belong to.
			if (reqList.size() > 0) {
				// 获得需求的ID列表
				List<Integer> reqIdList = getReqIdList(reqList);
				// 删除需求的自定义信息
				deleteReqAttribute(conn, reqIdList,projectId);
				// 删除需求
				deleteRequirement(conn, reqIdList,projectId);
			}
			// The scene's IO, settings, dependencies and manual scene go first, then the scene
			// itself. Linked cases are kept but unbound from it.
			if (sceneList.size() > 0) {
				List<Integer> sceneIdList = getSceneIdList(sceneList);

				// 获得场景的附件文件列表
				fileList.addAll(getFileList(stmt,sceneIdList,
								8, projectId));
				// 删除场景的IO
				deleteSceneIo(conn, sceneIdList,projectId);
				// 删除场景的设置
				deleteSceneSet(conn, sceneIdList,projectId);
//				删除场景的依赖关系
			      deleteSceneDep(conn, sceneIdList,projectId);
//				删除手工场景
				  deleteManualScene(conn, sceneIdList,projectId);
				
				// 删除场景
				deleteScene(conn, sceneIdList,projectId);
				//取消和场景直接相关的用例
        unBindSceneAndCase(conn, sceneIdList,projectId);
			}
			// 保存删除的需求功能点日志
		  saveDeletedDataList(conn, userName, 2, getReqNameList(reqList),projectId);
			}
			ReqBean currentReq = null;
			for (ReqBean bean : reqList) {
				if (bean.getReqid()==reqId) {
					currentReq = bean;
					break;
				}				
			}
			if (currentReq != null) {
				 // Closes the gap in the sibling order left by the deleted requirement. For
				 // example, deleting order 3 of siblings 1..5 turns 4 and 5 into 3 and 4. Only the
				 // requirement whose id equals reqId is reordered, not the rest of its subtree.
				 String sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=rq_order_id-1 where rq_order_id>").append(currentReq.getOrderId()).append(" and project_id =").append(projectId).append(" and parent_id = ").append(currentReq.getParentId()).toString();
				  stmt.execute(sql);
				// A parent id of 0 marks a top-level requirement, which has no parent row whose
				// child count needs to go down.
				if (currentReq.getParentId() != 0) {					
				 sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 where rqid=").append(currentReq.getParentId()).append(" and project_id = ").append(projectId).toString();
				 stmt.execute(sql);
				}
				
			}		
			
			conn.commit();
			return null;	
		}catch (SQLException ex) {			
			// Only SQLException rolls back here. The caller sees the original exception after the
			// rollback.
			conn.rollback();			
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Runs on the caller's connection inside its transaction and sends the batch every 20 rows.
	 * The same pattern is used by the other batch delete methods below.
	 */
	private void deleteRequirement(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		// 删除需求列表
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".requirement where rqId = ? and project_Id =?").toString();
		int count = 0;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();		
		pstmt.close();
	}

	private void deleteFileList(Connection conn, List<FileManage> fileList,
			Integer projectId) throws SQLException {
		// 删除文件列表
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete FROM ").append(database).append(
				".file_manage  where  id = ?").toString();
		int count = 0;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (FileManage file : fileList) {
			pstmt.setInt(1, file.getId());

			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();		
		pstmt.close();
	}

	public void deleteScene(Connection conn,
			List<Integer> sceneIdList, int projectId) throws SQLException {
		int count = 0;
		// 删除场景列表
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_req_scene where pk_id =? and project_Id = ?").toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer id : sceneIdList) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();		
		pstmt.close();
	}

	private void deleteSceneIo(Connection conn, List<Integer> sceneIdList,
			int projectId) throws SQLException {
		int count = 0;
		// 删除场景的IO数据
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_scene_set_io where fk_scene_id =? and project_id=?")
				.toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer id : sceneIdList) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();		
		pstmt.close();
	}

	private void deleteSceneSet(Connection conn, List<Integer> sceneIdList,
			int projectId) throws SQLException {
		int count = 0;
		// 删除场景设置
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_scene_set where fk_scene_id =? and project_id=?")
				.toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer id : sceneIdList) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();		
		pstmt.close();
	}
	
 private void deleteSceneDep(Connection conn, List<Integer> sceneIdList,
      int projectId) throws SQLException {
    int count = 0;
    // 删除场景的依赖关系
    String database = setDatabase(projectId);
    String sql = new StringBuilder("delete from ").append(database).append(
        ".tc_scene_set_dep where fk_scene_id =? and project_id=?")
        .toString();
    PreparedStatement pstmt = conn.prepareStatement(sql);
    for (Integer id : sceneIdList) {
      pstmt.setInt(1, id);
      pstmt.setInt(2, projectId);
      pstmt.addBatch();
      count++;
      if (count % 20 == 0) {
        pstmt.executeBatch();
      }
    }
    pstmt.executeBatch();   
    pstmt.close();
  }

  private void deleteManualScene(Connection conn, List<Integer> sceneIdList,
      int projectId) throws SQLException {
    int count = 0;
    // 删除手工场景
    String database = setDatabase(projectId);
    String sql = new StringBuilder("delete from ").append(database).append(
        ".manualscene where fk_scene_id =? and project_id=?")
        .toString();
    PreparedStatement pstmt = conn.prepareStatement(sql);
    for (Integer id : sceneIdList) {
      pstmt.setInt(1, id);
      pstmt.setInt(2, projectId);
      pstmt.addBatch();
      count++;
      if (count % 20 == 0) {
        pstmt.executeBatch();
      }
    }
    pstmt.executeBatch();   
    pstmt.close();
  }
  
  private void unBindSceneAndCase(Connection conn, List<Integer> sceneIdList,
      int projectId) throws SQLException {
    int count = 0;
    // 解除场景与用例的关联
    String database = setDatabase(projectId);
    // Cases are not deleted. Their scene link is set to -1 so they stay in the project without a
    // scene.
    String sql = new StringBuilder("update ").append(database).append(
        ".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id = ?")
        .toString();
    PreparedStatement pstmt = conn.prepareStatement(sql);
    for (Integer id : sceneIdList) {
      pstmt.setInt(1, id);
      pstmt.setInt(2, projectId);
      pstmt.addBatch();
      count++;
      if (count % 20 == 0) {
        pstmt.executeBatch();
      }
    }
    pstmt.executeBatch();   
    pstmt.close();
  }
	public void deleteReqAttribute(Connection conn,
			List<Integer> reqIdList, Integer projectId) throws SQLException {
		int count = 0;
		// 删除需求的自定义信息
		String database = setDatabase(projectId);
		String exeStr = new StringBuilder("delete FROM ")
				.append(database)
				.append(
						".requirement_attribute_value where project_Id =? and  rqid = ?")
				.toString();
		PreparedStatement pstmt = conn.prepareStatement(exeStr);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, rqId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();		
		pstmt.close();
	}

	/**
	 * Collects the names of reviewed requirements, each followed by " ; ", and stops after the
	 * 10th so the message stays short.
	 */
	private String checkReqIsReview(List<ReqBean> reqList) {
		StringBuffer errorInfo = new StringBuffer();
	    int count = 0;
		for (ReqBean req: reqList) {						
			if (req.getReview() > 0) {				
				count++;
				errorInfo.append(req.getName()).append(" ; ");
				if (count % 10 == 0) {
					break;
				}								
			}
		}
		return errorInfo.toString();	
	}
	/**
	 * Same rule as the review check: it lists up to 10 requirements locked by a user other than
	 * userName.
	 */
	private String checkReqIsLocked(List<ReqBean> reqList,String userName) {
		StringBuffer errorInfo = new StringBuffer();
	    int count = 0;
		for (ReqBean req: reqList) {						
			if (req.getLockType()>0 && !userName.equals(req.getRqLockUser())) {				
				count++;
				errorInfo.append(req.getName()).append(" ; ");
				if (count % 10 == 0) {
					break;
				}								
			}
		}
		return errorInfo.toString();	
	}

	/**
	 * Walks the subtree depth-first and adds every unreviewed requirement to reqList. A reviewed
	 * node is left out, but its children are still visited. The exception carries only that node's
	 * name and is thrown after its children have been handled, so the first reviewed node found
	 * stops the walk.
	 */
	private void checkReqIsReview(ReqBean bean, List<ReqBean> reqList)
			throws Exception {
		StringBuffer errorInfo = new StringBuffer();
		boolean flag = true;
		if (bean.getReview() > 0) {
			errorInfo.append(bean.getName()).append(" ; ");
			flag = false;
		}
		if (flag) {
			reqList.add(bean);
		}
		List<ReqBean> children = bean.getChildren();
		if (children != null) {
			for (ReqBean value : children) {
				checkReqIsReview(value, reqList);
			}
		}

		if (errorInfo.length() > 0) {
			throw new Exception(errorInfo.toString());
		}
	}
	private Map<Integer, ReqBean> getAllRequirement(Statement stmt,
			int projectId) throws SQLException {
		Map<Integer, ReqBean> map = new HashMap<Integer, ReqBean>();
		ResultSet rset = null;
		String database = setDatabase(projectId);
		// Rows are ordered by parent_Id so all top-level rows (parent 0) are read first. A child
		// is attached only when its parent row was read earlier, so a child whose parent sorts
		// later is left out of the map.
		String sql = 	new StringBuilder("SELECT rqId,name,parent_Id,review FROM ").append(database).append(".requirement where project_id = ").append(projectId).append(" order by parent_Id").toString();
				rset = stmt.executeQuery(sql);
				while (rset.next()) {
					if (rset.getInt("parent_Id")==0) {
						ReqBean bean = new ReqBean();
						bean.setReqid(rset.getInt("rqId"));							
						bean.setName(rset.getString("name"));						
						bean.setReview(rset.getInt("review"));							
						map.put(bean.getReqid(), bean);
					}else {						
					 ReqBean parentBean = map.get(rset.getInt("parent_Id"));					
					 if (parentBean != null) {
					   ReqBean bean = new ReqBean();
						 bean.setReqid(rset.getInt("rqId"));								 
						 bean.setName(rset.getString("name"));							 
						 bean.setReview(rset.getInt("review"));							
						 parentBean.setChild(bean);
						 map.put(bean.getReqid(),bean);
					 }
				  }
				}
				rset.close();
				return map;
	}
	
}
