package com.lormeria.cbod.flex.dao.db2.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Requirement DAO working on per-project schemas; each public method opens its own session and
 * closes it in finally.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO{
	
	Logger log = Logger.getLogger(TcRequirementDAO.class);
	/**
	 * 根据某结点获取对应的需求模块集合
	 * @param pstmt
	 * @param root
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<ReqDataItems> getCaseGroup(PreparedStatement pstmt,ReqDataItems root,Integer projectId,Connection conn) throws SQLException{
		List<ReqDataItems> list = new ArrayList();
		getWaitInsertGroup(pstmt,root,projectId,"",0,list,conn);
		return list;
	}
	
	
	/**
	 * 将ReqBean及其子结点转换成Allcase
	 *
	 * @param bean
	 * @param allcaseList
	 * @param isFirst
	 */
	private void changeReqToCaseGroup(ReqDataItems bean,List<Allcase> allcaseList,boolean isFirst) {
		Allcase allcase = new Allcase();
		allcase.setName(bean.getName());
		if (!isFirst) {
			allcase.setParentId(bean.getParentId());
			isFirst = !isFirst;
		} else {
			allcase.setParentId(0);
		}
		allcaseList.add(allcase);
		if (bean.getChildren() != null) {
			for (ReqBean child : bean.getChildren()) {
				changeReqToCaseGroup((ReqDataItems)child, allcaseList,isFirst);
			}
		}
	}
	
	
	/**
	 * 获取需要插到用例模块中的节点，同时设置节点的parentId以及对应的分级码
	 *
	 * @param pstmt
	 * @param root 需求树的根节点
	 * @param projectId
	 * @param tier
	 * @param parentId
	 * @param waitForInsret
	 * @param conn
	 */
	private void getWaitInsertGroup(PreparedStatement pstmt,ReqDataItems root, Integer projectId, String tier, int parentId, List<ReqDataItems> waitForInsret,Connection conn) throws SQLException{
		String database = setDatabase(projectId);
		// A positive id means a node with this name already exists under parentId, so only its
		// children are visited, placed under the existing id and tier. Otherwise the node is
		// queued with its whole subtree and its children are not looked up separately.
		int pkId = getExistCaseGroupId(pstmt, root, projectId, parentId);
		if (pkId > 0) {
			if (root.getChildren() != null && root.getChildren().size() > 0) {
				for (ReqBean bean : root.getChildren()) {
					getWaitInsertGroup(pstmt,(ReqDataItems)bean, projectId,root.getTier(),root.getReqid(),waitForInsret,conn);
				}
			}
		} else {
			root.setParentId(parentId);
			String newtier = getReqTier(database+".allcase",parentId,tier,conn,projectId);
			root.setTier(newtier);
			waitForInsret.add(root);
		}
	}
	
	/**
	 * 检查用例模块中是否已经含有对应的需求模块
	 *
	 * @param pstmt
	 * @param root 为需求模块
	 * @param projectId
	 * @param parentId
	 * @return
	 */
	private int getExistCaseGroupId(PreparedStatement pstmt,ReqBean root, Integer projectId,int parentId) throws SQLException {
		//SQL 查询是否存在该项目用例模块
			ResultSet rset = null;
			int pkId = 0;
			// The caller's statement must take project id, name and parent id in that order and
			// select the primary key then the tier. Only the first matching row is used.
			pstmt.setInt(1, projectId);
			pstmt.setString(2, root.getName());
			pstmt.setInt(3, parentId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// Writes the stored id and tier back onto the node, which the caller then reads as
				// parent id and tier for the children.
				root.setReqid(rset.getInt(1));
				root.setTier(rset.getString(2));
				pkId = rset.getInt(1);
			}
			rset.close();
			// Returns 0 when no row matches, so a stored row with key 0 counts as absent.
			return pkId;
	}
	/**
	 * 加载需求关联用例的执行情况<br>
	 * @param reqList
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public void getRelatedCaseState(List<Requirement> reqList,int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// The schema name is built from projectId directly, while the other methods go through
			// setDatabase.
			String sql = "select count(run_state),run_state from testcenter_"+projectId+".tc_req_scene trs inner join testcenter_"+projectId+".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state";
			pstmt = conn.prepareStatement(sql);
			// One prepared statement is reused for every requirement, with only the parameters
			// rebound each time.
			for (Requirement req : reqList) {
				// A fresh three-slot array per requirement, so a requirement with no linked cases
				// gets all zeros.
				int[] runState = new int[3];
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, req.getRqid());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					switch (rset.getInt(2)) {
					case 0 : runState[0] = rset.getInt(1);break;
					case 1 : runState[0] = rset.getInt(1);break;
					case 2 : runState[1] = rset.getInt(1);break;
					case 3 : runState[2] = rset.getInt(1);break;
					}
				}
				req.setRunState(runState);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 按执行状态统计需求关联的用例数
	 * @param reqId
	 * @param projectId
	 * @return runstate
	 * @throws Exception
	 */
	public int[] queryReqBugList(int reqId,int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int[] runState = new int[3];
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select count(run_state),run_state from "+database+".tc_req_scene trs inner join "+database+".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, reqId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// States 0 and 1 are summed into slot 0, state 2 goes to slot 1 and state 3 to
				// slot 2; any other state is ignored. For example, rows (4,0), (3,1) and (2,2)
				// give {7, 2, 0}.
				switch (rset.getInt(2)) {
				case 0 : 
				case 1 : runState[0] += rset.getInt(1);break;
				case 2 : runState[1] = rset.getInt(1);break;
				case 3 : runState[2] = rset.getInt(1);break;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(session);
		}
		return runState;
	}

	@Override
	public void saveReqContent(Integer reqId, Integer reqImpact,Integer projectId, String content) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Autocommit is off so the description update and the case impact update commit
			// together; an exception skips the commit.
			conn.setAutoCommit(false);
			String sql = "update "+database+".requirement set description=? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, content);
			pstmt.setInt(2, reqId);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			
			//需求影响用例库
			if(reqImpact > 0){
				List<Integer> reqIdList = new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}
			
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public void saveWordReqContent(Integer reqId, Integer reqImpact,Integer projectId, File wordFile) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Same single-transaction rule as saveReqContent: the file update and the impact
			// update commit together.
			conn.setAutoCommit(false);
			String sql = "update "+database+".requirement set default1=? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			InputStream in = null;
			// A missing file stores null in default1.
			if (wordFile.exists()) {
				try {
					in = new BufferedInputStream(new FileInputStream(wordFile));
					pstmt.setBinaryStream(1, in, in.available());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					pstmt.setBinaryStream(1, null, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				pstmt.setBinaryStream(1, null, 0);
			}
			pstmt.setInt(2, reqId);
			pstmt.setInt(3, projectId);
			
			pstmt.execute();
			
			//需求影响用例库
			if(reqImpact > 0){
				List<Integer> reqIdList = new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public String getReqContent(Integer reqId, Integer projectId)
			throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String content = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			String sql = "select description from "+database+".requirement where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				content = rset.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		// Returns an empty string both when no row matches and when the description is null.
		return content == null ? "" : content;
	}

	private DataSource setupDataSource() throws Exception {   
		BasicDataSource ds = new BasicDataSource();      
		Properties props = new Properties();  
		props.setProperty("driverClassName","com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle","5");
		props.setProperty("initialSize","10");
		props.setProperty("maxWait","-1");
		props.setProperty("url","jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username", "root");
		props.setProperty("password", "PASSWORD_PLACEHOLDER");
		BasicDataSourceFactory.createDataSource(props);
		ds.setDriverClassName(props.getProperty("driverClassName"));      
		ds.setUsername(props.getProperty("username"));      
		ds.setPassword(props.getProperty("password"));      
		ds.setUrl(props.getProperty("url"));
		return ds;  
	}
	
	@Override
	public synchronized void upLock(JSONObject paramObj) throws Exception{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			// Keys are case sensitive: "projectId" and "RQID" must be present or getInt throws.
			Integer projectId = paramObj.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update "+database+".requirement set RQ_LOCK_TYPE = ?, RQ_LOCK_USER = ? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, paramObj.getString("rqLockType"));
			pstmt.setString(2, paramObj.getString("rqLockUser"));
			pstmt.setInt(3, paramObj.getInt("RQID"));
			pstmt.setInt(4, paramObj.getInt("projectId"));
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public JSONObject getLockByReqId(JSONObject paramObj) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		try {
			
			session = openSession();
			conn = session.connection();
			String sql = "SELECT RQ_LOCK_Type,RQ_LOCK_USER FROM testcenter_"+paramObj.getInt("projectId")+".requirement where PROJECT_ID = ? and RQID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, paramObj.getInt("projectId"));
			pstmt.setInt(2, paramObj.getInt("RQID"));
			rset = pstmt.executeQuery();
			// With no matching row the returned object is empty; a null lock user becomes an empty
			// string, while the lock type may still be null.
			if (rset.next()) {
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2) == null ? "" : rset.getString(2));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}

	@Override
	public synchronized Integer addReqFilter(ReqFilter reqFilter,List<ReqFilterCondition> condtionList) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try {
			String database = setDatabase(reqFilter.getProjectId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			// A positive id renames the existing filter, otherwise a new row is inserted and its
			// generated key becomes the filter id.
			if(reqFilter.getId() > 0){//更新
				sql = "update "+database+".requirement_filter set filter_Name = ? where id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, reqFilter.getFilterName());
				pstmt.setInt(2, reqFilter.getId());
				pstmt.executeUpdate();
				filterId = reqFilter.getId();
			}else{//创建
				sql = "insert into "+database+".requirement_filter (project_Id,filter_Name,userId) values (?,?,?)";
				pstmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				pstmt.setInt(1, reqFilter.getProjectId());
				pstmt.setString(2, reqFilter.getFilterName());
				pstmt.setInt(3, reqFilter.getUserId());
				pstmt.execute();
				rSet = pstmt.getGeneratedKeys();
				// If no key comes back, filterId stays 0 and the conditions are stored under 0.
				if(rSet.next()){
					filterId = rSet.getInt(1);
				}
			}
			log.debug("...........filterId:"+filterId);
			//插入条件
			sql = "insert into "+database+".requirement_filter_condition (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilterCondition condition : condtionList){
				pstmt.setInt(1, filterId);
				pstmt.setString(2, condition.getColumnName());
				pstmt.setInt(3, condition.getColumnIndex());
				pstmt.setString(4, condition.getFilterType());
				// Every '&' in the filter value is stored as a single quote. A null filter value
				// throws here and rolls nothing forward, because commit is never reached.
				pstmt.setString(5, condition.getFilterValue().replaceAll("&", "'"));
				pstmt.setInt(6, condition.getFilterFlag());
				pstmt.setInt(7, condition.getShowFlag());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return filterId;
	}

	@Override
	public synchronized void deleteReqFilter(List<ReqFilter> filterList,int type,Integer projectId) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Conditions are removed before filter rows, so no condition is left pointing at a
			// deleted filter.
			String sql = "delete from "+database+".requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilter filter : filterList){
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			// Only type 0 also deletes the filter rows. Any other type just clears their
			// conditions.
			if(type == 0){
				sql = "delete from "+database+".requirement_filter where id = ?";
				pstmt = conn.prepareStatement(sql);
				for(ReqFilter filter : filterList){
					pstmt.setInt(1, filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public Vector<ReqFilter> loadReqFilter(Integer projectId,Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilter> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select id,filter_Name from "+database+".requirement_filter where project_Id = ? and userId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				// Returns null, not an empty vector, when the user has no filters.
				if(vc == null){
					vc = new Vector<ReqFilter>();
				}
				ReqFilter filter = new ReqFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				vc.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}

	@Override
	public Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer filterId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilterCondition> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select column_name,column_index,filterType,filterValue,filterFlag,showFlag from "+database+".requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				// Returns null, not an empty vector, when the filter has no conditions.
				if(vc == null){
					vc = new Vector<ReqFilterCondition>();
				}
				ReqFilterCondition condition = new ReqFilterCondition();
				condition.setColumnName(rSet.getString(1));
				condition.setColumnIndex(rSet.getInt(2));
				condition.setFilterType(rSet.getString(3));
				condition.setFilterValue(rSet.getString(4));
				condition.setFilterFlag(rSet.getInt(5));
				condition.setShowFlag(rSet.getInt(6));
				vc.add(condition);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}

}
