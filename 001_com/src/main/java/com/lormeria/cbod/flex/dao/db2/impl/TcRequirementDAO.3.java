package com.lormeria.cbod.flex.dao.db2.impl;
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
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * DAO for requirements and their scenes. The delete helpers take the caller's Connection and leave
 * commit to the caller, while the path-sync methods open their own session.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	/**
	 * Looked up once when the DAO is constructed.
	 */
	private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	
	Logger log=Logger.getLogger(TcRequirementDAO.class);	
 

	@SuppressWarnings("unchecked")
	public void deleteScene(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_req_scene where pk_id =? and project_Id = ?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	  
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    // Flushes every 20 rows to keep the batch bounded. The call after the loop sends the
		    // remainder, which is empty when the size is a multiple of 20 or the list is empty.
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/**
	 * 删除场景集输入输出
	 */
	@SuppressWarnings("unchecked")
	private void deleteSceneIo(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set_io where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/*
	 * 删除场景集
	 */
	@SuppressWarnings("unchecked")
	private void deleteSceneSet(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	
	/**
	 * 删除场景之间依赖关系
	 */
	@SuppressWarnings("unchecked")
	private void deleteSceneDep(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set_dep where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	@SuppressWarnings("unchecked")
	private void deleteManualScene(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".manualscene where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/**
	 *  从场景对用例进行解绑
	 */
	@SuppressWarnings("unchecked")
	private void unBindSceneAndCase(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		// Cases are kept and marked unbound with fk_scene_id -1 rather than deleted.
		String sql = new StringBuilder("update ").append(database).append(".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id = ?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	    
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	
	/**
	 * 删除需求历史记录
	 */
	@SuppressWarnings("unchecked")
	private void deleteHistory(Connection conn,List<Integer> reqIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder(" delete from ").append(database).append(".tc_req_history where PROJECT_ID=? and fk_req_id = ?").toString(); 
		 PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer rqId : reqIdList){
			pstmt.setInt(1, projectId);	
			pstmt.setInt(2, rqId);			
			pstmt.addBatch();
			count++;
			if((count%20)==0){
				 pstmt.executeBatch();
			}
		}
		 pstmt.executeBatch();
		 pstmt.close();
	}
	/**
	 * 删除需求属性
	 */
	@SuppressWarnings("unchecked")
	public void deleteReqAttribute(Connection conn,List<Integer> reqIdList,Integer projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
        String exeStr=new StringBuilder("delete FROM ").append(database).append(".requirement_attribute_value where project_id =? and  rqid = ?").toString();
        PreparedStatement pstmt =conn.prepareStatement(exeStr) ;
		for(Integer rqId : reqIdList){
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, rqId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }	   
		}
	  pstmt.executeBatch();
	  pstmt.close();  
	}
	/**
	 * 需求删除后，在版本中删除
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void delVersionReqByReqId(Connection conn,List<Integer> reqIdList,Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		PreparedStatement pstmt=null;
		// Turns off autocommit on the caller's connection. The deletes take effect only when the
		// caller commits.
		conn.setAutoCommit(false);		
		String sql=new StringBuilder("delete from ").append(database).append(".plan_version_req where project_id = ? and req_id = ?").toString();	
		    pstmt=conn.prepareStatement(sql);	
		    for (int i = 0; i < reqIdList.size(); i++) {	  	    	
		    	pstmt.setInt(1, projectId);		    	
		    	pstmt.setInt(2, reqIdList.get(i).intValue());
		    	pstmt.addBatch();
		    }
		  // All ids go in one batch, with no intermediate flush.
		  pstmt.executeBatch();
		
	}
	 /** 检查需求是否已审稿，返回已审稿需求的名称（最多10个）*/
		private String checkReqIsReview(List<ReqBean> reqList) {
		    StringBuffer errorInfo = new StringBuffer();
		    int count=0;
			for (ReqBean req : reqList) {
				// review greater than 0 means reviewed.
				if (req.getReview()<=0){
					continue;
				}
				count++; 
				errorInfo.append(req.getName()).append(" ; ");
				// Stops after 10 names, each followed by " ; ".
				if(count%10 ==0){
					break;
				}
			}
			return errorInfo.toString();
	 	}
		/**
		 * 检查当前需求是否被锁定
		 */
		private String checkReqIsLocked(List<ReqBean> reqList,String userName) {
		    StringBuffer errorInfo = new StringBuffer();
		    int count=0;
			for (ReqBean req : reqList) {
				// Skips requirements that are unlocked or locked by userName itself. getLockType()
				// and userName must not be null.
				if (req.getLockType().intValue() <= 0||userName.equals(req.getRqLockUser())){
					continue;
				}
				count++;
				errorInfo.append(req.getName()).append(" ; ");
				if(count%10 ==0){
					break;
				}
			}
			return errorInfo.toString();
	 	}
		/**
		 * Walks the subtree, adding every unreviewed node to reqList. errorInfo is local to each
		 * call, so a thrown message names a single requirement. Children are visited before this
		 * node throws, so a reviewed descendant is reported first. Nodes added before the throw
		 * stay in reqList.
		 */
		private void checkReqIsReview(ReqBean bean ,List<ReqBean> reqList) throws Exception{
			StringBuffer errorInfo = new StringBuffer();
			boolean flag=true;
		    /** 如果需求已审稿，记录错误信息，不加入列表*/
		    if (bean.getReview()>0){
		    	errorInfo.append(bean.getName()).append(" ; ");
		    	flag=false;
		    }
		    if(flag){
			   reqList.add(bean);
		    }
		    List<ReqBean> children = bean.getChildren();
		    if (children !=null && children.size()>0) {
			    for (ReqBean value : children) {
					 checkReqIsReview(value,reqList);
			    }
		    }
		 if (errorInfo.length()>0){
			 throw new Exception(errorInfo.toString());
		 }
		}
	
	private Map<Integer,ReqBean> getAllRequirement(Statement stmt,int projectId) throws SQLException {
		Map<Integer,ReqBean> map=new HashMap<Integer,ReqBean>();
		ResultSet rset = null;
		String database=setDatabase(projectId);
		// Ordering by parent_Id puts all roots (parent_Id 0) first. A child is kept only if its
		// parent row was read earlier. Otherwise it is skipped, and so is anything hanging under
		// it.
		String sql = new StringBuilder("SELECT rqId,name,parent_Id,review FROM ").append(database).append(".requirement where project_id = ").append(projectId).append(" order by parent_Id").toString(); 
	
		rset = stmt.executeQuery(sql);
		
		while (rset.next()) {
			if (rset.getInt("parent_Id")==0){
				ReqBean bean = new ReqBean();
				bean.setReqid(rset.getInt("rqId"));
				bean.setName(rset.getString("name"));
				bean.setReview(rset.getInt("review"));
				map.put(bean.getReqid(), bean);	
			}else{
				ReqBean parentBean = map.get(rset.getInt("parent_Id"));
				if(parentBean == null){
					continue;
				}
				ReqBean bean = new ReqBean();
				bean.setReqid(rset.getInt("rqId"));
				bean.setName(rset.getString("name"));
				bean.setReview(rset.getInt("review"));
				parentBean.setChild(bean);
				map.put(bean.getReqid(), bean);
			}
		}

		rset.close();

		return map;
	}
	/*
	 * 获取tier下的所有需求，并将需求ID记录到reqHTMLFils
	 */
	private List<ReqBean> getAllRequirement(Statement stmt,String tier,int projectId,List<String> reqHTMLFils) throws SQLException {
		String database=setDatabase(projectId);
		List<ReqBean> list=new ArrayList<ReqBean>();
		ResultSet rset = null;
		// Prefix match on tier. It returns the requirement at that tier and every requirement
		// whose tier starts with it. Quotes are doubled so the value stays inside the SQL string
		// literal.
		String sql = new StringBuilder("SELECT rqId,name,parent_Id,rq_order_id,review,parent_id,rq_lock_type,rq_lock_user FROM ").append(database).append(".requirement where tier like '".concat(tier.replace("'", "''")).concat(new StringBuilder("%' and project_id = ").append(projectId).toString())).toString(); 
		rset = stmt.executeQuery(sql);			
		while (rset.next()) {
			ReqBean bean = new ReqBean();
			bean.setReqid(rset.getInt("rqId"));
			bean.setName(rset.getString("name"));
			bean.setReview(rset.getInt("review"));
			bean.setOrderId(rset.getInt("rq_order_id"));
			bean.setParentId(rset.getInt("parent_Id"));
			bean.setLockType(rset.getInt("rq_lock_type"));
			bean.setRqLockUser(rset.getString("rq_lock_user"));
			list.add(bean);			
			// Every returned requirement id is also appended to reqHTMLFils as a string.
			reqHTMLFils.add(new StringBuilder(String.valueOf(bean.getReqid())).toString());
		}
		rset.close();
		return list;
	}
	/**
	 * 获得场景列表
	 */
	@SuppressWarnings("unchecked")
	private List<SceneBean> getSceneList(Statement stmt,List<ReqBean> reqList,int projectId) throws SQLException{
		ResultSet rset = null;
		String database=setDatabase(projectId);
		List<SceneBean> sceneList=new ArrayList<SceneBean>();
		// reqList must hold at least one requirement. Otherwise the clause is left with empty
		// parentheses.
		StringBuffer sql=new StringBuffer().append(new StringBuilder("SELECT pk_Id FROM ").append(database).append(".tc_req_scene t where project_id = ").append(projectId).append(" and (").toString());
	    int count =0;
		for(ReqBean bean : reqList){
			// count only marks that the first condition was written, so " or " goes before every
			// later one.
			if(count>0){
				sql.append(" or ");
			}else{
				count++;
			}
			sql.append("fk_req_id = ").append(bean.getReqid());
		}
		sql.append(")");
		log.debug(sql.toString());
		rset = stmt.executeQuery(sql.toString());
		while(rset.next()) {
			SceneBean bean=new SceneBean();
			bean.setPkId(rset.getInt(1));
			sceneList.add(bean);
		}
		rset.close();
		return sceneList;
	}
	
	@SuppressWarnings("unchecked")
	private List<FileManage> getFileList(Statement stmt,List<Integer> fkIdList,int moduleType,int projectId) throws SQLException{
		String database=setDatabase(projectId);
		List<FileManage> fileList=new ArrayList<FileManage>();
		ResultSet rset = null;
		// The leading 0 keeps the IN list valid when fkIdList is empty. Rows with module_Id 0
		// match too.
		StringBuffer sql=new StringBuffer().append(new StringBuilder("SELECT id,file_name,save_path FROM ").append(database).append(".file_manage where projectId=").append(projectId).append(" and module_type=").append(moduleType).append(" and module_Id in (0").toString());
		for(Integer fkId : fkIdList){
			sql.append(",").append(fkId);
		}
		sql.append(")");
		rset = stmt.executeQuery(sql.toString());
		while(rset.next()) {
			FileManage file=new FileManage();
			file.setId(rset.getInt("id"));
			file.setFileName(rset.getString("file_name"));
			file.setSavePath(rset.getString("save_path"));
		    fileList.add(file);
		}
		rset.close();
		return fileList;
	}
	
	
	@SuppressWarnings("unchecked")
	private List<Integer> getReqIdList(List<ReqBean> beanList){
		List<Integer> list=new ArrayList<Integer>();
		for(ReqBean bean : beanList){
			list.add(bean.getReqid());
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getReqNameList(List<ReqBean> beanList){
		List<String> list=new ArrayList<String>();
		for(ReqBean bean : beanList){
			list.add(bean.getName());
		}
		return list;
	}
	
	
	@SuppressWarnings("unchecked")
	private List<Integer> getSceneIdList(List<SceneBean> beanList){
		List<Integer> list=new ArrayList<Integer>();
		for(SceneBean bean : beanList){
			list.add(bean.getPkId());
		}
		return list;
	}
    /**
     * 将需求路径同步到用例
     */
	@Override
	public synchronized void copyReqPathToCase(int reqId,int projectId) throws SQLException{
		List<ReqDataItems> list=getNeededInsertCase(reqId,projectId);
		Integer count=0;
		for (ReqDataItems bean : list) {
			// count is the total number of nodes in every returned tree. setReqPkId consumes
			// exactly one id per node, so the two walks must cover the same nodes.
			count = getReqCount(bean, count);
		}
		if(count>0){
			// The returned value is taken as the first pk_id, and each node after it gets the next
			// number.
			int pkId =sysdao.increaseTranLenIndex("allcase", count, projectId);
			log.debug("...........count:"+count);
		    List<Allcase> caseList =new ArrayList<Allcase>();;
			//设置pkId 生成caseList
			for (ReqDataItems bean : list) {
				pkId = setReqPkId(bean, pkId, 0, caseList);
			}
			
			for(Allcase allcase:caseList){
			  System.out.println("..pkId:"+allcase.getPkId()+"......name:"+allcase.getName()+"....."+"parentId:"+allcase.getParentId()+"....tier:"+allcase.getTier());
			}
			TcCaseDeal.addGroup(caseList, "test", projectId);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void insertCaseGroup(List<Allcase> caseList,Integer projectId) throws SQLException {
	    Session session=null;
	    Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			String database=setDatabase(projectId);
	        session =openSession();
	        conn=session.connection();  	
	        conn.setAutoCommit(false);
	        // TABLE_NAME and VERSION are inserted as NULL and level as 0. RQID is set to -1 and
	        // GROUP_NAME to "" below.
	        String sqlstr = new StringBuilder("insert into ").append(database).append(".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,?,?,?,?,0,?)").toString();
	        log.debug(sqlstr);
	        int i;
	        int count=0;
			pstmt = conn.prepareStatement(sqlstr);
			for (Allcase allcase : caseList) {
				i = 1;
				pstmt.setInt(i++, allcase.getPkId());
				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, -1);
				pstmt.setString(i++, "");
				pstmt.setString(i++, allcase.getName());
				pstmt.setString(i++, "");
				pstmt.setString(i++, "test");
				pstmt.setTimestamp(i++, StringUtil.getNow());// 创建时间
				pstmt.setInt(i++, allcase.getParentId());
				pstmt.setString(i++, allcase.getTier());
				pstmt.addBatch();
				count++;
				// Sends every 100 rows. Everything is committed once at the end, so a failure
				// before commit leaves no rows from this call.
				if((count%100) ==0){
					pstmt.executeBatch();
				}
			}
				
			pstmt.executeBatch();
			conn.commit();
		}finally {
			closeSession(null,pstmt,conn,session);
		}
	}	
	
	/**
	 * Numbers the tree depth-first from pkId, one id per node, and returns the next unused id.
	 * Every child must be a ReqDataItems because of the cast.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList){
		// Only a missing or 0 parent id is replaced, so a parent id already on the bean is kept.
		if(bean.getParentId() == null ||bean.getParentId() == 0){
			bean.setParentId(parentId);
		}
		bean.setReqid(pkId++);
		Allcase acase =new Allcase();
		acase.setPkId(bean.getReqid());
		acase.setName(bean.getName());
		acase.setParentId(bean.getParentId());
		acase.setTier(bean.getTier());
		caseList.add(acase);
		if(bean.getChildren() != null){
			int count=1;
			String newTier="";
			for (ReqBean child: bean.getChildren()){ 
				if(count<10){
				   // A child's tier is the parent tier plus a counter padded to three digits. For
				   // example, parent "001" gives "001003" for the 3rd child and "001012" for the
				   // 12th. From the 100th child on, the counter is appended without padding.
				   newTier=bean.getTier().concat(new StringBuilder("00").append(count++).toString());
				}else if(count<100){
				   newTier=bean.getTier().concat(new StringBuilder("0").append(count++).toString());
				}else{
				   newTier =new StringBuilder(String.valueOf(bean.getTier())).append(count).toString();
				}
				child.setTier(newTier);
				pkId = setReqPkId((ReqDataItems) child,pkId,bean.getReqid(),caseList);
			}
			return pkId;
		}else{
			return pkId;
		}
	}
	/*
	 * 递归获得当前需求及所有子需求个数
	 */
	private Integer getReqCount(ReqDataItems bean,Integer count){
		count = count+1;
		if(bean.getChildren() != null){
			for (ReqBean child: bean.getChildren()){ 
		       count = getReqCount((ReqDataItems) child,count);
			}
			return count;
		}else{
			return count;
		}
	}
	
	/**
	 * 获取需要同步到用例的需求路径及子需求
	 */
	public List<ReqDataItems> getNeededInsertCase(int reqId,int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		ResultSet rset=null;
		PreparedStatement pstmt = null;
		try {
		 List<ReqBean> reqNameList =new ArrayList<ReqBean>();
		 Requirement reqCurrent = getRequirementById(projectId,reqId);
		 ReqBean currentBean =new ReqDataItems();
		 currentBean.setReqid(reqCurrent.getRqid());
		 currentBean.setName(reqCurrent.getName());
		 reqNameList.add(currentBean);
		 String database=setDatabase(projectId);
		 String sql ="";
		 session = openSession();
		 conn = session.connection();	
		 ReqBean root =null;
		 ReqBean parentBean = null;
		 if(reqCurrent.getParentId() != 0){
			 int count =0;
			 int parentId =reqCurrent.getParentId();
		     sql=new StringBuilder("select name,parent_id from ").append(database).append(".requirement where rqId=? and project_id=?").toString();
		     pstmt= conn.prepareStatement(sql);
		     // Walks up from the current requirement and wraps each found ancestor around the
		     // chain built so far, so root ends as the topmost ancestor holding a single-child
		     // path down to currentBean. Ancestor beans carry only a name, not an id.
		     while(parentId != 0){
		    	 pstmt.setInt(1, parentId);
		    	 pstmt.setInt(2, projectId);
		         rset =pstmt.executeQuery();
		         if(rset.next()){
		        	 parentBean =new ReqDataItems();
		        	 parentBean.setName(rset.getString(1));
		        	 if(root==null){
		        		parentBean.setChild(currentBean);
		        		root = parentBean;
		        	 }else{
		        		parentBean.setChild(root);
		        		root = parentBean;		 
		        	 }  		   	 
		        	 parentId =rset.getInt(2);
		        	 count++;
		         }else{
		        	break;
		         }
		       //预防极端数据 死循环
		         if(count%30 == 0){
		        	break;
	             }
		      }
		  }else{
			  root =currentBean;
	      }
		  sql=new StringBuilder("select rqid,name from ").append(database).append(".requirement where project_id=? and parent_id = ?").toString();
		  pstmt = conn.prepareStatement(sql);
		  // Only the current requirement gets its full subtree loaded. Ancestors keep just the one
		  // child on the path.
		  getReqChildByReqId(pstmt, currentBean, projectId);

		 sql =new StringBuilder("select pk_id,tier from ").append(database).append(".allcase where project_Id=? and name=? and parent_Id=?").toString();
		 pstmt = conn.prepareStatement(sql);
		  
		 List<ReqDataItems> list = getCaseGroup(pstmt,(ReqDataItems) root,projectId,conn);
		 return list;
		} catch (Exception e) {
			 log.error(e.getMessage());
			 // Any failure is logged and null is returned instead of a list.
			 return null;
		}finally {
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * Reuses one statement for the whole recursion. The result set is closed before descending,
	 * because re-executing the statement would invalidate it.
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
		if(parentBean.getChildren() !=null){
			for(ReqBean bean : parentBean.getChildren()){
				getReqChildByReqId(pstmt, bean, projectId);
			}
		}
	}
}
