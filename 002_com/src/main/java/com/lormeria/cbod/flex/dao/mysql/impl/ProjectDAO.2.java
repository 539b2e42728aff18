package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Category, role/user and project DAO built on JDBC connections taken from Hibernate sessions.
 */
public class ProjectDAO extends DbConnection implements IProjectDAO{

	private static Log log = LogFactory.getLog(ProjectDAO.class);

	public Integer addRoleAndUser(JSONObject jsonObj) throws java.sql.SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		int projectId = jsonObj.getInt("projectId");
		int parentId = jsonObj.getInt("parentId");
		//为0时是部门与角色
		//为1时是角色与用户
		int type = jsonObj.getInt("type");
		String sqlRole = "INSERT INTO project_category_table(" +
				"project_id,parent_id,role_id,type,category)VALUES(?,?,?,?,?)";
		String sqlUser = "INSERT INTO project_category_table(" +
				"project_id,parent_id,user_id,type,category)VALUES(?,?,?,?,?)";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			// Type 0 inserts roles and any other value inserts users; either way the rows commit
			// together after one batch.
			if(0 == type){
				//部门为父亲分类添加角色
				JSONArray roleIdArr = JSONArray.fromObject(jsonObj.getString("roleIdStr"));
				ps = conn.prepareStatement(sqlRole);
				for (int i = 0; i < roleIdArr.size(); i++) {
					JSONObject json = (JSONObject)roleIdArr.get(i);
					ps.setInt(1, projectId);
					ps.setInt(2, parentId);
					ps.setString(3, json.getString("id"));
					// Both branches store 1 in the type column; queryRolesByCateId picks out role
					// rows with type=1.
					ps.setInt(4, 1);
					ps.setString(5,json.getString("name"));
					ps.addBatch();
				}
			}else{
				//角色为父亲分类添加用户
				JSONArray userIdArr = JSONArray.fromObject(jsonObj.getString("userIdStr"));
				ps = conn.prepareStatement(sqlUser);
				for (int i = 0; i < userIdArr.size(); i++) {
					JSONObject json = (JSONObject)userIdArr.get(i);
					ps.setInt(1, projectId);
					ps.setInt(2, parentId);
					ps.setString(3, json.getString("id"));
					ps.setInt(4, 1);
					ps.setString(5,json.getString("name"));
					ps.addBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
			// Success always returns 0.
			return 0;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	public JSONArray queryAllCategory(int parentId, int projectId) throws java.sql.SQLException {
		JSONArray categoryArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT category_id,category,type,user_id,role_id,parent_id FROM " +
				"project_category_table WHERE parent_id=? AND project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, parentId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("category_id"));
				json.put("name", rs.getString("category"));
				json.put("type", rs.getInt("type"));
				// getInt gives 0 for SQL NULL, so a role row reports userId 0 and a user row
				// roleId 0.
				json.put("userId", rs.getInt("user_id"));
				json.put("roleId", rs.getInt("role_id"));
				json.put("parentId", rs.getInt("parent_id"));
				categoryArr.add(json);
			}
			return categoryArr;
		}finally{
			this.closeSession(rs,ps,conn,session);
		}

	}

	/**
	 * 根据分类Id查询其父亲下的所有角色
	 */
	public JSONArray queryRolesByCateId(int categoryId, int projectId) throws java.sql.SQLException {
		JSONArray roleArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT id,name from sys_role WHERE id in (" +
				"SELECT role_id from project_category_table WHERE type=1 AND parent_id=? AND project_id=?)";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, categoryId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("name", rs.getString("name"));
				// Role entries are tagged type 1 and user entries type 2, as in
				// queryUsersByRoleId.
				json.put("type", 1);
				roleArr.add(json);
			}
			return roleArr;
		}finally{
			this.closeSession(rs,ps,conn,session);
		}

	}

	/**
	 *
	 * 根据type判断返回的集合是角色还是用户
	 * 当type不为0时，返回的集合是用户
	 * 当type为0时，返回的集合是角色
	 */
	public JSONArray queyRoleOrUser(JSONObject jsonObj) throws java.sql.SQLException {
		JSONArray roleOrUserArr = new JSONArray();
		int projectId = jsonObj.getInt("projectId");
		int parentId = jsonObj.getInt("parentId");
		int type = jsonObj.getInt("type");
		// getInt throws when the key is absent, so roleId must be sent even for type 0.
		int roleId = jsonObj.getInt("roleId");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Roles in the project not yet under parentId, leaving out isManager 3.
		String sqlRole = "SELECT DISTINCT sur.role_id,sr.`name` FROM sys_user_role sur LEFT JOIN sys_role sr ON " +
				"sur.role_id=sr.id WHERE sr.isManager!=3 AND sur.project_id=?  AND sur.role_id NOT in (SELECT role_id from " +
				"project_category_table WHERE parent_id=? AND project_id=?)";
		// Users holding roleId in the project who are not yet under parentId.
		String sqlUser = "SELECT DISTINCT su.id,su.login_id,su.user_name from sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id" +
				" WHERE sur.project_id=? AND sur.role_id=?  AND su.id not in (SELECT user_id from project_category_table " +
				"WHERE parent_id=? AND project_id=?)";

		try {
			session = this.openSession();
			conn = session.connection();

			if(0 == type){
				ps = conn.prepareStatement(sqlRole);
				ps.setInt(1, projectId);
				ps.setInt(2, parentId);
				ps.setInt(3, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject roleJson = new JSONObject();
					roleJson.put("id", rs.getInt("role_id"));
					roleJson.put("roleName", rs.getString("name"));
					roleOrUserArr.add(roleJson);
				}
				return roleOrUserArr;
			}else{
				ps = conn.prepareStatement(sqlUser);
				ps.setInt(1, projectId);
				ps.setInt(2, roleId);
				ps.setInt(3, parentId);
				ps.setInt(4, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject roleJson = new JSONObject();
					roleJson.put("id", rs.getInt("id"));
					// Display form is login id plus name in brackets, for example "zhang【张三】".
					roleJson.put("userName", rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
					roleOrUserArr.add(roleJson);
				}
				return roleOrUserArr;
			}
		}finally{
			this.closeSession(rs,ps,conn,session);
		}
	}

	/**
	 * 根据角色Id查询其下所有用户
	 */
	public JSONArray queryUsersByRoleId(int roleId, int projectId) throws java.sql.SQLException {
		JSONArray userArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// With the LEFT JOIN, a user-role row whose user is gone gives id 0 and name "null【null】".
		String sql = "SELECT sur.role_id,su.id,su.login_id,su.user_name FROM sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id" +
				" WHERE sur.role_id=? AND sur.project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, roleId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("name", rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
				json.put("type", 2);
				userArr.add(json);
			}
			return userArr;
		}finally{
			this.closeSession(rs,ps,conn,session);
		}

	}

	/**
	 * Depth-first walk under catetoryId that appends ",id" for every descendant. Each level's
	 * direct children are appended before any deeper ones: if 1 has children 5 and 6 and 5 has
	 * child 7, the buffer gains ",5,6,7". Ends only if the parent links form no cycle.
	 */
	private void queryCatetoryIdByParentId(int catetoryId, Integer projectId, Connection conn, StringBuffer catetorySql) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		String sql = "select category_id from project_category_table where project_id=? and parent_id=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, catetoryId);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int _catetoryId = rs.getInt("category_id");
			list.add(_catetoryId);
			catetorySql.append("," + _catetoryId);
		}
		for (Integer _catetoryId : list) {
			queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
		}
	}

	/**
	 * Returns -1 if any category has this id as parent (that check is not limited to the project),
	 * -2 if a bug in this project uses it, and 1 once it is deleted. Both checks must run before
	 * the delete; with autocommit on, the delete takes effect at once.
	 */
	public int deleteCategory(int id, int projectId) throws java.sql.SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "DELETE FROM project_category_table " +
				"WHERE category_id =? OR parent_id=? AND project_id=?";
		sql = "SELECT * FROM project_category_table WHERE parent_id=? LIMIT 1";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				return -1;
			}
			sql = "SELECT * FROM bug_table WHERE category_id=? and project_id = ? LIMIT 1";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return -2;
			}
			sql = "DELETE FROM project_category_table WHERE category_id =?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.executeUpdate();

		}finally{
			this.closeSession(rs,ps,conn,session);
		}
		return 1;
	}

	public void addWorkflowToProject(int workflowId,List<Integer> projectIds)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// First moves every project on this workflow back to workflow 1, then assigns it to
			// the listed projects, so afterwards only those projects use it. Swapping the two
			// updates would reset the new assignments. An empty list just detaches all projects.
			// Both updates commit together.
			String sql = "update project_table set workflow = 1 where workflow =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,workflowId);
			pstmt.execute();

			sql = "update project_table set workflow = ? where id=?";
			pstmt = conn.prepareStatement(sql);
			for(Integer projectId : projectIds){
				pstmt.setInt(1,workflowId);
				pstmt.setInt(2,projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			conn.commit();
		}catch(SQLException ex){
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	public Vector<Integer> getExistWorkflow(int type) throws SQLException {
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		Vector<Integer> vc = new Vector<Integer>();
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = null;
			// Type 1 lists distinct template ids from workflow; any other value lists the projects
			// that have bugs.
			if(type==1){
				sql="SELECT distinct templeteid FROM workflow w";
			}else{
				sql="select distinct project_id from bug_table";
			}
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				vc.add(rset.getInt(1));
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return vc;
	}

	public  Integer  ModuleAddProjectNew(ProjectTable proj, String realPath)throws SQLException{
		Session session = null;
		Integer  projectId = null;
		// The incoming id names the project to copy, not the new one; it is replaced by the
		// generated key after the insert.
		Integer moduleProjectId = proj.getId();//要复制的项目ID
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;


		session = this.openSession();
		try{
			//做判断  同名同编号不能存储
			Query qu =session.createQuery("from ProjectTable where name =? or pro_code = ?");
			qu.setString(0, proj.getName());
			qu.setString(1, proj.getPro_code());
			List list = qu.list();
			// A clash on either name or code returns 0 and writes nothing.
			if(list!=null && (list.size()>0)){
				return 0;
			}

			con = session.connection();
			con.setAutoCommit(false);



			// The first column takes its default and 26 values follow by position; the index order
			// below must match the column order of project_table.
			ps=con.prepareStatement("insert into project_table values(default,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int index = 1;
			ps.setString(index++, proj.getName());
			ps.setShort(index++, proj.getStatus());
			ps.setShort(index++, proj.getEnabled());
			ps.setShort(index++, proj.getViewState());
			ps.setShort(index++, proj.getAccessMin());
			ps.setString(index++, proj.getDescription());
			ps.setObject(index++, (Timestamp)proj.getCreateDate());

			//根据正要被复制的项目找到工作流
			ps.setInt(index++, getModuleWorkFlowId(moduleProjectId,con));



			ps.setString(index++, proj.getPro_code());
			ps.setString(index++,proj.getPro_info());
			ps.setInt(index++,proj.getPro_type());
			ps.setInt(index++,proj.getPro_scope());
			ps.setInt(index++,proj.getPro_parent_system());
			ps.setString(index++,proj.getPro_pm());
			ps.setString(index++,proj.getPro_pm_phone());
			ps.setInt(index++,proj.getPro_test_type());
			ps.setString(index++,proj.getPro_planBeginTime());
			ps.setString(index++,proj.getPro_planEndTime());
			ps.setString(index++,proj.getPro_testResouce());
			ps.setString(index++,proj.getPro_testManager());
			ps.setString(index++,proj.getPro_tm_phone());
			ps.setString(index++,proj.getPro_beginTime());
			ps.setString(index++,proj.getPro_endTime());
			ps.setInt(index++,proj.getPro_person_number());
			ps.setString(index++,proj.getPro_req_code());
			ps.setInt(index++,proj.getManager());
			ps.executeUpdate();

			rs = ps.getGeneratedKeys();
			if(rs.next()){
				proj.setId(rs.getInt(1));
			}
			rs.close();
			ps.close();
			JSONObject paramObj = new JSONObject();
			paramObj.put("projectId", proj.getId());
			projectId = proj.getId();
			String[] pmArr = { proj.getPro_pm(), proj.getPro_testManager() };
			//执行需要被复制的工程
			ModuleexecuteDatabase(con, projectId, pmArr,realPath,moduleProjectId);
			con.commit();
			return proj.getId();
		}catch(Exception e){
			if (con!=null)
			{
				con.rollback();
			}
			this.deleteDatabase(con, projectId);
			con.commit();
			e.printStackTrace();
			throw new SQLException();
		}finally{
			this.closeSession(rs, ps, con, session);
		}

	}
	/**
	 * Returns the workflow of the given project, or 1 when there is no such row or the query
	 * fails.
	 */
	public Integer getModuleWorkFlowId(Integer projectId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs=null;
		String sql="select workflow from testcenter.project_table where id="+projectId;
		try {
			 ps = conn.prepareStatement(sql);
			 rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
			ps.close();
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 1;//不知道  那么就默认给一个
	}
	public void executeDatabase(Connection conn, Integer projectId, String[] pmArr, String realPath) throws Exception  {
		try {
			System.out.println("前:"+projectId);
			this.createProjectDataBase(conn, projectId, realPath);
			 System.out.println("后:"+projectId);
			this.addProjectInfo(conn, projectId);
			 System.out.println("addUser插入用户");
			this.addUserToProject(conn, projectId, pmArr);
			 System.out.println("addUserRole插入用户角色");
			this.addUserRelevanceProject(conn, projectId, pmArr);
			String[] priorityId = null;
			 System.out.println("addDefaultPriority插入默认权限");
			// The ids returned here feed addUserRelevancePrority, so this step must run first.
			priorityId = this.addDefaultPriority(conn, projectId,pmArr);
			 System.out.println("addUserRelevance插入用户权限");
			this.addUserRelevancePrority(conn, projectId, priorityId,pmArr);
			 System.out.println("addProjectBaseInfo插入新项目用户");
			this.addProjectBaseInfo(conn, projectId);
			 System.out.println("addProjectWorkflowInfo插入项目工作流");
			this.addProjectWorkflowInfo(conn, projectId);

		} catch (Exception e) {
			throw e;
		}
	}
	//新的执行操作
	public void  ModuleexecuteDatabase(Connection conn, Integer projectId, String[] pmArr, String realPath,Integer moduleProId) throws Exception  {

		try {
			//创建项目数据库
			this.createProjectDataBase(conn, projectId, realPath);
			//添加项目信息
			this.addProjectInfo(conn, projectId);
			//添加用户
			Integer[] laoManager=null;
			laoManager = this.ModuleaddUserToProject(conn, projectId,moduleProId);
			// Comma-separated ids: pmArr {"12",""} with laoManager {3} gives "12,3". A non-numeric
			// or null pmArr entry throws NumberFormatException.
			StringBuffer condition = new StringBuffer();//人员id  用来查询权限
			for(String t : pmArr){
				if(!"".equals(t)){
					if(condition.length() > 0){
						condition.append(",");
					}
					condition.append(Integer.parseInt(t));
				}
			}
			//加载 管理员 进去
			for(Integer t : laoManager){
				if (!"".equals(t)) {
					if (condition.length() > 0) {
						condition.append(",");
					}
					condition.append(t);
				}
			}
			System.out.println(condition);
			//添加用户角色
			this.ModuleaddUserRelevanceProject(conn, projectId,moduleProId,pmArr,condition.toString());
			String[] priorityId = null;
			//加载数据
			this.ModuleaddDefaultPriority(conn, projectId,moduleProId);
			//查询
			priorityId = this.getRole_fun_group(conn, projectId);
			//加入用户权限
			this.ModuleaddUserRelevancePrority(conn, projectId,moduleProId,priorityId,pmArr,condition.toString());//复制自定义权限
			// 加入新项目的用户  到USeer表
			this.ModuleaddProjectBaseInfo(conn, projectId,moduleProId);
			// 添加工作流
			this.addProjectWorkflowInfo(conn, projectId);
			this.ModuleAttributeBaseInfo(conn, projectId,moduleProId);
			//复制上传配置
			this.ModuleUploadConfig(projectId,moduleProId,realPath);
		} catch (Exception e) {
			throw e;
		}
	}


}
