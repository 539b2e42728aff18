package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.requirement.RequirementTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	
	static Log log = LogFactory.getLog(TcRequirementDAO.class);
	
	private DataSource setupDataSource() throws Exception{  
		BasicDataSource ds = new BasicDataSource();  
		Properties props = new Properties();  
		
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver"); //Connection driver class  
		//设置最大活动数,0表示无限制  
		props.setProperty("maxActive", "10");  
		//设置池中没有使用的最大连接数.0表示无限制.  
		props.setProperty("maxIdle", "20");  
		//设置池中没有使用的最小连接数.0表示无限制.  
		props.setProperty("minIdle", "5");  
		//设置池中的初始化连接数量.  
		props.setProperty("initialSize", "10");  
		//设置最大等待时间,单位是毫秒.   -1 (无限制)；  
		props.setProperty("maxWait", "-1"); 
		
		props.setProperty("url", "jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");  
		props.setProperty("username", "root");  
		props.setProperty("password", "<password>");
		BasicDataSourceFactory.createDataSource(props);  
		ds.setDriverClassName(props.getProperty("driverClassName"));  
		ds.setUsername(props.getProperty("username"));  
		ds.setPassword(props.getProperty("password"));  
		ds.setUrl(props.getProperty("url"));  
		
		return ds;  
	}  
	
	/**
	 * 根据项目ID和需求ID 获取需求锁的情况
	 * @param paramObj
	 * 			projectId  项目ID
	 * 			RQID       需求ID
	 * @return
	 */
	@Override
	public JSONObject getLock(JSONObject paramObj)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		int projectId = paramObj.getInt("projectId");
		int rqId = paramObj.getInt("RQID");
		paramObj.getInt("moduleId");
		
		String sql = "SELECT r.RQ_LOCK_Type,r.RQ_LOCK_USER FROM requirement as r where r.PROJECT_ID = ? and r.RQID = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, rqId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2)==null?"":rset.getString(2));
			}else{
				return null;
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}
	
	@Override
	synchronized public void upLock(JSONObject paramObj ) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {				
			paramObj.getInt("projectId");
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update requirement set RQ_LOCK_TYPE = ?, RQ_LOCK_USER = ? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, paramObj.getString("rqLockType"));
			pstmt.setString(2, paramObj.getString("rqLockUser"));
			pstmt.setInt(3, paramObj.getInt("RQID"));
			pstmt.setInt(4, paramObj.getInt("projectId"));
			pstmt.executeUpdate();
			conn.commit();
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally {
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
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT RQ_LOCK_Type,RQ_LOCK_USER FROM requirement where PROJECT_ID = ? and RQID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,paramObj.getInt("projectId"));
			pstmt.setInt(2, paramObj.getInt("RQID"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2)==null?"":rset.getString(2));
			}
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}
	
	@Override
	synchronized public Integer addReqFilter(ReqFilter reqFilter, List<ReqFilterCondition> condtionList) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if(reqFilter.getId()>0){
				sql = "update requirement_filter set filter_Name = ? where id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, reqFilter.getFilterName());
				pstmt.setInt(2, reqFilter.getId());
				pstmt.executeUpdate();
				filterId = reqFilter.getId();
			}else{
				sql = "insert into requirement_filter (project_Id,filter_Name,userId) values (?,?,?)";
				pstmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
				pstmt.setInt(1, reqFilter.getProjectId());
				pstmt.setString(2, reqFilter.getFilterName());
				pstmt.setInt(3, reqFilter.getUserId());
				pstmt.execute();
				rSet = pstmt.getGeneratedKeys();
				if(rSet.next()) {
					filterId = rSet.getInt(1);
				}
			}
			log.debug("...........filterId:"+filterId); 
			sql = "insert into requirement_filter_condition"
					+ " (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values"
					+ " (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilterCondition condition : condtionList){
				pstmt.setInt(1, filterId);
				pstmt.setString(2, condition.getColumnName());
				pstmt.setInt(3, condition.getColumnIndex());
				pstmt.setString(4, condition.getFilterType());
				pstmt.setString(5, condition.getFilterValue());
				pstmt.setInt(6, condition.getFilterFlag());
				pstmt.setInt(7, condition.getShowFlag());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return filterId;
	}
	
	@Override
	synchronized public void deleteReqFilter(List<ReqFilter> filterList, int type, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = "delete from requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilter filter : filterList){
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			if(type==0){
				sql = "delete from requirement_filter where id = ?";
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
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public Vector<ReqFilter> loadReqFilter(Integer projectId, Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilter> vc = null;
		try {				
			session = this.openSession();
			conn = session.connection();
			String sql = "select id,filter_Name from requirement_filter where project_Id = ? and userId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(vc==null){
					vc = new Vector<ReqFilter>();
				}
				ReqFilter filter = new ReqFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				vc.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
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
			session = this.openSession();
			conn = session.connection();
			String sql = "select column_name,column_index,filterType,filterValue,filterFlag,showFlag from requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(vc==null){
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
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	/**
	 * 根据筛选条件获得SQL语句_查询需求单据
	 * @param condtionArr
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] condtionArr, Integer projectId)	throws SQLException {
		Vector<ReqBean> vc = new Vector<ReqBean>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer baseSQL = new StringBuffer();
		StringBuffer customSQL = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		try{
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			baseSQL.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user from requirement")
					.append(" where project_id=").append(projectId);
			if(condtionArr[0].length()>0){
				baseSQL.append(condtionArr[0]);//默认的条件
			}
			if(condtionArr[1].length()>0){
				customSQL.append("SELECT  RQID FROM requirement_attribute_value where project_Id = ").append(projectId).append(condtionArr[1]);
			}					
			sql.append("select a.* from (").append(baseSQL).append(") a");
			if(customSQL.length()>0){//用户自定义查询
				sql.append(" inner join (").append(customSQL).append(") b on a.rqid = b.RQID");
			}
			sql.append(" order by tier");
			log.debug(sql.toString());
			
			rSet = stmt.executeQuery(sql.toString());
			new RequirementTreeNode();
			while(rSet.next()){
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				req.setLockType(rSet.getInt("rq_lock_type"));
				req.setRqLockUser(rSet.getString("rq_lock_user"));
				vc.add(req);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return vc;
	}	
	
	/**
	 * 根据tierList中的层级 构建层级图
	 * @param tierList
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<ReqBean> getRequirementTreeMapByTier(List<String> tierList,Integer projectId)	throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<ReqBean> list = new Vector<ReqBean>();
		try{
			session = this.openSession();
			conn = session.connection();
			
			Map<Integer,ReqBean> treeMap = new HashMap<Integer,ReqBean>();
			StringBuffer sql = new StringBuffer().append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from requirement where project_id=?");
			int len = tierList.size()-1;
			for(int i=0;i<=len;i++){
				if(i==0){
					sql.append(" and (").append("tier").append(" = ?");
				}else{
					sql.append(" or ").append("tier").append(" = ?");
				}
				if(i == len){
					sql.append(")");
				}
			}
			sql.append(" order by parent_id");
			log.debug(".....sql:"+sql.toString()); 
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i=0;i<=len;i++){
				pstmt.setString(i+2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			
			while(rSet.next()){
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				// rows whose parent is not among the loaded rows become roots
				if(!treeMap.containsKey(req.getParentId())){
					treeMap.put(req.getReqid(), req);
					list.add(req);
				}else{
					ReqBean parentBean = treeMap.get(req.getParentId());
					if(parentBean!=null){
						parentBean.setChild(req);
					}
				}
			}
			treeMap.clear();
			treeMap = null;
			
			return list;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
	}
	
	/**
	 * 获取树型结构 填充所有节点
	 * @param reqBeanList
	 * @param projectId
	 * @throws SQLException
	 */
	public void fillRequirementTree(List<ReqBean> reqBeanList, Map<Integer,ReqBean> keyMap, Integer projectId)throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from requirement where project_id=? and rqId = ?";
			pstmt = conn.prepareStatement(sql);
			ReqBean parentReq = null;
			for(int i=0;i< reqBeanList.size();i++){
				ReqBean req = reqBeanList.get(i);
				if(!keyMap.containsKey(req.getParentId())){
					parentReq = req;
					while(parentReq.getParentId() > 0){
						parentReq = getReqBeanById(parentReq.getParentId(), projectId,pstmt);
						keyMap.put(parentReq.getReqid(), parentReq);//存入到键值对中
						parentReq.setChild(req);//添加到子数组中
						req = parentReq;
					}
				}else{//添加到直属父节点的子数组中
					keyMap.get(req.getParentId()).setChild(req);
					reqBeanList.remove(i--);
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
	}
	
	private ReqBean getReqBeanById(Integer reqId,Integer projectId,PreparedStatement pstmt) throws SQLException {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, reqId);
		ResultSet rSet = pstmt.executeQuery();
		rSet.next();
		ReqBean req = new ReqBean();
		req.setReqid(rSet.getInt("rqid"));
		req.setName(rSet.getString("name"));
		req.setLevel(rSet.getInt("level"));
		req.setParentId(rSet.getInt("parent_id"));
		req.setRqChildNO(rSet.getInt("rq_child_no"));
		req.setOrderId(rSet.getInt("rq_order_id"));
		req.setTier(rSet.getString("tier"));
		req.setCreateDate(rSet.getDate("created_date"));
		rSet.close();
		return req;
	}
	
	/**
	 * 是否存在相同的需求名
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean isReqNameExist(String name, Integer parentId, Integer projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{  
            session = this.openSession();
            conn = session.connection();  
            String sql = "SELECT name FROM requirement r where project_Id=? and parent_Id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, name);
            rset = stmt.executeQuery();
			if(rset.next()){
				flag = true;
			}
        } catch (SQLException ex) {
        	log.error(ex.getMessage());
        	ex.printStackTrace();
        	log.error(ex.getMessage());
        	throw ex;
		}finally{   
			closeSession(rset, stmt, conn, session);  
		}
		return flag;
	}
	
	/**
	 * 是否存相同的需求编号
	 * @param reqNum
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean isReqNumExist(String reqNum, Integer projectId)	throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT default5 FROM requirement  where project_Id=? and default5=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, reqNum);
			rset = stmt.executeQuery();
			if(rset.next()){
				flag = true;
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return flag;
	}
	
	/**
	 * 加载某个计划的相关需求
	 * @param projectId
	 * @param versionId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Object[]> loadReqByVersionId(Integer projectId, Integer versionId)throws SQLException {
		List<Object[]> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "select * from (SELECT req_id,req_name,req_version_number FROM plan_version_req a where project_id = ? and version_id = ? order by req_version_number desc) tmp group by req_id;";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, versionId);
			rset = stmt.executeQuery();
			while(rset.next()){
				if(list == null){
					list = new ArrayList<Object[]>();
				}
				list.add(new Object[]{rset.getInt(1), rset.getString(2)});
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 上移 需求顺序
	 */
	public void reqMoveUp(JSONObject param) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = getRequirementById(projectId, param.getInt("id"));
			Vector<Requirement> list = getRequirementByPrentId(requirement.getParentId(),"", projectId);
			Requirement firstReq = null;
			for(int i=0;i<list.size();i++){
				if(list.get(i).getRqid().intValue() == requirement.getRqid().intValue()){
					firstReq = list.get(i-1);
					break;
				}
			}
			
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			updateRequirement(param.getInt("id"),projectId,conn,firstReq.getOrderId().intValue());
			updateRequirement(firstReq.getRqid().intValue(),projectId,conn,requirement.getOrderId().intValue());
			
			conn.commit();
		}catch (SQLException e) {
			 log.error(e.getMessage());
			 e.printStackTrace();
			 log.error(e.getMessage());
			 if(conn != null){
				 conn.rollback();
			 }
			 throw e;
		}finally {
			 closeSession(null, pstmt, conn, session);
		}
	}
}
