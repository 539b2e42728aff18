package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.FileManage;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO{
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance()
			.getSystemDAO();
	static Log log = LogFactory.getLog(TcRequirementDAO.class);


	private List<SceneBean> getSceneList(Statement stmt,
			List<ReqBean> reqList, int projectId) throws SQLException {
		ResultSet rset = null;
		List<SceneBean> sceneList = new ArrayList<SceneBean>();
		// Seeding the list with 0 keeps the IN clause valid when reqList is empty.
		StringBuffer sql = new StringBuffer().append(
				"SELECT pk_Id FROM tc_req_scene t where project_id = "
						+ projectId + " and fk_req_id in (0");
		for (ReqBean bean : reqList) {
			sql.append(",").append(bean.getReqid());
		}
		sql.append(")");
		log.debug(sql.toString());
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
			SceneBean bean = new SceneBean();
			bean.setPkId(rset.getInt(1));
			sceneList.add(bean);
		}
		rset.close();
		return sceneList;
	}
	private List<FileManage> getFileList(Statement stmt,
			List<Integer> fkIdList, int moduleType, int projectId)
			throws SQLException {
		List<FileManage> fileList = new ArrayList<FileManage>();
		ResultSet rset = null;
		// Same 0 seed as the scene query, so an empty fkIdList yields "in (0)".
		StringBuffer sql = new StringBuffer()
				.append(
						"SELECT id,file_name,save_path,file_type FROM file_manage where projectId=")
				.append(projectId).append(" and module_type=").append(
						moduleType).append(" and module_Id in (0");
		for (Integer fkId : fkIdList) {
			sql.append(",").append(fkId);
		}
		sql.append(")");
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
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
	private List<Integer> getReqIdList(List<ReqBean> beanList) {
		List<Integer> list = new ArrayList<Integer>();
		for (ReqBean bean : beanList) {
			list.add(bean.getReqid());
		}
		return list;
	}
	private List<String> getReqNameList(List<ReqBean> beanList) {
		List<String> list = new ArrayList<String>();
		for (ReqBean bean : beanList) {
			list.add(bean.getName());
		}
		return list;
	}
	private List<Integer> getSceneIdList(List<SceneBean> beanList) {
		List<Integer> list = new ArrayList<Integer>();
		for (SceneBean bean : beanList) {
			list.add(bean.getPkId());
		}
		return list;
	}
	/**
	 * Counts every node in the queued subtrees and gets a starting allcase id for that count from
	 * increaseTranLenIndex. The ids are then handed out in pre-order, so each parent's id is known
	 * before its children are numbered. Synchronized so calls on this instance do not interleave.
	 */
	public synchronized void copyReqPathToCase(int reqId,int projectId, int review) throws SQLException{
		// 得到要增加的节点数，并且修改节点id
		List<ReqDataItems> list = getNeededInsertCase(reqId, projectId);
		Integer count = 0;
		for(ReqDataItems bean:list){
			count=getReqCount(bean,count);
		}
		if(count>0){
			int pkId = sysdao.increaseTranLenIndex("allcase", count,projectId);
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
	 * All rows go in one batch and one commit. Errors are logged and not rethrown, so the caller
	 * cannot tell whether the rows were written.
	 */
	private void insertCaseGroup(List<Allcase> caseList, Integer projectId) throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			StringBuffer sqlstr = new StringBuffer().append("insert into allcase ");
			sqlstr.append("(pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,");
			sqlstr.append("created_User,created_date,parent_id,level,tier) values ");
			sqlstr.append("(?,?,?,?,?,NULL,NULL,?,?,?,?,0,?)");
			log.debug(sqlstr);

			int count = 0;
			pstmt = conn.prepareStatement(sqlstr.toString());
			for (Allcase allcase : caseList) {
				int i=1;
				// Besides the per-case pk, name, parent id and tier, every row gets RQID -1, an
				// empty group name and description, creator "test", today's date and level 0.
				pstmt.setInt(i++, allcase.getPkId());
				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, -1);
				pstmt.setString(i++, "");
				pstmt.setString(i++, allcase.getName());
				pstmt.setString(i++, "");
				pstmt.setString(i++, "test");
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, allcase.getParentId());
				pstmt.setString(i++, allcase.getTier());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}
		catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Walks a tree in pre-order, giving each node the next id from pkId and adding it to caseList,
	 * then returns the first id not yet used. A node that already has a nonzero parent id keeps
	 * it. Any other node takes parentId, which is the id just given to its parent.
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
			// Each child tier is the parent tier plus a sequence number, zero-padded to three
			// digits, in list order. For example, parent "002" gives "002001" for the first child
			// and "002012" for the twelfth. Counts of 100 and up are appended as they are.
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
	 * Returns count plus the number of nodes in bean's tree. For example, a node with two leaf
	 * children adds 3.
	 */
	private Integer getReqCount(ReqDataItems bean, Integer count) {
		count++;
		if(bean.getChildren()!=null){
			for(ReqBean child:bean.getChildren()){
				count=getReqCount((ReqDataItems)child,count);
			}
			return count;
		}
		else{
			return count;
		}
	}

	/**
	 * Returns the nodes to insert as case groups, or an empty list when all of them already exist.
	 * Returns null if any step throws.
	 */
	public List<ReqDataItems> getNeededInsertCase(int reqId, int projectId) throws SQLException {
		Session session=null;
		Connection conn=null;
		ResultSet rset=null;
		PreparedStatement pstmt=null;
		try{
			List<ReqBean> reqNameList = new ArrayList<ReqBean>();
			Requirement reqCurrent = getRequirementById(projectId, reqId);
			ReqBean currentBean = new ReqDataItems();
			currentBean.setReqid(reqCurrent.getRqid());
			currentBean.setName(reqCurrent.getName());
			currentBean.setReqCode(reqCurrent.getDefault5());
			currentBean.setReview(reqCurrent.getReview());
			reqNameList.add(currentBean);
			session=openSession();
			conn=session.connection();
			StringBuffer sql = new StringBuffer();
			ReqBean root = null;
			if (reqCurrent.getParentId() != 0) {
				int parentId = reqCurrent.getParentId();
				int count = 0;
				ReqBean parentBean = null;
				sql = new StringBuffer()
						.append("select name,parent_id ,default5 from requirement where rqId=? and project_id=?");
				pstmt=conn.prepareStatement(sql.toString());
				// Climbs from the requirement's parent to the top, wrapping the chain built so far
				// in each ancestor. Root ends up as the topmost ancestor, with a single path down
				// to the current requirement. Stops at parent id 0 or at a missing row.
				while (parentId != 0) {
					pstmt.setInt(1, parentId);
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					if (rset.next()) {
						parentBean = new ReqDataItems();
						parentBean.setName(rset.getString(1));
						parentBean.setReqCode(rset.getString(3));
						if (root == null) {
							root = parentBean;
							parentBean.setChild(currentBean);
						} else {
							parentBean.setChild(root);
							root = parentBean;
						}
						parentId = rset.getInt(2);
					} else {
						break;
					}
				}
			} else {
				root = currentBean;
			}
			// An end index past the length is allowed by delete, so this clears the whole buffer.
			sql.delete(0, sql.capacity()).append(
					"select rqid,name ,default5 from requirement where project_id=? and parent_id = ?");
			pstmt=conn.prepareStatement(sql.toString());
			getReqChildByReqId(session,conn,pstmt,currentBean, projectId);

			sql.delete(0, sql.capacity()).append(
					"select pk_id,tier from allcase where project_Id=? and name=? and parent_Id=?");
			pstmt = conn.prepareStatement(sql.toString());
			List<ReqDataItems> list=getCaseGroup(pstmt,(ReqDataItems)root,projectId,conn);
			return list;
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return null;
	}

	/**
	 * Loads child requirements recursively through the one shared statement. Each result set is
	 * read fully and closed before recursing, since re-executing the statement would close it. A
	 * requirement without children gets its scene names as leaf children instead, and these carry
	 * no requirement id.
	 */
	private void getReqChildByReqId(Session session,Connection conn, PreparedStatement pstmt, ReqBean parentBean, Integer projectId) throws SQLException {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, parentBean.getReqid());
		ResultSet rset = pstmt.executeQuery();
		while (rset.next()) {
			ReqBean childBean = new ReqDataItems();
			childBean.setName(rset.getString(2));
			childBean.setReqid(rset.getInt(1));
			childBean.setReqCode(rset.getString(3));
			parentBean.setChild(childBean);
		}
		rset.close();
		if (parentBean.getChildren() != null) {
			for (ReqBean bean : parentBean.getChildren()) {
				getReqChildByReqId(session,conn, pstmt, bean, projectId);
			}
		} else {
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

	private List<ReqDataItems> getCaseGroup(PreparedStatement pstmt, ReqDataItems root, Integer projectId, Connection conn) throws SQLException {
		List<ReqDataItems> list=new ArrayList<ReqDataItems>();
		getWaitInsertGroup(pstmt,root,projectId,"", 0,list,conn);
		return list;
	}
	private void changeReqToCaseGroup(ReqDataItems bean,List<Allcase> allcaseList ,boolean isFirst){
		Allcase allcase=new Allcase();
		allcase.setName(bean.getName());
		if(!isFirst){
			allcase.setParentId(bean.getParentId());
			isFirst=isFirst?false:true;
		}else{
			allcase.setParentId(0);
		}
		allcaseList.add(allcase);
		if(bean.getChildren()!=null){
			for(ReqBean child:bean.getChildren()){
				changeReqToCaseGroup((ReqDataItems)child,allcaseList,isFirst);
			}
		}
		return ;
	}
	/**
	 * Matches the requirement tree against existing case groups by name under the same parent,
	 * starting from parent 0 and an empty tier. A matched node takes the group's pk and tier, and
	 * its children are checked under it. The first unmatched node on each branch is queued with
	 * its whole subtree, its parent id and a fresh tier.
	 */
	private void getWaitInsertGroup(PreparedStatement pstmt, ReqDataItems root,	Integer projectId, String tier,int parentId,List<ReqDataItems> waitForInsret, Connection conn) throws SQLException {
		int pkId=getExistCaseGroupId(pstmt,(ReqBean)root,projectId,parentId);
		if(pkId>0){
			if(root.getChildren()!=null&&root.getChildren().size()>0){
				for(ReqBean bean :root.getChildren()){
					getWaitInsertGroup(pstmt,(ReqDataItems)bean,projectId,root.getTier(),root.getReqid(),waitForInsret,conn);
				}
			}
		}else{
			root.setParentId(parentId);
			String newtier=getReqTier("allcase",parentId,tier,conn,projectId);
			root.setTier(newtier);
			waitForInsret.add(root);
		}
		return;
	}
	/**
	 * Picks the first three-digit suffix not yet used by a child of parentId. For example, parent
	 * tier "001" with children "001001" and "001002" gives "001003". With no children the result
	 * is parentTier plus "001". Returns "-1" once 001 to 999 are all taken.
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
	 * Returns the pk of the case group with this name under parentId, or 0 when there is none. On
	 * a match it also overwrites root's id and tier with the group's.
	 */
	private int getExistCaseGroupId(PreparedStatement pstmt, ReqBean root,Integer projectId, int parentId) throws SQLException {
		int pkId=0;
		pstmt.setInt(1, projectId);
		pstmt.setString(2,root.getName());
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
	 * 【需求树】 获得关联案例集，及关联案例集的状态
	 */
	public void getRelatedCaseState(List<Requirement> reqList, int projectId)
			throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
					.append(
							"select count(run_state),run_state from tc_req_scene trs ")
					.append(
							"inner join allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ")
					.append(
							"where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state");
			pstmt = conn.prepareStatement(sql.toString());
			for (Requirement req : reqList) {
				// Index 0 sums run states 0 and 1, index 1 holds state 2 and index 2 holds state
				// 3; other states are ignored. For example, rows (4,0), (2,1), (5,3) give {6,0,5}.
				int[] runState = new int[3];
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, req.getRqid());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					switch (rset.getInt(2)) {
					case 0:
					case 1:
						runState[0] += rset.getInt(1);
						break;
					case 2:
						runState[1] = rset.getInt(1);
						break;
					case 3:
						runState[2] = rset.getInt(1);
						break;
					}
				}
				req.setRunState(runState);
			}
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	/**
	 * Same counts as getRelatedCaseState, for a single requirement. The result is {0,0,0} when it
	 * has no linked cases.
	 */
	public int[] queryReqBugList(int reqId, int projectId) throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset = null;
		int[] runState = new int[3];
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
					.append(
							"select count(run_state),run_state from tc_req_scene trs ")
					.append(
							"inner join allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ")
					.append(
							"where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, reqId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				switch (rset.getInt(2)) {
				case 0:
				case 1:
					runState[0] += rset.getInt(1);
					break;
				case 2:
					runState[1] = rset.getInt(1);
					break;
				case 3:
					runState[2] = rset.getInt(1);
					break;
				}
			}
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return runState;
	}
	public void saveReqContent(Integer reqId, Integer reqImpact,  Integer projectId,String content)throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String sql="update requirement set description=? where rqid=? and project_Id=?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1,content);
			pstmt.setInt(2,reqId);
			pstmt.setInt(3,projectId);
			pstmt.execute();
			// reqImpact must not be null, as it is unboxed here. The update and reqImpactCase
			// share one transaction and commit together.
			if(reqImpact>0){
				List<Integer> reqIdList=new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}	
			conn.commit();
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	public void saveWordReqContent(Integer reqId, Integer reqImpact,  Integer projectId,File wordFile)throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String sql="update requirement set default1=? where rqid=? and project_Id=?";
			pstmt=conn.prepareStatement(sql);
			InputStream in=null;
			// A missing file stores null in default1; otherwise the stream length is taken from
			// available().
			if(wordFile.exists()){
				try {
					in=new BufferedInputStream(new FileInputStream(wordFile));
					pstmt.setBinaryStream(1,in,in.available());
				} catch (FileNotFoundException e) {
					log.error(e.getMessage());		
					e.printStackTrace();
					pstmt.setBinaryStream(1,null,0);
				} catch (IOException e) {
					log.error(e.getMessage());		
					e.printStackTrace();
				}			
			}else{
				pstmt.setBinaryStream(1,null,0);
			}
			pstmt.setInt(2,reqId);
			pstmt.setInt(3,projectId);
			pstmt.execute();
			// The update and reqImpactCase share one transaction, as in saveReqContent.
			if(reqImpact>0){
				List<Integer> reqIdList=new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}	
			conn.commit();
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	public String getReqContent(Integer reqId, Integer projectId)throws Exception {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		String content=null;
		try{
			session=openSession();
			conn=session.connection();
			String sql="select description from requirement where rqid=? and project_Id=?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1,reqId);
			pstmt.setInt(2,projectId);
			rset=pstmt.executeQuery();
			if(rset.next()){
				content=rset.getString(1);
			}
			
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		// Returns "" both when the row is missing and when description is null.
		return content==null?"":content;
	}
	
	
}
