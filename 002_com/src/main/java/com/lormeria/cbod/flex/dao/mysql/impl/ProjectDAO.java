package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDAO extends DbConnection implements IProjectDAO {

private static Log log = LogFactory.getLog(ProjectDAO.class);
private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();


public ProjectTable queryProjectById(Integer iProjectId) {
	Session session = null;
	try {
		int projectId = iProjectId == null ? 0 : iProjectId.intValue();
		session = HibernateSessionFactory.getSession();
		ProjectTable projectTable = (ProjectTable) session.get(ProjectTable.class,
				projectId);
		return projectTable;
	} catch (HibernateException he) {
		he.printStackTrace();
	} finally {
		if (session != null) {
			session.close();
		}
	}
	return null;
}

public List<Integer> queryProjectRole(Integer projectId, Integer userId) {
	List<Integer> roleList = new ArrayList<Integer>();
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
	try {
		session = openSession();
		conn = session.connection();
		StringBuffer sqlstr = new StringBuffer();
		sqlstr
				.append(new StringBuilder("SELECT access_level FROM ").append(databaseName).append(
						".project_user_list_table where project_id = ? and user_id = ?")
						.toString());
		log.debug(sqlstr.toString());
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, userId);
		rset = pstmt.executeQuery();
		while (rset.next()) {
			roleList.add(rset.getInt(1));
		}
		return roleList;
	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		closeSession(rset,pstmt, conn, session);
	}
	return roleList;
}
/**
 * 
 * @Description 获取所有的项目
 */
public Map<Integer, ProjectTable> getAllProject() {
	Session session = null;
	Map<Integer, ProjectTable> projectMap = new HashMap<Integer, ProjectTable>();
	StringBuffer qstr = new StringBuffer();
	try {
		session = openSession();
		Query q = null;
		qstr.append("from ProjectTable p ");
		q = session.createQuery(qstr.toString());
		List<ProjectTable> list = q.list();
		if (list != null && list.size() > 0) {
			for (ProjectTable pt : list) {
				projectMap.put(pt.getId(), pt);
			}
			return projectMap;
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	} finally {
		closeSession(session);
	}
	return projectMap;
}

public JSONArray getAllProject(LinkedMap conditionMap, int pageIndex, int pageCount,int projectId) throws SQLException {
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	List<ProjectTable> list = new ArrayList<ProjectTable>();
	StringBuffer qstr = new StringBuffer();
	JSONObject json = new JSONObject();
	JSONArray jsonArr  = new JSONArray();
	try {
		session = openSession();
		conn = session.connection();
		String parentId = null;
		StringBuffer aaa = new StringBuffer();
		aaa.append("select parent_id from pm_eps where id = ?").append(" and isDelete = 0");
		pstmt = conn.prepareStatement(aaa.toString());
		pstmt.setObject(1, conditionMap.get("projectId_now"));
		rset = pstmt.executeQuery();
		if (rset.next()) {
			parentId = new StringBuilder().append(rset.getInt(1)).toString();
		}
		if(projectId == -1){
			int firstResult = (pageIndex - 1) * pageCount;
			int maxResult = pageCount;
			qstr.append("select id,name,description from pm_eps where eps_type = 'PROJECT'").append(" and isDelete = 0");
			if(conditionMap!=null){
				String namePattern = "%" + String.valueOf(conditionMap.get("name")) + "%";
				String codePattern = "%" + String.valueOf(conditionMap.get("code")) + "%";
				qstr.append(" and name like ? and code like ?");
				ps = conn.prepareStatement(qstr.toString());
				ps.setString(1, namePattern);
				ps.setString(2, codePattern);
				rs = ps.executeQuery();
				while(rs.next()){
					ProjectTable projectable = new ProjectTable();
					projectable.setId(rs.getInt(1));
					projectable.setName(rs.getString(2));
					list.add(projectable);
				}
				pstmt = conn.prepareStatement(qstr.toString());
				pstmt.setString(1, namePattern);
				pstmt.setString(2, codePattern);
				rset = pstmt.executeQuery();
				while(rset.next()){
					json.put("id", rset.getInt(1));
					json.put("name", rset.getString(2));
					json.put("description", rset.getString(3));
					jsonArr.add(json);
				}
				return jsonArr;
			}
			qstr.append("select id,name,description from pm_eps pe where id = ? ").append(" and isDelete = 0");
			pstmt = conn.prepareStatement(qstr.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				json.put("id", rset.getInt(1));
				json.put("name", rset.getString(2));
				json.put("description", rset.getString(3));
				jsonArr.add(json);
			}
			return jsonArr;
		}
	} finally {
		 closeSession(session);
	}
	return jsonArr;
}

public List<ProjectTable> getProjectByName(String projectName) {
	Session session = null;
	List<ProjectTable> projectList = null;
	String hql = null;
	try {

		session = HibernateSessionFactory.getSession();
		hql = "select p from ProjectTable p where p.name like :projectName";
		Query query = session.createQuery(hql);
		query.setString("projectName", "%" + projectName + "%");
		projectList = query.list();
		return projectList;
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		closeSession(session);
	}
	return projectList;
}

public Integer getAllProjectCount(LinkedMap conditionMap, Integer projectId) throws SQLException {
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	
	try {
		session = HibernateSessionFactory.getSession();
		StringBuffer qstr = new StringBuffer();
		qstr.append("select count(*) from pm_eps where isDelete = 0");
		if(conditionMap!=null){
			qstr.append(" and name like ? and code like ?");
		}
		conn = session.connection();
		pstmt = conn.prepareStatement(qstr.toString());
		if(conditionMap!=null){
			pstmt.setString(1, "%" + String.valueOf(conditionMap.get("name")) + "%");
			pstmt.setString(2, "%" + String.valueOf(conditionMap.get("code")) + "%");
		}
		rset = pstmt.executeQuery();
		Integer resultCount = new Integer(0);
		if (rset.next()) {
			resultCount = rset.getInt(1);
		}
		return resultCount;
	} finally {
		closeSession(session);
	}
}

public Integer addProject(ProjectTable proj) throws SQLException {
	Session session = null;
	
	Transaction tx = null;
	try {
		session = openSession();
		tx = session.beginTransaction();
		
		List list = session.createQuery("from ProjectTable where name =?").setString(0,
				proj.getName()).list();
		
		if (list != null && list.size() > 0) {
			return 0;
		}
		session.save(proj);
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", proj.getId());
		tx.commit();
		return proj.getId();
	} finally {
		closeSession(session);
	}

}

public Integer updateProject(ProjectTable proj, int projectId) throws SQLException {
	Session session = null;
	Transaction tx = null;
	try {
		session = openSession();
		tx = session.beginTransaction();
		List list = session.createQuery("from ProjectTable where id<>? and name =?").setInteger(0,
				proj.getId()).setString(1, proj.getName()).list();
		if (list != null && list.size() > 0) {
			return 0;
		}
		ProjectTable tmpProj = (ProjectTable) session.load(ProjectTable.class, proj.getId());
		tmpProj.setName(proj.getName());
		tmpProj.setEnabled(proj.getEnabled());
		tmpProj.setDescription(proj.getDescription());
		tmpProj.setStatus(proj.getStatus());
		session.update(tmpProj);
		if (proj.getEnabled().shortValue() == 2) {
			Query query = session
					.createQuery("update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId");
			query.setParameter("currentProjectId", projectId);
			query.executeUpdate();

		}
		tx.commit();
	} finally {
		closeSession(session);
	}
	return 1;
}

public List<UserTable> queryUserNotInCurrentProject(int projectId, Integer manager) throws SQLException {
	Session session = null;
	List<UserTable> list = null;
	try {
		session = openSession();
		String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)";
		if (manager > 0)
			sql = sql.concat(new StringBuilder(" and manager=").append(manager).toString());
		SQLQuery query = session.createSQLQuery(sql);
		query.addEntity("u", UserTable.class);
		query.setInteger("projectId", projectId);
		list = query.list();
	} finally {
		closeSession(session);
	}
	return list;
}

public List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId, String condition, List<String> nameList,Integer manager) throws SQLException {
	Session session = null;
	List<UserTable> list = null;
	try {
		session = openSession();
		String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = ?)";
		if (condition.length() > 0) {
			sql = sql.concat(" and (").concat(condition).concat(")");
		}
		if(manager>0)
			sql = sql.concat(new StringBuilder(" and manager=").append(manager).toString());
		SQLQuery query = session.createSQLQuery(sql);
		query.addEntity("u", UserTable.class);
		query.setInteger(0, projectId);
		if (condition.length() > 0) {
			int i = 1;
			for (String name : nameList)
				query.setString(i++, name.concat("%"));
		}
		list = query.list();
	} finally {
		closeSession(session);
	}
	return list;
}
public JSONObject getProjectInfo(Integer projectId) {
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	JSONObject info = new JSONObject();
	try {
		session = openSession();
		conn = session.connection();
		String sql = new StringBuilder("select pe.name,pe.expected_start_date,pe.expected_complete_date,code,responsible_user,original_duration,status from pm_eps pe where pe.id =").append(projectId).toString();
		pstmt = conn.prepareStatement(sql);
		rset = pstmt.executeQuery();
		while(rset.next()){
			info.put("projectName",rset.getString("name"));
			info.put("beginTime", rset.getString("expected_start_date"));
			info.put("endTime", rset.getString("expected_complete_date"));
			info.put("projectCode", rset.getString("code"));
			info.put("responsible_user", rset.getString("responsible_user"));
			info.put("original_duration", rset.getString("original_duration"));
			info.put("status", rset.getString("status"));
		}
		String queryu = "select user_name from sys_user where id = ?";
		pstmt = conn.prepareStatement(queryu);
		pstmt.setInt(1, info.getInt("responsible_user"));
		rset = pstmt.executeQuery();
		if(rset.next()){
			info.put("responsible_user", rset.getString("user_name"));
		}
		String sql1 = new StringBuilder("select su.user_name from sys_user  su left join sys_user_role sur on su.id = sur.user_id where sur.project_id = ").append(projectId).toString();
		pstmt = conn.prepareStatement(sql1);
		rset = pstmt.executeQuery();
		while (rset.next()) {
			info.put("userName", rset.getString("user_name"));
		}
	}catch(Exception e){
		e.printStackTrace();
	}finally {
		closeSession(rset,pstmt,conn,session);
	}
	return info;
}

 public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {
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
	 .append(projectId).append(".user_table u").toString()).append(
	 new StringBuilder(" inner join testcenter_").append(projectId).append(
	 ".project_user_list_table pult on u.id = pult.user_id").toString()).append(
	 new StringBuilder(
	 " left join (select username,fun_group_name,pt.is_default from testcenter_").append(projectId).append(
	 ".role_fun_group rfg,testcenter_").append(projectId).append(
	 ".priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = ")
	 .append(projectId).append(")").toString()).append(
	 new StringBuilder(" tmp on id = tmp.username where pult.project_id = ").append(
	 projectId).append(" and u.enabled = 1").append(" order by tmp.is_default desc,tmp.username").toString());
	 pstmt = conn.prepareStatement(sqlstr.toString());
	 rset = pstmt.executeQuery();
	 UserTable ut = null;
	 Map<String, String> tmpMap = new HashMap<String, String>();
	 while (rset.next()) {
	 if (!tmpMap.containsKey(rset.getString(2))) {
	 ut = new UserTable();
	 ut.setId(rset.getInt(1));
	 ut.setUsername(rset.getString(2));
	 ut.setRealname(rset.getString(3));
	 ut.setEmail(rset.getString(4));
	 ut.setAccessLevel(Short.parseShort(rset.getString(5)));
	 ut.setIsBookMail(rset.getInt(6));
	 ut.setDefaultPM(rset.getInt(9));
	 tmp.add(ut);
	 tmpMap.put(rset.getString(2), "");
	 }
	 if (rset.getInt(9)==1) {
	 ut.setDefaultPM(1);
	 }
	 }
	 } finally {
	 closeSession(rset,pstmt, conn, session);
	 }
	 return tmp;
	 }

public void delete_users_proj(Integer userIds[], int projectId) throws SQLException {
	PreparedStatement pstmt = null;
	Session session = null;
	Connection conn = null;
	ResultSet rs = null;
	try {
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		//查找具有项目经理权限的人
		String sql = new StringBuilder().append("select r.username from testcenter_").append(projectId).append(".role_fun_group as r inner join testcenter_").append(projectId).append(".priority_table as p on  r.fk_PRIORITY_ID = p.pk_id where p.ACCESS_LEVEL = 5").toString();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		int id = 0;
		while(rs.next()){
			id = rs.getInt(1);
		}
		rs.close();
		pstmt.close();
		
		//删除项目时保留项目经理
		StringBuffer deleteId = new StringBuffer();
		for(int userId:userIds){
			if(id!=userId){
				if(deleteId.length()==0){
					deleteId.append(userId);
				}else{
					deleteId.append(",").append(userId);
				}
			}
		}
		if(deleteId.length()==0){
			return;
		}
		//删除项目中的用户
		sql = new StringBuilder("delete from testcenter_").append(projectId).append(".project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		//删除主库中项目的用户
		sql = new StringBuilder("delete from testcenter.project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		sql = new StringBuilder("delete from testcenter_").append(
		projectId).append(".role_fun_group where project_id=? and username in (").append(
		deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		sql = new StringBuilder("delete from testcenter.role_fun_group where project_id=? and username in (").append(
		deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		conn.commit();
	} catch (SQLException e) {
		conn.rollback();
		throw e;
	} finally {
		closeSession(null,pstmt, conn, session);
	}
}

public boolean isBookMail(int projectId, int[] userIds, int value) throws SQLException {
	boolean flag = false;
	Session session = null;
	Connection conn = null;
	Statement stmt = null;
	try {
		StringBuffer sql = new StringBuffer().append(
				new StringBuilder(
						"update testcenter_").append(projectId).append(".project_user_list_table set is_book_mail=").toString()).append(
				value).append(
				new StringBuilder(" where project_id=").append(projectId).append(" and user_id in (").toString());
		StringBuffer sqlt = new StringBuffer().append(
				"update testcenter.project_user_list_table set is_book_mail=").append(
				value).append(
				new StringBuilder(" where project_id=").append(projectId).append(" and user_id in (").toString());
		for (int i = 0; i < userIds.length; i++) {
			if (i == 0) {
				sql.append(userIds[i]);
				sqlt.append(userIds[i]);
			} else {
				sql.append(",").append(userIds[i]);
				sqlt.append(",").append(userIds[i]);
			}
		}
		sql.append(")");
		sqlt.append(")");
		session = openSession();
		conn = session.connection();
		stmt = conn.createStatement();
		stmt.execute(sql.toString());
		
		stmt = conn.createStatement();
		stmt.execute(sqlt.toString());
		
		conn.commit();
		flag = true;
		return flag;
	} finally {
		closeSession(null,stmt, conn, session);
	}
}
public int addCategory(String name ,int projectId,int parentId)throws SQLException{
	Session session = null;
	Connection conn = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	int id = 0;
	try {
		String sql = new StringBuilder("select project_id, category_id,user_id,category from project_category_table where category = ? and project_id=").append(
				projectId).toString();
		
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		ps = conn.prepareStatement(sql);
		ps.setString(1, name);
		rs = ps.executeQuery();
		if(rs.next()) return id;
		
		sql = "insert into  project_category_table(project_id,category,parent_id,type) values(?,?,?,0)";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setString(2, name);
		ps.setInt(3, parentId);
		ps.executeUpdate();
		rs = ps.getGeneratedKeys();
		if(rs.next()){
			id = rs.getInt(1);
		}
		
		conn.commit();   
	} finally {
		closeSession(rs, ps, conn, session);
	}
	return id;
}
}
