/*
 * Reads and writes a project's requirement tree and the data attached to it: custom attribute
 * values, scenes, use points, test points, change history, saved filters, locks, temporary
 * generated cases, and the versions, plans and cycles built from requirements. Three fields fix a
 * node's place and move together: parent_id, rq_order_id among siblings, and a tier that adds
 * three digits per level, so "001" has children "001001" and "001002". Most public methods open a
 * Hibernate session, use its JDBC connection and release both through the inherited closeSession.
 * Writes turn auto-commit off and commit or roll back once, and helpers that take a Connection
 * join the caller's transaction. Ids come from sysdao counters, often reserved as a block before
 * the transaction opens.
 */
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.importer.model.SceneBean;
import java.sql.Statement;
import java.util.HashMap;
import org.hibernate.Query;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import javax.sql.DataSource;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.lormeria.requirement.RequirementTreeNode;
import net.sf.json.JSONObject;
import com.ralrivo.tc.model.HistoryModel;
import java.math.BigDecimal;
import java.sql.Timestamp;
import com.ralrivo.tc.testcase.TestSet;
import net.sf.json.JSONArray;
import com.hibernate.mapping.RequirementUsePoint;
import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ralrivo.util.UUIDHexGenerator;
import java.text.ParseException;
import java.util.Collection;
import java.util.Set;
import com.lormeria.cbod.bean.TestModule;

/**
 * Extends CommanDAO, which supplies openSession, closeSession, setDatabase and the other inherited
 * helpers used here. setDatabase turns a project id into the schema name that prefixes most table
 * names. Some methods name the schema directly as "testcenter_" plus the project id, the shared
 * "testcenter" schema, or no schema at all; those rely on the connection's default.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	/**
	 * Source of id counters. increaseTranLenIndex reserves a block of ids, and the code treats the
	 * returned value as the first id of that block. increaseTranIndex yields a single id.
	 */
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	/**
	 * Used only for test-set work: listing group names, adding the set leaf, and copying cases
	 * into a set in addSetGuid.
	 */
	private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();
	/**
	 * Looks up a case by name on the caller's connection when addSetGuid fills a new set.
	 */
	private final ITestCaseDAO tcdao = FlexDAOFactory.getInstance().getTestCaseDAO();

	/**
	 * Instance logger. Most catch blocks either log through it or print the stack trace.
	 */
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	/** 需求列表的客户端条件可用的字段：列表读出的需求列及其属性值 */
	public static final List<String> REQUIREMENT_FIELDS = new ArrayList<String>(Arrays.asList("r.rqid", "r.name", "r.level",
			"r.parent_id", "r.rq_child_no", "r.rq_order_id", "r.tier", "r.created_date", "r.rq_lock_type", "r.rq_lock_user",
			"r.principal_user", "r.created_user", "r.default5", "r.file_path", "r.rq_state", "r.priority",
			"r.rq_last_modifieddate", "r.rq_last_mender"));
	static {
		// Appends rav.value1 to rav.value50, the attribute columns that loadRequirmentAll reads
		// back. Together with the fixed r.* columns this list is the whitelist
		// MakeHql.bindCondition accepts for client list conditions, so a condition on any other
		// column is not built into the SQL.
		for (int i = 1; i <= 50; i++) REQUIREMENT_FIELDS.add("rav.value" + i);
	}

	/**
	 * 		查询一个结点下面的所有子需求
	 * @param parentId
	 * @param str 选择 ：是全名称查找还是按名称模糊查找
	 * @return
	 * @throws SQLException
	 */
	public Vector<Requirement> getRequirementByPrentId(int parentId,String str,Integer projectId) throws SQLException {
		// The vector is filled row by row and returned on success and on failure alike. Callers
		// such as reqMoveUp and reqMoveRight get a shorter or empty list rather than an exception
		// when the query fails.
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
			// An empty search string lists the direct children of parentId in sibling order. Any
			// other string ignores parentId and searches names across the whole project.
			if("".equals(str)){
				// projectId and parentId are ints, so concatenating them cannot break the
				// statement. Only the search text goes through a placeholder.
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user from ").append(database).append(".requirement where project_id='"+projectId+"' and parent_Id=").append(parentId).append(" order by rq_order_id");
			}else{
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user from ").append(database).append(".requirement where project_id='"+projectId+"' and name like ? order by rq_order_id");
			}
			log.debug(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			if(!"".equals(str)){
				// Wraps the text in % so it matches anywhere in the name; "log" finds both "Login
				// page" and "Catalog".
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
				// default1 holds the document bytes written by saveWordReqContent. Only its
				// presence is read, as the hasWord flag, so the blob content is never copied into
				// the bean.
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
	 * Single-node entry point. It copies each configured attribute's value into the node's
	 * attribute map under its column index, then runs the batch version with a one-element list.
	 * The id returned is either a newly reserved one or the id of an existing sibling with the
	 * same name whose row was updated.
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
	 * Inserts or updates a batch of sibling requirements in one transaction. In order it reserves
	 * ids, computes free tiers, opens order slots, inserts new names or updates existing ones,
	 * writes attribute values, resets the parent's child count, and replaces use points and
	 * scenes. Synchronized so two batches on this instance cannot take the same tiers or order
	 * slots.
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
			// Reserves nodeList.size() requirement ids through sysdao before this method's
			// connection and transaction are opened; the rollback below works on that connection
			// only.
			maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(),projectId);
			String database=setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<String> tierList=new ArrayList<String>(nodeList.size());
			// Every node is treated as a child of the first node's parent. The first node's tier
			// field carries that parent's tier, not a tier of its own.
			int parentId = nodeList.get(0).getParentId();
			// getReqTierList fills tierList with one free child tier per node. It also returns the
			// parent's current children keyed by trimmed name, which decides insert versus update
			// below.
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
					// Each node pushes down every sibling after its own order id and then takes
					// the freed slot. With siblings at 1, 2, 3 and a node at order 2, the old 3
					// becomes 4 and the node gets 3.
					pstmt.setInt(1, node.getOrderId());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setInt(3, node.getParentId());
					pstmt.addBatch();
					// The shift batch is sent every 100 nodes to keep the pending batch small; the
					// final executeBatch after the loop sends the rest.
					if(++count % 100 == 0)
					{
						pstmt.executeBatch();
					}
					node.setOrderId(node.getOrderId()+1);
				}
				pstmt.executeBatch();
			}else{
				// Appending: new nodes take max(rq_order_id)+1 onward. With existing orders up to
				// 5, three nodes get 6, 7 and 8. With no siblings, max is NULL, getInt reads it as
				// 0, and numbering starts at 1.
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
			int index = 0;
			int addCount = 0;
			sql = new StringBuilder()
			.append("insert into ")
			.append(database)
						.append(".requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,description,created_user,created_date,")
						.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default5,default6,file_path) values")
			.append(" (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			updatePstmt = conn.prepareStatement(new StringBuilder().append("update ").append(database).append(".requirement set priority=?,level=?,RQ_Remark=?,Description=?,")
			.append("Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=? and default5=?").toString());
			// Every node takes the next reserved id in list order, even one that turns out to
			// update an existing row and swaps in that row's id. Such a node leaves its reserved
			// id unused.
			for(ReqBean node : nodeList){
				pkIdList.add(maxRQID);
				node.setReqid(maxRQID++);
				// 新记录
				if((null==existReq) || (!existReq.containsKey(node.getName())))
				{
					// addCount counts only real inserts. It later sets the parent's child count,
					// so updated names are not counted twice.
					addCount++;
					// index is the node's position in nodeList because both branches increment it,
					// so node i takes the i-th computed tier.
					node.setTier(tierList.get(index));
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
					// Dates are bound as their toString text, for both created and last-modified,
					// so the two start out equal.
					pstmt.setString(10, node.getCreateDate().toString());
					pstmt.setString(11, node.getRqLastMender());
					pstmt.setString(12, node.getCreateDate().toString());
					pstmt.setInt(13, node.getOrderId());
					pstmt.setString(14, node.getTier());
					pstmt.setInt(15, node.getStatus());
					pstmt.setInt(16, node.getRqChildNO());
					pstmt.setString(17, node.getRqChildNO().toString());
					// A new requirement starts locked (lock type 1) by its creator, who is also
					// stored as principal user.
					pstmt.setInt(18, 1);
					pstmt.setString(19, node.getCreateUser());
					pstmt.setString(20, node.getCreateUser());
					pstmt.setString(21, (node.getReqCode()=="")?"":node.getReqCode());
					pstmt.setString(22, node.getReqTestType());
					pstmt.setString(23, node.getPath());
					pstmt.addBatch();
					// The insert batch is flushed when the shared counter reaches a multiple of
					// 100. The count includes update-branch nodes, so the flush points follow list
					// position.
					if(++index % 100 == 0){
						pstmt.executeBatch();
					}
				}
				// 更新
				else{
					// The existing row keeps its tier and id, and the node adopts both so the
					// attribute, use-point and scene steps below address that row.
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
					// The update also requires default5 to equal the incoming code, so a
					// same-named sibling with a different code is left unchanged.
					updatePstmt.setString(9, node.getReqCode());
					updatePstmt.addBatch();
					if(++index % 100 == 0){
						updatePstmt.executeBatch();
					}
					
				}
			}
			pstmt.executeBatch();
			updatePstmt.executeBatch();
			// 插入需求attribute值信息
			if(null!= nodeList.get(0).getAttributeMap())
			{
				// Attribute columns come from the first node's attribute map. insertReqAttribute1
				// then binds each node's own map and inserts or updates the attribute row
				// according to existReq.
				this.insertReqAttribute1(nodeList.get(0).getAttributeMap(), projectId, nodeList, existReq, conn);
			}
			
			// 更新父节点的子节点编号
			if(parentId>0 && addCount>0)
			{
				// New child count is the children already present plus the real inserts. With 3
				// existing children and 2 new names it becomes 5; matched names add nothing.
				// Skipped for top-level nodes (parentId 0) or when nothing was inserted.
				int count = 0;
				if(null != existReq)
				{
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
				if(nodeitem.getTestXiang()!=null&&nodeitem.getTestXiang().size()>0){
					
					// For a node that brings use points, its old use points, test points and
					// test-point-to-scene links are all deleted first. The new use-point names
					// then replace them, and test points must be rebuilt afterwards.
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

			// Totals the scenes over all nodes so one block of scene ids can be reserved on this
			// same connection.
			int len=0;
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
				if(nodeitem.getTestScene()!=null&&nodeitem.getTestScene().size()>0){
					
					// Existing scenes of the requirement are deleted before its new scene list is
					// inserted, so the list replaces rather than extends.
					ps=conn.prepareStatement(new StringBuilder().append("delete from ").append(database).append(".tc_req_scene where fk_req_id=").append(nodeitem.getReqid()).toString());
					ps.execute();
					psene=conn.prepareStatement(sbSQL.toString());
					for(String scene:nodeitem.getTestScene()) {
						// Scene ids run consecutively from the reserved block across all nodes in
						// list order.
						psene.setInt(1,sceneId++);
						psene.setInt(2,projectId);
						psene.setInt(3,nodeitem.getReqid());
						psene.setString(4,scene);
						psene.setString(5, "");
						// New scenes get fixed starting values: scene_RBT "0.0", complexity "30",
						// master "10", source type 0 and auditing state 0.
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
			// A single commit covers every statement above. Any exception rolls all of them back
			// and is rethrown to the caller.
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
		// Builds one insert for the attribute table with RQID, project_ID and one valueN column
		// per apMap key, and binds apMap's values in the same iteration order. Keys {3, 7} give
		// columns "RQID,project_ID,value3,value7" and four placeholders. Runs on the caller's
		// connection without committing.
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
					// Values are bound in apMap's iteration order, the same order used to build
					// the column list, so placeholder n+2 lines up with the n-th valueN column.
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
		// Prepares both an insert and an update over the same valueN columns taken from apMap. For
		// each requirement it updates when the name is in existReq and inserts otherwise, binding
		// values from that requirement's own attribute map. Both maps must iterate their keys in
		// the same order for the placeholders to match the columns.
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		String database = setDatabase(projectId);
		StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb = new StringBuffer().append("?,?");
		// The update begins with "set project_ID = ?" so each valueN assignment can be appended
		// with a leading comma. Keys {3, 7} give "set project_ID = ?,value3=?,value7=? where RQID
		// = ?".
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
				// Requirements without their own attribute map are skipped entirely, with no
				// attribute row written.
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
					// The requirement id is the last placeholder, after all value columns.
					updatePstmt.setInt(columnIndex++, req.getReqid());
					updatePstmt.addBatch();
					// One counter serves both batches, so the flush every 100 rows may send a
					// partly filled batch of either kind.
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
		// Updates the base fields of one requirement, then updates or inserts its attribute row,
		// then marks linked cases when the change has impact. All of this runs in one transaction
		// that rolls back on SQLException.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			sysdao.increaseTranLenIndex("reqhis",vecReqHis.size(),node.getProjectId());
			String database = setDatabase(node.getProjectId());
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Eleven placeholders, filled in order: name, remark, RBT, state, priority, last
			// mender, modified date, principal, code, then the id and project in the where clause.
			String sql = new StringBuilder().append("update ").append(database). append(".requirement set name = ?,RQ_Remark = ?,req_Rbt=?,rq_state=?,priority=?,rq_last_mender=?,rq_last_modifiedDate=?,principal_User=?,default5=? where rqId = ? and project_Id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, node.getName());
			pstmt.setString(2, node.getRemark());
			pstmt.setString(3, node.getReqRBT());
			pstmt.setInt(4, node.getRqState());
			pstmt.setInt(5, node.getPriority());
			pstmt.setString(6, node.getRqLastMender());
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
					// The existing row is updated only when exactly one attribute row is found. A
					// count of zero leads to an insert through insertReqAttribute.
					if(rset.getInt(1)==1)
					{
						flag = true;
					}
				}
				// 该需求有相应是attribute值，要做update操作
				if(flag)
				{
					Iterator<Map.Entry<Integer,AttriButeProject>> iter = apMap.entrySet().iterator();
					// The select text in sb is cleared and the buffer reused to build
					// "value3=?,value7=?" from apMap.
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
					// A bean carrying only the id is enough for insertReqAttribute, which binds
					// the id, the project and apMap's values.
					ReqBean req = new ReqBean();
					req.setReqid(node.getRqid());
					reqList.add(req);
					this.insertReqAttribute(apMap, node.getProjectId(), reqList, conn);
				}
			}

			pstmt.executeBatch();
			
			// A positive impact flag marks every case reached through this requirement's scenes,
			// inside the same transaction as the edit.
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

	/**
	 * Runs a multi-table update that sets case_req_impact = 1 on every case whose scene belongs to
	 * one of the given requirements. It is batched per requirement id, flushed every 100, and
	 * executed on the caller's connection without committing. SQL errors are logged and rethrown.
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

	/**
	 * An HQL query on the AttriButeValue entity, where moduleId holds the requirement id.
	 * Positional parameters 0 and 1 take the requirement and project.
	 */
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

	/**
	 * Returns value1 to value20 of the requirement's attribute row keyed 1 to 20, or null when the
	 * row does not exist. Columns above 20 are not read here.
	 */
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

	/**
	 * Reads the attribute layout for a module type from the shared testcenter schema, keyed by
	 * column_seq. It returns null when nothing is configured; a later row with the same column_seq
	 * replaces the earlier one.
	 */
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
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM testcenter")
					.append(
					".AttriButeProject ap left join testcenter").append(
					".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =")
					.append(moduleType).append(" and projectId =").append(
							projectId).toString();
			rset = stmt.executeQuery(sql);
			// The first row creates the map and the loop handles the rest, so the result equals a
			// single pass that creates the map lazily.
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

	/**
	 * Same layout query as getAttributeProject but against the project's own schema. The map is
	 * created on the first row, so null again means no attributes are configured.
	 */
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
     * The value columns read are chosen by getCaseAttributes for the project. With attributes at
     * columns 2 and 5 (ids 11 and 14) it runs "select value2,value5 ..." and returns pairs ["11",
     * value2] and ["14", value5]. It returns null when the project has no such attributes and an
     * empty list when the requirement has no attribute row.
     */
    public List<String[]> getReqAttributeValue(Map<Integer, AttriButeProject> apMap, Integer rqId, Integer projectId)
        throws SQLException {
        List<String[]> valueList = null;
        PreparedStatement pstmt = null;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        try {
            List<AttriButeProject> list = getCaseAttributes(rqId, projectId);
            if (list != null && list.size() > 0) {
                valueList = new ArrayList<String[]>();
                session = this.openSession();
                conn = session.connection();
                StringBuffer sb = new StringBuffer();
                int i = 0;
                sb.append("select ");
                for (AttriButeProject ap : list) {
                    if (i > 0) {
                        sb.append(",");
                    } else {
                        i++;
                    }
                    // The first pass adds no comma and sets i, and every later column gets a
                    // leading comma.
                    sb.append("value").append(ap.getColumIndex());
                }
                sb.append(" from ").append(setDatabase(projectId)).append(".requirement_attribute_value where project_id=? and rqid=?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, rqId);
                rset = pstmt.executeQuery();
                while (rset.next()) {
                    for (AttriButeProject ap : list) {
                        valueList.add(new String[]{ap.getAttributeId().toString(),
                            rset.getString(new StringBuilder("value").append(ap.getColumIndex()).toString())});
                    }
                }
                return valueList;
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return valueList;
    }

	/**
	 * Maps the row onto the Requirement entity. The schema is named directly as "testcenter_" plus
	 * the project id. uniqueResult gives null when no row matches.
	 */
	public Requirement getRequirementById(int projectId, int reqId)
			throws SQLException {
		Session session = null;
		try {
			session = openSession();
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

			// The pattern accepts digit strings with at least one non-zero digit. "012" searches
			// by id 12 or by names containing "012", while "0" or "abc" search by name only. Digit
			// strings beyond int range make Integer.parseInt throw.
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

	/**
	 * Matches the exact name across the whole project, not within one parent. Hibernate's
	 * uniqueResult throws if two requirements share the name.
	 */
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
	 * Deletes the requirement at tier and its whole subtree together with the data tied to it, in
	 * one transaction. It returns a message naming up to ten reviewed nodes, and deletes nothing,
	 * if any node in the subtree has been reviewed. It returns null after a successful delete.
	 * Synchronized so sibling order and child counts are not adjusted by two deletions at once.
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
			conn.setAutoCommit(false);
			
			stmt = conn.createStatement();
            //获得所有需求的基本信息
		List<ReqBean> reqList = getAllRequirement(stmt, tier, projectId,
					reqHTMLFils);		
		// getAllRequirement has already added every loaded requirement id, as text, to the
		// caller's reqHTMLFils list.
		if (reqList != null) {
			
			String errorInfo = checkReqIsReview(reqList);
			
			// The early return comes before any write, so the open transaction holds nothing to
			// undo.
			if (!"".equals(errorInfo)){
				//需求已评审，不能删除
				value = TCLang.getString("tcRequirementDao.review", lang);
				
				return errorInfo.concat(value);
			}
					
			// Scene ids are collected before the requirement rows go, since they are found through
			// fk_req_id.
			List<SceneBean> sceneList = getSceneList(stmt, reqList, projectId);													
			if (reqList.size() > 0) {
				// 获得需求的ID列表
				List<Integer> reqIdList = getReqIdList(reqList);
				// Child rows (history, attributes, test items, reviews) are removed before the
				// requirement rows they refer to.
				deleteHistory(conn, reqIdList, projectId);
				// 删除需求的自定义信息
				deleteReqAttribute(conn, reqIdList,projectId);
				deleteTestItem(conn, reqIdList, projectId);
				deleteReqReview(conn, reqIdList, projectId);
				// 删除需求
				deleteRequirement(conn, reqIdList,projectId);
			}
			if (sceneList.size() > 0) {
				// Attachments are looked up with module type 8 and the scene ids. They are added
				// to the caller's list so the caller receives the file_manage records being
				// deleted.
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
			// fileList may already hold entries supplied by the caller, and all of them are
			// deleted from file_manage.
			if (fileList.size() > 0) {
				deleteFileList(conn, fileList, projectId);
			}
			// 保存删除的需求功能点日志
		  saveDeletedDataList(conn, userName, 2, getReqNameList(reqList),projectId);
			}
			// Finds the subtree's root among the loaded rows; only its position needs closing,
			// because its descendants leave with it.
			ReqBean currentReq = null;
			for (ReqBean bean : reqList) {
				if (bean.getReqid()==reqId) {
					currentReq = bean;
					break;
				}				
			}
			if (currentReq != null) {
				 // Later siblings move up one: deleting order 3 among 1 to 5 turns 4 and 5 into 3
				 // and 4.
				 String sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=rq_order_id-1 where rq_order_id>").append(currentReq.getOrderId()).append(" and project_id =").append(projectId).append(" and parent_id = ").append(currentReq.getParentId()).toString();
				  stmt.execute(sql);
				// Parent 0 means the root was top level and there is no parent row to decrement.
				if (currentReq.getParentId() != 0) {					
				 sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 where rqid=").append(currentReq.getParentId()).append(" and project_id = ").append(projectId).toString();
				 stmt.execute(sql);
				}
				
			}		
			
			conn.commit();
			return null;	
		}catch (SQLException ex) {			
			conn.rollback();			
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Batch delete of requirement rows by id within the project, flushed every 20 ids plus a final
	 * flush. It runs on the caller's connection and leaves committing to the caller.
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

	/**
	 * Deletes from the shared testcenter.file_manage table by file id alone, flushing every 20.
	 */
	private void deleteFileList(Connection conn, List<FileManage> fileList,
			Integer projectId) throws SQLException {
		// 删除文件列表
		String sql = new StringBuilder("delete FROM ").append(
				"testcenter.file_manage  where  id = ?").toString();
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

	/**
	 * Deletes scene rows by id within the project in batches of 20, on the caller's connection.
	 * Public so other code can remove scenes in its own transaction.
	 */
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

	/**
	 * Removes the input/output rows of each scene's settings.
	 */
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

	/**
	 * Removes each scene's settings rows, in batches of 20.
	 */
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
	
 /**
  * Removes each scene's dependency rows, in batches of 20.
  */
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

  /**
   * Removes the manual-scene rows of each scene, in batches of 20.
   */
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
  
  /**
   * Cases survive scene deletion but are detached by setting fk_scene_id to -1. Matching uses the
   * old scene ids, so it works after the scene rows are gone.
   */
  private void unBindSceneAndCase(Connection conn, List<Integer> sceneIdList,
      int projectId) throws SQLException {
    int count = 0;
    // 解除场景与用例的关联
    String database = setDatabase(projectId);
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
	/**
	 * Deletes each requirement's attribute row, flushing every 20. Public so other transactions
	 * can reuse it with their own connection.
	 */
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
	 * Collects the names of reviewed requirements, each followed by " ; ", for example "A ; B ; ".
	 * The loop stops at the tenth name, so the message never lists more than ten. An empty string
	 * means none are reviewed.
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
	 * Like checkReqIsReview, but lists requirements locked (lock type above 0) by a user other
	 * than userName, at most ten names.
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
	 * Walks the tree depth-first, adding each unreviewed bean to reqList and recursing into
	 * children before judging the bean itself. Because the check comes after the children, a
	 * reviewed descendant throws first: with a reviewed parent and a reviewed child, the message
	 * names the child.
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
	/**
	 * Builds a map of the project's requirements with children attached under their parents. Rows
	 * arrive in parent_Id order and roots (parent 0) first, and a child is attached only when its
	 * parent's row has already been read.
	 */
	private Map<Integer, ReqBean> getAllRequirement(Statement stmt,
			int projectId) throws SQLException {
		Map<Integer, ReqBean> map = new HashMap<Integer, ReqBean>();
		ResultSet rset = null;
		String database = setDatabase(projectId);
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
	
	/**
	 * Loads the requirement at tier and every descendant, since descendant tiers start with the
	 * same prefix. Tier "001002" matches "001002" and "001002003" but not "001003". The prepared
	 * statement is created on the given statement's connection.
	 */
	private List<ReqBean> getAllRequirement(Statement stmt,String tier,int projectId,List<String> reqHTMLFils) throws SQLException{
		String database = setDatabase(projectId);
		List<ReqBean> list = new ArrayList<ReqBean>();
		ResultSet rset = null;
		String sql = (new StringBuilder("SELECT rqId,name,parent_Id,rq_order_id,review,parent_id,rq_lock_type,rq_lock_user FROM ")).append(database).append(".requirement where tier like ? and project_id = ").append(projectId).toString();
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		pstmt.setString(1, tier.concat("%"));
		rset = pstmt.executeQuery();
		while(rset.next()){
			ReqBean bean = new ReqBean();
			bean.setReqid(rset.getInt("rqId"));
			bean.setName(rset.getString("name"));
			bean.setReview(rset.getInt("review"));
			bean.setOrderId(rset.getInt("rq_order_id"));
			bean.setParentId(rset.getInt("parent_Id"));
			bean.setLockType(rset.getInt("rq_lock_type"));
			bean.setRqLockUser(rset.getString("rq_lock_user"));
			list.add(bean);
			// Fills the caller's reqHTMLFils list with every loaded id as text, as an output
			// parameter.
			reqHTMLFils.add((new StringBuilder(String.valueOf(bean.getReqid()))).toString());
		}
		rset.close();
		pstmt.close();
		return list;
	}
	
	private List<SceneBean> getSceneList(Statement stmt,List<ReqBean> reqList,int projectId)throws SQLException{
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<SceneBean> sceneList = new ArrayList<SceneBean>();
		// The IN list starts with 0 so an empty requirement list still yields valid SQL, "in (0)".
		// Three requirements give "in (0,5,9,12)".
		StringBuffer sql = new StringBuffer().append((new StringBuilder("SELECT pk_Id FROM ")).append(database).append(".tc_req_scene t where project_id = ").append(projectId).append(" and fk_req_id in (0").toString());
		for(ReqBean bean:reqList){
			sql.append(",").append(bean.getReqid());
		}
		sql.append(")");
		log.debug(sql.toString());
		rset = stmt.executeQuery(sql.toString());
		while(rset.next()){
			SceneBean bean = new SceneBean();
			bean.setPkId(rset.getInt(1));
			sceneList.add(bean);
		}
		rset.close();
		return sceneList;
	}
	
	/**
	 * Same IN-list trick as getSceneList, over the shared testcenter.file_manage table filtered by
	 * project and module type.
	 */
	private List<FileManage> getFileList(Statement stmt,List<Integer> fkIdList,int moduleType,int projectId) throws SQLException{
		List<FileManage> fileList = new ArrayList<FileManage>();
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer().append((new StringBuilder("SELECT id,file_name,save_path,file_type FROM ")).append("testcenter.file_manage where projectId=").append(projectId)
				.append(" and module_type=").append(moduleType).append(" and module_Id in (0").toString());
		for(Integer fkId:fkIdList){
			sql.append(",").append(fkId);
		}
		sql.append(")");
		rset = stmt.executeQuery(sql.toString());
		while(rset.next()){
			FileManage file = new FileManage();
			file.setId(rset.getInt("id"));
			file.setFileName(rset.getString("file_name"));
			file.setSavePath(rset.getString("save_path"));
			file.setFileType(rset.getInt("file_type"));
			fileList.add(file);
		}
		rset.close();
		return fileList;
	}
	
	/**
	 * Returns the requirement ids of the beans in list order.
	 */
	private List<Integer> getReqIdList(List<ReqBean> beanList){
		List<Integer> list = new ArrayList<Integer>();
		for(ReqBean bean:beanList){
			list.add(bean.getReqid());
		}
		return list;
	}
	
	private List<String> getReqNameList(List<ReqBean> beanList){
		List<String> list = new ArrayList<String>();
		for(ReqBean bean:beanList){
			list.add(bean.getName());
		}
		return list;
	}
	
	private List<Integer> getSceneIdList(List<SceneBean> beanList){
		List<Integer> list=  new ArrayList<Integer>();
		for(SceneBean bean:beanList){
			list.add(bean.getPkId());
		}
		return list;
	}
	
	/**
	 * Mirrors a requirement's path into case groups. getNeededInsertCase returns the parts of the
	 * ancestor chain and subtree that have no matching case group yet. All their nodes are
	 * counted, a block of allcase ids is reserved, ids and tiers are assigned depth-first, and the
	 * rows are inserted. Nothing happens when nothing is missing.
	 */
	@Override
	public synchronized void copyReqPathToCase(int reqId,int projectId) throws SQLException {
		List<ReqDataItems> list = getNeededInsertCase(reqId,projectId);
		Integer count = 0;
		for(ReqDataItems bean:list){
			// Integer is immutable, so getReqCount returns the running total and it is reassigned
			// after each tree.
			count = getReqCount(bean,count);
		}
		if(count>0){
			// Uses the sysdao inherited from CommanDAO rather than this class's own field.
			int pkId = super.sysdao.increaseTranLenIndex("allcase", count, projectId);
			log.debug((new StringBuilder("...........count:")).append(count).toString());
			List<Allcase> caseList = new ArrayList<Allcase>();
			for(ReqDataItems bean:list){
				// setReqPkId returns the next unused id, so trees share one consecutive range.
				pkId = setReqPkId(bean,pkId,0,caseList);
			}
			for(Allcase allcase:caseList){
				System.out.println((new StringBuilder("..pkId:")).append(allcase.getPkId()).append("......name:").append(allcase.getName())
				.append(".....parentId:").append(allcase.getParentId()).append("....tier:").append(allcase.getTier()).toString());
			}
			// insertCaseGroup opens its own connection and commits there, separate from the reads
			// above.
			insertCaseGroup(caseList,projectId);
		}
	}
	
	/**
	 * Inserts the planned case-group rows with RQID -1, empty group name and description, creator
	 * "test", level 0, and NULL table name and version. It commits on its own connection, flushing
	 * the batch every 100 rows.
	 */
	private void insertCaseGroup(List<Allcase> caseList,Integer projectId)throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = (new StringBuilder("insert into ")).append(database).append(".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier)")
							.append(" values (?,?,?,?,?,NULL,NULL,?,?,?,?,0,?)").toString();
			log.debug(sqlstr);
			int i;
			int count = 0;
			pstmt = conn.prepareStatement(sqlstr);
			for(Allcase allcase:caseList){
				i = 1;
				pstmt.setInt(i++, allcase.getPkId());
				pstmt.setInt(i++, projectId);
				// Ten placeholders; RQID is bound as -1 so the groups are not linked to any
				// requirement id.
				pstmt.setInt(i++, -1);
				pstmt.setString(i++, "");
				pstmt.setString(i++, allcase.getName());
				pstmt.setString(i++,"");
				pstmt.setString(i++,"test");
				pstmt.setTimestamp(i++, StringUtil.getNow());
				pstmt.setInt(i++, allcase.getParentId());
				pstmt.setString(i++, allcase.getTier());
				pstmt.addBatch();
				count++;
				// flush the batch every 100 rows
				if(count%100==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	 * Numbers a tree in preorder from pkId and records one Allcase per node. Starting at 100, a
	 * root with children A (one child A1) and B gives root 100, A 101, A1 102, B 103, and returns
	 * 104. A node without a parent id takes the parentId passed in, so children point at their
	 * parent's new id.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList){
		if(bean.getParentId()==null||bean.getParentId()==0){
			bean.setParentId(parentId);
		}
		bean.setReqid(pkId++);
		Allcase acase = new Allcase();
		acase.setPkId(bean.getReqid());
		acase.setName(bean.getName());
		acase.setParentId(bean.getParentId());
		acase.setTier(bean.getTier());
		caseList.add(acase);
		if(bean.getChildren()!=null){
			int count = 1;
			String newTier = "";
			// each child tier is the parent tier plus a three-digit, zero-padded position
			for(ReqBean child:bean.getChildren()){
				// Root tier "001" gives children "001001", "001002", and the 12th child "001012".
				// Positions 100 to 999 are appended without padding.
				if(count<10){
					newTier = bean.getTier().concat((new StringBuilder("00")).append(count++).toString());
				}else if(count<100){
					newTier = bean.getTier().concat((new StringBuilder("0")).append(count++).toString());
				}else{
					newTier = (new StringBuilder(String.valueOf(bean.getTier()))).append(count++).toString();
				}
				child.setTier(newTier);
				// The child's result becomes the new next id, so the next sibling continues after
				// the whole subtree.
				pkId = setReqPkId((ReqDataItems)child,pkId,bean.getReqid(),caseList);
			}
		}
		return pkId;
	}
	
	/**
	 * Counts a node and all its descendants and adds them to count. A root with two children and
	 * one grandchild adds 4.
	 */
	private Integer getReqCount(ReqDataItems bean,Integer count){
		count++;
		if(bean.getChildren()!=null){
			for(ReqBean child:bean.getChildren()){
				count = getReqCount((ReqDataItems)child,count);
			}
		}
		return count;
	}
	
	
	/**
	 * Builds a single-child chain from the topmost ancestor found down to reqId, attaches reqId's
	 * full subtree, then returns the nodes that have no matching case group yet. Returns an empty
	 * list if any step throws.
	 */
	public List<ReqDataItems> getNeededInsertCase(int reqId, int projectId) throws SQLException {

		// Opens its own session for the walk up and the subtree load; the requirement itself is
		// read through getRequirementById's separate session.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try{
			List<ReqBean> reqNameList = new ArrayList<ReqBean>();
			// A missing requirement makes the next line fail, and the catch below turns that into
			// an empty list.
			Requirement reqCurrent = getRequirementById(projectId,reqId);
			ReqBean currentBean = new ReqDataItems();
			currentBean.setReqid(reqCurrent.getRqid());
			currentBean.setName(reqCurrent.getName());
			reqNameList.add(currentBean);
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			ReqBean root = null;
			if(reqCurrent.getParentId()!=0){
				int parentId = reqCurrent.getParentId();
				int count = 0;
				ReqBean parentBean = null;
				String sql = (new StringBuilder("select name,parent_id from ")).append(database).append(".requirement where rqId=? and project_id=?").toString();
				pstmt = conn.prepareStatement(sql);
				// walk up the ancestor chain, at most 30 levels
				while(parentId!=0){
					// Each ancestor found becomes the new root holding the previous root as its
					// only child. For A > B > C with C current: B holds C, then A holds B, and
					// root ends as A.
					pstmt.setInt(1, parentId);
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					if(rset.next()){
						parentBean = new ReqDataItems();
						parentBean.setName(rset.getString(1));
						if(root==null){
							root = parentBean;
							parentBean.setChild(currentBean);
						}else{
							parentBean.setChild(root);
							root = parentBean;
						}
						parentId = rset.getInt(2);
						count++;
						// Leaves after 30 ancestors, when a parent row is missing, or at parent 0.
						if(count%30==0){
							break;
						}
					}else{
						break;
					}
				}
			}else{
				// A top-level requirement is its own root, so only its subtree is checked.
				root = currentBean;
			}
			String sql = (new StringBuilder("select rqid,name from ")).append(database).append(".requirement where project_id=? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			// Loads the full subtree below the current requirement with one reused statement.
			this.getReqChildByReqId(pstmt, currentBean, projectId);
			// This statement finds a case group by name under a given parent; getCaseGroup reuses
			// it at each level.
			sql = (new StringBuilder("select pk_id,tier from ")).append(database).append(".allcase where project_Id=? and name=? and parent_Id=?").toString();
			pstmt = conn.prepareStatement(sql);
			return getCaseGroup(pstmt,(ReqDataItems)root,projectId,conn);
		}catch(Exception e){
			log.error(e.getMessage());
			return new ArrayList<ReqDataItems>();
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * Attaches the direct children of parentBean, then recurses into each one. All rows are read
	 * and the result set closed before recursing, because re-executing the same statement closes
	 * its current result set.
	 */
	private void getReqChildByReqId(PreparedStatement pstmt,ReqBean parentBean,Integer projectId) throws SQLException{
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, parentBean.getReqid());
		ResultSet rset = pstmt.executeQuery();
		while(rset.next()){
			ReqBean childBean = new ReqDataItems();
			childBean.setName(rset.getString(2));
			childBean.setReqid(rset.getInt(1));
			parentBean.setChild(childBean);
		}
		rset.close();
		if(parentBean.getChildren()!=null){
			for(ReqBean bean:parentBean.getChildren()){
				getReqChildByReqId(pstmt,bean,projectId);
			}
		}
	}
	
	/**
	 * Starts the comparison at the root with parent 0 and an empty tier, the top level of the
	 * case-group tree.
	 */
	private List<ReqDataItems> getCaseGroup(PreparedStatement pstmt, ReqDataItems root,Integer projectId,Connection conn) throws SQLException {
		List<ReqDataItems> list = new ArrayList<ReqDataItems>();
		getWaitInsertGroup(pstmt,root,projectId,"",0,list,conn);
		return list;
	}
	
	/**
	 * Flattens a tree into Allcase rows in preorder, choosing each row's parent id from the
	 * isFirst flag.
	 */
	private void changeReqToCaseGroup(ReqDataItems bean,List<Allcase> allcaseList,boolean isFirst){
		Allcase allcase = new Allcase();
		allcase.setName(bean.getName());
		if(!isFirst){
			allcase.setParentId(bean.getParentId());
			isFirst = !isFirst;
		}else{
			allcase.setParentId(0);
		}
		allcaseList.add(allcase);
		if(bean.getChildren()!=null){
			for(ReqBean child:bean.getChildren()){
				changeReqToCaseGroup((ReqDataItems)child,allcaseList,isFirst);
			}
		}
	}
	
	/**
	 * Descends the requirement tree while a case group with the same name exists under the current
	 * parent. The first node without a match is given its parent and the next free tier and is
	 * queued whole; its subtree is not checked, because all of it will be new.
	 */
	private void getWaitInsertGroup(PreparedStatement pstmt,ReqDataItems root,Integer projectId,String tier,int parentId,List<ReqDataItems> waitForInsret,Connection conn) throws SQLException{
		String database = setDatabase(projectId);
		// When found, getExistCaseGroupId overwrites the node's id and tier with the existing case
		// group's, so children are matched under that group.
		int pkId = getExistCaseGroupId(pstmt,root,projectId,parentId);
		if(pkId>0){
			if(root.getChildren()!=null&&root.getChildren().size()>0){
				for(ReqBean bean:root.getChildren()){
					getWaitInsertGroup(pstmt,(ReqDataItems)bean,projectId,root.getTier(),root.getReqid(),waitForInsret,conn);
				}
			}
		}else{
			root.setParentId(parentId);
			// The static getReqTier lists the children of parentId in the project's allcase table
			// and picks the first free three-digit slot after the parent tier.
			String newtier = getReqTier(
					(new StringBuilder(String.valueOf(database))).append(".allcase").toString(), Integer.valueOf(parentId), tier, conn,projectId);
			root.setTier(newtier);
			waitForInsret.add(root);
		}
	}
	
	/**
	 * Binds project, name and parent, takes the first match, and returns its pk, or 0 when none
	 * exists.
	 */
	private int getExistCaseGroupId(PreparedStatement pstmt,ReqBean root,Integer projectId,int parentId) throws SQLException{
		int pkId = 0;
		pstmt.setInt(1, projectId);
		pstmt.setString(2, root.getName());
		pstmt.setInt(3, parentId);
		ResultSet rset = pstmt.executeQuery();
		if(rset.next()){
			root.setReqid(rset.getInt(1));
			root.setTier(rset.getString(2));
			pkId = rset.getInt(1);
		}
		rset.close();
		return pkId;
	}
	
	
	/**
	 * For each requirement, counts its cases (through its scenes) grouped by run_state and stores
	 * three numbers on it. Counts for states 0 to 3 of 4, 2, 3 and 1 give [6, 3, 1]: state 2 goes
	 * to slot 1, state 3 to slot 2, and every other state adds into slot 0.
	 */
	@Override
	public void getRelatedCaseState( List<Requirement> reqList,int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			int[] runState;
			String sql = (new StringBuilder())
							.append("SELECT \tcount(ac.run_state),  ac.run_state FROM \ttestcenter_").append(projectId).append(".allcase ac ")
							.append("INNER JOIN testcenter_").append(projectId).append(".tc_req_scene trs ON trs.pk_id = ac.fk_scene_id ")
							.append("WHERE ")
							.append("\ttrs.project_id = ? ").append("AND trs.fk_req_id = ?  group by ac.run_state").toString();
			pstmt = conn.prepareStatement(sql);
			for(Requirement req:reqList){
				// A new array per requirement, so requirements without cases get [0, 0, 0].
				runState = new int[3];
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, req.getRqid());
				rset = pstmt.executeQuery();
				while(rset.next()){
					switch (rset.getInt(2)) {
					case 2:
						runState[1] =rset.getInt(1);
						break;
					case 3:
						runState[2] = rset.getInt(1);
						break;
					default:
						runState[0] += rset.getInt(1);
						break;
					}
				}
				req.setRunState(runState);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			closeSession(session);
		}
	}
	
	/**
	 * Same three counts for one requirement, but only states 0 and 1 add into slot 0 and other
	 * states are dropped. Counts for states 0, 1, 2, 3 and 5 of 4, 2, 3, 1 and 7 give [6, 3, 1].
	 */
	public int[] queryReqBugList(int reqId,int projectId)throws Exception{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int[] runState = new int[3];
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = (new StringBuilder("select count(run_state),run_state from ")).append(database).append(".tc_req_scene trs inner join ").append(database)
					.append(".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, reqId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				switch (rset.getInt(2)) {
				case 2:
					runState[1] = rset.getInt(1);
					break;
				case 3:
					runState[2] = rset.getInt(1);
					break;
				case 0:
				case 1:
					runState[0] += rset.getInt(1);
					break;
				default:
					break;
				}
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			closeSession(session);
		}
		return runState;
	}

	/**
	 * Replaces the description and, when reqImpact is positive, marks linked cases through
	 * reqImpactCase before the single commit.
	 */
	@Override
	public void saveReqContent(Integer reqId,Integer reqImpact, Integer projectId,String content) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = (new StringBuilder("update ")).append(database).append(".requirement set description=? where rqid=? and project_Id=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, content);
			pstmt.setInt(2, reqId);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			if(reqImpact>0){
				List<Integer> reqIdList = new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}
			conn.commit();
		}catch(Exception ex){
			throw ex;
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
	
	//更新文档文件至需求
	@Override
	public void saveWordReqContent(Integer reqId,Integer reqImpact, Integer projectId,File wordFile) throws Exception {
		// Stores a file's bytes in default1, where getRequirementByPrentId checks for a document.
		// It marks linked cases when reqImpact is positive, then commits.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		InputStream in = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = (new StringBuilder("update ")).append(database).append(".requirement set default1=? where rqid=? and project_Id=?").toString();
			pstmt = conn.prepareStatement(sql);
			  // When the file does not exist, a null stream with length 0 is bound.
			  if (wordFile.exists()) {
		            try {
						in = new BufferedInputStream( new FileInputStream( wordFile ) );
						  // The stream must stay open until execute reads it, so it is closed only
						  // in the finally block; available() supplies the byte count.
						  pstmt.setBinaryStream(1,in,in.available());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						pstmt.setBinaryStream(1,null,0);
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }else{
		        	pstmt.setBinaryStream(1,null,0);
		        }	
			
			pstmt.setInt(2, reqId);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			if(reqImpact>0){
				List<Integer> reqIdList = new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}
			conn.commit();
		}catch(Exception ex){
			throw ex;
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			closeSession(null,pstmt,conn,session);
		}
	}

	/**
	 * Returns the stored description, or an empty string when the row or the value is missing.
	 */
	@Override
	public String getReqContent(Integer reqId, Integer projectId)throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String content = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = (new StringBuilder("select description from ")).append(database).append(".requirement where rqid=? and project_Id=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				content = rset.getString(1);
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			this.closeSession(rset,pstmt,conn,session);
		}
		return (content==null)?"":content;
	}
	
	private DataSource setupDataSource( ) throws Exception
    {
      BasicDataSource ds = new BasicDataSource();
      Properties props = new Properties();
      props.setProperty( "driverClassName", "com.mysql.jdbc.Driver" );
      props.setProperty( "maxActive", "10" );
      props.setProperty( "maxIdle", "20" );
      props.setProperty( "minIdle", "5" );
      props.setProperty( "initialSize", "10" );
      props.setProperty( "maxWait", "-1" );
      props.setProperty( "url", "jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312" );
      props.setProperty( "username", "root" );
      props.setProperty( "password", "PASSWORD_PLACEHOLDER" );
      BasicDataSourceFactory.createDataSource( props );
      ds.setDriverClassName( props.getProperty( "driverClassName" ) );
      ds.setUsername( props.getProperty( "username" ) );
      ds.setPassword( props.getProperty( "password" ) );
      ds.setUrl( props.getProperty( "url" ) );
      return ds;
    }

	/**
	 * Writes the lock type and lock user from the JSON keys rqLockType, rqLockUser, RQID and
	 * projectId. json-lib's getInt and getString throw when a key is absent. Synchronized so two
	 * lock changes on this instance do not interleave.
	 */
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
	
	/**
	 * Returns rqLockType and rqLockUser, with a null user turned into "". The object stays empty
	 * when the requirement does not exist.
	 */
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
	
	/**
	 * Saves a list filter and its conditions in one transaction. A positive id renames the
	 * existing filter; otherwise a new row is inserted and its generated key read. The conditions
	 * are then appended under that id, and this method does not remove earlier ones.
	 */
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
				// If the driver returns no generated key, filterId stays 0 and the conditions are
				// stored under 0.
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
				// setObject passes the Integer column index as an object, so a null index is not
				// unboxed the way setInt would need.
				pstmt.setObject(3, condition.getColumnIndex());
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

	/**
	 * Always deletes the conditions of every listed filter. Type 0 also deletes the filter rows;
	 * any other type keeps them with no conditions.
	 */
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
	
	/**
	 * Lists the user's saved filters in the project as id and name. Returns null, not an empty
	 * vector, when there are none.
	 */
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
	
	/**
	 * Returns the conditions stored for one filter, or null when it has none.
	 */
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
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] condtionArr,List<String> values,Integer projectId) throws SQLException{
		// Combines two caller-built SQL fragments: condtionArr[0] is appended to the base
		// requirement query and condtionArr[1] to an attribute query. The results are joined on
		// rqid and ordered by tier, which lists nodes in tree order. Exceptions are printed and
		// the rows read so far are returned.
		Vector<ReqBean> vc = new Vector<ReqBean>();

		Session session = null;
		PreparedStatement psts = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer baseSQL = new StringBuffer();
		StringBuffer customSQL = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		try{
			String database = setDatabase(projectId);
			session = super.openSession();
			conn = session.connection();
			//查询基础属性
			baseSQL.append(new StringBuilder("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user from ").append(database)
					.append(".requirement where project_id=").toString())
					.append(projectId);
			// The fragments are appended as given, so they must start with " and" and carry
			// placeholders. values must list their bind values in order, base fragment first.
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
			// With both fragments this becomes "select a.* from (base) a inner join (SELECT RQID
			// ...) b on a.rqid = b.RQID order by tier".
			sql.append("select a.* from (").append(baseSQL).append(") a");
			if (customSQL.length() > 0) {
				sql.append(" inner join (").append(customSQL).append(") b on a.rqid = b.RQID");
			}
			sql.append(" order by tier");
			
			log.debug(sql.toString());
			psts = conn.prepareStatement(sql.toString());
			// Every bound value is a string; numeric comparisons rely on the database converting
			// the text.
			for (int i = 0; i < values.size(); i++) psts.setString(i + 1, values.get(i));
			rSet = psts.executeQuery();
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
	
	/**
	 * Loads the requirements whose tier equals one of the given tiers and nests them. Rows come in
	 * parent_id order; a row whose parent was already read is attached to it, and any other row
	 * becomes a root in the result.
	 */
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
			// With tiers ["001", "001002"] this appends " and (tier = ? or tier = ?)". An empty
			// list adds no tier clause, so every requirement of the project is returned.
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
				// Only rows added to treeMap can become parents, so a parent must appear before
				// its children for them to nest.
				if (!treeMap.containsKey(req.getParentId())) {
					treeMap.put(req.getReqid(), req);
					list.add(req);
				} else {
					ReqBean parentBean = treeMap.get(req.getParentId());
					if (parentBean != null) {
						parentBean.setChild(req);
						treeMap.put(req.getReqid(), req);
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
	
	/**
	 * Connects each bean in the list to the tree held in keyMap. A bean whose parent is known is
	 * attached and removed from the list. Otherwise its ancestors are loaded one by one up to the
	 * top, registered in keyMap and chained together, so the list ends up holding top-level
	 * chains.
	 */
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
					// Each loaded ancestor becomes the parent of the chain built so far and the
					// walk continues from it.
					while (parentReq.getParentId() > 0) {
						parentReq = this.getReqBeanById(parentReq.getParentId(), projectId, pstmt);
						keyMap.put(parentReq.getReqid(), parentReq);
						parentReq.setChild(req);
						req = parentReq;
					}
				} else {
					keyMap.get(req.getParentId()).setChild(req);
					// i-- undoes the removal's shift so the element that moved into slot i is not
					// skipped.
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
		// Reads one requirement with the caller's statement. A bean with no fields set is returned
		// when the row does not exist.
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
	
	/**
	 * Runs copyReqPathToCase for requirement 11 of project 1 outside any container, printing any
	 * SQL error.
	 */
	public static void main(String[] args) {
		TcRequirementDAO t = new TcRequirementDAO();
		try {
			t.copyReqPathToCase(11, 1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when a sibling under the same parent already has this name.
	 */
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

	/**
	 * Validates a name and code for a new or edited requirement. It returns 1 if a sibling other
	 * than reqId has the name, 2 if another requirement in the project has the code, and 0
	 * otherwise. The name is checked first, so a clash on both gives 1. reqId 0 means a new
	 * requirement, and the code check then excludes nothing.
	 */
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
			// The second query reuses the variable with the code check; default5 holds the
			// requirement code.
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
	
	/**
	 * Returns [reqId, reqName] pairs for a version, one per requirement after grouping the rows
	 * (first ordered by version number, highest first). Returns null when the version has no
	 * requirements.
	 */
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

	/**
	 * Swaps the order ids of a requirement and the sibling just before it in one transaction. The
	 * first sibling, or a requirement missing from the sibling list, is left unchanged.
	 */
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
			// The sibling list comes back in rq_order_id order, so the previous element is the one
			// above.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getRqid().intValue() == requirement.getRqid().intValue()) {
					firstReq = i > 0 ? list.get(i-1) : null;
					break;
				}
			}
			if (firstReq == null) {
				return;
			}
			
			session = super.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// The target's order is written first and then the sibling's, so the two values swap:
			// orders 2 and 1 become 1 and 2.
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

	/**
	 * Mirror of reqMoveUp: swaps with the next sibling, and the last sibling stays where it is.
	 */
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
					lastReq = i + 1 < list.size() ? list.get(i+1) : null;
					break;
				}
			}
			if (lastReq == null) {
				return;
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
	
	/**
	 * Sets one requirement's rq_order_id on the caller's connection without committing.
	 */
	private void updateRequirement(int id, int projectId, Connection conn, int orderId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = ? where rqid=? and project_id=?").toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, orderId);
		pstmt.setInt(2, id);
		pstmt.setInt(3, projectId);
		pstmt.executeUpdate();
	}
	
	//需求左移：移到父需求之后，成为父需求的兄弟节点
	@Override
	public JSONObject reqMoveLeft(JSONObject json) throws SQLException {
		// Promotes a requirement to become the sibling right after its parent. For C (tier
		// 001002003) under P (001002, order 2) under G (001): C gets G's next free tier, say
		// 001004, order 3 and parent G. P's child count drops, G's rises, C's descendants are
		// renamed, C's old later siblings move up, and G's children after P move down. All of it
		// runs in one transaction.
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
			// Descendants are read before any update, while they still carry the old tier prefix.
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(), projectId);
			// When P is top level, looking up parent 0 yields null, and C's tier is then taken
			// from the top level.
			Requirement req_parent = getRequirementById(projectId, req_current.getParentId());
			Requirement req_update_parent = getRequirementById(projectId, req_parent.getParentId());
			session 		= 	openSession();
			conn 			= 	session.connection();
			conn.setAutoCommit(false);
			// The table name is passed unqualified, so the tier lookup reads the connection's
			// default schema.
			currentTier = getReqTier("requirement", req_update_parent == null ? "" : req_update_parent.getTier(), conn, new Integer(projectId));
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			pstmt = updateRequirement(sql, conn);
			if(req_update_parent != null){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
						.append("where rqid = ").append(req_update_parent.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_parent.getOrderId().intValue() + 1).append(",").append("tier='").append(currentTier)
					.append("',parent_id=").append(req_parent.getParentId()).append(" ").append("where rqid=")
					.append(req_current.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			//子需求的层级前缀替换为新的层级
			for(Requirement requirement : req_childList){
				// Only the old prefix is replaced. Descendant "001002003001" with C at "001002003"
				// becomes "001004" plus "001", giving "001004001".
				int len = req_current.getTier().length();
				String _tier = new StringBuilder(String.valueOf(requirement.getTier().substring(0, len)
						.replace(req_current.getTier(), currentTier))).append(requirement.getTier().substring(len)).toString();
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='").append(_tier)
						.append("' where rqid=").append(requirement.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			// Runs after C's own row has moved to G, so filtering on P's id no longer matches C.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=rq_order_id-1 where parent_id=")
					.append(req_current.getParentId()).append(" and rq_order_id>").append(req_current.getOrderId())
					.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// C is excluded because its new order, P's order + 1, would otherwise be shifted as
			// well.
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
	 * Executes SQL that needs no binding and returns the statement; reqMoveLeft keeps the first
	 * one for closing in its finally block.
	 */
	private PreparedStatement updateRequirement(String sql, Connection conn) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		return pstmt;
	}
	
	//需求右移：成为前一个兄弟需求的最后一个子需求（子需求中有同名时返回type=-1）
	@Override
	public JSONObject reqMoveRight(JSONObject json) throws SQLException {
		// Demotes a requirement to the last child of the sibling just before it. The first sibling
		// stays in place with an empty result. If the new parent already has a child with the same
		// name, it returns type -1 and changes nothing. Otherwise the counts, sibling order,
		// position, tier and descendant tiers are updated in one transaction.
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
			for(int i = 0; i < req_bortherList.size(); i++){
				if(req_bortherList.get(i).getRqid().intValue() == req_current.getRqid().intValue()){
					index = i - 1;
					break;
				}
			}
			// index holds the previous sibling's position, and -1 (first sibling or not found)
			// means there is nowhere to move.
			if(index < 0){
				return returnJson;
			}
			Requirement req_parent = req_bortherList.get(index);
			Vector<Requirement> req_lastBortherList = getRequirementByPrentId(req_parent.getRqid(), "", projectId);
			// Names must stay unique under a parent, so a clash is reported before any write.
			for(int x = 0; x < req_lastBortherList.size(); x++){
				if(req_current.getName().equals(req_lastBortherList.get(x).getName())){
					returnJson.put("type", -1);
					return returnJson;
				}
			}
			session 		= 	openSession();
			conn 			= 	session.connection();
			conn.setAutoCommit(false);
			// The new tier is the first free three-digit slot under the previous sibling's tier.
			currentTier = getReqTier("requirement", req_parent.getTier(), conn, new Integer(projectId));
			// A top-level requirement has no parent row whose child count must drop.
			if(req_current.getParentId().intValue() != 0){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
						.append("where rqid = ").append(req_current.getParentId()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// Closes the gap among the old siblings before the requirement leaves: with orders 1
			// to 4, moving 2 turns 3 and 4 into 2 and 3.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = rq_order_id-1 ")
					.append("where parent_id = ").append(req_current.getParentId()).append(" and rq_order_id>")
					.append(req_current.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			// Becomes last under the new parent: with 2 existing children it gets order 3.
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
		// Loads every strict descendant of a tier using "tier like 'X___%'". X "001" matches
		// "001001" and "001001002" but not "001". It uses its own session, separate from the
		// caller's transaction, so it sees committed data.
		Vector<Requirement> vectors 	= 	new Vector<Requirement>();
		Session session 				= 	null;
		Connection conn 				= 	null;
		PreparedStatement pstmt 		= 	null;
		ResultSet rs 					= 	null;
		String database = setDatabase(projectId);
		session 		= 	openSession();
		conn 			= 	session.connection();
		conn.setAutoCommit(false);
		// The tier is placed inside the literal; tiers are digit strings produced by the tier
		// helpers.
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
	
	/**
	 * Marks a requirement as reviewed when none of its reviews has status 0 or 2. It then sets
	 * review to 2 and writes one history row for the change. Returns false, and changes nothing,
	 * when such a review exists. SQL errors are logged and the current status is returned.
	 */
	public boolean checkReviewStatus(int reqId, int projectId) throws Exception {
		
		boolean checkedStatus = true;
		
		java.sql.Statement stmt 		= 	null;
		java.sql.ResultSet rSet 		= 	null;
		
		Session session 				= 	null;
		Connection conn 				= 	null;
		StringBuffer sbSQL 		= 	new StringBuffer();

		String database = setDatabase(projectId);
		sbSQL.append(new StringBuilder(" select count(review.status) num from  ").append(database).append(".tc_req_review review").toString());
		sbSQL.append(new StringBuilder(" where review.project_id = ").append(projectId).toString());
		sbSQL.append(new StringBuilder(" and review.fk_rq_id =  ").append(reqId).toString());
		sbSQL.append(" and review.status in (0,2)");

		try {
			// A history id is taken before the check, even when no history row ends up being
			// written.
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
			if(checkedStatus){
				// updateRequirementStatus with flag 5 writes the node's review value, 2 here, on
				// this same connection.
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
				// The field name and the old and new values are fixed review labels; author and
				// time are bound below.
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
					// The author comes from the inherited username field.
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
			log.error("SQL checkReviewStatus"+sbSQL.toString()+sqle.getMessage());
		}
		finally{
			closeSession(rSet,stmt,conn, session);	
		}
		return checkedStatus;
	}

	/**
	 * Updates one field chosen by flag: 3 priority, 4 type, 5 review. These match history indices
	 * 3, 4 and 5 in fillModel, so updateRequirementStatus(node, vec) can pass an index straight
	 * through. Any other flag leaves the set clause empty, the statement fails, and the
	 * SQLException is rethrown.
	 */
	public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {
		Statement stmt 				= 	null;
		String database = setDatabase(node.getProjectId());
		StringBuffer sbSQL 			= 	new StringBuffer();
		sbSQL.append(new StringBuilder(" update ").append(database).append(".requirement set ").toString());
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
			throw ex;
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
		// Saves an edit together with its history rows. When vecReqHis is null or empty, nothing
		// is written and the method still returns true.
		Session session 				= 	null;
		Connection conn 				= 	null;
		Integer projectid 				= 	node.getProjectId();

		try{
			// Reserves one history id per change, and each row takes the next one in order.
			if (vecReqHis != null && vecReqHis.size()>0 ){
				int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(),projectid);
				
				session 		= 	openSession();
				conn 			= 	session.connection();
				// The requirement update and the history rows run with auto-commit off and are
				// committed as one unit; any exception rolls back and is rethrown.
				conn.setAutoCommit(false);
				//更新需求信息
				updateRequirement(node,conn,projectid);

				List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
				for(int i=0; i<vecReqHis.size(); i++){
					// Each element must be a HistoryModel; fillModel turns its index into a field
					// label.
					HistoryModel hisModel = (HistoryModel) vecReqHis.get(i);
					//将修改存入修改历史表
					ReqHistoryModel model = fillModel(node,pkId++,hisModel);
					addReqList.add(model);
				}

				// The history rows go on the same connection, so the commit below covers both the
				// edit and its history.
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

	
	/**
	 * Writes a requirement's main fields on the caller's connection. When the risk value (req_RBT)
	 * changes from a non-zero old value, each scene's risk is first rescaled in proportion.
	 */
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
			String query = new StringBuilder("select req_RBT from ").append(database).append(".requirement where project_id=? and rqid=?").toString();
			pst 		= 	conn.prepareStatement(query);
			pst.setInt( 1, projectid );
			pst.setInt( 2, node.getRqid() );
			rset = pst.executeQuery();
			// A missing or empty old value counts as "0", which skips the rescale.
			if(rset.next()){
				oldRBT = rset.getString(1) == null ? "0" :rset.getString(1);
				oldRBT = oldRBT.equals("")?"0":oldRBT;
			}
			//需求风险值变化时，按比例调整场景风险值
			if(!"0".equals(oldRBT)){
				// Collects [pk_id, scene_RBT] pairs for the requirement's scenes before updating
				// them.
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
					// An empty new value is stored as "0", so every rescaled scene becomes 0.
					if("".equals(node.getReqRBT())) node.setReqRBT("0");
					query = new StringBuilder("update ").append(database).append(".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?").toString();
					pst = 	conn.prepareStatement(query);
					for(String[] value :list){
						if(!"0".equals(value[1]) && !"".equals(value[1])){
							// new scene risk = new requirement risk / old requirement risk × scene
							// risk. Old 4, new 6 and scene 2.5 give 3.75. A non-numeric value
							// throws NumberFormatException, which reaches the caller.
							float newRBT =(Float.parseFloat(node.getReqRBT())/Float.parseFloat(oldRBT)*Float.parseFloat(value[1]));
							BigDecimal bd = new BigDecimal(newRBT);
					        // Truncates to two decimals: old 3, new 1 and scene 1 give 0.333…,
					        // stored as 0.33.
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
			// The main update binds ten values: the covered column gets the node's status and
			// priority its proirity field.
			pst 						= 	conn.prepareStatement(updateString.toString());
			pst.setString( 1, node.getName() );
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
		// Inserts history rows by column position into tc_req_history: seven bound values, three
		// NULLs, then the requirement id. Every row in the call shares one timestamp string. Runs
		// on the caller's connection without committing.
		String database = setDatabase(projectId);
		PreparedStatement pstmt		=	null;
		try{
			String date		=	StringUtil.getNow1();

			//根据数据库名找到对应的表		
			String sql  = new StringBuilder("insert into ").append(database).append(".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)").toString();  
			
			log.info("addReqHistory: "+sql);
			// The insert lists no column names, so the placeholders must follow the table's column
			// order.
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
		// Builds a history row from the node and one change. The index picks the field label: 0
		// name, 1 theme, 2 coverage, 3 priority, 4 type, 5 review, 6 file, 7 risk value, 8
		// description. An index outside 0 to 8 leaves the field label unset.
		ReqHistoryModel model 		= 	new ReqHistoryModel();
		model.setFkReqId( node.getRqid());
		model.setProjectId( node.getProjectId() );
		model.setUserName( node.getUserName() );

		model.setPkId( pkId );
		model.setInitValue( hisModel.getOldValue() );
		model.setUpdateValue( hisModel.getNewValue() );
		
		// Only case 8 alters the stored values, replacing both with the same fixed text.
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
        // Opens a session just for isReqName; true means no requirement in the whole project,
        // under any parent, has the name.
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
		// Checks the name against every requirement in the project on the caller's connection. A
		// query error is printed and the result stays true.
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
			if(rs.next()){
				bool	=	false;
			}
		}catch(Exception ex)
		{
			// With the error swallowed, the caller cannot tell a failed check from a free name.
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
    
    /**
     * Synchronized so that id allocation and insert run one at a time on this instance. Failures
     * are rolled back, logged and rethrown as SQLException.
     */
    @Override
    public synchronized void storeTreeNodeToDB(RequirementTreeNode node, Integer projectid, String userName) throws SQLException {
    	// Stores one node under a newly reserved requirement id in its own transaction.
    	Session session=null;
    	Connection conn=null;
        try {
        	// A single id, set on the node before the insert so the caller can read it back.
        	int maxRQID = sysdao.increaseTranIndex("requirement",projectid);
        	node.setRqid(maxRQID);
        	session=openSession();
        	conn=session.connection();
            conn.setAutoCommit(false);
            storeTreeNodeToDB(node, conn, projectid, userName);
            conn.commit();

        } catch (Exception ex) {
            conn.rollback();
            log.error(ex.getMessage());
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException(ex.getMessage(), ex);
        }finally {
        	closeSession(null, null, conn, session);
		}
    }

    /**
     * Works on the caller's connection; the caller commits and closes it. SQL errors are printed and rethrown.
     */
    @Override
    public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn, Integer projectId, String userName) throws Exception {
        // Inserts one node as the last child of its parent on the caller's connection.
        String database=setDatabase(projectId);
    	PreparedStatement pst = null;

        ResultSet rSet = null;

        try {
            pst = null;
            // As addReqAttribute places a node: the parent's tier and the next three-digit segment, after the last sibling.
            pst = conn.prepareStatement("select max(p.tier), max(s.rq_order_id) from (select 1) x left join " + database
                    + ".requirement p on p.rqid = ? and p.project_id = ? left join " + database + ".requirement s on s.parent_id = ? and s.project_id = ?");
            // The select from "(select 1) x" with left joins always returns exactly one row, and
            // max() folds the matches. A missing parent gives tier NULL, read as "" (top level);
            // no siblings give order NULL, read as 0, so the node gets order 1.
            pst.setInt(1, node.getParentRqid());
            pst.setInt(2, projectId);
            pst.setInt(3, node.getParentRqid());
            pst.setInt(4, projectId);
            rSet = pst.executeQuery();
            rSet.next();
            String parentTier = rSet.getString(1) == null ? "" : rSet.getString(1);
            // Parent with siblings up to order 4 gives order 5.
            int orderId = rSet.getInt(2) + 1;
            // The result set and statement are closed now because pst is reused for the insert.
            closeSession(rSet, pst, null, null);
            List<String> tierList = new ArrayList<String>(1);
            // Only the one computed tier is used. getReqTierList fills the first free slot, so
            // with children 001 and 003 the node gets "...002".
            getReqTierList(tierList, 1, "requirement", parentTier, conn, projectId);
            String storeString = "insert into "+database+".requirement(rqid,project_id,name,covered,author," +
                    "created_date,created_user,priority,type,review,parent_id,level," +
                    "description,theme,filename,tier,rq_order_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            pst = conn.prepareStatement(storeString);

            // The bindings must follow the column order of the insert string.
            pst.setInt(1, node.getRqid());
            pst.setInt(2, projectId);
            pst.setString(3, node.getName());
            pst.setInt(4, node.getStatus());
            pst.setString(5, userName);
            pst.setDate(6, node.getDate());
            pst.setString(7, userName);
            pst.setInt(8, node.getProirity());
            pst.setInt(9, node.getType());
            pst.setInt(10, node.getReview());
            pst.setInt(11, node.getParentRqid());
            pst.setInt(12, node.getLevel());
            pst.setString(13, node.getDescription());
            pst.setString(14, node.getTheme());
            pst.setString(15, node.getAccessoryName());
            pst.setString(16, tierList.get(0));
            pst.setInt(17, orderId);
            log.info(storeString);
            pst.execute();


        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw sqle;
        } finally {
        	closeSession(rSet, pst, null, null);
        }
    }


    /**
     * Opens a session, lets setDAO read the group names on its connection, and closes it. No
     * try/finally wraps the call.
     */
    @Override
    public Vector<String> getAllGroupName(Integer projectid) throws Exception {
        Vector<String> vc=null;
        Session session=openSession();
        Connection conn=session.connection();
        vc=setDAO.getAllGroupName(conn, projectid);
        closeSession(null, null, conn, session);
        return vc;
    }
    /**
     * 将需求模块导入到用例集中
     */
	@Override
    public boolean addSetGuid(TestSet set,Vector<String> caseName,Integer projectid) {
        // Creates a test set and fills it with the named cases in one transaction. Returns false
        // after rolling back and printing any error.
        Session session =null;
        Connection conn=null;
        try {
            int tableId = sysdao.increaseTranIndex("set_allset",projectid);
            session =openSession();
            conn=session.connection();
            conn.setAutoCommit(false);
            // The set name comes from the set_allset counter, for example "Set42", and is fixed on
            // the TestSet before it is stored.
            String tablename = "Set" + tableId;
            set.setSetName(tablename);
            set.setTypeTest("allset_set");
            setDAO.addLeaf(set, conn,projectid);

            List<TestSet> tcs = new ArrayList<TestSet>();
                for (int j=0; j<caseName.size(); j++){
                    // Each name is looked up on the same connection, so a lookup failure rolls
                    // back the set as well.
                    tcs.add(tcdao.getCaseInfo(caseName.get(j),conn,projectid));
                }
            if (tcs != null && tcs.size() > 0) {
                int len = tcs.size();
                for (int i = 0; i < len; i++) {
                    TestSet tc = tcs.get(i);
                    // The original name becomes the class and the copy is numbered by position:
                    // "Login" becomes "Login0" at index 0 and "Login1" at index 1.
                    tc.setClazz(tc.getName());
                    tc.setName(tc.getName() + i);
                    tc.setType(0);
                    setDAO.addCaseToSet(set, tc, conn,projectid);
                    setDAO.commitCaseArgToSet(set, tc, conn,projectid);
                }
            }
            conn.commit();
        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
            return false;
        }finally {
        	closeSession(null, null, conn, session);
		}
        return true;
    }
	    /**
		 * 查询属于需求跟踪的场景和用例
		 */
		@Override
		public List querySceneCase(String reqid,Integer projectId) throws Exception{
			// Lists a requirement's scenes with their cases as JSON objects. A scene without cases
			// appears once with empty case fields: getInt reads a NULL id as 0 and a missing name
			// becomes "". SQL errors are logged and the rows read so far are returned.
			Session session = null;
            Connection conn = null;
            List list=new JSONArray();
			StringBuffer sbSQL=new StringBuffer();
			String strdatebase=setDatabase(projectId);
			
			// reqid is parsed with Integer.parseInt, so non-numeric input throws before any query
			// runs.
			sbSQL.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name, ")
			.append(" cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
			.append(" from (select fk_req_id,scene_name,pk_id from ").append(strdatebase).append(".tc_req_scene ")
			.append("where project_Id = ")
			.append(projectId).append(" and fk_req_id = ").append(Integer.parseInt(reqid)).append(") sc")
			.append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from ")
			.append(strdatebase).append(".allcase where project_Id =").append(projectId)
			.append(") cs on sc.pk_id = cs.fk_scene_id")
			.append(" order by sc.pk_id");
			
			Statement stmt = null;
            ResultSet rSet = null;
			try {
				session=openSession();
	            conn=session.connection();
	            stmt = conn.createStatement();
	            
	            rSet = stmt.executeQuery(sbSQL.toString());
	            log.info("SQL querySceneCase"+sbSQL.toString());
	            while(rSet.next()){
	            	JSONObject map=new JSONObject();
	            	map.put("reqId", rSet.getInt("fk_req_id"));
	            	map.put("sceneName", rSet.getString("scene_name"));
	            	map.put("caseId", rSet.getInt("pk_id"));
	            	map.put("caseName", rSet.getString("name")==null?"":rSet.getString("name"));
	            	map.put("caseDesc", rSet.getString("description"));
	            	map.put("caseRBT", rSet.getString("case_RBT"));
	            	map.put("isInvalidate", rSet.getInt("is_Invalidation"));
	            	map.put("audState", rSet.getString("auditing_state"));
	            	list.add(map);
	            }
			} catch (SQLException sqle) {
				log.error("SQL querySceneCase"+sbSQL.toString()+sqle.getMessage());
			} finally {
	        	try {
	        		if (rSet!=null){
	        			rSet.close();
	        		}
	        	}catch (Exception e) {
	        		
	        	}
	        	try {
	        		if (stmt!=null){
	        			stmt.close();
	        		}
	        	}catch (Exception e) {
	        		
	        	}
	          	closeSession(null, null, conn, session);
			}
			return list;
		}

    /**
     * Opens a session, wraps the id in a node and delegates to the Connection version.
     */
    @Override
    public Vector<String[]> getHistoryUpdate(int rqid,Integer projectid,String update_date) throws Exception {
        Vector<String[]> vc=null;
        Session session=null;
    	Connection conn=null;
        try {
        	session = openSession();
        	conn=session.connection();
            RequirementTreeNode node=new RequirementTreeNode();
            node.setRqid(rqid);
            vc=getHistoryUpdate(node, conn, projectid,update_date);
        }
        finally {
        	closeSession(null, null, conn, session);
		}
        return vc;
    }

    /**
     * Reads a requirement's history rows as [field, old value, new value, author, date]; the
     * author comes before the date, unlike the select order. A non-empty update_date limits the
     * rows to that exact timestamp. SQL errors are printed and an empty or partial vector is
     * returned.
     */
    @Override
    public Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection conn, Integer projectId,String update_date) throws Exception {
        String database=setDatabase(projectId);
        Statement stmt = null;
        ResultSet rSet = null;
        StringBuffer sql=new StringBuffer();
        Vector<String[]> vector=new Vector<String[]>();
        try {
            // The date is bound through TIMESTAMP(?), so it is passed as text and converted by the
            // database.
            boolean byDate = update_date != null && !"".equals(update_date);
            sql.append(" select update_field,initial_value,update_value,update_date,update_author from ").append(database).append(".tc_req_history where");
            if(byDate){
	           	sql.append(" update_date=TIMESTAMP(?) and ");
            }
            sql.append(" PROJECT_ID=").append("'").append(projectId).append("'").append(" and fk_req_id = ").append(node.getRqid());
            log.info(sql);
            PreparedStatement pst = conn.prepareStatement(sql.toString());
            stmt = pst;
            if (byDate) {
                pst.setString(1, update_date);
            }
            rSet = pst.executeQuery();
            while (rSet.next()) {
                String updateField = rSet.getString("update_field");
                String intialValue = rSet.getString("initial_value");
                String updateValue = rSet.getString("update_value");
                String updateAuthor = rSet.getString("update_author");
                Date updateDate = rSet.getDate("update_date");
                String[]strArray={updateField,intialValue,updateValue,updateAuthor,updateDate.toString()};
                vector.add(strArray);
            }
        } catch (SQLException sqle) {
        	sqle.printStackTrace();
        	log.error("getHistoryUpdate error "+sqle);
        }finally {
        	try {
            	rSet.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
        return vector;
    }

    /**
     * Deletes a requirement's history, either all of it or only the rows at one timestamp. Returns
     * false if anything throws.
     */
    @Override
    public boolean deleteHirstory(int reqid, Integer projectid, String date) {
    	Session session=null;
    	Connection conn=null;
    	PreparedStatement pstmt=null;
        try {
            session=openSession();
            conn=session.connection();
            RequirementTreeNode node=new RequirementTreeNode();
            node.setRqid(reqid);
            pstmt=conn.prepareStatement("");
            deleteHistoryFromDB(node,pstmt,date, projectid);
            conn.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally {
        	closeSession(null,pstmt, conn, session);
		}
        return true;
    }

    /**
     * With a date, only rows whose update_date equals it are deleted, through a statement bound on
     * the same connection. Without one, every history row of the requirement goes. SQL errors are
     * logged and not rethrown.
     */
    @Override
    public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt, String date, Integer projectId) throws Exception {
        //delete history

        String database=setDatabase(projectId);
        String exeStr="";
        if (date!=null){
            exeStr = " delete from "+database+".tc_req_history"+ " " +
                    "where PROJECT_ID="+projectId+" and fk_req_id = " + "'" + node.getRqid() +"'"+
                    " and update_date = ?";
        }else {
            exeStr = " delete from "+database+".tc_req_history"+ " " +
                    "where PROJECT_ID="+projectId+" and fk_req_id = " + "'" + node.getRqid() +"'";
        }

        try {
            if (date!=null){
                // the date is bound as a parameter on a statement of the same connection
                PreparedStatement deleteStmt = pstmt.getConnection().prepareStatement(exeStr);
                try {
                    deleteStmt.setString(1, date);
                    deleteStmt.execute();
                } finally {
                    deleteStmt.close();
                }
            }else {
                pstmt.execute(exeStr);
            }
        } catch (SQLException sqle) {
            log.error("deleteHistoryFromDB error "+exeStr);
            sqle.printStackTrace();
        }
    }

    /**
     * Applies each change by its index (3 priority, 4 type, 5 review) and records matching history
     * rows, all in one transaction. Failures are rolled back and printed rather than rethrown. A
     * null or empty change list does nothing.
     */
    @Override
    public void updateRequirementStatus(RequirementTreeNode node, Vector vecReqHis) throws Exception {
    	Session session=null;
    	Connection conn=null;
    	Integer projectid=node.getProjectId();
        try {
        	if (vecReqHis!=null&&vecReqHis.size()>0){
	            int pkId=sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), projectid.intValue());
	            List<ReqHistoryModel> addReqList=new ArrayList<ReqHistoryModel>();
	            session=openSession();
	            conn=session.connection();
	            conn.setAutoCommit(false);
	            for (int i=0;i<vecReqHis.size();i++){
	                HistoryModel hisModel = (HistoryModel)vecReqHis.get(i);
	
	                // The change index doubles as the flag of updateRequirementStatus(int, …), so
	                // an index other than 3, 4 or 5 makes that call fail.
	                updateRequirementStatus(hisModel.getIndex(), node, conn);
	
	                ReqHistoryModel model=fillModel(node, pkId++, hisModel);
	                addReqList.add(model);
	            }
	            addHistoryByField(conn, addReqList,projectid);
	            conn.commit();
        	}
        }catch (Exception ex) {
            conn.rollback();
            ex.printStackTrace();
        }finally {
        	closeSession(null, null, conn, session);
		}
    }

	/**
	 * Opens a session and returns getReqInfo's display list with labels in the given language.
	 */
	@Override
	public List getReqList(int reqid,Integer projectid,String lang) throws Exception {
		Session session=null;
    	Connection conn=null;
    	try {
    		session=openSession();
    		conn=session.connection();
    		return getReqInfo(reqid, conn, projectid,lang);
    	}finally {
    		closeSession(null, null, conn, session);
		}
	}

	/**
	 * Returns the display values in this order: name, theme, coverage label, priority label, type
	 * label, review label, risk value, description, review code. The list is empty when the
	 * requirement does not exist.
	 */
	public List getReqInfo(int rqid, Connection conn, Integer projectId, String lang) throws Exception{
		String database=setDatabase(projectId);
		Statement stmt=null;
		ResultSet rs=null;
		try {
			String sql="select NAME,THEME,COVERED,PRIORITY,TYPE," +
					"REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from "+database+".requirement " +
							"where project_id='"+projectId+"' and RQID="+rqid;
			stmt=conn.createStatement();
			List list=new ArrayList();
			rs=stmt.executeQuery(sql);
			if (rs.next()){
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				// Stored codes index the label arrays directly (the priority names include those added
				// in the data dictionary). A code outside an array's range throws, and the method then
				// returns null.
				list.add(RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriorityNames(lang)[rs.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);
				list.add(RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
				// A missing or empty risk value is shown as "0".
				String rbt=rs.getString("REQ_RBT")==null?"0":rs.getString("REQ_RBT");
				list.add(rbt.equals("")?"0":rbt);
				list.add(rs.getString("DESCRIPTION"));
				list.add(Integer.valueOf(rs.getInt("REVIEW")));
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
        	try {
        		rs.close();
    			stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Lists bugs reached through scenes and cases, with readable labels. type 1 selects one scene
	 * by id, and any other type selects a requirement's scenes. SQL errors are logged at debug
	 * level and the rows read so far are returned.
	 */
	@Override
	public List querySceneCaseBug(int type, int fkId,int projectId) throws Exception{
		String database=setDatabase(projectId);
		Session session = null;
        Connection conn = null;
        List list=new JSONArray();
		StringBuffer sbSQL=new StringBuffer();
		// Labels come from tx_pklistmemo per list name; severity labels are taken only from rows
		// with project_Id -1. Reporter and handler names come from the user table.
		sbSQL.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ")
		.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ")
		.append(" user_reporter.username reporter,user_handler.username handler from ")
		.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ")
		.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ")
		.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ")
		.append(" from ").append(database).append(".tc_req_scene sc,").append(database).append(".allcase cs,").append(database).append(".bug_table bug ")
		.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ")
		.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ")
		.append(" left join ").append(database).append(".tx_pklistmemo memo_resolution ")
		.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ")
		.append(" left join ").append(database).append(".tx_pklistmemo memo_status ")
		.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ")
		.append(" left join ").append(database).append(".tx_pklistmemo memo_severity ")
		.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id=").append(-1)
		.append(" left join ").append(database).append(".tx_pklistmemo memo_priority ")
		.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ")
		.append(" left join  ").append(database).append(".user_table user_reporter ")
		.append(" on  scene_case.reporter_id = user_reporter.id ")
		.append(" left join  ").append(database).append(".user_table user_handler ")
		.append(" on  scene_case.handler_id = user_handler.id ")
		.append(" where scene_case.project_id = '").append(projectId);
		// projectId closes the quoted literal opened above, and the id is appended as a number.
		if (type==1){
			sbSQL.append("' and scene_case.scene_id = ").append(fkId);
		}else {
			sbSQL.append("' and scene_case.fk_req_id = ").append(fkId);
		}
		Statement stmt = null;
        ResultSet rSet = null;
		try {
			session=openSession();
            conn=session.connection();
            stmt = conn.createStatement();
            
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL querySceneCaseBug"+sbSQL.toString());
            while(rSet.next()){
            	JSONObject map=new JSONObject();
            	map.put("sceneId", rSet.getInt("scene_id"));
            	map.put("sceneName", rSet.getString("scene_name"));
            	map.put("caseId", rSet.getInt("case_id"));
            	map.put("caseName", rSet.getString("name"));
            	map.put("bugId", rSet.getString("bug_new_id"));
            	map.put("bugAlias", rSet.getString("alias"));
            	map.put("statusDesc", rSet.getString("status_desc"));
            	map.put("resoDesc", rSet.getString("reso_desc"));
            	map.put("severityDesc", rSet.getString("severity_desc"));
            	map.put("priorityDesc", rSet.getString("priority_desc"));
            	map.put("dateSubmitted", rSet.getDate("date_submitted").toString());
            	map.put("lastUpdated", rSet.getDate("last_updated").toString());
            	map.put("reporter", rSet.getString("reporter"));
            	map.put("handler", rSet.getString("handler"));
            	list.add(map);
            }
		} catch (SQLException sqle) {
			log.debug("SQL querySceneCaseBug"+sbSQL.toString());
		} finally {
        	try {
        		if (rSet!=null){
        			rSet.close();
        		}
        	}catch (Exception e) {
        		
        	}
        	try {
        		if (stmt!=null){
        			stmt.close();
        		}
        	}catch (Exception e) {
        		
        	}
          	closeSession(null, null, conn, session);
		}
		return list;
	}
	/**
	 * Lists every user of the shared user table as id and username.
	 */
	@Override
	public JSONArray loadUsers(JSONObject param){
		 JSONArray jsonList = new JSONArray();
	     JSONObject jsonObj = null;
		 Session session=null;
		 Connection conn=null;
		 Statement stmt = null;
		 ResultSet rSet = null;
		 try {
			 session=openSession();
			 conn=session.connection();
			 stmt = conn.createStatement();
			 String sql="select id,username from testcenter.user_table";
			 rSet = stmt.executeQuery(sql);
			 while(rSet.next()){
				 if (jsonObj==null){
					 jsonObj= new JSONObject();
				 }
				 jsonObj.put("id", rSet.getInt(1));
				 jsonObj.put("username", rSet.getString(2));
				 jsonList.add(jsonObj);
				 
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally {
		        closeSession(rSet,stmt, conn, session);
		 }
		 return jsonList;
	}
	/**
	 * Reads a requirement's use points by column position: id, name, remark and requirement id.
	 */
	@Override
	public JSONArray loadUsePointByRqId(JSONObject param){
		 JSONArray jsonList = new JSONArray();
	     JSONObject jsonObj = null;
		 String database=setDatabase(param.getInt("projectId"));
		 Session session=null;
		 Connection conn=null;
		 Statement stmt = null;
		 ResultSet rSet = null;
		 try {
			 session=openSession();
			 conn=session.connection();
			 String sql="select * from "+database+".REQUIREMENT_USEPOINT" +
			 		" where rqId=? order by id";
			 PreparedStatement pst = conn.prepareStatement(sql);
			 stmt = pst;
			 pst.setString(1, param.getString("rqId"));
			 rSet = pst.executeQuery();
			 while(rSet.next()){
				 if (jsonObj==null){
					 jsonObj= new JSONObject();
				 }
				 jsonObj.put("id", rSet.getInt(1));
				 jsonObj.put("useName", rSet.getString(2));
				 jsonObj.put("useRemark", rSet.getString(3));
				 jsonObj.put("rqId", rSet.getInt(4));
				 
				 jsonList.add(jsonObj);
				 
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally {
		        closeSession(rSet,stmt, conn, session);
		 }
		 return jsonList;
	}

	/**
	 * Repoints the scene settings of named scenes to a component. It finds the scene ids by name
	 * for the requirement, then sets FK_COM_ID on their settings rows where WL_ACTION equals seq +
	 * 1. Names [a, b] give "(scene_Name=? or scene_Name=?)", and found ids 7 and 9 give
	 * "(FK_SCENE_ID=7 or FK_SCENE_ID=9)". Errors are printed only.
	 */
	@Override
	public void changeSceceInfo(Integer reqId, Integer comId,
			Integer projectId, Integer seq,
			List<com.lormeria.cbod.flex.tcd.bean.SceneBean> needChangeSBList) {
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement pstmt= null;
		// 返回结果集对象
		ResultSet rSet = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(projectId);
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String  scene_Name="";
			// An empty name list, or no matching scene further down, leaves "()" in the SQL. The
			// statement then fails and the exception is only printed.
			for(int i=0;i<needChangeSBList.size();i++){
				if (scene_Name!=""){
					scene_Name+=" or ";
				}
				scene_Name+="scene_Name=?";
			}
			scene_Name = "(" + scene_Name + ")";
			
			String sql = "select pk_id from "+ database + ".tc_req_scene where project_id =? and fk_req_id = ? and "+ scene_Name;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,reqId);
			for(int i=0;i<needChangeSBList.size();i++){
				pstmt.setString(3+i,needChangeSBList.get(i).getTc_scene_name());
			}
			rSet = pstmt.executeQuery();
			String scene_Id="";
			while(rSet.next()){
				if (scene_Id!=""){
					scene_Id+=" or ";
				}
				scene_Id+="FK_SCENE_ID="+rSet.getInt("pk_id");
			}
			scene_Id = "(" + scene_Id + ")";
			sql="update "+database+".tc_scene_set set FK_COM_ID=? where project_id=? and "+scene_Id+" and  WL_ACTION=?";
		    
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1,comId);
			pstmt.setInt(2,projectId);
			// seq is zero-based while WL_ACTION counts from 1, so seq 0 updates action 1.
			pstmt.setInt(3,seq+1);
			pstmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, pstmt, conn, session);
		}

	}

	/**
	 * Returns the requirement's use points as an id-to-name map, empty when there are none or on
	 * error.
	 */
	@Override
	public Map<String, String> loadUsePointMap(JSONObject param) {
		// 返回结果集对象
		Map<String, String> returnMap = new HashMap<String, String>();
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql = "select id,useName from " + database
					+ ".REQUIREMENT_USEPOINT where "
					+ "rqId=?"
					+ " order by id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("reqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				returnMap.put(rSet.getString(1), rSet.getString(2));
			}
			// 返回结果
			return returnMap;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
		}
		return returnMap;
	}
	

	/**
	 * Returns full use-point beans keyed by id as text.
	 */
	@Override
	public Map<String, RequirementUsePoint> loadUsePointMapByRqId(JSONObject param) {
		// 返回结果集对象
		Map<String,RequirementUsePoint> map = new HashMap<String, RequirementUsePoint>();
		// json对象
		RequirementUsePoint jsonObj = null;
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		try {
			// 根据projectId获得对应数据库名信息
			String database = setDatabase(param.getInt("projectId"));
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + database
					+ ".REQUIREMENT_USEPOINT where "
					+ "rqId=?"
					+ " order by id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("reqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				jsonObj = new RequirementUsePoint();
				jsonObj.setId(rSet.getInt(1));
				jsonObj.setUseName(rSet.getString(2));
				jsonObj.setUseRemark(rSet.getString(3));
				jsonObj.setRqId(rSet.getString(4));
				map.put(jsonObj.getId().toString(), jsonObj);
			}
			// 返回结果
			return map;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
		}
		return map;
	}

	public boolean deleteUsePointByIds(JSONObject param) {
		return false;
	}

	/**
	 * True when any test point in the project schema, under any requirement, already has this
	 * name.
	 */
	@Override
	public boolean isTestNameExist(JSONObject param) throws SQLException {
		String database = setDatabase(param.getInt("projectId"));
		boolean flag=false;
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			String sql="select * from "+database+".REQUIREMENT_TESTPOINT where testName=?";
			session = openSession();
			conn = session.connection();
			ps=conn.prepareStatement(sql);
			ps.setString(1, param.getString("testName"));
			rs=ps.executeQuery();
			if(rs.next()){
				flag=true;
			}
		} catch (SQLException e) {
			// 抛出异常
			throw e;
		} finally {
			// 后续工作
			closeSession(rs, ps, conn, session);
		}
		return flag;
	}

	/**
	 * Replaces a requirement's use points with the list in "detail" in one transaction, then drops
	 * test points that referred to removed use points. Returns false after rolling back on any
	 * error.
	 */
	@Override
	public boolean saveUsePoint(JSONObject param) {
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		// 预执行语句对象
		PreparedStatement ps = null;
		
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//通过需求id删除对应使用点
			ps=conn.prepareStatement("delete from "+database+".REQUIREMENT_USEPOINT where rqid=?");
			// All current use points go first, so the list in detail becomes the complete set.
			ps.setString(1, param.getString("rqId"));
			ps.execute();
			// Detail "[]" means no use points remain; every test point of the requirement is then
			// deleted as well.
			if(!"[]".equals(param.getString("detail"))){
				List<String> useList=new ArrayList<String>();//使用点id的缓存集合
				String sql="insert into "+database+".REQUIREMENT_USEPOINT values(?,?,?,?)";
				ps=conn.prepareStatement(sql);
				JSONArray usePointList=JSONArray.fromObject(param.getString("detail"));
				for(Object object : usePointList){//遍历json对象
					JSONObject jsonObj = JSONObject.fromObject(object);
					// Ids come from the client as given, so test points that store these ids keep
					// pointing at the same use points.
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("useName"));
					ps.setString(3, jsonObj.getString("useRemark"));
					ps.setInt(4, param.getInt("rqId"));
					ps.addBatch();
					useList.add(jsonObj.getString("id"));
				}
				ps.executeBatch();
				// Runs on the same connection, so the test-point cleanup commits or rolls back
				// with the use points.
				this.deleteTestPointByUseId(conn,useList,database,param.getInt("rqId"));//根据使用点更新测试点
			}else{//使用点为空时删除该需求的所有测试点
				String delsql="delete from "+database+".REQUIREMENT_TESTPOINT where rqid=?";
				ps=conn.prepareStatement(delsql);
				ps.setInt(1, param.getInt("rqId"));
				ps.execute();
			}
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn!=null){
					conn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			// 后续工作
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 根据使用点更新测试点
	 * @param conn
	 * @param useList  使用点id集合
	 * @param database 数据库名
	 * @param rqid   需求id
	 * @throws SQLException
	 */
	private void deleteTestPointByUseId(Connection conn, List<String> useList,String database,int rqid) throws SQLException {
		// A test point's TESTREMARK lists use-point ids joined by "_". A test point is deleted
		// with its scene links as soon as any listed id is not among the kept ids. With kept [3,
		// 4], "3_4" stays and "3_5" goes.
		StringBuilder sql=new StringBuilder();
		sql.append("select ID,TESTREMARK from ").append(database).append(".REQUIREMENT_TESTPOINT where rqid=?");
		PreparedStatement ps=conn.prepareStatement(sql.toString());//查询测试点
		ps.setInt(1, rqid);
		ResultSet rs=ps.executeQuery();
		List<Integer> testList=new ArrayList<Integer>();
		while(rs.next()){//通过比较使用点判断是否更新测试点
			String useIds=rs.getString("TESTREMARK");
			// Split on "_" gives the individual use-point ids, compared as strings with the kept
			// ids.
			String[] idstr = useIds.split("_");
			for(String useId1:idstr){
				boolean flag=false;//是否继续循环
				for(String useId2:useList){
					if(useId1.equals(useId2)){
						flag=true;//继续循环测试点的每一个使用点是否全不属于需删除的使用点
						break;
					}
				}
				// The first missing id decides, and break stops checking further ids of this test
				// point.
				if(flag==false){
					testList.add(rs.getInt("ID"));
					break;
				}
			}
		}
		sql.delete(0, sql.length());
		sql.append("delete from ").append(database).append(".REQUIREMENT_TESTPOINT where id=? and rqid=?");//删除测试点
		ps=conn.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();

		sql.delete(0, sql.length());
		// Scene links are removed for the same test ids so no link points at a deleted test point.
		sql.append("delete from ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE where test_id=? and rqid=?");//删除测试点-场景对应关系
		ps=conn.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();
	}

	/**
	 * Inserts one test point and commits; false after a rollback on error.
	 */
	@Override
	public boolean addUsePiontToTestPoint(JSONObject param) {
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		// 预执行语句对象
		PreparedStatement ps = null;
		try {
			// 取得最大使用点ID
			int maxId=sysdao.increaseTranIndex("REQUIREMENT_USEPOINT",param.getInt("projectId"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The id comes from the counter named REQUIREMENT_USEPOINT, so use points and test
			// points draw from one sequence.
			String sql="insert into "+database+".REQUIREMENT_TESTPOINT(id,testName,testRemark,rqid) values(?,?,?,?)";
			ps=conn.prepareStatement(sql);
			ps.setInt(1, maxId);
			ps.setString(2, param.getString("testName"));
			ps.setString(3, param.getString("testRemark"));
			ps.setInt(4, param.getInt("rqId"));
			ps.execute();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally {
			// 后续工作
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * Returns the value that sysdao.increaseTranIndex produces for the use-point counter.
	 */
	@Override
	public int queryUsePointMaxId(JSONObject param) {
		return sysdao.increaseTranIndex("REQUIREMENT_USEPOINT",param.getInt("projectId"));
	}

	/**
	 * Lists the scenes whose fk_req_id matches, as sceneId and sceneName.
	 */
	@Override
	public JSONArray loadSceneByRqid(JSONObject param) {
		// 返回结果集对象
		JSONArray jsonList = new JSONArray();
		// json对象
		JSONObject jsonObj = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql = "select pk_id,scene_name from " + database + ".tc_req_scene where fk_req_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				if(jsonObj==null){
					jsonObj = new JSONObject();
				}
				jsonObj.put("sceneId", rSet.getInt(1));
				jsonObj.put("sceneName", rSet.getString(2));
				jsonList.add(jsonObj);
			}
			// 返回结果
			return jsonList;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}

	/**
	 * Lists a requirement's test points, optionally filtered by a client condition. Each test
	 * point's use-point ids are resolved into their names.
	 */
	@Override
	public JSONArray loadTestPointByRqId(JSONObject param) {
		// 返回结果集对象
		JSONArray jsonList = new JSONArray();
		// json对象
		JSONObject jsonObj = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		// 返回结果集对象
		PreparedStatement stmt1 = null;
		// 返回结果集对象
		ResultSet rSet1 = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			StringBuilder sql=new StringBuilder();
			sql.append("select id,testName,testRemark,testData from ").append(database).append(".REQUIREMENT_TESTPOINT where ").append("rqId=?");
			// 客户端的条件（测试点的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			// MakeHql.bindCondition builds the condition only over the four listed columns and
			// puts the literal values into values for binding.
			if(param.get("condition")!=null&&!"".equals(param.get("condition"))){
				sql.append(MakeHql.bindCondition(param.getString("condition"), Arrays.asList("id", "testName", "testRemark", "testData"), values));
			}
			sql.append(" order by id");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, param.getString("rqId"));
			// Condition values start at placeholder 2 because placeholder 1 is the requirement id.
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 2, values.get(i));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				if(jsonObj==null){
					jsonObj = new JSONObject();
				}
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				jsonObj.put("testData", rSet.getString(4));
				String useId=rSet.getString(3);
				// Remark "3_5" with use points 3 "Login" and 5 "Logout" becomes "Login_Logout";
				// ids with no matching use point are left out.
				String[] useIds=useId.split("_");
				String testRemark="";
				if(useIds!=null && useIds.length>0){
					for(String uId:useIds){
						if(!"".equals(uId)){
							// One lookup query per referenced id, on the same connection.
							stmt1 = conn.prepareStatement("select useName from "+database+".REQUIREMENT_USEPOINT "+"where rqId=? and id=?");
							stmt1.setString(1, param.getString("rqId"));
							stmt1.setString(2, uId);
							rSet1 = stmt1.executeQuery();
							if(rSet1.next()){
								if(!"".equals(testRemark)){
									testRemark+="_";
								}
								testRemark+=rSet1.getString(1);
							}
						}
					}
				}
				
				jsonObj.put("useIds", useId);
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
			// 返回结果
			return jsonList;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}

	/**
	 * Links every listed test point to every listed scene, skipping pairs that already exist. Ids
	 * "1,2" and scenes "7" give pairs (1,7) and (2,7). Each new link takes an id from its counter.
	 * Returns false after printing any error.
	 */
	@Override
	public boolean bingSceneByRqid(JSONObject param) {
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement ps = null;
		String[] ids=param.getString("ids").split(",");
		String[] sceneIds=param.getString("sceneIds").split(",");
		try {
			session = openSession();
			conn = session.connection();
			String sql="insert into "+database+".REQUIREMENT_TESTPOINT_SCENE values(?,?,?,?)";
			ps=conn.prepareStatement(sql);
			for(String id:ids){
				for(String sceneId:sceneIds){
					// The existence check opens its own session, so it sees committed links only,
					// not those still in this batch.
					boolean flag=isRequirementTestPointSceneExits(database,id,sceneId);
					if(!flag){
						int maxId=sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE",param.getInt("projectId"));
						ps.setInt(1, maxId);
						ps.setInt(2, Integer.parseInt(id));
						ps.setInt(3, Integer.parseInt(sceneId));
						ps.setInt(4, param.getInt("rqId"));
						ps.addBatch();
					}
				}
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			// 后续工作
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 测试点和场景对应关系是否已存在
	 * @param database
	 * @param id
	 * @param sceneId
	 * @return
	 * @throws SQLException 
	 */
	private boolean isRequirementTestPointSceneExits(String database, String id,String sceneId) throws SQLException {
		// Counts the links for a test id and scene id on a separate session, closed before
		// returning.
		boolean flag=false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String ssql="select count(1) from "+database+".REQUIREMENT_TESTPOINT_SCENE where test_id=? and scene_id=?";
		ps=conn.prepareStatement(ssql);
		ps.setString(1, id);
		ps.setString(2, sceneId);
		rs=ps.executeQuery();
		if(rs.next() && rs.getInt(1)>0){
			flag=true;
		}
		closeSession(rs, ps, conn, session);
		return flag;
	}

	/**
	 * Replaces a requirement's test points with the list in "detail" and prunes scene links to
	 * match, in one transaction. Returns false after rolling back on error.
	 */
	@Override
	public boolean saveTestPoint(JSONObject param) {
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		// 预执行语句对象
		PreparedStatement ps = null;
		boolean flag=true;
		int rqid=param.getInt("rqId");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// All current test points are deleted first, so the incoming list becomes the complete
			// set.
			ps=conn.prepareStatement("delete from "+database+".REQUIREMENT_TESTPOINT where rqid=?");//删除原有测试点
			ps.setInt(1, rqid);
			ps.execute();
			JSONArray testPointList=JSONArray.fromObject(param.getString("detail"));
			if(testPointList.size()>0){
				String sql="insert into "+database+".REQUIREMENT_TESTPOINT(id,testname,testremark,rqid) values(?,?,?,?)";
				ps=conn.prepareStatement(sql);
				String testIds="";
				for(Object object : testPointList){
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("testName"));
					ps.setString(3, jsonObj.getString("testRemark"));
					ps.setInt(4, rqid);
					ps.addBatch();
					if(!testIds.equals("")){
						testIds+=",";
					}
					// The ids are read with getInt, so the joined list holds only numbers, for
					// example "4,9".
					testIds+=jsonObj.getInt("id");
				}
				ps.executeBatch();
				// Links whose test_id is not in the new list are removed, so a link survives only
				// while its test point is re-sent.
				this.deleteRequirementTestPointSceneByTestId(conn, testIds, database,rqid);
			}else{//没传入数据删除所有该需求的场景和测试点对应关系
				// An empty list removes every scene link of the requirement.
				String delsql="delete from "+database+".REQUIREMENT_TESTPOINT_SCENE where rqid="+rqid;
				ps=conn.prepareStatement(delsql);
				ps.execute();
			}
			
			conn.commit();
		}catch (Exception e) {
			try {
				if(conn!=null){
					conn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			flag=false;
			return flag;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return flag;
	}

	/**
	 * 根据场景与测试点对应关系中的测试点id和测试点表的测试点id判断哪些需要删除
	 * @param conn
	 * @param testIds
	 * @param database
	 * @param rqid 
	 * @throws SQLException
	 */
	private void deleteRequirementTestPointSceneByTestId(Connection conn,String testIds, String database, int rqid) throws SQLException {
		// Deletes links of the requirement whose test_id is not in the comma list, for example
		// "not in(4,9)".
		String sql="delete from "+database+".REQUIREMENT_TESTPOINT_SCENE "
				+ "where rqid="+rqid+" and test_id not in("+testIds+")";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.execute();
	}

	/**
	 * Lists the test points linked to one scene of a requirement, resolving each remark's
	 * use-point ids to names joined by "_".
	 */
	@Override
	public JSONArray loadTestPointBySceneId(JSONObject param) {
	// 返回结果集对象
		JSONArray jsonList = new JSONArray();
		// json对象
		JSONObject jsonObj = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		// 返回结果集对象
		PreparedStatement stmt1 = null;
		// 返回结果集对象
		ResultSet rSet1 = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			// The two-table join keeps only test points that have a link row for this requirement
			// and scene.
			String sql ="select t2.id,t2.testName,t2.testRemark,t2.testData from "+ database + ".REQUIREMENT_TESTPOINT_SCENE t1,"+database+".REQUIREMENT_TESTPOINT t2"
						+	" where t1.test_id=t2.id"
						+	" and t1.rqid=?"
						+	" and scene_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			stmt.setString(2, param.getString("sceneId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				if(jsonObj==null){
					jsonObj = new JSONObject();
				}
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				jsonObj.put("testData", rSet.getString(4));
				// TESTREMARK is split on "_" into use-point ids, as in loadTestPointByRqId.
				String[] useIds=rSet.getString(3).split("_");
				String testRemark="";
				for(String uId:useIds){
					if(!"".equals(uId)){
						stmt1 = conn.prepareStatement("select useName from " + database+ ".REQUIREMENT_USEPOINT where rqid=? and id=?");
						stmt1.setString(1, param.getString("rqId"));
						stmt1.setString(2, uId);
						rSet1 = stmt1.executeQuery();
						if(rSet1.next()){
							if(!"".equals(testRemark)){
								testRemark+="_";
							}
							testRemark+=rSet1.getString(1);
						}
					}
				}
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
			// 返回结果
			return jsonList;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}
	

	/**
	 * Removes the links between the listed test points and the requirement in one transaction;
	 * false after rolling back on error.
	 */
	@Override
	public boolean cancelRelateRTPoint(JSONObject param){
		String database=setDatabase(param.getInt("projectId"));
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// one placeholder per test id
			String[] ids=param.getString("ids").split(",");
			StringBuilder marks=new StringBuilder();
			for(int i=0;i<ids.length;i++){
				if(i>0) marks.append(",");
				marks.append("?");
			}
			String sql=new StringBuilder("delete from ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE where test_id in(").
					append(marks).append(") and rqid=?").toString();
			ps=conn.prepareStatement(sql);
			for(int i=0;i<ids.length;i++){
				// Ids are trimmed, so "4, 9" works. A non-numeric id throws NumberFormatException,
				// which rolls back and returns false.
				ps.setInt(i+1, Integer.parseInt(ids[i].trim()));
			}
			ps.setInt(ids.length+1, param.getInt("rqId"));
			ps.execute();
			conn.commit();
		} catch ( Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return true;
	}
	/**
	 * Links each listed test id to one scene, each row with a fresh counter id. Returns false
	 * after printing any error.
	 */
	@Override
	public boolean addRelateRTPoint(JSONObject param){
		String database=setDatabase(param.getInt("projectId"));
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			session = openSession();
			conn = session.connection();
			
			String sql=new StringBuilder("insert into ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE values(?,?,?,?)").toString();
			ps=conn.prepareStatement(sql);
			int maxId;
			for(String testId:param.getString("ids").split(",")){
				maxId=sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE", param.getInt("projectId"));
				ps.setInt(1,maxId);
				ps.setInt(2,Integer.parseInt(testId));
				ps.setInt(3, param.getInt("sceneId"));
				ps.setInt(4, param.getInt("rqId"));
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return true;
	}
	/**
	 * Lists the enabled users of a project with their contact data, project role and function
	 * group. Rows are ordered with default groups first, then by username.
	 */
	@Override
	public List<UserTable> queryUserInCurrentProject(int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> tmp = new ArrayList<UserTable>();
		try {
			session = openSession();
			conn = session.connection();

			StringBuffer sqlstr = new StringBuffer();
			sqlstr
					.append(new StringBuilder(
							"select u.id,u.username,u.realname,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name,pult.access_level,tmp.is_default from testcenter_")
							.append(projectId).append(".user_table u")
							.toString());
			sqlstr
					.append(new StringBuilder(" inner join testcenter_")
							.append(projectId)
							.append(
									".project_user_list_table pult on u.id = pult.user_id")
							.toString());
			sqlstr
					.append(new StringBuilder(
							" left join (select username,fun_group_name,pt.is_default from testcenter_")
							.append(projectId)
							.append(".role_fun_group rfg,testcenter_")
							.append(projectId)
							.append(
									".priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = ")
							.append(projectId).append(")").toString());
			// The group subquery is joined on id = tmp.username, matching a user's id against the
			// username column of the role rows.
			sqlstr
					.append(
							new StringBuilder(
									" tmp on id = tmp.username where pult.project_id = ")
									.append(projectId)
									.append(
											" and u.enabled = 1 order by tmp.is_default desc,tmp.username")
									.toString());

			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			UserTable ut = null;
			Map<String, String> tmpMap = new HashMap<String, String>();
			while (rset.next()) {
				// A user with several groups returns several rows. The first creates the entry;
				// later rows for a username already seen only replace the access level value on
				// the most recently created entry.
				if (!tmpMap.containsKey(rset.getString(2))) {
					ut = new UserTable();
					ut.setId(rset.getInt(1));
					ut.setUsername(rset.getString(2));
					ut.setRealname(rset.getString(3));
					ut.setEmail(rset.getString(4));
					ut.setAccessLevel(Short.parseShort(rset.getString(5)));
					ut.setIsBookMail(rset.getInt(6));

					ut.setAccessLevelValue(rset.getString(7));
					ut.setProjectRole(rset.getInt(8));
					ut.setDefaultPM(rset.getInt(9));
					tmp.add(ut);
					tmpMap.put(rset.getString(2), "");
				} else {
					ut.setAccessLevelValue(rset.getString(7));
				}
			}

			return tmp;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * 加载指定key的属性值
	 * 
	 * @param plname
	 */
	@Override
	public JSONArray loadReqPriotry(String plname,int projectId){
		// Returns the entries of a pick list from the shared tx_pklistmemo table in tx_index
		// order, as id, name and pk_id. Errors are printed and an empty array is returned.
		JSONArray prioArr = new JSONArray();
	   
	    Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    String sql = "select tx_index,tx_desc,pk_id from testcenter.tx_pklistmemo where plname =? order by tx_index";
	    try{
	    	session = openSession();
	    	conn = session.connection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, plname);
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject obj = new JSONObject();
	    		obj.put("id",rset.getInt(1));
	    		obj.put("name",rset.getString(2));
	    		obj.put("pk_id", rset.getString(3));
	    		prioArr.add(obj);
	    	}
	    }catch (SQLException e){
	      e.printStackTrace();
	    }finally{
	      closeSession(rset, pstmt, conn, session);
	    }
	    return prioArr;
	  }
	
	/**
	 * 加载指定key的属性值
	 * 
	 * @param plname
	 */
	@Override
	public JSONArray loadReqState(String plname,int projectId){
		// Same lookup as loadReqPriotry, for whatever list name the caller passes.
		JSONArray stateArr = new JSONArray();
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    String sql = "select tx_index,tx_desc,pk_id from testcenter.tx_pklistmemo where plname =? order by tx_index";
	    try{
	    	session = openSession();
	    	conn = session.connection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, plname);
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject obj = new JSONObject();
	    		obj.put("id",rset.getInt(1));
	    		obj.put("name",rset.getString(2));
	    		obj.put("pk_id", rset.getString(3));
	    		stateArr.add(obj);
	    	}
	    }catch (SQLException e){
	      e.printStackTrace();
	    }finally{
	      closeSession(rset, pstmt, conn, session);
	    }
	    return stateArr;
	}
	
	/**
	 * 保存转换后的测试用例
	 * @param handleTestcaseInfoVoList
	 * @param projectId
	 * @param userId
	 * @param reqId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONArray saveTcd_tmpCase(List<TestcaseInfoVo> handleTestcaseInfoVoList, Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException{
		// Replaces the temporary generated cases of one user, requirement and scene. All rows are
		// stored, but only the first 200 are returned as JSON. Every row in the call shares one
		// group key taken from the current time in milliseconds. 450 cases store 450 rows and
		// return 200.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    JSONArray returnCaseList=new JSONArray();
	    JSONObject caseObj=null;
	    JSONObject dataObj=null;
	    JSONArray dataArr=null;
	    
	    try{
	    	String  database=setDatabase(projectId);
	    	session = openSession();
		    conn = session.connection();
		    conn.setAutoCommit(false);
		    String sql;
		    
		    //先清空以前数据
		    sql = "delete from " + database + ".tcd_tmp_case where userId = ? and reqId = ? and sceneId = ?";
		    // The earlier temporary cases of the same user, requirement and scene are removed
		    // first, so a repeat call does not pile up rows.
		    ps = conn.prepareStatement(sql);
		    ps.setInt(1, userId);
		    ps.setInt(2, reqId);
		    ps.setString(3, sceneId);
		    ps.executeUpdate();
		    ps.close();
		    
		    //向临时测试用例转换
		    sql = "insert into " + database + ".tcd_tmp_case (userId,reqId,sceneId,groupkey,caseindex,isinsert,testItemId,testName,rbtv_final,rbtv_tmp,testcaseName,dataBean,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		    ps = conn.prepareStatement(sql);
		    // One key per call marks the rows as a single generation run.
		    String key=new StringBuilder().append(System.currentTimeMillis()).toString();
		    int index=0;
		    for (TestcaseInfoVo caseBean : handleTestcaseInfoVoList){
		    	if(index<200){
					caseObj=new JSONObject();
		    		caseObj.put("index", caseBean.getIndex());
		    		caseObj.put("testcaseName", caseBean.getTestcaseName());
		    		caseObj.put("type", caseBean.getType());
		    		dataArr=new JSONArray();
		    		for (DataBeanVo dataBean :caseBean.getDataBeanVoList()){
		    			dataObj=new JSONObject();
		    			dataObj.put("dataValue", dataBean.getDataValue());
		    			dataArr.add(dataObj);
		    		}
		    		caseObj.put("dataBeanVoList", dataArr);
		    		returnCaseList.add(caseObj);
		    	}
		    	index++;
		    	
		    	int i = 1;
		    	ps.setInt(i++, userId);
		    	ps.setInt(i++, reqId);
		    	ps.setString(i++, sceneId);
		    	ps.setString(i++, key);
		    	ps.setInt(i++, caseBean.getIndex());
		    	// Booleans and numbers are stored as their text, for example "true" and "0.5".
		    	ps.setString(i++, new StringBuilder().append(caseBean.isInsert()).toString());
		    	ps.setString(i++, caseBean.getTestItemTimeId());
		    	ps.setString(i++, caseBean.getTestName());
		    	ps.setString(i++, new StringBuilder().append(caseBean.getRbtv_final()).toString());
		    	ps.setString(i++, new StringBuilder().append(caseBean.getRbtv_tmp()).toString());
		    	ps.setString(i++, caseBean.getTestcaseName());
		    	ps.setString(i++, JSONArray.fromObject(caseBean.getDataBeanVoList()).toString());
		    	ps.setInt(i++, caseBean.getType());
		    	ps.addBatch();
		    	// The batch is sent every 200 rows; the final executeBatch sends the remainder.
		    	if(index%200==0){
		    		ps.executeBatch();
		    	}
		    }
		    ps.executeBatch();
		    conn.commit();
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(null, ps, conn, session);
	    }
	    return returnCaseList;
	}
	
	/**
	 * 获取要导入的测试用例
	 * @param indexs
	 * @param reqId
	 * @param userId
	 * @throws SQLException
	 */
	@Override
	public JSONArray getTcdImportCase(String[] indexs, Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException{
		// Reads temporary cases back for import, each marked selected, with its data list as the
		// stored JSON text.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    JSONArray caseList=new JSONArray();
	    try{
	    	session = openSession();
		    conn = session.connection();
		    
		    String database=setDatabase(projectId);
		    
		    StringBuffer sql=new StringBuffer("select * from ").append(database).append(".tcd_tmp_case where reqId = ? and userId = ? and sceneId = ?");
		    // Indexes ["3", "7"] add " and ( caseindex = ? or  caseindex = ?)". An empty array
		    // selects every case of the scene.
		    if(indexs.length>0){
		    	StringBuffer condition=new StringBuffer();
		    	for(String index:indexs){
		    		if(condition.length()>0) condition.append(" or ");
		    		condition.append(" caseindex = ?");
		    	}
		    	sql.append(" and (").append(condition).append(")");
		    }
		    ps=conn.prepareStatement(sql.toString());
		    ps.setInt(1, reqId);
		    ps.setInt(2, userId);
		    ps.setString(3, sceneId);
		    // The index placeholders follow the three fixed ones, starting at 4.
		    for(int i=0;i<indexs.length;i++){
		    	ps.setString(4+i, indexs[i]);
		    }
		    rs = ps.executeQuery();
		    JSONObject caseBean=null;
		    while(rs.next()){
		    	caseBean=new JSONObject();
		    	caseBean.put("index", rs.getInt("caseindex"));
		    	caseBean.put("type", rs.getString("type"));
		    	caseBean.put("select", true);
		    	caseBean.put("insert", rs.getBoolean("isinsert"));
		    	caseBean.put("testItemTimeId", rs.getString("testItemId"));
		    	caseBean.put("testName", rs.getString("testName"));
		    	caseBean.put("rbtv_final", rs.getString("rbtv_final"));
		    	caseBean.put("testcaseName", rs.getString("testcaseName"));
		    	caseBean.put("dataBeanVoList", rs.getString("dataBean"));
		    	caseList.add(caseBean);
		    }
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(rs, ps, conn, session);
	    }
	    
	    return caseList;
	}
	
	/**
	 * 更新临时测试用例，标记要转存的
	 * @param indexs
	 * @param reqId
	 * @param userId
	 * @throws SQLException
	 */
	@Override
	public void updateTcdImportCaseInsert(String[] indexs, Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException{
		// Marks temporary cases for import by setting isinsert to 'true'.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    try{
	    	session = openSession();
		    conn = session.connection();
		    
		    String database=setDatabase(projectId);
		    
		    StringBuffer sql=new StringBuffer("update "+database+".tcd_tmp_case set isinsert = 'true' where reqId = ? and userId = ? and sceneId = ?");
		    // An empty index array puts no caseindex filter on the update, so every case of that
		    // user, requirement and scene is marked.
		    if(indexs.length>0){
		    	StringBuffer condition=new StringBuffer();
		    	for(String index:indexs){
		    		if(condition.length()>0) condition.append(" or ");
		    		condition.append(" caseindex = ?");
		    	}
		    	sql.append(" and (").append(condition).append(")");
		    }
		    ps=conn.prepareStatement(sql.toString());
		    ps.setInt(1, reqId);
		    ps.setInt(2, userId);
		    ps.setString(3, sceneId);
		    for(int i=0;i<indexs.length;i++){
		    	ps.setString(4+i, indexs[i]);
		    }
		    ps.executeUpdate();
		    conn.commit();
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(null, ps, conn, session);
	    }
	    
	}
	
	/**
	 * 更新测试用例临时表名称
	 * @param indexs
	 * @param projectId
	 * @param userId
	 * @param reqId
	 * @param sceneId
	 * @throws SQLException
	 */
	@Override
	public void updateTcdCaseName(String[] indexs, Integer projectId, Integer userId, Integer reqId, String sceneId, String caseName) throws SQLException{
		// Renames each listed case to caseName plus "-" plus its index; "Login" with ["3"] becomes
		// "Login-3". An empty array changes nothing.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    try{
	    	session = openSession();
		    conn = session.connection();
		    
		    String database=setDatabase(projectId);
		    StringBuffer sql=new StringBuffer();
		    if(indexs.length>0){
		    	sql.append("update ").append(database).append(".tcd_tmp_case set testcaseName = ? where reqId = ? and userId = ? and sceneId = ? and caseindex = ?");
		    	ps=conn.prepareStatement(sql.toString());
		    	for(int i=0;i<indexs.length;i++){
		    		ps.setString(1, caseName.concat("-").concat(indexs[i]));
				    ps.setInt(2, reqId);
				    ps.setInt(3, userId);
				    ps.setString(4, sceneId);
				    ps.setString(5, indexs[i]);
					ps.addBatch();
		    	}
		    	ps.executeBatch();
		    	conn.commit();
		    }
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(null, ps, conn, session);
	    }
	    
	}
	
	/**
	 * 获取分页测试用例列表
	 * @param projectId
	 * @param userId
	 * @param reqId
	 * @param sceneId
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public JSONArray getTcdCaseList(Integer projectId, Integer userId, Integer reqId, String sceneId, Integer pageCount, Integer pageIndex) throws SQLException{
		// Returns one page of temporary cases, rebuilding each data list from the stored JSON.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    JSONArray returnCaseList=new JSONArray();
	    JSONObject caseObj=null;
	    JSONObject dataObj=null;
	    JSONArray dataArr=null;
	    try{
	    	session = openSession();
		    conn = session.connection();
	    	String database=setDatabase(projectId);
	    	String sql=new StringBuilder("select caseindex,testcaseName,type,dataBean,isinsert,testItemId,testName from ").
	    			               append(database).append(".tcd_tmp_case where userId = ? and reqId = ? and sceneId = ? limit ? , ?").toString();
	    	ps=conn.prepareStatement(sql);
	    	ps.setInt(1, userId);
	    	ps.setInt(2, reqId);
	    	ps.setString(3, sceneId);
	    	// Offset is (pageIndex − 1) × pageCount, so page 3 of 20 starts at row 40. pageIndex
	    	// must be at least 1.
	    	ps.setInt(4, (pageIndex-1)*pageCount);
	    	ps.setInt(5, pageCount);
	    	rs=ps.executeQuery();
	    	while (rs.next()){
				caseObj=new JSONObject();
				caseObj.put("index", rs.getString("caseindex"));
				caseObj.put("testcaseName", rs.getString("testcaseName"));
				caseObj.put("type", rs.getInt("type"));
				caseObj.put("insert", rs.getBoolean("isinsert"));
				caseObj.put("testName", rs.getString("testName"));
				caseObj.put("testItemTimeId", rs.getString("testItemId"));
	    		String dataBean=rs.getString("dataBean");
	    		// Only each element's dataValue is read back from the stored JSON array.
	    		JSONArray tmpArr=JSONArray.fromObject(dataBean);
	    		dataArr=new JSONArray();
	    		for (int i = 0; i < tmpArr.size(); i++){
	    			dataObj=new JSONObject();
	    			dataObj.put("dataValue", tmpArr.getJSONObject(i).getString("dataValue"));
	    			dataArr.add(dataObj);
	    		}
	    		caseObj.put("dataBeanVoList", dataArr);
	    		returnCaseList.add(caseObj);
	    	}
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(rs, ps, conn, session);
	    }
	    return returnCaseList;
	}
	
	/**
	 * 判断requirement_id在数据中是否存在
	 * @param reqId
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public boolean isReqExist(int reqId,int projectId) throws SQLException{
		// True when the project has a requirement with this id.
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        boolean flag=false;
        try{
        	String database=setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            
            String sql ="SELECT RQID FROM "+database+".requirement r where project_Id=? and RQID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, reqId);
            rset = stmt.executeQuery();
            if (rset.next()){
            	flag=true;
            }
        }catch (SQLException ex){
        	throw ex;
        }
        finally{
        	closeSession(rset, stmt, conn, session);
        }
        return flag;
	}
	
	/**
	 * Supplies the code-to-label maps for bug priority, severity and status in
	 * querySceneCaseBug(int, int).
	 */
	private IDataDictionaryDAO dataDictdao = DAOFactory.getInstance().getDataDictionaryDAO();

	/**
	 * Returns tree nodes as JSON for lazy loading: children of parentId when key is empty,
	 * otherwise name matches across the project. Errors are logged and an empty or partial array
	 * is returned.
	 */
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
			// Only the key-search query selects the extra columns; both queries provide every
			// column read below.
			if(key.equals("")){
				sql.append("select rqid,name,rq_child_no,file_path,created_user,principal_User,review from "+setDatabase(projectId)+".requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			}else{
				// escape quotes and backslashes so the keyword stays inside the SQL literal
				String safeKey = key.replace("\\", "\\\\").replace("'", "''");
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from "+setDatabase(projectId)+".requirement where project_id='"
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
	/**
	 * Lists the children of a node for the review tree as JSON, including review state, test type
	 * (default6) and tier.
	 */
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
			sql.append("select rqid,name,rq_child_no,review,default6,tier from " + setDatabase(projectId) + ".requirement where project_id='"	+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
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



	/**
	 * Lists the children of a node as Requirement objects for planning, including code, file path,
	 * review, test type and the document flag. Errors are logged and an empty or partial vector is
	 * returned.
	 */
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
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from " + setDatabase(projectId) + ".requirement where project_id='"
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
	
	/**
	 * Returns one page of requirements, each with its fifty attribute values, filtered by an
	 * optional client condition. Errors are logged and an empty or partial vector is returned.
	 */
	@Override
	public Vector<Requirement> loadRequirmentAll(JSONObject param,String condition) throws SQLException {

		Vector<Requirement> vc = new Vector<Requirement>();

		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");

		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			// The condition first passes through Ixvavex.getUTFString before it is parsed.
			condition = Ixvavex.getUTFString(condition);
			// The left join keeps requirements without an attribute row; their valueN fields read
			// as null.
			String sql = "select * from " + setDatabase(projectId) + ".requirement r left join " + setDatabase(projectId) + ".requirement_attribute_value rav on r.RQID = rav.RQID and r.PROJECT_ID = rav.project_id where r.project_id =" + projectId;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			if(condition != null && !"".equals(condition)){
				sql += MakeHql.bindCondition(condition, REQUIREMENT_FIELDS, values);
			}
			// Page 2 of 50 appends " limit 50,50"; both numbers are ints from the request.
			sql += " limit "+ (pageIndex-1)*pageCount +"," +pageCount;
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				Map<Integer,String> valueMap = new HashMap<Integer, String>(50);
				// Fills keys 1 to 50, matching the fifty rav.valueN columns in REQUIREMENT_FIELDS.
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

	/**
	 * Counts the rows loadRequirmentAll would page through, using the same join and condition.
	 * Returns {"total": n}.
	 */
	@Override
	public JSONObject loadRequirmentCount(JSONObject param, String condition) {
		JSONObject json = null;
		int projectId = param.getInt("projectId");
		int total = 0;
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			json = new JSONObject();
			condition = Ixvavex.getUTFString(condition);
			String sql = "select count(*) from " + setDatabase(projectId) + ".requirement r  left join " + setDatabase(projectId) + ".requirement_attribute_value rav on r.RQID = rav.RQID and  r.PROJECT_ID = rav.project_id where r.project_id = " + projectId;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			if(condition != null && !"".equals(condition)){
				sql += MakeHql.bindCondition(condition, REQUIREMENT_FIELDS, values);
			}
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			if (rSet.next()) {
				total = rSet.getInt(1);
			}
			json.put("total", total);
			return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			// Returns null rather than a zero count when anything fails.
			return null;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}
	
	/**
	 * Reads the highest rqid of the project from the connection's default schema; 0 when there is
	 * none, since getInt reads NULL as 0.
	 */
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

	/**
	 * 功能：获取同级下所有层数，并且判断是否存在相同数据
	 * @param tierList
	 * @param len
	 * @param table
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public  Map<String, ReqBean> getReqTierList(List<String> tierList, int len, String table,String parentTier, Connection conn,Integer projectId) 
	throws SQLException {
		// Returns the current children of parentTier keyed by trimmed name, an empty map when
		// there are none and never null. It also appends len free child tiers to tierList.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String, ReqBean> existReqList = new HashMap<String, ReqBean>();
		try{
			List<String> childrenTierList = null;
			String sql ="select rqid,name,tier from ".concat(setDatabase(projectId)).concat(".").concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			// Three underscores match exactly three more characters, so only direct children are
			// found, not deeper descendants.
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				// The map is created anew on the first row, replacing the empty one made above.
				if(childrenTierList == null){
					existReqList = new HashMap<String, ReqBean>();
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(3).trim());
				ReqBean req = new ReqBean();
				req.setReqid(rset.getInt(1));
				req.setName(rset.getString(2).trim());
				req.setTier(rset.getString(3).trim());
				existReqList.put(req.getName(), req);
			}
			int count = 1;
			// Each new tier is the first unused slot searched from 001, and taken slots are added
			// to the list. count carries over between rounds. With children 001, 002 and 004 and
			// two new nodes, the results are 003 and then 005.
			for(int i=1;i<=len;i++){
				if(childrenTierList!=null){
					tier = parentTier.concat("001");
					while(childrenTierList.contains(tier)){
						if(++count<10)
							tier = parentTier.concat("00")+count;
						else if(count<100)
							tier = parentTier.concat("0")+count;
						else if(count>=1000){
							// Beyond 999 slots there is no three-digit position left, and "-1" is
							// returned for that node.
							tier = "-1";
							break;
						}else
							tier = parentTier+count;
						
					}
					tierList.add(tier);
					childrenTierList.add(tier);
				}else{
					// With no children, the i-th node simply gets slot i: 001, 002, …, 010.
					if(i<10)
						tier = parentTier.concat("00")+i;
					else if(i<100)
						tier = parentTier.concat("0")+i;
					else if(i<1000)
						tier = parentTier+i;
					else
						tier = "-1";
					tierList.add(tier);
				}
			}
			return existReqList;
		} finally{
			if(rset!=null) rset.close();
			if(pstmt!=null) pstmt.close();
		}
	}
	
	/**
	 * 功能：判断需求编号是否存在
	 * @param nodeList
	 * @param projectId
	 * @param apMap
	 * @param addType
	 * @param existReqCountInfo
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray selReqCodeExist(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws SQLException{
		// Reports codes that already belong to a requirement with a different name. Input code
		// "R-1" named "Login" is reported when the stored "R-1" is named "Logout". It is not
		// reported when the names match, which the batch insert treats as an update. Nodes without
		// a code are left out of the query.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		JSONArray jsonArr = new JSONArray();
		
		StringBuffer selectReqCode = new StringBuffer();
		selectReqCode.append("select name,default5 from requirement where project_id = ").append(projectId);
		String reqCode = "";
		int count = 0;
		Map map = new HashMap();
		List<String> codeList = new ArrayList<String>();
	    // Each code gets a placeholder: two codes give " and ( default5 = ? or default5 = ?)", and
	    // the parenthesis is closed below.
	    for(ReqBean node : nodeList) {
	        if(node.getReqCode()!=null){
	        	count++;
	        	if(reqCode.length()>0){
	        		reqCode = reqCode + " or default5 = ?";
	        	}else{
	        		reqCode = reqCode + " and ( default5 = ?";
	        	}
	        	codeList.add(node.getReqCode());
	        } 
	        // The map pairs each code with its node's name for the comparison below; a node
	        // without a code is stored under a null key.
	        map.put(node.getReqCode(), node.getName());
	    }
	    selectReqCode.append(reqCode);
	    if(count>0){
	    	selectReqCode.append(")");
	    	pstmt = conn.prepareStatement(selectReqCode.toString());
	    	for (int i = 0; i < codeList.size(); i++) {
	    		pstmt.setString(i + 1, codeList.get(i));
	    	}
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject json = new JSONObject();
		    	json.put("reqCode", rset.getString("default5"));
		    	json.put("reqName", rset.getString("name"));
		    	if(map.containsKey(rset.getString("default5"))){
		    		if(!map.get(rset.getString("default5")).toString().equals(rset.getString("name"))){
				    	jsonArr.add(json);
		    		}
		    	}
	    	}
	    	
	    	return jsonArr;
	    }else   
	    	return jsonArr;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

    /**
     * Reads the attributes of module type 2 that belong to the template set in pm_project_info for
     * the project, ordered by Ap_order_Id.
     */
    public List<AttriButeProject> getCaseAttributes(Integer rqId, Integer projectId) {
        Session session = null;
        try {
            session = this.openSession();
            String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id "
                + "left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id "
                + "where ap.Ap_moduleType = 2 and ppi.project_id = ?  order by Ap_order_Id";
            List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class)
                .setInteger(0, projectId).list();
            return list;
        } finally {
            closeSession(session);
        }
    }

    /**
     * A caseReq of "0" turns the check off. Otherwise it counts cases whose RQID is any of the
     * requirements and returns a message when the count is positive, or "" when there are none.
     */
    private String checkCaseReq(Connection conn, List<ReqBean> reqList, int projectId, String caseReq) throws SQLException {
        if(caseReq.equals("0")) { //如果为0则不判断
            return "";
        } else {
            String sql = "SELECT COUNT(pk_id) FROM allcase WHERE PROJECT_ID = " + projectId + " AND(";
            StringBuffer sbuf = new StringBuffer();

            for(ReqBean req : reqList) {
                sbuf.append(sbuf.length() == 0 ? " RQID =" + req.getReqid() : " OR RQID =" + req.getReqid());
            }

            String returnInfo = "";
            sql = sql + sbuf.toString() + ")";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next() && rs.getInt(1) > 0) {
                returnInfo = "当前项目用例与需求有强关联关系";
            }

            return returnInfo;
        }
    }

    /**
     * The caller supplies clauses such as " or rqid=5", appended after "0=1" to form "and(0=1 or
     * rqid=5)". An empty condition therefore deletes nothing.
     */
    private void deleteCqRequirementRelation(Connection conn, StringBuilder condition, int projectId) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from testcenter.cq_requirement_relation where project_Id=").append(projectId).append(" and(0=1 ").append(condition).append(")");
        PreparedStatement pstmt = conn.prepareStatement(sql.toString());
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
     * Deletes review rows for each requirement, in batches of 20.
     */
    private void deleteReqReview(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from " + setDatabase(projectId) + ".tc_req_review where fk_rq_id = ? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Deletes test-item rows for each requirement, in batches of 20.
     */
    private void deleteTestItem(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from " + setDatabase(projectId) + ".tc_req_testitem where fk_req_id = ? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Returns the ids of cases linked to the requirements; an empty requirement list returns an
     * empty list without querying.
     */
    private List<Integer> obtainSceneAndCase(Connection conn, List<ReqBean> reqList, int projectId) throws SQLException {
        List<Integer> caseIdList = new ArrayList();
        if(reqList.size() == 0) {
            return caseIdList;
        } else {
            String sql = "SELECT pk_id FROM sceneallcase where ";
            StringBuffer sbuf = new StringBuffer();

            for(ReqBean req : reqList) {
                sbuf.append(sbuf.length() == 0 ? " RQID =" + req.getReqid() : " OR RQID =" + req.getReqid());
            }

            sql = sql + sbuf.toString() + " and project_id = " + projectId;
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();

            while(rs.next()) {
                caseIdList.add(Integer.valueOf(rs.getInt(1)));
            }

            pstmt.close();
            return caseIdList;
        }
    }

    /**
     * Detaches bugs from the listed cases by clearing fk_case_id, in batches of 20.
     */
    private void unBindBugAndCase(Connection conn, List<Integer> caseIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "UPDATE bug_table SET fk_case_id = \'\' WHERE fk_case_id=? AND project_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : caseIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }
    
    /**
     * Deletes every history row of each requirement, in batches of 20.
     */
    private void deleteHistory(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = " delete from " + setDatabase(projectId) + ".tc_req_history where PROJECT_ID=? and fk_req_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, rqId.intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }
        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Turns auto-commit off on the caller's connection and deletes the requirements' version
     * links.
     */
    public void delVersionReqByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        conn.setAutoCommit(false);
        String sql = "delete from " + setDatabase(projectId) + ".plan_version_req where project_id = ? and req_id = ?";
        pstmt = conn.prepareStatement(sql);

        for(int i = 0; i < reqIdList.size(); ++i) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, reqIdList.get(i).intValue());
            pstmt.addBatch();
            // The test runs before the index increments, so the batch is sent after the 1st, 21st,
            // 41st … row.
            if(i % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
    }

    /**
     * Same pattern for use points, in the connection's default schema, matched on project and
     * requirement id.
     */
    public void delReqUsepointByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        conn.setAutoCommit(false);
        String sql = "delete from REQUIREMENT_USEPOINT where PROJECT_ID= ? AND rqid = ? ";
        pstmt = conn.prepareStatement(sql);

        for(int i = 0; i < reqIdList.size(); ++i) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, reqIdList.get(i).intValue());
            pstmt.addBatch();
            if(i % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
    }

    /**
     * Finds task links of type 2 that point at the requirements and deletes them by link id.
     */
    public void delReqTaskByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        PreparedStatement stmt = null;
        conn.setAutoCommit(false);
        String sql = "SELECT ttl.ID FROM tc_task AS tt INNER JOIN tc_task_links ttl ON tt.ID=ttl.TC_TASK_ID AND ttl.TC_LINK_TYPE=2 AND ( ";
        String s = "";

        for(Integer id : reqIdList) {
            s = s + (s.length() == 0 ? "ttl.TC_LINK_ID=" + id : " or ttl.TC_LINK_ID=" + id);
        }

        sql = sql + s;
        sql = sql + ")";
        sql = sql + "WHERE tt.Project_Id=" + projectId;
        pstmt = conn.prepareStatement(sql);
        stmt = conn.prepareStatement("DELETE FROM tc_task_links WHERE ID=?");
        ResultSet rset = pstmt.executeQuery();
        int i = 0;

        // Sends the delete batch after the 1st, 21st … link, then once more at the end.
        while(rset.next()) {
            stmt.setInt(1, rset.getInt("ID"));
            stmt.addBatch();
            if(i % 20 == 0) {
                stmt.executeBatch();
            }
            ++i;
        }

        stmt.executeBatch();
    }
	/**
	 * Returns the first free child tier under parentTier by listing the children of parentId.
	 * Children 001 and 002 give "…003"; no children give "…001"; a full set of 999 gives "-1".
	 * Static and synchronized, so the lock is the class itself. The table name is used as passed,
	 * including any schema prefix.
	 */
	public static synchronized String getReqTier(String table,Integer parentId,String parentTier,Connection conn, Integer projectId) throws SQLException {
		String tier="";
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		try {
			List<String> childrenTierList = null;
			String sql = new StringBuilder()
					.append("select distinct tier from ")
					.append(table).append(" where project_id = ? and parent_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
			} else {
				int count = 1;
				tier = parentTier.concat("001");
				// Checks 001, 002, … in turn and stops at the first slot no child holds, so gaps
				// are reused.
				while (childrenTierList.contains(tier)) {
					count++;
					if (count < 10) {
						tier = parentTier.concat("00") + count;
					} else if (count < 100) {
						tier = parentTier.concat("0") + count;
					} else if (count < 1000) {
						tier = parentTier + count;
					} else {
						tier = "-1";
						break;
					}
				}
			}
		}finally{
			if(rset!=null){
				rset.close();
			}
			if(pstmt!=null){
				pstmt.close();
			}
		}
		return tier;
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
		// Returns rqLockType and rqLockUser, with a null user as "". Returns null when the
		// requirement does not exist. On any other error the logged object is returned, possibly
		// empty.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		int projectId = paramObj.getInt("projectId");
		int rqId = paramObj.getInt("RQID");
		// The value is not used, but reading it makes the call fail when moduleId is missing.
		paramObj.getInt("moduleId");
		
		String sql = "SELECT r.RQ_LOCK_Type,r.RQ_LOCK_USER FROM " + setDatabase(projectId) + ".requirement as r where r.PROJECT_ID = ? and r.RQID = ? ";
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
	
	/**
	 * 是否存相同的需求编号
	 * @param reqNum
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean isReqNumExist(String reqNum, Integer projectId)	throws SQLException {
		// True when any requirement in the project already uses this code.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT default5 FROM " + setDatabase(projectId) + ".requirement  where project_Id=? and default5=?";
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
	
	@Override
	public String getReqTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException{
		// Picks the first free child slot under parentTier, finding the children by tier pattern
		// rather than by parent id. The slot search and the "-1" limit are the same as in the
		// static getReqTier.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try{
			List<String> childrenTierList = null;
	    	final String project_tag = new StringBuilder("testcenter_").append(projectId).toString();
	    	
	    	// parentTier is placed inside the literal and table is used as given.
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

	public JSONObject getProjectDataInfo(JSONObject param){
		// Returns four counts for the project: requirements, level-1 cases, bugs, and requirements
		// with review = 1. Tables are read from the connection's default schema. Errors are logged
		// and the counts gathered so far are returned.
		JSONObject resultObj = new JSONObject();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		session = openSession();
		conn = session.connection();

		String sqlreq = new StringBuilder().append("select count(rqid) from requirement ")
						.append("where project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlcase=new StringBuilder().append("select count(pk_id) from allcase ")
						.append("where level =1 and project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlbug=new  StringBuilder().append("select count(id) from bug_table ")
						.append("where project_id = ").append(param.getInt("projectId"))
						.toString();
		// Like the other three counts, this one is filtered by project.
		String sql=new  StringBuilder().append("select count(rqid) from requirement ")
						.append("where review = 1 and project_id = ?")
						.toString();
	    try {
			pstmt = conn.prepareStatement(sqlreq);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("req", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlcase);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("case", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlbug);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("bug", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("projectId"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("reqreview", rset.getInt(1));
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		
		return resultObj;
	}


	/**
	 * Builds a version, its plans and their cycles from a JSON description in one transaction. It
	 * returns 0 on success and 1 when a top-level plan with the version name already exists,
	 * without changes. It returns -1 after rolling back an SQL error.
	 */
	public int createTestSystem(JSONObject param) {
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String verName = param.getString("verName");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			JSONArray planList = (JSONArray) param.get("plan");
			Integer review = param.getInt("review");
			Map<String, JSONArray> cycReq = new HashMap<String, JSONArray>();
			Map<String, JSONArray> planReq = new HashMap<String, JSONArray>();
			JSONArray verReq = new JSONArray();

			//检索需求
			JSONObject plan = null,cyc;
			JSONArray cycList,reqList;
			// Each cycle's requirement entries are expanded by tier into all matching
			// requirements, then gathered per cycle, per plan and for the whole version.
			for(int h =0;h<planList.size();h++){
				plan = (JSONObject) planList.get(h);
				cycList = (JSONArray) plan.get("cycList");

				if(cycList != null && cycList.size() > 0){
					for(int g = 0;g<cycList.size();g++){
						cyc = (JSONObject) cycList.get(g);
						reqList = (JSONArray) cyc.get("reqList");
						if(reqList != null && reqList.size() > 0){
							//检索出需求节点下的所有需求

							reqList = getRequirement(reqList,conn,projectId);


							// The expanded list is stored per cycle name, so later cycles with the
							// same name replace earlier ones.
							cycReq.put(cyc.getString("name"), reqList);
							// removeAll then addAll merges without duplicates: [a, b] merged with
							// [b, c] becomes [a, b, c].
							if(planReq.containsKey(plan.getString("name"))){
								JSONArray list1 = planReq.get(plan.getString("name"));
								list1.removeAll(reqList);
								list1.addAll(reqList);
								planReq.put(plan.getString("name"), list1);
							}
							else{
								planReq.put(plan.getString("name"),reqList);
							}
						}
					}
				}
			}

			// The version gets the merged requirements of all plans, deduplicated the same way.
			for(String key:planReq.keySet()){
				JSONArray list = planReq.get(key);
				verReq.removeAll(list);
				verReq.addAll(list);
			}

			// Tier "" checks only top-level plans (three-character tiers), and pkId 0 counts any
			// match as taken.
			boolean bol = isPlanExists(conn, verName,0,"",projectId);
			if(!bol){

				//创建版本
				TestPlan plan1 = new TestPlan();
				plan1.setPlanName(verName);
				plan1.setCreatedUser(userName);
				plan1.setCreatedDate(StringUtil.getNowDate());
				plan1.setPlanType(1);

				//添加计划并创建主结点
				String[] tmp = addPlan(plan1,projectId, conn);
				// addPlan returns [generated id, tier]. The version's tier becomes the parent tier
				// of every plan.
				int pkId = Integer.valueOf(tmp[0]);
				String ver_tier = tmp[1];

				//版本需求
				if(pkId > 0 && verReq.size() > 0)
					addVersionReq(pkId,verName,verReq,projectId,conn);


				TestPlan plan2;
				// A version without a generated id still commits, but with no plans.
				if(pkId > 0){
					//创建计划
					int setGroupId = 0;
					for(int p = 0;p<planList.size();p++){
						JSONObject pitem = (JSONObject) planList.get(p);
						plan2 = new TestPlan();
						plan2.setPlanName(pitem.getString("name"));
						plan2.setCreatedUser(userName);
						plan2.setCreatedDate(StringUtil.getNowDate());
						// Plan type 2 under the version's tier, where the version itself is type 1
						// at the top level.
						plan2.setPlanType(2);
						plan2.setTier(ver_tier);
						String[] cycTmp = addPlan(plan2, projectId,conn);
						int planId = Integer.valueOf(cycTmp[0]);
						//计划关联需求

						reqList = planReq.get(pitem.getString("name"));
						// Plans whose cycles gave no requirements get no plan_req rows.
						if(reqList != null && planId > 0){
							if(reqList.size()>0)
							addPlanReq(planId,pitem.getString("name"),reqList,projectId,conn);
						}

						if(planId > 0){
							//创建周期
							cycList = (JSONArray) pitem.get("cycList");
							if(cycList != null && cycList.size() > 0){
								for(int g = 0;g<cycList.size();g++){
									JSONObject citem = (JSONObject) cycList.get(g);
									TestPlanCycle planCycle = new TestPlanCycle();
									planCycle.setPlanId(planId);
									planCycle.setName(citem.getString("name"));
									// A date that cannot be parsed is logged and left unset; the
									// cycle is still created.
									try {
										planCycle.setStartDate(StringUtil.getDbTimestamp(citem.getString("cycleStartDate")));
										planCycle.setEndDate(StringUtil.getDbTimestamp(citem.getString("cycleEndDate")));
									} catch (ParseException e) {
										log.error(e.getMessage());
										e.printStackTrace();
									}
									planCycle.setCycleState(0);
									planCycle.setCycleType(1);
									planCycle.setParentId(0);

									planCycle.setCreatedUser(userName);
									planCycle.setCreatedDate(StringUtil.getNowDate());
									int cycId = this.addPlanCycle(planCycle, projectId, conn);
								}
							}
						}
					}
				}
				conn.commit();
				return 0;
			}
			else{
				return 1;
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			// Rolled back through the inherited connRollBack before returning -1.
			this.connRollBack(conn);
			return -1;
		}finally{
			closeSession(null, null, conn, session);
		}
	}


	//更新计划关联用例状态
	private void updateCaseState(String tableName,Integer projectId,int type,Connection conn) throws SQLException{

		// Resets the cases of a set for a new run: run_state 1 on the cases and case_state 0 on
		// the set entries. Type 1 leaves cases with run_state 2 unchanged.
		PreparedStatement pstmt = null;
		String sql = "update allcase acase,allset_set aset set run_state = 1," +
					 "aset.case_state = 0 where acase.project_id = aset.project_id and acase.table_name =aset.table_name" +
					 " and aset.table_name = ?" +
					 " and aset.project_id = ?";
		try{
			if(type == 1)
				sql += " and acase.run_state != 2";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setInt(2,projectId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * 更新周期状态
	 */
	private void updateCycleState(Integer cycleSetId,Integer stateValue,Connection conn,Integer projectId) throws SQLException{
		// Sets the state of the cycle that owns a cycle set, found through the set's cycle_Id. The
		// state value is an Integer appended to the SQL.
		PreparedStatement pstmt = null;
		StringBuilder sql = new StringBuilder();
		sql.append("update plan_cycle set cycle_state = ");
		sql.append(stateValue);
		sql.append(" where pk_id = (select cycle_Id from plan_cycle_set where pk_id = ?)");
		try{
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 更新周期集状态
	 */
	private void updatePlanCycleSetState(Integer cycleSetId,Connection conn,Integer projectId) throws SQLException{
		// Marks one cycle set with cycle_state 1.
		PreparedStatement pstmt = null;
		String sql = "update plan_cycle_set set cycle_state = 1 where pk_id = ?";
		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleSetId);
			pstmt.execute();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	//插入测试计划关联用例到用例手工库baseinfo表中
	private void copyCaseToHandRun(Map<String,HandleTestCase> handCaseMap,Integer projectId,Connection conn) throws SQLException{
		//批量导入testcase基本信息表中
		insertHandleTest(handCaseMap.values(),conn,projectId);

		//批量导入步骤
		insertStepBath(handCaseMap,projectId,conn);

	}

	//批量导入测试步骤到测试步骤基本信息表中
	private void insertStepBath(Map<String,HandleTestCase> htcMap,Integer projectId,Connection conn) throws SQLException{

		// Loads the steps of the given cases and inserts them under the new manual-case ids. Table
		// names are queried in chunks of 1000 placeholders, so 2500 tables take three queries of
		// 1000, 1000 and 500.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuilder paramSql = new StringBuilder()
		. append("select contant,seq,expected_result,description,table_name from ")
		. append("manualcase where project_id=")
		. append(projectId);
		try{
			List<HandleTestStep> list = new ArrayList<HandleTestStep>();
			HandleTestStep ht = null;


			StringBuilder valueSql = new StringBuilder("");
			List<String> tableNames = new ArrayList<String>();
			Set<String> keySet = htcMap.keySet();
			int count = 0;
			for(String _tableName : keySet){
				if (valueSql.length() > 0){
		            valueSql.append(" OR ");
		        }
				valueSql.append("table_name=?");
				tableNames.add(_tableName);
		        count++;
		        // A full chunk is queried at once, then the buffers and the counter reset for the
		        // next chunk.
		        if (count % 1000 == 0) {
		        	pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
		        	for(int i = 0;i<tableNames.size();i++){
		        		pstmt.setString(i + 1, tableNames.get(i));
		        	}
		        	rset = pstmt.executeQuery();
		        	while(rset.next()){
		        		ht = new HandleTestStep();
		        		String tableName = rset.getString("table_name");
		        		//获取发布到手工库测试计划产生的唯一编号
		        		String caseId = htcMap.get(tableName.trim()).getCaseid();
						// Each step is assigned to the generated case id of its table (name
						// trimmed), so the steps follow the copied case.
						ht.setCaseId(caseId);
						ht.setCaseSteps(rset.getString(1));
						ht.setCaseExpectedResult(rset.getString(3));
						ht.setCaseStepsSeq(rset.getInt(2));
						ht.setDescription(rset.getString(4));

						list.add(ht);
		        	}

		            valueSql.delete(0, valueSql.length());
		            tableNames.clear();
		            count = 0;
		        }
			}
			// Whatever remains after the last full chunk is queried here.
			if(count >0){
				pstmt = conn.prepareStatement(paramSql.toString()+" and ("+valueSql.toString()+")");
				for(int i = 0;i<tableNames.size();i++){
					pstmt.setString(i + 1, tableNames.get(i));
				}
	        	rset = pstmt.executeQuery();
	        	while(rset.next()){
	        		ht = new HandleTestStep();
	        		String tableName = rset.getString("table_name");
	        		//获取发布到手工库测试计划产生的唯一编号
	        		String caseId = htcMap.get(tableName.trim()).getCaseid();
					ht.setCaseId(caseId);
					ht.setCaseSteps(rset.getString(1));
					ht.setCaseExpectedResult(rset.getString(3));
					ht.setCaseStepsSeq(rset.getInt(2));
					ht.setDescription(rset.getString(4));
					list.add(ht);
	        	}
			}

			String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) values (?,?,?,?,?)";
			count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestStep _ht : list){
				pstmt.setString(1, _ht.getCaseId());
				pstmt.setString(2, _ht.getCaseSteps());
				pstmt.setInt(3, _ht.getCaseStepsSeq());
				pstmt.setString(4, _ht.getCaseExpectedResult());
				pstmt.setString(5, _ht.getDescription());
				pstmt.addBatch();
				count++;
	            // Step inserts are sent every 100 rows, with the rest at the end.
	            if (count % 100 == 0) {
	                pstmt.executeBatch();
	            }
			}
			pstmt.executeBatch();
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	//批量导入testcase到测试用例基本信息表中
	private void insertHandleTest(Collection<HandleTestCase> htcList,Connection conn,Integer projectId) throws SQLException{

		// Inserts manual-case rows by column position: 15 values, with the two dates and two text
		// columns NULL. Batches are sent every 30 rows.
		PreparedStatement pstmt = null;
		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for(HandleTestCase htc : htcList){
				pstmt.setString(1, htc.getCaseid());
				pstmt.setString(2, htc.getCaseusername());
				pstmt.setString(3, htc.getCasename());
				pstmt.setString(4, htc.getVersion());
				pstmt.setInt(5, htc.getCasestate());
				pstmt.setDate(6,null);
				pstmt.setDate(7,null);
				pstmt.setString(8,htc.getPlanid());
				pstmt.setString(9, htc.getGroupsetname());
				pstmt.setString(10,htc.getTablename());
				pstmt.setString(11,null);
				pstmt.setString(12,null);
				pstmt.setString(13, htc.getDescription());
				pstmt.setString(14, htc.getPrecondition());
				pstmt.setInt(15, htc.getSourceCaseId());
				pstmt.addBatch();
				count++;
	            if (count % 30 == 0) {
	                pstmt.executeBatch();
	            }
			}
			pstmt.executeBatch();
			log.debug(sql);
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	//关联时定期执行日期
	public void insertRunPlanDate(List<String[]> caseList,Integer projectId,Integer cycleId,String userName,Connection conn) throws SQLException {
			//	关闭自动提交
			conn.setAutoCommit(false);

			// Schedules each case for a cycle with run state 0, today's date as expected run time
			// and the current time as added time. It turns auto-commit off on the caller's
			// connection.
			PreparedStatement pstmt = null;
			String sql = "insert into cycle_case(cycleId,caseId,runState,projectId,expectRunTime,addTime) values(?,?,?,?,?,?)";
			try{
			    java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
			    String date=df.format(new java.util.Date());

			    java.text.SimpleDateFormat nowDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    String now=nowDate.format(new java.util.Date());

				pstmt = conn.prepareStatement(sql);
				for(int i = 0 ;i<caseList.size();i++){
					pstmt.setInt(1,cycleId);
					// Element 2 of each array is the case pk, matching the [name, table name,
					// pk_id] arrays of getCaseClazz.
					pstmt.setInt(2, Integer.parseInt(caseList.get(i)[2]));
					pstmt.setInt(3, 0);
					pstmt.setInt(4, projectId);
					pstmt.setString(5, date);
					pstmt.setString(6, now);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				log.debug(sql);
			}catch(SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
				throw e;
			}finally{
				closeSession(null, pstmt, null, null);
			}
		}

	//遍历考查节点项下所有的用例
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String setName,Integer type,Connection conn,String runID)throws SQLException{
		// Collects the cases of a set that are not yet in the manual library for runID. Each case
		// gets a fresh UUID and is keyed by table name. Type 1 leaves out cases with run_state 2.
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try{
			//查询用例信息
			StringBuffer sql = new StringBuffer().
			append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition").append(" from allcase acase inner join ").
			append(" (select table_Name from allset_set where project_id = ? and set_name = ?) aset ").
			append(" on acase.table_name = aset.table_name where acase.project_id = ?");


			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}

			// Cases whose table name already appears as demand_id for this run are skipped, so a
			// repeat call adds only new ones.
			sql.append(" and acase.table_name not in(select demand_id from mcm_case_baseinfo where group_run_id=?)");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);

				pstmt.setString(4, runID);


			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				// A generated UUID becomes the manual case id, while the source pk is kept
				// separately.
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(runID);
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	//遍历考查节点项下所有的用例
	private Map<String,HandleTestCase> getAllCaseFromHandRun(String tableName,Integer projectId,String planId,String setName,Integer type,Connection conn)throws SQLException{
		// Same set query without the already-copied filter; it also records the plan id and each
		// case's creator.
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Map<String,HandleTestCase> handCaseMap = new HashMap<String,HandleTestCase>();
		try{
			//查询用例信息
			StringBuffer sql = new StringBuffer().
			append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition,created_User").append(" from allcase acase inner join ").
			append(" (select table_Name from allset_set where project_id = ? and set_name = ?) aset ").
			append(" on acase.table_name = aset.table_name where acase.project_id = ?");


			if(type == 1){
				sql.append(" and acase.run_state != 2");
			}

				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setInt(3, projectId);



			rset = pstmt.executeQuery();
			while(rset.next()){
				HandleTestCase hcase = new HandleTestCase();
				hcase.setCaseid(UUIDHexGenerator.generate());
				hcase.setSourceCaseId(rset.getInt(1));
				hcase.setCasename(rset.getString(2));
				hcase.setTablename(rset.getString(3));
				hcase.setRiq(rset.getInt(4));
				hcase.setGroupcasename(rset.getString(5));
				hcase.setGroupsetname(setName);
				hcase.setVersion(rset.getString(6));
				hcase.setDescription(rset.getString(7));
				hcase.setPrecondition(rset.getString(8));
				hcase.setPlanid(planId);
				hcase.setCaseusername(rset.getString(9));
				handCaseMap.put(hcase.getTablename(), hcase);
			}
			return handCaseMap;
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * Returns the run id recorded for a cycle set, or null when the set has not run.
	 */
	public String checkSetIsRun(Integer cycleId,Connection conn,Integer projectId) throws SQLException{
		String runId = null;
		PreparedStatement pstmt =null;
		ResultSet rset = null;
		String sql = "select run_id from mcm_run_baseinfo where cycle_Set_Id = ?";
		try{

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				runId = rset.getString(1);
			}

		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return runId;
	}

	//获取需求下的所有需求
	private JSONArray getRequirement(JSONArray reqList,Connection conn,Integer projectId) throws SQLException{
		// Expands tier entries into every requirement at or below them that has default6 = '2'.
		// Two entries give "(tier like ? or tier like ?)". Callers pass a non-empty list, since an
		// empty one would leave "()" in the SQL.
		JSONArray list = new JSONArray();

		JSONObject reqItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		StringBuffer sb = new StringBuffer();

		for(int i = 0;i<reqList.size();i++){
			if(sb.length()>0){
				sb.append(" or ");
			}
			sb.append("tier like ?");
		}

		try{
			StringBuilder sql = new StringBuilder("select rqid,tier,`name` from " + setDatabase(projectId) + ".requirement where default6 = '2' and project_id = ? and (").append(sb).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i = 0;i<reqList.size();i++){
				JSONObject item = (JSONObject) reqList.get(i);
				// Appending % matches the entry itself and all its descendants.
				pstmt.setString(i + 2, String.valueOf(item.get("tier")) + "%");
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				reqItem = new JSONObject();
				reqItem.put("id", rset.getInt(1));
				reqItem.put("tier", rset.getString(2));
				reqItem.put("reqName", rset.getString(3));

				list.add(reqItem);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	//用例关联时添加周期集
	private synchronized int addSetToCycle(Integer cycId,String setName,String set_Name,String userName,Integer projectId,Connection conn) throws SQLException{

		// Adds a cycle set row with state 0 and returns its generated key, or 0 when none is
		// returned.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "insert into plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)";
			pstmt= conn.prepareStatement(sql);
			pstmt.setInt(1,cycId);
			pstmt.setString(2,setName);
			pstmt.setString(3,set_Name);
			pstmt.setInt(4, 0);
			pstmt.setString(5, userName);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.setInt(7, projectId);
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			int keyVal;
			if(rset.next()){
				keyVal = rset.getInt(1);
			}else{
				return 0;
			}

			return keyVal;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	private List<String[]> getCaseClazz(JSONArray reqList, Integer projectId,Connection conn) throws SQLException{
		// Returns [name, table name, pk_id] for the cases linked to the requirements, built as an
		// OR list over the requirement ids.
		List<String[]> caseList = new ArrayList<String[]>();
		String[] caseItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try{
			if(reqList.size()>0){
				JSONObject obj = null;
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i<reqList.size();i++){
					obj = (JSONObject) reqList.get(i);

					if(sb.length() > 0)
						sb.append(" or ");
					sb.append(" ac.RQID = ").append(obj.getInt("id"));
				}
				StringBuilder sql = new StringBuilder("select ac.`NAME`,ac.TABLE_NAME,ac.pk_id from allcase as ac INNER JOIN where ac.project_id = ").
									append(projectId).append(" and(").append(sb).append(")");
				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseItem = new String[]{rset.getString("name"),rset.getString("table_Name"),rset.getString("pk_id")};
					caseList.add(caseItem);
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}

		return caseList;
	}
	/**
	 * Same triples as getCaseClazz, limited to cases with AUDITING_STATE 2.
	 */
	private List<String[]> getCaseClazzForReview(JSONArray reqList, Integer projectId,Connection conn, Integer review) throws SQLException{
		List<String[]> caseList = new ArrayList<String[]>();
		String[] caseItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			if(reqList.size()>0){
				 JSONObject obj = null;
				StringBuffer sb = new StringBuffer();
				for(int i = 0;i < reqList.size();i++){
					obj = (JSONObject) reqList.get(i);
					if(sb.length()>0)
						sb.append(" or ");
					sb.append(" ac.RQID = ").append(obj.getInt("id"));
				}
				StringBuilder sql = new StringBuilder("select ac.`NAME`,ac.TABLE_NAME,ac.pk_id from allcase as ac where ac.AUDITING_STATE=2 and ac.project_id = ")
				.append(projectId)
				.append(" and(")
				.append(sb)
				.append(")");

				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseItem = new String[]{
							rset.getString("name"),rset.getString("table_Name"),rset.getString("pk_id")
					};
					caseList.add(caseItem);
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}

	/**
	 * Creates a set leaf named "Set" plus a counter id at level 1. Returns [generated key, or
	 * "-1", table name].
	 */
	private String[] addLeaf(String name, Integer projectId, String userName, Integer parentId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String[] result = new String[2];
		result[0] = "-1";
		try{
			int pkId =this.increaseTranIndex("set_allset", projectId, conn);
			String tableName = new StringBuilder("Set").append(pkId).toString();
			result[1] = tableName;
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,created_user,created_date,parent_id,level) values (?,?,?,?,?,?,?,1)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, name);
			pstmt.setString(4, tableName);
			pstmt.setString(5, userName);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.setInt(7, parentId);
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return result;
	}

	/**
	 * Advances a named counter on the given connection: stored 41 becomes 42, and 42 is returned.
	 * A counter with no row is created with 1, and 1 is returned.
	 */
	private synchronized int increaseTranIndex(String property, int projectId, Connection conn) throws SQLException{
		Statement stmt = null;
		String sqlstr  = null;
		ResultSet rset = null;
		try{
			log.debug("获取bugNewId.........当前线程 ID 是："+Thread.currentThread().getName()+" | 当前时间  ID 是："+new java.util.Date().getTime());
			stmt = conn.createStatement();
			sqlstr = new StringBuilder("select idx from arcsysindex where project_Id=")
			.append(projectId)
			.append(" and name = '")
			.append(property)
			.append("'").toString();
			rset = stmt.executeQuery(sqlstr);
			// The read and the write are separate statements; the synchronized modifier orders
			// calls made through this instance only.
			if(rset!=null&&rset.next()){
				int idx = rset.getInt(1);
				sqlstr = new StringBuilder("update arcsysindex set idx = ")
				.append(++idx)
				.append(" where project_Id = ")
				.append(projectId)
				.append(" and name = '")
				.append(property)
				.append("'").toString();
				stmt.execute(sqlstr);
				return idx;
			}else{
				sqlstr = new StringBuilder("insert into arcsysindex values (")
				.append(projectId)
				.append(",'")
				.append(property)
				.append("',1)").toString();
				stmt.execute(sqlstr);
				return 1;
			}
		}finally{
			closeSession(rset, stmt, null, null);
		}
	}

	/**
	 * Adds a top-level group row (level 0, parent 0) with an empty name; -1 when no key comes
	 * back.
	 */
	private Integer addGroup(String name,String userName, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer groupId = -1;
		try{
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,created_User,created_date,parent_id,level) values (?,?,'',?,?,0,0)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, userName);
			pstmt.setString(4, StringUtil.getNow1());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				groupId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return groupId;
	}

	/**
	 * 
	 * @param parentId
	 * @param projectId
	 * @param name
	 * @param oldName
	 * @param type 0:文件夹
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private boolean isSetNameExist(Integer parentId, Integer projectId, String name, String oldName, int type, Connection conn) throws SQLException{
		// Checks for a set name clash under one parent. Type 0 compares group names and other
		// types compare leaf names. A non-empty oldName is excluded so renaming to the same name
		// passes.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			if(type==0){
				sqlstr.append("select count(*) from ").append("allset where group_name = ?");
				if(!"".equals(oldName.trim()))
					sqlstr.append(" and group_name <> ?");
			}else{
				sqlstr.append("select count(*) from ").append("allset where name = ?");
				if(!"".equals(oldName.trim()))
					sqlstr.append(" and name <> ?");
			}
			sqlstr.append(" and parent_id=?");

			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, name);
			// With oldName present the parent id moves to placeholder 3, otherwise it is
			// placeholder 2.
			if(!"".equals(oldName.trim())){
				pstmt.setString(2, oldName);
				pstmt.setInt(3, parentId);
			}else{
				pstmt.setInt(2, parentId);
			}
			rset = pstmt.executeQuery();

			if(rset.next()&&rset.getInt(1)>0)
				return true;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return false;
	}

	/**
	 * 需求加入到计划中去
	 * @param pkId
	 * @param planName
	 * @param reqList
	 * @param conn
	 * @throws SQLException 
	 */
	private void addPlanReq(Integer pkId,String planName,JSONArray reqList, Integer projectId,
			Connection conn) throws SQLException {
		// Links each requirement to a plan with version "1.0", test state 1 and zero hours.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_req (project_id,plan_id,plan_name,"
				+ "req_id,req_name,req_version_number,teststate,planhours,hours) values(?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, planName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.setInt(8, 0);
				pstmt.setInt(9, 0);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/**
	 * 需求加入到版本中去
	 * @param pkId
	 * @param verName
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void addVersionReq(Integer pkId, String verName,
			JSONArray reqList, Integer projectId, Connection conn) throws SQLException {
		// Links each requirement to a version with version "1.0" and test state 1, in the project
		// schema.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into " + setDatabase(projectId) + ".plan_version_req (project_id,version_id,version_name,"
				+ "req_id,req_name,req_version_number,teststate) values(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, verName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.addBatch();
			}
            pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}
	
    /**
     * Inserts a cycle and returns its generated key, or -1 when none is returned.
     */
    private Integer addPlanCycle(TestPlanCycle planCycle, Integer projectId,Connection conn) throws SQLException{
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	int pk_id = -1;
    	try{
    		String sqlstr = "insert into plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)";
    		log.debug(sqlstr);
    		pstmt = conn.prepareStatement(sqlstr, Statement.RETURN_GENERATED_KEYS);
    		pstmt.setInt(1, planCycle.getPlanId());
    		pstmt.setString(2, planCycle.getName());
    		pstmt.setTimestamp(3, planCycle.getStartDate());
    		pstmt.setTimestamp(4, planCycle.getEndDate());
    		pstmt.setString(5, planCycle.getDescription());
    		pstmt.setInt(6, planCycle.getCycleType());
    		pstmt.setInt(7, planCycle.getCycleState());
    		pstmt.setString(8, planCycle.getCreatedUser());
    		pstmt.setDate(9, planCycle.getCreatedDate());
    		pstmt.setInt(10, planCycle.getParentId());
    		pstmt.execute();
    		rset = pstmt.getGeneratedKeys();
    		if(rset.next()){
    			pk_id = rset.getInt(1);
    		}
    	}finally{
    		closeSession(rset, pstmt, null, null);
    	}
    	return pk_id;
    }

	/**
	 * Inserts a plan and returns [generated id, or "-1", tier]. Synchronized so two plans on this
	 * instance do not take the same tier.
	 */
	private synchronized String[] addPlan(TestPlan plan, Integer projectId,
			Connection conn) throws SQLException {
		String[] result = new String[2];
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		result[0] = "-1";
		try{
			String tier = "000";
			// Type 1 plans take a top-level tier, and other types take a tier under
			// plan.getTier(). Both come from the inherited getPlanTier.
			if(plan.getPlanType()==1){
				//分组
				tier = getPlanTier("testplan","",conn,projectId);
			}else{
				//叶子
				tier = getPlanTier("testplan",plan.getTier(),conn,projectId);
			}
			plan.setTier(tier);

			String sqlstr = "insert into testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3,default4) values (?,?,?,?,?,?,?,?,?,?,?,?,0)";
			log.debug(sqlstr);
			result[1] = tier;
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return result;
	}

	/**
	 * True when the project has another plan with this name at the level below tier.
	 */
	private boolean isPlanExists(Connection conn, String planName,
			Integer pkId, String tier, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			String sqlstr = "select pk_Id from testplan where project_Id =? and name = ? and tier like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				// a row other than the plan itself means the name is taken
				if(pkId==0 || pkId!=rset.getInt(1)){
					flag = true;
					break;
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}

	/**
	 * 操作模块树
	 */
	@Override
	public int addModuleItem(JSONObject param) {
		// Adds a module tree item unless its parent already has one with that name. Returns the
		// new id, -1 for a duplicate, and 0 on an SQL error. Runs in auto-commit.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Integer id = 0;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			
			StringBuffer sql = new StringBuffer("select id from ")
			.append("testSystemModule where `name` = ? and parentId = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, param.getString("name"));
			ps.setInt(2, param.getInt("parentId"));
			rs = ps.executeQuery();
			// The duplicate check is per parent, so the same name may appear under different
			// parents.
			if(rs.next()){
				return id = -1;
			}
			sql.delete(0, sql.length());
			// Only type "3" items store cycle start and end dates.
			if(param.getString("type").equals("3")){
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId,cycleStartDate,cycleEndDate) values (?,?,?,?,?)");
				ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.setString(4, param.getString("cycleStartDate"));
				ps.setString(5, param.getString("cycleEndDate"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}else{
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId) values (?,?,?)");
				ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}
		}
		catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}
	
	/**
	 * Loads all module items and nests them by parentId. Returns the top-level items as JSON, each
	 * with its descendants.
	 */
	@Override
	public JSONArray loadModuleTree(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestModule item = null;
		List<TestModule> tmpList = new ArrayList<TestModule>();
		try{
			List<TestModule> list = new ArrayList<TestModule>();
			session = openSession();
			conn = session.connection();
			String sql = "select * from testSystemModule";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				item = new TestModule();
				item.setId(rs.getInt("id"));
				item.setName(rs.getString("name"));
				item.setType(rs.getInt("type"));
				item.setParentId(rs.getInt("parentId"));
				if(rs.getInt("type")==3){
					item.setCycleStartDate(rs.getString("cycleStartDate"));
					item.setCycleEndDate(rs.getString("cycleEndDate"));
				}
				list.add(item);
			}
			// Every pair is compared, so nesting costs n² checks; an item with parentId 0 is never
			// made a child.
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				for (int y = 0; y < list.size(); y++) {
					TestModule tmpItem = list.get(y);
					if (tmpItem.getParentId()!=0 && tmpItem.getParentId() == item.getId()) {
						item.addChildren(tmpItem);
					}
				}
			}
			// Only items with parentId 0 are returned; the rest are reachable through them.
			for (int x=0;x<list.size();x++) {
				item = list.get(x);
				if (item.getParentId()==0) {
					tmpList.add(item);
				}
			}	
		}finally
		{
			closeSession(rs, ps, conn, session);
		}
		return JSONArray.fromObject(tmpList);
	}

	/**
	 * Deletes the listed module items by id in one transaction; child items are not removed by
	 * this call. Returns -1 on error.
	 */
	@Override
	public int deleteModule(JSONObject param) {
		Integer projectId = param.getInt("projectId");
		JSONArray ids = (JSONArray) param.get("ids");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from testsystemmodule where id =?";
			ps = conn.prepareStatement(sql);
			JSONObject obj;
			for (int i = 0; i < ids.size(); i++) {
				obj = (JSONObject) ids.get(i);
				ps.setInt(1, obj.getInt("id"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return 0;
	}

	/**
	 * Changes a requirement's principal user and records the change in history when the value
	 * really differs. Returns -1 after an SQL error.
	 */
	@Override
	public int updatePrincipalUser(JSONObject param) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		try {
			// A history id is reserved before the comparison, even when no history row follows.
			int pkId = sysdao.increaseTranLenIndex("reqhis", 1,param.getInt("project_id"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update " + setDatabase(param.getInt("project_id")) + ".requirement set principal_User = ? where RQID = ? and PROJECT_ID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("principal_User"));
			pstmt.setString(2, param.getString("RQID"));
			pstmt.setString(3, param.getString("project_id"));
			pstmt.executeUpdate();
			//更新需求历史记录
			String p_user = param.getString("oldPrincipal_User");
			// An unchanged principal writes no history row.
			if (!p_user.equals(param.getString("principal_User"))) {
				int i = 1;
				sql = "insert into " + setDatabase(param.getInt("project_id")) + ".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(i++, pkId);
				pstmt.setInt(i++, param.getInt("project_id"));
				pstmt.setString(i++, "负责人");
				pstmt.setString(i++, param.getString("oldPrincipal_User"));
				pstmt.setString(i++, param.getString("principal_User"));
				pstmt.setString(i++, param.getString("userName"));
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, param.getInt("RQID"));
				pstmt.execute();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return 0;
	}
	
	/**
	 * Lists review records for a requirement (type 1), case (2) or scene (3), skipping status 0.
	 * Status 1 and 2 get their labels, and the reviewer id becomes "login【name】".
	 */
	@Override
	public JSONArray loadReqReviewDetail(int type, int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = null;
		String sqlReq = "SELECT `status`,reviewer,review_datetime,default1 FROM " + setDatabase(projectId) + ".tc_req_review WHERE `status`!=0 and fk_rq_id = ? AND PROJECT_ID = ?";
		String sqlCase = "SELECT `status`,reviewer,review_datetime,default1 FROM " + setDatabase(projectId) + ".tc_allcase_review WHERE `status`!=0 and fk_case_id = ? AND PROJECT_ID = ?";
		String sqlPlan = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_scene_review WHERE `status`!=0 and fk_scene_id = ? AND PROJECT_ID = ?";
		// Another type leaves sql unset, and preparing it fails.
		switch (type) {
		case 1:
			sql = sqlReq;
			break;
		case 2:
			sql = sqlCase;
			break;
		case 3:
			sql = sqlPlan;
			break;
		}
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				json = new JSONObject();
				if(rs.getInt("status")==1){
					json.put("desState", "已审核");
				}else if(rs.getInt("status") == 2){
					json.put("desState", "已拒绝");
				}
				// One lookup per review row, on the same connection.
				json.put("reviewer",getUserNameByid(rs.getInt("reviewer"),conn));
				json.put("reviewTime",rs.getTimestamp(3).toLocaleString());
				json.put("result", rs.getString("default1"));
				jsonArr.add(json);
			}
		} finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	/**
	 * Returns "login【name】" for a user id, or null when the user is missing or the query fails.
	 */
	private String getUserNameByid(int userId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT login_id,user_name FROM sys_user WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString(1)+"【"+rs.getString(2)+"】";
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rs, ps, null, null);
		}
		return null;
	}

	/**
	 * Loads the listed requirements with creator and last-mender names joined from sys_user.
	 * Returns an empty array for no ids and on an SQL error.
	 */
	public JSONArray loadReq(String[] idArr, String projectId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder().
		append("select rqid,name,default5,rq_state,priority,created_user,created_date,rq_last_modifieddate,rq_last_mender,review,su1.user_name user_name1,su2.user_name user_name2 from " + setDatabase(Integer.valueOf(projectId)) + ".requirement ").
		//加入创建者名字和修改者名字的显示
		append("left join sys_user su1 on su1.login_id=created_user ").
		append("left join sys_user su2 on su2.login_id=rq_last_mender ").
		append("where project_id = ?").toString();
		String str = "";
		JSONArray jsonArr = new JSONArray();
		try {
			// The first id opens " and (rqid = ?" and later ids add " or rqid = ?".
			if (idArr != null) {
				for (String reqId:idArr) {
					if (!"".equals(str)) {
						str +=" or rqid = ?";
					} else {
						str +=" and (rqid = ?";
					}
				}
			}
			// Closes the parenthesis opened for the first id; with no id there is nothing to load.
			if ("".equals(str)) {
				return jsonArr;
			}
			str += ")";
			sql += str;
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectId);
			if (idArr != null) {
				for (int i = 0; i < idArr.length; i++) {
					pstmt.setString(i + 2, idArr[i]);
				}
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
					JSONObject json = new JSONObject();
					json.put("rqid", rset.getInt("rqid"));
					json.put("name",rset.getString("name"));
					json.put("reqNumber",rset.getString("default5"));
					json.put("reqState", rset.getInt("rq_state"));
					json.put("priority", rset.getInt("priority"));
					json.put("createdUser", rset.getString("created_user")+"【"+rset.getString("user_name1")+"】"); // 创建人[名字]
					// Cut to 19 characters, the date and the time to the second; StringUtils.left
					// returns null for a null value.
					json.put("createdDate", org.apache.commons.lang.StringUtils.left(rset.getString("created_date"), 19));
					// 最后修改时间，截取到秒
					json.put("rq_last_modifieddate", org.apache.commons.lang.StringUtils.left(rset.getString("rq_last_modifieddate"), 19));
					json.put("rq_last_mender",rset.getString("rq_last_mender")+"【"+rset.getString("user_name2")+"】");// 修改者[名字]
					json.put("review", rset.getString("review"));
					jsonArr.add(json);
			}
			return jsonArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * 查询当前用户的 列定制 信息--（单独列）
	 * 
	 */
	@Override
	public JSONObject loadUserColumns(JSONObject json) {
		// Returns the user's column choices for a list type as arrays split on commas. flag is
		// true even when nothing is saved and false on error.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String type = json.getString("type");
		String sql = "select sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			if(rset.next()){
				returnJson.put("userId", rset.getString("sysUserId"));
				// An empty or null setting leaves the key out rather than storing an empty array.
				if(rset.getString("BaseColumnsNumber") != null && !rset.getString("BaseColumnsNumber").equals("")){
					String[] arr = rset.getString("BaseColumnsNumber").split(",");
					returnJson.put("BaseColumnsNumber", arr);
				}
				System.out.println("***********"+rset.getString("AttributeColumnsNumber"));
				if(rset.getString("AttributeColumnsNumber") != null && !rset.getString("AttributeColumnsNumber").equals("")){
					String[] attArr = rset.getString("AttributeColumnsNumber").split(",");
					returnJson.put("AttributeColumnsNumber", attArr);
				}
				returnJson.put("projectId", rset.getString("projectId"));
			}
			// flag true means the query ran, not that settings exist.
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "查询用户定制需求显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 添加 列定制 信息（单独列）
	 * 
	 */
	@Override
	public JSONObject saveUserColumns(JSONObject json) {
		// Saves column choices, updating the user's row when present and inserting otherwise. The
		// saved lists are echoed as arrays, or "" when empty.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String ids = json.getString("ids");
		String attIds = json.getString("attIds");
		String type = json.getString("type");
		
		String selectSql = "select sysUserId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			String sql = "";
			// An existing row for user, project and type means update; otherwise a new row is
			// inserted.
			if(rset.next()){
				sql = "update columns_user set BaseColumnsNumber = ?,AttributeColumnsNumber = ? where sysUserId = ? and projectId = ? and type = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, ids);
				pstmt.setString(2, attIds);
				pstmt.setString(3, userId);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}else{
				sql = "insert into columns_user (sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId,type) values (?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, userId);
				pstmt.setString(2, ids);
				pstmt.setString(3, attIds);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}
			
			pstmt.executeUpdate(); // 执行添加定制列信息
			conn.commit();
			returnJson.put("flag", true);
			if(ids != null && !ids.equals("")){
				String[] arr = ids.split(",");
				returnJson.put("ids", arr);
			}else{
				returnJson.put("ids", "");
			}
			if(attIds != null && !attIds.equals("")){
				String[] attArr = attIds.split(",");
				returnJson.put("attIds", attArr);
			}else{
				returnJson.put("attIds", "");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加用户定制显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/*
	 * 用例管理菜单，取消某个需求关联的用例
	 */
	public void cancleRelatedCase(JSONObject param) throws SQLException {
		// Detaches every case of the requirement by setting RQID to '-1' in allcase and
		// sceneallcase. Runs in auto-commit, so each update stands alone.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Integer projectId = param.getInt("projectId");
		Integer reqId = param.getInt("reqId");
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			String sql = "update " + setDatabase(projectId) + ".allcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = "update sceneallcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}


	/**
	 * 需求管理/任务管理模块功能 获取列表显示的需求各个字段的内容
	 * 
	 * @param param
	 *            项目id
	 * @return
	 */
	public JSONArray loadDataGrid(JSONObject param) throws SQLException {
		// Describes the grid columns available for filtering. Plain columns get type 1, the three
		// user columns get the project's users as "login【name】" keys with login values, and state
		// and priority get their pick-list entries.
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		JSONArray returnObj = new JSONArray();
		param.getInt("projectId");
		try {
			session = this.openSession();
			conn = session.connection();
			JSONObject jsonObj = null;
			// 列表字段：需求id、需求名称、default5
			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.rqId");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.name");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.default5");
			returnObj.add(jsonObj);

			JSONObject created_user = new JSONObject();
			JSONObject josnObj = null;
			JSONArray created_user_arr = new JSONArray();

			JSONObject principal_User = new JSONObject();
			JSONArray principal_user_arr = new JSONArray();

			JSONObject lastMender = new JSONObject();
			JSONObject lastMenderUser = new JSONObject();
			JSONArray lastMender_user_arr = new JSONArray();

			// Users come from role assignments in the project; DISTINCT keeps one row per user.
			String sql = "SELECT DISTINCT su.login_id,su.user_name from sys_user su "
					+ " INNER JOIN sys_user_role sur on sur.user_id = su.id  where sur.project_id = "
					+ param.getInt("projectId");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// The same user entry goes into all three user columns: creator, principal and last
			// mender.
			while (rs.next()) {
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				created_user_arr.add(josnObj);

				// 负责人
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				principal_user_arr.add(josnObj);

				// 最后修改者
				lastMender = new JSONObject();
				lastMender.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				lastMender.put("value", rs.getString("login_id"));
				lastMender_user_arr.add(lastMender);
			}
			created_user.put("value", created_user_arr);
			created_user.put("column_name", "r.created_User");
			returnObj.add(created_user);
			// 负责人
			principal_User.put("value", principal_user_arr);
			principal_User.put("column_name", "r.principal_User");
			returnObj.add(principal_User);
			// 最后修改者
			lastMenderUser.put("value", lastMender_user_arr);
			lastMenderUser.put("column_name", "r.RQ_LAST_MENDER");
			returnObj.add(lastMenderUser);

			JSONObject create_date = new JSONObject();
			create_date.put("name", "");
			create_date.put("type", 1);
			create_date.put("column_name", "r.created_date");
			returnObj.add(create_date);
			// 需求状态列表项
			JSONObject reqStateField = new JSONObject();
			JSONObject reqState = null;
			JSONArray reqStateArr = new JSONArray();
			// State and priority values come from the shared pick lists req_state and
			// req_priority.
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_state'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				reqState = new JSONObject();
				reqState.put("key", rs.getString("tx_desc"));
				reqState.put("value", rs.getString("tx_value"));
				reqStateArr.add(reqState);
			}
			reqStateField.put("value", reqStateArr);
			reqStateField.put("column_name", "r.RQ_STATE");
			returnObj.add(reqStateField);
			// 优先级列表项
			JSONObject reqPriorityField = new JSONObject();
			JSONObject req_priority = null;
			JSONArray req_priority_arr = new JSONArray();
			conn = session.connection();
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_priority'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				req_priority = new JSONObject();
				req_priority.put("key", rs.getString("tx_desc"));
				req_priority.put("value", rs.getString("tx_value"));
				req_priority_arr.add(req_priority);
			}
			reqPriorityField.put("value", req_priority_arr);
			reqPriorityField.put("column_name", "r.PRIORITY");
			returnObj.add(reqPriorityField);

			// 最后修改日期
			JSONObject lastModifiedDate = new JSONObject();
			lastModifiedDate.put("name", "");
			lastModifiedDate.put("type", 1);
			lastModifiedDate.put("column_name", "r.RQ_LAST_ModifiedDate");
			returnObj.add(lastModifiedDate);
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnObj;
	}

	/**
	 * Lists the cases linked to a requirement with auditing state and creator shown as
	 * "login【name】".
	 */
	public JSONArray loadCases(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql ="SELECT pk_id,name,auditing_state,"
				+ "created_User,created_Date,s.user_name from " + setDatabase(projectId) + ".allcase a "
				+ "left join sys_user s on s.login_id=a.created_User " 
				+ " where a.RQID = ? and a.PROJECT_ID = ?";
		
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("caseId", rs.getInt("pk_id"));
				json.put("caseName", rs.getString("name"));
				json.put("auditing_state", rs.getInt("auditing_state"));
				json.put("createdUser", rs.getString("created_User")+"【"+rs.getString("user_name")+"】");
				json.put("createdDate", rs.getString("created_Date"));
				jsonArr.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Lists the tasks planned for a requirement. The duration keeps its integer part ("8.5"
	 * becomes "8"), and dates keep their first ten characters.
	 */
	public JSONArray loadTasks(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = "select pr.name,pr.original_duration,pr.expect_start_date,pr.expect_complete_date "
				+ " from pm_task_plan pr inner join pm_task_requirement_plan pt ON pr.id = pt.task_id "
				+ " where pt.req_id = ? and pt.project_id = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("taskName", rs.getString("name"));
				json.put("originalDuration", rs.getString("original_duration").split("\\.")[0]);
				json.put("expectStartDate", rs.getString("expect_start_date").substring(0, 10));
				json.put("expectCompleteDate", rs.getString("expect_complete_date").substring(0, 10));
				array.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return array;
	}

	/**
	 * Sets the review state of the listed requirements in one transaction, with batches sent every
	 * 100. Returns null; errors roll back and are rethrown.
	 */
	public JSONObject updateReqReviewForTask(JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "UPDATE requirement SET REVIEW = ? where rqid=? AND PROJECT_ID = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONObject josnObject = null;
			JSONArray reqs = param.getJSONArray("reqIds");
			String projectId = param.getString("projectId");
			String state = param.getString("state");
			ps = conn.prepareStatement(sql);
			int i = 0;
			for (Object object : reqs) {
				// 批量更新需求评审状态，每100条执行一次
				josnObject = (JSONObject) object;
				ps.setString(1, state);
				ps.setString(2, josnObject.getString("id"));
				ps.setString(3, projectId);
				ps.addBatch();
				i++;
				if (i % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		return null;
	}
	
	/**
	 * 功能：增加子接点
	 */
	@SuppressWarnings("unused")
	public synchronized void addReqAttribute(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws Exception {
		// Batch insert-or-update of sibling requirements in the connection's default schema.
		// Existing names are matched by name alone. When existReqCountInfo is given, it receives
		// the number of updated requirements added to the number already there: "5" with 3 updates
		// becomes "8". Missing codes are generated, use points are replaced, and only scenes the
		// requirement does not already have are added.
		int maxRQID = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement psAttr = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		PreparedStatement psene = null;
		List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
		try {
			maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(),projectId.intValue());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<String> tierList = new ArrayList<String>(nodeList.size());
			int parentId = nodeList.get(0).getParentId();
			// The first node's tier is the parent tier, as in the other batch version, and the map
			// never comes back null.
			Map<String, ReqBean> existReq = getReqTierList(tierList,nodeList.size(),"requirement",nodeList.get(0).getTier(),conn,projectId);
			// 是否是同级增加数据
			String sql = "";
			if(1==addType){
				int count = 0;
				sql = "update requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				for(ReqBean node : nodeList) {
					pstmt.setInt(1, node.getOrderId());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setInt(3, node.getParentId());
					pstmt.addBatch();
					if(++count%100==0){
						pstmt.executeBatch();
					}
					node.setOrderId(node.getOrderId()+1);
				}
				pstmt.executeBatch();
			}else{
				Integer orderIndex =1;
				sql="select max(rq_order_id) from  requirement  where project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				rset=pstmt.executeQuery();
				if(rset.next()){
					orderIndex=rset.getInt(1)+1;
				}
				for(ReqBean node : nodeList) {
					node.setOrderId(orderIndex++);
				}
			}

			int index = 0;
			int addCount = 0;
			int tempCount = 0;
			sql = "insert into requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,description,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default5,file_path ,default6 ) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			updatePstmt = conn.prepareStatement("update requirement set priority=?,level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");
			psAttr =conn.prepareStatement("insert into requirement_attribute_value(RQID,project_id) values (?,?)");
			for(ReqBean node : nodeList) {
				pkIdList.add(maxRQID);
				node.setReqid(maxRQID++);
				// An existing sibling with the same name is updated in place and skips the rest of
				// the loop, so it gets no new attribute row, code or tier.
				if(existReq!=null&&existReq.containsKey(node.getName())){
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
					updatePstmt.addBatch();
					index++;
					// Only counted when the caller asked for the number.
					if(existReqCountInfo!=null){
						tempCount++;
					}
					if(index%100==0)
						updatePstmt.executeBatch();
					continue;
				}
				// New requirements get an empty attribute row first; the per-node update loop
				// below fills its values.
				if(apMap!=null&&!apMap.isEmpty()){
					psAttr.setInt(1, node.getReqid());
					psAttr.setInt(2, projectId);
					psAttr.addBatch();
				}
				// Without a code the node gets the project code plus "_" plus its id: "PRJ" and id
				// 120 give "PRJ_120".
				if(!"".equals(node.getReqCode())&&node.getReqCode()!=null)
					pstmt.setString(21, node.getReqCode());
				else
					pstmt.setString(21, node.getProject_code()+"_"+(maxRQID-1));
				// A missing test type defaults to "1".
				if("".equals(node.getReqTestType())||node.getReqTestType()==null)
					node.setReqTestType("1");
				addCount++;
				node.setTier(tierList.get(index));
				node.setCreateDate(node.getCreateDate()==null?StringUtil.getNowDate():node.getCreateDate());
				pstmt.setInt(1, node.getReqid());
				pstmt.setInt(2, node.getProjectId());
				pstmt.setString(3, node.getName());
				pstmt.setInt(4, node.getPriority());
				pstmt.setInt(5, node.getParentId());
				pstmt.setInt(6, node.getLevel());
				pstmt.setString(7, node.getRemark());
				pstmt.setString(8, node.getDescription());
				pstmt.setString(9, node.getCreateUser());
				pstmt.setString(10, StringUtil.getFormatDate(new java.util.Date()));
				pstmt.setString(11, node.getRqLastMender());
				pstmt.setString(12, StringUtil.getFormatDate(new java.util.Date()));
				pstmt.setInt(13, node.getOrderId());
				pstmt.setString(14, node.getTier());
				pstmt.setInt(15, node.getStatus());
				pstmt.setInt(16, node.getRqChildNO());
				pstmt.setString(17, node.getRqChildNO().toString());
				pstmt.setInt(18, 1);
				pstmt.setString(19, node.getCreateUser());
				pstmt.setString(20, node.getCreateUser());
				pstmt.setString(22, node.getPath());
				pstmt.setString(23, node.getReqTestType());
				pstmt.addBatch();
				// Attribute rows and requirement rows are sent together every 100 positions.
				if(++index%100==0){
					psAttr.executeBatch();
					pstmt.executeBatch();
				}
			}
			psAttr.executeBatch();
			pstmt.executeBatch();
			updatePstmt.executeBatch();
			int flag = 0;
			StringBuffer sqlUpdate = null;
			for(ReqBean nodeitem:nodeList){
				flag=0;
				// One update per node with attributes, setting value columns for every apMap key.
				// A key the node lacks gets "".
				sqlUpdate=new StringBuffer("update requirement_attribute_value ");
				if(nodeitem.getAttributeMap()!=null){
					List<String> values = new ArrayList<String>();
					// The column list comes from apMap and the values from the node's map, so both
					// must refer to the same column indexes.
					for (Integer key : apMap.keySet()) {
						String value = "";
						if(nodeitem.getAttributeMap().containsKey(key)){
							value = nodeitem.getAttributeMap().get(key)==null?"":nodeitem.getAttributeMap().get(key);
						}
						if(flag == 0){
							sqlUpdate.append(" set value").append(key).append(" = ? ");
						}else{
							sqlUpdate.append(" ,value").append(key).append(" = ? ");
						}
						values.add(value);
						flag++;
					}
					sqlUpdate.append(" where RQID=").append(nodeitem.getReqid()).append(" and project_id=").append(projectId) ;
					psAttr = conn.prepareStatement(sqlUpdate.toString());
					if(flag>0){
						for (int i = 0; i < values.size(); i++) {
							psAttr.setString(i + 1, values.get(i));
						}
						psAttr.executeUpdate();
					}
				}
			}
			// Child count is the existing children plus new inserts, as in the four-argument
			// version.
			if(parentId>0 && addCount>0){
				int count = 0;
				if(existReq!=null){
					count = existReq.size()+addCount;
				}else{
					count = addCount;
				}
				sql ="update requirement set rq_child_no = "+count+" where project_id=? and rqid = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				pstmt.execute();
			}
			
			for (ReqBean nodeitem : nodeList) {
				if (nodeitem.getTestXiang() != null
						&& nodeitem.getTestXiang().size() > 0) {
					ps = conn.prepareStatement("delete from REQUIREMENT_USEPOINT where rqid="
											+ nodeitem.getReqid()
											+" AND PROJECT_ID = "
											+ projectId);
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT_SCENE where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("insert into REQUIREMENT_USEPOINT(usename,rqid , PROJECT_ID) values(?,?,?)");
					for (String obj : nodeitem.getTestXiang()) {
						// Use-point names longer than 100 characters are cut to 100.
						ps.setString(1, obj.length()>100?obj.substring(0, 100):obj);
						ps.setInt(2, nodeitem.getReqid());
						ps.setInt(3, projectId);
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
			int len = 0;
			for (ReqBean nodeitem : nodeList) {
				len += (nodeitem.getTestScene() == null) ? 0 : nodeitem.getTestScene().size();
			}
			// Maps each requirement id to the scene names it already has, so existing scenes are
			// not inserted again.
			Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
			sql = "select fk_req_id,scene_Name from tc_req_scene where project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (map.containsKey(rset.getInt("fk_req_id"))) {
					List<String> list = map.get(rset.getInt("fk_req_id"));
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				} else {
					List<String> list = new ArrayList<String>();
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				}
			}
			// Reserves ids for every incoming scene, including those skipped below.
			Integer sceneId = sysdao.increaseTranLenIndex("tc_req_scene", len,projectId.intValue(),conn);
			for (ReqBean nodeitem : nodeList) {
				java.sql.Date date = StringUtil.getNowDate();
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append(" insert into tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
				sbSQL.append(" scene_complexity,master,created_date,created_user,source_type,AUDITING_STATE)");
				sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?)");
				log.debug(sbSQL.toString());
				List seceneList = null;
				if (nodeitem.getTestScene() != null
						&& nodeitem.getTestScene().size() > 0) {
					if (map.containsKey(nodeitem.getReqid())) {
						seceneList = map.get(nodeitem.getReqid());
					}
					System.out.println(nodeitem.getName());
					psene = conn.prepareStatement(sbSQL.toString());
					for (String scene : nodeitem.getTestScene()) {
						// A scene name the requirement already has is skipped and consumes no id
						// from the block.
						if (seceneList != null && seceneList.size() > 0
								&& seceneList.contains(scene)) {
							continue;
						}
						psene.setInt(1, sceneId++);
						psene.setInt(2, projectId);
						psene.setInt(3, Integer.valueOf(nodeitem.getReqid()));
						psene.setString(4, scene);
						psene.setString(5, "");
						psene.setString(6, String.valueOf(0.0));
						psene.setString(7, "30");
						psene.setString(8, "10");
						psene.setDate(9,date);
						psene.setString(10, nodeitem.getCreateUser());
						psene.setInt(11, 0);
						psene.setInt(12, 0);
						psene.addBatch();
					}
					int[] arg = psene.executeBatch();
					System.out.println(arg.length);
				}
			}
			conn.commit();
			existReq = null;
			// Adds this call's updates to the number the caller passed in and writes the sum back
			// into the same builder.
			if(existReqCountInfo!=null){
				tempCount +=Integer.parseInt(existReqCountInfo.toString());
				existReqCountInfo.delete(0, existReqCountInfo.length());
				existReqCountInfo.append(tempCount);
			}
		}  catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			conn.rollback();
			throw ex;
		} finally {
			closeSession(rset,pstmt,conn,session);
			closeSession(null,updatePstmt,null,null);
			closeSession(null,ps,null,null);
			closeSession(null,psene,null,null);
		
		}
	}

    /**
     * Returns the visible attributes (visible_type 0) of a module type in one template, keyed by
     * column_seq. The map is empty, never null, when none match.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int projectId, int attributeModule, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id ")
                .append(" where ap.ap_moduleType =").append(moduleType).append(" and a.visible_type = ")
                .append(0).append(" and a.templet_id =").append(attributeModule)
                .toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(rset.getInt("column_seq"), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }
	/**
	 * Mirrors a requirement's path into case groups like copyReqPathToCase(int, int), numbering
	 * the missing nodes with the projectId-taking setReqPkId. Both review branches run the same
	 * steps.
	 */
	public synchronized void copyReqPathToCase(int reqId,int projectId, int review) throws SQLException{
		// 得到要增加的节点数，并且修改节点id
		List<ReqDataItems> list = getNeededInsertCase(reqId, projectId);
		Integer count = 0;
		for(ReqDataItems bean:list){
			count=getReqCount(bean,count);
		}
		if(count>0){
			int pkId = super.sysdao.increaseTranLenIndex("allcase", count,projectId);
			log.debug("...........count:" + count);
			List<Allcase> caseList = new ArrayList<Allcase>();
			if(review==1){
				for(ReqDataItems bean:list){
					pkId=setReqPkId(bean,pkId,0,caseList,projectId);
				}
				if(caseList.size()>0){
					insertCaseGroup(caseList,projectId);
				}
			}else{
				for(ReqDataItems bean:list){
					pkId=setReqPkId(bean,pkId,0,caseList,projectId);
				}
				if(caseList.size()>0){
					insertCaseGroup(caseList,projectId);
				}
			}
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqList(int reqid, final Integer projectid) throws Exception {
		// Opens a session and returns getReqInfo's display list using the default label arrays.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			return getReqInfo(reqid, conn, projectid);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据关联对象ID查询缺陷 通过需求树节点
	 */
	public JSONArray querySceneCaseBug(int fkId,int projectId) throws Exception{
		// Lists the bugs reached through a requirement's linked cases. Priority, severity and
		// status become labels from the data dictionary, and the handler is shown as
		// "login【name】". SQL errors are logged and an empty or partial array is returned.
		Session session = null;
		Connection conn = null;
		JSONArray list = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			Map<Integer, String> priority = dataDictdao.loadPriorityData("bug_table_priority");
			Map<Integer, String> severity = dataDictdao.loadPriorityData("bug_table_severity");
			Map<Integer, String> status = dataDictdao.loadPriorityData("bug_table_status");
			session = this.openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			//MySQL中，DISTINCT是去重
			sbSQL.append(
					"select DISTINCT(bt.id),bt.alias,su.login_id,su.user_name,bt.severity,bt.status,bt.priority ,bt.date_submitted from bug_table bt ")
					.append(" INNER JOIN sceneallcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id")
					.append(" INNER JOIN " + setDatabase(projectId) + ".requirement r on ac.rqid = r.rqid and r.project_id = ac.project_id ")
					.append(" LEFT JOIN sys_user su on bt.handler_id = su.id where r.rqid = ? and r.project_id = ?");
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setInt(1, fkId);
			stmt.setInt(2, projectId);
			rSet = stmt.executeQuery();

			log.debug("查询需求下缺陷" + sbSQL.toString());
			String submitted =  "";
			while (rSet.next()) {
				JSONObject map = new JSONObject();

				map.put("bugAlias", rSet.getString("alias"));
				map.put("bugId", rSet.getString("id"));

				map.put("handler", rSet.getString("login_id")+"【"+rSet.getString("user_name")+"】");

				map.put("statusDesc", status.get(rSet.getInt("status")));

				map.put("severityDesc", severity.get(rSet.getInt("severity")));

				map.put("priorityDesc", priority.get(rSet.getInt("priority")));

				submitted = rSet.getString("date_submitted");
				// Submission times longer than 19 characters are cut to the date and the time to
				// the second.
				if(submitted.length()>19){
					submitted = submitted.substring(0, 19);
				}
				map.put("dateSubmitted", submitted);
				list.add(map);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(sqle.getMessage());
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Same preorder numbering and tier rule as setReqPkId(bean, pkId, parentId, caseList). Root
	 * 100 with children A (one child) and B gives 100, 101, 102, 103 and returns 104.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList,int projectId){
		if(bean.getParentId()==null||bean.getParentId()==0){
			bean.setParentId(parentId);
		}
		bean.setReqid(pkId++);
		Allcase acase=new Allcase();
		acase.setPkId(bean.getReqid());
		acase.setName(bean.getName());
		acase.setParentId(bean.getParentId());
		acase.setTier(bean.getTier());
		caseList.add(acase);
		if(bean.getChildren()!=null){
			int count=1;
			String newTier="";
			for(ReqBean child:bean.getChildren()){
				if(count<10){
					newTier=bean.getTier().concat("00" + (count++));
				}
				else if(count<100){
					newTier=bean.getTier().concat("0" + (count++));
				}else {
					newTier=bean.getTier()+(count++);
				}
				child.setTier(newTier);
				pkId=setReqPkId((ReqDataItems)child,pkId,bean.getReqid(),caseList,projectId);
			}
			return pkId;
		}
		else{
			return pkId;
		}
	}

	/**
	 * Variant that also reads each child's code, so the statement must select id, name and code.
	 * Where a node has no child requirements, its scene names are attached as extra child beans
	 * without ids.
	 */
	private void getReqChildByReqId(Session session,Connection conn, PreparedStatement pstmt, ReqBean parentBean, Integer projectId) throws SQLException {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, parentBean.getReqid());
		ResultSet rset = pstmt.executeQuery();
		while (rset.next()) {
			ReqBean childBean = new ReqDataItems();
			childBean.setName(rset.getString(2));
			childBean.setReqid(rset.getInt(1));
			// Column 3 is read here, which the three-column select must provide.
			childBean.setReqCode(rset.getString(3));
			parentBean.setChild(childBean);
		}
		rset.close();
		if (parentBean.getChildren() != null) {
			for (ReqBean bean : parentBean.getChildren()) {
				getReqChildByReqId(session,conn, pstmt, bean, projectId);
			}
		} else {
			// Scenes are read through a separate session opened for this leaf.
			ResultSet rs=null;
			PreparedStatement ps=null;
			try{
				session=openSession();
				conn=session.connection();
				String sql = "select scene_Name from tc_req_scene where fk_req_id=? and project_id=?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1,parentBean.getReqid());
				ps.setInt(2,projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					ReqBean childBean = new ReqDataItems();
					childBean.setName(rs.getString(1));
					parentBean.setChild(childBean);
				}
			}catch(Exception e){
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
			}finally {
				rs.close();ps.close();
			}
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqInfo(int rqid, Connection conn, final Integer projectId) throws Exception {
		// Same display list as getReqInfo(int, Connection, Integer, String), read from the
		// connection's default schema with the default label arrays. Returns null if anything
		// fails.
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from requirement where project_id='"
					+ projectId + "' and RQID=" + rqid;
			stmt = conn.createStatement();

			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				list.add(RequirementTreeNode.requirementCover[rs
						.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority()[rs
						.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType()[rs.getInt("TYPE")]);

				list.add(RequirementTreeNode.requirementReview[rs
						.getInt("REVIEW")]);

				String rbt = rs.getString("REQ_RBT") == null ? "0" : rs
						.getString("REQ_RBT");

				list.add(rbt.equals("") ? "0" : rbt);

				list.add(rs.getString("DESCRIPTION"));

				list.add(rs.getInt("REVIEW"));

			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		return null;
	}

}
