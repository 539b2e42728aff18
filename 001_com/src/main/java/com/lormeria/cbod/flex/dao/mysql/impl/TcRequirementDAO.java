package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();
	private final ITestCaseDAO tcdao = FlexDAOFactory.getInstance().getTestCaseDAO();

	Logger log = Logger.getLogger(TcRequirementDAO.class);

	/**
	 * 		查询一个结点下面的所有子需求
	 * @param parentId
	 * @param str 选择 ：是全名称查找还是按名称模糊查找
	 * @return
	 * @throws SQLException
	 */
	public Vector<Requirement> getRequirementByPrentId(int parentId,String str,Integer projectId) throws SQLException {
		// With an empty str this lists the direct children of parentId. Otherwise it matches names
		// containing str anywhere in the project, and parentId is not used. Either way rows come
		// back in rq_order_id order.
		Vector<Requirement> vc =new Vector<Requirement>();
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		Requirement tempNode;
		Object worddata = null;

		String database = setDatabase(projectId);
		try {
			session = this.openSession();
			conn = session.connection();
			if("".equals(str)){
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user from ").append(database).append(".requirement where project_id='"+projectId+"' and parent_Id=").append(parentId).append(" order by rq_order_id");
			}else{
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user from ").append(database).append(".requirement where project_id='"+projectId+"' and name like ? order by rq_order_id");
			}
			log.debug(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			if(!"".equals(str)){
				// The search text is bound as a parameter and wrapped in %, so "log" matches
				// "login page".
				stmt.setString(1, "%"+str+"%");
			}
			rSet = stmt.executeQuery();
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
				// Only whether default1 is null is kept, as hasWord.
				worddata = rSet.getObject("default1");
				if(worddata==null)
				{
					tempNode.setHasWord(false);
				}
				else{
					tempNode.setHasWord(true);
				}
				vc.add(tempNode);
			}
			return vc;
		} catch (Exception ex) {
			ex.printStackTrace();
			return vc;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

		
	}
	
	/**
	 * Copies each attribute value into the node keyed by attribute id and saves the single node.
	 * It returns the node's rqid, which is the existing id when a requirement with the same name
	 * was found.
	 */
	public int addReqAttribute(ReqBean node, Map<Integer,AttriButeProject> apMap,int addType) throws Exception
	{
		List<ReqBean> list = new ArrayList<ReqBean>(1);
		if(null != apMap)
		{
			for(Map.Entry<Integer,AttriButeProject> entry : apMap.entrySet())
			{
				node.setAttributeMap(entry.getKey(),entry.getValue().getValue());
			}
		}
		list.add(node);
		this.addReqAttribute(list, node.getProjectId(), apMap, addType);
		return node.getReqid().intValue();
	}
	
	/**
	 * Synchronized on this instance so that order shifts and id reservations from two calls do not
	 * interleave.
	 */
	public synchronized void addReqAttribute(List<ReqBean> nodeList, Integer projectId,Map<Integer,AttriButeProject> apMap, int addType) throws Exception {
		int maxRQID = 0;
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement ps = null;
		PreparedStatement psene = null;
		ResultSet rset = null;
		List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
		try {
			// Reserves one id per node, and the returned value is used as the first id of the
			// block. Every node takes an id, including nodes later matched by name, so the whole
			// block is used up.
			maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(),projectId);
			String database=setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<String> tierList=new ArrayList<String>(nodeList.size());
			// Parent, tier and attribute columns are all read from the first node, so every node
			// in the list is expected to share one parent.
			int parentId = nodeList.get(0).getParentId();
			// Fills tierList with one tier per node and returns the requirements already present,
			// keyed by name. A node whose name is found is updated instead of inserted.
			Map<String,ReqBean> existReq = this.getReqTierList(tierList, nodeList.size(), "requirement", nodeList.get(0).getTier(), conn, projectId);
			String sql = null;
			// 1: 作为兄弟节点插入，后面的兄弟节点顺序号加一
			if(addType==1){
				int count = 0;
				sql = new StringBuilder().append("update ")
				.append(database)
				.append(".requirement set rq_order_id = rq_order_id+1")
				.append(" where rq_order_id>? and project_id=? and parent_Id=?").toString();
				pstmt = conn.prepareStatement(sql);
				for(ReqBean node : nodeList){
					// Siblings after the node's order are shifted before the insert so the new
					// order id is free. For example, a node with orderId 3 moves siblings 4 and 5
					// to 5 and 6, and the node itself gets 4.
					pstmt.setInt(1, node.getOrderId());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setInt(3, node.getParentId());
					pstmt.addBatch();
					// Batches are flushed every 100 rows to bound their size, and the final
					// executeBatch sends the rest.
					if(++count % 100 == 0)
					{
						pstmt.executeBatch();
					}
					node.setOrderId(node.getOrderId()+1);
				}
				pstmt.executeBatch();
			}else{
				// When appending, numbering starts after the largest sibling order. With no
				// siblings max() is NULL, getInt gives 0, and numbering starts at 1.
				Integer orderIndex = 1;
				sql = new StringBuilder().append("select max(rq_order_id) from  ")
				.append(database)
				.append(".requirement  where project_id=? and parent_Id=?").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				rset = pstmt.executeQuery();
				if(rset.next()){
					orderIndex = rset.getInt(1)+1;
				}
				for(ReqBean node : nodeList){
					node.setOrderId(orderIndex++);
				}
			}
			// index counts every node, inserted or updated. So tierList is read in list order, and
			// the 100-row flush fires on the combined count of both statements.
			int index = 0;
			int addCount = 0;
			sql = new StringBuilder()
			.append("insert into ")
			.append(database)
						.append(".requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,description,created_user,created_date,")
						.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default5) values")
			.append(" (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			updatePstmt = conn.prepareStatement(new StringBuilder().append("update ").append(database).append(".requirement set priority=?,level=?,RQ_Remark=?,Description=?,")
			.append("Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=? and default5=?").toString());
			for(ReqBean node : nodeList){
				pkIdList.add(maxRQID);
				node.setReqid(maxRQID++);
				// 新记录
				if((null==existReq) || (!existReq.containsKey(node.getName())))
				{
					addCount++;
					node.setTier(tierList.get(index));
					// A missing creation date is filled with today, and the same value is written
					// as both the created and the last-modified date.
					node.setCreateDate((node.getCreateDate()==null)?StringUtil.getNowDate():node.getCreateDate());
					pstmt.setInt(1, node.getReqid());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setString(3, node.getName());
					pstmt.setInt(4, node.getPriority());
					pstmt.setInt(5, node.getParentId());
					pstmt.setInt(6, node.getLevel());
					pstmt.setString(7, node.getRemark());
					pstmt.setString(8, node.getDescription());
					pstmt.setString(9, node.getCreateUser());
					pstmt.setString(10, node.getCreateDate().toString());
					pstmt.setString(11, node.getRqLastMender());
					pstmt.setString(12, node.getCreateDate().toString());
					pstmt.setInt(13, node.getOrderId());
					pstmt.setString(14, node.getTier());
					pstmt.setInt(15, node.getStatus());
					pstmt.setInt(16, node.getRqChildNO());
					// req_rbt takes the child number as text. Type and review are fixed at 0 in
					// the SQL, lock type is 1, and the creator is stored as both lock user and
					// principal.
					pstmt.setString(17, node.getRqChildNO().toString());
					pstmt.setInt(18, 1);
					pstmt.setString(19, node.getCreateUser());
					pstmt.setString(20, node.getCreateUser());
					pstmt.setString(21, (node.getReqCode()=="")?"":node.getReqCode());
					pstmt.addBatch();
					if(++index % 100 == 0){
						pstmt.executeBatch();
					}
				}
				// 更新
				else{
					// An existing requirement keeps its stored tier and rqid, replacing the id
					// just assigned. The row is matched on project, rqid and default5, so a node
					// whose req code differs from the stored one updates nothing.
					node.setTier(existReq.get(node.getName()).getTier());
					node.setReqid(existReq.get(node.getName()).getReqid());
					updatePstmt.setInt(1, node.getPriority());
					updatePstmt.setInt(2, node.getLevel());
					updatePstmt.setString(3, node.getRemark());
					updatePstmt.setString(4, node.getDescription());
					updatePstmt.setString(5, node.getCreateUser());
					updatePstmt.setTimestamp(6, StringUtil.getNow());
					updatePstmt.setInt(7, projectId);
					updatePstmt.setInt(8, node.getReqid());
					updatePstmt.setString(9, node.getReqCode());
					updatePstmt.addBatch();
					if(++index % 100 == 0){
						updatePstmt.executeBatch();
					}
					
				}
			}
			// Both statements are flushed here, even if one has no rows left.
			pstmt.executeBatch();
			updatePstmt.executeBatch();
			// 插入需求attribute值信息
			if(null!= nodeList.get(0).getAttributeMap())
			{
				// Attribute columns come from the first node's map.
				this.insertReqAttribute1(nodeList.get(0).getAttributeMap(), projectId, nodeList, existReq, conn);
			}
			
			// 更新父节点的子节点编号
			if(parentId>0 && addCount>0)
			{
				int count = 0;
				if(null != existReq)
				{
					// The parent's rq_child_no becomes the number of matched requirements plus the
					// rows just inserted, e.g. 3 found and 2 added gives 5. This runs only when
					// something was inserted under a parent id above 0.
					count = existReq.size()+addCount;
				}
				else
				{
					count = addCount;
				}
				sql = new StringBuilder().append("update ").append(database)
			                             .append(".requirement set rq_child_no = ")
			                             .append(count)
			                             .append(" where project_id=? and rqid = ?").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				pstmt.execute();
			}
			
			
			for(ReqBean nodeitem:nodeList) {
				// For a node with test points, its usepoint, testpoint and testpoint scene rows
				// are deleted and the usepoints inserted again. A node with a null or empty list
				// keeps its rows.
				if(nodeitem.getTestXiang()!=null&&nodeitem.getTestXiang().size()>0){
					
					ps=conn.prepareStatement(new StringBuilder().append("delete from ").append(database).append(".REQUIREMENT_USEPOINT where rqid=").append(nodeitem.getReqid()).toString());
					ps.execute();

					ps=conn.prepareStatement(new StringBuilder().append("delete from ").append(database).append(".REQUIREMENT_TESTPOINT where rqid=").append(nodeitem.getReqid()).toString());
					ps.execute();

					ps=conn.prepareStatement(new StringBuilder().append("delete from ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE where rqid=").append(nodeitem.getReqid()).toString());
					ps.execute();
					
					ps=conn.prepareStatement(new StringBuilder().append("insert into ").append(database).append(".REQUIREMENT_USEPOINT(usename,rqid) values(?,?)").toString());
					for(String obj:nodeitem.getTestXiang()) {
							ps.setString(1, obj);
  							ps.setInt(2,nodeitem.getReqid());
  							ps.addBatch();
						}
  					ps.executeBatch();
				}
			}

			int len=0;
			// Scenes are totalled across all nodes so that one block of tc_req_scene ids is
			// reserved on this connection and handed out in list order.
			for(ReqBean nodeitem:nodeList)		
				len+=(nodeitem.getTestScene()==null?0:nodeitem.getTestScene().size());
			
			Integer sceneId = sysdao.increaseTranLenIndex("tc_req_scene",len,projectId, conn);
			for(ReqBean nodeitem:nodeList) {
				Date date =StringUtil.getNowDate();

				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append(new StringBuilder().append(" insert into ").append(database).append(".tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ").toString());
				sbSQL.append(" scene_complexity,master,created_date,created_user,source_type,AUDITING_STATE)");
				sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?)");
				log.debug(sbSQL.toString());
				// Scenes are replaced only for a node that brings a non-empty list. Each new scene
				// gets an empty description, RBT "0.0", complexity "30", master "10", and source
				// type and audit state 0.
				if(nodeitem.getTestScene()!=null&&nodeitem.getTestScene().size()>0){
					
					ps=conn.prepareStatement(new StringBuilder().append("delete from ").append(database).append(".tc_req_scene where fk_req_id=").append(nodeitem.getReqid()).toString());
					ps.execute();
					psene=conn.prepareStatement(sbSQL.toString());
					for(String scene:nodeitem.getTestScene()) {
						psene.setInt(1,sceneId++);
						psene.setInt(2,projectId);
						psene.setInt(3,nodeitem.getReqid());
						psene.setString(4,scene);
						psene.setString(5, "");
						psene.setString(6, String.valueOf(0.0));
						psene.setString(7, "30");
						psene.setString(8, "10");
						psene.setDate(9, date);
						psene.setString(10, nodeitem.getCreateUser());
						psene.setInt(11, 0);
						psene.setInt(12, 0);
						psene.addBatch();
					}		
							int[] arg=psene.executeBatch();
							System.out.println(arg.length);
				}
			}
			// All steps above share one transaction. Any exception rolls back every insert, update
			// and delete and is then rethrown.
			conn.commit();
			existReq= null;
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		}
		finally
		{
			closeSession(rset,pstmt, conn, session);
		}
	}
	/**
	 * 		插入某个需求的相应的属性值
	 * @param apMap
	 * @param projectId
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void insertReqAttribute(Map<Integer,AttriButeProject> apMap, int projectId,List<ReqBean> reqList,Connection conn) throws SQLException
	{
		// Builds one insert with a value<key> column per apMap entry, after RQID and project_ID,
		// and binds the entries' values in the map's iteration order.
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb = new StringBuffer().append("?,?");
		Iterator<Map.Entry<Integer,AttriButeProject>> iter = apMap.entrySet().iterator();
		// 获得插入sql语句
		while(iter.hasNext())
		{
			Map.Entry<Integer,AttriButeProject> entry = iter.next();
			columnSb.append(",value").append(entry.getKey());
			valueSb.append(",?");
		}
		if(columnSb.length()>0)
		{
			iter = apMap.entrySet().iterator();
			String sql = new StringBuilder().append("insert into ").append(database).append(".requirement_attribute_value ")
			                             .append("(".concat(columnSb.toString()).concat(") values (")
			                            		 .concat(valueSb.toString()).concat(")")).toString();
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			int count = 0;
			for(ReqBean req : reqList)
			{
				pstmt.setInt(1, req.getReqid());
				pstmt.setInt(2, projectId);
				int columnIndex = 3;
				/*
				 *		替换所有列值
				 */
				while(iter.hasNext())
				{
					Map.Entry<Integer,AttriButeProject> entry = iter.next();
					AttriButeProject ap = entry.getValue();
					pstmt.setString(columnIndex++, ap.getValue());
				}
				pstmt.addBatch();
				if(++count % 100 == 0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		}
		if(null != pstmt)
		{
			pstmt.close();
		}
	}
	/**
	 * 插入某个需求的相应的属性值
	 * @param apMap
	 * @param projectId
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void insertReqAttribute1(Map<Integer,String> apMap, int projectId,List<ReqBean> reqList,Map<String,ReqBean> existReq,Connection conn) throws SQLException
	{
		// Columns come from apMap, but values are bound from each requirement's own attribute map.
		// Every such map must iterate the same keys in the same order as apMap, or values land in
		// the wrong column. Requirements without a map are skipped. A name found in existReq is
		// updated by RQID, and other names are inserted.
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		String database = setDatabase(projectId);
		StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb = new StringBuffer().append("?,?");
		StringBuffer updateSb = new StringBuffer().append("update ").append(database).append(".requirement_attribute_value set project_ID = ?");
		Iterator<Map.Entry<Integer,String>> iter = apMap.entrySet().iterator();
		// 获得插入sql语句
		while(iter.hasNext())
		{
			Map.Entry<Integer,String> entry = iter.next();
			columnSb.append(",value").append(entry.getKey());
			valueSb.append(",?");
			updateSb.append(",value").append(entry.getKey()).append("=?");
		}
		updateSb.append(" where RQID = ?");
		if(columnSb.length()>0)
		{
			String sql = new StringBuilder().append("insert into ").append(database).append(".requirement_attribute_value ")
                                         .append("(".concat(columnSb.toString()).concat(") values (")
                                        		 .concat(valueSb.toString()).concat(")")).toString();
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			updatePstmt = conn.prepareStatement(updateSb.toString());
			int count = 0;
			for(ReqBean req : reqList)
			{
				if(null == req.getAttributeMap())
				{
					continue;
				}else{
					iter = req.getAttributeMap().entrySet().iterator();
				}
				if(existReq.containsKey(req.getName()))
				{
					updatePstmt.setInt(1, projectId);
					int columnIndex = 2;
					while(iter.hasNext())
					{
						Map.Entry<Integer,String> entry = iter.next();
						updatePstmt.setString(columnIndex++, entry.getValue());
					}
					updatePstmt.setInt(columnIndex++, req.getReqid());
					updatePstmt.addBatch();
					// count is shared by updates and inserts, so a flush at every 100th row
					// applies to whichever statement reached it.
					if(++count % 100 == 0)
					{
						updatePstmt.executeBatch();
					}
				}
				else
				{
					pstmt.setInt(1, req.getReqid());
					pstmt.setInt(2, projectId);
					int columnIndex = 3;
					/*
					 *		替换所有列值
					 */
					while(iter.hasNext())
					{
						Map.Entry<Integer,String> entry = iter.next();
						pstmt.setString(columnIndex++, entry.getValue());
					}
					pstmt.addBatch();
					if(++count % 100 == 0)
					{
						pstmt.executeBatch();
					}
				}	
			}
			pstmt.executeBatch();
			updatePstmt.executeBatch();
		}
		if(null != pstmt)
		{
			pstmt.close();
		}
	}
	/**
	 *		修改需求时，存储相应需求的属性信息
	 *	首先update需求的基本信息，然后update或insert需求属性信息
	 * @param node
	 * @param apMap
	 * @param vecReqHis
	 * @throws SQLException
	 */
	public void saveReqAttributeInfo(Requirement node,Map<Integer,AttriButeProject> apMap,Vector<ReqHistoryModel> vecReqHis) throws SQLException
	{
		// Updates the requirement's base fields, then updates or inserts its attribute row, then
		// runs impact handling, all in one transaction.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Reserves vecReqHis.size() history ids before the transaction starts.
			sysdao.increaseTranLenIndex("reqhis",vecReqHis.size(),node.getProjectId());
			String database = setDatabase(node.getProjectId());
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder().append("update ").append(database). append(".requirement set name = ?,RQ_Remark = ?,req_Rbt=?,rq_state=?,priority=?,rq_last_mender=?,rq_last_modifiedDate=?,principal_User=?,default5=? where rqId = ? and project_Id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, node.getName());
			pstmt.setString(2, node.getRemark());
			pstmt.setString(3, node.getReqRBT());
			pstmt.setInt(4, node.getRqState());
			pstmt.setInt(5, node.getPriority());
			pstmt.setString(6, node.getRqLastMender());
			// The modified date is written in its string form.
			pstmt.setString(7, node.getRqLastModifiedDate().toString());
			pstmt.setString(8, node.getPrincipal_User());
			pstmt.setString(9, node.getReqCode());
			pstmt.setInt(10, node.getRqid());
			pstmt.setInt(11, node.getProjectId());
			pstmt.execute();
			
			if( null != apMap)
			{
				boolean flag = false;
				StringBuffer sb = new StringBuffer();
				sb.append(new StringBuilder().append("select count(*) from ").append(database).append(".requirement_attribute_value where RQID=? and project_Id = ?").toString());
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setInt(1, node.getRqid());
				pstmt.setInt(2, node.getProjectId());
				rset = pstmt.executeQuery();
				if(rset.next())
				{
					// Only exactly one attribute row counts as existing. Any other count leads to
					// an insert.
					if(rset.getInt(1)==1)
					{
						flag = true;
					}
				}
				// 该需求有相应是attribute值，要做update操作
				if(flag)
				{
					Iterator<Map.Entry<Integer,AttriButeProject>> iter = apMap.entrySet().iterator();
					sb.delete(0, sb.length());
					while(iter.hasNext())
					{
						Map.Entry<Integer,AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						if(sb.length()>0)
						{
							sb.append(",");
						}
						sb.append("value").append(entry.getKey()).append("=?");
					}
					if(sb.length()>0)
					{
						sb.append(" where RQID=? and project_Id = ?");
						sql = new StringBuilder().append("update ").append(database).append(".requirement_attribute_value set ".concat(sb.toString())).toString();
						log.debug(sql);
						pstmt = conn.prepareStatement(sql);
						int index = 1;
						iter = apMap.entrySet().iterator();
						while(iter.hasNext())
						{
							Map.Entry<Integer,AttriButeProject> entry = iter.next();
							AttriButeProject ap = entry.getValue();
							pstmt.setString(index++, ap.getValue());
						}
						pstmt.setInt(index++, node.getRqid());
						pstmt.setInt(index++, node.getProjectId());
						pstmt.execute();
					}
				}
				// 不存在需求属性信息，执行插入
				else
				{
					List<ReqBean> reqList = new ArrayList<ReqBean>();
					ReqBean req = new ReqBean();
					req.setReqid(node.getRqid());
					reqList.add(req);
					this.insertReqAttribute(apMap, node.getProjectId(), reqList, conn);
				}
			}

			pstmt.executeBatch();
			
			// Impact handling runs on the same connection, so it commits or rolls back together
			// with the update.
			if(node.getReqImpact().intValue()>0)
			{
				List<Integer> reqIdList=new ArrayList<Integer>(1);
				reqIdList.add(node.getRqid());
				this.reqImpactCase(reqIdList, node.getProjectId(), conn);
			}
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		}
		finally
		{
			closeSession(null,pstmt, conn, session);
		}
	}

}
