package com.lormeria.cbod.flex.dao.db2.impl;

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

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO{

    Logger log = Logger.getLogger(TcRequirementDAO.class);


	/**
	 * 根据项目ID和筛选条件获取需求列表
	 * condtionArr[0]：普通过滤条件
	 * condtionArr[1]：自定义属性过滤条件
	 * @param condtionArr
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] condtionArr,Integer projectId) 
		throws SQLException{
		Vector<ReqBean> vc = new Vector<ReqBean>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer baseSQL = new StringBuffer();  //普通过滤SQL语句
		StringBuffer customSQL = new StringBuffer();  //自定义属性过滤SQL语句
		StringBuffer sql = new StringBuffer();
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			baseSQL.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,")
					.append("tier,created_date,rq_lock_type,rq_lock_user from ")
					.append(database).append(".requirement where project_id=")
					.append(projectId);
			
			if(condtionArr[0].length()>0){
				baseSQL.append(condtionArr[0]); 	//拼接普通过滤条件
			}
			
			if(condtionArr[1].length()>0){
				customSQL.append("SELECT  RQID FROM ").append(database).append(".requirement_attribute_value where project_Id = ").append(projectId).append(condtionArr[1]);   //拼接自定义属性过滤条件	
			}
			
			sql.append("select a.* from (")
			.append(baseSQL).append(") a");
			if(customSQL.length()>0){
				sql.append(" inner join (").append(customSQL).append(") b on a.rqid = b.RQID");
			}
			sql.append(" order by tier");
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());
			
			new RequirementTreeNode();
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
				req.setLockType(rSet.getInt("rq_lock_type"));  //锁定状态 
	            req.setRqLockUser(rSet.getString("rq_lock_user"));  //锁定人
	            
				vc.add(req);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return vc;
	}
	
	/**
	 * 查询需求
	 * @param tierList
	 * @param projectId
	 * @return
	 */
	@Override
	public Vector<ReqBean> getRequirementTreeMapByTier(List<String> tierList,Integer projectId) throws SQLException {
		
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;	
		Vector<ReqBean> list = new Vector<ReqBean>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			Map<Integer,ReqBean> treeMap = new HashMap<Integer,ReqBean>();
			StringBuffer sql = new StringBuffer();
			sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,")
					.append("tier,created_date from ")
					.append(database).append(".requirement where project_id=?");
			
			int len = tierList.size()-1;
			for(int i=0;i<=len;i++){
				if(i==0){
					sql.append(" and (tier = ?");
				}else{
					sql.append(" or tier = ?");
				}
				if(i==len){
					sql.append(")");
				}
			}
			
			sql.append(" order by parent_id");
			log.debug(new StringBuilder(".....sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i=0;i<=len;i++){
				pstmt.setString(i+2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			ReqBean parentBean;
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
				if(!treeMap.containsKey(req.getParentId())){
					treeMap.put(req.getReqid(), req);
					list.add(req);
				}else{
					parentBean = treeMap.get(req.getParentId());
					if(parentBean != null){
						parentBean.setChild(req);
					}
				}
				
			}
			treeMap.clear();
			treeMap = null;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			this.closeSession(rSet, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 给需求树填充子需求
	 * @param reqBeanList
	 * @param keyMap
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public void fillRequirementTree(List<ReqBean> reqBeanList,Map<Integer,ReqBean> keyMap,Integer projectId)
		throws SQLException{
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			String sql = new StringBuilder("select rqid,name,rq_child_no,rq_order_id,level,parent_id,")
					.append("tier,created_date from ")
					.append(database).append(".requirement where project_id=? and rqId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			
			ReqBean parentReq = null;
			ReqBean req = null;
			for(int i=0;i<reqBeanList.size();i++){
				req = reqBeanList.get(i);
				if(!keyMap.containsKey(req.getParentId())){
					parentReq = req;
					while(parentReq.getParentId() > 0){
						parentReq = getReqBeanById(parentReq.getParentId(),projectId,pstmt);
						keyMap.put(parentReq.getReqid(), parentReq);
						parentReq.setChild(req);
						req = parentReq;
					}
				}else{
					keyMap.get(req.getParentId()).setChild(req);
					reqBeanList.remove(i--);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			this.closeSession(rSet, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据需求ID查询需求
	 * @param reqId
	 * @param projectId
	 * @param pstmt
	 * @return
	 * @throws SQLException
	 */
	private ReqBean getReqBeanById(Integer reqId,Integer projectId,PreparedStatement pstmt) 
		throws SQLException{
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
	 * 获取需求名是否存在重复
	 *
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @return true 重复; false 不重复
	 * @throws SQLException
	 */
	@Override
	public boolean isReqNameExist(String name, Integer parentId, Integer projectId) throws SQLException {
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        boolean flag = false;
        try {
            String  database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "SELECT name FROM "+database+".requirement r where project_Id=? and parent_Id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, name);
            rset = stmt.executeQuery();
            if(rset.next()){
                flag = true;
            }

        } catch (SQLException ex) {
            throw ex;
        }finally{
            this.closeSession(rset, stmt, conn, session);
        }
        return flag;
	}

	/**
	 * 获取需求名或需求编号是否存在重复
	 *
	 * @param name
	 * @param codeName
	 * @param parentId
	 * @param projectId
	 * @param reqId
	 * @return 0 不重复; 1 名称重复; 2 编号重复
	 * @throws SQLException
	 */
	@Override
	public int isReqNameCodeExist(String name, String codeName, Integer parentId, Integer projectId, int reqId)
		throws SQLException {
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        int flag = 0;
        try {
            String  database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "SELECT name FROM "+database+".requirement r where project_Id=? and parent_Id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, name);
            rset = stmt.executeQuery();
            if(rset.next()){
                flag = 1;
                return flag;
            }
            sql = "SELECT default5 FROM "+database+".requirement r where project_Id=? and parent_Id=? and default5=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, codeName);
            rset = stmt.executeQuery();
            if(rset.next()){
                flag = 2;
            }
        } catch (SQLException ex) {
            throw ex;
        }finally{
            this.closeSession(rset, stmt, conn, session);
        }
        return flag;
	}

	/**
	 * 根据版本ID加载需求（需求ID、需求名称），无记录时返回null
	 * @param projectId
	 * @param versionId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Object[]> loadReqByVersionId(Integer projectId, Integer versionId) throws SQLException {
		List<Object[]> list = null;
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            String  database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "select * from (SELECT req_id,req_name,req_version_number FROM "+database
            		+".plan_version_req a where project_id = ? and version_id = ? order by req_version_number desc) tmp";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, versionId);
            rset = stmt.executeQuery();
            while(rset.next()){
                if(list == null){
                    list = new ArrayList<Object[]>();
                }
                list.add(new Object[]{Integer.valueOf(rset.getInt(1)), rset.getString(2)});
            }
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            throw ex;
        }finally{
            this.closeSession(rset, stmt, conn, session);
        }
        return list;
	}


	/**
	 * 需求上移
	 * @param param
	 * @throws SQLException
	 */
	@Override
	public void reqMoveUp(JSONObject param) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = getRequirementById(projectId, param.getInt("id"));
			Vector<Requirement> list = getRequirementByPrentId(requirement.getParentId(),"",projectId);
			Requirement firstReq = null;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getRqid().intValue() == requirement.getRqid().intValue()){
					firstReq = list.get(i-1);
					break;
				}
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			updateRequirement(param.getInt("id"), projectId, conn, firstReq.getOrderId());
			updateRequirement(firstReq.getRqid(), projectId, conn, requirement.getOrderId());
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 需求下移
	 * @param param
	 * @throws SQLException
	 */
	@Override
	public void reqMoveDown(JSONObject param) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = getRequirementById(projectId, param.getInt("id"));
			Vector<Requirement> list = getRequirementByPrentId(requirement.getParentId(),"",projectId);
			Requirement lastReq = null;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getRqid().intValue() == requirement.getRqid().intValue()){
					lastReq = list.get(i+1);
					break;
				}
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			updateRequirement(requirement.getRqid(), projectId, conn, lastReq.getOrderId());
			updateRequirement(lastReq.getRqid(), projectId, conn, requirement.getOrderId());
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 修改需求的order_id
	 * @param id
	 * @param projectId
	 * @param conn
	 * @param orderId
	 * @throws SQLException
	 */
	private void updateRequirement(int id,int projectId,Connection conn,int orderId) throws SQLException{
		String database = setDatabase(projectId);
		String sql = "update "+database+".requirement set rq_order_id = ? where rqid=? and project_id=?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, orderId);
		pstmt.setInt(2, id);
		pstmt.setInt(3, projectId);
		pstmt.executeUpdate();
	}
	
	/**
	 * 需求左移
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONObject reqMoveLeft(JSONObject json) throws SQLException{
		int projectId = json.getInt("projectId");
		JSONObject returnJson = new JSONObject();
		String sql = "";
		String currentTier = "";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			Requirement req_current = getRequirementById(projectId,json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(),projectId);
			Requirement req_parent = getRequirementById(projectId,req_current.getParentId());
			Requirement req_update_parent = getRequirementById(projectId,req_parent.getParentId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			currentTier = getReqTier("requirement", req_update_parent==null?"":req_update_parent.getTier(), conn, new Integer(projectId));
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			pstmt = updateRequirement(sql, conn);
			if(req_update_parent != null){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
						.append("where rqid = ").append(req_update_parent.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_parent.getOrderId()+1).append(",")
					.append("tier='").append(currentTier).append("',parent_id=")
					.append(req_parent.getParentId()).append(" ")
					.append("where rqid=").append(req_current.getRqid())
					.append(" and project_id=").append(projectId).toString();
			
			updateRequirement(sql, conn);
			
			for (Requirement requirement : req_childList) {
				int len = req_current.getTier().length();
				String _tier = requirement.getTier().substring(0, len).replace(req_current.getTier(), 
									currentTier)+requirement.getTier().substring(len);
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='")
						.append(_tier).append("' where rqid=").append(requirement.getRqid())
						.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			sql = new StringBuilder("update ").append(database).append(
					".requirement set rq_order_id=rq_order_id-1 where parent_id=").append(
							req_current.getParentId()).append(" and rq_order_id>").append(req_current.getOrderId())
					.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			sql = new StringBuilder("update ").append(database).append(
					".requirement set rq_order_id=rq_order_id+1 where rqid<>").append(req_current.getRqid())
					.append(" and parent_id=").append(req_parent.getParentId()).append(" and rq_order_id>")
					.append(req_parent.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * 修改需求树
	 * @param sql
	 * @param conn
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	private PreparedStatement updateRequirement(String sql,Connection conn) throws SQLException{
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		return pstmt;
	}
	
	/**
	 * 需求右移
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONObject reqMoveRight(JSONObject json) throws SQLException{
		int projectId = json.getInt("projectId");
		JSONObject returnJson = new JSONObject();
		String sql = "";
		String currentTier = "";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			Requirement req_current = getRequirementById(projectId,json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(),projectId);
			Vector<Requirement> req_bortherList = getRequirementByPrentId(req_current.getParentId(), "", projectId);
			int index = -1;
			for (int i = 0; i < req_bortherList.size(); i++) {
				if(req_bortherList.get(i).getRqid().intValue() == req_current.getRqid().intValue()){
					index = i-1;break;
				}
			}
			Requirement req_parent = req_bortherList.get(index);
			Vector<Requirement> req_lastBortherList = getRequirementByPrentId(req_parent.getRqid(), "", projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			currentTier = getReqTier("requirement", req_parent.getTier(), conn, new Integer(projectId));
			if(req_current.getParentId() != 0){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
						.append("where rqid = ").append(req_current.getParentId()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = rq_order_id-1 ")
					.append("where parent_id = ").append(req_current.getParentId()).append(" and rq_order_id>")
					.append(req_current.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_lastBortherList.size()+1).append(",")
					.append("tier='").append(currentTier).append("',parent_id=")
					.append(req_parent.getRqid()).append(" ")
					.append("where rqid=").append(req_current.getRqid())
					.append(" and project_id=").append(projectId).toString();
			
			updateRequirement(sql, conn);
			
			for (Requirement requirement : req_childList) {
				int len = req_current.getTier().length();
				String _tier = requirement.getTier().substring(0, len).replace(req_current.getTier(), 
									currentTier)+requirement.getTier().substring(len);
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='")
						.append(_tier).append("' where rqid=").append(requirement.getRqid())
						.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	
	
}
