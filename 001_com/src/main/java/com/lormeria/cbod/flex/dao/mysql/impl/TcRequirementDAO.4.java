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
import java.util.Vector;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	@Override
	public synchronized void upLock(JSONObject paramObj) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			
			Integer projectId = paramObj.getInt("projectId");
			String database = setDatabase(projectId);
			
			session = super.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = new StringBuilder("update ").append(database)
			.append(".requirement set RQ_LOCK_TYPE = ?, RQ_LOCK_USER = ? where rqid=? and project_Id=?").toString();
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
			super.closeSession(null, pstmt, conn, session);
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
			session = super.openSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT RQ_LOCK_Type,RQ_LOCK_USER ")
					.append("FROM testcenter_").append(paramObj.getInt("projectId")).append(".requirement where PROJECT_ID = ? and RQID = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, paramObj.getInt("projectId"));
			pstmt.setInt(2, paramObj.getInt("RQID"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2) == null ? "" : rset.getString(2));
			}
		} finally {
			super.closeSession(rset, pstmt, conn, session);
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
			session = super.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if (reqFilter.getId() > 0) {
				sql = new StringBuilder("update ").append(database)
						.append(".requirement_filter set filter_Name = ? where id=?").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, reqFilter.getFilterName());
				pstmt.setInt(2, reqFilter.getId());
				pstmt.executeUpdate();
				filterId = reqFilter.getId();
			} else {
				sql = new StringBuilder("insert into ").append(database)
						.append(".requirement_filter (project_Id,filter_Name,userId) values (?,?,?)").toString();
				pstmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);

				pstmt.setInt(1, reqFilter.getProjectId());
				pstmt.setString(2, reqFilter.getFilterName());
				pstmt.setInt(3, reqFilter.getUserId());
				pstmt.execute();
				rSet = pstmt.getGeneratedKeys();
				if (rSet.next()) {
					filterId = rSet.getInt(1);
				}
			}
			log.debug(new StringBuilder("...........filterId:").append(filterId).toString());
			sql = new StringBuilder("insert into ").append(database)
					.append(".requirement_filter_condition (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for (ReqFilterCondition condition : condtionList) {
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
			throw e;
		} finally {
			super.closeSession(rSet, pstmt, conn, session);
		}
		return filterId;
	}

	@Override
	public synchronized void deleteReqFilter(List<ReqFilter> filterList, int type,Integer projectId) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = new StringBuilder("delete from ").append(database).append(".requirement_filter_condition where rq_filter_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			for (ReqFilter filter : filterList) {
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			if (type == 0) {
				sql = new StringBuilder("delete from ").append(database).append(".requirement_filter where id = ?").toString();
				pstmt = conn.prepareStatement(sql);
				for (ReqFilter filter : filterList) {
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
			super.closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public Vector<ReqFilter> loadReqFilter(Integer projectId, Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilter> vc = null;
		try  {
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select id,filter_Name from ").append(database).append(".requirement_filter where project_Id = ? and userId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if (vc == null) {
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
			super.closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	@Override
	public Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer filterId,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilterCondition> vc = null;
		try {
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select column_name,column_index,filterType,filterValue,filterFlag,showFlag from ").append(database).append(".requirement_filter_condition where rq_filter_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if (vc == null) {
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
			super.closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	/*
	 * 根据条件查询需求
	 */
	@Override
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] condtionArr,Integer projectId) throws SQLException{
		Vector<ReqBean> vc = new Vector<ReqBean>();

		Session session = null;
		Statement psts = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer baseSQL = new StringBuffer();
		StringBuffer customSQL = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		try{
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			psts = conn.createStatement();
			//查询基础属性
			baseSQL.append(new StringBuilder("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user from ").append(database)
					.append(".requirement where project_id=").toString())
					.append(projectId);
			if (condtionArr[0].length() > 0) {
				baseSQL.append(condtionArr[0]);
			}
			//查询自定义属性
			if (condtionArr[1].length() > 0) {
				customSQL.append(new StringBuilder("SELECT  RQID FROM ").append(database).append(".requirement_attribute_value where project_Id = ")
						.toString())
						.append(projectId)
						.append(condtionArr[1]);
			}
			sql.append("select a.* from (").append(baseSQL).append(") a");
			if (customSQL.length() > 0) {
				sql.append(" inner join (").append(customSQL).append(") b on a.rqid = b.RQID");
			}
			sql.append(" order by tier");
			
			log.debug(sql.toString());
			rSet = psts.executeQuery(sql.toString());
			RequirementTreeNode rTree = new RequirementTreeNode();
			while (rSet.next()) {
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
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			super.closeSession(rSet, psts, conn, session);
		}
		return vc;
	}
	
	@Override
	public Vector<ReqBean> getRequirementTreeMapByTier(List<String> tierList,Integer projectId) throws SQLException{
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<ReqBean> list = new Vector<ReqBean>();
		try {
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			Map<Integer,ReqBean> treeMap = new HashMap<Integer,ReqBean>();
			StringBuffer sql = new StringBuffer().append(new StringBuilder("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from ")
					.append(database).append(".requirement where project_id=?").toString());
			int len = tierList.size()-1;
			for (int i = 0; i <= len; i++) {
				if (i == 0) {
					sql.append(" and (tier = ?");
				} else {
					sql.append(" or tier = ?");
				}
				if (i == len) {
					sql.append(")");
				}
			}
			sql.append(" order by parent_id");
			log.debug(new StringBuilder(".....sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			// tier values are bound after the project id
			for (int i = 0; i <= len; i++) {
				pstmt.setString(i + 2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				if (!treeMap.containsKey(req.getParentId())) {
					treeMap.put(req.getReqid(), req);
					list.add(req);
				} else {
					ReqBean parentBean = treeMap.get(req.getParentId());
					if (parentBean != null) {
						parentBean.setChild(req);
					}
				}
			}
			treeMap.clear();
			treeMap = null;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			super.closeSession(rSet, pstmt, conn, session);
		}
		return list;
	}
	
	@Override
	public void fillRequirementTree(List<ReqBean> reqBeanList, Map<Integer, ReqBean> keyMap,Integer projectId) throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try{
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from ")
					.append(database).append(".requirement where project_id=? and rqId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			ReqBean parentReq = null;
			for (int i = 0; i < reqBeanList.size(); i++) {
				ReqBean req = reqBeanList.get(i);
				if (!keyMap.containsKey(req.getParentId())) {
					parentReq = req;
					while (parentReq.getParentId() > 0) {
						parentReq = this.getReqBeanById(parentReq.getParentId(), projectId, pstmt);
						keyMap.put(parentReq.getReqid(), parentReq);
						parentReq.setChild(req);
						req = parentReq;
					}
				} else {
					keyMap.get(req.getParentId()).setChild(req);
					reqBeanList.remove((i--));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			super.closeSession(rSet, pstmt, conn, session);
		}
	}
	
	/*
	 * 查找当前父节点的点对象
	 */
	private ReqBean getReqBeanById(Integer reqId,Integer projectId,PreparedStatement pstmt) throws SQLException{
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, reqId);
		ResultSet rSet = pstmt.executeQuery();
		ReqBean req = new ReqBean();
		if (rSet.next()) {
			req.setReqid(rSet.getInt("rqid"));
			req.setName(rSet.getString("name"));
			req.setLevel(rSet.getInt("level"));
			req.setParentId(rSet.getInt("parent_id"));
			req.setRqChildNO(rSet.getInt("rq_child_no"));
			req.setOrderId(rSet.getInt("rq_order_id"));
			req.setTier(rSet.getString("tier"));
			req.setCreateDate(rSet.getDate("created_date"));
		}
		rSet.close();
		return req;
	}
	
	public static void main(String[] args) {
		TcRequirementDAO t = new TcRequirementDAO();
		try {
			t.copyReqPathToCase(11, 1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isReqNameExist(String name, Integer parentId,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT name FROM ")
					.append(database).append(".requirement r where project_Id=? and parent_Id=? and name=?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, parentId);
			stmt.setString(3, name);
			rset = stmt.executeQuery();
			if(rset.next()){
				flag = true;
			}
		}catch(SQLException ex){
			throw ex;
		}finally{
			super.closeSession(rset, stmt, conn, session);
		}
		return flag;
	}

	@Override
	public int isReqNameCodeExist(String name,String codeName, Integer parentId,
			Integer projectId,int reqId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		int flag = 0;
		try{
			
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			
			//验证需求名不能相同
			String sql = new StringBuilder("SELECT name FROM ")
			.append(database).append(".requirement r where project_Id=? and parent_Id=? and name=? and RQID<>").append(reqId).toString();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, parentId);
			stmt.setString(3, name);
			rset = stmt.executeQuery();
			if(rset.next()){
				flag = 1;
				return flag;
			}
			
			//验证需求编号不能相同
			if(reqId>0)
				sql = new StringBuilder("SELECT default5 FROM ").append(database).append(".requirement r where project_Id=? and default5=? and RQID<>").append(reqId).toString();
			else
				sql = new StringBuilder("SELECT default5 FROM ").append(database).append(".requirement r where project_Id=? and default5=?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, codeName);
			rset = stmt.executeQuery();
			if(rset.next()){
				flag = 2;
			}
			
		}catch(SQLException ex){
			throw ex;
		}finally{
			super.closeSession(rset, stmt, conn, session);
		}
		return flag;
	}
	
	@Override
	public List<Object[]> loadReqByVersionId(Integer projectId,Integer versionId) throws SQLException {
		List<Object[]> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			String sql = new StringBuilder("select * from ")
			.append("(SELECT req_id,req_name,req_version_number FROM ").append(database)
			.append(".plan_version_req a where project_id = ? and version_id = ? order by req_version_number desc) ")
		    .append("tmp group by req_id;").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, versionId);
			rset = stmt.executeQuery();
			Object[] objArr = null;
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<Object[]>();
				}
				objArr = new Object[]{rset.getInt(1),rset.getString(2)};
				list.add(objArr);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			super.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	@Override
	public void reqMoveUp(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		
		try {
			Requirement requirement = this.getRequirementById(projectId, param.getInt("id"));
			Vector<Requirement> list = this.getRequirementByPrentId(requirement.getParentId(), "", projectId);
			Requirement firstReq = null;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getRqid().intValue() == requirement.getRqid().intValue()) {
					firstReq = list.get(i-1);
					break;
				}
			}
			
			session = super.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			this.updateRequirement(param.getInt("id"), projectId, conn, firstReq.getOrderId().intValue());
			this.updateRequirement(firstReq.getRqid().intValue(), projectId, conn, requirement.getOrderId().intValue());
			conn.commit();
			
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			super.closeSession(null, pstmt, conn, session);
		}
	
	}

	@Override
	public void reqMoveDown(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		
		try {
			Requirement requirement = this.getRequirementById(projectId, param.getInt("id"));
			Vector<Requirement> list = this.getRequirementByPrentId(requirement.getParentId(), "", projectId);
			Requirement lastReq = null;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getRqid().intValue() == requirement.getRqid().intValue()) {
					lastReq = list.get(i+1);
					break;
				}
			}
			
			session = super.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			this.updateRequirement(requirement.getRqid().intValue(), projectId, conn, lastReq.getOrderId().intValue());
			this.updateRequirement(lastReq.getRqid().intValue(), projectId, conn, requirement.getOrderId().intValue());
			conn.commit();
			
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			super.closeSession(null, pstmt, conn, session);
		}
	}
	
	private void updateRequirement(int id, int projectId, Connection conn, int orderId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = ? where rqid=? and project_id=?").toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, orderId);
		pstmt.setInt(2, id);
		pstmt.setInt(3, projectId);
		pstmt.executeUpdate();
	}

}
