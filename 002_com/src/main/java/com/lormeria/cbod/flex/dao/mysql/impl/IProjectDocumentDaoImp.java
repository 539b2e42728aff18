/*
 * Reads and writes project document data with JDBC, using the connection of a Hibernate session: a
 * folder tree of structure nodes for each project, the document records placed under those nodes,
 * links between tasks and nodes, and a task tree for each project. Each public method opens its
 * own session through the inherited openSession and runs one or more prepared statements on that
 * session's connection. It maps the rows into DTOs and passes its result set, statement,
 * connection and session to closeSession in a finally block. An SQLException is printed and
 * swallowed, so the caller gets the method's default value (an empty list or map, 0, false, null
 * or "0") instead. Trees are built in memory by two private recursive helpers, which link flat row
 * lists by matching each parent id to an id.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AllprojectDto;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.DocumentProjectDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDocumentDao;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Inherits openSession and closeSession from DbConnection. Apart from the shared project DAO, each
 * call works only on local variables. Only addNode is synchronized, which serialises its check and
 * insert across calls on the same instance.
 */
public class IProjectDocumentDaoImp extends DbConnection implements IProjectDocumentDao  {
	/**
	 * Fetched from the factory once, when the instance is created. Only the role-based branch of
	 * getProjectDocumentByProjectId uses it, to turn the user's top-level EPS ids into more
	 * project rows.
	 */
	IProjectDAO projectDAO=DAOFactory.getInstance().getProjectDAO();
		/**
		 * Returns the root folders of one project, or of every project the user can reach, with
		 * each root's subfolders attached. A root is a structure node whose parentId is "0". With
		 * flag "single", the projectId is used, and when docFlag is "true" the project's documents
		 * are hung under their folders. Any other flag takes the role-based path keyed on userId.
		 * Every structure row must have a non-null parentId, because equals is called on it while
		 * the roots are picked and the tree is linked.
		 */
		public  List<ProjectDocumentDto> getProjectDocumentByProjectId(int projectId,String flag,int	userId,String docFlag){
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		//最终返回List
		List<ProjectDocumentDto> dataProviderList=new ArrayList<ProjectDocumentDto>();
		//存储DocumentStructure 结构List
		List<ProjectDocumentDto> proDeliDtoList=new ArrayList<ProjectDocumentDto>();
		// Filled only in single mode when docFlag is "true". In every other case it stays empty,
		// so initDocStructure attaches folders but no documents.
		List<ProjectDocumentDto> docList=new ArrayList<ProjectDocumentDto>();
		String sql="";
		//区分项目文档结构
		if("single".equals(flag)){
			//选择单个项目
			sql="SELECT  id,nodeName,projectId,parentId,clock,authorId,strct_type  from  pm_projectDocumentStructure  WHERE projectId =? ";
		}else if("all".equals(flag)){
		//选择全部项目--公司的子项目
			sql="select distinct pe.id from pm_eps pe inner join sys_user_role sur on pe.id=sur.project_id where pe.eps_type='EPS' and sur.user_id=? and pe.parent_id is null";
		}
		ProjectDocumentDto root = null;
		try {
			 session = this.openSession();
			conn = session.connection();//得到当前session的connection对象
			pre = conn.prepareStatement(sql);
			// Only the exact string "single" binds projectId. Every other flag value goes to the
			// else branch, binds userId and runs the role-based chain of queries.
			if("single".equals(flag)){
				//单个项目
				pre.setInt(1, projectId);
				rs = pre.executeQuery();
			}else{
				// The first query returns the ids of the top-level EPS nodes (eps_type 'EPS', no
				// parent) on which the user holds a role.
				pre.setInt(1, userId);
				rs = pre.executeQuery();
				//存储公司下得所有子项目	
				String epsIds="";
				// Collects the ids with a trailing comma. For example, ids 3 and 7 give "3,7,",
				// which is trimmed to "3,7" below before it is handed to the project DAO.
				while(rs.next()){
					epsIds += rs.getInt(1)+",";
				}
				//存储公司下得所有三级工程清单
				List<AllprojectDto> list=new ArrayList<AllprojectDto>();
				// The list and the map are both seeded with the projects on which the user holds a
				// role directly. Both are then passed, together with the open connection, to
				// getProjectByEpsId, and the final id list is built from the list afterwards.
				Map<String,String> projectIdsMap=new HashMap<String,String>();
			//	判断当前用户下的项目
				sql="select distinct pe.id from pm_eps pe inner join sys_user_role sur on pe.id=sur.project_id where pe.eps_type='PROJECT' and sur.user_id=?";
				// The result set and statement are closed before the variables are reused. Only
				// the last pair is passed to closeSession, so without these calls the earlier ones
				// would stay open.
				rs.close();
				pre.close();
				pre = conn.prepareStatement(sql);
				pre.setInt(1, userId);
				rs = pre.executeQuery();
				while(rs.next()){
					projectIdsMap.put(rs.getString(1), rs.getString(1));
					AllprojectDto dto=new AllprojectDto();
					dto.setProjectId(rs.getString(1));
					list.add(dto);
				}
				
				// The EPS lookup is skipped when the user has no top-level EPS role. The substring
				// call removes the trailing comma only when there is at least one id.
				if(epsIds.length()>0){
					epsIds=epsIds.substring(0, epsIds.length()-1);
					projectDAO.getProjectByEpsId(epsIds,list,projectIdsMap,conn);
				}
				
				// When the list is empty, rs is still the project-id result set, already read to
				// its end. The row loop below then adds nothing, and the method returns an empty
				// list.
				if(list.size()>0){
					// Joins the collected project ids into an IN clause. For example, ids 5 and 9
					// give "(5,9)". The ids come from the database rows and from the project DAO,
					// not from caller text.
					String proIds="";
					for(AllprojectDto apd:list){
						if(proIds.length()>0){
							proIds+=",";
						}
						proIds+=apd.getProjectId();
					}
					proIds="("+proIds+")";
					// In the role-based path, only structure nodes of tenant '1' are read. The
					// single-project query above has no tenant filter.
					sql ="SELECT id,nodeName,projectId,parentId,clock,authorId,strct_type  from  pm_projectDocumentStructure WHERE 1=1 and tenant_id='1' AND projectId in " + proIds;           
					rs.close();
					pre.close();
					pre = conn.prepareStatement(sql);
					rs=pre.executeQuery();
				}
				
			}
			
			
			// Every structure row becomes a folder node with docFlag "0". Both branches select the
			// same columns, so the mapping is shared.
			while(rs.next()){
				ProjectDocumentDto tempDto=new ProjectDocumentDto();
				tempDto.setId(rs.getString("id"));
				tempDto.setNodeName(rs.getString("nodeName"));
				tempDto.setProjectId(rs.getInt("projectId"));
				tempDto.setParentId(rs.getString("parentId"));
				tempDto.setClock(rs.getString("clock"));
				tempDto.setAuthorId(rs.getString("authorId"));
				tempDto.setTypeFlag(rs.getString("strct_type"));
				tempDto.setDocFlag("0");
				proDeliDtoList.add(tempDto);
			
			}
			// "single" is tested first, so docFlag is dereferenced only in single mode. There it
			// must not be null, while the role-based path may pass null.
			if("single".equals(flag)&&docFlag.equals("true")){
				//单个项目时,获取项目下的BOD文档信息
				String sqlDoc="select * from pm_projectdocument where projectId = "+projectId;
				rs.close();
				pre.close();
				pre = conn.prepareStatement(sqlDoc);
				rs = pre.executeQuery();
				while(rs.next()){
					ProjectDocumentDto tempDoc=new ProjectDocumentDto();
					tempDoc.setId(rs.getString("id"));
					tempDoc.setNodeName(rs.getString("title"));
					tempDoc.setTitleRand(rs.getString("titleRand"));
					tempDoc.setRevisionDate(rs.getString("revision_date"));
					tempDoc.setAuthorId(rs.getString("authorId"));
					tempDoc.setProjectId(rs.getInt("projectId"));
					tempDoc.setStatus(rs.getString("status"));
					tempDoc.setIsDeliverable(rs.getString("isDeliverable"));
					tempDoc.setIsTransfer(rs.getString("isTransfer"));
					tempDoc.setPrivateUrl(rs.getString("privateUrl"));
					tempDoc.setParentId(rs.getString("ParentId"));
					tempDoc.setClock(rs.getString("clock"));
					docList.add(tempDoc);
				}
				
			}
			
			// Several nodes may have parentId "0", and each becomes a separate root in the
			// returned list. initDocStructure creates a root's children list if it has none.
			if("single".equals(flag)){
				//单个项目 时 。。。
				for(ProjectDocumentDto pdDto:proDeliDtoList){
					if(pdDto.getParentId().equals("0")){
						root=pdDto;
						//递归设置子文档结构结构
						initDocStructure(root, proDeliDtoList,docList);
						dataProviderList.add(root);
					}
				}
				return dataProviderList;
			}else if("all".equals(flag)){
				for(ProjectDocumentDto pdDto:proDeliDtoList){
					if(pdDto.getParentId().equals("0")){
						root=pdDto;
						// In role-based mode, each root gets a fresh children list before the
						// recursion. Any children set earlier on that DTO are dropped.
						root.setChildren(new ArrayList<ProjectDocumentDto>());
						//递归设置子文档结构结构
						initDocStructure(root, proDeliDtoList,docList);
						dataProviderList.add(root);
					}
				}
			}
	
			// This return is reached only in role-based mode. The single branch has already
			// returned above.
			return dataProviderList;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		// Reached after an SQLException. The list holds any roots that were added before the
		// failure.
		return dataProviderList;
	}
	
		/**
		 * 新增文档
		 */
public	int insertProjectDoc(ProjectDocumentDto projectDocumentDto){
	Session session = null;
	Connection conn = null;
	PreparedStatement pre = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	String sql="insert into  pm_projectDocument(id,title,titleRand,revision_date,authorId,projectId,status,isDeliverable,isTransfer,privateUrl,parentId,clock) values(?,?,?,?,?,?,?,?,?,?,?,?)";
	int bak=0;
	try {
		session = this.openSession();
		conn = session.connection();
		// With auto-commit on, executeUpdate commits the insert on its own, so no explicit commit
		// follows.
		conn.setAutoCommit(true);
		
			pre = conn.prepareStatement(sql);
			pre.setString(1, UUUid.getUUID());
			pre.setString(2, projectDocumentDto.getTitle());
			pre.setString(3, projectDocumentDto.getTitleRand());
			pre.setString(4, format.format(new Date()));
			pre.setString(5, projectDocumentDto.getAuthorId());
			pre.setInt(6, projectDocumentDto.getProjectId());
			pre.setString(7, "未分配");
			pre.setString(8, projectDocumentDto.getIsDeliverable());
			pre.setString(9, projectDocumentDto.getIsTransfer());
			pre.setString(10, projectDocumentDto.getPrivateUrl());
			pre.setString(11, projectDocumentDto.getParentId());
			pre.setString(12, "1");
			bak = pre.executeUpdate();

	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		this.closeSession(null, pre, conn, session);
	}
	return bak;
}
	
/**
 * 删除BOD文档
 */
public	int deleteProductDeliverables(String  id){
	Session session = null;
	Connection conn = null;
	PreparedStatement pre = null;
	ResultSet rs =null;
	String sql="delete  from pm_projectDocument WHERE id =? ";
	String queryFile="select privateUrl from pm_projectDocument where id =?";
	String filePath="";
	int bak=0;
	try {
		session = this.openSession();
		conn = session.connection();//得到当前session的connection对象
		conn.setAutoCommit(true);
		// The file path must be read before the row is deleted, because afterwards the row that
		// holds it is gone.
		pre = conn.prepareStatement(queryFile);
		pre.setString(1, id);
		rs=pre.executeQuery();
		
		if(rs.next()){
			filePath=rs.getString(1);
		}
		rs.close();
		pre.close();
		pre = conn.prepareStatement(sql);
		pre.setString(1, id);
		bak = pre.executeUpdate();
		// Commits explicitly only when the connection is not in auto-commit mode. After the
		// setAutoCommit(true) call above, this branch does not run.
		if(!conn.getAutoCommit()){
			conn.commit();
		}
		// The file is touched only when a row was actually deleted and a path was read. If the
		// file is already absent, nothing happens, and the boolean result of delete is not
		// checked.
		if(bak>0&&!"".equals(filePath)){
			File f =new File(filePath);
			if(f.exists()){
				f.delete();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		this.closeSession(null, pre, conn, session);
	}
	return bak;
}
/**
 * 修改BOD文档
 */
public int	updateProductDeliverables(ProjectDocumentDto projectDocumentDto){
	Session session = null;
	Connection conn = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	String sql="update pm_projectDocument set title=?,revision_date=?,authorId=?,isDeliverable=?,isTransfer=?,privateUrl=? WHERE id =?";
	PreparedStatement pre = null;
	int bak=0;
	try {
		session = this.openSession();
		conn = session.connection();//得到当前session的connection对象
		conn.setAutoCommit(true);
		pre = conn.prepareStatement(sql);
		pre.setString(1, projectDocumentDto.getTitle());
		pre.setString(2, format.format(new Date()));
		pre.setString(3, projectDocumentDto.getAuthorId());
		pre.setString(4, projectDocumentDto.getIsDeliverable());
		pre.setString(5, projectDocumentDto.getIsTransfer());
		pre.setString(6, projectDocumentDto.getPrivateUrl());
		pre.setString(7, projectDocumentDto.getId());
		bak = pre.executeUpdate();
		conn.commit();
	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		this.closeSession(null, pre, conn, session);
	}
	return bak;
}
	
/**
 * 修改BOD文档
 */
public int	updateProductDeliverablesNoFile(ProjectDocumentDto projectDocumentDto){
	Session session = null;
	Connection conn = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	String sql="update pm_projectDocument set revision_date=?,isDeliverable=?,isTransfer=? WHERE id =?";
	PreparedStatement pre = null;
	int bak=0;
	try {
		session = this.openSession();
		conn = session.connection();//得到当前session的connection对象
		conn.setAutoCommit(true);
		pre = conn.prepareStatement(sql);
		pre.setString(1, format.format(new Date()));
		pre.setString(2, projectDocumentDto.getIsDeliverable());
		pre.setString(3, projectDocumentDto.getIsTransfer());
		pre.setString(4, projectDocumentDto.getId());
		bak = pre.executeUpdate();
	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		this.closeSession(null, pre, conn, session);
	}
	return bak;
}
/**
 * Returns true only when a pm_eps row with this id exists and its status column equals "4". A
 * missing row, any other status or an SQLException gives false.
 */
public boolean	isCurrentProjectComplete(String id){
	Session session = null;
	Connection conn = null;
	PreparedStatement pre = null;
	ResultSet rs = null;
	boolean flag =false;
	String sql="select status from pm_eps where id=?";
	try {
		session = this.openSession();
		conn = session.connection();//得到当前session的connection对象
		conn.setAutoCommit(true);
		pre = conn.prepareStatement(sql);
		pre.setString(1, id);
		rs = pre.executeQuery();
		if(rs.next()){
			if("4".equals(rs.getString("status"))){
				flag=true;
			}
		}
	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		this.closeSession(rs, pre, conn, session);
	}
	return flag;
}
	
/**
 * Sets the level column of one document row by id and returns the number of rows changed, which is
 * 0 for an unknown id.
 */
public int	editProductDeliverables(String level ,String Id){
	Session session = null;
	Connection conn = null;
	String sql="update pm_projectdocument set level=? WHERE id =?";
	PreparedStatement pre = null;
	int bak=0;
	try {
		session = this.openSession();
		conn = session.connection();//得到当前session的connection对象
		conn.setAutoCommit(true);
		conn.setAutoCommit(true);
		pre = conn.prepareStatement(sql);
		pre.setString(1,level);
		pre.setString(2, Id);
		bak = pre.executeUpdate();
	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		this.closeSession(null, pre, conn, session);
	}
	return bak;
}
	
	

	//增加文档树的结点
	public synchronized String addNode(ProjectDocumentDto projectDocumentDto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String selS="select * from pm_projectDocumentStructure where parentId=? and nodeName=? and tenant_id=?";
		String sql="insert into pm_projectDocumentStructure(id,nodeName,projectId,parentId,clock,authorId,strct_type,tenant_id,project_id) values(?,?,?,?,?,?,?,?,?)";
		try {
			session = this.openSession();
			conn = session.connection();//得到当前session的connection对象
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(selS);
			pre.setString(1, projectDocumentDto.getParentId());
			pre.setString(2, projectDocumentDto.getNodeName());
			pre.setString(3, "1");
			
			rs=pre.executeQuery();
			if(rs.next()){
				projectDocumentDto.setId("-1");
				return "-1";
			}
			
	
			// The id is generated here, and this value is what the method returns.
			String Id = UUUid.getUUID();
			pre = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			pre.setString(1, Id);
			pre.setString(2, projectDocumentDto.getNodeName());
			pre.setInt(3, projectDocumentDto.getProjectId());
			pre.setString(4, projectDocumentDto.getParentId());
			pre.setString(5, projectDocumentDto.getClock());
			// The authorId column is filled from getAuthor(), not from getAuthorId().
			pre.setString(6, projectDocumentDto.getAuthor());
			pre.setString(7, projectDocumentDto.getTypeFlag());
			pre.setString(8, "1");
			// The project id is written to both the projectId and project_id columns.
			pre.setInt(9, projectDocumentDto.getProjectId());
			pre.executeUpdate();
			return Id;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return "0";
	}


	//删除一个结点==注意考虑文档里该文件夹下在文档
	public int deleteNode(String nodeId){
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		String sql="delete  from pm_projectDocumentStructure where id=?";
		
		int bak=0;
		try {
			session = this.openSession();
			conn = session.connection();//得到当前session的connection对象
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, nodeId);
			bak = pre.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(null, pre, conn, session);
		}
		
		return bak;
	}
	//锁定项目文档树
	public int clockProject(Integer  projectId) {
		Session session = null;
		Connection conn = null;
		String sql2="update pm_projectDocumentStructure set clock=? where projectId=?";
		PreparedStatement pre = null;
		int bak=0;
		try {
			session = this.openSession();
			conn = session.connection();//得到当前session的connection对象
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql2);
			pre.setInt(1, 1);
			pre.setInt(2, projectId);
			bak = pre.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(null, pre, conn, session);
		}
		return bak;
		
	}
	
	//根据文档目录树叶子结点信息查询关联任务信息
	public List<AssignDocDto> getAllassignByDocstructId(String docStructId){
		Session session = null;
		Connection conn = null;
		String sql="select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.nodeName nodeName from pm_docment_assign_plan pda left join pm_projectdocumentstructure ppd on pda.structure_id=ppd.id  where pda.structure_id=?";
		PreparedStatement pre = null;
		ResultSet rs=null;
		List<AssignDocDto> list=new ArrayList<AssignDocDto>();
		try {
			session = this.openSession();
			conn = session.connection();//得到当前session的connection对象
			pre = conn.prepareStatement(sql);
			pre.setString(1, docStructId);
			rs=pre.executeQuery();
				while(rs.next()){
					AssignDocDto tempDto=new AssignDocDto();
					tempDto.setId(rs.getString("assignId"));
					tempDto.setStructure_id(rs.getString("strucId"));
					tempDto.setTask_id(rs.getString("taskId"));
					tempDto.setStructName(rs.getString("nodeName"));
					list.add(tempDto);
				}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return list;
		
	}
	
	
	//查询单个项目下所有任务级结构
		public DocumentProjectDto getSingleProject(String project){
			Session session = null;
			Connection conn = null;  
			PreparedStatement pre = null;
			ResultSet rs=null;
			DocumentProjectDto Proroot=null;
			//查询项目
			String sql="SELECT  pe.id uID,pe.name,pe.parent_id notes "+
				" FROM pm_eps pe "+
				" where pe.id=?";
			try {
				session = this.openSession();
				conn = session.connection();//得到当前session的connection对象
				pre = conn.prepareStatement(sql);
				pre.setString(1, project);
				rs=pre.executeQuery();
				// If several rows matched, the last one read would become the root.
				while(rs.next()){
					Proroot=new DocumentProjectDto();
					Proroot.setuID(rs.getString("uID"));
					Proroot.setName(rs.getString("name")+"(项目任务)");
					Proroot.setNotes(rs.getString("notes"));
					Proroot.setType("PROJECT");
				}
				sql="SELECT  pw.id uID,pw.name,pw.parent_id notes,task_type,pw.project_id "+
					" FROM pm_task_plan pw "+
					" where pw.project_id =? and task_type!='2' order by sequence";
				List<DocumentProjectDto> list=new ArrayList<DocumentProjectDto>();
				rs.close();
				pre.close();
				pre = conn.prepareStatement(sql);
				pre.setString(1, project);
				rs=pre.executeQuery();
				while(rs.next()){
					DocumentProjectDto taskDto=new DocumentProjectDto();
					taskDto.setuID(rs.getString("uID"));
					taskDto.setName(rs.getString("name"));
					taskDto.setNotes(rs.getString("notes"));
					taskDto.setType("TASK");
					// A task_type of "0" marks the row as WBS, and every other remaining type is
					// TASK. initProjectStructure later also retypes any node that gets children as
					// WBS.
					if(rs.getString("task_type").equals("0")){
						taskDto.setType("WBS");
					}
					taskDto.setProjectId(rs.getString("project_id"));
					list.add(taskDto);
				}
				 Proroot.setChildren(new ArrayList<DocumentProjectDto>());
				 DocumentProjectDto root=null;
				for(DocumentProjectDto pdDto:list){
					// Only tasks without a parent become direct children of the project. For
					// example, notes null gives !false && false, which is not skipped; "" gives
					// !true, which is not skipped; "12" gives true && true, which is skipped.
					if(!"".equals(pdDto.getNotes())&&pdDto.getNotes()!=null){
						continue;
					}
					root=pdDto;
					//递归设置子文档结构结构
					initProjectStructure(pdDto.getuID(), root, list);
					Proroot.getChildren().add(root);
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.closeSession(rs, pre, conn, session);
			}
			return Proroot;
		
		}
		//查询结构
		private void initProjectStructure(String id,
				DocumentProjectDto root, List<DocumentProjectDto> list) {
			DocumentProjectDto tempDto=null;
			for(int i=0;i<list.size();i++){
				tempDto=list.get(i);
				if(tempDto.getNotes()!=null&&tempDto.getNotes().equals(id)){
					if(root.getChildren()==null){
						root.setChildren(new ArrayList<DocumentProjectDto>());
						}
					root.getChildren().add(tempDto);
					root.setType("WBS");
					initProjectStructure(tempDto.getuID(), tempDto, list);
				}
			}
			
		}
		
	
		/**
		 * Lists the PERSON resources planned on one task, with their names through a left join.
		 * mainResource becomes true only when the column equals "1".
		 */
		public List<ResourceDto> getResourceByTaskId(String taskId) {
			Session session = null;
			Connection conn = null;
			PreparedStatement pre = null;
			ResultSet rs = null;
			List<ResourceDto> resultList = new ArrayList<ResourceDto>();
			String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource FROM pm_task_resources_plan ptr left join pm_resource pr"
					+ " on ptr.resource_id=pr.id where ptr.task_id=? and ptr.res_type='PERSON'";
			try {
				session = this.openSession();
				conn = session.connection();//得到当前session的connection对象
				pre = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
				pre.setString(1, taskId);
				rs = pre.executeQuery();
				ResourceDto resource = null;
				while (rs != null && rs.next()) {
					resource = new ResourceDto();
					resource.setuID(rs.getString("uid"));
					resource.setiD(rs.getString("id"));
					resource.setType(rs.getString("type"));
					resource.setName(rs.getString("name"));
					if(rs.getString("mainResource").equals("1")){
						resource.setMainResource(true);
					}
					else{
						resource.setMainResource(false);
					}
					resultList.add(resource);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.closeSession(rs, pre, conn, session);
			}
			return resultList;
		}
		
		//根据taskId查询已分配文档
		public List<AssignDocDto> getTaskDocById(String taskId){
			Session session = null;
			Connection conn = null;
			PreparedStatement pre = null;
			ResultSet rs = null;
			String sql="select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.nodeName nodeName from pm_docment_assign pda left join pm_projectdocumentstructure ppd on pda.structure_id=ppd.id  where task_id=?";
			List<AssignDocDto> list=new ArrayList<AssignDocDto>();
			try {
				session = this.openSession();
				conn = session.connection();//得到当前session的connection对象
				pre = conn.prepareStatement(sql);
				pre.setString(1, taskId);
				rs=pre.executeQuery();
				while(rs.next()){
					AssignDocDto tempDto=new AssignDocDto();
					tempDto.setId(rs.getString("assignId"));
					tempDto.setStructure_id(rs.getString("strucId"));
					tempDto.setTask_id(rs.getString("taskId"));
					tempDto.setStructName(rs.getString("nodeName"));
					list.add(tempDto);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.closeSession(rs, pre, conn, session);
			}
			return list;
			
		}
		
		/*分配文档
		 * 判断是否存在该挂载记录,不存在时新增
		 * */
		public int assignDoc(AssignDocDto assignDto){
			Session session = null;
			Connection conn = null;
			PreparedStatement pre = null;
			ResultSet rs=null;
			boolean isExits=false;//防止重复分配
			String sql="select id from pm_docment_assign_plan where structure_id = ? and task_id = ?";
			int bak=0;
			try {
				session = this.openSession();
				conn = session.connection();//得到当前session的connection对象
				conn.setAutoCommit(true);
				pre = conn.prepareStatement(sql);
				pre.setString(1, assignDto.getStructure_id());
				pre.setString(2, assignDto.getTask_id());
				rs=pre.executeQuery();
				if(rs.next()){
					isExits=true;
					bak=2;
					return bak;
				}
				
				// Always true when reached, since the existing-pair case returned above. The new
				// row gets a UUID, tenant "0" and the caller's project id.
				if(!isExits){
					sql="insert into pm_docment_assign_plan(id,structure_id,task_id,tenant_id,project_id) values(?,?,?,?,?)";
					pre = conn.prepareStatement(sql);
					pre.setString(1,  UUUid.getUUID());
					pre.setString(2, assignDto.getStructure_id());
					pre.setString(3, assignDto.getTask_id());
					pre.setString(4, "0");
					pre.setString(5, assignDto.getProjectId());
					bak = pre.executeUpdate();
					return bak;
				}
				
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.closeSession(rs, pre, conn, session);
			}
			
			return bak;
		}
		/*取消分配文档
		 * 判断是否存在该挂载记录,存在时删除
		 * */
		public int cancelAssign(AssignDocDto assignDto){
			Session session = null;
			Connection conn = null;
			PreparedStatement pre = null;
			ResultSet rs=null;
			String sql="select id from pm_docment_assign_plan where structure_id=? and task_id=?";
			int bak=0;
			try {
				session = this.openSession();
				conn = session.connection();//得到当前session的connection对象
				conn.setAutoCommit(true);
				pre = conn.prepareStatement(sql);
				pre.setString(1, assignDto.getStructure_id());
				pre.setString(2, assignDto.getTask_id());
				rs=pre.executeQuery();
				if(rs.next()){
					sql="delete from pm_docment_assign_plan where structure_id=? and task_id=?" ;
					pre = conn.prepareStatement(sql);
					pre.setString(1, assignDto.getStructure_id());
					pre.setString(2, assignDto.getTask_id());
					bak = pre.executeUpdate();
					return bak;
				}else{
					bak=-1;
					return bak;
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.closeSession(rs, pre, conn, session);
			}
			
			return bak;
		}
	

		/**
		 * Loads documents for several folders in one query and groups them by parentId. For
		 * example, rows with parents a, b, a give {a: two documents, b: one}. Only title,
		 * privateUrl and parentId are set on each DTO.
		 */
		public Map<String,List<ProjectDocumentDto>> getDocsByParentId(List<ProjectDocumentDto> docList) {
			Session session = null;
			Connection conn = null;
			PreparedStatement pre = null;
			ResultSet rs = null;
			Map<String,List<ProjectDocumentDto>> map = new HashMap<String,List<ProjectDocumentDto>>();
			try {
				// One "parentId=? or" is added per entry, then the final "or " is cut off. docList
				// must hold at least one entry: with an empty list the cut bites into "WHERE",
				// prepare raises SQLException, and an empty map comes back.
				StringBuffer sql=new StringBuffer("SELECT  title,privateUrl,parentId from  pm_projectDocument  WHERE ");
				for(ProjectDocumentDto allParent:docList){
					sql.append(" parentId=? or ");
				}
				String sqlStr=sql.substring(0,sql.length()-3).toString();
				session = this.openSession();
				conn = session.connection();// 得到当前session的connection对象
				pre = conn.prepareStatement(sqlStr);
				int index=1;
				// Placeholders are bound in the same order the clauses were added, starting at
				// index 1.
				for(ProjectDocumentDto allParent:docList){
					pre.setString(index++, allParent.getId());
				}
				rs = pre.executeQuery();
				List<ProjectDocumentDto> fileList = new ArrayList<ProjectDocumentDto>();
				while (rs.next()) {
					if(map.containsKey(rs.getString("parentId"))){
						fileList = map.get(rs.getString("parentId"));
					}else{
						fileList = new ArrayList<ProjectDocumentDto>();
						map.put(rs.getString("parentId"),fileList);
					}
					ProjectDocumentDto tempDto = new ProjectDocumentDto();
					tempDto.setTitle(rs.getString("title"));
					tempDto.setPrivateUrl(rs.getString("privateUrl"));
					tempDto.setParentId(rs.getString("parentId"));
					fileList.add(tempDto);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.closeSession(rs, pre, conn, session);
			}
			return map;
		}

	
	/**
	 * Recursively attaches to root every structure node whose parentId equals root's id. Before
	 * descending into each child node, it appends to that node's children every document whose
	 * parentId matches the node. So a folder's children list holds its documents first and its
	 * subfolders after them.
	 */
	private void initDocStructure(ProjectDocumentDto root,
			List<ProjectDocumentDto> pdsList,List<ProjectDocumentDto> docList) {
		if(root.getChildren()==null){
			root.setChildren(new ArrayList<ProjectDocumentDto>());
			}
		for(ProjectDocumentDto tempDto:pdsList){
			if(tempDto.getParentId().equals(root.getId())){
				root.getChildren().add(tempDto);
				for(int j=0;j<docList.size();j++){
					ProjectDocumentDto obj2=docList.get(j);
					
						// Documents must have a non-null parentId, because equals is called on it.
						if(obj2.getParentId().equals(tempDto.getId())){
							List<ProjectDocumentDto> obj=new ArrayList<ProjectDocumentDto>();
							if(tempDto.getChildren()!=null){
								obj=tempDto.getChildren();
							}
							obj.add(obj2);
							tempDto.setChildren(obj);
						}
				}

				initDocStructure(tempDto, pdsList,docList);
			}
		}
		// The children list is non-null from the start of the method, so this only swaps an empty
		// list for another empty one and leaves leaves with an empty list rather than null.
		if(root.getChildren().size()==0){
			root.setChildren(new ArrayList<ProjectDocumentDto>());
		}
		
	}
	
	/**
	 * Lists all documents in one folder. The author name and authorId come from the left-joined
	 * sys_user row, so both are null when the user row is missing. taskId is always set to "".
	 */
	public List<ProjectDocumentDto> getDocByParentId(String parentId) {

		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = "SELECT  ppd.id,ppd.title,ppd.titleRand ,ppd.revision_date,u.id as authorId,ppd.level,ppd.description,ppd.projectId,ppd.status,u.user_name  as author,ppd.isDeliverable,ppd.isTransfer,ppd.privateUrl,ppd.parentId,ppd.clock  from  pm_projectDocument ppd left join sys_user u on ppd.authorId=u.id  WHERE parentId=?";
		List<ProjectDocumentDto> proDeliDtoList = new ArrayList<ProjectDocumentDto>();

		try {
			session = this.openSession();
			conn = session.connection();// 得到当前session的connection对象
			pre = conn.prepareStatement(sql);
			pre.setString(1, parentId);
			rs = pre.executeQuery();

			while (rs.next()) {
				ProjectDocumentDto tempDto = new ProjectDocumentDto();
				tempDto.setId(rs.getString("id"));
				tempDto.setTitle(rs.getString("title"));
				tempDto.setTitleRand(rs.getString("titleRand"));
				tempDto.setRevisionDate(rs.getString("revision_date"));
				tempDto.setAuthorId(rs.getString("authorId"));
				tempDto.setLevel(rs.getString("level"));
				tempDto.setDescription(rs.getString("description"));
				tempDto.setTaskId("");
				tempDto.setProjectId(rs.getInt("projectId"));
				tempDto.setStatus(rs.getString("status"));
				tempDto.setAuthor(rs.getString("author"));
				tempDto.setIsDeliverable(rs.getString("isDeliverable"));
				tempDto.setIsTransfer(rs.getString("isTransfer"));
				tempDto.setPrivateUrl(rs.getString("privateUrl"));
				tempDto.setParentId(rs.getString("parentId"));
				tempDto.setClock(rs.getString("clock"));
				proDeliDtoList.add(tempDto);

			}
			return proDeliDtoList;

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return proDeliDtoList;
	}
	
	/**
	 * Same mapping as getDocByParentId, but keeps only the documents in the folder whose authorId
	 * equals userId.
	 */
	public List<ProjectDocumentDto> getDocSelfByParentId(String parentId,int userId) {

		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = "SELECT ppd.id,ppd.title,ppd.titleRand,ppd.revision_date,u.id as authorId,ppd.level,ppd.description,ppd.projectId,ppd.status,u.user_name as author,ppd.isDeliverable,ppd.isTransfer,ppd.privateUrl,ppd.parentId,ppd.clock  from pm_projectDocument ppd left join sys_user u on ppd.authorId=u.id  WHERE ppd.parentId=? and ppd.authorId=?";
		List<ProjectDocumentDto> proDeliDtoList = new ArrayList<ProjectDocumentDto>();

		try {
			session = this.openSession();
			conn = session.connection();// 得到当前session的connection对象
			pre = conn.prepareStatement(sql);
			pre.setString(1, parentId);
			pre.setInt(2, userId);
			rs = pre.executeQuery();

			while (rs.next()) {
				ProjectDocumentDto tempDto = new ProjectDocumentDto();
				tempDto.setId(rs.getString("id"));
				tempDto.setTitle(rs.getString("title"));
				tempDto.setTitleRand(rs.getString("titleRand"));
				tempDto.setRevisionDate(rs.getString("revision_date"));
				tempDto.setAuthorId(rs.getString("authorId"));
				tempDto.setLevel(rs.getString("level"));
				tempDto.setDescription(rs.getString("description"));
				tempDto.setTaskId("");
				tempDto.setProjectId(rs.getInt("projectId"));
				tempDto.setStatus(rs.getString("status"));
				tempDto.setAuthor(rs.getString("author"));
				tempDto.setIsDeliverable(rs.getString("isDeliverable"));
				tempDto.setIsTransfer(rs.getString("isTransfer"));
				tempDto.setPrivateUrl(rs.getString("privateUrl"));
				tempDto.setParentId(rs.getString("parentId"));
				tempDto.setClock(rs.getString("clock"));
				proDeliDtoList.add(tempDto);

			}
			return proDeliDtoList;

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return proDeliDtoList;
	}

	//修改节点
	public   int changeNodeName(String parentId,String Id,String nodeName) {
		int bak = 0;
		Session session = null;
		Connection conn = null;
		String selS="select * from pm_projectDocumentStructure where parentId= ? and nodeName=?";
		String sql = "update pm_projectDocumentStructure set nodeName=? where id=?";
		PreparedStatement pre = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			conn = session.connection();// 得到当前session的connection对象
			conn.setAutoCommit(true);
			pre = conn.prepareStatement(selS);
				pre.setString(1, parentId);
				pre.setString(2, nodeName);
				rs=pre.executeQuery();
				if(rs.next()){
					//重复文件夹
					bak=3;
					return bak;
				}else{
					pre = conn.prepareStatement(sql);
					pre.setString(1, nodeName);
					pre.setString(2, Id);
					bak = pre.executeUpdate();
				}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return bak;
	}

	//判断是否存在子文件夹
	public int isNodeHasChild(String nodeId) {
		Session session = openSession();
		Connection conn = session.connection();
		String sql = "select count(nodeName) as nodesCount   from pm_projectDocumentStructure where parentId=?";
		PreparedStatement pre = null;
		ResultSet rs = null;
		int bak = 0;
		try {
			
			pre = conn.prepareStatement(sql);
			pre.setString(1, nodeId);
			rs = pre.executeQuery();
			while (rs.next()) {
				bak = rs.getInt("nodesCount");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}

		return bak;
	}

	/**
	 * Returns every tenant '1' structure node as a flat list, without building a tree. Unlike
	 * getProjectDocumentByProjectId, it does not read strct_type, so typeFlag stays unset.
	 */
	public List<ProjectDocumentDto> getdocStructureList() {

		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = "SELECT  id,nodeName,projectId,parentId,clock,authorId  from  pm_projectDocumentStructure WHERE  tenant_id=?";
		List<ProjectDocumentDto> proDeliDtoList = new ArrayList<ProjectDocumentDto>();
		try {
			session = this.openSession();
			conn = session.connection();// 得到当前session的connection对象
			pre = conn.prepareStatement(sql);
			pre.setString(1, "1");
			rs = pre.executeQuery();
			while (rs.next()) {
				ProjectDocumentDto tempDto = new ProjectDocumentDto();
				tempDto.setId(rs.getString("id"));
				tempDto.setNodeName(rs.getString("nodeName"));
				tempDto.setProjectId(rs.getInt("projectId"));
				tempDto.setParentId(rs.getString("parentId"));
				tempDto.setClock(rs.getString("clock"));
				tempDto.setAuthorId(rs.getString("authorId"));
				proDeliDtoList.add(tempDto);
			}
			return proDeliDtoList;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return proDeliDtoList;
	}


	/**
	 * Lists id, title and privateUrl of a project's documents whose isDeliverable and isTransfer
	 * columns both equal the same fixed marker string.
	 */
	public List<ProjectDocumentDto> getDocUrlListByProjectId(String projectId) {
		Session session = openSession();
		Connection conn =  null;
		conn = session.connection();
		String sql = "SELECT  ppd.id,ppd.title,ppd.privateUrl from  pm_projectDocument ppd  WHERE projectId=? and isDeliverable=? and isTransfer=? ";
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<ProjectDocumentDto> list = new ArrayList<ProjectDocumentDto>();
		try {
				pre = conn.prepareStatement(sql);
				pre.setString(1, projectId);
				pre.setString(2, "是");
				pre.setString(3, "是");
				rs = pre.executeQuery();
				while (rs.next()) {
					ProjectDocumentDto dto = new ProjectDocumentDto();
					dto.setId(rs.getString("id"));
					dto.setTitle(rs.getString("title"));
					dto.setPrivateUrl(rs.getString("privateUrl"));
					list.add(dto);
				}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return list;
	}


	/**
	 * Reads distinct documents reached through the assignment, task, task-resource and resource
	 * joins, filtered by project and by the resource's user. Each row's title fills both nodeName
	 * and title, together with id and clock.
	 */
	public List<ProjectDocumentDto> getMyDocByProjectId() {
		Session session = openSession();
		Connection conn =  null;
		conn = session.connection();
		String sql = "select distinct(ppd.id),ppd.title as nodeName,ppd.clock from pm_docment_assign pda  left join pm_projectDocument ppd on  pda.structure_id=ppd.id left join pm_task t  on pda.task_id=t.id "
				+ " left join pm_task_resources ptr on pda.task_id=ptr.task_id  left join pm_resource pr on ptr.resource_id=pr.id where  t.project_id=?  and pr.user_id=?";
		List<ProjectDocumentDto> proDeliDtoList = new ArrayList<ProjectDocumentDto>();
		PreparedStatement pre = null;
		ResultSet rs = null;
		String userId="传过来";
		try {
			pre = conn.prepareStatement(sql);
			pre.setString(2, userId);
			rs = pre.executeQuery();

			while (rs.next()) {
				ProjectDocumentDto tempDto = new ProjectDocumentDto();
				tempDto.setId(rs.getString("id"));
				tempDto.setNodeName(rs.getString("nodeName"));
				tempDto.setTitle(rs.getString("nodeName"));
				tempDto.setClock(rs.getString("clock"));
				proDeliDtoList.add(tempDto);
			}
			return proDeliDtoList;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		return proDeliDtoList;
	}

}
