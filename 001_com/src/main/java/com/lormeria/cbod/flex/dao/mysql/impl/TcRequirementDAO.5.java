package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.requirement.RequirementTreeNode;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO{
	
	private final ISystemDAO 		sysdao 		= DSDAOFactory.getInstance().getSystemDAO();
	
	Logger log = Logger.getLogger(TcRequirementDAO.class);
	
	//需求左移：移到父需求之后，成为父需求的兄弟节点
	@Override
	public JSONObject reqMoveLeft(JSONObject json) throws SQLException {
		int projectId 					= 	json.getInt("projectId");
		JSONObject returnJson 			= 	new JSONObject();
		String sql 						= 	"";
		String currentTier 				= 	"";
		Session session 				= 	null;
		Connection conn 				= 	null;
		PreparedStatement pstmt 		= 	null;
		try{
			String database = setDatabase(projectId);
			Requirement req_current = getRequirementById(projectId, json.getInt("id"));
			// Descendants are collected by their old tier prefix before anything is updated,
			// because once the tiers are rewritten the prefix query would no longer find them.
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			Requirement req_parent = getRequirementById(projectId, req_current.getParentId());
			Requirement req_update_parent = getRequirementById(projectId, req_parent.getParentId());
			session 		= 	openSession();
			conn 			= 	session.connection();
			conn.setAutoCommit(false);
			// This is the tier for the new position under the grandparent; an empty parent tier is
			// passed when the node moves to the top level.
			currentTier = getReqTier("requirement", req_update_parent == null ? "" : req_update_parent.getTier(), conn, new Integer(projectId));
			// The old parent loses a child. The grandparent gains one only if it exists, because a
			// top-level node has no parent row.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			pstmt = updateRequirement(sql, conn);
			if(req_update_parent != null){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
						.append("where rqid = ").append(req_update_parent.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			// The node is placed right after its old parent. The update at line 78 then shifts the
			// parent's later siblings, skipping this row by rqid.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_parent.getOrderId().intValue() + 1).append(",").append("tier='").append(currentTier)
					.append("',parent_id=").append(req_parent.getParentId()).append(" ").append("where rqid=")
					.append(req_current.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			//子需求的层级前缀替换为新的层级
			for(Requirement requirement : req_childList){
				int len = req_current.getTier().length();
				// Only the leading tier prefix is swapped and the rest is kept, so with an old
				// tier of "001002" and a new one of "003", a child "001002005" becomes "003005".
				String _tier = new StringBuilder(String.valueOf(requirement.getTier().substring(0, len)
						.replace(req_current.getTier(), currentTier))).append(requirement.getTier().substring(len)).toString();
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='").append(_tier)
						.append("' where rqid=").append(requirement.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			// This closes the gap among the old siblings. It uses the parent id and order taken
			// before the move, so the moved row no longer matches.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=rq_order_id-1 where parent_id=")
					.append(req_current.getParentId()).append(" and rq_order_id>").append(req_current.getOrderId())
					.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=rq_order_id+1 where rqid<>")
					.append(req_current.getRqid()).append(" and parent_id=").append(req_parent.getParentId())
					.append(" and rq_order_id>").append(req_parent.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			conn.commit();
			return returnJson;
		}
		catch(SQLException e){
			conn.rollback();
			throw e;
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * The statement is returned still open, so closing it is left to the caller.
	 */
	private PreparedStatement updateRequirement(String sql, Connection conn) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		return pstmt;
	}
	
	//需求右移：成为前一个兄弟需求的最后一个子需求（子需求中有同名时返回type=-1）
	@Override
	public JSONObject reqMoveRight(JSONObject json) throws SQLException {
		int projectId 					= 	json.getInt("projectId");
		JSONObject returnJson 			= 	new JSONObject();
		String sql 						= 	"";
		String currentTier 				= 	"";
		Session session 				= 	null;
		Connection conn 				= 	null;
		PreparedStatement pstmt 		= 	null;
		try{
			String database = setDatabase(projectId);
			Requirement req_current = getRequirementById(projectId, json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			Vector<Requirement> req_bortherList = getRequirementByPrentId(req_current.getParentId(), "", projectId);
			int index = -1;
			// The sibling just before the current node becomes the new parent.
			for(int i = 0; i < req_bortherList.size(); i++){
				if(req_bortherList.get(i).getRqid().intValue() == req_current.getRqid().intValue()){
					index = i - 1;
					break;
				}
			}
			Requirement req_parent = req_bortherList.get(index);
			Vector<Requirement> req_lastBortherList = getRequirementByPrentId(req_parent.getRqid(), "", projectId);
			// A name clash among the new parent's children returns type -1 before any connection
			// is opened or any row is changed.
			for(int x = 0; x < req_lastBortherList.size(); x++){
				if(req_current.getName().equals(req_lastBortherList.get(x).getName())){
					returnJson.put("type", -1);
					return returnJson;
				}
			}
			session 		= 	openSession();
			conn 			= 	session.connection();
			conn.setAutoCommit(false);
			currentTier = getReqTier("requirement", req_parent.getTier(), conn, new Integer(projectId));
			// A parent id of 0 means top level, which has no parent row whose child count needs
			// decreasing.
			if(req_current.getParentId().intValue() != 0){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
						.append("where rqid = ").append(req_current.getParentId()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// This closes the gap left among the old siblings.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = rq_order_id-1 ")
					.append("where parent_id = ").append(req_current.getParentId()).append(" and rq_order_id>")
					.append(req_current.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// The node is appended as the last child, so with three existing children it gets
			// order 4.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_lastBortherList.size() + 1).append(",").append("tier='").append(currentTier)
					.append("',parent_id=").append(req_parent.getRqid()).append(" ").append("where rqid=")
					.append(req_current.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			//子需求的层级前缀替换为新的层级
			for(Requirement requirement : req_childList){
				int len = req_current.getTier().length();
				String _tier = new StringBuilder(String.valueOf(requirement.getTier().substring(0, len)
						.replace(req_current.getTier(), currentTier))).append(requirement.getTier().substring(len)).toString();
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='").append(_tier)
						.append("' where rqid=").append(requirement.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			conn.commit();
			return returnJson;
		}
		catch(SQLException e){
			conn.rollback();
			throw e;
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	//查询某层级下的所有子孙需求
	private Vector<Requirement> queryRequirementByTierAndProjectId(String tier, int projectId) throws SQLException {
		Vector<Requirement> vectors 	= 	new Vector<Requirement>();
		Session session 				= 	null;
		Connection conn 				= 	null;
		PreparedStatement pstmt 		= 	null;
		ResultSet rs 					= 	null;
		String database = setDatabase(projectId);
		session 		= 	openSession();
		conn 			= 	session.connection();
		conn.setAutoCommit(false);
		// The three underscores require at least three more characters after the prefix, so the
		// node itself is excluded and only its descendants match, in display order.
		String sql = new StringBuilder("select rqid,tier from ").append(database).append(".requirement where tier like '")
				.append(tier).append("___%' and project_id=").append(projectId).append(" order by rq_order_id asc").toString();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		while(rs.next()){
			Requirement e = new Requirement();
			e.setTier(rs.getString("tier"));
			e.setRqid(rs.getInt("rqid"));
			vectors.add(e);
		}
		closeSession(rs, pstmt, conn, session);
		return vectors;
	}
	
	public boolean checkReviewStatus(int reqId, int projectId) throws Exception {
		
		boolean checkedStatus = true;
		
		java.sql.Statement stmt 		= 	null;
		java.sql.ResultSet rSet 		= 	null;
		
		Session session 				= 	null;
		Connection conn 				= 	null;
		StringBuffer sbSQL 		= 	new StringBuffer();

		String database = setDatabase(projectId);
		// Any review row with status 0 or 2 means the requirement is not fully reviewed.
		sbSQL.append(new StringBuilder(" select count(review.status) num from  ").append(database).append(".tc_req_review review").toString());
		sbSQL.append(new StringBuilder(" where review.project_id = ").append(projectId).toString());
		sbSQL.append(new StringBuilder(" and review.fk_rq_id =  ").append(reqId).toString());
		sbSQL.append(" and review.status in (0,2)");

		try {
			// One history key is reserved before the check, whether or not the insert below runs.
			int pkId = sysdao.increaseTranIndex("reqhis",projectId);
			session 		= 	openSession();
			conn 			= 	session.connection();
			stmt 			= 	conn.createStatement();
			rSet 			= 	stmt.executeQuery(sbSQL.toString());
			log.debug("SQL checkReviewStatus"+sbSQL.toString());
			if(rSet.next()){
				if(rSet.getInt("num") > 0){
					checkedStatus = false;
				}
			}
			// When nothing is pending, review is set to 2 and a history row is written on the same
			// connection.
			if(checkedStatus){
				RequirementTreeNode node = new RequirementTreeNode();
				node.setRqid(reqId);
				node.setProjectId(projectId);
				node.setReview(2);
				updateRequirementStatus(5, node, conn);

				Timestamp date 	= 	StringUtil.getNow();
				/*
				 * 评审状态更改也需要添加一条历史记录
				 */
				sbSQL.delete(0, sbSQL.length());
				sbSQL.append(new StringBuilder(" insert into ").append(database).append(".tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id) values( ").toString());
				sbSQL.append(new StringBuilder(String.valueOf(pkId)).append(",").toString());
				sbSQL.append(new StringBuilder(String.valueOf(projectId)).append(",'").toString());
				sbSQL.append("评审','");
				sbSQL.append("评审中','");
				sbSQL.append("已评审',");
				sbSQL.append("?,?,");
				sbSQL.append(reqId);
				sbSQL.append(")");
				log.info("addReqHistory "+ sbSQL.toString());
				PreparedStatement insertStmt = conn.prepareStatement(sbSQL.toString());
				try{
					insertStmt.setString(1, String.valueOf(username));
					insertStmt.setString(2, String.valueOf(date));
					insertStmt.execute();
				}
				finally{
					insertStmt.close();
				}
			}
			conn.commit();
		}
		catch(SQLException sqle){
			// SQL errors are only logged, so the caller gets whatever status had been computed.
			log.error("SQL checkReviewStatus"+sbSQL.toString()+((SQLException) sqle).getMessage());
		}
		finally{
			closeSession(rSet,stmt,conn, session);	
		}
		return checkedStatus;
	}

	public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {
		Statement stmt 				= 	null;
		String database = setDatabase(node.getProjectId());
		StringBuffer sbSQL 			= 	new StringBuffer();
		sbSQL.append(new StringBuilder(" update ").append(database).append(".requirement set ").toString());
		// The flag selects the single column to update: 3 for priority, 4 for type and 5 for
		// review.
		switch(flag){
			case 3:
				sbSQL.append(new StringBuilder(" priority = ").append(node.getProirity()).toString());
				break;
			case 4:
				sbSQL.append(new StringBuilder(" type = ").append(node.getType()).toString());
				break;
			case 5:
				sbSQL.append(new StringBuilder(" review = ").append(node.getReview()).toString());
				break;
		}
		sbSQL.append(new StringBuilder(" where project_id='").append(node.getProjectId()).toString());
		sbSQL.append(new StringBuilder("' and rqid =").append(node.getRqid()).toString());

		try{
			log.info(sbSQL.toString());
			stmt 			= 	conn.createStatement();
			stmt.execute( sbSQL.toString() );
		}
		catch(SQLException ex){
			log.info( new StringBuilder("update ").append(database).append(".requirement status fail").append(ex.getMessage()).toString());
			ex.printStackTrace();
		}
		finally{
			try{
				if(stmt != null)
					stmt.close();
			}
			catch(Exception ex){}
		}
	}
	
	/***
	 * 需求更新（需求修改历史记录）
	 * */
	public boolean updateRequirementToDB(RequirementTreeNode node,
			Vector vecReqHis ) throws Exception {
		Session session 				= 	null;
		Connection conn 				= 	null;
		Integer projectid 				= 	node.getProjectId();

		try{
			// With no history entries nothing is written, and true is still returned.
			if (vecReqHis != null && vecReqHis.size()>0 ){
				// A block of keys, one per entry, is reserved and then assigned consecutively at
				// line 331.
				int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(),projectid);
				
				session 		= 	openSession();
				conn 			= 	session.connection();
				//更新需求信息
				updateRequirement(node,conn,projectid);

				List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				for(int i=0; i<vecReqHis.size(); i++){
					HistoryModel hisModel = (HistoryModel) vecReqHis.get(i);
					//将修改存入修改历史表
					ReqHistoryModel model = fillModel(node,pkId++,hisModel);
					addReqList.add(model);
				}

				addHistoryByField(conn,addReqList,projectid);
				conn.commit();
			}
		}
		catch(Exception ex){
			conn.rollback();
			throw ex;
		}
		finally{
			closeSession(null, null, conn, session);	
		}
		return true;
	}

	
	public void updateRequirement(RequirementTreeNode node, Connection conn,Integer projectid) throws Exception {
		PreparedStatement pst 		= 	null;
		ResultSet rset 				= 	null;
		String oldRBT				=	"";
		String database = setDatabase(projectid);
		StringBuffer updateString 	= 	new StringBuffer(); 
		updateString.append(new StringBuilder("update ").append(database).append(".requirement set name=? ").toString());
		updateString.append(" , covered=?");
		updateString.append(" , priority=?");
		updateString.append(" , type=?");
		updateString.append(" , review=?");
		updateString.append(" , theme=?");
		updateString.append(" , req_RBT=?");
		updateString.append(" , description=?");
		updateString.append(" where project_id=? and rqid=? ");

		try{
			log.info(updateString.toString());
			// The old risk must be read before the main update at the end overwrites req_RBT.
			String query = new StringBuilder("select req_RBT from ").append(database).append(".requirement where project_id=? and rqid=?").toString();
			pst 		= 	conn.prepareStatement(query);
			pst.setInt( 1, projectid );
			pst.setInt( 2, node.getRqid() );
			rset = pst.executeQuery();
			if(rset.next()){
				// A null or empty stored risk is treated as "0", which skips the scaling below and
				// so avoids dividing by zero.
				oldRBT = rset.getString(1) == null ? "0" :rset.getString(1);
				oldRBT = oldRBT.equals("")?"0":oldRBT;
			}
			//需求风险值变化时，按比例调整场景风险值
			if(!"0".equals(oldRBT)){
				List<String[]> list  =  new ArrayList<String[]>();
				query = new StringBuilder("select pk_id,scene_RBT from ").append(database).append(".tc_req_scene where project_id=? and fk_req_id=?").toString();
				pst 		= 	conn.prepareStatement(query);
				pst.setInt( 1, projectid );
				pst.setInt( 2, node.getRqid());
				rset = pst.executeQuery();
				String[] tmp=null;
				while(rset.next()){
					tmp = new String[2];
					tmp[0]=String.valueOf(rset.getInt(1));
					tmp[1]=rset.getString(2);
					list.add(tmp);
				}
				if(list.size()>0){
					// An empty new risk is treated as 0, so every scaled scene risk becomes 0.
					if("".equals(node.getReqRBT())) node.setReqRBT("0");
					query = new StringBuilder("update ").append(database).append(".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?").toString();
					pst = 	conn.prepareStatement(query);
					for(String[] value :list){
						// Scenes whose risk is 0 or empty are left unchanged.
						if(!"0".equals(value[1]) && !"".equals(value[1])){
							// The scene risk is scaled by new/old requirement risk and rounded
							// down to two decimals; for example, old 4, new 6 and scene 3 gives
							// 4.5, and old 3, new 1 and scene 1 gives 0.33.
							float newRBT =(Float.parseFloat(node.getReqRBT())/Float.parseFloat(oldRBT)*Float.parseFloat(value[1]));
							BigDecimal bd = new BigDecimal(newRBT);
					        bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
					        newRBT = bd.floatValue();
							pst.setString(1, String.valueOf(newRBT));
							pst.setInt( 2, projectid);
							pst.setInt( 3, Integer.parseInt(value[0]));
							pst.addBatch();
						}
					}
					pst.executeBatch();
				}
				log.info(query);
			}
			pst 						= 	conn.prepareStatement(updateString.toString());
			pst.setString( 1, node.getName() );
			// The covered column is filled from the node's status.
			pst.setInt( 2, node.getStatus() );
			pst.setInt( 3, node.getProirity() );
			pst.setInt( 4, node.getType() );
			pst.setInt( 5, node.getReview() );
			pst.setString( 6, node.getTheme() );
			pst.setString( 7, node.getReqRBT() );
			pst.setString( 8, node.getDescription() );
			pst.setInt( 9, projectid );
			pst.setInt( 10, node.getRqid() );
			pst.execute( );
		}
		catch(SQLException ex){
			log.info( new StringBuilder("update requirement fail").append(ex).toString());
			throw ex;
		}
		finally{
			try{
				if(pst != null)
					pst.close();
			}
			catch(Exception ex){}
		}
	}
	
	/**
	 * 点击保存之后，他会统一修改多个字段，跟存入数据库表中。
	 * 这样首先要进行拆分
	 */
	public void addHistoryByField(Connection conn,List<ReqHistoryModel> modelList, int projectId) throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt		=	null;
		try{
			// All rows in one batch share the same timestamp.
			String date		=	StringUtil.getNow1();

			//根据数据库名找到对应的表		
			String sql  = new StringBuilder("insert into ").append(database).append(".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)").toString();  
			
			log.info("addReqHistory: "+sql);
			pstmt = conn.prepareStatement(sql);

			for(ReqHistoryModel model : modelList){
				int i=1;
				pstmt.setInt(i++,model.getPkId());
				pstmt.setInt(i++,model.getProjectId());
				pstmt.setString(i++,model.getUpdateField());
				pstmt.setString(i++,model.getInitValue());
				pstmt.setString(i++,model.getUpdateValue());
				pstmt.setString(i++,model.getUserName());
				pstmt.setString(i++,date);
				pstmt.setInt(i++,model.getFkReqId());
				pstmt.addBatch();
			}

			pstmt.executeBatch();	
		}
		finally{
			try{	
				pstmt.close();			
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 填充历史实体
	 */
	private ReqHistoryModel fillModel(RequirementTreeNode node,int pkId,HistoryModel hisModel) {
		ReqHistoryModel model 		= 	new ReqHistoryModel();
		model.setFkReqId( node.getRqid());
		model.setProjectId( node.getProjectId() );
		model.setUserName( node.getUserName() );

		model.setPkId( pkId );
		model.setInitValue( hisModel.getOldValue() );
		model.setUpdateValue( hisModel.getNewValue() );
		
		// An index outside 0 to 8 leaves the update field unset.
		switch(hisModel.getIndex()){
		case 0:
			model.setUpdateField("需求名称");
			break;
		case 1:
			model.setUpdateField("主题");
			break;
		case 2:
			model.setUpdateField("覆盖度");	
			break;
		case 3:
			model.setUpdateField("优先级");
			break;
		case 4:
			model.setUpdateField("类型");
			break;
		case 5:
			model.setUpdateField("评审");
			break;
		case 6:
			model.setUpdateField("文件");
			break;
		case 7:
			model.setUpdateField("RBT 需求风险值");
			break;	
		// Description changes record a fixed text in place of the old and new values.
		case 8:
			model.setUpdateField("描述");	
			//因为描述过大无法显示内容，所以统一显示为描述修改！
			model.setInitValue("描述修改");
			model.setUpdateValue("描述修改");
			break;
		}
		
		return model;
	}
	
	//判断需求名称是否可用(已存在返回false)
	public boolean ishaveReqName(String reqName,Integer projectid) throws Exception{
        Session session = null;
        Connection conn = null;
        try{
        	session = openSession();
        	conn = session.connection();
        	return isReqName(reqName,conn,projectid);
        }
        finally{
        	closeSession(null, null, conn, session);
        }
	}
	
 	//判断需求下是否有重复的节点(有重复返回false)
	public boolean isReqName(String reqName, Connection conn,Integer projectId) throws Exception {
		String database = setDatabase(projectId);
		PreparedStatement stmt 		= 	null;
		ResultSet rs 				= 	null;
		boolean bool = true;
		try{
			String sql = new StringBuilder("select * from ").append(database).append(".requirement where project_id='")
					.append(projectId).append("' and name=?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, reqName);
			rs = stmt.executeQuery();
			// Any row with this name anywhere in the project counts as taken, not just among
			// siblings.
			if(rs.next()){
				bool	=	false;
			}
		}catch(Exception ex)
		{
			// Errors are swallowed, and the name is then reported as available.
			ex.printStackTrace();
		}
		finally
		{
			try{
				rs.close();
				stmt.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return bool;	
	}

}
