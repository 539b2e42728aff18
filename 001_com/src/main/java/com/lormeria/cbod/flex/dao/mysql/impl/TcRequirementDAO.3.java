package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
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

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Requirement-side DAO that copies a requirement's ancestor path and subtree into the allcase
 * table as case groups, and reads and writes requirement content. Every query is qualified with
 * the per-project database name from setDatabase.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(TcRequirementDAO.class);
	
	private List<ReqBean> getAllRequirement(Statement stmt,String tier,int projectId,List<String> reqHTMLFils) throws SQLException{
		String database = setDatabase(projectId);
		List<ReqBean> list = new ArrayList<ReqBean>();
		ResultSet rset = null;
		// The tier is matched as a prefix, so "001" also selects descendants such as "001002".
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
			// Each loaded id is appended as a string to the caller's list.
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
		// The leading 0 keeps the IN list valid when reqList is empty. For example, ids 5 and 7
		// give "in (0,5,7)".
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
	
	private List<FileManage> getFileList(Statement stmt,List<Integer> fkIdList,int moduleType,int projectId) throws SQLException{
		String database = setDatabase(projectId);
		List<FileManage> fileList = new ArrayList<FileManage>();
		ResultSet rset = null;
		// The IN list starts with 0, as in getSceneList, so an empty fkIdList still gives valid
		// SQL.
		StringBuffer sql = new StringBuffer().append((new StringBuilder("SELECT id,file_name,save_path FROM ")).append(database).append(".file_manage where projectId=").append(projectId)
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
			fileList.add(file);
		}
		rset.close();
		return fileList;
	}
	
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
	
	@Override
	public synchronized void copyReqPathToCase(int reqId,int projectId) throws SQLException {
		List<ReqDataItems> list = getNeededInsertCase(reqId,projectId);
		Integer count = 0;
		for(ReqDataItems bean:list){
			// The total must count every node that setReqPkId will later number, because the
			// reserved block has to cover all of them.
			count = getReqCount(bean,count);
		}
		if(count>0){
			// The returned value is used as the first id and is increased by one for each node.
			// For example, 5 nodes starting at 200 use 200 to 204.
			int pkId = sysdao.increaseTranLenIndex("allcase", count, projectId);
			log.debug((new StringBuilder("...........count:")).append(count).toString());
			List<Allcase> caseList = new ArrayList<Allcase>();
			for(ReqDataItems bean:list){
				// Top-level nodes are passed parent 0. A node that already has a non-zero parent,
				// such as an existing case group found by getWaitInsertGroup, keeps it.
				pkId = setReqPkId(bean,pkId,0,caseList);
			}
			for(Allcase allcase:caseList){
				System.out.println((new StringBuilder("..pkId:")).append(allcase.getPkId()).append("......name:").append(allcase.getName())
				.append(".....parentId:").append(allcase.getParentId()).append("....tier:").append(allcase.getTier()).toString());
			}
			insertCaseGroup(caseList,projectId);
		}
	}
	
	/**
	 * All rows are committed together at the end because auto-commit is off.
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
				// RQID -1, empty group name and level 0 are fixed for every row written here.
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
			// Sends the rows left over after the last full group of 100. When the count is an
			// exact multiple of 100, this batch is empty.
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	 * Numbers the subtree in pre-order, the same order getReqCount counts it. Each node's reqid is
	 * overwritten with its new allcase pk. Returns the next unused id.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList){
		// Only nodes without a parent take the caller's id, so a link to an existing group is
		// never overwritten.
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
				if(count<10){
					newTier = bean.getTier().concat((new StringBuilder("00")).append(count++).toString());
				}else if(count<100){
					newTier = bean.getTier().concat((new StringBuilder("0")).append(count++).toString());
				}else{
					// Positions from 100 up are appended unpadded. For example, parent tier "001"
					// gives "001003" for child 3, "001042" for child 42 and "001123" for child
					// 123.
					newTier = (new StringBuilder(String.valueOf(bean.getTier()))).append(count).toString();
				}
				child.setTier(newTier);
				pkId = setReqPkId((ReqDataItems)child,pkId,bean.getReqid(),caseList);
			}
		}
		return pkId;
	}
	
	/**
	 * Counts the node plus all its descendants. For example, a node with two children, one of
	 * which has a child, gives 4.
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
	 * full subtree, then returns the nodes that have no matching case group yet. Returns null if
	 * any step throws.
	 */
	public List<ReqDataItems> getNeededInsertCase(int reqId, int projectId) throws SQLException {

		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try{
			List<ReqBean> reqNameList = new ArrayList<ReqBean>();
			Requirement reqCurrent = getRequirementById(projectId,reqId);
			ReqBean currentBean = new ReqDataItems();
			currentBean.setReqid(reqCurrent.getRqid());
			currentBean.setName(reqCurrent.getName());
			reqNameList.add(currentBean);
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			ReqBean root = null;
			// A requirement with parent 0 is its own root, so no ancestor lookup is done.
			if(reqCurrent.getParentId()!=0){
				int parentId = reqCurrent.getParentId();
				int count = 0;
				ReqBean parentBean = null;
				String sql = (new StringBuilder("select name,parent_id from ")).append(database).append(".requirement where rqId=? and project_id=?").toString();
				pstmt = conn.prepareStatement(sql);
				// walk up the ancestor chain, at most 30 levels
				while(parentId!=0){
					pstmt.setInt(1, parentId);
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					if(rset.next()){
						parentBean = new ReqDataItems();
						parentBean.setName(rset.getString(1));
						// The first row found is the direct parent. Each later row becomes the new
						// root above the previous one, so the chain ends up ordered top-down.
						if(root==null){
							root = parentBean;
							parentBean.setChild(currentBean);
						}else{
							parentBean.setChild(root);
							root = parentBean;
						}
						parentId = rset.getInt(2);
						count++;
						// count%30 first hits zero at 30, so the walk stops after 30 ancestors
						// found. It also stops at parent 0 or at a missing row.
						if(count%30==0){
							break;
						}
					}else{
						break;
					}
				}
			}else{
				root = currentBean;
			}
			String sql = (new StringBuilder("select rqid,name from ")).append(database).append(".requirement where project_id=? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			// Only the current requirement gets its children loaded. Ancestors carry just a name,
			// which is all the case-group match below uses.
			this.getReqChildByReqId(pstmt, currentBean, projectId);
			sql = (new StringBuilder("select pk_id,tier from ")).append(database).append(".allcase where project_Id=? and name=? and parent_Id=?").toString();
			pstmt = conn.prepareStatement(sql);
			List<ReqDataItems> list = getCaseGroup(pstmt,(ReqDataItems)root,projectId,conn);
			return list;
		}catch(Exception e){
			log.error(e.getMessage());
			return null;
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * Loads the whole subtree depth-first with one statement. The result set is read fully and
	 * closed before recursing, because re-executing the statement would close it.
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
	
	private List<ReqDataItems> getCaseGroup(PreparedStatement pstmt, ReqDataItems root,Integer projectId,Connection conn) throws SQLException {
		List<ReqDataItems> list = new ArrayList<ReqDataItems>();
		getWaitInsertGroup(pstmt,root,projectId,"",0,list,conn);
		return list;
	}
	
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
	 * Matches nodes to case groups by name under the same parent, top-down. A matched node reuses
	 * the group's pk and tier and its children are checked next. The first unmatched node is
	 * queued with its whole subtree, and its descendants are numbered and tiered later in
	 * setReqPkId.
	 */
	private void getWaitInsertGroup(PreparedStatement pstmt,ReqDataItems root,Integer projectId,String tier,int parentId,List<ReqDataItems> waitForInsret,Connection conn) throws SQLException{
		String database = setDatabase(projectId);
		int pkId = getExistCaseGroupId(pstmt,root,projectId,parentId);
		if(pkId>0){
			if(root.getChildren()!=null&&root.getChildren().size()>0){
				for(ReqBean bean:root.getChildren()){
					// root.getReqid() now holds the matched allcase pk_id set by
					// getExistCaseGroupId, so children are looked up under the case group, not
					// under the requirement.
					getWaitInsertGroup(pstmt,(ReqDataItems)bean,projectId,root.getTier(),root.getReqid(),waitForInsret,conn);
				}
			}
		}else{
			// At the top level parentId is 0 and tier is "".
			root.setParentId(parentId);
			String newtier = getReqTier(
					(new StringBuilder(String.valueOf(database))).append(".allcase").toString(), Integer.valueOf(parentId), tier, conn,projectId);
			root.setTier(newtier);
			waitForInsret.add(root);
		}
	}
	
	/**
	 * Returns 0 when no group matches, and a positive id counts as found. With duplicate names,
	 * the first row wins.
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
	
	
	@Override
	public void getRelatedCaseState( List<Requirement> reqList,int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			// Slot 1 counts state 2 and slot 2 counts state 3. Slot 0 sums every other state.
			int[] runState;
			String sql = (new StringBuilder())
							.append("SELECT \tcount(ac.run_state),  ac.run_state FROM \ttestcenter_").append(projectId).append(".allcase ac ")
							.append("INNER JOIN testcenter_").append(projectId).append(".tc_req_scene trs ON trs.pk_id = ac.fk_scene_id ")
							.append("WHERE ")
							.append("\ttrs.project_id = ? ").append("AND trs.fk_req_id = ?  group by ac.run_state").toString();
			pstmt = conn.prepareStatement(sql);
			for(Requirement req:reqList){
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
	 * Same slots as getRelatedCaseState, but only states 0 and 1 go into slot 0 and other states
	 * are dropped. Both tables must match projectId.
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
			// reqImpact must not be null, since it is unboxed here. The impact update runs on the
			// same connection, so it commits together with the content.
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
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = (new StringBuilder("update ")).append(database).append(".requirement set default1=? where rqid=? and project_Id=?").toString();
			pstmt = conn.prepareStatement(sql);
			InputStream in = null;
			  // A missing file stores null in default1. The stream length is taken from
			  // available() on the freshly opened file.
			  if (wordFile.exists()) {
		            try {
						in = new BufferedInputStream( new FileInputStream( wordFile ) );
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
			closeSession(null,pstmt,conn,session);
		}
	}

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
		// Returns "" both when no row matches and when the description is null.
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

}
