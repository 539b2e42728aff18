package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
    /**
     * Obtained once, when the class is loaded.
     */
    private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
    static Log log = LogFactory.getLog(TcRequirementDAO.class);

	/**
	 * Swaps the order ids of a node and the entry after it in its sibling list, within one
	 * transaction.
	 */
	@Override
	public void reqMoveDown(JSONObject param) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = this.getRequirementById(projectId,param.getInt("id"));
			Vector<Requirement> vector = getRequirementByPrentId(
					requirement.getParentId(), "", projectId);
			Requirement lastReq = null;
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i).getRqid().intValue() == requirement.getRqid()
						.intValue()) {
					lastReq = vector.get(i + 1);
					break;
				}
			}

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Both order ids were read before either update, so the swap needs no temporary value.
			updateRequirement(requirement.getRqid(), projectId, conn, lastReq
					.getOrderId());
			updateRequirement(lastReq.getRqid(), projectId, conn, requirement
					.getOrderId());
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * 更新rq_order_id序号
	 * @param id 需求ID
	 * @param projectId 项目ID
	 * @param conn 
	 * @param orderId order id
	 * @throws SQLException
	 */
	private void updateRequirement(int id, int projectId,
			Connection conn, int orderId) throws SQLException {
		String sql;
		PreparedStatement pstmt;
		// Runs on the caller's connection. Committing is left to the caller.
		sql = "update requirement set rq_order_id = ? where rqid=? and project_id=?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, orderId);
		pstmt.setInt(2, id);
		pstmt.setInt(3, projectId);
		pstmt.executeUpdate();
	}

	/**
	 * Moves a node up one level, placing it directly after its former parent under the
	 * grandparent. Its whole subtree is renumbered to the new tier.
	 */
	@Override
	public JSONObject reqMoveLeft(JSONObject json) throws SQLException {
		int projectId = json.getInt("projectId");

		JSONObject returnJson = new JSONObject();
		
		String sql = "";
		String currentTier = "";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			Requirement req_current = getRequirementById(projectId, json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			Requirement req_parent = getRequirementById(projectId, req_current.getParentId());
			Requirement req_update_parent = getRequirementById(projectId, req_parent.getParentId());
			
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// With no grandparent, the parent is top-level, so the node gets a top-level tier.
			currentTier = getReqTier("requirement",req_update_parent == null ? "":req_update_parent.getTier(), conn, new Integer(projectId));
			// The former parent loses a child, and the grandparent, if any, gains one.
			sql = new StringBuilder("update requirement set rq_child_no = rq_child_no-1 where rqid = ")
					.append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			pstmt = updateRequirement(sql, conn);
			
			if(req_update_parent != null){
				sql = new StringBuilder("update requirement set rq_child_no = rq_child_no+1 where rqid = ")
						.append(req_update_parent.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			sql = new StringBuilder("update requirement set rq_order_id=")
							.append(req_parent.getOrderId().intValue() + 1).append(",")
							.append("tier='").append(currentTier).append("',")
							.append("parent_id=").append(req_parent.getParentId()).append(" ")
							.append("where rqid=").append(req_current.getRqid())
							.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			for(Requirement requirement : req_childList){
				int len = req_current.getTier().length();
				// The first len characters of a descendant's tier equal the moved node's old tier,
				// so the prefix is swapped and the rest kept. For example, moving "001002" to
				// "003" turns "001002005" into "003005".
				String _tier = new StringBuilder  (requirement.getTier().substring(0, len)
						.replace(req_current.getTier(), currentTier)).
						append(requirement.getTier().substring(len)).toString();				sql = new StringBuilder("update requirement set tier='").append(_tier).
						append("' where rqid=").append(requirement.getRqid())
						.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			// Closes the gap among the old siblings. The moved row already has its new parent_id,
			// so this shift does not touch it.
			sql = new StringBuilder("update requirement set rq_order_id=rq_order_id-1 where parent_id=")
								.append(req_current.getParentId())
								.append(" and rq_order_id>").append(req_current.getOrderId())
								.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// Opens a slot among the parent's siblings after the parent. The moved row is excluded
			// by rqid because it already holds parent order + 1 and would otherwise be pushed to
			// +2.
			sql = new StringBuilder("update requirement set rq_order_id=rq_order_id+1 where rqid<>")
								.append(req_current.getRqid())
								.append(" and parent_id=").append(req_parent.getParentId())
								.append(" and rq_order_id>").append(req_parent.getOrderId())
								.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
		
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	
	@Override
	public String getReqTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException{
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try{
			List<String> childrenTierList = null;
	    	final String project_tag = new StringBuilder("testcenter_").append(projectId).toString();
	    	
	    	// Underscore matches exactly one character in LIKE, so this selects only direct
	    	// children: tiers of the parent's length plus three. An empty parentTier selects
	    	// three-character, top-level tiers.
	    	String sql = "select distinct tier from ".concat(table).
	    				 concat(" where tier like '").
	    				 concat(parentTier).concat("___' and project_id = ?");
	    	
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
	    			
			while(rset.next()){
				if(childrenTierList == null){
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			
			if(childrenTierList == null){
				//第1个子节点
				tier = parentTier.concat("001");
				return tier;
			}
			else{
				// Picks the lowest free three-digit segment, zero padded. For example, parent
				// "001002" with children "001002001" and "001002002" gets "001002003". If all 999
				// segments are taken, the result is "-1".
				int count = 1;
				tier = parentTier.concat("001");
				while( childrenTierList.contains(tier)){
					if ( (++count) < 10){
						tier = parentTier.concat("00").concat(new StringBuilder(String.valueOf(count)).toString());
					}
					else{
						if(count<100){
							tier = parentTier.concat("0").concat(new StringBuilder(String.valueOf(count)).toString());
						}
						else{
							if(count>=1000){
								tier = "-1";
								break;
							}
							else{
								tier = parentTier.concat(new StringBuilder(String.valueOf(count)).toString());
							}
						}
					}
				}
					
				return tier;
			}
		}finally{
			if(rset!=null) rset.close();
	    	if(pstmt!=null) pstmt.close();
		}
   }
	
	/**
	 * 更新SQL
	 * @param sql
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private PreparedStatement updateRequirement(String sql, Connection conn)
			throws SQLException {
		// Executes on the caller's connection without committing.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		return pstmt;
	}

	/**
	 * Moves a node down one level, making it the last child of its preceding sibling. Its subtree
	 * is renumbered to match.
	 */
	@Override
	public JSONObject reqMoveRight(JSONObject json) throws SQLException {
		int projectId = json.getInt("projectId");

		JSONObject returnJson = new JSONObject();
		
		String sql = "";
		String currentTier = "";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			Requirement req_current = getRequirementById(projectId, json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			Vector<Requirement> req_bortherList = getRequirementByPrentId(req_current.getParentId(), "", projectId);
			int index = -1;
			for(int i=0; i<req_bortherList.size(); i++){
				if(req_bortherList.get(i).getRqid().intValue() == req_current.getRqid().intValue()){
					index = i - 1;
					break;
				}
			}
			Requirement req_parent = req_bortherList.get(index);
			Vector<Requirement> req_lastBortherList = getRequirementByPrentId(req_parent.getRqid(), "", projectId);
			// If the new parent already has a child with the same name, the method returns type -1
			// before any change.
			for(int x=0; x<req_lastBortherList.size(); x++){
				if(req_current.getName().equals(req_lastBortherList.get(x).getName())){
					returnJson.put("type", -1);
					return returnJson;
				}
			}

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			currentTier = this.getReqTier("requirement",req_parent.getTier(), conn, new Integer(projectId));
			// A parent id of 0 has no parent row whose child count needs decrementing.
			if(req_current.getParentId().intValue() != 0){
				sql = new StringBuilder("update requirement set rq_child_no = rq_child_no-1 where rqid = ").append(req_current.getParentId()).append(" and project_id=").append(projectId).toString();
				this.updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update requirement set rq_child_no = rq_child_no+1 where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			this.updateRequirement(sql, conn);
			sql = new StringBuilder("update requirement set rq_order_id = rq_order_id-1 where parent_id = ")
						.append(req_current.getParentId()).append(" and rq_order_id>").append(req_current.getOrderId())
						.append(" and project_id=").append(projectId).toString();
			this.updateRequirement(sql, conn);
			// Order size + 1 puts the node after all existing children of its new parent.
			sql = new StringBuilder("update requirement set rq_order_id=")
							.append(req_lastBortherList.size()+1).append(",")
							.append("tier='").append(currentTier).append("',")
							.append("parent_id=").append(req_parent.getRqid()).append(" ")
							.append("where rqid=").append(req_current.getRqid())
							.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			for(Requirement requirement : req_childList){
				int len = req_current.getTier().length();
				String _tier = new StringBuilder(requirement.getTier().substring(0, len)
												.replace(req_current.getTier(), currentTier))
												.append(requirement.getTier().substring(len)).toString();
				sql = new StringBuilder("update requirement set tier='").append(_tier).append("' where rqid=")
								.append(requirement.getRqid())
								.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			conn.commit();
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	

	/**
	 * 根据tier查询项目下需求树
	 * @param projectId 项目ID
	 * @return Vector 
	 * @throws SQLException
	 */
	private Vector<Requirement> queryRequirementByTierAndProjectId(String tier,
			int projectId) throws SQLException {
		Vector<Requirement> vectors = new Vector<Requirement>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql;
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		// "___%" matches every descendant at any depth: at least three characters beyond the given
		// tier. Only rqid and tier are filled in.
		sql = new StringBuilder(
				"select rqid,tier from requirement where tier like '")
				.append(tier).append("___%' ").append("and project_id=")
				.append(projectId).append(" order by rq_order_id asc").toString();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		while (rs.next()) {
			Requirement e = new Requirement();
			e.setTier(rs.getString("tier"));
			e.setRqid(rs.getInt("rqid"));
			vectors.add(e);
		}
		this.closeSession(rs, pstmt, conn, session);
		return vectors;
	}
	
	/**
     * 检查需求节点待评审的测试案例，测试 点，所有案例是否已经评审，如果已经评审则将相应的节点评审状态设置为2 已评审。
     * @param reqId 需求节点号
     * @return  boolean false 当前节点有测试点,案例未进行评审,
     *                   true 所有测试点与案例均已经进行评审
     * @throws Exception 
     */
    public boolean checkReviewStatus(int reqId, int projectId) throws Exception{
    	boolean checkedStatus = true;
    	Session session = null;
    	Connection conn = null;
    	StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" select count(review.status) num from  tc_req_review review");
	    sbSQL.append(new StringBuilder(" where review.project_id = ").append(projectId).toString());
	    sbSQL.append(new StringBuilder(" and review.fk_rq_id =  ").append(reqId).toString());
		sbSQL.append(" and review.status in (0,2)");
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			// The history id is reserved before the check, whether or not a history row is
			// written.
			int pkId = sysdao.increaseTranIndex("reqhis", projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug(new StringBuilder("SQL checkReviewStatus").append(sbSQL.toString()).toString());
			if(rSet.next()){
					if(rSet.getInt("num")>0)
						checkedStatus = false;
			}
			if(checkedStatus){
				RequirementTreeNode node = new RequirementTreeNode();
				node.setRqid(reqId);
				node.setProjectId(projectId);
				node.setReview(2);
				updateRequirementStatus(5,node,conn);
				
				//记录需求历史
			    Timestamp date = StringUtil.getNow();		
			    sbSQL.delete(0, sbSQL.length());
			    sbSQL.append(" insert into tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id) values( ");
			    sbSQL.append(new StringBuilder(String.valueOf(pkId)).append(",").toString());
			    sbSQL.append(new StringBuilder(String.valueOf(projectId)).append(",'").toString());
			    sbSQL.append("评审"+"','");
			    sbSQL.append("评审中"+"','");
			    sbSQL.append("已评审"+"','");
			    sbSQL.append("username"+"','");
			    sbSQL.append(date+"',");
			    sbSQL.append(reqId);
			    sbSQL.append(")");
			    log.info(new StringBuilder("addReqHistory ").append(sbSQL.toString()).toString());
		        stmt.execute(sbSQL.toString());
			}
			conn.commit();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(new StringBuilder("SQL checkReviewStatus").
					append(sbSQL.toString()).append(sqle.getMessage()).toString());
		} finally {
			closeSession(rSet, stmt, conn, session);	
		} 
		return checkedStatus;
    }
    
    /**更新需求节点(优先级，类型，评审状态)
     * @param  flag 3：优先级 4：类型 5：评审状态
     */
    public void updateRequirementStatus(int flag,RequirementTreeNode node,Connection conn)throws Exception{
    Statement stmt = null;
      	StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" update requirement set ");

		// Flag 3, 4 or 5 chooses which single column is set.
		switch (flag) {
			case 3: {
				sbSQL.append(new StringBuilder(" priority = ").append(node.getProirity()).toString());
				break;
			}
			case 4: {
				sbSQL.append(new StringBuilder(" type = ").append(node.getType()).toString());
				break;
			}
			case 5: {
				sbSQL.append(new StringBuilder(" review = ").append(node.getReview()).toString());
				break;
			}
			default:
				break;
		}
		sbSQL.append(new StringBuilder(" where project_id='").append(node.getProjectId()).toString());
		sbSQL.append(new StringBuilder("' and rqid =").append(node.getRqid()).toString());
		try {
			log.info(sbSQL.toString());
			stmt = conn.createStatement();
			stmt.execute(sbSQL.toString());
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.info(new StringBuilder("update requirement status fail").append(ex.getMessage()).toString());
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}
		}
    }
    
    /**更新需求节点并记录对应的需求历史
     * @param  node 需要更新的需求节点
     * @param  vecReqHis 各项更新历史记录的集合
     */
    public boolean updateRequirementToDB(RequirementTreeNode node,Vector vecReqHis)throws Exception{
    	Session session = null;
		Connection conn = null;
		Integer projectid = node.getProjectId();
		try {
			// With null or empty history, nothing is updated and the method still returns true.
			if(vecReqHis!=null && vecReqHis.size()>0){
				// Reserves one consecutive history id per entry up front. The loop below hands
				// them out in order with pkId++.
				int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), projectid.intValue());
			    session = openSession();
				conn = session.connection();
				updateRequirement(node,conn,projectid);
				List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>(); 
				// History rows are inserted on a second session in their own transaction,
				// committed only after the whole batch succeeds.
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				for(int i=0; i<vecReqHis.size(); i++){
					 HistoryModel hisModel = (HistoryModel)vecReqHis.get(i);
				     ReqHistoryModel model = fillModel(node,pkId++,hisModel);
				     addReqList.add(model);
				}
				addHistoryByField(conn,addReqList,projectid);
		        conn.commit();
		        return true;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			conn.rollback();
			throw ex;
		}finally{
			closeSession(null, null, conn, session);
		}
		return true;
    }
    
    /**更新需求节点，需求RBT变化时按比例更新其场景的RBT
	 * @param  node 需要更新的需求节点
	 * @param  conn 数据库连接
	 * @param  projectid 项目ID
	 */
	public void updateRequirement(RequirementTreeNode node,Connection conn,Integer projectid)throws Exception{
		PreparedStatement pst = null;
		ResultSet rset = null;
		String oldRBT = "";
		StringBuffer updateString = new StringBuffer();
		updateString.append("update requirement set name=? ");
		updateString.append(" , covered=?");
		updateString.append(" , priority=?");
		updateString.append(" , type=?");
		updateString.append(" , review=?");
		updateString.append(" , theme=?");
		updateString.append(" , req_RBT=?");
		updateString.append(" , description=?");
		updateString.append(" where project_id=? and rqid=? ");
		try {
			log.info(updateString.toString());
			String query = "select req_RBT from requirement where project_id=? and rqid=?";
			pst = conn.prepareStatement(query);
			pst.setInt(1, projectid);
			pst.setInt(2, node.getRqid());
			rset = pst.executeQuery();
			if(rset.next()){
				oldRBT = rset.getString(1)==null?"0":rset.getString(1);
				oldRBT = (oldRBT.equals("")?"0":oldRBT);
			}
			// A stored value that is null, empty or "0" skips scaling, which keeps the old value
			// out of the divisor.
			if(!"0".equals(oldRBT)){
				List<String[]> list = new ArrayList<String[]>();
				query = "select pk_id,scene_RBT from tc_req_scene where project_id=? and fk_req_id=?";
				pst = conn.prepareStatement(query);
				pst.setInt(1, projectid);
				pst.setInt(2, node.getRqid());
				rset = pst.executeQuery();
				String[] tmp = (String[])null;
				while(rset.next()){
					tmp = new String[]{String.valueOf(rset.getInt(1)),rset.getString(2)};
					list.add(tmp);
				}
				if(list.size()>0){
					// An empty new value becomes "0" so it can be parsed and is stored as "0".
					// This only happens when the requirement has scenes.
					if("".equals(node.getReqRBT()))
						node.setReqRBT("0");
					query = "update tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
					pst = conn.prepareStatement(query);
					for(String value[] : list){
						// Scenes with no value, or a zero value, keep it unchanged.
						if("0".equals(value[1])||"".equals(value[1])) continue;
						// The scene value scales by the same ratio as the requirement value,
						// truncated to two decimals. For example, old 3, new 1, scene 2 gives
						// 0.666…, stored as 0.66.
						float newRBT = Float.parseFloat(node.getReqRBT())/Float.parseFloat(oldRBT)*Float.parseFloat(value[1]);
						BigDecimal bd = new BigDecimal(newRBT);  
					    bd = bd.setScale(2,BigDecimal.ROUND_DOWN);
					    newRBT = bd.floatValue();
						pst.setString(1, String.valueOf(newRBT));
						pst.setInt(2, projectid);
						pst.setInt(3, Integer.parseInt(value[0]));
						pst.addBatch();
					}
					pst.executeBatch();
				}
				log.info(query);
			}
			// The main update runs after scene scaling, so the value read above is still the
			// stored one.
			pst = conn.prepareStatement(updateString.toString());
			pst.setString(1, node.getName());
			pst.setInt(2, node.getStatus());
			pst.setInt(3, node.getProirity());
			pst.setInt(4, node.getType());
			pst.setInt(5, node.getReview());
			pst.setString(6, node.getTheme());
			pst.setString(7, node.getReqRBT());
			pst.setString(8, node.getDescription());
			pst.setInt(9, projectid);
			pst.setInt(10,node.getRqid());
			pst.execute();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.info(new StringBuilder("update requirement fail").append(ex).toString());
			throw ex;
		} finally {
			closeSession(rset, pst, null, null);
		}
	}
    
    /**在需求历史中增加各项被更新的记录
   * @param conn 传入的数据库连接
   * @param modelList 记录需要插入的历史记录
   * */
  public void addHistoryByField(Connection conn, List<ReqHistoryModel> modelList,
		  int projectId)
  		throws SQLException {
  	  PreparedStatement pstmt = null;
     	try {
     		String date = StringUtil.getNow1();
     		// Values are positional, so their order must match the table's columns: seven fields,
     		// three nulls, then the requirement id. One timestamp is used for the whole batch.
     		String sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
     		log.info(new StringBuilder("addReqHistory: ").append(sql).toString());
   		 	pstmt = conn.prepareStatement(sql);
   	     	for (ReqHistoryModel model : modelList) {
   	     		int i=1;
   	     		pstmt.setInt(i++, model.getPkId());
   	     		pstmt.setInt(i++, model.getProjectId());
   	     		pstmt.setString(i++, model.getUpdateField());
   	     		pstmt.setString(i++, model.getInitValue());
   	     		pstmt.setString(i++, model.getUpdateValue());
   	     		pstmt.setString(i++, model.getUserName());
   	     		pstmt.setString(i++, date);
   	     		pstmt.setInt(i++, model.getFkReqId());
   	     		pstmt.addBatch();
   	     	}
   	     	pstmt.executeBatch();
   	   	 } finally{
   	   		 try {
   				 pstmt.close();
   			 } catch (Exception ex) {
   				 log.error(ex.getMessage());
   				 ex.printStackTrace();
   				 log.error(ex.getMessage());
   			 }
   	     }
   }

}
