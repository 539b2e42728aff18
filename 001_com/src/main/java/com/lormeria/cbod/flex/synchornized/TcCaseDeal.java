/*
 * Inserts test-case rows into a project's allcase table and builds group paths there. The batch
 * addLeaf writes many leaf rows, and the single addLeaf writes one. generateCaseGroup walks a list
 * of group names from the root, reuses the groups that exist, creates the missing tail and returns
 * the deepest group. The methods are static synchronized, so they share one class-level lock, and
 * the insert methods leave the caller's connection open.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class TcCaseDeal extends DbConnection{
	
	/**
	 * The caller owns conn, and only the statement is closed here. Every row gets the same
	 * creation timestamp, level 1, rqid -1 and auditing_state '0'.
	 */
	public synchronized static void addLeaf(List<Allcase> caseList,String userName,Integer projectId,Connection conn)throws SQLException{
		PreparedStatement pstmt= null;
		try{
			List<Allcase> tmpCaseList = new ArrayList<Allcase>();
			for(Allcase ac : caseList){
				// Rows without a parent are skipped, so only children are inserted.
				if(ac.getParentId()==null)continue;
				tmpCaseList.add(ac);
			}
			if(tmpCaseList.size()==0)return;			
			int count = 0;
			String database = DefaultSchema.getDatabase(projectId);

			Timestamp d = StringUtil.getNow();
			StringBuffer sql = new StringBuffer()
			.append("insert into ").append(database).append(".allcase (")
			.append("pk_Id,PROJECT_ID,rqid,fk_scene_id,group_name,name")
			.append(",TABLE_NAME,VERSION,DESCRIPTION,auditing_state,is_Invalidation,case_RBT,CREATED_USER,CREATED_DATE,parent_id,level,tier,default3)")
			.append(" values (?,?,-1,?,'',?,?,'','','0',?,?,?,?,?,1,?,?)");

			pstmt = conn.prepareStatement(sql.toString());
			for(Allcase ac : tmpCaseList){
				pstmt.clearParameters();
				pstmt.setInt(1, ac.getPkId());
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, ac.getSceneId());
				pstmt.setString(4, ac.getName());
				pstmt.setString(5, ac.getTableName());
				pstmt.setInt(6, ac.getIs_Invalidation());
				pstmt.setString(7, ac.getRbt());
				pstmt.setString(8, userName);
				pstmt.setTimestamp(9, d);
				pstmt.setInt(10, ac.getParentId());
				pstmt.setString(11, ac.getTier());	
				// The scene level goes into the default3 column.
				pstmt.setString(12, ac.getSceneLevel());
				pstmt.addBatch();
				count++;
				// Flushes every 50 rows. With 120 rows, batches go out at rows 50 and 100, and the
				// last 20 go on the final executeBatch.
				if(count%50==0){
					count = 0;
					pstmt.executeBatch();
				}				
			}
			pstmt.executeBatch();	
		}finally{
			if(pstmt!=null)	pstmt.close();
		}
	}
	
	/**
	 * Unlike the batch form, this takes the schema from the case's own project id, also writes
	 * version and description, and runs a single execute.
	 */
	public synchronized static void addLeaf(Allcase ac,String userName,Connection conn)throws SQLException{
		PreparedStatement pstmt= null;
		try{
			String database = DefaultSchema.getDatabase(ac.getProjectId());
			Timestamp d = StringUtil.getNow();
			StringBuffer sql = new StringBuffer()
			.append("insert into ").append(database).append(".allcase (")
			.append("pk_Id,PROJECT_ID,rqid,fk_scene_id,group_name,name")
			.append(",TABLE_NAME,VERSION,DESCRIPTION,auditing_state,is_Invalidation,case_RBT,CREATED_USER,CREATED_DATE,parent_id,level,tier)")
			.append(" values (?,?,-1,?,'',?,?,?,?,'0',?,?,?,?,?,1,?)");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, ac.getPkId());
			pstmt.setInt(2, ac.getProjectId());
			pstmt.setInt(3, ac.getSceneId());
			pstmt.setString(4, ac.getName());
			pstmt.setString(5, ac.getTableName());	
			pstmt.setString(6, ac.getVersion());
			pstmt.setString(7, ac.getDescription());
			pstmt.setObject(8, ac.getIs_Invalidation());
			pstmt.setObject(9, ac.getRbt());
			pstmt.setString(10, userName);
			pstmt.setTimestamp(11, d);
			pstmt.setInt(12, ac.getParentId());
			pstmt.setString(13, ac.getTier());
			pstmt.execute();	
		}finally{
			if(pstmt!=null)	pstmt.close();
		}
	}
	
	/**
	 * 
	 * @param groupList 组路径
	 * @param group 指定父组
	 * @param userName 用户
	 * @param projectId 项目Id
	 * @param splitFlag 路径间隔符号
	 * @param pathMap 用于存储路径
	 * @return 路径最后一级的组
	 * @throws Exception
	 */
	public synchronized static Allcase generateCaseGroup(List<String> groupList,Allcase group, String userName,int projectId,String splitFlag,Map<String, Object[]> pathMap)throws Exception{
		Allcase acGroup = new Allcase();
		Session session = null;
		Connection conn =null;
		PreparedStatement pstmt= null;
		ResultSet rset = null;
		
		session = HibernateSessionFactory.getSession();
		conn = session.connection();
		// With a chosen parent group, the path list is ignored. The group's tier is recomputed by
		// getTier from its current tier, and the group is saved through addGroup and returned.
		if(group!=null){//选中目录
			List<Allcase> addCaseGroup = new ArrayList<Allcase>(1);
			group.setTier(getTier("allcase", group.getTier(), conn, projectId));
			addCaseGroup.add(group);
			addGroup(addCaseGroup,userName,projectId);
			return group;
		}
		
		int i = 0;	
		int parentId = 0;
		String parentTier = "";
		// len is the index of the last name. An empty list leaves it at -1, so no lookup runs and
		// the final get(-1) throws.
		int len = groupList.size() - 1;
		StringBuffer groupName = new StringBuffer();
		try{			
			String database = "testcenter_".concat(String.valueOf(projectId));			
			// Only group rows (level 0) match, by name under the current parent, where parent 0 is
			// the root.
			String sql  = "select pk_id,tier from "+ database+".allcase where parent_id = ? and level=0 and name=? and project_id=?";
			
			pstmt = conn.prepareStatement(sql);		
			for(;i<=len; i++){
				pstmt.setInt(1, parentId);
				pstmt.setString(2, groupList.get(i));
				pstmt.setInt(3, projectId);
				
				rset = pstmt.executeQuery();
							
				// Each match extends the path: pathMap maps the joined name, such as "A/B" for
				// splitFlag "/", to {pk_id, tier, 0}, where 0 marks an existing group.
				if(rset.next()){					
					if(pathMap!=null){
						if(i==0)groupName.append(groupList.get(i));
						else groupName.append(splitFlag).append(groupList.get(i));
						
						pathMap.put(groupName.toString(), new Object[]{(Integer)rset.getInt("pk_id"),rset.getString("tier"),0});
					}
					parentId = rset.getInt("pk_id");
					parentTier = rset.getString("tier");
				}else{
					// The first missing name stops the walk, and i then indexes the first group to
					// create.
					break;
				}
			}
			// The first new group's tier comes from getTier on the deepest existing tier, computed
			// before the connection closes.
			if(i<=len){
				parentTier = getTier("allcase", parentTier, conn, projectId);			
			}
		}catch(SQLException ex){ throw ex;}finally{
			closeConnction(rset, pstmt, conn, session);
		}
		try{
			if(i<=len){//添加新增的组节点
				List<Allcase> addCaseGroup = new ArrayList<Allcase>(len - i);				
				// Reserves len - i + 1 ids and uses them as a consecutive run from pkId. For
				// [A,B,C] with only A existing, i is 1 and two ids are taken.
				int pkId = FlexDAOFactory.getInstance().getSystemDAO().increaseTranLenIndex("allcase", len - i +1, projectId);
				
				int orderId = -1;				
				String sqlo = "SELECT max(case_order_id) FROM testcenter_"+projectId+".allcase";
				// A fresh session is needed because the first was closed after the lookup.
				session = HibernateSessionFactory.getSession();
				conn = session.connection();
				pstmt = conn.prepareStatement(sqlo);
				rset = pstmt.executeQuery();
				if(rset.next()){
					// Numbering starts just after the current maximum case_order_id, or at 1 when none
					// exists. It rises by one per new group.
					orderId = rset.getObject(1)==null?1 : rset.getInt(1) + 1;
				}	
				closeConnction(rset, pstmt, conn, session);
				for(;i<=len; i++){
					Allcase ac = new Allcase();
					ac.setPkId(pkId);
					ac.setParentId(parentId);
					ac.setTier(parentTier);
					ac.setName(groupList.get(i));
					ac.setOrderId(orderId++);
					addCaseGroup.add(ac);
					// Each new group becomes the parent of the next, chaining the ids.
					parentId = pkId ++;
					if(pathMap!=null){
						if(i==0)groupName.append(groupList.get(i));
						else groupName.append(splitFlag).append(groupList.get(i));
						
						// Flag 1 marks a group created in this call.
						pathMap.put(groupName.toString(), new Object[]{ac.getPkId(),ac.getTier(),1});
					}
					// A child's tier is its parent's tier plus "001". The last group's tier is
					// left as is and returned.
					if(i!=len) parentTier = parentTier.concat("001");
				}
				addGroup(addCaseGroup,userName,projectId);
			}			
		}catch(Exception ex){
			throw ex;
		}	
		// pkId is the last found or created id. When every name exists, nothing is inserted.
		acGroup.setName(groupList.get(groupList.size()-1));
		acGroup.setPkId(parentId);
		acGroup.setTier(parentTier);
		return acGroup;
	}
	

	/**
	 * Closes resources in reverse order of opening and skips nulls. If one close throws, the later
	 * ones are not closed.
	 */
	public static void closeConnction(ResultSet rset,PreparedStatement pstmt,Connection conn,Session session)throws SQLException
	{
		if(rset!=null)rset.close();
		if(pstmt!=null) pstmt.close();
		if(conn!=null)conn.close();
		if(session!=null)session.close();
	}}
